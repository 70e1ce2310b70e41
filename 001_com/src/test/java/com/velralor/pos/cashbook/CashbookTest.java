package com.velralor.pos.cashbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.SharedDbOpenHelper;
import app.logout.UserSession;
import app.tutorial.TapTutorials;
import app.ui.CashbookFragment;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.dialogs.CashbookDialog;
import com.velralor.pos.gui.Kassenbuch;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cash book screen: an income booked through its dialog is stored as a bon and shows in list and total. */
@RunWith(RobolectricTestRunner.class)
public class CashbookTest {
    private Application ctx;
    private SharedDataBaseOpenHelper helper;

    /** The data layer as DataLayerTest starts it (server side). */
    @Before
    public void startServer() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the app's process singletons (Robolectric keeps statics between tests but not their files)
        for (Object[] f : new Object[][]{{ServiceSupporter.class, "m_instance"}, {ServicePreferencesNew.class, "mPref"},
                {ServiceStatesDBOpenHelper.class, "mInstance"}, {OrderUpDBLokalAdmin.class, "mInstance"},
                {DatenbankzugriffLokalAdmin.class, "instance"}, {DatenbankzugriffLokalAdmin.class, "mDb"},
                {UserSession.class, "instance"}, {UserSession.class, "deviceInfo"}, {UserSession.class, "rightsCache"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Datenbankzugriff.destroySingleton();
        // the app binds its order service; Robolectric hands out the real service's binder (as StartPath)
        ComponentName svc = new ComponentName(ctx, OrderUpService.class);
        shadowOf(ctx).setComponentNameAndServiceForBindService(svc,
                Robolectric.buildService(OrderUpService.class).create().get().onBind(new Intent().setComponent(svc)));
        ServicePreferencesNew prefs = ServicePreferencesNew.newinstance(ctx);
        prefs.setIstserver(ctx, true);
        prefs.setIdentifier(ctx, Installation.id(ctx));
        helper = new SharedDbOpenHelper(ctx, "test_pos.db", 254);
        ServiceSupporter.getinstance(ctx).prepareservice(prefs, helper, true);
        prefs.setKnotengestartet(ctx, true);
    }

    @Test
    public void incomeBookedInDialogIsStoredAndListed() throws Exception {
        // back office: a user with the cash book right, cash as payment type, the normal discount
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        long user = admin.InsertBenutzer("Anna");
        admin.UpdateBenutzer(user, "Anna", 1234, true, true, true, true, false, true, false, true, true, false,
                true, true, false, true, false, false, false, true, false, false, false, false, false, null, false);
        long cash = admin.InsertBezahlart("Bar");
        admin.UpdateBezahlart(cash, "Bar", 0, null, false);
        admin.InsertRabatte("Normal", 0f);
        // master data the server brings: one open-price product per income type and the hidden internal table
        SQLiteDatabase tmp = OrderUpDBLokalAdmin.getInstance(ctx, false).getWritableDatabase();
        for (int type : ctx.getResources().getIntArray(R.array.cashbook_type_einnahme_vals))
            tmp.execSQL("INSERT INTO produkte_tmp (p_name, p_type, p_steuer, p_aktiv) VALUES (?, ?, 0, 3)", new Object[]{"Einnahme " + type, type});
        tmp.execSQL("INSERT INTO ziel_tmp (z_name, z_hide, _z_ziel_gruppe) VALUES (?, 1, 0)", new Object[]{"Kassenbuch"});
        assertTrue(admin.copyDB(null, helper, 0, null, null, false, false, p -> { }));

        // logged in as after the PIN; cash book on, booked without a receipt print
        UserSession.getInstance(ctx).setUserId(user);
        OdooLogin.setCashBookEnabled(ctx, true);
        OdooLogin.setCashBookPrintReceipt(ctx, false);
        TapTutorials.markShown(ctx, 10, true);
        Kassenbuch screen = Robolectric.buildActivity(Kassenbuch.class).setup().get();
        CashbookFragment book = screen.fragment;
        await(() -> book.totalPvk != Double.MIN_NORMAL);
        assertEquals(0, book.adapter.getGroupCount());

        book.buttonLast.performClick(); // income
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CashbookDialog dlg = (CashbookDialog) screen.getSupportFragmentManager().findFragmentByTag("CashbookDialog");
        dlg.mSubTypeSp.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dlg.mValueEt.setText("12.50");
        dlg.mInfoEt.setText("Wechselgeld");
        ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> book.adapter != null && book.adapter.getGroupCount() == 1);

        int type = ctx.getResources().getIntArray(R.array.cashbook_type_einnahme_vals)[1];
        // stored: one bon with the sum and the booking type, its line on a cash-paid product of that type
        assertEquals(List.of("12.5|" + type), rows(helper.getReadableDatabase().rawQuery("SELECT b_sum, b_type FROM bons", null)));
        assertEquals(List.of(type + "|12.5|1"), rows(helper.getReadableDatabase().rawQuery("SELECT p_type, p_preis, bp_bezahlt"
                + " FROM bestellungen_produkte JOIN produkte ON produkte._id=_bp_produkt JOIN bestellungen_produkte_bons ON _bpb_bestellungen_produkte=bestellungen_produkte._id", null)));
        // shown: the list row (income = type 0) and the cash total
        Cursor c = book.adapter.getCursor();
        c.moveToFirst();
        assertEquals("12.5|Wechselgeld|0", c.getString(c.getColumnIndex("preis")) + "|" + c.getString(c.getColumnIndex("b_info"))
                + "|" + c.getString(c.getColumnIndex("type")));
        await(() -> book.totalPvk == 12.5);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < book.totalSwitcher.getChildCount(); i++)
            shown.add(((TextView) book.totalSwitcher.getChildAt(i)).getText().toString());
        assertTrue(shown.toString(), shown.contains(PreisRunden.PRunden(12.5)));
    }

    /** Runs the main looper while the loaders' threads work, until done holds (30 s at most). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Every row's columns joined with '|'; the cursor is closed. */
    private static List<String> rows(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            List<String> cols = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) cols.add(c.getString(i));
            out.add(String.join("|", cols));
        }
        c.close();
        return out;
    }
}
