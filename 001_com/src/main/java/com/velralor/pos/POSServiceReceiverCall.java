/*
 * When this receiver gets any broadcast, it logs an error that the POS service stopped and re-arms
 * the periodic sync alarm with the stored sync_interval preference, which defaults to 5.
 */
package com.velralor.pos;

import app.log.DeviceHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branovex.core.support.sync.SyncUtils;
import com.branovex.core.utils.OPreferenceManager;

public class POSServiceReceiverCall extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent receiverIntent) {

        DeviceHelper.logError("POSServiceReceiverCall", "POS Service Stops!");
        int syncInterval = new OPreferenceManager(context, false).getInt("sync_interval", 5);
        SyncUtils.get(context).setSyncPeriodicAlarm(syncInterval, 60L, 1L, true);
    }
}
