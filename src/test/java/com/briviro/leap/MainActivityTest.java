package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.widget.TextView;

import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.ui2.FlatButton;
import com.briviro.leap.ui2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMenuServiceAndPrivacyDialog() {
        AppHost.startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.fn_personal, R.id.fn_chrono, R.id.fn_stroke, R.id.fn_pacer,
                R.id.fn_about, R.id.fn_instruction, R.id.fn_connect};
        for (int id : ids) {
            FlatButton button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(((TextView) button.findViewById(R.id.text)).getText().toString().isEmpty());
        }
        assertEquals(new ComponentName(activity, FitManagerService.class),
                shadowOf(activity).getNextStartedService().getComponent());
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());
        assertNotNull(privacy.findViewById(R.id.web_privacy_content));
    }
}
