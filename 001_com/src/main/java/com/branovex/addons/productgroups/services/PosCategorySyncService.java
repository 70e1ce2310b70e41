/*
 * Sync service for product categories: it gives the framework an adapter that pairs the
 * PosCategory model with ProductGroupsModel.
 */
package com.branovex.addons.productgroups.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.PosCategory;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.ProductGroupsModel;

/**
 * 产品分类同步服务
 */
public class PosCategorySyncService extends OSyncService {
    public static final String TAG = "PosCategorySyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, PosCategory.class, service, true, ProductGroupsModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set on the adapter for categories.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {

    }
}
