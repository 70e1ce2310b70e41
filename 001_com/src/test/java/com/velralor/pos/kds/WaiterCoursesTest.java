package com.velralor.pos.kds;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity;
import com.velralor.shareddb.support.ServiceSupporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From the table dialog the waiter controller shows the table's courses; the course it calls opens on the station screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class WaiterCoursesTest {
    private static final long KITCHEN = 3, STARTER = 11, MAIN = 12;

    @Test
    public void calledCourseShowsOnStation() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long anna = PosTest.user(admin, "Anna", 1234);
        long table = admin.InsertZiel("Tisch 5", 4, admin.InsertZielgruppen("Saal"), 0);
        long soup = PosTest.product(admin, "Suppe", 4.5f), steak = PosTest.product(admin, "Steak", 19f);
        PosTest.transfer(admin);
        // the kitchen serves in courses; both products are made there; this device is its station
        SQLiteDatabase sql = Datenbankzugriff.getInstance(PosTest.ctx).getBackgroundDB();
        sql.execSQL("INSERT INTO erzeugerstandort (_id, e_name, e_gang_mode) VALUES (?, 'Küche', 1)", new Object[]{KITCHEN});
        sql.execSQL("INSERT INTO gang (_id, g_name, g_order) VALUES (?, 'Vorspeise', 1), (?, 'Hauptgang', 2)", new Object[]{STARTER, MAIN});
        sql.execSQL("UPDATE produkte SET _p_erzeugerstandort_id=?", new Object[]{KITCHEN});
        ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(KITCHEN);
        UserSession.getInstance(PosTest.ctx).setUserId(anna);
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(soup, null, null, STARTER, null, false, null, 0, 0, 0, null, 0, 0);
        db.HinzufuegenProdukte(steak, null, null, MAIN, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, anna, null, null, false, false, null, 0L);

        // the station shows both courses, neither called yet: their lines stay folded, both are held
        Ausgabestelle station = Compose.station();
        View kds = station.getWindow().getDecorView();
        Compose.await(kds, "Vorspeise", true);
        assertFalse(starters(kds).contains("Suppe"));
        assertTrue(held(station).contains("Suppe"));

        // Tische: the table's dialog, its kitchen button opens the waiter controller for the table
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        TableDialogFragment dlg = (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
        dlg.btnKds.performClick();
        Intent intent = shadowOf(tische).getNextStartedActivity();
        assertEquals(WaiterKdsControllerActivity.class.getName(), intent.getComponent().getClassName());
        WaiterKdsControllerActivity waiter = Robolectric.buildActivity(WaiterKdsControllerActivity.class, intent).setup().get();
        View screen = waiter.getWindow().getDecorView();
        Compose.await(screen, "1x Steak", true);
        String shown = Compose.text(screen);
        assertTrue(shown, shown.matches(".*Vorspeise.*1x Suppe.*Hauptgang.*1x Steak.*"));

        // call the first course: its button in the course row
        Compose.click(Compose.find(screen, waiter.getString(R.string.waiter_action_cancel), 0));
        await(() -> query("SELECT b_actual_course FROM bestellungen").equals(java.util.List.of(String.valueOf(STARTER))));
        // the station opens the called course and keeps the main course folded
        PosTest.await(() -> starters(kds).contains("Suppe"));
        assertFalse(held(station).contains("Suppe"));
        assertTrue(held(station).contains("Steak"));
    }

    /** The station card's starter course, up to the main course's heading. */
    private static String starters(View kds) {
        String t = Compose.text(kds);
        return t.substring(t.indexOf("Vorspeise"), t.indexOf("Hauptgang"));
    }

    /** The station's summary of the products held back (courses not called). */
    private static String held(Ausgabestelle station) {
        String t = Compose.text(station.getWindow().getDecorView());
        return t.substring(t.indexOf(station.getString(R.string.held_and_heated)));
    }

}
