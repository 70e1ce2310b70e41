/*
 * Serves the base model provider under a separate content authority for voucher sync data.
 */
package com.branovex.addons.voucher.services;

import com.branovex.core.orm.provider.BaseModelProvider;

public class VoucherSyncProvider extends BaseModelProvider {
    public static final String TAG = "VoucherSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.voucher";
    }
}
