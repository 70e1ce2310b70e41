/*
 * Declares the content provider for set product option sync data, identified only by the fixed
 * authority string below.
 */
package com.branovex.addons.setproductoptions.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 产品集合选项值数据同步
 */
public class SetProductOptionsSyncProvider extends BaseModelProvider {
    public static final String TAG = "SetProductOptionsSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.set_product_options";
    }
}
