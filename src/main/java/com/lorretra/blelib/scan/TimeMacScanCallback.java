package com.lorretra.blelib.scan;

import android.bluetooth.BluetoothDevice;

/**
 * A search for one MAC (BluetoothLeManager.findDevice): onDeviceFound(true, device) as soon as it
 * is seen, or onDeviceFound(false, null) when scanTime ms pass without it.
 */
public abstract class TimeMacScanCallback {

    private final String mac;
    private final int scanTime;

    /**
     * mac is compared without regard to case; scanTime is in ms.
     */
    public TimeMacScanCallback(String mac, int scanTime) {
        this.mac = mac;
        this.scanTime = scanTime;
    }

    public String getMac() {
        return mac;
    }

    public int getScanTime() {
        return scanTime;
    }

    public abstract void onDeviceFound(boolean isFound, BluetoothDevice device);
}
