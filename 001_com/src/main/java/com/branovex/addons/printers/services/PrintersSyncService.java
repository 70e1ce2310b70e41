/*
 * Sync service for printer records: it gives the framework an adapter that pairs the Printers
 * model with PrintersModel.
 */
package com.branovex.addons.printers.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.Printers;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.PrintersModel;

/**
 * 打印机同步服务
 */
public class PrintersSyncService extends OSyncService {
    public static final String TAG = "PrintersSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, Printers.class, service, true, PrintersModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set on the adapter for printers.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
