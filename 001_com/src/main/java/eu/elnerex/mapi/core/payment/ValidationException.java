/*
 * Checked exception that carries a MAPIError code next to its message, which callers read back
 * through errorCode().
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;

public class ValidationException extends Exception {
    private final MAPIError errorCode;

    public MAPIError errorCode() {
        return this.errorCode;
    }

    public ValidationException(String message, MAPIError errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The message comes from the code's description, so a null errorCode throws
     * NullPointerException here.
     */
    public ValidationException(MAPIError errorCode) {
        this(errorCode.description(), errorCode);
    }
}
