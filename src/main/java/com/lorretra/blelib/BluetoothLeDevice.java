package com.lorretra.blelib;

import android.bluetooth.BluetoothGatt;

import com.lorretra.blelib.conn.BleConnectCallback;

/**
 * One watch link that BluetoothLeManager keeps by MAC. The gatt stays after a disconnect, so its
 * device can be connected again.
 */
public class BluetoothLeDevice {

    /**
     * Set by connect and again on each connection; it is closed on disconnect but not cleared.
     */
    BluetoothGatt mBluetoothGatt;
    /** Notifications are on: the link is usable. */
    volatile boolean connected;
    /** Reconnect after an unexpected drop (broadcast ACTION_GATT_RECONNECT). */
    boolean reConnect;
    /** The app asked for the disconnect. */
    boolean closing;
    /** The pending connect's callback, until it has been told the result. */
    BleConnectCallback connectCallback;

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * True only while notifications are on.
     */
    public boolean IsConnect() {
        return connected;
    }
}
