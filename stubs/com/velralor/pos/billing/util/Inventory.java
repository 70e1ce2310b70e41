// Stand-in for the Google Play in-app billing inventory (Inventory of the Play Billing v3 sample helper): the
// store's item details and purchases. Billing answers unpaid, so it starts empty.
package com.velralor.pos.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public final Map<String, SkuDetails> skuMap = new HashMap<>();
    public final Map<String, Purchase> purchaseMap = new HashMap<>();

    /** The store's details of every queried licence item. */
    public ArrayList<SkuDetails> getLicenses() {
        return new ArrayList<>(skuMap.values());
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
