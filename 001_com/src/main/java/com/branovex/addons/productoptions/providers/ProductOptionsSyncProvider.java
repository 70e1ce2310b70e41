/*
 * Declares the content provider for product option sync data, identified only by the fixed
 * authority string below.
 */
package com.branovex.addons.productoptions.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 产品选项值同步数据
 */
public class ProductOptionsSyncProvider extends BaseModelProvider {
    public static final String TAG = "ProductOptionsSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.product_options";
    }
}
