/*
 * Ties a sync service to the Discounts resource: getSyncAdapter builds an adapter that pairs
 * Discounts with the local DiscountsModel, and performDataSync adds nothing.
 */
package com.branovex.addons.discounts.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.Discounts;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.DiscountsModel;

public class DiscountsSyncService extends OSyncService {

    public static final String TAG = "DiscountsSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {

        return  new OSyncAdapter(context, Discounts.class, service, true, DiscountsModel.class);
    }

    /**
     * With an empty body, no data limit is set here, unlike the master and order services, which
     * pass 80.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle syncResult, OUser user) {
    }
}
