/*
 * Declares the content provider for product sync data, identified only by the fixed authority
 * string below.
 */
package com.branovex.addons.products.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 产品数据同步
 */
public class ProductsSyncProvider extends BaseModelProvider {
    public static final String TAG = "ProductsSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.product_product";
    }
}
