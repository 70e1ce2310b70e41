/*
 * Books a kitchen order through Datenbankzugriff, taps its card and then the apply-all button on
 * the Ausgabestelle station screen, and checks bp_bearbeitet in bestellungen_produkte. Before each
 * test the static singletons are nulled by reflection and the device is prepared as server, so
 * tests do not share state. orderAndApplyAll inserts the back-office rows, books the order, drives
 * the Compose screen and hands back the database for each test's own check.
 */
package com.velralor.pos.kds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import androidx.compose.ui.semantics.SemanticsNode;
import app.dialogs.SharedDbOpenHelper;
import com.velralor.pos.authentication.FloatingLoggoutView;
import com.velralor.pos.common.History;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The issue station (kitchen display) shows a booked kitchen order and marks it done in the database. */
@RunWith(RobolectricTestRunner.class)
public class KitchenDisplayTest {
    /**
     * The station's id, used for the erzeugerstandort row, the product's station and the device's
     * Ausgabestelle id; all three must match.
     */
    private static final long KITCHEN = 3;
    private Application ctx;

    @Before
    public void startServer() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID is set first, before the services and singletons below are created.
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the app's own services, bound by the data layer and the screens; Robolectric hands out their binders
        shadowOf(ctx).setUnbindServiceShouldThrowIllegalArgument(true);
        // bind creates each service and registers its binder, so bindService calls for it are
        // answered; unbinding a service that was not bound throws IllegalArgumentException.
        bind(OrderUpService.class);
        bind(FloatingLoggoutView.class);
        // The singletons are nulled before newinstance and getinstance run below, so they are
        // built anew instead of reusing an earlier test's instances.
        clear(ServiceSupporter.class, "m_instance");
        clear(ServicePreferencesNew.class, "mPref");
        clear(ServiceStatesDBOpenHelper.class, "mInstance");
        clear(OrderUpDBLokalAdmin.class, "mInstance");
        clear(DatenbankzugriffLokalAdmin.class, "instance", "mDb");
        clear(app.logout.UserSession.class, "instance", "deviceInfo", "rightsCache"); // a waiter logged in by an earlier test
        Datenbankzugriff.destroySingleton();

        ServicePreferencesNew prefs = ServicePreferencesNew.newinstance(ctx);
        prefs.setIstserver(ctx, true);
        prefs.setIdentifier(ctx, Installation.id(ctx));
        // Sets this device up as the server on test_pos.db, version 254.
        ServiceSupporter.getinstance(ctx).prepareservice(prefs, new SharedDbOpenHelper(ctx, "test_pos.db", 254), true);
        prefs.setKnotengestartet(ctx, true);
    }

    @Test
    public void kitchenOrderShowsAndIsMarkedDone() throws Exception {
        // One line without a course; the query picks it by product 7 and expects bp_bearbeitet to
        // be 1.
        SQLiteDatabase sql = orderAndApplyAll(0, 0, 1);
        // the line is done in the database
        assertEquals(1, DatabaseUtils.longForQuery(sql, "SELECT bp_bearbeitet FROM bestellungen_produkte WHERE _bp_produkt=?", new String[]{"7"}));
    }

    @Test
    public void twoEqualLinesOfACourseAreBothMarkedDone() throws Exception {
        // Gang mode 1, course 2, two equal lines: counting the lines not at 1 checks both at once,
        // whereas a lookup by product, as in the test above, would read only the first row.
        SQLiteDatabase sql = orderAndApplyAll(1, 2, 2);
        // both lines are done
        assertEquals(0, DatabaseUtils.longForQuery(sql, "SELECT COUNT(*) FROM bestellungen_produkte WHERE bp_bearbeitet<>1", null));
    }

    /** Books the same line {@code lines} times in {@code course} (called), opens the station, taps the order and applies all. */
    private SQLiteDatabase orderAndApplyAll(int gangMode, int course, int lines) throws Exception {
        Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);
        SQLiteDatabase sql = db.getBackgroundDB();
        // back-office data: the kitchen station, a table, a product made in the kitchen, its course
        sql.execSQL("INSERT INTO erzeugerstandort (_id, e_name, e_gang_mode) VALUES (?, 'Küche', ?)", new Object[]{KITCHEN, gangMode});
        sql.execSQL("INSERT INTO ziel_gruppen (_id, zg_name, _zg_erzeugerstandort_id) VALUES (1, 'Saal', 0)");
        sql.execSQL("INSERT INTO ziel (_id, z_name, _z_ziel_gruppe) VALUES (5, 'T5', 1)");
        sql.execSQL("INSERT INTO produkte (_id, p_name, p_preis, _p_erzeugerstandort_id, p_aktiv) VALUES (7, 'Schnitzel', 12.5, ?, 2)", new Object[]{KITCHEN});
        if (course > 0)
            sql.execSQL("INSERT INTO gang (_id, g_name, g_order) VALUES (?, 'Hauptgang', ?)", new Object[]{course, course});
        // this device serves the kitchen (as PairingActivity.startServer stores it)
        ServiceSupporter.getinstance(ctx).setAusgabestelleId(KITCHEN);

        // the order booked as the order screen does it
        for (int i = 0; i < lines; i++)
            assertTrue(db.HinzufuegenProdukte(7, "ohne Zwiebel", null, course, null, false, null, 0, 0, 0, null, 0, 0) > 0);
        assertTrue(db.NeueBestellTransaktionAbschliessen(5, 0, 0, new History(), false, false, 0L, 1, null, null,
                false, false, "Tisch 5", 0L));
        // The update has no WHERE and so sets the course on every order; here only the one just
        // booked exists.
        if (course > 0)
            sql.execSQL("UPDATE bestellungen SET b_actual_course=?", new Object[]{course});

        Ausgabestelle station = Robolectric.buildActivity(Ausgabestelle.class).setup().get();
        settle(2000);
        StringBuilder screen = new StringBuilder();
        // screen gathers every text passed while searching and goes into the failure message; the
        // same builder is reused below, so that message holds both searches.
        SemanticsNode card = Compose.find(station.getWindow().getDecorView(), "Schnitzel", screen);
        assertNotNull("order line on the station screen: " + screen, card);

        // tap the order, then "apply all" in its dialog
        Compose.click(card);
        settle(1000);
        // The tap opens a dialog; its button is found by the kds_confirm_bulk_action text, with R
        // being this package's resource class.
        SemanticsNode all = Compose.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), station.getString(R.string.kds_confirm_bulk_action), screen);
        assertNotNull("apply-all button in the order dialog: " + screen, all);
        Compose.click(all);
        settle(1500);
        return sql;
    }

    private <T extends android.app.Service> void bind(Class<T> cls) {
        ComponentName svc = new ComponentName(ctx, cls);
        shadowOf(ctx).setComponentNameAndServiceForBindService(svc, Robolectric.buildService(cls).create().get().onBind(new Intent().setComponent(svc)));
    }

    /**
     * Each round sleeps 20 ms of real time and idles the main looper by 50 ms, until ms real
     * milliseconds have passed: settle(1000) gives about 50 rounds and some 2.5 s of looper time.
     */
    private static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Sets each named static field to null; a name that is not declared throws
     * NoSuchFieldException and stops the setup.
     */
    private static void clear(Class<?> cls, String... fields) throws Exception {
        for (String name : fields) {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
