package com.ixdenix.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Scans for BLE peripherals with the adapter's LE scan and holds the one device connected
 * through it. While the device is held, turning Bluetooth off drops its client and turning it
 * on again reconnects.
 */
public class BleManager {

    public interface BleCallback {
        void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    private final Context mContext;
    private final BleCallback mCallback;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private BleDeviceAndroid mDevice;

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mCallback.onFoundDevice(device, rssi, scanRecord);
        }
    };

    private final BroadcastReceiver mBtStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (mDevice == null) {
                return;
            }
            if (state == BluetoothAdapter.STATE_OFF) {
                mDevice.disableBT();
            } else if (state == BluetoothAdapter.STATE_ON) {
                mDevice.reConnect();
            }
        }
    };

    private BleManager(Context context, BleCallback callback) {
        mContext = context;
        mCallback = callback;
        mContext.registerReceiver(mBtStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static BleManager createBleManager(Context context, BleCallback callback) {
        return new BleManager(context, callback);
    }

    /** False when Bluetooth is off or the scan cannot start. */
    public boolean scanBleDevice() {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            return false;
        }
        return mAdapter.startLeScan(mScanCallback);
    }

    public void stopScan() {
        if (mAdapter != null) {
            mAdapter.stopLeScan(mScanCallback);
        }
    }

    /** Drops the device held before, then connects to this one. */
    public BleDevice connectBleDevice(BluetoothDevice device, BleDevice.BleDeviceCallback callback) {
        disconnect();
        mDevice = BleDeviceAndroid.connectBleDevice(mContext, device, callback);
        return mDevice;
    }

    public void disconnect() {
        if (mDevice != null) {
            mDevice.disconnect();
            mDevice = null;
        }
    }

    public void unregisterReceiverBle() {
        mContext.unregisterReceiver(mBtStateReceiver);
    }
}
