// Stand-in for the connection to Google Play's in-app billing service (the ServiceConnection of the Play Billing v3
// sample helper). It answers unpaid: a connected service is reported as billing unavailable (response 3).
package com.velralor.pos.billing.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dispatch.TaskDispatcher;

public class BillingServiceConnection implements ServiceConnection {
    public final BillingHelper helper;
    public final TaskDispatcher listener;

    public BillingServiceConnection(BillingHelper helper, TaskDispatcher listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (helper.disposed) {
            return;
        }
        if (listener != null) {
            listener.onBillingSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }
}
