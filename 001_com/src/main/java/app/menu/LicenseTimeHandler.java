package app.menu;

import android.content.Context;
import android.content.Intent;

import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.ui.handlers.ActionRunnable;

import com.velralor.pos.application.orderup;
import com.velralor.pos.billing.util.BillingHelper;
import com.velralor.pos.billing.util.BillingResult;
import com.velralor.pos.billing.util.BillingServiceConnection;

import java.util.Calendar;

/**
 * Handles time responses for the license fragment.
 *
 * <p>While {@link orderup#betaEndDate} lies after the received time, an action is
 * posted to the UI thread. Otherwise a {@link BillingHelper} is created and the
 * in-app billing service is bound through a {@link BillingServiceConnection}.</p>
 *
 * @see BillingHelper
 * @see BillingServiceConnection
 */
public final class LicenseTimeHandler implements TimeListener
{
    public final LicenseMenuFragment licenseFragment;

    /**
     * Creates a new LicenseTimeHandler for the given fragment.
     *
     * @param licenseFragment The fragment the received time is stored in.
     */
    public LicenseTimeHandler(LicenseMenuFragment licenseFragment)
    {
        this.licenseFragment = licenseFragment;
    }

    /**
     * Stores the received time in the fragment and either runs the beta action on
     * the UI thread or sets up the billing helper and binds the billing service.
     *
     * @param inmillis Time in milliseconds.
     */
    @Override
    public void onTime(long inmillis)
    {
        AppLog.debug("MenuLizensEingabeFragment", "OnGetTime()");

        LicenseMenuFragment licenseFragment = this.licenseFragment;
        // Stored before branching, so the time is kept even if billing setup fails later.
        licenseFragment.lastCheckMillis = inmillis;

        Calendar betaEndDate = orderup.betaEndDate;
        // Only a beta end date strictly after the received time takes the beta path. A null date,
        // or one at or before that time, leads to billing setup.
        if (betaEndDate != null && betaEndDate.getTimeInMillis() > licenseFragment.lastCheckMillis)
        {
            try
            {
                // getActivity() is null once the fragment is detached. The resulting exception is
                // swallowed, and the action is not posted.
                licenseFragment.getActivity().runOnUiThread(new ActionRunnable(this, 22));
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // This branch catches nothing, so a detached fragment fails here.
            Context activity = licenseFragment.getActivity();

            BillingHelper billingHelper = new BillingHelper();
            billingHelper.setupDone = false;
            billingHelper.debugLog = false;
            billingHelper.disposed = false;
            billingHelper.asyncInProgress = false;
            billingHelper.payload = "";
            billingHelper.publicKey = null;
            billingHelper.context = activity.getApplicationContext();
            billingHelper.publicKey = "YOUR_BASE64_PUBLIC_KEY";

            // The helper is stored on the fragment before setup starts, so the fragment holds it
            // while the service binds.
            licenseFragment.billingHelper = billingHelper;

            billingHelper.checkState();

            BillingHelper billing = licenseFragment.billingHelper;
            TaskDispatcher setupListener = new TaskDispatcher(this, 28);

            billing.checkState();
            if (billing.setupDone)
                throw new IllegalStateException("IAB helper is already set up.");

            // Connection to IAB service
            billing.serviceConnection = new BillingServiceConnection(billing, setupListener);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // Binds only when some service answers the intent. Otherwise the listener gets a
            // failure result at once, on this thread.
            if (!billing.context.getPackageManager().queryIntentServices(intent, 0).isEmpty())
            {
                billing.context.bindService(intent, billing.serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                setupListener.onBillingSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
            }
        }
    }
}
