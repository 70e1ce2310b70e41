// Stand-in for the inventory query of Google Play's in-app billing (the worker of queryInventoryAsync in the Play
// Billing v3 sample helper). It answers unpaid: the inventory it leaves holds no items and no purchases.
package com.velralor.pos.billing.util;

import android.os.Handler;

import java.util.List;

import app.dispatch.AppContextHolder;

public class InventoryQueryTask implements Runnable {
    public final BillingHelper helper;
    public final List<String> skus;
    public final AppContextHolder listener;
    public final Handler handler;
    public final int kind;
    public Inventory inventory;

    public InventoryQueryTask(BillingHelper helper, List<String> skus, AppContextHolder listener, Handler handler, int kind) {
        this.helper = helper;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        inventory = new Inventory();
        helper.endAsyncOperation();
    }
}
