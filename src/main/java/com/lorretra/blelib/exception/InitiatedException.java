package com.lorretra.blelib.exception;

/**
 * A command could not be started: no bound or connected device to write to.
 */
public class InitiatedException extends BleException {

    /**
     * Thrown before anything is written.
     */
    public InitiatedException() {
        super("no device to write to");
    }
}
