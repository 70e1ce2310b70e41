package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.CashCloseDialog;
import com.velralor.pos.R;
import com.velralor.pos.gui.Tische;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tische menu "cash close": the Z report stores its Z bon with the day's sums; the next X report starts from zero. */
@RunWith(RobolectricTestRunner.class)
public class CashCloseTest {
    @Test
    public void zBonStoredAndNextXReportEmpty() throws Exception {
        Day.twoPaidTables();
        Tische tische = Day.tische();
        shadowOf(tische).clickMenuItem(R.id.action_kasse);
        settle();
        CashCloseDialog close = (CashCloseDialog) tische.getSupportFragmentManager().findFragmentByTag("KassaschlussDialog");
        ((AlertDialog) close.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=2").equals(List.of("1")));
        assertEquals(List.of("Bar=8.0;Karte=6.0;"), query("SELECT xz_data FROM xz_bons WHERE xz_type=2"));
        assertEquals(List.of(List.of("Bar 2  8.00", "Karte 1  6.00", "SUMME  14.00")), Day.printJobs()); // the Z report printed
        assertEquals("", Day.xReport(Day.tische()));
    }
}
