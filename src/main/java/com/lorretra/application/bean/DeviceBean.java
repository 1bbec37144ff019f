/*
 * Pairs a scanned BluetoothDevice with whether it is selected in the device list. setDevice
 * returns the bean, so calls can be chained.
 */
package com.lorretra.application.bean;

import android.bluetooth.BluetoothDevice;

public class DeviceBean {
    private BluetoothDevice device;
    /**
     * Sets both the checked state and the visibility of the row's checkbox.
     */
    private boolean isSelect;

    public DeviceBean() {
    }

    public DeviceBean(BluetoothDevice device, boolean isSelect) {
        this.device = device;
        this.isSelect = isSelect;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public DeviceBean setDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
