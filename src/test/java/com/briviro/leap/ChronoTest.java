/*
 * Drives the timed-block list screen over rows seeded before each test: newest-first listing, the
 * search dialog's user and start-month wheels, deleting a block with its splits, and a CSV export
 * that waits for the storage permission. records() starts the service through AppHost, which drops
 * the previous test's database helper, then adds user 3, a 2024 block with three splits, and
 * blocks dated 2025 and 2019. Results are read back both from the activity's list and from the
 * service's queries.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.data.ChronoLog;
import com.briviro.leap.data.SplitLog;
import com.briviro.leap.data.UserLog;
import com.briviro.leap.ui.ChronoActivity;
import com.briviro.leap.util.ChronoInfo;
import com.briviro.leap.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChronoTest {
    private FitManagerService service;
    /**
     * Row id of the 2024 block, parsed from its insert Uri; it is the parent key of the three
     * splits and of the deletion check.
     */
    private String blockOf2024;

    @Before
    public void records() {
        service = AppHost.startService();
        android.content.Context c = RuntimeEnvironment.getApplication();
        UserLog.addUser(c, "3", "Bob", new byte[] {1});
        // Owned by user 3, the one added above, and starting 2024-05-06 10:11:12, as the export
        // expects.
        Uri a = ChronoLog.addChrono(c, "3", "2", "3", "2024", "5", "6", "10", "11", "12", "1", "2");
        blockOf2024 = Long.toString(ContentUris.parseId(a));
        // The export expects split 1 to total 0:01'10"500, split 2 0:01'40"200 with blank lap
        // columns, and split 3 0:02'30"005.
        SplitLog.addSplit(c, blockOf2024, "1", "1", "1", "0", "1", "10", "50", "0");
        SplitLog.addSplit(c, blockOf2024, "2", "0", "0", "0", "1", "40", "20", "0");
        SplitLog.addSplit(c, blockOf2024, "3", "2", "1", "0", "2", "30", "0", "5");
        ChronoLog.addChrono(c, "1", "1", "4", "2025", "1", "2", "8", "0", "0", "1", "1");
        ChronoLog.addChrono(c, "1", "1", "3", "2019", "3", "1", "8", "0", "0", "1", "1");
    }

    /**
     * Years of the adapter's items, in display order.
     */
    private static List<String> years(ListView list) {
        java.util.ArrayList<String> years = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            years.add(((ChronoInfo) list.getAdapter().getItem(i)).getChronoYear());
        }
        return years;
    }

    /** Opens the wheel of an edit box in the search dialog, drags it and confirms. */
    private static void pick(Dialog search, int editId, int rows) {
        search.findViewById(editId).performClick();
        // Lets the click's work run, so the wheel dialog is the latest one shown.
        AppHost.idle();
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        WheelView wheel = wheelDialog.findViewById(R.id.userWheelView);
        Ui.drag(wheel, rows, 5);
        wheelDialog.findViewById(R.id.userWheelButton).performClick();
    }

    @Test
    public void listsNewestFirstAndSearchesByUserAndMonths() {
        ChronoActivity chrono = AppHost.launch(ChronoActivity.class, null);
        ListView list = chrono.findViewById(R.id.chronoList);
        // Inserted as 2024, 2025, 2019 but listed by descending year.
        assertEquals(List.of("2025", "2024", "2019"), years(list));

        chrono.findViewById(R.id.search_chrono).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        pick(search, R.id.userIdEdt, 2);
        // Two rows down selects user 3, and the name box fills with that user's name.
        assertEquals("3", ((EditText) search.findViewById(R.id.userIdEdt)).getText().toString());
        assertEquals("Bob", ((TextView) search.findViewById(R.id.userNameTxt)).getText().toString());
        pick(search, R.id.startYearEdt, 14);
        pick(search, R.id.startMonthEdt, 4);
        assertEquals("2024", ((EditText) search.findViewById(R.id.startYearEdt)).getText().toString());
        search.findViewById(R.id.okBtn).performClick();
        // Only the 2024 block belongs to user 3 and starts in the picked month.
        assertEquals(List.of("2024"), years(list));

        // Relies on the service listing in the same newest-first order, so index 2 is the 2019
        // block.
        ChronoInfo of2019 = service.getAllBlocksFormDatatBase().get(2);
        // Moves that block to 2024-05-20, so the May 2024 range below finds it and the 2024 block;
        // the empty user string filters by no user, letting blocks of users 1 and 3 both count.
        ChronoLog.updateChrono(chrono, of2019.getId(), "1", "1", "3", "2024", "5", "20", "8", "0", "0", "1", "1");
        Calendar from = Calendar.getInstance();
        from.set(2024, Calendar.MAY, 1, 0, 0, 0);
        Calendar to = Calendar.getInstance();
        to.set(2024, Calendar.MAY, 31, 0, 0, 0);
        assertEquals(2, service.getBlocksWithFilterFromDataBase("", from, to).size());
    }

    @Test
    public void deletingABlockDeletesItsSplits() {
        ChronoActivity chrono = AppHost.launch(ChronoActivity.class, null);
        ListView list = chrono.findViewById(R.id.chronoList);
        chrono.findViewById(R.id.right_title).performClick();
        // Position 1 is the 2024 block in the newest-first list.
        list.performItemClick(null, 1, 1);
        chrono.findViewById(R.id.delete_chrono).performClick();
        assertEquals(List.of("2025", "2019"), years(list));
        assertEquals(2, service.getAllBlocksFormDatatBase().size());
        assertTrue(service.getThisBlockSplitFromDataBase(blockOf2024).isEmpty());
    }

    @Test
    public void exportSharesTheCsvOnceStorageIsAllowed() throws Exception {
        ChronoActivity chrono = AppHost.launch(ChronoActivity.class, null);
        chrono.findViewById(R.id.update_chrono).performClick();
        // Export first asks for READ_EXTERNAL_STORAGE rather than writing at once.
        String[] asked = shadowOf(chrono).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Drains the permission screen, so later checks see only what the activity itself starts.
        shadowOf(chrono).getNextStartedActivity(); // the system's permission screen

        chrono.onRequestPermissionsResult(5, asked, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(chrono).getNextStartedActivity());

        chrono.onRequestPermissionsResult(5, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        // The started activity carries the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(chrono).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.briviro.leap.fileprovider", uri.getAuthority());
        File csv = new File(chrono.getExternalFilesDir(null), "Leap_all_time_records.csv");
        String text = new String(Files.readAllBytes(csv.toPath()));
        assertTrue(text, text.contains("User Name,Bob\r\nStart Time,2024-05-06 10:11:12\r\n1,Fast Lap Time,"));
        assertTrue(text, text.contains("1,1,0:01'10\"500, ,0:01'10\"500\r\n"));
        assertTrue(text, text.contains("2, , ,0:01'40\"200\r\n"));
        // Split 3's lap 0:01'19"505 is its total 0:02'30"005 minus split 1's 0:01'10"500; split 2,
        // with blank lap columns, is left out of that difference.
        assertTrue(text, text.contains("3,2,0:01'19\"505, ,0:02'30\"005\r\n"));
    }
}
