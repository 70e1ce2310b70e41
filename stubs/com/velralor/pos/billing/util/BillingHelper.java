// Stands in for the in-app billing helper of the licence menu (Google Play billing, served by no registry here):
// the state LicenseTimeHandler, LicenseMenuFragment and TaskDispatcher keep on it while they talk to the store,
// and the checks they call before each step. It reaches no store itself; the service connection answers unpaid.
package com.velralor.pos.billing.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.installation.SyncStatusTracker;
import billing.BillingService;

public class BillingHelper {
    public boolean setupDone;
    public boolean debugLog;
    public boolean disposed;
    public boolean asyncInProgress;
    public String payload;
    public String publicKey;
    public Context context;
    public BillingServiceConnection serviceConnection;
    public BillingService service;
    public SyncStatusTracker purchaseListener;
    public int requestCode;
    public String purchaseItemType;
    /** The store step under way, named when a second one is refused. */
    private String runningStep;

    /** A store response code as the licence menu writes it into its log lines. */
    public static String describeResponse(int code) {
        return "store response " + code;
    }

    public static void logError(String msg) {
        Log.e("BillingHelper", msg);
    }

    /** Refuses every use once the licence menu has closed the helper (onDestroy). */
    public void checkState() {
        if (disposed) {
            throw new IllegalStateException("billing helper is closed");
        }
    }

    public void ensureNotDisposed() {
        checkState();
    }

    public void ensureReady() {
        checkState();
    }

    /** Refuses a store step before the service connection reported a finished setup. */
    public void ensureSetupDone(String step) {
        if (!setupDone) {
            throw new IllegalStateException(step + ": billing is not set up");
        }
    }

    public void checkFeature(String step) {
        ensureSetupDone(step);
    }

    /** One store step at a time: the purchase flow or the item query. */
    public void startAsyncOperation(String step) {
        if (asyncInProgress) {
            throw new IllegalStateException(step + " refused while " + runningStep + " runs");
        }
        runningStep = step;
        asyncInProgress = true;
    }

    public void logOperation(String step) {
        startAsyncOperation(step);
    }

    public void endAsyncOperation() {
        runningStep = null;
        asyncInProgress = false;
    }

    /** The RESPONSE_CODE of a store answer; an answer without one counts as 0 (ok). */
    public int getResponseCode(Bundle answer) {
        Object code = answer.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }
}
