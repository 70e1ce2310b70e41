// Stand-in for a Google Play in-app purchase record (Purchase of the Play Billing v3 sample helper): the store's
// purchase JSON, read as the store sends it.
package com.velralor.pos.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String itemType;
    public final String originalJson;
    public final String orderId;
    public final String sku;
    public final long purchaseTime;
    public final String token;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        token = o.optString("token", o.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
