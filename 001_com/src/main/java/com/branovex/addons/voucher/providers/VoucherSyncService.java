/*
 * Sets up syncing of vouchers by building an adapter that pairs Voucher with OrderVoucherModel.
 */
package com.branovex.addons.voucher.providers;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.Voucher;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.OrderVoucherModel;

public class VoucherSyncService extends OSyncService {
    public static final String TAG = "VoucherSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        OSyncAdapter syncAdapter = new OSyncAdapter(context, Voucher.class, service,
                true, OrderVoucherModel.class);
        return syncAdapter;
    }

    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle syncResult, OUser user) {

    }
}
