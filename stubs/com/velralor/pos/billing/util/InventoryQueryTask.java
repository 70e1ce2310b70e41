// Stands in for the item query of Google Play billing (served by no registry here) that TaskDispatcher starts on a
// thread after a finished setup. Billing answers unpaid: the store offers nothing here, so the query ends the step
// TaskDispatcher opened ("refresh inventory") and hands nothing back.
package com.velralor.pos.billing.util;

import android.os.Handler;

import java.util.List;

import app.dispatch.AppContextHolder;

public class InventoryQueryTask implements Runnable {
    public final BillingHelper helper;

    public InventoryQueryTask(BillingHelper helper, List<String> skus, AppContextHolder listener, Handler handler, int kind) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.endAsyncOperation();
    }
}
