/*
 * Stands in for com.fiskaly.sdk.FiskalyHttpTimeoutException of the fiskaly Java SDK (not served on Maven Central).
 */
package com.fiskaly.sdk;

public class FiskalyHttpTimeoutException extends Exception {
    public FiskalyHttpTimeoutException(String message) {
        super(message);
    }
}
