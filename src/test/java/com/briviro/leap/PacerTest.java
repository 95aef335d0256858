/*
 * Exercises pacer editing under Robolectric. One test covers the list screen in multi mode (add,
 * choose one to sync, delete, switch back). One covers the detail screen, where steps are set
 * through three wheels and saved through the service. Another builds both activities without
 * binding them to check that taps made before the service connects take effect once it does. The
 * last checks the limit on steps per pacer. Pacers and steps are read back through
 * FitManagerService or seeded directly through PacerLog and PacerDetailLog.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.data.PacerDetailLog;
import com.briviro.leap.data.PacerLog;
import com.briviro.leap.ui.PacerActivity;
import com.briviro.leap.ui.PacerDetailActivity;
import com.briviro.leap.util.PacerDetailInfo;
import com.briviro.leap.util.PacerInfo;
import com.briviro.leap.view.SwitchButton;
import com.briviro.leap.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PacerTest {

    /**
     * Reads the text of one view in the most recent dialog; the tests compare it with string
     * resources.
     */
    private static String alertText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Adds a pacer the way a user would: the add button opens a name dialog, the name is typed in,
     * and confirm saves it.
     */
    private static void addPacer(PacerActivity pacer, String name) {
        pacer.findViewById(R.id.add_pacer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pacer_name_edit)).setText(name);
        dialog.findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void multiModeAddChooseOneAndDelete() {
        FitManagerService service = AppHost.startService();
        PacerActivity pacer = AppHost.launch(PacerActivity.class, null);
        ListView list = pacer.findViewById(R.id.pacerList);
        // In the default single mode the pacer list is hidden.
        assertEquals(View.GONE, list.getVisibility());
        // switch_right turns multi mode on, stores it in Config and shows the list.
        pacer.findViewById(R.id.switch_right).performClick();
        assertTrue(new Config(pacer).getPacerMulEnable());
        assertEquals(View.VISIBLE, list.getVisibility());

        addPacer(pacer, "Race");
        addPacer(pacer, "Easy");
        // Both confirmations must reach the database through the service.
        assertEquals(2, service.getAllPacersFromDataBase().size());

        // right_title changes how rows respond, so a tap on a row chooses it. Sync with nothing
        // chosen only raises the select_one_pacer alert.
        pacer.findViewById(R.id.right_title).performClick();
        pacer.findViewById(R.id.sync_pacer).performClick();
        assertEquals(pacer.getString(R.string.select_one_pacer), alertText(R.id.alertTxt));
        list.performItemClick(null, 1, 1);
        pacer.findViewById(R.id.sync_pacer).performClick();
        // Row 0 is Race and row 1 is Easy, as the later delete shows, so the id queued for sending
        // is Easy's.
        String easyId = ((PacerInfo) list.getAdapter().getItem(1)).getId();
        assertEquals(easyId, new Config(pacer).getPacerIdNeedToSend());

        // A second tap on right_title, then row 0 (Race) is picked and deleted, leaving Easy.
        pacer.findViewById(R.id.right_title).performClick();
        list.performItemClick(null, 0, 0);
        pacer.findViewById(R.id.delete_pacer).performClick();
        ArrayList<PacerInfo> left = service.getAllPacersFromDataBase();
        assertEquals(1, left.size());
        assertEquals("Easy", left.get(0).getPacerName());

        // Leaving multi mode needs confirmation; okBtn accepts it and clears the Config flag.
        pacer.findViewById(R.id.switch_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertFalse(new Config(pacer).getPacerMulEnable());
    }

    /** Opens the step dialog (add, or the row at index) and drags the three wheels. */
    private static Dialog step(PacerDetailActivity detail, int row, int freqRows, int minRows, int secRows) {
        // A negative row means a new step from the add button; otherwise the existing row at that
        // index is opened for editing.
        if (row < 0) {
            detail.findViewById(R.id.add_pacer_detail).performClick();
        } else {
            ListView list = detail.findViewById(R.id.pacerDetailList);
            list.performItemClick(null, row, row);
        }
        // Idling lets the wheel dialog appear before it is fetched as the latest dialog.
        AppHost.idle();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Each drag moves a wheel by the given number of rows from its current value. New steps
        // start at zero, so an edit adds to the stored values.
        Ui.drag((WheelView) wheels.findViewById(R.id.freqWheelView), freqRows, 5);
        Ui.drag((WheelView) wheels.findViewById(R.id.minWheelView), minRows, 5);
        Ui.drag((WheelView) wheels.findViewById(R.id.secWheelView), secRows, 5);
        wheels.findViewById(R.id.confirmButton).performClick();
        // The dialog is returned so a caller can check whether confirm was refused and the dialog
        // stayed open.
        return wheels;
    }

    @Test
    public void detailRenamesAddsEditsAndDeletesSteps() {
        FitManagerService service = AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        new Config(c).setPacerMulEnable(true);
        // The pacer id is the numeric tail of the insert URI, as a string, in the form the service
        // queries by.
        String id = Long.toString(ContentUris.parseId(PacerLog.addPacer(c, "Race")));
        PacerActivity pacer = AppHost.launch(PacerActivity.class, null);
        ((ListView) pacer.findViewById(R.id.pacerList)).performItemClick(null, 0, 0);
        // Tapping the row starts PacerDetailActivity for a result. The same intent launches the
        // detail and later carries its result back.
        Intent open = shadowOf(pacer).getNextStartedActivityForResult().intent;
        PacerDetailActivity detail = AppHost.launch(PacerDetailActivity.class, open);

        // With zero minutes and zero seconds, confirm is refused: the dialog stays open with the
        // should_set_time title.
        Dialog refused = step(detail, -1, 2, 0, 0);
        assertTrue(refused.isShowing());
        assertEquals(detail.getString(R.string.should_set_time), alertText(R.id.alertTitle));
        refused.dismiss();
        // Dragging 2, 1 and 30 rows from zero is stored as frequency "2", minutes "1" and seconds
        // "30".
        step(detail, -1, 2, 1, 30);
        step(detail, -1, 0, 0, 45);
        ArrayList<PacerDetailInfo> steps = service.getAllPacerDetailsFromDataBase(id);
        assertEquals(2, steps.size());
        assertEquals("2", steps.get(0).getFreqIndex());
        assertEquals("1", steps.get(0).getParamMin());
        assertEquals("30", steps.get(0).getParamSec());

        // The edit starts from row 0's stored values: frequency 2+1=3, minutes 1+1=2, seconds
        // still 30.
        step(detail, 0, 1, 1, 0);
        assertEquals("3", service.getAllPacerDetailsFromDataBase(id).get(0).getFreqIndex());
        assertEquals("2", service.getAllPacerDetailsFromDataBase(id).get(0).getParamMin());

        // In edit mode row 0 is selected and deleted. The remaining 45-second step then reports
        // mul mode "1".
        detail.findViewById(R.id.right_title).performClick();
        ((ListView) detail.findViewById(R.id.pacerDetailList)).performItemClick(null, 0, 0);
        detail.findViewById(R.id.delete_pacer_detail).performClick();
        steps = service.getAllPacerDetailsFromDataBase(id);
        assertEquals(1, steps.size());
        assertEquals("1", steps.get(0).getMulMode());
        assertEquals("45", steps.get(0).getParamSec());

        ((EditText) detail.findViewById(R.id.pacerDetailName)).setText("Final");
        // Back returns the new name as the activity result. Handing it to the pacer screen renames
        // the stored pacer.
        detail.findViewById(R.id.main_back).performClick();
        shadowOf(pacer).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("Final", service.getAllPacersFromDataBase().get(0).getPacerName());
    }

    @Test
    public void tapsBeforeTheServiceConnectsWaitForIt() {
        // The activities are built with create() only, not through AppHost.launch, so the taps
        // below arrive before either screen is bound to the service.
        AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        String id = Long.toString(ContentUris.parseId(PacerLog.addPacer(c, "Race")));
        PacerDetailLog.addPacerDetail(c, "1", "0", "1", "0", id);
        PacerActivity pacer = Robolectric.buildActivity(PacerActivity.class).create().get();
        pacer.findViewById(R.id.switch_right).performClick();
        pacer.findViewById(R.id.right_title).performClick();
        Intent open = new Intent(c, PacerDetailActivity.class).putExtra("pacerToUpdate", new PacerInfo(id, "Race"));
        PacerDetailActivity detail = Robolectric.buildActivity(PacerDetailActivity.class, open).create().get();
        detail.findViewById(R.id.right_title).performClick();
        // Idling lets the service connect. The earlier taps then show: the list is visible with
        // its one pacer, and the detail lists its one step.
        AppHost.idle();
        ListView list = pacer.findViewById(R.id.pacerList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(detail.getString(R.string.edit), ((TextView) detail.findViewById(R.id.right_title)).getText().toString());
        assertEquals(1, ((ListView) detail.findViewById(R.id.pacerDetailList)).getAdapter().getCount());

        // A SwitchButton built in code rather than inflated still keeps a value set on it.
        SwitchButton built = new SwitchButton(pacer);
        built.setValue(1);
        assertEquals(1, built.getValue());
    }

    @Test
    public void theEleventhStepIsRefused() {
        AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        String id = Long.toString(ContentUris.parseId(PacerLog.addPacer(c, "Long")));
        // Ten steps are stored directly, which is enough for the add tap below to be refused.
        for (int i = 1; i <= 10; i++) {
            PacerDetailLog.addPacerDetail(c, Integer.toString(i), "0", "1", "0", id);
        }
        Intent open = new Intent(c, PacerDetailActivity.class).putExtra("pacerToUpdate", new PacerInfo(id, "Long"));
        PacerDetailActivity detail = AppHost.launch(PacerDetailActivity.class, open);
        detail.findViewById(R.id.add_pacer_detail).performClick();
        assertEquals(detail.getString(R.string.cannot_add_pacer_detail), alertText(R.id.alertTxt));
        // The refusal is a plain alert; no wheel dialog is opened.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.freqWheelView));
    }
}
