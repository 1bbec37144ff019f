package com.lorretra.blelib.conn;

import com.lorretra.blelib.exception.BleException;

/**
 * The result of a BLE operation: null on success, else what failed.
 */
public interface BleCallback {

    /**
     * e is null on success.
     */
    void onResult(BleException e);
}
