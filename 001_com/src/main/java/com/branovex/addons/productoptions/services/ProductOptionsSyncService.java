/*
 * Sync service for product options: it gives the framework an adapter that pairs the
 * ProductOptions model with ProductOptionsModel.
 */
package com.branovex.addons.productoptions.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.ProductOptions;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.ProductOptionsModel;

/**
 * 产品选项值同步服务
 */
public class ProductOptionsSyncService extends OSyncService {
    public static final String TAG = "ProductOptionsSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, ProductOptions.class, service, true, ProductOptionsModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set and product options are not
     * filtered here.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
