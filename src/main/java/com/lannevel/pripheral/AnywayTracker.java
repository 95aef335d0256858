package com.lannevel.pripheral;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleManager;
import com.ixdenix.util.Helper;

import java.util.UUID;

public class AnywayTracker implements BleDevice.BleDeviceCallback {

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_RSSI: {
                    if (mBleChannel != null && mBleChannel.isConnected()) {
                        // read rssi every 5 seconds
                        mHandler.sendEmptyMessageDelayed(MSG_READ_RSSI, 5000);
                        mBleChannel.readRssi();
                    }
                    break;
                }
                default: {
                }
            }
        }
    };

    public BleDevice mBleChannel;

    private static final int MSG_READ_RSSI = 0;
    /* callback used for connection state and data received */
    private AnywayCallback mDataCallback;

    public interface AnywayCallback {
        /*
         * common notification subscribed, a common parsed byte[] data is
         * received also
         */
        void onNotify(byte[] data);

        void onRssiRead(int rssi);

        /*
         * called when connection status changed connected = true when
         * connnection established successfully connected = false when
         * connection lost code = 0 symbols normally lost due to some abnormal
         * status
         */
        void onConnectionChanged(boolean connected, int code, boolean succ);
    }


    private AnywayTracker(BleManager bleManager, BluetoothDevice device,
                          AnywayCallback callback) {
        mDataCallback = callback;
        mBleChannel = bleManager.connectBleDevice(device, this);
    }

    public static AnywayTracker connectAnywayBracelet(BleManager bleManager,
                                                     BluetoothDevice device, AnywayCallback callback) {
        return new AnywayTracker(bleManager, device, callback);
    }

    public boolean sendCommand(byte[] bs) {
        Log.v("www", "AnywayBracelet sendCommand " + mBleChannel.isConnected());
        if (mBleChannel.isConnected()) {
            AnywayEventTracker.sendCommandOnBle(mBleChannel, bs);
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
        mDataCallback.onRssiRead(rssi);
    }

    @Override
    public void onWriteComplete(UUID serviceUuid, UUID charaUuid, boolean succ) {

    }

    @Override
    public void onReadComplete(UUID serviceUuid, UUID charaUuid, byte[] data,
                               boolean succ) {

    }

    /* called when ble connection status changed, described in BleCallback */
    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            if (mHandler.hasMessages(MSG_READ_RSSI))
                mHandler.removeMessages(MSG_READ_RSSI);
            mHandler.sendEmptyMessage(MSG_READ_RSSI);
            mBleChannel.registerNotification(AnywayEventTracker.SERVICE_UUID,
                    AnywayEventTracker.BLE_UP_3_UUID);
        } else {
            if (mHandler.hasMessages(MSG_READ_RSSI))
                mHandler.removeMessages(MSG_READ_RSSI);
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
        Helper.logBytes("yuhang", "IN2", data);
        byte[] event = AnywayEventTracker.unpackBleData(data);
        if (event != null)
            processCommand(event);
    }

    /**
     * process command from device: unless it is an ACK, send an
     * acknowledgement and pass the data on to the callback
     */
    private void processCommand(byte[] data) {
        int cmd = data[0] & 0xFF;
        if (cmd == AnywayEventTracker.ACK) {

            return;
        }
        sendCommand(AnywayEventTracker.replyAck(true));
        mDataCallback.onNotify(data);

    }

    /**
     * called when notification registeration event finished, described in
     * BleCallback
     */
    @Override
    public void onNotificationRegistered(UUID serviceUuid, UUID charaUuid,
                                         boolean succ) {
        if (charaUuid.equals(AnywayEventTracker.BLE_UP_3_UUID)) {
            mDataCallback.onConnectionChanged(true, 0, true);
            sendCommand(AnywayEventTracker.createEncryptCommand(12345));
            sendCommand(AnywayEventTracker.createTimeSyncCommand());
        }
    }
}
