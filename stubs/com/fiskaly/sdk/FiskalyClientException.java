/*
 * Stands in for com.fiskaly.sdk.FiskalyClientException of the fiskaly Java SDK (not served on Maven Central).
 */
package com.fiskaly.sdk;

public class FiskalyClientException extends Exception {
    public FiskalyClientException(String message) {
        super(message);
    }
}
