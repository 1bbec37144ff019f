package com.lorretra.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;
import com.lorretra.blelib.scan.TimeMacScanCallback;
import com.lorretra.blelib.scan.TimeScanCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The watch's BLE link over android.bluetooth: timed LE scans, one GATT connection per watch (kept
 * by MAC), commands written to the write characteristic and frames received from the notify
 * characteristic. The link's events go out as local broadcasts on the application context:
 * ACTION_GATT_CONNECT, ACTION_SERVICES_DISCOVERED, ACTION_NOTIFICATION_ENABLE (the link is usable),
 * ACTION_GATT_DISCONNECTED, ACTION_GATT_RECONNECT (a usable link that asked to reconnect dropped
 * without the app asking) and ACTION_DATA_AVAILABLE (the frame in the byte[] extra BLUETOOTH_DATA).
 */
public class BluetoothLeManager {

    /** The watch's service, the characteristic the app writes commands to, and the one it notifies frames on. */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /** The client characteristic configuration descriptor that switches notifications on. */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /**
     * Null on devices without Bluetooth; bluetoothEnable and getDevice use it without checking.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Scan timers run on the main thread, so onScanEnd is called there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent maps, because the GATT callbacks do not run on the caller's thread.
     */
    private final Map<String, BluetoothLeDevice> devices = new ConcurrentHashMap<>();
    /** Running timed scans and the task that ends each. */
    private final Map<BluetoothAdapter.LeScanCallback, Runnable> scans = new ConcurrentHashMap<>();

    public BluetoothLeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean bluetoothLeSupport() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Switches Bluetooth on without asking (allowed for apps that target SDK 32 or lower).
     */
    public void bluetoothEnable(Context context) {
        // Call this only when bluetoothLeSupport() is true; the adapter is not checked for null.
        adapter.enable();
    }

    /**
     * Scans until the callback's time is up, then stops and calls onScanEnd(). False when the
     * scan does not start (Bluetooth off, or this callback already scanning).
     */
    public boolean startScan(final TimeScanCallback callback) {
        // The duplicate check comes before startLeScan, so a callback that is already scanning is
        // not started twice or given a second timer.
        if (!isBluetoothEnable() || scans.containsKey(callback) || !adapter.startLeScan(callback)) {
            return false;
        }
        Runnable end = new Runnable() {
            @Override
            public void run() {
                // The scan is removed from scans before onScanEnd runs, so isScanning() is already
                // false inside it.
                stopScan(callback);
                callback.onScanEnd();
            }
        };
        scans.put(callback, end);
        handler.postDelayed(end, callback.getScanTime());
        return true;
    }

    /**
     * Scans for the callback's MAC: reports the device when seen, or not found when the time is
     * up or the scan cannot start.
     */
    public void findDevice(final TimeMacScanCallback callback) {
        TimeScanCallback scan = new TimeScanCallback(callback.getScanTime()) {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The containsKey check lets only the first matching report through; reports that
                // arrive after the stop are ignored. MACs are compared without regard to case.
                if (device.getAddress().equalsIgnoreCase(callback.getMac()) && scans.containsKey(this)) {
                    stopScan(this);
                    callback.onDeviceFound(true, device);
                }
            }

            @Override
            public void onScanEnd() {
                callback.onDeviceFound(false, null);
            }
        };
        // When the scan cannot start, not found is reported at once on the caller's thread.
        if (!startScan(scan)) {
            callback.onDeviceFound(false, null);
        }
    }

    /** Stops a scan before its time; its onScanEnd() is then not called. */
    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        Runnable end = scans.remove(callback);
        if (end != null) {
            handler.removeCallbacks(end);
        }
        if (adapter != null) {
            adapter.stopLeScan(callback);
        }
    }

    public boolean isScanning() {
        return !scans.isEmpty();
    }

    public BluetoothDevice getDevice(String mac) {
        return adapter.getRemoteDevice(mac);
    }

    public BluetoothLeDevice getBluetoothLeDevice(String mac) {
        return devices.get(mac);
    }

    /**
     * Opens a new GATT connection to the device (closing an earlier one to it). The callback hears
     * once: null when notifications are on, else the failure.
     */
    public void connect(BluetoothDevice device, boolean isReConnect, BleConnectCallback callback) {
        BluetoothLeDevice leDevice = devices.get(device.getAddress());
        if (leDevice == null) {
            leDevice = new BluetoothLeDevice();
            devices.put(device.getAddress(), leDevice);
        } else if (leDevice.mBluetoothGatt != null) {
            // The earlier gatt is closed so only one GATT client per watch stays open; it shares
            // this leDevice.
            leDevice.mBluetoothGatt.close();
        }
        // A new attempt is not usable until notifications are on, and a reconnect is allowed
        // again.
        leDevice.connected = false;
        leDevice.closing = false;
        leDevice.reConnect = isReConnect;
        leDevice.connectCallback = callback;
        // autoConnect is false: this is one direct attempt, not a background wait for the device.
        BluetoothGatt gatt = device.connectGatt(context, false, new GattCallback(leDevice));
        if (gatt == null) {
            // The failure is reported at once, with a null gatt.
            report(leDevice, null, new BleException("connectGatt failed"));
        } else {
            leDevice.mBluetoothGatt = gatt;
            callback.setBluetoothGatt(gatt);
        }
    }

    /** Disconnects as the app asked: ACTION_GATT_DISCONNECTED follows, never a reconnect. */
    public void disconnect(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        // Marking closing keeps the coming disconnect from being taken as a drop, so no
        // ACTION_GATT_RECONNECT follows.
        BluetoothLeDevice leDevice = devices.get(gatt.getDevice().getAddress());
        if (leDevice != null) {
            leDevice.closing = true;
        }
        gatt.disconnect();
    }

    /** Writes one frame to the watch's write characteristic; false when the link is not usable. */
    public boolean writeCharacteristic(BluetoothGatt gatt, byte[] data) {
        BluetoothLeDevice leDevice = gatt == null ? null : devices.get(gatt.getDevice().getAddress());
        // Only the device's current gatt may write, and only after notifications are on.
        if (leDevice == null || leDevice.mBluetoothGatt != gatt || !leDevice.connected) {
            return false;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
        if (write == null) {
            return false;
        }
        write.setValue(data);
        // True only means the write was queued; false also while another GATT operation is still
        // pending.
        return gatt.writeCharacteristic(write);
    }

    /** Closes the link of this gatt and forgets its device. */
    public void removeBluetoothLe(BluetoothGatt gatt) {
        BluetoothLeDevice leDevice = devices.remove(gatt.getDevice().getAddress());
        if (leDevice != null) {
            close(leDevice);
        }
    }

    /** Closes every link and forgets every device. */
    public void clearBluetoothLe() {
        closeALLBluetoothLe();
        devices.clear();
    }

    /** Closes every link; the devices stay known, so they can be connected again. */
    public void closeALLBluetoothLe() {
        for (BluetoothLeDevice leDevice : devices.values()) {
            close(leDevice);
        }
    }

    /**
     * closing blocks a reconnect broadcast, and clearing the callback means a pending connect is
     * never told anything.
     */
    private void close(BluetoothLeDevice leDevice) {
        leDevice.closing = true;
        leDevice.connected = false;
        leDevice.connectCallback = null;
        if (leDevice.mBluetoothGatt != null) {
            leDevice.mBluetoothGatt.disconnect();
            leDevice.mBluetoothGatt.close();
        }
    }

    /** Tells the pending connect callback, if any, its result. */
    private void report(BluetoothLeDevice leDevice, BluetoothGatt gatt, BleException e) {
        BleConnectCallback callback = leDevice.connectCallback;
        // The callback is cleared before it is called, so each connect hears at most once.
        leDevice.connectCallback = null;
        if (callback != null) {
            callback.setBluetoothGatt(gatt);
            callback.onResult(e);
        }
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * There is one per connect, bound to that connect's leDevice.
     */
    private class GattCallback extends BluetoothGattCallback {
        private final BluetoothLeDevice leDevice;

        GattCallback(BluetoothLeDevice leDevice) {
            this.leDevice = leDevice;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                leDevice.mBluetoothGatt = gatt;
                broadcast(new Intent("ACTION_GATT_CONNECT"));
                if (!gatt.discoverServices()) {
                    report(leDevice, gatt, new BleException("service discovery did not start"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a usable link that the app did not close counts as a drop.
                boolean dropped = leDevice.connected && !leDevice.closing;
                leDevice.connected = false;
                // After the gatt is closed, writes through it fail until the next connect.
                gatt.close();
                broadcast(new Intent("ACTION_GATT_DISCONNECTED"));
                if (dropped && leDevice.reConnect) {
                    broadcast(new Intent("ACTION_GATT_RECONNECT"));
                }
                // Does nothing if the connect was already reported; otherwise the pending connect
                // fails.
                report(leDevice, gatt, new BleException("disconnected, status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(CCCD_UUID);
            // The connection cannot be made usable without the notify characteristic's CCCD.
            if (status != BluetoothGatt.GATT_SUCCESS || cccd == null) {
                report(leDevice, gatt, new BleException("watch service not found, status " + status));
                return;
            }
            broadcast(new Intent("ACTION_SERVICES_DISCOVERED"));
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Notifications need both the local switch and the CCCD write; the link becomes usable
            // only in onDescriptorWrite.
            if (!gatt.setCharacteristicNotification(notify, true) || !gatt.writeDescriptor(cccd)) {
                report(leDevice, gatt, new BleException("notifications not enabled"));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                report(leDevice, gatt, new BleException("notifications not enabled, status " + status));
                return;
            }
            // connected is set before the broadcast, so receivers can write at once.
            leDevice.connected = true;
            broadcast(new Intent("ACTION_NOTIFICATION_ENABLE"));
            report(leDevice, gatt, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcast(new Intent("ACTION_DATA_AVAILABLE").putExtra("BLUETOOTH_DATA", characteristic.getValue()));
        }
    }
}
