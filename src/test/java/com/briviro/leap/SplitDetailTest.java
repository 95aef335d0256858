/*
 * Drives the chrono flow end to end under Robolectric. A stored chrono with three readings is
 * opened from ChronoActivity into SplitDetailActivity. The test then checks the header, the list
 * of all readings and the splits-only list, and the distance dialog that recomputes speeds and
 * saves the distance on the block. It also checks the CSV export after storage permission and the
 * result that refreshes the chrono list on return. The service from AppHost is where the block's
 * saved distance is read back.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.data.ChronoLog;
import com.briviro.leap.data.SplitLog;
import com.briviro.leap.ui.ChronoActivity;
import com.briviro.leap.ui.SplitDetailActivity;
import com.briviro.leap.util.ChronoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplitDetailTest {

    /**
     * Reads the text of the view with this id, which must be a TextView or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSplitsTakesADistanceAndReturnsTheBlock() throws Exception {
        FitManagerService service = AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        // The chrono row id comes from the insert URI. The start date fields 2024, 5, 6 at
        // 10:11:12 are what the header and CSV show below.
        String id = Long.toString(ContentUris.parseId(
                ChronoLog.addChrono(c, "3", "2", "3", "2024", "5", "6", "10", "11", "12", "1", "2")));
        // Readings 1 and 3 are splits closing laps 1 and 2, at 0:01'10"500 and 0:02'30"005.
        // Reading 2 is a plain reading (lap 0, not a split), so it appears only in the full list.
        SplitLog.addSplit(c, id, "1", "1", "1", "0", "1", "10", "50", "0");
        SplitLog.addSplit(c, id, "2", "0", "0", "0", "1", "40", "20", "0");
        SplitLog.addSplit(c, id, "3", "2", "1", "0", "2", "30", "0", "5");

        ChronoActivity chrono = AppHost.launch(ChronoActivity.class, null);
        ((ListView) chrono.findViewById(R.id.chronoList)).performItemClick(null, 0, 0);
        // The list tap opens the detail with startActivityForResult, and this same intent is used
        // at the end to hand the result back.
        Intent open = shadowOf(chrono).getNextStartedActivityForResult().intent;
        SplitDetailActivity detail = AppHost.launch(SplitDetailActivity.class, open);
        assertEquals("2024-05-06", text(detail, R.id.startTimeYMD));
        // No user 3 is stored, so the name falls back to "user" plus the id.
        assertEquals("user3", text(detail, R.id.chronoUserName));
        ListView all = detail.findViewById(R.id.splitList);
        ListView onlySplits = detail.findViewById(R.id.onlySplitList);
        assertEquals(3, all.getAdapter().getCount());
        assertEquals(View.GONE, onlySplits.getVisibility());

        detail.findViewById(R.id.switch_chrono).performClick();
        assertEquals(View.VISIBLE, onlySplits.getVisibility());
        // The switch shows the splits-only list, which holds just the two split readings.
        assertEquals(2, onlySplits.getAdapter().getCount());
        assertEquals(detail.getString(R.string.speed_m), text(detail, R.id.splitTitleRight));

        detail.findViewById(R.id.distance_value_block).performClick();
        Dialog distance = ShadowDialog.getLatestDialog();
        EditText box = distance.findViewById(R.id.distance_input_edt);
        box.setText("");
        // Keys are dispatched one by one so the box's input rules apply to each character; the
        // value that results is 400, as the stored block shows below.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("40.0".toCharArray())) {
            box.dispatchKeyEvent(key); // the box takes whole numbers only: the point is refused
        }
        ListView units = distance.findViewById(R.id.unit_list);
        // Position 1 of the unit list is km, and picking it also switches the speed column title
        // to the km string.
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);
        assertEquals("km", text(detail, R.id.distance_unit));
        assertEquals(detail.getString(R.string.speed_km), text(detail, R.id.splitTitleRight));
        View firstLap = onlySplits.getAdapter().getView(0, null, onlySplits);
        // Speed of the first lap: 400 over 70.5 s (0:01'10"500) per hour is 400 / 70.5 × 3600 =
        // 20425.53.
        assertEquals("20425.53", ((TextView) firstLap.findViewById(R.id.speed)).getText().toString());
        ChronoInfo stored = service.getAllBlocksFormDatatBase().get(0);
        assertEquals("400", stored.getDistanceValue());
        // The unit is stored as its list position, not its label.
        assertEquals("1", stored.getDistanceUnit());

        // Request code 5 with storage granted runs the export, which starts a chooser carrying the
        // share intent in EXTRA_INTENT.
        detail.onRequestPermissionsResult(5, new String[] {"android.permission.READ_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(detail).getNextStartedActivity().hasExtra(Intent.EXTRA_INTENT));
        String csv = new String(Files.readAllBytes(new File(detail.getExternalFilesDir(null), "Leap_split.csv").toPath()));
        // Reading 3's lap is 0:02'30"005 minus 0:01'10"500 = 0:01'19"505, and every row ends in
        // CRLF.
        assertTrue(csv, csv.contains("3,2,0:01'19\"505, ,0:02'30\"005\r\n"));
        assertTrue(csv, csv.contains("Start Time,2024-05-06 10:11:12\r\n1,Fast Lap Time,"));

        detail.findViewById(R.id.main_back).performClick();
        // The detail's result code and intent are handed to ChronoActivity by hand. Its first row
        // then carries the saved distance.
        shadowOf(chrono).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ChronoInfo row = (ChronoInfo) ((ListView) chrono.findViewById(R.id.chronoList)).getAdapter().getItem(0);
        assertEquals("400", row.getDistanceValue());
    }
}
