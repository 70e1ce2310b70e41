/*
 * Sync service for product attribute values: it gives the framework an adapter that pairs the
 * ProductAttributeValue model with ProductAttributeValueModel.
 */
package com.branovex.addons.productattributevalue.providers.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.ProductAttributeValue;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.ProductAttributeValueModel;

/**
 * 产品属性值同步服务
 */
public class ProductAttributeValueSyncService extends OSyncService {
    public static final String TAG = "ProductAttributeValueSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, ProductAttributeValue.class, service, true, ProductAttributeValueModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set and attribute values are not
     * filtered here.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
