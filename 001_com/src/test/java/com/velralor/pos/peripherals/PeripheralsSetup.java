/*
 * Builds the peripheral tests' shared start state and opens the order screen on it. backOffice
 * starts the test server and resets the admin database. It then adds the base data, runs the
 * caller's edits on the office database and transfers everything to the live database. orderScreen
 * calls backOffice and logs in the waiter through UserSession from the static user field. It then
 * starts Tische, clicks the Tisch 7 button once it appears and builds Bestellung from the intent
 * that click started. So user must be set by backOffice before orderScreen reads it.
 */
package com.velralor.pos.peripherals;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;
import com.velralor.pos.guihelper.TableButton;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The peripheral tests' start: back office with waiter Anna (PIN 1234), Tisch 7, Bier 3.50 and Käse 20.00 in a group, cash; the order screen on Tisch 7. */
final class PeripheralsSetup {
    /**
     * Overwritten by each backOffice call, so it holds the waiter of the latest setup; orderScreen
     * logs in with it.
     */
    static long user;

    private PeripheralsSetup() { }

    static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The back office as above, with the test's own changes on the office database, moved to the live database. */
    static DatenbankzugriffLokalAdmin backOffice(Consumer<SQLiteDatabase> extra) throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        user = PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long group = admin.InsertProduktgruppe("Theke", 20f);
        SQLiteDatabase office = OrderUpDBLokalAdmin.getInstance(PosTest.ctx, false).getWritableDatabase();
        // Both products are moved into the "Theke" group by a direct UPDATE on produkte_tmp, using
        // the ids PosTest.product returned as _id.
        for (long p : new long[]{PosTest.product(admin, "Bier", 3.5f), PosTest.product(admin, "Käse", 20f)})
            office.execSQL("UPDATE produkte_tmp SET _p_produktgruppe_id=? WHERE _id=?", new Object[]{group, p});
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        admin.InsertRabatte("Kein Rabatt", 0f);
        // Runs after the base data and before transfer, so the caller's edits to the office tables
        // reach the live database too; a consumer that does nothing keeps the defaults.
        extra.accept(office);
        PosTest.transfer(admin);
        return admin;
    }

    /** Tische after login; a click on Tisch 7 opens the order screen. */
    static Bestellung orderScreen(Consumer<SQLiteDatabase> extra) throws Exception {
        backOffice(extra);
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        // Polls because Tische may add its table buttons after setup returns.
        await(() -> table(tische.getWindow().getDecorView()) != null);
        ((ViewGroup) table(tische.getWindow().getDecorView())).getChildAt(0).performClick();
        // Lets the click's work finish so the started-activity intent is queued before it is read.
        settle();
        // Passes the intent the click queued on the application, so Bestellung starts with what
        // Tische put into it.
        Bestellung screen = Robolectric.buildActivity(Bestellung.class, shadowOf(PosTest.ctx).getNextStartedActivity()).setup().get();
        settle();
        return screen;
    }


    /**
     * Depth-first search that returns the first TableButton whose texts contain "Tisch 7", or
     * null. For a view that is not a ViewGroup the loop condition fails at once.
     */
    private static TableButton table(View v) {
        if (v instanceof TableButton && PosTest.texts(v).contains("Tisch 7")) return (TableButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TableButton b = table(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }
}
