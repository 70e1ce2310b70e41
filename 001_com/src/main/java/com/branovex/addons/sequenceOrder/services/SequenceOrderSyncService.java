/*
 * Sync service for order sequences: it gives the framework an adapter that pairs the SequenceOrder
 * model with SequenceOrderModel.
 */
package com.branovex.addons.sequenceOrder.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.SequenceOrder;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.SequenceOrderModel;

/**
 * 序列同步服务
 */
public class SequenceOrderSyncService extends OSyncService {
    public static final String TAG = "SequenceOrderSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, SequenceOrder.class, service, true, SequenceOrderModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set and sequences are not filtered
     * here.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
