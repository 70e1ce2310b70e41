// Stands in for a purchase Google Play billing reports (served by no registry here): LicenseMenuFragment builds it from
// the purchase data the store returns (its JSON with productId and purchaseTime); TaskDispatcher reads sku and
// purchaseTime to compute the licence end, SyncStatusTracker logs it.
package com.velralor.pos.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String sku;
    public final long purchaseTime;

    public Purchase(String itemType, String purchaseData) throws JSONException {
        JSONObject data = new JSONObject(purchaseData);
        sku = data.getString("productId");
        purchaseTime = data.getLong("purchaseTime");
    }

    @Override
    public String toString() {
        return sku + " bought at " + purchaseTime;
    }
}
