/*
 * Sets up a server database with one table, two products and two payment types, books both
 * products as two orders on that table, and pays the table in cash through its table and payment
 * dialogs. It then copies the live database into the export folder as a day database. Each test
 * goes through export(), which fills in the Tische export dialog, finds the ExportService intent
 * the dialog started, runs that service directly and waits for its success toast. The tests then
 * read the written DSFinV-K zip or Excel workbook, or the mail a local SMTPS server received. The
 * setup calls dayDatabase before any export, because export picks the first entry of the dialog's
 * day list.
 */
package com.velralor.pos.exports;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.ExportDbDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.exportlib.ExportService;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import android.content.SharedPreferences;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.ObscuredSharedPreferences;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.subethamail.smtp.server.SMTPServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tische's export dialog over the day's database holding a paid receipt: the export service writes its files and mails them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ExportTest {
    /**
     * The activity built after the payment; every test exports through its menu.
     */
    private Tische tische;
    /**
     * Ids returned by the admin inserts; the second test reuses table, user and both products to
     * book another bill.
     */
    private long table, user, cola, bier;

    /** Cola 3.50 and Bier 4.00 ordered one after the other on Tisch 7, paid in cash from the table dialog; the day's database file as the app keeps it. */
    @Before
    public void paidReceipt() throws Exception {
        PosTest.startServer();
        // The orders below refer to the ids created here, so PosTest.transfer(admin) has to run
        // before Datenbankzugriff books anything.
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        user = PosTest.user(admin, "Anna", 1234);
        table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        cola = PosTest.product(admin, "Cola", 3.5f);
        bier = PosTest.product(admin, "Bier", 4.0f);
        // In datapayment.csv and payment.csv, Bar is reported as cash ("Bar") and Karte as
        // non-cash ("Unbar").
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        admin.UpdateBezahlart(admin.InsertBezahlart("Karte"), "Karte", 1, null, false);
        admin.InsertRabatte("Kein Rabatt", 0f);
        PosTest.transfer(admin);
        // Sets the session's user to the one just created.
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        // Two closed orders give the orders table two rows, whose first and last ids the closing
        // file reports as its start and end.
        for (long p : new long[]{cola, bier}) { // two orders, one after the other
            db.HinzufuegenProdukte(p, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
            db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
        }
        tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        // Each settle lets the dialog just opened by the click come up before its fragment is
        // looked up by tag.
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).paymentView.performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        pay.givenEdit.setValue(1000);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The copy is taken only after the payment, so the day database holds the paid receipt.
        dayDatabase();
    }

    /** The day's database lies in micropos/db under its start time, as the app's database path names it; demo mode off. */
    public static void dayDatabase() throws Exception {
        ServicePreferencesNew.getinstance(PosTest.ctx).setDbPath(PosTest.ctx, "/micropos/db");
        File dbDir = new File(Environment.getExternalStorageDirectory(), "micropos/db");
        dbDir.mkdirs();
        // The checkpoint writes the WAL back into the main file; without it, the copied file could
        // lack the rows written last.
        PosTest.query("PRAGMA wal_checkpoint(TRUNCATE)");
        // Files.copy without REPLACE_EXISTING throws if the target exists, which is why the second
        // test deletes the file before calling this again.
        Files.copy(PosTest.ctx.getDatabasePath("test_pos.db").toPath(), Paths.get(dbDir.getPath(), "2026-12-16_06-00-00__pos.db"));
        PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putBoolean("pref_DisableDemoMode", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Tische menu: export, the format picked, the mail address typed, OK; the service the dialog starts runs until its toast. */
    public static void export(Tische tische, int format, String mailTo) {
        PosTest.menu(tische, R.id.action_export);
        settle();
        ExportDbDialog dlg = (ExportDbDialog) tische.getSupportFragmentManager().findFragmentByTag("ExportDBDialog");
        // The day list is checked with await before an entry is picked, so the code copes with the
        // list being filled after the dialog shows.
        await(() -> dlg.fromSpinner.getCount() > 0);
        dlg.fromSpinner.setSelection(0); // the day, from and to
        dlg.toSpinner.setSelection(0);
        // Index 2 makes the DSFinV-K zip and index 0 the Excel workbook, as the tests below show.
        dlg.formatSpinner.setSelection(format);
        dlg.mailToField.setText(mailTo);
        ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent intent;
        // Other services may have been started before, so started intents are drained until
        // ExportService's turns up or none are left. If none is found, the assertion message is
        // the latest toast.
        do intent = shadowOf(PosTest.ctx).getNextStartedService();
        while (intent != null && !ExportService.class.getName().equals(intent.getComponent().getClassName()));
        assertTrue(ShadowToast.getTextOfLatestToast(), intent != null);
        // Clearing the toasts makes the await below wait for the service's own toast, not an
        // earlier one.
        ShadowToast.reset();
        // Robolectric does not run a started service by itself, so onCreate and onStartCommand are
        // called here.
        Robolectric.buildService(ExportService.class, intent).create().startCommand(0, 1);
        String done = PosTest.ctx.getString(R.string.toast_successfull);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    public static String entry(File zip, String name) throws Exception {
        // The zip is closed by try-with-resources; a missing entry makes getEntry return null and
        // the stream lookup throw.
        try (ZipFile z = new ZipFile(zip)) {
            return new String(z.getInputStream(z.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void dsfinvkArchiveHoldsTheDaysReceipt() throws Exception {
        // With an empty mail address the export only writes its files.
        export(tische, 2, "");
        File[] zips = new File(Environment.getExternalStorageDirectory(), "micropos/export").listFiles((d, n) -> n.endsWith("_DSFinV_K.zip"));
        assertTrue(zips != null && zips.length == 1);
        String transactions = entry(zips[0], "transactions.csv");
        String lines = entry(zips[0], "lines.csv");
        // Amounts use a decimal comma: 7,5 is the receipt's 3.50 + 4.00.
        assertTrue(transactions, transactions.contains(";\"Beleg\";\"Rechnung\";") && transactions.contains(";\"Anna\";7,5;"));
        assertTrue(lines, lines.contains("Cola") && lines.contains("Bier"));
        String closing = entry(zips[0], "cashpointclosing.csv"); // its booking day (Z_BUCHUNGSTAG): the day's database, year-month-day
        assertTrue(closing, closing.contains(";\"2026-12-16\";"));
        assertTrue(closing, closing.contains(";7,5;7,5")); // Z_SE_ZAHLUNGEN and Z_SE_BARZAHLUNGEN: the receipt's 7.50 in cash, once for its two lines
        // Each order id is written with an O prefix and a _0 suffix, for example 1 and 2 as "O1_0"
        // and "O2_0".
        List<String> orders = PosTest.query("SELECT pk_auto_increment FROM bestellungen ORDER BY 1"); // Z_START_ID the first order, Z_ENDE_ID the last
        assertTrue(orders + closing, orders.size() == 2 && closing.contains(";\"O" + orders.get(0) + "_0\";\"O" + orders.get(1) + "_0\";"));
    }

    /** A bill of two lines booked paid each with its own type (as the cash book books paid lines): Cola in cash, Bier by card. */
    @Test
    public void billPaidWithTwoTypesSharesItsSum() throws Exception {
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        // Each line is booked paid with its own payment type, picked by index: Cola with Bar, Bier
        // with Karte.
        db.HinzufuegenProdukte(cola, null, null, 0, null, false, null, db.getBezahlart(0), 0, 1, null, 0, 0);
        db.HinzufuegenProdukte(bier, null, null, 0, null, false, null, db.getBezahlart(1), 0, 1, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
        // The file from the setup is removed so dayDatabase can copy the database that now holds
        // the second bill.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "micropos/db/2026-12-16_06-00-00__pos.db").delete());
        dayDatabase();
        export(tische, 2, "");
        File[] zips = new File(Environment.getExternalStorageDirectory(), "micropos/export").listFiles((d, n) -> n.endsWith("_DSFinV_K.zip"));
        // Bills are keyed by I, the newest pk_auto_increment of rechnungen, and _0.
        String payments = entry(zips[0], "datapayment.csv"), bill = "\"I" + PosTest.query("SELECT MAX(pk_auto_increment) FROM rechnungen").get(0) + "_0\"";
        // each type's row carries its line's part of the bill's 7.50
        assertTrue(payments, payments.contains(bill + ";\"Bar\";\"Bar\";\"EUR\";0,0;3,5\r\n") && payments.contains(bill + ";\"Unbar\";\"Karte\";\"EUR\";0,0;4,0\r\n"));
        String perType = entry(zips[0], "payment.csv"); // the closing's sums per type: 7.50 + 3.50 in cash, 4.00 by card
        // Cash is 11,0: the setup's receipt of 7.50 plus Cola's 3.50. Card is only Bier's 4.00.
        assertTrue(perType, perType.contains(";\"Bar\";\"Bar\";11,0\r\n") && perType.contains(";\"Unbar\";\"Karte\";4,0\r\n"));
        String closing = entry(zips[0], "cashpointclosing.csv"); // Z_SE_ZAHLUNGEN 15.00, Z_SE_BARZAHLUNGEN the 11.00 in cash
        assertTrue(closing, closing.contains(";15,0;11,0\r\n"));
    }

    @Test
    public void excelWorkbookHoldsTheRows() throws Exception {
        export(tische, 0, "");
        // The export folder also holds a template workbook, which is left out so exactly one
        // export remains.
        File[] books = new File(Environment.getExternalStorageDirectory(), "micropos/export").listFiles((d, n) -> n.endsWith(".xlsm") && !n.startsWith("template"));
        assertTrue(books != null && books.length == 1);
        List<String> cells = new ArrayList<>();
        try (Workbook wb = WorkbookFactory.create(books[0])) {
            // Every cell of the Data sheet is flattened into one list, so the header and product
            // names can be found anywhere.
            for (Row row : wb.getSheet("Data")) for (Cell cell : row) cells.add(cell.toString());
        }
        assertTrue(cells.toString(), cells.contains("product") && cells.contains("Cola") && cells.contains("Bier"));
    }

    @Test
    public void mailedExportReachesTheSmtpServer() throws Exception {
        // The same key store serves as the server's key material and as the trust store, so a
        // client using this context trusts the local server.
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/exports/smtp.p12")) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The earlier default is kept so the finally block can put it back; otherwise later code
        // in this JVM would keep using this context.
        SSLContext before = SSLContext.getDefault();
        SSLContext.setDefault(ssl); // the app's mail session opens SMTPS through the default factory: it trusts the local server
        List<String> mails = new CopyOnWriteArrayList<>();
        // Port 0 lets the server take a free port. The handler records the recipient and the raw
        // message text.
        SMTPServer smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()).serverSocketFactory(ssl)
                .messageHandler((context, from, to, data) -> mails.add(to + "\n" + new String(data, StandardCharsets.UTF_8))).build();
        smtp.start();
        try {
            // the app's mail settings: the server on its free port of 127.0.0.1
            SharedPreferences prefs = new ObscuredSharedPreferences(PosTest.ctx, PreferenceManager.getDefaultSharedPreferences(PosTest.ctx));
            prefs.edit().putString("mail_host", "127.0.0.1").putString("mail_from", "kasse@example.org")
                    .putString("mail_user", "kasse").putString("mail_pwd", "geheim").commit();
            // The port goes into ConfigFile, not into the preferences holding the host and login.
            ConfigFile.getInstance(PosTest.ctx).set("auto_mail_smtp_port", String.valueOf(smtp.getPortAllocated()));
            export(tische, 2, "chef@example.org");
            assertEquals(1, mails.size());
            // The attachment's file name appears in quotes in the message's MIME headers.
            assertTrue(mails.get(0), mails.get(0).startsWith("chef@example.org\n") && mails.get(0).contains("_DSFinV_K.zip\""));
        } finally {
            // Stopping the server and restoring the default SSL context happen even when an
            // assertion fails.
            smtp.stop();
            SSLContext.setDefault(before);
        }
    }

}
