package com.velralor.pos.printing;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import androidx.compose.ui.semantics.SemanticsNode;
import com.velralor.pos.PosTest;
import com.velralor.pos.kds.Compose;
import com.velralor.pos.R;
import com.velralor.pos.authentication.FloatingLoggoutView;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;
import escposnet.EscPosNetworkPrinter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The kitchen bon of an order, done at its station (which prints on completion), reaches the station's printer, its item under its course. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "printjobs") // a sandbox of its own: static state of the station screen otherwise reaches kds/KitchenDisplayTest
public class KitchenBonTest {

    @Test
    public void kitchenBonReachesStationPrinter() throws Exception {
        PosTest.startServer();
        PosTest.service.startCommand(0, 1); // the order service started as after pairing: its server node takes the print jobs
        shadowOf(PosTest.ctx).setUnbindServiceShouldThrowIllegalArgument(true);
        ComponentName logout = new ComponentName(PosTest.ctx, FloatingLoggoutView.class);
        shadowOf(PosTest.ctx).setComponentNameAndServiceForBindService(logout,
                Robolectric.buildService(FloatingLoggoutView.class).create().get().onBind(new Intent().setComponent(logout)));
        try (EscPosNetworkPrinter kitchenPrinter = new EscPosNetworkPrinter()) {
            Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
            SQLiteDatabase sql = db.getBackgroundDB();
            // the kitchen (print on completion, mode 4) with its printer, a table, a product made there
            sql.execSQL("INSERT INTO printer (_id, pr_name, pr_addr, pr_type, pr_connect_mode) VALUES (2, 'Küche', ?, ?, 0)",
                    new Object[]{kitchenPrinter.address(), String.valueOf(PrintData.PRINTER_TYPE_ESC_POS)});
            sql.execSQL("INSERT INTO erzeugerstandort (_id, e_name, e_gang_mode, e_mode, _e_printer_id) VALUES (3, 'Küche', 1, 4, 2)"); // with courses
            sql.execSQL("INSERT INTO ziel_gruppen (_id, zg_name, _zg_erzeugerstandort_id) VALUES (1, 'Saal', 0)");
            sql.execSQL("INSERT INTO ziel (_id, z_name, _z_ziel_gruppe) VALUES (5, 'T5', 1)");
            sql.execSQL("INSERT INTO produkte (_id, p_name, p_preis, _p_erzeugerstandort_id, p_aktiv) VALUES (7, 'Schnitzel', 12.5, 3, 2)");
            sql.execSQL("INSERT INTO gang (_id, g_name, g_order) VALUES (2, 'Hauptgang', 2)");
            ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(3);
            PosTest.settle();
            db.HinzufuegenProdukte(7, "ohne Zwiebel", null, 2, null, false, null, 0, 0, 0, null, 0, 0);
            assertTrue(db.NeueBestellTransaktionAbschliessen(5, 0, 0, new History(), false, false, 0L, 1, null, null, false, false, "Tisch 5", 0L));
            sql.execSQL("UPDATE bestellungen SET b_actual_course=2"); // the course called, as the waiter's controller calls it

            // done at the station: tap the order, then "apply all"
            ActivityController<Ausgabestelle> stationScreen = Robolectric.buildActivity(Ausgabestelle.class).setup();
            Ausgabestelle station = stationScreen.get();
            StringBuilder seen = new StringBuilder();
            SemanticsNode[] card = new SemanticsNode[1];
            await(() -> (card[0] = Compose.find(station.getWindow().getDecorView(), "Schnitzel", seen)) != null);
            Compose.click(card[0]);
            SemanticsNode[] all = new SemanticsNode[1];
            await(() -> ShadowDialog.getLatestDialog() != null && (all[0] = Compose.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    station.getString(R.string.kds_confirm_bulk_action), seen)) != null);
            Compose.click(all[0]);

            ReceiptPrintTest.runPrintService();
            await(() -> kitchenPrinter.text("CP858").contains("ohne Zwiebel"));
            String bon = kitchenPrinter.text("CP858");
            assertTrue(bon, bon.contains("T5") && bon.matches("(?s).*Hauptgang.*1 x Schnitzel.*"));
            stationScreen.pause().stop().destroy();
            PosTest.service.get().stoppeknotenundservice(); // the server node's threads end with the test
        }
    }
}
