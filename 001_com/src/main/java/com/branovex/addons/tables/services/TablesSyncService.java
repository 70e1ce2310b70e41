/*
 * Sync service for tables: it gives the framework an adapter that pairs the Tables model with
 * TablesModel.
 */
package com.branovex.addons.tables.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.Tables;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.TablesModel;

/**
 * 桌子同步服务
 */
public class TablesSyncService extends OSyncService {
    public static final String TAG = "TablesSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, Tables.class, service, true, TablesModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set on the adapter for tables.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
