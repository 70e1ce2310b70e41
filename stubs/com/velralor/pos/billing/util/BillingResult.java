// Stand-in for the result of a Google Play in-app billing call (IabResult of the Play Billing v3 sample helper).
package com.velralor.pos.billing.util;

public class BillingResult {
    public final int responseCode;
    public final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message + " (response: " + BillingHelper.describeResponse(responseCode) + ")";
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
