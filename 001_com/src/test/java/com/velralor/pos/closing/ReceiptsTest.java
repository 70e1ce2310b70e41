package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.database.Cursor;
import app.ui.ReceiptsFragment;
import com.velralor.pos.R;
import com.velralor.pos.gui.Rechnungen;
import com.velralor.pos.gui.Tische;
import escposnet.EscPosNetworkPrinter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tische menu "receipts": the bons of the day's two paid tables are listed, one is reprinted with its items. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {
    @Test
    public void bothReceiptsListedAndOneReprinted() throws Exception {
        try (EscPosNetworkPrinter printer = new EscPosNetworkPrinter()) {
            Day.twoPaidTables(printer.address());
            Tische tische = Day.tische();
            shadowOf(tische).clickMenuItem(R.id.action_quittungen);
            Intent intent = shadowOf(tische).getNextStartedActivity();
            Rechnungen screen = Robolectric.buildActivity(Rechnungen.class, intent).setup().get();
            ReceiptsFragment list = screen.fragment;
            await(() -> list.bonAdapter.getGroupCount() == 2);
            // the list rows (newest first): table and total of each bon
            List<String> rows = new ArrayList<>();
            Cursor c = list.bonAdapter.getCursor();
            for (int i = 0; c.moveToPosition(i); i++)
                rows.add(c.getString(c.getColumnIndex("ziel")) + " " + c.getString(c.getColumnIndex("preis")));
            assertEquals(List.of("Table: Tisch 2 6", "Table: Tisch 1 8"), rows);

            // tick the bon of table 1 (as its check box does) and reprint it: the printer gets its items
            list.bonAdapter.putGroupCheckStatus(1, 1);
            shadowOf(screen).clickMenuItem(R.id.reprint_receipt);
            Day.runPrintService();
            await(() -> printer.text("CP858").contains("SUMME"));
            String bytes = printer.text("CP858");
            assertTrue(bytes, bytes.contains("Suppe") && bytes.contains("Bier") && !bytes.contains("Wein"));
        }
    }
}
