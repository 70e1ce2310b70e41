/*
 * Declares the content provider for product category sync data, identified by the fixed authority
 * string below.
 */
package com.branovex.addons.productgroups.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 产品分类数据同步
 */
public class PosCategorySyncProvider extends BaseModelProvider {
    public static final String TAG = "PosCategorySyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.pos_category";
    }
}
