package com.lorretra.blelib.exception;

/**
 * A BLE operation that failed; the message says which step.
 */
public class BleException extends Exception {

    /**
     * The message names the step that failed.
     */
    public BleException(String message) {
        super(message);
    }
}
