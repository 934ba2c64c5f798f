package com.pribetra.plugin.exception;

/**
 * A device-id source yielded nothing (DeviceIdResolver then tries the next one).
 */
public class NoDeviceIdException extends Exception {

    /**
     * There is no message or cause; the type alone tells the caller to try the next source.
     */
    public NoDeviceIdException() {
        super();
    }
}
