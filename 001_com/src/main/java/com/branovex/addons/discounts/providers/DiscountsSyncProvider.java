/*
 * Content provider whose only override pins its authority to the discounts sync string, leaving
 * the data handling to BaseModelProvider.
 */
package com.branovex.addons.discounts.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

public class DiscountsSyncProvider extends BaseModelProvider {
    public static final String TAG = "DiscountsSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.discounts";
    }
}
