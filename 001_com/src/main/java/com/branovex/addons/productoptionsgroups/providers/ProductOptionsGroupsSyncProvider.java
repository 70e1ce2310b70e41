/*
 * Declares the content provider for product option group sync data, identified only by the fixed
 * authority string below.
 */
package com.branovex.addons.productoptionsgroups.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 产品选项组数据同步
 */
public class ProductOptionsGroupsSyncProvider extends BaseModelProvider {
    public static final String TAG = "ProductOptionsGroupsSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.product_options_groups";
    }
}
