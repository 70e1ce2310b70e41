// Stands in for the item query of Google Play billing (served by no registry here) that TaskDispatcher starts on a
// thread after a finished setup. The store answers unpaid: it offers each licence item asked for (its id as title,
// no price) and holds no purchase. The query ends the step TaskDispatcher opened ("refresh inventory") and hands
// the inventory to the listener on the handler's thread.
package com.velralor.pos.billing.util;

import android.os.Handler;

import java.util.List;

import app.dispatch.AppContextHolder;

public class InventoryQueryTask implements Runnable {
    public final BillingHelper helper;
    public final List<String> skus;
    public final AppContextHolder listener;
    public final Handler handler;

    public InventoryQueryTask(BillingHelper helper, List<String> skus, AppContextHolder listener, Handler handler, int kind) {
        this.helper = helper;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            SkuDetails details = new SkuDetails();
            details.sku = sku;
            details.productId = sku;
            details.productType = "inapp";
            details.title = sku;
            details.price = "";
            inventory.licenses.add(details);
        }
        helper.endAsyncOperation();
        if (!helper.disposed && listener != null) {
            handler.post(() -> listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory));
        }
    }
}
