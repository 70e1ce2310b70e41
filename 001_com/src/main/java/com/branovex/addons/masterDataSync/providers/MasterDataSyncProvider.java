/*
 * Content provider that takes its authority from each model's BASE_AUTHORITY rather than a fixed
 * string, so one provider can answer for many models.
 */
package com.branovex.addons.masterDataSync.providers;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.provider.BaseModelProvider;

public class MasterDataSyncProvider extends BaseModelProvider {
    public static final String TAG = "MasterDataSyncProvider";

    @Override
    public String authority(OModel model) {
        return model.BASE_AUTHORITY;
    }
}
