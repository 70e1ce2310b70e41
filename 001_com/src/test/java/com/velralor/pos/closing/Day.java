package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.IntermediateStandDialog;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.printer.EpsTMPrintLine;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.support.ServiceSupporter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.robolectric.Robolectric;

/** The day the closing tests share: two tables paid (cash 8.00 and card 6.00) by Anna; print jobs as PrintService gets them. */
final class Day {
    static long anna, bob, printer;

    private Day() { }

    static void twoPaidTables() throws Exception {
        twoPaidTables("127.0.0.1");
    }

    /** The day, its receipt printer a network ESC/POS printer at the address. */
    static void twoPaidTables(String printerAddress) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "micropos/db");
        dir.mkdirs();
        PosTest.startServer(new File(dir, "2026-12-16_06-00-00__pos.db").getPath()); // the day's database, where LoadDbDialog puts it
        shadowOf(PosTest.ctx).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        PosTest.service.startCommand(0, 1); // the server node, through which print jobs reach PrintService
        ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(0); // the till, as the pairing starts the server
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        anna = waiter(admin, "Anna", 1234);
        bob = waiter(admin, "Bob", 5678);
        long saal = admin.InsertZielgruppen("Saal");
        long t1 = admin.InsertZiel("Tisch 1", 4, saal, 0), t2 = admin.InsertZiel("Tisch 2", 4, saal, 0);
        long suppe = PosTest.product(admin, "Suppe", 4.5f), bier = PosTest.product(admin, "Bier", 3.5f), wein = PosTest.product(admin, "Wein", 6f);
        long bar = admin.InsertBezahlart("Bar"), karte = admin.InsertBezahlart("Karte");
        admin.UpdateBezahlart(bar, "Bar", 0, null, false);
        admin.UpdateBezahlart(karte, "Karte", 1, null, false);
        long normal = admin.InsertRabatte("Normal", 0f);
        printer = admin.InsertPrinter("Kasse", printerAddress);
        admin.UpdatePrinter(printer, "Kasse", printerAddress, String.valueOf(PrintData.PRINTER_TYPE_ESC_POS), false, 0, 0, "Kasse", false, null, false);
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(anna);
        pay(t1, bar, normal, suppe, bier);
        pay(t2, karte, normal, wein);
        printJobs(); // none before the closing jobs
    }

    /** A waiter with every right but the blind cash close (u_per_kassaschluss_saldo). */
    private static long waiter(DatenbankzugriffLokalAdmin admin, String name, int pin) {
        long id = admin.InsertBenutzer(name);
        admin.UpdateBenutzer(id, name, pin, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, false, true, true, true, false, false, false, false, null, false);
        return id;
    }

    /** The lines paid on the pay screen (status 1 with payment type and discount), then closed as it does. */
    private static void pay(long table, long type, long discount, long... products) {
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        for (long p : products) db.HinzufuegenProdukte(p, null, null, 0, null, false, null, type, discount, 1, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, anna, null, null, false, true, null, 0L);
    }

    static Tische tische() {
        Tische t = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        return t;
    }

    /** Runs PrintService with the next print job handed to it, as the system starts the service. */
    static void runPrintService() {
        Intent[] job = new Intent[1];
        await(() -> {
            for (Intent i; job[0] == null && (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; )
                if (PrintService.class.getName().equals(i.getComponent().getClassName())) job[0] = i;
            return job[0] != null;
        });
        Robolectric.buildService(PrintService.class, job[0]).create().startCommand(0, 1);
    }

    /** The lines of the print jobs started on PrintService since the last call. */
    static List<List<String>> printJobs() throws Exception {
        List<List<String>> jobs = new ArrayList<>();
        for (Intent i; (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; ) {
            if (!PrintService.class.getName().equals(i.getComponent().getClassName())) continue;
            PrintData pd = (PrintData) new ObjectInputStream(new ByteArrayInputStream(i.getByteArrayExtra("PRINTDATA"))).readObject();
            List<String> lines = new ArrayList<>();
            for (EpsTMPrintLine l : pd.mEpsTMPrintLine) lines.add(l.mLineText);
            jobs.add(lines);
        }
        return jobs;
    }

    /** The sums per payment type of a stored X/Z bon (xz_data, a CZwischenStandInfo as JSON), by name. */
    static String paid(String xzData) {
        Map<String, Double> paid = new TreeMap<>();
        new CZwischenStandInfo().fromJson(xzData).paid.forEach((name, sum) -> paid.put(name, sum.payment_method_sum));
        return paid.toString();
    }

    /** Tische menu: interim report for all users over the day's database (the dialog's first), printed on the one printer; its stored data. */
    static String xReport(Tische tische) throws Exception {
        return xReport(tische, dlg -> { });
    }

    /** The same with the dialog's checks set first. */
    static String xReport(Tische tische, java.util.function.Consumer<IntermediateStandDialog> checks) throws Exception {
        PosTest.menu(tische, R.id.action_salesreport);
        settle();
        IntermediateStandDialog dlg = (IntermediateStandDialog) tische.getSupportFragmentManager().findFragmentByTag("ZwischenstandDialog");
        await(() -> dlg.fromSpinner.getCount() > 0 && dlg.printerList.getCount() > 0);
        checks.accept(dlg);
        String before = PosTest.query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=1").get(0);
        ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> PosTest.query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=1").get(0).equals(before) == false);
        List<String> data = PosTest.query("SELECT xz_data FROM xz_bons WHERE xz_type=1 ORDER BY pk_auto_increment DESC");
        return data.get(0);
    }
}
