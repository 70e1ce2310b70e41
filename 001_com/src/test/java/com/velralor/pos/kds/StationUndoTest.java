package com.velralor.pos.kds;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.query;
import static org.junit.Assert.assertTrue;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManagerGlobal;
import androidx.appcompat.widget.Toolbar;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.order.OrderEntryTest;
import com.velralor.shareddb.support.ServiceSupporter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A line marked done on the station screen leaves it; the undo of the screen's action bar brings it back, open again. */
@RunWith(RobolectricTestRunner.class)
public class StationUndoTest {
    static final long KITCHEN = 3;

    @Test
    public void doneLineReturnsAfterUndo() throws Exception {
        Datenbankzugriff db = kitchen();
        db.HinzufuegenProdukte(7, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(5, 0, 0, new History(), false, false, 0L, 1, null, null, false, false, "Tisch 5", 0L);

        Ausgabestelle station = Compose.station();
        View screen = station.getWindow().getDecorView();
        Compose.await(screen, "Gulasch", true);
        // the order's dialog: apply all marks the line done and it leaves the screen
        Compose.click(Compose.find(screen, "Gulasch", 0));
        PosTest.settle();
        Compose.click(Compose.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), station.getString(R.string.kds_confirm_bulk_action), 0));
        await(() -> query("SELECT bp_bearbeitet FROM bestellungen_produkte").equals(List.of("1")));
        Compose.await(screen, "Gulasch", false);

        // the action bar's menu offers undo once a line is done: tapped in its overflow, confirmed in its dialog,
        // the line is open again and back on the screen
        Toolbar bar = station.findViewById(androidx.appcompat.R.id.action_bar);
        assertTrue(bar.isShown());
        ArrayList<View> more = new ArrayList<>(), undo = new ArrayList<>();
        bar.findViewsWithText(more, station.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        OrderEntryTest.tap(more.get(0));
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews(); // the overflow's popup
        windows.get(windows.size() - 1).findViewsWithText(undo, bar.getMenu().findItem(R.id.menu_cmd_ausgabestelle_undo).getTitle(), View.FIND_VIEWS_WITH_TEXT);
        OrderEntryTest.tap(undo.get(0));
        String confirm = station.getString(R.string.kds_action_confirm);
        await(() -> ShadowDialog.getLatestDialog() != null && Compose.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm, 0) != null);
        Compose.click(Compose.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm, 0));
        await(() -> query("SELECT bp_bearbeitet FROM bestellungen_produkte").equals(List.of("0")));
        Compose.await(screen, "Gulasch", true);
    }

    /** This device is the kitchen station (KITCHEN) with table T5 (id 5) and its product Gulasch (id 7). */
    static Datenbankzugriff kitchen() throws Exception {
        PosTest.startServer();
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        SQLiteDatabase sql = db.getBackgroundDB();
        sql.execSQL("INSERT INTO erzeugerstandort (_id, e_name, e_gang_mode) VALUES (?, 'Küche', 0)", new Object[]{KITCHEN});
        sql.execSQL("INSERT INTO ziel_gruppen (_id, zg_name, _zg_erzeugerstandort_id) VALUES (1, 'Saal', 0)");
        sql.execSQL("INSERT INTO ziel (_id, z_name, _z_ziel_gruppe) VALUES (5, 'T5', 1)");
        sql.execSQL("INSERT INTO produkte (_id, p_name, p_preis, _p_erzeugerstandort_id, p_aktiv) VALUES (7, 'Gulasch', 11, ?, 2)", new Object[]{KITCHEN});
        ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(KITCHEN);
        return db;
    }
}
