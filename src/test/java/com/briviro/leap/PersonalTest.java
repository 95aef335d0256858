/*
 * Exercises the user list screen under Robolectric. Adding or editing a user starts
 * UserDetailActivity for a result, and runDetail plays that activity and feeds its result back.
 * One test adds a user, renames it, checks the stored row through the service and the content
 * provider, and deletes it. One recreates the screen unbound to show that taps and a result
 * arriving before the service connects are applied after it does. The last checks the limit on
 * stored users.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.data.UserLog;
import com.briviro.leap.ui.PersonalActivity;
import com.briviro.leap.ui.UserDetailActivity;
import com.briviro.leap.util.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /** Runs the UserDetailActivity that personal asked for and hands its result back. */
    private static void runDetail(PersonalActivity personal, String name) {
        // Takes the pending for-result request that the last tap made; it fails if no such request
        // was made.
        Intent request = shadowOf(personal).getNextStartedActivityForResult().intent;
        UserDetailActivity detail = AppHost.launch(UserDetailActivity.class, request);
        ((EditText) detail.findViewById(R.id.user_name_edt)).setText(name);
        // right_title saves the detail; its result code and intent are then delivered to personal
        // as if the system had returned them.
        detail.findViewById(R.id.right_title).performClick();
        shadowOf(personal).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void addEditAndDeleteUsers() {
        FitManagerService service = AppHost.startService();
        PersonalActivity personal = AppHost.launch(PersonalActivity.class, null);
        // With no stored users the screen opens with a prompt asking to add one.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(personal.getString(R.string.please_add_user_right),
                ((TextView) prompt.findViewById(R.id.alertTxtRight)).getText().toString());

        personal.findViewById(R.id.add_user).performClick();
        runDetail(personal, "Ann");
        ListView list = personal.findViewById(R.id.userList);
        // Tapping the row edits the same user instead of adding one, so only one row is stored
        // afterwards.
        list.performItemClick(null, 0, 0);
        runDetail(personal, "Anna");

        ArrayList<UserInfo> stored = service.getAllUsersFromDataBase();
        assertEquals(1, stored.size());
        // The first user gets id "1" and is saved with a non-empty image.
        assertEquals("1", stored.get(0).getUserId());
        assertEquals("Anna", stored.get(0).getUserName());
        assertTrue(stored.get(0).getImg().length > 0);
        assertEquals("Anna", ((UserInfo) list.getAdapter().getItem(0)).getUserName());
        // A null projection returns every column, so the name is also checked as stored in the
        // provider.
        Cursor everyColumn = personal.getContentResolver().query(UserLog.User.CONTENT_URI, null, null, null, null);
        assertEquals("Anna", everyColumn.moveToFirst() ? everyColumn.getString(everyColumn.getColumnIndex("user_name")) : null);
        everyColumn.close();

        // After right_title a row tap selects the user for deletion instead of opening it.
        personal.findViewById(R.id.right_title).performClick();
        list.performItemClick(null, 0, 0);
        personal.findViewById(R.id.delete_user).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, service.getAllUsersFromDataBase().size());
    }

    @Test
    public void tapsAndAResultBeforeTheServiceConnectsWaitForIt() {
        FitManagerService service = AppHost.startService();
        PersonalActivity personal = AppHost.launch(PersonalActivity.class, null);
        personal.findViewById(R.id.add_user).performClick();
        Intent request = shadowOf(personal).getNextStartedActivityForResult().intent;
        UserDetailActivity detail = AppHost.launch(UserDetailActivity.class, request);
        ((EditText) detail.findViewById(R.id.user_name_edt)).setText("Ann");
        detail.findViewById(R.id.right_title).performClick();

        // The recreated screen is not bound yet. The empty loop drains anything started during
        // create, so the check below sees only what the add tap starts.
        PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).create().get(); // recreated, not bound yet
        while (shadowOf(again).getNextStartedActivity() != null) {
        }
        again.findViewById(R.id.right_title).performClick();
        again.findViewById(R.id.add_user).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        // The saved result arrives before binding and is applied only after idling. The list then
        // shows Ann and the service holds one user.
        shadowOf(again).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppHost.idle();
        assertEquals("Ann", ((UserInfo) ((ListView) again.findViewById(R.id.userList)).getAdapter().getItem(0)).getUserName());
        assertEquals(1, service.getAllUsersFromDataBase().size());
    }

    @Test
    public void the100thUserIsRefused() {
        AppHost.startService();
        Activity context = AppHost.launch(PersonalActivity.class, null);
        // These 99 rows plus the add tap reach the user limit; the tap starts no detail screen and
        // shows the cannot_add_user alert.
        for (int i = 1; i <= 99; i++) {
            UserLog.addUser(context, Integer.toString(i), "u" + i, new byte[] {1});
        }
        context.findViewById(R.id.add_user).performClick();
        assertEquals(null, shadowOf(context).getNextStartedActivity());
        assertEquals(context.getString(R.string.cannot_add_user),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTxt)).getText().toString());
    }
}
