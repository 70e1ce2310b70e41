/*
 * Ties a sync service to the IssuePlace resource: getSyncAdapter builds an adapter that pairs
 * IssuePlace with the local IssuePlaceModel, and performDataSync adds nothing.
 */
package com.branovex.addons.issuePlace.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.IssuePlace;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.IssuePlaceModel;

public class IssuePlaceSyncService extends OSyncService {
    public static final String TAG = "IssuePlaceSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return  new OSyncAdapter(context, IssuePlace.class, service, true, IssuePlaceModel.class);
    }

    /**
     * With an empty body, no data limit is set here, unlike the master and order services, which
     * pass 80, so any limit is left to the adapter.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle syncResult, OUser user) {
    }
}
