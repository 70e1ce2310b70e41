/*
 * Sync service for product option groups: it gives the framework an adapter that pairs the
 * ProductOptionsGroups model with ProductOptionsGroupsModel.
 */
package com.branovex.addons.productoptionsgroups.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.ProductOptionsGroups;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.ProductOptionsGroupsModel;

/**
 * 产品选项组同步服务
 */
public class ProductOptionsGroupsSyncService extends OSyncService {
    public static final String TAG = "ProductOptionsGroupsSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, ProductOptionsGroups.class, service, true, ProductOptionsGroupsModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set and option groups are not
     * filtered here.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
