/*
 * Declares the content provider for printer sync data, identified only by the fixed authority
 * string returned below.
 */
package com.branovex.addons.printers.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 打印机同步
 */
public class PrintersSyncProvider extends BaseModelProvider {
    public static final String TAG = "PrintersSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.printers";
    }
}
