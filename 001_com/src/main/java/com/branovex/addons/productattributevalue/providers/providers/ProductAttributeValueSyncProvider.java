/*
 * Declares the content provider for product attribute value sync data, identified only by the
 * fixed authority string returned below.
 */
package com.branovex.addons.productattributevalue.providers.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 产品属性值同步
 */
public class ProductAttributeValueSyncProvider extends BaseModelProvider {
    public static final String TAG = "ProductAttributeValueSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.product_attribute_value";
    }
}
