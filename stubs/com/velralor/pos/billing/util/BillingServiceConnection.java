// Stands in for the connection to Google Play's in-app billing service (served by no registry here), which
// LicenseTimeHandler binds. A connected service finishes the setup (the store of BillingServiceStub, which answers
// every buy request unpaid).
package com.velralor.pos.billing.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dispatch.TaskDispatcher;
import billing.BillingServiceStub;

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
            helper.service = new BillingServiceStub();
            helper.setupDone = true;
            listener.onBillingSetupFinished(new BillingResult(0, "Setup successful."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }
}
