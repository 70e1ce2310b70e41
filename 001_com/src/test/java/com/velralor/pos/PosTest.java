package com.velralor.pos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.widget.Toolbar;
import app.dialogs.SharedDbOpenHelper;
import app.logout.UserSession;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import odoo.OdooServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Test support: the server side of the app as its start path prepares it, back-office rows, looper helpers. */
public final class PosTest {
    public static Application ctx;
    public static SharedDataBaseOpenHelper helper;
    public static ServiceController<OrderUpService> service;

    private PosTest() { }

    /** A fresh process: the order service bound, this device the server with its database service prepared (as CashbookTest). */
    public static SharedDataBaseOpenHelper startServer() throws Exception {
        return startServer("test_pos.db");
    }

    /** The same with the database file named as the journal dialog names it (a full path lets the back office attach it). */
    public static SharedDataBaseOpenHelper startServer(String dbName) throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        service = Robolectric.buildService(OrderUpService.class).create();
        ComponentName svc = new ComponentName(ctx, OrderUpService.class);
        shadowOf(ctx).setComponentNameAndServiceForBindService(svc, service.get().onBind(new Intent().setComponent(svc)));
        clear(ServiceSupporter.class, "m_instance"); clear(ServicePreferencesNew.class, "mPref");
        clear(ServiceStatesDBOpenHelper.class, "mInstance"); clear(OrderUpDBLokalAdmin.class, "mInstance");
        clear(DatenbankzugriffLokalAdmin.class, "instance", "mDb");
        clear(UserSession.class, "instance", "deviceInfo", "rightsCache");
        Datenbankzugriff.destroySingleton();
        ServicePreferencesNew prefs = ServicePreferencesNew.newinstance(ctx);
        prefs.setIstserver(ctx, true);
        prefs.setIdentifier(ctx, Installation.id(ctx));
        helper = new SharedDbOpenHelper(ctx, dbName, 254);
        ServiceSupporter.getinstance(ctx).prepareservice(prefs, helper, true);
        Datenbankzugriff.getInstance(ctx); // as the start's journal build (LoadDBTask) makes the data layer before it copies the back office
        prefs.setKnotengestartet(ctx, true);
        return helper;
    }

    /** A back-office user with every right and the given PIN. */
    public static long user(DatenbankzugriffLokalAdmin admin, String name, int pin) {
        long id = admin.InsertBenutzer(name);
        admin.UpdateBenutzer(id, name, pin, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, false, false, false, false, null, false);
        return id;
    }

    /** A back-office product with its price and 20 % tax. */
    public static long product(DatenbankzugriffLokalAdmin admin, String name, float price) {
        long id = admin.InsertProdukt("", "", 0.0f, -1, -1, true, 0f, false, false, false, null, null, null, null, null);
        admin.UpdateProdukt(id, name, name, price, -1, -1, true, 20f, false, false, false, null, null, null, false, null, null, 0, null, false);
        return id;
    }

    /** Copies the back office into the live database, as the menu's transfer does. */
    public static void transfer(DatenbankzugriffLokalAdmin admin) {
        assertTrue(admin.copyDB(null, helper, 0, null, null, false, false, p -> { }));
    }

    /**
     * The Odoo server's POS configuration (one pos.config of the account's company, maxdev 2, with its machine set 4
     * "Kassa 1"), then the cloud login typed into OdooLogin's form (server, database, user, password, OK).
     */
    public static void cloudLogin(OdooServer odoo) throws Exception {
        JSONArray kassa = new JSONArray().put(1).put("Kassa 1"), kassa1 = new JSONArray().put(4).put("Kassa 1");
        odoo.records("pos.config").add(new JSONObject().put("id", 1).put("name", "Kassa 1").put("maxdev", 2)
                .put("company_id", new JSONArray().put(1).put("Firma")));
        odoo.records("htspos.setmachines").add(new JSONObject().put("id", 4).put("name", "Kassa 1"));
        odoo.records("hts.pos_machines").add(new JSONObject().put("id", 5).put("htspos_config", kassa).put("htspos_setmachines", kassa1));
        OdooLogin screen = Robolectric.buildActivity(OdooLogin.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String[] typed = {odoo.url(), "pos", "kassa@example.com", "geheim"};
        for (int i = 0; i < typed.length; i++) ((EditText) form.getChildAt(i)).setText(typed[i]);
        form.getChildAt(4).performClick();
        await(screen::isFinishing);
    }

    /** Runs the main looper for about half a second while background threads work. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs the main looper while the loaders' threads work, until done holds (30 s at most). */
    public static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Every row's columns joined with '|'; the cursor is closed. */
    public static List<String> rows(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            List<String> cols = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) cols.add(c.getString(i));
            out.add(String.join("|", cols));
        }
        c.close();
        return out;
    }

    /** The rows of a query on the live database. */
    public static List<String> query(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        return rows(helper.getReadableDatabase().rawQuery(sql, a));
    }

    /** The views under v with the given id, in layout order. */
    public static List<View> views(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /** The texts of all TextViews under v. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Taps an item of the activity's toolbar menu as the user does: it must be shown there (visible and enabled). */
    public static void menu(Activity a, int id) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        MenuItem item = menu.findItem(id);
        assertTrue("not shown: " + a.getResources().getResourceEntryName(id), item != null && item.isVisible() && item.isEnabled());
        menu.performIdentifierAction(id, 0);
    }

    /** The first table button (TableSubButton) under v, as Tische lays them out. */
    public static View tableButton(View v) {
        if (v instanceof com.velralor.pos.guihelper.TableSubButton) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = tableButton(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    private static void clear(Class<?> cls, String... fields) throws Exception {
        for (String name : fields) { Field f = cls.getDeclaredField(name); f.setAccessible(true); f.set(null, null); }
    }
}
