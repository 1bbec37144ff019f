package com.lorretra.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import com.lorretra.blelib.BluetoothLeManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the wristband, a device that is not rebuilt here: a BLE peripheral made from
 * Robolectric's Bluetooth shadows, for the app running under Robolectric. It shows in the app's LE
 * scans with its name and MAC, accepts the app's GATT connections (again after a disconnect or
 * close), offers the watch service of BluetoothLeManager with its write and notify
 * characteristics, records every frame the app writes and hands it to a Responder, and sends
 * frames to the app as notifications once the app has switched them on. It knows nothing of the
 * watch's byte protocol: the Responder brings the answers. Link events reach the app on the main
 * looper, as from a device, so tests run them with shadowOf(getMainLooper()).idle()/idleFor().
 * Create it inside Robolectric; it leaves the phone's Bluetooth adapter as it is (off at first).
 */
public class StandInWatch {

    /** Answers the app's commands; runs on the main looper for each frame the app writes. */
    public interface Responder {
        void onCommand(StandInWatch watch, byte[] frame);
    }

    /**
     * Every report carries this fixed RSSI, while a real device's varies from scan to scan.
     */
    private static final int RSSI = -60;
    /** Advertising data: the LE general discoverable flags. */
    private static final byte[] SCAN_RECORD = {2, 1, 6};

    private final String mac;
    private final String name;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyChar;
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            advertise();
            main.postDelayed(this, 500);
        }
    };
    private volatile Responder responder;
    /** The app's current connection, its callback, and whether it switched notifications on. */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile boolean subscribed;

    public StandInWatch(String mac, String name) {
        this.mac = mac;
        this.name = name;
        // the adapter keeps one BluetoothDevice per address, so the app sees this very object
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(BluetoothLeManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeManager.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyChar = new BluetoothGattCharacteristic(BluetoothLeManager.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(BluetoothLeManager.CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        // runs inside the app's device.connectGatt(...)
        shadowOf(device).setGattConnectionInterceptor(this::onAppConnects);
    }

    /** Reports this watch once to every LeScanCallback the app has registered. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every registered callback gets the report, even one whose scan filters by service UUID,
        // which Android would not match against this record of flags only.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, SCAN_RECORD.clone());
        }
    }

    /** Advertises every 500 ms on the main looper, so a scan started later finds it. */
    public void startAdvertising() {
        main.removeCallbacks(advertising);
        main.post(advertising);
    }

    /** Every frame the app wrote to the write characteristic, in order. */
    public List<byte[]> getReceived() {
        return received;
    }

    /** The frame the app wrote last. */
    public byte[] lastReceived() {
        return received.get(received.size() - 1);
    }

    /** Sends a frame to the app on the notify characteristic, when the looper runs. */
    public void notifyApp(byte[] frame) {
        final byte[] value = frame.clone();
        main.post(() -> {
            if (isConnected() && subscribed) {
                notifyChar.setValue(value);
                appCallback.onCharacteristicChanged(gatt, notifyChar, value);
            }
        });
    }

    public void setResponder(Responder r) {
        responder = r;
    }

    public boolean isConnected() {
        BluetoothGatt current = gatt;
        return current != null && shadowOf(current).isConnected();
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    private void onAppConnects(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        subscribed = false;
        appCallback = shadowGatt.getGattCallback();
        gatt = newGatt;
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyChar);
        shadowGatt.setGattCallback(new WatchSide(newGatt, appCallback));
        // the link comes up later, as on a device; not if the app closed this gatt meanwhile
        main.post(() -> {
            if (!shadowGatt.isClosed()) {
                shadowGatt.notifyConnection(mac);
            }
        });
    }

    /**
     * Sits between the shadow gatt and the app's callback: sees the app's writes and passes on
     * the events the app's own calls produce; a disconnect arrives later, and not after close().
     */
    private class WatchSide extends BluetoothGattCallback {
        private final BluetoothGatt own;
        private final BluetoothGattCallback app;

        WatchSide(BluetoothGatt own, BluetoothGattCallback app) {
            this.own = own;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                main.post(() -> {
                    if (!shadowOf(g).isClosed()) {
                        app.onConnectionStateChange(g, status, newState);
                    }
                });
            } else {
                app.onConnectionStateChange(g, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (own == gatt && descriptor.getUuid().equals(BluetoothLeManager.CCCD_UUID)) {
                subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (own == gatt && isConnected() && c.getUuid().equals(BluetoothLeManager.WRITE_UUID)) {
                byte[] frame = c.getValue().clone();
                received.add(frame);
                main.post(() -> {
                    Responder r = responder;
                    if (r != null) {
                        r.onCommand(StandInWatch.this, frame);
                    }
                });
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }
}
