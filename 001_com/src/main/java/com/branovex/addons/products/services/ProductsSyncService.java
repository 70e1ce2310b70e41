/*
 * Sync service for products: it builds an adapter pairing ProductTemplate with ProductModel, then
 * narrows that adapter with a domain in performDataSync.
 */
package com.branovex.addons.products.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.ProductTemplate;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.ProductModel;

/**
 * 产品同步服务
 */
public class ProductsSyncService extends OSyncService {
    public static final String TAG = "ProductsSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, ProductTemplate.class, service, true, ProductModel.class);
    }

    /**
     * Builds a new domain on each call with the single condition htspos_available_in_pos = true,
     * so the adapter only syncs products marked available in the POS.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
        ODomain domain = new ODomain();
        domain.add("htspos_available_in_pos", "=", true);
        adapter.setDomain(domain);
    }
}
