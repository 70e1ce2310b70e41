/*
 * Mutable holder for a product's id, type, price, title and sku; toString shows only the sku.
 */
package com.velralor.pos.billing.util;

public final class SkuDetails {
    public String productId;
    public String productType;
    public String price;
    public String title;
    public String sku;

    @Override
    public final String toString() {
        return "SkuDetails:" + sku;
    }
}
