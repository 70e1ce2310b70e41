/*
 * Stands in for com.fiskaly.sdk.FiskalyHttpException of the fiskaly Java SDK (not served on Maven
 * Central): an HTTP error reply of the fiskaly API with its status, error and code fields.
 */
package com.fiskaly.sdk;

public class FiskalyHttpException extends Exception {
    private final int status;
    private final String error;
    private final String code;

    public FiskalyHttpException(int status, String error, String code, String message) {
        super(message);
        this.status = status;
        this.error = error;
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getCode() {
        return code;
    }
}
