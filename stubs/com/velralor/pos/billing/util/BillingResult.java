// Stands in for the result of a Google Play in-app billing step (served by no registry here): the response code the
// licence menu checks and the text it shows after its error message.
package com.velralor.pos.billing.util;

public class BillingResult {
    public final int responseCode;
    public final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return message + " (" + responseCode + ")";
    }
}
