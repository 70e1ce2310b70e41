package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.database.Cursor;
import app.ui.ReceiptsFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.gui.Rechnungen;
import com.velralor.pos.gui.Tische;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tische menu "receipts": the day's two receipts are listed, one is reprinted with its items. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {
    @Test
    public void bothReceiptsListedAndOneReprinted() throws Exception {
        Day.twoPaidTables();
        Tische tische = Day.tische();
        shadowOf(tische).clickMenuItem(R.id.action_quittungen);
        Intent intent = shadowOf(tische).getNextStartedActivity();
        Rechnungen screen = Robolectric.buildActivity(Rechnungen.class, intent).setup().get();
        ReceiptsFragment list = screen.fragment;
        await(() -> list.receiptAdapter.getGroupCount() == 2);
        // the list rows (newest first): table and total of each receipt
        List<String> rows = new ArrayList<>();
        Cursor c = list.receiptAdapter.getCursor();
        for (int i = 0; c.moveToPosition(i); i++)
            rows.add(c.getString(c.getColumnIndex("ziel")) + " " + c.getString(c.getColumnIndex("preis")));
        assertEquals(List.of("Table: Tisch 2 6", "Table: Tisch 1 8"), rows);

        // tick the receipt of table 1 (as its check box does) and reprint it
        list.receiptAdapter.putGroupCheckStatus(1, 1);
        shadowOf(screen).clickMenuItem(R.id.reprint_receipt);
        settle();
        List<List<String>> jobs = Day.printJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.toString(), jobs.get(0).toString().contains("Suppe") && jobs.get(0).toString().contains("Bier"));
    }
}
