package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import app.ui.ReceiptsFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Rechnungen;
import com.velralor.pos.gui.Tische;
import escposnet.EscPosNetworkPrinter;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tische menu "receipts": the day's two paid tables' receipts are listed, one is reprinted with its items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone: the receipts share the screen with the bons
public class ReceiptsTest {
    @Test
    public void bothReceiptsListedAndOneReprinted() throws Exception {
        try (EscPosNetworkPrinter printer = new EscPosNetworkPrinter()) {
            Day.twoPaidTables(printer.address());
            new File(Environment.getExternalStorageDirectory(), "micropos/db").mkdirs(); // the database folder, whose day databases the screen lists
            Datenbankzugriff.getInstance(PosTest.ctx).setKonfigValue("Lokal", "Gasthaus Adler", "", null); // the shop header of the configuration
            Tische tische = Day.tische();
            PosTest.menu(tische, R.id.action_quittungen);
            Intent intent = shadowOf(tische).getNextStartedActivity();
            Rechnungen screen = Robolectric.buildActivity(Rechnungen.class, intent).setup().get();
            ReceiptsFragment list = screen.fragment;
            await(() -> list.receiptList.getChildCount() == 2);
            // the list's rows (newest first): table, total and payment type of each receipt
            View[] rows = {list.receiptList.getChildAt(0), list.receiptList.getChildAt(1)};
            assertTrue(PosTest.texts(rows[0]).toString(), PosTest.texts(rows[0]).containsAll(List.of("Table: Tisch 2", PreisRunden.PRunden(6.0), "Karte")));
            assertTrue(PosTest.texts(rows[1]).toString(), PosTest.texts(rows[1]).containsAll(List.of("Table: Tisch 1", PreisRunden.PRunden(8.0), "Bar")));

            // table 1's receipt expanded: its lines show under it, priced as its sum
            list.receiptList.expandGroup(1);
            await(() -> PosTest.texts(list.receiptList).contains("Suppe"));
            List<String> lines = PosTest.texts(list.receiptList);
            assertTrue(lines.toString(), lines.containsAll(List.of("Bier", PreisRunden.PRunden(3.5), "Suppe", PreisRunden.PRunden(4.5))));

            // tick the receipt of table 1 and reprint it: the printer gets its items
            rows[1].findViewById(R.id.textViewCheckBoxBonNr).performClick();
            shadowOf(screen).clickMenuItem(R.id.reprint_receipt);
            Day.runPrintService();
            await(() -> printer.text("CP858").contains("SUMME"));
            String bytes = printer.text("CP858");
            assertTrue(bytes, bytes.contains("Suppe") && bytes.contains("Bier") && !bytes.contains("Wein"));
            // the shop header and the tax of the receipt's one rate (20 % of 8.00)
            assertTrue(bytes, bytes.contains("Gasthaus Adler") && bytes.replaceAll("\\s+", " ").contains("MwSt 20.0% von 8.00 1.33"));
        }
    }
}
