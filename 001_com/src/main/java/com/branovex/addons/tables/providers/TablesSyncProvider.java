/*
 * Declares the content provider for table sync data, identified only by the fixed authority string
 * below.
 */
package com.branovex.addons.tables.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 桌子同步
 */
public class TablesSyncProvider extends BaseModelProvider {
    public static final String TAG = "TablesSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.tables";
    }
}
