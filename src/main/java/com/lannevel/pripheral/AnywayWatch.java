/*
 * Holds one BLE connection to a watch, sends framed commands through AnywayEventWatch, and
 * acknowledges verified incoming frames before handing them to the app. Setup follows a chain of
 * callbacks. Connecting registers the 3-byte notification, and its registration registers the
 * 20-byte one. Only that second registration sends the start frame and reports connected=true.
 * Every outgoing frame is echoed to the test callback before it is written, and every raw
 * notification before it is unpacked.
 */
package com.lannevel.pripheral;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleManager;

import java.util.Arrays;
import java.util.Timer;
import java.util.UUID;

public class AnywayWatch implements BleDevice.BleDeviceCallback {

    private BleDevice mBleChannel;
    /* callback used for connection state and data received */
    private AnywayCallback mDataCallback;

    private Timer mMyAnywayTimer;
    private TestAnywayCallback mTestDataCallback;

    public interface AnywayCallback {
        /*
         * common notification subscribed, a common parsed byte[] data is
         * received also
         */
        void onNotify(byte[] data);

		/*
         * called when connection status changed connected = true when
		 * connnection established successfully connected = false when
		 * connection lost code = 0 symbols normally lost due to some abnormal
		 * status
		 */

        void onConnectionChanged(boolean connected, int code, boolean succ);
    }

    public interface TestAnywayCallback {
        void onDataReceived(byte[] data);

        void onDataSend(byte[] data);
    }


    /**
     * Neither callback is checked for null, yet both are called on the send, receive and
     * connection paths, so callers must pass non-null ones.
     */
    private AnywayWatch(BleManager bleManager, BluetoothDevice device,
                        AnywayCallback callback, TestAnywayCallback testCallback) {
        mDataCallback = callback;
        mTestDataCallback = testCallback;
        mBleChannel = bleManager.connectBleDevice(device, this);
    }

    public static AnywayWatch connectAnywayBracelet(BleManager bleManager,
                                                    BluetoothDevice device, AnywayCallback callback, TestAnywayCallback testCallback) {
        return new AnywayWatch(bleManager, device, callback, testCallback);
    }

    /**
     * Writes only while connected and returns false otherwise, without queuing the frame. The test
     * callback therefore sees only frames that were handed to the BLE layer.
     */
    public boolean sendCommand(byte[] bs) {
        Log.v("www", "AnywayBracelet sendCommand " + mBleChannel.isConnected());
        Log.w("Command", "write to mcu" + Arrays.toString(bs));
        if (mBleChannel.isConnected()) {
            mTestDataCallback.onDataSend(bs);
            AnywayEventWatch.sendCommandOnBle(mBleChannel, bs);
            return true;
        } else {
            return false;
        }
    }

    public void disconnect() {
        mBleChannel.disconnect();
    }

    @Override
    public void onReadRssi(int rssi, boolean succ) {

    }

    @Override
    public void onWriteComplete(UUID serviceUuid, UUID charaUuid, boolean succ) {
        // Write results are only logged; they are not reported to either callback.
        Log.w("Command", succ ? "成功" : "失败");
    }

    @Override
    public void onReadComplete(UUID serviceUuid, UUID charaUuid, byte[] data,
                               boolean succ) {

    }

    /* called when ble connection status changed, described in BleCallback */
    @Override
    public void onConnectionChanged(boolean connected) {
        // connected=true is not forwarded here; the app is told only after both notifications are
        // registered.
        if (connected) {
            mBleChannel.registerNotification(AnywayEventWatch.SERVICE_UUID,
                    AnywayEventWatch.BLE_UP_3_UUID);
        } else {
            mDataCallback.onConnectionChanged(false, 0, false);
        }
    }

    /*
     * called when data comes from a subscribed characteristic, described in
     * BleCallback
     */
    @Override
    public void onCharacteristicChange(UUID serviceUuid, UUID charaUuid,
                                       byte[] data) {
        // Raw bytes reach the test callback even when the checksum then fails. A failed frame is
        // logged and dropped without an acknowledgement.
        mTestDataCallback.onDataReceived(data);
        byte[] event = AnywayEventWatch.unpackBleData(data);
        Log.w("Command", "Characteristic from mcu" + Arrays.toString(event));
        if (event != null) {
            AnywayEventWatch.printBytes(event, event.length);
            processCommand(event);
        } else {
            Log.e("err", "cmd is null 校验和失败" + Arrays.toString(data));
        }
    }

    /**
     * called when notification registeration event finished, described in
     * BleCallback
     */
    @Override
    public void onNotificationRegistered(UUID serviceUuid, UUID charaUuid,
                                         boolean succ) {
        if (charaUuid.equals(AnywayEventWatch.BLE_UP_3_UUID)) {
            mBleChannel.registerNotification(AnywayEventWatch.SERVICE_UUID,
                    AnywayEventWatch.BLE_UP_20_UUID);
        }
        if (charaUuid.equals(AnywayEventWatch.BLE_UP_20_UUID)) {
            // A 10-byte frame in createData's layout, sent on the 10-byte characteristic. Length 3
            // means one payload byte, byte 4 is its checksum 0x13 + 1 = 20, and the remaining
            // bytes are zero.
            byte[] stBytes = new byte[10];
            stBytes[0] = 0x24;
            stBytes[1] = 3;
            stBytes[2] = 0x13;
            stBytes[3] = 1;
            stBytes[4] = 20;
            for (int i = 0; i < 10 - 5; i++) {
                stBytes[5 + i] = 0;
            }
            sendCommand(stBytes);

            mDataCallback.onConnectionChanged(true, 0, true);
        }

    }


    private void processCommand(byte[] data) {
        if (data == null) {
            return;
        }
        int cmd = data[0] & 0xFF;
        // Every command code takes the same path: a positive ACK is written back first, then the
        // unpacked frame goes to onNotify.
        switch (cmd) {
            case AnywayEventWatch.EVT_THIS_BLOCK_SPLIT_COMPLETE:
            {
                sendCommand(AnywayEventWatch.replyAck(true));
                mDataCallback.onNotify(data);
                break;
            }
            case AnywayEventWatch.TEMPO_CHRONO_LARGE_DATA_RECEIVED: {
                sendCommand(AnywayEventWatch.replyAck(true));
                mDataCallback.onNotify(data);
                break;
            }
            default: {
                sendCommand(AnywayEventWatch.replyAck(true));
                mDataCallback.onNotify(data);
            }
        }
    }

}
