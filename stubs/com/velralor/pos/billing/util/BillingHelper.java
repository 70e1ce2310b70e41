// Stand-in for the Google Play in-app billing helper (IabHelper of the Play Billing v3 sample): the state the
// licence screen keeps while it talks to the store. Binding is left to the caller; no store is reached from here.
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
    public String asyncOperation = "";
    public String payload;
    public String publicKey;
    public Context context;
    public BillingServiceConnection serviceConnection;
    public BillingService service;
    public SyncStatusTracker purchaseListener;
    public int requestCode;
    public String purchaseItemType;

    private static final String[] RESPONSES = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_RESPONSES = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

    public static String describeResponse(int code) {
        if (code <= -1000) {
            int index = -1000 - code;
            return index < HELPER_RESPONSES.length ? HELPER_RESPONSES[index] : code + ":Unknown IAB Helper Error";
        }
        return code >= 0 && code < RESPONSES.length ? RESPONSES[code] : code + ":Unknown";
    }

    public static void logError(String msg) {
        Log.e("IabHelper", "In-app billing error: " + msg);
    }

    /** Throws once the helper was disposed of. */
    public void checkState() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void ensureNotDisposed() {
        checkState();
    }

    public void ensureReady() {
        checkState();
    }

    public void ensureSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public void checkFeature(String operation) {
        ensureSetupDone(operation);
    }

    public void startAsyncOperation(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public void logOperation(String operation) {
        startAsyncOperation(operation);
    }

    public void endAsyncOperation() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** The RESPONSE_CODE of a store answer; none counts as 0 (OK). */
    public int getResponseCode(Bundle bundle) {
        Object o = bundle.get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        logError("Unexpected type for bundle response code.");
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }
}
