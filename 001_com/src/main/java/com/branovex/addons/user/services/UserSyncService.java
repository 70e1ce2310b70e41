/*
 * Sets up syncing of user records by building an adapter that pairs ResUsers with UserModel. On
 * each sync it then narrows the records fetched by setting a domain filter on that adapter.
 */
package com.branovex.addons.user.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.ResUsers;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.UserModel;

public class UserSyncService extends OSyncService {
    public static final String TAG = "UserSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        OSyncAdapter syncAdapter = new OSyncAdapter(context, ResUsers.class, service,
                true, UserModel.class);
        return syncAdapter;
    }

    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle syncResult, OUser user) {
        // Only sync active users flagged as POS users
        ODomain domain = new ODomain();
        domain.add("htspos_pos_user", "=", true);
        domain.add("active", "=", true);
        // The filter only takes effect once it is handed to the adapter here; building the domain
        // alone changes nothing.
        adapter.setDomain(domain);
    }
}
