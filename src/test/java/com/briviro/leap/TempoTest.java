/*
 * Checks the stroke-rate screens: the list sorted newest first, the all-records and single-record
 * CSV exports shared through the file provider, a user search driven by a wheel picker, deleting a
 * record, and the service's date filter. A second test taps and exports on activities created
 * before the service connects. It checks that nothing is shared at once and that the list fills
 * once the main looper runs.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.data.TempoLog;
import com.briviro.leap.data.UserLog;
import com.briviro.leap.ui.TempoActivity;
import com.briviro.leap.ui.TempoDetailActivity;
import com.briviro.leap.util.TempoInfo;
import com.briviro.leap.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TempoTest {
    /**
     * Permission arrays passed with request code 5, which both tempo screens answer by writing and
     * sharing a CSV.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    /**
     * Reads a whole exported file from the app's external files directory as a string in the
     * platform charset.
     */
    private static String csv(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void listSearchExportDetailAndDelete() throws Exception {
        FitManagerService service = AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        // Only user 2 is stored; user 7 has no name, so the export shows "user7" for it.
        UserLog.addUser(c, "2", "Eve", new byte[] {1});
        // Rate 35 with tenths 5 reads back as 35.5. The second record, dated 2025-01-02, is newer
        // and so comes first.
        TempoLog.addTempo(c, "2", "2024", "5", "6", "10", "11", "12", "35", "5");
        TempoLog.addTempo(c, "7", "2025", "1", "2", "8", "0", "0", "28", "0");

        TempoActivity tempo = AppHost.launch(TempoActivity.class, null);
        ListView list = tempo.findViewById(R.id.tempoList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2025", ((TempoInfo) list.getAdapter().getItem(0)).getTempoYear());

        tempo.onRequestPermissionsResult(5, STORAGE, GRANTED);
        // The started activity is a chooser. The share intent inside it carries the file as a
        // content URI from the app's file provider.
        Intent share = shadowOf(tempo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.briviro.leap.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Both records appear in list order, newest first. The header has a space before "Stroke
        // Value".
        assertEquals("User Id,User Name,Play Time, Stroke Value\r\n"
                        + "7,user7,2025-01-02 08:00:00,28.0\r\n"
                        + "2,Eve,2024-05-06 10:11:12,35.5\r\n",
                csv(tempo.getExternalFilesDir(null), "Leap_all_strokes.csv"));

        tempo.findViewById(R.id.search_tempo).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // The wheel dialog appears only after the looper runs, so it is idled before the latest
        // dialog is fetched.
        search.findViewById(R.id.userIdEdt).performClick();
        AppHost.idle();
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        // Drags one row on a wheel of five visible rows; the user picked is 2, whose name then
        // fills the search dialog.
        Ui.drag((WheelView) wheelDialog.findViewById(R.id.userWheelView), 1, 5);
        wheelDialog.findViewById(R.id.userWheelButton).performClick();
        assertEquals("Eve", ((TextView) search.findViewById(R.id.userNameTxt)).getText().toString());
        search.findViewById(R.id.okBtn).performClick();
        // With the search limited to user 2, only Eve's record is left.
        assertEquals(1, list.getAdapter().getCount());

        // The row tap starts TempoDetailActivity with a plain startActivity, so its intent is
        // taken from the shadow and launched.
        list.performItemClick(null, 0, 0);
        TempoDetailActivity detail = AppHost.launch(TempoDetailActivity.class, shadowOf(tempo).getNextStartedActivity());
        assertEquals("35.5", ((TextView) detail.findViewById(R.id.tempoDetailValue)).getText().toString());
        assertEquals("Eve", ((TextView) detail.findViewById(R.id.tempoUserName)).getText().toString());
        detail.onRequestPermissionsResult(5, STORAGE, GRANTED);
        assertTrue(shadowOf(detail).getNextStartedActivity().hasExtra(Intent.EXTRA_INTENT));
        // The single-record export holds the header and just the opened record.
        assertEquals("User Id,User Name,Play Time, Stroke Value\r\n2,Eve,2024-05-06 10:11:12,35.5\r\n",
                csv(detail.getExternalFilesDir(null), "Leap_stroke.csv"));

        // After the title tap, the row tap and delete remove Eve's record. The filtered list is
        // left empty, while user 7's record stays in the database.
        tempo.findViewById(R.id.right_title).performClick();
        list.performItemClick(null, 0, 0);
        tempo.findViewById(R.id.delete_tempo).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, service.getAllTemposFromDataBase().size());

        TempoInfo left = service.getAllTemposFromDataBase().get(0);
        // The remaining record is moved to 2025-02-02. The February range below then matches it,
        // even with an empty user string.
        TempoLog.updateTempo(c, left.getId(), "7", "2025", "2", "2", "8", "0", "0", "28", "0");
        Calendar from = Calendar.getInstance();
        // Calendar.set leaves the current milliseconds in place; the range runs from Feb 1 to Feb
        // 28 at midnight.
        from.set(2025, Calendar.FEBRUARY, 1, 0, 0, 0);
        Calendar to = Calendar.getInstance();
        to.set(2025, Calendar.FEBRUARY, 28, 0, 0, 0);
        assertEquals(1, service.getTemposWithFilterFromDataBase("", from, to).size());
    }

    @Test
    public void tapsBeforeTheServiceConnectsWaitForIt() {
        AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        TempoLog.addTempo(c, "2", "2024", "5", "6", "10", "11", "12", "35", "5");
        // Only create() runs, so the taps and the export below happen before the service has
        // connected.
        TempoActivity tempo = Robolectric.buildActivity(TempoActivity.class).create().get();
        tempo.findViewById(R.id.right_title).performClick();
        tempo.onRequestPermissionsResult(5, STORAGE, GRANTED);
        // The record is built by hand and passed as the "tempoInfo" extra.
        TempoInfo record = new TempoInfo("1", "2", "2024", "5", "6", "10", "11", "12", "35", "5", "0");
        TempoDetailActivity detail = Robolectric.buildActivity(TempoDetailActivity.class,
                new Intent(c, TempoDetailActivity.class).putExtra("tempoInfo", record)).create().get();
        detail.onRequestPermissionsResult(5, STORAGE, GRANTED);
        // While the service is not connected, nothing is shared yet.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Idling lets the service connect. After it, the list holds its one record and the title
        // shows the edit string.
        AppHost.idle();
        assertEquals(1, ((ListView) tempo.findViewById(R.id.tempoList)).getAdapter().getCount());
        assertEquals(tempo.getString(R.string.edit), ((TextView) tempo.findViewById(R.id.right_title)).getText().toString());
    }
}
