package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.dialogs.IntermediateStandDialog;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.dialogs.XZBonSelectorDialog;
import com.velralor.pos.gui.Tische;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tische menu "interim report": the X report sums the day's two receipts per payment type and prints them. */
@RunWith(RobolectricTestRunner.class)
public class XReportTest {
    @Test
    public void xReportHoldsTheTwoSums() throws Exception {
        Day.twoPaidTables();
        Tische tische = Day.tische();
        String data = Day.xReport(tische);
        assertEquals("{Bar=8.0, Karte=6.0}", Day.paid(data));
        assertEquals(14.0, new CZwischenStandInfo().fromJson(data).paid_sum, 0.001);
        List<List<String>> jobs = Day.printJobs();
        assertEquals(1, jobs.size());
        // headed by its kind and number; beside each payment type its count of receipts
        assertTrue(jobs.toString(), jobs.get(0).get(0).startsWith("X-BON 1  ") && jobs.get(0).containsAll(List.of("Bar 1  8.00", "Karte 1  6.00", "SUMME  14.00")));
    }

    /** Products and product groups ticked in the dialog: the X bon adds the count and sum of each. */
    @Test
    public void tickedSectionsListProductsAndGroups() throws Exception {
        Day.twoPaidTables();
        Tische tische = Day.tische();
        Day.xReport(tische, dlg -> {
            dlg.productCheck.setChecked(true);
            dlg.productGroupCheck.setChecked(true);
        });
        List<String> job = Day.printJobs().get(0);
        assertTrue(job.toString(), job.containsAll(List.of("Bier 1  3.50", "Suppe 1  4.50", "Wein 1  6.00")));
        String group = PosTest.query("SELECT COALESCE((SELECT pg_name FROM produktgruppen WHERE _id=(SELECT _p_produktgruppe_id FROM produkte WHERE p_name='Bier')), '')").get(0);
        assertTrue(job.toString(), job.contains(group + " 3  14.00"));
    }

    /** A range of two earlier day databases chosen in the dialog, summarised: the X bon sums both databases whole. */
    @Test
    public void rangeOfTwoDayDatabasesSumsBoth() throws Exception {
        Day.twoPaidTables();
        dayFile("2026-12-14_07-00-00__pos.db");
        dayFile("2026-12-15_07-00-00__pos.db");
        Tische tische = Day.tische();
        Day.xReport(tische, dlg -> {
            dlg.fromSpinner.setSelection(1); // the two days before the 16th (newest first)
            dlg.toSpinner.setSelection(2);
            settle();
            assertTrue(dlg.rangeCheck.isChecked());
        });
        List<String> job = Day.printJobs().get(0);
        assertTrue(job.toString(), job.containsAll(List.of("Bar 2  16.00", "Karte 2  12.00", "SUMME  28.00")));
    }

    /** A line paid with a discount counts at its discounted price, as on the pay screen; a cancelled line is the report's cancellation sum. */
    @Test
    public void discountedLineAndCancellation() throws Exception {
        Day.twoPaidTables();
        SQLiteDatabase sql = PosTest.helper.getbackgroundwritabledb();
        sql.execSQL("INSERT INTO rabatte (_id, ra_name, ra_wert) VALUES (90, 'Halb', 50)");
        sql.execSQL("INSERT INTO stornogrund (_id, sg_name) VALUES (91, 'Falsch')");
        long table = id("SELECT _id FROM ziel WHERE z_name='Tisch 1'"), bar = id("SELECT _id FROM bezahlart WHERE ba_name='Bar'");
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(id("SELECT _id FROM produkte WHERE p_name='Bier'"), null, null, 0, null, false, null, bar, 90, 1, null, 0, 0);
        db.HinzufuegenProdukte(id("SELECT _id FROM produkte WHERE p_name='Wein'"), null, null, 0, null, false, null, 0, 0, 2, null, 0, 91);
        db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, Day.anna, null, null, false, true, null, 0L);
        String data = Day.xReport(Day.tische());
        assertEquals(6.0, new CZwischenStandInfo().fromJson(data).deleted, 0.001);
        List<String> job = Day.printJobs().get(0);
        assertTrue(job.toString(), job.containsAll(List.of("Bar 2  9.75", "SUMME  15.75", "STORNO  6.00")));
    }

    private static long id(String sql) {
        return Long.parseLong(PosTest.query(sql).get(0));
    }

    /** A copy of the day's database as an earlier day's. */
    private static void dayFile(String name) throws Exception {
        SQLiteDatabase live = PosTest.helper.getbackgroundwritabledb();
        live.rawQuery("PRAGMA wal_checkpoint(FULL)", null).close();
        File dir = new File(Environment.getExternalStorageDirectory(), "micropos/db");
        Files.copy(new File(live.getPath()).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The X bon stored in a day's database is listed by the X/Z bon selector of the interim report and printed again;
     * with the cash book ticked the reprint adds the cash book of the bon's period from that database.
     */
    @Test
    public void storedXBonListedAndReprinted() throws Exception {
        Day.twoPaidTables();
        OdooLogin.setCashBookEnabled(PosTest.ctx, true);
        PosTest.helper.getbackgroundwritabledb().execSQL("INSERT INTO bons (b_zeit, b_sum, b_type) VALUES (?, 5, 10)", // a cash income
                new Object[]{new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())});
        Tische tische = Day.tische();
        Day.xReport(tische);
        Day.printJobs();

        PosTest.menu(tische, R.id.action_salesreport);
        settle();
        IntermediateStandDialog stand = (IntermediateStandDialog) tische.getSupportFragmentManager().findFragmentByTag("ZwischenstandDialog");
        await(() -> stand.printerList.getCheckedItemIds().length == 1);
        assertEquals(List.of("Kasse"), PosTest.texts(stand.printerList)); // the printer to print on, by its name
        ((AlertDialog) stand.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        XZBonSelectorDialog selector = (XZBonSelectorDialog) tische.getSupportFragmentManager().findFragmentByTag("XZBonSelectorDialog");
        RecyclerView list = selector.getDialog().findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() >= 1);
        selector.onItemClickListener(0); // the tap on the first (newest) entry
        List<List<String>> jobs = Day.printJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.toString(), jobs.get(0).get(0).startsWith("X-BON 1") && jobs.get(0).containsAll(List.of("Bar  8.00", "Karte  6.00", "SUMME  14.00", "+ 1  5.00")));
    }
}
