package com.mobile.promkitti.impactapp;

/**
 * Data of the backend could not be loaded or read.
 */
public class ImpactException extends Exception {

    public ImpactException(String message) {
        super(message);
    }

    public ImpactException(String message, Throwable cause) {
        super(message, cause);
    }
}
