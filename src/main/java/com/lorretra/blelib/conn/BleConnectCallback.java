package com.lorretra.blelib.conn;

import android.bluetooth.BluetoothGatt;

import com.lorretra.blelib.exception.BleException;

/**
 * The result of BluetoothLeManager.connect: onResult(null) once notifications are on and the link
 * is usable, else the failure. The manager sets the link's gatt before it calls back, so a failing
 * caller can tear the link down with getBluetoothGatt().
 */
public abstract class BleConnectCallback implements BleCallback {

    /**
     * Null until connect sets it, and again after a connectGatt failure.
     */
    private BluetoothGatt bluetoothGatt;

    @Override
    public abstract void onResult(BleException e);

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }
}
