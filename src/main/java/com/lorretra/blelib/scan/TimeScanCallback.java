package com.lorretra.blelib.scan;

import android.bluetooth.BluetoothAdapter;

/**
 * An LE scan that BluetoothLeManager.startScan stops after scanTime ms, then calls onScanEnd().
 * Stopping it earlier with stopScan skips onScanEnd.
 */
public abstract class TimeScanCallback implements BluetoothAdapter.LeScanCallback {

    private final int scanTime;

    /**
     * scanTime is in ms and is posted as the delay for stopping the scan.
     */
    public TimeScanCallback(int scanTime) {
        this.scanTime = scanTime;
    }

    public int getScanTime() {
        return scanTime;
    }

    public abstract void onScanEnd();
}
