package com.velralor.pos.peripherals;

import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import com.sunmi.electronicscaleservice.S2ScaleService;
import com.velralor.pos.PosTest;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Bestellung;
import com.velralor.sunmis2scalelib.LoggingInterface;
import com.velralor.sunmis2scalelib.SunmiS2Scale;
import java.lang.reflect.Proxy;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** On a Sunmi S2, a product sold by weight takes the scale's weight: 0.350 kg of Käse at 20.00 per kg is booked at 7.00. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    @Test
    public void weighedProductBookedAtPricePerKg() throws Exception {
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("S2");
        Application ctx = PeripheralsSetup.ctx();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_CustomerScreenEnable", false).commit();
        S2ScaleService scale = new S2ScaleService();
        scale.net = 350;
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.sunmi.scaleservice").setPackage("com.sunmi.electronicscaleservice"),
                new ComponentName("com.sunmi.electronicscaleservice", "ScaleService"), scale);
        shadowOf(ctx).declareActionUnbindable("ACTION_SCALE_SERVICE"); // the scale's own display app is not installed

        Bestellung screen = PeripheralsSetup.orderScreen(office -> {
            // Käse: free price with 20.00 per kg, an optional option group (the order screen's price dialog)
            office.execSQL("UPDATE produkte_tmp SET p_preis=NULL, p_preis_scale_fac=20 WHERE p_name='Käse'");
            optionalGroup(office);
        });
        com.velralor.pos.order.OrderEntryTest.clickProduct(screen, "Käse");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Käse|7|350"), PosTest.query("SELECT p_name, p_preis_tmp, bp_weight FROM bestellungen_produkte_tmp"
                + " JOIN produkte ON produkte._id=_bp_produkt"));
    }

    /** The same product with its own price of 20.00 and no weight given: a tap books it at its price. */
    @Test
    public void pricedProductWithFactorBookedOnTap() throws Exception {
        Bestellung screen = PeripheralsSetup.orderScreen(office -> {
            office.execSQL("UPDATE produkte_tmp SET p_preis_scale_fac=20 WHERE p_name='Käse'");
            optionalGroup(office);
        });
        com.velralor.pos.order.OrderEntryTest.clickProduct(screen, "Käse");
        settle();
        assertEquals(List.of("Käse|1"), PosTest.query("SELECT p_name, COALESCE(p_preis_tmp, p_preis)=20 FROM bestellungen_produkte_tmp JOIN produkte ON produkte._id=_bp_produkt"));
    }

    /** initView on the main thread before the scale's connect callback, which the main thread delivers: it returns at once instead of sleeping there. */
    @Test
    public void initViewBeforeConnectDoesNotBlockMainThread() {
        ReflectionHelpers.setStaticField(SunmiS2Scale.class, "mIsScaleSuccess", false); // as in a new process
        LoggingInterface log = (LoggingInterface) Proxy.newProxyInstance(LoggingInterface.class.getClassLoader(), new Class<?>[]{LoggingInterface.class}, (p, m, a) -> null);
        SunmiS2Scale scale = SunmiS2Scale.getInstance(PeripheralsSetup.ctx(), 0, log);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        long start = System.currentTimeMillis();
        assertFalse(scale.initView(activity, null, null, "Käse", 20f, "€", null, "1"));
        assertTrue(System.currentTimeMillis() - start < 500);
    }

    /** Käse gets an optional option group "Gewicht" in the back office. */
    static void optionalGroup(android.database.sqlite.SQLiteDatabase office) {
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstance(PosTest.ctx);
        long kaese = Long.parseLong(PosTest.rows(office.rawQuery("SELECT _id FROM produkte_tmp WHERE p_name='Käse'", null)).get(0));
        long group = admin.newProduktGruppe(admin.getCreateMasterProduktOptionen(kaese).mpoId, "Gewicht");
        office.execSQL("UPDATE produkt_optionen_gruppe_tmp SET pog_optional=1, pog_aktiv=2 WHERE _id=?", new Object[]{group});
    }
}
