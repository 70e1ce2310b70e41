/*
 * Ties a sync service to the HappyHour resource: getSyncAdapter builds an adapter that pairs
 * HappyHour with the local HappyHourModel, and performDataSync adds nothing.
 */
package com.branovex.addons.happyHour.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.HappyHour;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.HappyHourModel;

public class HappyHourSyncService extends OSyncService {
    public static final String TAG = "HappyHourSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return  new OSyncAdapter(context, HappyHour.class, service, true, HappyHourModel.class);
    }

    /**
     * With an empty body, no data limit is set here, unlike the master and order services, which
     * pass 80.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle syncResult, OUser user) {
    }
}
