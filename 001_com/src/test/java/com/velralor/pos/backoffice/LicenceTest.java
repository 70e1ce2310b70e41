/*
 * Simulates a licence expiry and follows the screens the app opens in response: the expired
 * screen, the licence menu with its store offers, and the store's reply to a purchase. The device
 * preferences point at a local time server, and a billing service is registered with the package
 * manager so the app can bind to it. The SntpServer stays open for the whole run in
 * try-with-resources, so the licence menu's time lookup gets an answer. The phone and tablet tests
 * share one body and differ only in the screen qualifiers Robolectric applies.
 */
package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import app.menu.LicenseMenuFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.billing.util.SkuDetails;
import com.velralor.pos.guimenu.MenuLizensEingabeActivity;
import com.velralor.pos.guiservice.LicenseExpiredActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import sntp.SntpServer;

/** Behind Tische the licence runs out, its screen leads to the licence menu; the store's offer bought there is answered unpaid, no licence granted.
 *  The offer is tapped in the list, at phone and tablet size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicenceTest.Device.class)
public class LicenceTest {
    /** The app on a device whose settings name the time server on this machine (pref_SntpServers, read at the start). */
    public static class Device extends orderup {
        @Override
        public void onCreate() {
            // commit, not apply, writes the value synchronously, so it is already stored when
            // super.onCreate reads it.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_SntpServers", "127.0.0.1").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void licencePurchaseIsAnsweredUnpaidOnAPhone() throws Exception {
        licencePurchaseIsAnsweredUnpaid();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void licencePurchaseIsAnsweredUnpaidOnATablet() throws Exception {
        licencePurchaseIsAnsweredUnpaid();
    }

    private static void licencePurchaseIsAnsweredUnpaid() throws Exception {
        try (SntpServer time = new SntpServer()) {
            BackOffice.tische();
            // Registering a ResolveInfo for the billing bind intent makes the package manager
            // resolve that intent, so the app's bind finds a target.
            ResolveInfo store = new ResolveInfo(); // the device's store offers its billing service
            store.serviceInfo = new ServiceInfo();
            store.serviceInfo.packageName = "com.android.vending";
            store.serviceInfo.name = "InAppBillingService";
            shadowOf(PosTest.ctx.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
            // The broadcast is limited to the app's own package, and the stop extra is part of
            // what the test sends to bring up the expired screen.
            PosTest.ctx.sendBroadcast(new Intent("com.velralor.license_expired").putExtra("stop", true).setPackage(PosTest.ctx.getPackageName()));
            PosTest.settle();
            // BackOffice.started returns the next started intent for that activity class, and the
            // assertion fails if the broadcast led to none.
            Intent expired = BackOffice.started(LicenseExpiredActivity.class);
            assertTrue("licence expired screen", expired != null);
            LicenseExpiredActivity screen = Robolectric.buildActivity(LicenseExpiredActivity.class, expired).setup().get();
            // OK on the expired screen leads to the licence menu, whose intent is fetched next.
            screen.findViewById(R.id.btnOK).performClick();
            Intent menu = BackOffice.started(MenuLizensEingabeActivity.class);
            MenuLizensEingabeActivity act = Robolectric.buildActivity(MenuLizensEingabeActivity.class, menu).setup().get();
            // time from the time server, then the store's offers, shortest first
            LicenseMenuFragment licences = act.lizensFragment;
            // The list adapter is only set once the asynchronous loading finishes, so the test
            // polls for it instead of reading it at once.
            PosTest.await(() -> licences.getListAdapter() != null);
            ListView offers = licences.getListView();
            List<String> skus = new ArrayList<>();
            // Each row's item is a SkuDetails, so the check compares the store ids in list order.
            for (int i = 0; i < offers.getCount(); i++) skus.add(((SkuDetails) offers.getItemAtPosition(i)).sku);
            assertEquals(List.of("licence_day", "licence_month", "licence_year"), skus);
            PosTest.settle();
            // getChildAt(1) is the second visible row, which is the month offer given the order
            // asserted just above.
            com.velralor.pos.order.OrderEntryTest.tap(offers.getChildAt(1)); // the month's offer, tapped where it shows
            PosTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
            // Only the end of the message is fixed, the purchasefailed string followed by the
            // store's reply; the text before it is left free.
            assertTrue(message, message.endsWith(": " + act.getString(R.string.purchasefailed) + ": Unable to buy item (3)"));
            // A licence time of 0 and a false status together show that the failed purchase
            // granted nothing.
            assertEquals(0, ((orderup) PosTest.ctx).getLicenseTime());
            assertFalse(((orderup) PosTest.ctx).getIntLicenseStatus());
        }
    }
}
