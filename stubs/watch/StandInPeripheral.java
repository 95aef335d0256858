package watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A stand-in BLE peripheral (a device, not rebuilt here) played over Robolectric's Bluetooth
 * shadows: it shows up in LE scans, answers the phone's GATT connection with the services it
 * offers, hands what the phone writes to {@link #received}, and notifies the phone on
 * characteristics whose client configuration the phone has turned on.
 */
public class StandInPeripheral {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final String name;
    private final String address;
    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private BluetoothGatt link;
    private BluetoothGattCallback app;
    private boolean inRange;

    public StandInPeripheral(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** A full 128-bit UUID from a 16-bit Bluetooth id such as "FFF0". */
    public static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805F9B34FB");
    }

    /** Offers a service with characteristics the phone writes and ones it is notified on. */
    public void offer(UUID service, UUID[] writable, UUID[] notifying) {
        BluetoothGattService offered = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : writable) {
            offered.addCharacteristic(new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID id : notifying) {
            BluetoothGattCharacteristic up = new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            up.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            offered.addCharacteristic(up);
        }
        services.add(offered);
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        if (device == null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        }
        return device;
    }

    /** Comes into range and answers connections; each running LE scan sees it once a call. */
    public void advertise() {
        BluetoothDevice device = getDevice();
        inRange = true;
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, record);
        }
    }

    /** Goes out of range: the link drops and later connections are not answered. */
    public void goAway() {
        inRange = false;
        ShadowBluetoothManager.reset();
    }

    public boolean isLinked() {
        return link != null && inRange;
    }

    private void onConnect(BluetoothGatt gatt) {
        if (!inRange) {
            return;
        }
        link = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadow.notifyConnection(address);
    }

    /** What the phone wrote; the watch and other devices answer here. */
    protected void received(UUID characteristic, byte[] data) {
    }

    /** Notifies the phone after what is already on the air, if it asked for notifications. */
    public void notify(final UUID characteristic, final byte[] data) {
        air.post(new Runnable() {
            @Override
            public void run() {
                if (!isLinked()) {
                    return;
                }
                for (BluetoothGattService service : link.getServices()) {
                    BluetoothGattCharacteristic up = service.getCharacteristic(characteristic);
                    byte[] config = up == null ? null : up.getDescriptor(CLIENT_CONFIG).getValue();
                    if (config != null && Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        up.setValue(data);
                        app.onCharacteristicChanged(link, up);
                    }
                }
            }
        });
    }

    /** Hands every GATT event on to the phone and reads what the phone writes. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            byte[] data = ch.getValue().clone();
            app.onCharacteristicWrite(gatt, ch, status);
            received(ch.getUuid(), data);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
