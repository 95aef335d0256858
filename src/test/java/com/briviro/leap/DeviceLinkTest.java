package com.briviro.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleDeviceAndroid;
import com.ixdenix.bleapi.BleManager;
import com.lannevel.pripheral.AnywayBracelet;
import com.lannevel.pripheral.AnywayTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import watch.StandInPeripheral;

/** The BLE layer and the bracelet and tracker protocols, against peripherals played here. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    private static final UUID FFF0 = StandInPeripheral.uuid("FFF0");
    private Context context;
    private final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
    private BleManager manager;

    /** A peripheral with the FFF0 layout that keeps what the phone writes. */
    private static class Recorder extends StandInPeripheral {
        final List<byte[]> written = new ArrayList<byte[]>();

        Recorder(String address) {
            super("Tag", address);
            // The first array lists the characteristics the phone writes (FFF1 is written below),
            // the second those the peripheral notifies on (FFF2 for the tracker).
            offer(FFF0, new UUID[] {uuid("FFF1"), uuid("FFF3"), uuid("FFF5")},
                    new UUID[] {uuid("FFF2"), uuid("FFF4"), uuid("FFF6")});
        }

        @Override
        protected void received(UUID characteristic, byte[] data) {
            // Keeps every write, whatever characteristic it reached, in arrival order.
            written.add(data);
        }
    }

    /** Records what a BleDevice reports. */
    private static class Events implements BleDevice.BleDeviceCallback {
        final List<Boolean> links = new ArrayList<Boolean>();

        @Override
        public void onConnectionChanged(boolean connected) {
            links.add(connected);
        }

        @Override
        public void onCharacteristicChange(UUID serviceUuid, UUID charaUuid, byte[] data) {
        }

        @Override
        public void onReadComplete(UUID serviceUuid, UUID charaUuid, byte[] data, boolean succ) {
        }

        @Override
        public void onWriteComplete(UUID serviceUuid, UUID charaUuid, boolean succ) {
        }

        @Override
        public void onNotificationRegistered(UUID serviceUuid, UUID charaUuid, boolean succ) {
        }

        @Override
        public void onReadRssi(int rssi, boolean succ) {
        }
    }

    @Before
    public void phone() {
        context = RuntimeEnvironment.getApplication();
        // The scan callback appends each reported device to found, which the scan check compares
        // against.
        manager = BleManager.createBleManager(context, (device, rssi, record) -> found.add(device));
    }

    /** Turns the phone's Bluetooth on or off; off drops every link and stays off a second. */
    private void bluetooth(int state) {
        if (state == BluetoothAdapter.STATE_OFF) {
            ShadowBluetoothManager.reset();
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        // The layer learns the new state from this broadcast; idle then runs the receivers on the
        // main looper before the caller goes on.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        AppHost.idle();
        if (state == BluetoothAdapter.STATE_OFF) {
            try {
                // Sleeps in real time, so the second Bluetooth stays off has passed before the
                // caller goes on.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void managerScansConnectsQueuesWritesAndFollowsBluetooth() {
        // Scanning is refused while Bluetooth is off.
        assertFalse(manager.scanBleDevice());
        bluetooth(BluetoothAdapter.STATE_ON);
        assertTrue(manager.scanBleDevice());
        Recorder tag = new Recorder("11:22:33:44:55:66");
        tag.advertise();
        // The advertisement reaches the manager's callback, so found holds exactly the tag.
        assertEquals(Arrays.asList(tag.getDevice()), found);
        manager.stopScan();
        // stopScan leaves no LE scan callback registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        Events events = new Events();
        BleDevice device = manager.connectBleDevice(tag.getDevice(), events);
        // The link comes up on the layer's own threads and timers, so it is polled rather than
        // idled.
        AppHost.waitUntil(device::isConnected);
        assertEquals(Arrays.asList(true), events.links);

        UUID down = StandInPeripheral.uuid("FFF1");
        // The write to FFFF, which the tag does not offer, never arrives; of the three FFF1 writes
        // only the first goes out at once, the others wait until the main looper delivers each
        // write completion, hence 1 write, then 3 in order.
        device.writeCharacteristic(FFF0, StandInPeripheral.uuid("FFFF"), new byte[] {9});
        device.writeCharacteristic(FFF0, down, new byte[] {1});
        device.writeCharacteristic(FFF0, down, new byte[] {2});
        device.writeCharacteristic(FFF0, down, new byte[] {3});
        assertEquals(1, tag.written.size());
        AppHost.idle();
        assertEquals(3, tag.written.size());
        assertArrayEquals(new byte[] {3}, tag.written.get(2));

        bluetooth(BluetoothAdapter.STATE_OFF);
        // Switching off reports the link as dropped exactly once.
        assertEquals(Arrays.asList(true, false), events.links);
        assertFalse(device.isConnected());
        bluetooth(BluetoothAdapter.STATE_ON);
        // Switching on again restores the link without a new connect call.
        AppHost.waitUntil(device::isConnected);

        BluetoothGatt gatt = last(shadowOf(tag.getDevice()).getBluetoothGatts());
        manager.disconnect();
        // Disconnecting closes the newest GATT opened to the tag.
        assertTrue(shadowOf(gatt).isClosed());
        manager.unregisterReceiverBle();

        Recorder other = new Recorder("11:22:33:44:55:77");
        // A device only created, never connected, opens no GATT even when disconnected.
        BleDeviceAndroid.createBleDevice(context, other.getDevice(), new Events()).disconnect(); // made, not linked
        assertTrue(shadowOf(other.getDevice()).getBluetoothGatts().isEmpty());
    }

    /** A bracelet: notifies on FFE0/FFE4, is written on FFE5/FFE9, answers its handshake and sync. */
    private static class Bracelet extends StandInPeripheral {
        final List<byte[]> commands = new ArrayList<byte[]>();
        boolean answersRange = true;
        int rangeEnd = 0x1105; // BCD hour and minute the stored steps end at, from 10:00
        int packs = 3;
        int withheld = -1; // a pack that gets lost on the air

        Bracelet() {
            super("Band", "66:55:44:33:22:11");
            offer(uuid("FFE0"), new UUID[0], new UUID[] {uuid("FFE4")});
            offer(uuid("FFE5"), new UUID[] {uuid("FFE9")}, new UUID[0]);
        }

        private void reply(int... payload) {
            // Frames are 0x24, the payload length plus one, the payload, and a wrapping one-byte
            // sum of the payload: reply(1, 0x55) sends 24 03 01 55 56.
            byte[] frame = new byte[payload.length + 3];
            frame[0] = 0x24;
            frame[1] = (byte) (payload.length + 1);
            byte sum = 0;
            for (int i = 0; i < payload.length; i++) {
                frame[2 + i] = (byte) payload[i];
                sum += (byte) payload[i];
            }
            frame[payload.length + 2] = sum;
            notify(uuid("FFE4"), frame);
        }

        /** Pedometer pack idx: six two-byte samples idx*10+1 .. idx*10+6. */
        private void pack(int idx) {
            // Byte 0 is the pack type, byte 2 its index, and bytes 4, 6 … 14 hold the sample
            // values; with idx 1 they are 11 to 16.
            int[] payload = new int[16];
            payload[0] = 6;
            payload[2] = idx;
            for (int i = 0; i < 6; i++) {
                payload[4 + 2 * i] = idx * 10 + i + 1;
            }
            payload[15] = 1;
            reply(payload);
        }

        @Override
        protected void received(UUID characteristic, byte[] data) {
            // Strips the two header bytes and the trailing sum: a length byte of 3 keeps data[2]
            // and data[3].
            byte[] command = Arrays.copyOfRange(data, 2, 1 + data[1]);
            commands.add(command);
            int type = command[0];
            if (type == 2) {
                // The phone's next command must be type 4, as the handshake check asserts.
                reply(2, 2); // connected: sync my time
            } else if (type == 4) {
                reply(1, 0x55);
            } else if (type == 3 && command[1] == 0x0D) {
                // The last two bytes make 0x3039 = 12345, the id the test expects.
                reply(13, 0, 0, 0x30, 0x39);
            } else if (type == 3 && command[1] == 0x0B && answersRange) {
                // Start and end of the stored steps, both dated 2024-05-06 in BCD: 10:00 to
                // rangeEnd.
                reply(14, 0x20, 0x24, 0x05, 0x06, 0x10, 0x00, 0x20, 0x24, 0x05, 0x06, rangeEnd >> 8, rangeEnd & 0xFF);
            } else if (type == 7) {
                // A sync request gets every pack at once, all but the withheld one.
                for (int idx = 0; idx < packs; idx++) {
                    if (idx != withheld) {
                        pack(idx);
                    }
                }
                withheld = -1; // a lost pack is lost once
            } else if (type == 8) {
                // A resend request names the pack index in its third byte.
                pack(command[2]);
            }
        }
    }

    /** Records what a bracelet or tracker reports. */
    private static class Reports implements AnywayBracelet.AnywayCallback, AnywayTracker.AnywayCallback {
        final List<Boolean> links = new ArrayList<Boolean>();
        final List<byte[]> notified = new ArrayList<byte[]>();
        final List<Integer> rssi = new ArrayList<Integer>();
        /**
         * Stays 99 until onPedometerData reports a type.
         */
        int syncResult = 99;
        long syncFrom;
        int[] steps;

        @Override
        public void onConnectionChanged(boolean connected, int channel, boolean isOK) {
            // Only a report both connected and OK counts as linked.
            links.add(connected && isOK);
        }

        @Override
        public void onPedometerData(int type, long date, int[] data) {
            syncResult = type;
            syncFrom = date;
            steps = data;
        }

        @Override
        public void onNotify(byte[] data) {
            notified.add(data);
        }

        @Override
        public void onRssiRead(int value) {
            rssi.add(value);
        }
    }

    @Test
    public void braceletHandshakesAndSyncsStepsAskingForAMissingPack() {
        bluetooth(BluetoothAdapter.STATE_ON);
        Bracelet band = new Bracelet();
        band.advertise();
        Reports reports = new Reports();
        AnywayBracelet bracelet = AnywayBracelet.connectAnywayBracelet(manager, band.getDevice(), reports);
        // Waits for the handshake; the id comes from the answer to the 0x0D query.
        AppHost.waitUntil(() -> reports.links.contains(true));
        assertEquals(12345, bracelet.getId());
        assertEquals(2, band.commands.get(0)[0]);
        assertEquals(4, band.commands.get(1)[0]);

        // Pack 1 is lost on the first send only.
        band.withheld = 1;
        Calendar lastSync = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        lastSync.set(2024, Calendar.MAY, 6, 9, 0, 0);
        assertTrue(bracelet.syncPedometerData(lastSync));
        AppHost.waitUntil(() -> reports.steps != null);
        assertEquals(AnywayBracelet.DATA_SYNC_FINISHED, reports.syncResult);
        // Pack 0, pack 1 after the bracelet asked for it again, and the first sample of pack 2:
        // 10:00 to 11:05 gives 13 samples where 10:00 to 11:00 below gives 12, one per five
        // minutes.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 21}, reports.steps);
        byte[] missed = band.commands.get(band.commands.size() - 1);
        // The last command is the resend request for pack 1.
        assertArrayEquals(new byte[] {8, 0, 1, -1, -1}, Arrays.copyOf(missed, 5));
        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        from.setTimeInMillis(reports.syncFrom);
        // The reported start is the bracelet's range start, 10:00, not the 09:00 of the last sync.
        assertEquals(10, from.get(Calendar.HOUR_OF_DAY));

        band.rangeEnd = 0x1100; // a whole hour: 12 steps fill two packs
        band.packs = 2;
        reports.steps = null;
        bracelet.syncPedometerData(lastSync);
        AppHost.waitUntil(() -> reports.steps != null);
        assertEquals(AnywayBracelet.DATA_SYNC_FINISHED, reports.syncResult);
        // 12 samples fill exactly packs 0 and 1, and none is lost this time.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16}, reports.steps);

        band.answersRange = false;
        reports.steps = null;
        bracelet.syncPedometerData(lastSync);
        AppHost.waitUntil(() -> reports.steps != null);
        // Without the range answer the sync ends in DATA_SYNC_ERROR, still passing a step array,
        // since the wait needs steps set.
        assertEquals(AnywayBracelet.DATA_SYNC_ERROR, reports.syncResult);
    }

    @Test
    public void trackerAcksAndForwardsEventsAndReadsRssi() {
        bluetooth(BluetoothAdapter.STATE_ON);
        Recorder tag = new Recorder("22:33:44:55:66:77");
        tag.advertise();
        Reports reports = new Reports();
        AnywayTracker tracker = AnywayTracker.connectAnywayBracelet(manager, tag.getDevice(), reports);
        AppHost.waitUntil(() -> reports.links.contains(true));
        // Once linked the tracker writes two commands, whose third bytes are 0xAA and then 1.
        AppHost.waitUntil(() -> tag.written.size() == 2);
        assertEquals((byte) 0xAA, tag.written.get(0)[2]);
        assertEquals(1, tag.written.get(1)[2]);

        shadowOf(last(shadowOf(tag.getDevice()).getBluetoothGatts())).setRssi(-55);
        // Reads the tracker makes after the RSSI is set report -55.
        AppHost.waitUntil(() -> reports.rssi.contains(-55));

        // Of the two 0x81 frames only one is forwarded, trimmed to two bytes; in the first the
        // last byte 0x82 equals 0x81 + 1, in the third it is 0.
        tag.notify(StandInPeripheral.uuid("FFF2"), new byte[] {(byte) 0x81, 1, (byte) 0x82});
        // This frame is written back unchanged rather than forwarded, as the tag's third write.
        tag.notify(StandInPeripheral.uuid("FFF2"), new byte[] {0x55, 0x55, (byte) 0xAA});
        tag.notify(StandInPeripheral.uuid("FFF2"), new byte[] {(byte) 0x81, 1, 0});
        AppHost.idle();
        assertEquals(1, reports.notified.size());
        assertArrayEquals(new byte[] {(byte) 0x81, 1}, reports.notified.get(0));
        assertArrayEquals(new byte[] {0x55, 0x55, (byte) 0xAA}, tag.written.get(2));
        assertEquals(3, tag.written.size());
        tracker.disconnect();
    }

    private static <T> T last(List<T> list) {
        // Newest element, here the latest GATT opened to a device.
        return list.get(list.size() - 1);
    }
}
