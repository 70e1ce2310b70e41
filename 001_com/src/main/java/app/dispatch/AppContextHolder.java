package app.dispatch;

import app.menu.LicenseMenuFragment;

import com.velralor.pos.billing.util.BillingResult;
import com.velralor.pos.billing.util.Inventory;

/**
 * Small holder the app hands between its parts: built around an owner (a context, a fragment or a
 * dialog) that it carries, or, built with a kind, holding the views a tutorial tour found
 * (firstView, secondView, thirdView).
 */
public class AppContextHolder {

    public final int kind;
    public final Object context;
    public final Object data;
    public Object firstView;
    public Object secondView;
    public Object thirdView;

    public AppContextHolder(Object owner) {
        this.kind = 0;
        this.context = owner;
        this.data = owner;
    }

    public AppContextHolder(int kind) {
        this.kind = kind;
        this.context = null;
        this.data = null;
    }

    /**
     * The store's answer to the licence menu's item query (its licenseStatusWatcher): a failure is
     * shown as an error, else the inventory is kept and its licences are listed as offers.
     */
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        LicenseMenuFragment licenseFragment = (LicenseMenuFragment) context;
        if (licenseFragment.billingHelper == null) {
            return;
        }
        if (result.responseCode != 0 || inventory == null) {
            licenseFragment.showError(licenseFragment.getResources().getString(2131954407) + ": " + result);
            return;
        }
        licenseFragment.inventory = inventory;
        licenseFragment.populateLicenses(inventory);
    }
}
