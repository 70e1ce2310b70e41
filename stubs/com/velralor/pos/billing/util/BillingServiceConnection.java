// Stands in for the connection to Google Play's in-app billing service (served by no registry here), which
// LicenseTimeHandler binds. It answers unpaid: a connected service reports billing unavailable (response 3).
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
        if (!helper.disposed && listener != null) {
            listener.onBillingSetupFinished(new BillingResult(3, "no billing on this device"));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }
}
