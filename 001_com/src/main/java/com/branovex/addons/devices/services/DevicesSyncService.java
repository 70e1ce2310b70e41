/*
 * Ties a sync service to the Devices resource: getSyncAdapter builds an adapter that pairs Devices
 * with the local DevicesModel, and performDataSync leaves the adapter untouched.
 */
package com.branovex.addons.devices.services;

import android.content.Context;
import android.os.Bundle;

import com.branovex.base.addons.res.Devices;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.support.OUser;
import com.velralor.pos.res.DevicesModel;

public class DevicesSyncService extends OSyncService {

    public static final String TAG = "DevicesSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, Devices.class, service, true, DevicesModel.class);
    }

    /**
     * The empty body means this service neither sets a data limit nor adds any sync step of its
     * own.
     */
    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {

    }
}
