/*
 * Content provider that takes its authority from each model's BASE_AUTHORITY instead of a fixed
 * string, so one provider can serve many models.
 */
package com.branovex.addons.orderDataSync.providers;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.provider.BaseModelProvider;

public class OrderDataSyncProvider extends BaseModelProvider {
    public static final String TAG = "OrderDataSyncProvider";

    @Override
    public String authority(OModel model) {
        return model.BASE_AUTHORITY;
    }
}
