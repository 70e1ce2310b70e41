/*
 * Sync service for set product options: it gives the framework an adapter that pairs the
 * SetProductOptions model with SetProductOptionsModel.
 */
package com.branovex.addons.setproductoptions.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.SetProductOptions;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.SetProductOptionsModel;

/**
 * 产品集合选项值同步服务
 */
public class SetProductOptionsSyncService extends OSyncService {
    public static final String TAG = "SetProductOptionsSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, SetProductOptions.class, service, true, SetProductOptionsModel.class);
    }

    /**
     * Left empty, so unlike the products service, no domain is set and these options are not
     * filtered here.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
