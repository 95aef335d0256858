/*
 * Runs the Bluetooth connect screen against the StandInWatch class. connect enables the
 * Robolectric adapter, waits for the LE scan, lets the watch advertise, taps it and waits until
 * the service reports a connection and the choice dialog is shown. From that dialog one test sends
 * the time and the chosen pacer's steps. Another uploads tempo and block records, checking that
 * records already in the database are not added twice and that splits are stored and formatted. A
 * third checks the alert shown while Bluetooth is off.
 */
package com.briviro.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.data.PacerDetailLog;
import com.briviro.leap.data.ChronoLog;
import com.briviro.leap.data.PacerLog;
import com.briviro.leap.data.TempoLog;
import com.briviro.leap.ui.ScanActivity;
import com.briviro.leap.util.ChronoInfo;
import com.briviro.leap.util.SplitInfo;
import com.briviro.leap.util.TempoInfo;
import com.briviro.leap.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** Opens Connect with Bluetooth on, lets the watch be seen twice and taps it. */
    static ScanActivity connect(FitManagerService service, StandInWatch watch) {
        // Robolectric's default adapter starts disabled; it is enabled here so ScanActivity starts
        // scanning.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ScanActivity scan = AppHost.launch(ScanActivity.class, null);
        // Waits until ScanActivity has registered its LE scan callback, before the watch
        // advertises.
        AppHost.waitUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Two advertisements from one device must still give a single row.
        watch.advertise();
        watch.advertise();
        AppHost.idle();
        ListView devices = scan.findViewById(R.id.device_list);
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(null, 0, 0);
        assertEquals(scan.getString(R.string.connecting),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTxt)).getText().toString());
        // Waits for both the connection and the choice dialog, which is the one holding
        // updateParam.
        AppHost.waitUntil(() -> service.isDeviceConnected() && ShadowDialog.getLatestDialog().findViewById(R.id.updateParam) != null);
        return scan;
    }

    @Test
    public void bluetoothOffShowsTheAlert() {
        AppHost.startService();
        // The adapter is left disabled, so the screen shows the alert and hides the device list.
        ScanActivity scan = AppHost.launch(ScanActivity.class, null);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.no_bluetooth_alert).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.device_list).getVisibility());
    }

    @Test
    public void sendTimeSendsThePacerStepsTheWatchAsksFor() {
        FitManagerService service = AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        String pacer = Long.toString(ContentUris.parseId(PacerLog.addPacer(c, "Race")));
        PacerDetailLog.addPacerDetail(c, "1", "3", "2", "30", pacer);
        PacerDetailLog.addPacerDetail(c, "2", "5", "0", "45", pacer);
        // Multi mode on with a pacer id to send makes the service send that pacer's two stored
        // steps.
        Config config = new Config(c);
        config.setPacerMulEnable(true);
        config.setPacerIdNeedToSend(pacer);

        StandInWatch watch = new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:01");
        ScanActivity scan = connect(service, watch);
        Dialog choices = ShadowDialog.getLatestDialog();
        choices.findViewById(R.id.updateParam).performClick();
        // The scan screen finishes once the transfer is done.
        AppHost.waitUntil(scan::isFinishing);

        assertNotNull(watch.clock);
        assertEquals(1, watch.pacerOn);
        assertEquals(2, watch.pacerSteps.size());
        // Each stored step arrives as ints in the stored order, for example "1","3","2","30" as
        // {1, 3, 2, 30}.
        assertArrayEquals(new int[] {1, 3, 2, 30}, watch.pacerSteps.get(0));
        assertArrayEquals(new int[] {2, 5, 0, 45}, watch.pacerSteps.get(1));
        // Integer percentage of packets sent. It is 100 only when the sent count equals the total;
        // 2 of 3, for example, gives 66.
        assertEquals(100, service.getSendPackCount() * 100 / service.getWholeSendPackCount());
        assertTrue(watch.isLinked());
    }

    @Test
    public void syncStoresTheWatchRecordsOnceEach() {
        FitManagerService service = AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        // Seeded with the same user 2 and time as the watch's first tempo, but with value 30.
        TempoLog.addTempo(c, "2", "2024", "5", "6", "10", "11", "12", "30", "0");
        // Seeded with the date and time of the watch's first block.
        ChronoLog.addChrono(c, "5", "1", "2", "2024", "5", "7", "9", "0", "0", "1", "1");

        StandInWatch watch = new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:01");
        watch.addTempo(2, new int[] {2024, 5, 6, 10, 11, 12}, 35, 5);
        watch.addTempo(4, new int[] {2025, 1, 2, 8, 0, 0}, 28, 0);
        watch.addBlock(2, new int[] {2024, 5, 7, 9, 0, 0}, 1, 1,
                StandInWatch.time(0, 1, 0, 0, 0), StandInWatch.time(0, 1, 0, 0, 0), StandInWatch.time(0, 1, 0, 0, 0))
                .split(1, 1, true, StandInWatch.time(0, 1, 0, 0, 0));
        watch.addBlock(3, new int[] {2025, 2, 3, 7, 30, 15}, 1, 2,
                StandInWatch.time(0, 1, 10, 50, 0), StandInWatch.time(0, 1, 19, 50, 5), StandInWatch.time(0, 1, 15, 0, 2))
                .split(1, 1, true, StandInWatch.time(0, 1, 10, 50, 0))
                .split(2, 0, false, StandInWatch.time(0, 1, 40, 20, 0))
                .split(3, 2, true, StandInWatch.time(1, 2, 30, 0, 5));

        ScanActivity scan = connect(service, watch);
        ShadowDialog.getLatestDialog().findViewById(R.id.dataSync).performClick();
        watch.startUpload();
        AppHost.waitUntil(scan::isFinishing);
        // Eleven packets are expected and all eleven arrive.
        assertEquals(11, service.getWholeReceiveDataPackCount());
        assertEquals(11, service.getReceivedPackCount());

        ArrayList<TempoInfo> tempos = service.getAllTemposFromDataBase();
        // Only two tempo rows exist, newest first. The 2024 row reports 35 and 5 from the watch
        // rather than the seeded 30.
        assertEquals(2, tempos.size());
        assertEquals("28", tempos.get(0).getTempoNumber());
        assertEquals("35", tempos.get(1).getTempoNumber());
        assertEquals("5", tempos.get(1).getTempoPoint());

        ArrayList<ChronoInfo> blocks = service.getAllBlocksFormDatatBase();
        assertEquals(2, blocks.size());
        // The 2025 block comes first and takes its fields from the watch's second block.
        ChronoInfo fresh = blocks.get(0);
        assertEquals("3", fresh.getUserId());
        assertEquals("2", fresh.getLapsCount());
        // The 19 comes from the second time passed to addBlock, time(0, 1, 19, 50, 5).
        assertEquals("19", fresh.getSec_sl());
        assertEquals("2", fresh.getSlNo());
        ArrayList<SplitInfo> splits = new ArrayList<SplitInfo>(service.getThisBlockSplitFromDataBase(fresh.getId()));
        assertEquals(3, splits.size());
        // The third split, time(1, 2, 30, 0, 5), formats as 1:02'30"005.
        assertEquals("1:02'30\"005", Tools.getThisSplitStr(splits.get(2)));
        // A split passed with false is stored with isSplit "0".
        assertEquals("0", splits.get(1).getIsSplit());
        // The older block matches the seeded row; it reports a count of "1" and gets no splits
        // stored for it.
        assertEquals("1", blocks.get(1).getChronoCount());
        assertTrue(service.getThisBlockSplitFromDataBase(blocks.get(1).getId()).isEmpty());
    }
}
