package com.ixdenix.bleapi;

import android.bluetooth.BluetoothDevice;

import java.util.LinkedList;
import java.util.UUID;

/**
 * One BLE peripheral. Writes are queued and run one at a time: the subclass calls
 * processNextRequest() when a write completes, and clearRequest() when the link drops.
 */
public abstract class BleDevice {

    /** Client characteristic configuration descriptor, written to turn notifications on. */
    public static final UUID CLIENT_CHAR_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /** mDeviceState: no link. */
    protected static final int STATE_NONE = 0;
    /** mDeviceState: linked, services being discovered. */
    protected static final int STATE_CONNECTED = 1;
    /** mDeviceState: services discovered; requests may run. */
    protected static final int STATE_SERVICE_DISCOVERED = 2;

    protected BluetoothDevice mDevice;
    protected BleDeviceCallback mDevCallback;
    protected int mDeviceState = STATE_NONE;

    private final LinkedList<Request> mRequests = new LinkedList<Request>();
    private boolean mBusy = false;

    public interface BleDeviceCallback {
        void onConnectionChanged(boolean connected);

        void onCharacteristicChange(UUID serviceUuid, UUID charaUuid, byte[] data);

        void onReadComplete(UUID serviceUuid, UUID charaUuid, byte[] data, boolean succ);

        void onWriteComplete(UUID serviceUuid, UUID charaUuid, boolean succ);

        void onNotificationRegistered(UUID serviceUuid, UUID charaUuid, boolean succ);

        void onReadRssi(int rssi, boolean succ);
    }

    private static class Request {
        final UUID service;
        final UUID characteristic;
        final byte[] data;

        Request(UUID service, UUID characteristic, byte[] data) {
            this.service = service;
            this.characteristic = characteristic;
            this.data = data;
        }
    }

    protected abstract boolean discoverServices();

    public abstract void disconnect();

    public abstract boolean readRssi();

    public abstract boolean registerNotification(UUID srv_uuid, UUID ch_uuid);

    public abstract boolean read(UUID srv_uuid, UUID ch_uuid);

    public abstract boolean write(UUID srv_uuid, UUID ch_uuid, byte[] data);

    public abstract void disableBT();

    public abstract boolean isServiceDiscoveryed(UUID srv_uuid, UUID ch_uuid);

    public boolean isConnected() {
        return mDeviceState == STATE_SERVICE_DISCOVERED;
    }

    /** Queues a write; it starts at once when no other request is running. */
    public void writeCharacteristic(UUID srv_uuid, UUID ch_uuid, byte[] data) {
        boolean idle;
        synchronized (mRequests) {
            mRequests.add(new Request(srv_uuid, ch_uuid, data));
            idle = !mBusy;
        }
        if (idle) {
            processNextRequest();
        }
    }

    /** Starts the next queued request; one that cannot start is dropped and the next one tried. */
    protected void processNextRequest() {
        while (true) {
            Request request;
            synchronized (mRequests) {
                request = mRequests.poll();
                mBusy = request != null;
            }
            if (request == null || write(request.service, request.characteristic, request.data)) {
                return;
            }
        }
    }

    /** Drops every queued request, since no completion will come for them. */
    protected void clearRequest() {
        synchronized (mRequests) {
            mRequests.clear();
            mBusy = false;
        }
    }

    /** A new link starts service discovery; a lost one is reported at once. */
    protected void modifyConnectionState(boolean connected) {
        if (connected) {
            mDeviceState = STATE_CONNECTED;
            discoverServices();
        } else {
            mDeviceState = STATE_NONE;
            mDevCallback.onConnectionChanged(false);
        }
    }
}
