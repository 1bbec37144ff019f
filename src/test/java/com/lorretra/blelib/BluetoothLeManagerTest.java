/*
 * Robolectric tests of BluetoothLeManager against a StandInWatch at MAC. They cover timed scans,
 * finding one address, connecting, writes and their answers, disconnects asked for or caused by
 * the watch, a failed connect, and removing links. Before each test a LocalBroadcastManager
 * receiver is set up to record broadcast action names and any BLUETOOTH_DATA bytes, and connect
 * callbacks record their outcome, so tests can assert the order of events. Posted work and time
 * limits only run when run(ms) moves the main looper's clock forward.
 */
package com.lorretra.blelib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;
import com.lorretra.blelib.scan.TimeMacScanCallback;
import com.lorretra.blelib.scan.TimeScanCallback;
import com.lorretra.standin.StandInWatch;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeManagerTest {
    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * Holds action names in the order they were broadcast; connected() clears it so that tests see
     * only later actions.
     */
    private final List<String> actions = new ArrayList<>();
    /**
     * Holds the payload of each broadcast that carries BLUETOOTH_DATA, in arrival order.
     */
    private final List<byte[]> data = new ArrayList<>();
    /**
     * Gets one entry per connect outcome: the callback's BluetoothGatt on success, or the
     * BleException on failure.
     */
    private final List<Object> results = new ArrayList<>();
    private BluetoothLeManager manager;
    private StandInWatch watch;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        manager = new BluetoothLeManager(app);
        watch = new StandInWatch(MAC, "LORRETRA");
        IntentFilter filter = new IntentFilter();
        // Only these six actions reach the receiver; any other broadcast is not recorded.
        for (String a : new String[] {"ACTION_GATT_CONNECT", "ACTION_GATT_DISCONNECTED", "ACTION_GATT_RECONNECT",
                "ACTION_SERVICES_DISCOVERED", "ACTION_NOTIFICATION_ENABLE", "ACTION_DATA_AVAILABLE"}) {
            filter.addAction(a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                if (intent.hasExtra("BLUETOOTH_DATA")) {
                    data.add(intent.getByteArrayExtra("BLUETOOTH_DATA"));
                }
            }
        }, filter);
    }

    private void run(long ms) {
        // Robolectric's idleFor moves the paused main looper forward by ms and runs every task
        // that falls due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private BleConnectCallback connectCallback() {
        return new BleConnectCallback() {
            @Override
            public void onResult(BleException e) {
                // A null e marks success; the gatt comes from the callback itself, so assertSame
                // can compare it with the device's gatt.
                results.add(e == null ? getBluetoothGatt() : e);
            }
        };
    }

    /** Enables Bluetooth as the app's bluetoothEnable does, connects the watch, runs the link up. */
    private BluetoothLeDevice connected() {
        manager.bluetoothEnable(RuntimeEnvironment.getApplication());
        manager.connect(manager.getDevice(MAC), true, connectCallback());
        // 100 ms is enough for connect, service discovery and notification enable, as
        // connectBroadcastsInOrderThenTheLinkIsUsable shows.
        run(100);
        actions.clear();
        return manager.getBluetoothLeDevice(MAC);
    }

    @Test
    public void scanReportsTheWatchThenEndsWhenTimeIsUp() {
        final List<String> seen = new ArrayList<>();
        TimeScanCallback scan = new TimeScanCallback(3000) {
            @Override
            public void onScanEnd() {
                seen.add("end");
            }

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                seen.add(device.getAddress() + " " + device.getName());
            }
        };
        // the library leaves Bluetooth as it is: off, nothing scans
        assertFalse(manager.startScan(scan));
        assertFalse(manager.isScanning());

        manager.bluetoothEnable(RuntimeEnvironment.getApplication());
        assertTrue(manager.startScan(scan));
        assertTrue(manager.isScanning());
        watch.advertise();
        // At 2900 ms of the 3000 ms limit, the advert has been reported but the scan has not yet
        // ended.
        run(2900);
        assertEquals(Arrays.asList(MAC + " LORRETRA"), seen);
        run(100);
        assertEquals(Arrays.asList(MAC + " LORRETRA", "end"), seen);
        assertFalse(manager.isScanning());
        // Ending on time also removes the callback from Robolectric's adapter, so no LE scan is
        // left running.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // stopped before its time: no onScanEnd
        assertTrue(manager.startScan(scan));
        manager.stopScan(scan);
        run(3000);
        // Still only the two earlier entries: after stopScan, running past 3000 ms adds neither a
        // report nor an end.
        assertEquals(2, seen.size());
        assertFalse(manager.isScanning());
    }

    @Test
    public void findDeviceReportsTheMacOnceOrNotFoundWhenTimeIsUp() {
        manager.bluetoothEnable(RuntimeEnvironment.getApplication());
        watch.startAdvertising();
        final List<String> found = new ArrayList<>();
        for (String mac : new String[] {MAC, "C0:FF:EE:00:00:02"}) {
            // Both finders run together with the same 3000 ms limit. Only MAC advertises, so the
            // second address ends with false and a null device.
            manager.findDevice(new TimeMacScanCallback(mac, 3000) {
                @Override
                public void onDeviceFound(boolean isFound, BluetoothDevice device) {
                    found.add(isFound + " " + (device == null ? null : device.getAddress()));
                }
            });
        }
        run(2900);
        // MAC is found before the limit and, as the next check shows, is not reported a second
        // time.
        assertEquals(Arrays.asList("true " + MAC), found);
        run(100);
        assertEquals(Arrays.asList("true " + MAC, "false null"), found);
        assertFalse(manager.isScanning());
    }

    @Test
    public void connectBroadcastsInOrderThenTheLinkIsUsable() {
        manager.bluetoothEnable(RuntimeEnvironment.getApplication());
        manager.connect(manager.getDevice(MAC), true, connectCallback());
        // The connect callback is not called inline; it waits until the looper runs.
        assertTrue(results.isEmpty());
        run(100);
        BluetoothLeDevice device = manager.getBluetoothLeDevice(MAC);
        assertEquals(Arrays.asList("ACTION_GATT_CONNECT", "ACTION_SERVICES_DISCOVERED", "ACTION_NOTIFICATION_ENABLE"), actions);
        assertTrue(device.IsConnect());
        assertTrue(watch.isConnected());
        assertEquals(1, results.size());
        assertSame(device.getmBluetoothGatt(), results.get(0));
    }

    @Test
    public void writeReachesTheWatchAndItsAnswerArrivesAsData() {
        BluetoothLeDevice device = connected();
        // answers are whole 20-byte frames: the app's BleService parses them too
        watch.setResponder((w, frame) -> w.notifyApp(Arrays.copyOf(new byte[] {frame[0], 0x55}, 20)));
        assertTrue(manager.writeCharacteristic(device.getmBluetoothGatt(), new byte[] {0x01, 0x02}));
        assertTrue(manager.writeCharacteristic(device.getmBluetoothGatt(), new byte[] {0x03}));
        // Both writes have already reached the watch before any run; only the answers wait for the
        // looper.
        assertEquals(2, watch.getReceived().size());
        assertArrayEquals(new byte[] {0x01, 0x02}, watch.getReceived().get(0));
        assertArrayEquals(new byte[] {0x03}, watch.getReceived().get(1));
        run(10);
        assertEquals(Arrays.asList("ACTION_DATA_AVAILABLE", "ACTION_DATA_AVAILABLE"), actions);
        // Worked through: the write {0x01, 0x02} gives the answer {0x01, 0x55} padded with zeros
        // to 20 bytes.
        assertArrayEquals(Arrays.copyOf(new byte[] {0x01, 0x55}, 20), data.get(0));
        assertArrayEquals(Arrays.copyOf(new byte[] {0x03, 0x55}, 20), data.get(1));
    }

    @Test
    public void disconnectAsAskedOrDroppedThenReconnect() {
        BluetoothLeDevice device = connected();
        BluetoothGatt gatt = device.getmBluetoothGatt();
        // A disconnect that the app asks for gives only ACTION_GATT_DISCONNECTED.
        manager.disconnect(gatt);
        run(10);
        assertEquals(Arrays.asList("ACTION_GATT_DISCONNECTED"), actions);
        assertFalse(device.IsConnect());
        assertFalse(watch.isConnected());
        // A write on the closed link returns false, and nothing reaches the watch.
        assertFalse(manager.writeCharacteristic(gatt, new byte[] {1}));
        assertTrue(watch.getReceived().isEmpty());

        // a new connectGatt on the same device; then the watch drops the link
        manager.connect(gatt.getDevice(), true, connectCallback());
        run(10);
        assertTrue(device.IsConnect());
        assertTrue(watch.isConnected());
        actions.clear();
        // Robolectric's shadow reports a drop from the watch's side, which is followed by
        // ACTION_GATT_RECONNECT, unlike the requested disconnect above.
        shadowOf(device.getmBluetoothGatt()).notifyDisconnection(MAC);
        run(10);
        assertEquals(Arrays.asList("ACTION_GATT_DISCONNECTED", "ACTION_GATT_RECONNECT"), actions);
        assertFalse(device.IsConnect());
    }

    @Test
    public void connectFailureIsReportedWithTheGattToTearDown() {
        manager.bluetoothEnable(RuntimeEnvironment.getApplication());
        // a device without the watch service
        final BluetoothDevice other = manager.getDevice("C0:FF:EE:00:00:03");
        // Every connectGatt on this device gets a connection report posted to the main looper.
        shadowOf(other).setGattConnectionInterceptor(g ->
                new Handler(getMainLooper()).post(() -> shadowOf(g).notifyConnection(other.getAddress())));
        BleConnectCallback callback = connectCallback();
        manager.connect(other, true, callback);
        run(10);
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof BleException);
        // Even on failure the callback holds the device's own gatt, so the caller can close it.
        assertNotNull(callback.getBluetoothGatt());
        assertSame(manager.getBluetoothLeDevice(other.getAddress()).getmBluetoothGatt(), callback.getBluetoothGatt());
        assertFalse(manager.getBluetoothLeDevice(other.getAddress()).IsConnect());
    }

    @Test
    public void removeClearAndCloseAll() {
        BluetoothLeDevice device = connected();
        // removeBluetoothLe forgets the device. closeALLBluetoothLe below keeps the same device
        // object but disconnects it, and only clearBluetoothLe then forgets it.
        manager.removeBluetoothLe(device.getmBluetoothGatt());
        assertNull(manager.getBluetoothLeDevice(MAC));
        assertFalse(watch.isConnected());

        device = connected();
        manager.closeALLBluetoothLe();
        assertSame(device, manager.getBluetoothLeDevice(MAC));
        assertFalse(device.IsConnect());
        assertFalse(watch.isConnected());
        manager.clearBluetoothLe();
        assertNull(manager.getBluetoothLeDevice(MAC));
        // The clock is run after closing so that any late broadcast would appear in actions.
        run(10);
        // closed links send nothing more
        assertTrue(actions.isEmpty());
    }
}
