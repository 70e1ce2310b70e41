package com.velralor.pos.printing;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import app.ui.ReceiptsFragment;
import com.velralor.pos.R;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Tische;
import com.epson.epos2.printer.Epos2Native;
import com.velralor.pos.PosTest;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.einstellungen.DebugState;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;
import escposnet.EscPosNetworkPrinter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A paid receipt printed by the payment (network ESC/POS) and as the receipts screen reprints it (Epson ePOS2; the printer away). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

    /** Paid on the pay screen with a receipt: the payment's print reaches the network ESC/POS printer. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp") // a tablet: the pay screen's list gets room beside its buttons
    public void paidReceiptArrivesAtNetworkEscPosPrinter() throws Exception {
        try (EscPosNetworkPrinter printer = new EscPosNetworkPrinter()) {
            PosTest.startServer();
            PosTest.service.startCommand(0, 1);
            DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
            long user = PosTest.user(admin, "Anna", 1234);
            long table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
            long cola = PosTest.product(admin, "Cola", 3.5f), schnitzel = PosTest.product(admin, "Schnitzel", 12.9f);
            admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
            admin.InsertRabatte("Kein Rabatt", 0f);
            long printerId = admin.InsertPrinter("Kassa", "");
            admin.UpdatePrinter(printerId, "Kassa", printer.address(), String.valueOf(PrintData.PRINTER_TYPE_ESC_POS), false, 0, 0, null, false, null, false);
            PosTest.transfer(admin);
            PosTest.settle();
            UserSession.getInstance(PosTest.ctx).setUserId(user);
            Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
            db.HinzufuegenProdukte(cola, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
            db.HinzufuegenProdukte(schnitzel, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
            db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);

            // Tische: the table dialog's "pay open items", both lines ticked, paid in cash with a receipt
            Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
            PosTest.settle();
            tableButton(tische.getWindow().getDecorView()).performLongClick();
            PosTest.settle();
            ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).btnPaySingle.performClick();
            BezahlenStornieren screen = Robolectric.buildActivity(BezahlenStornieren.class, shadowOf(tische).getNextStartedActivity()).setup().get();
            await(() -> screen.cancelFragment.adapter != null && screen.cancelFragment.adapter.getGroupCount() == 2);
            for (View box : PosTest.views(screen.cancelFragment.Liste, R.id.Bezahl_Checkbox))
                box.performClick();
            screen.cancelFragment.payButton.performClick();
            PosTest.settle();
            PaymentDialog pay = (PaymentDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
            pay.printModeList.performItemClick(pay.printModeList, pay.printModeToIndex(1), 0);
            pay.givenEdit.setValue(2000);
            ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            PosTest.settle();

            runPrintService();
            await(() -> printer.text("CP858").matches("(?s).*SUMME +\\d+\\.\\d\\d.*")); // the whole total has arrived
            String bytes = printer.text("CP858");
            assertTrue(bytes, bytes.contains("Cola") && bytes.contains("3.50") && bytes.contains("Schnitzel") && bytes.contains("12.90"));
            assertTrue(bytes, bytes.matches("(?s).*SUMME +16.40.*"));
        }
    }

    @Test
    @Config(shadows = Epos2Native.class)
    public void paidReceiptReachesEpos2Printer() throws Exception {
        Epos2Native.sent.clear();
        printPaidReceipt(PrintData.PRINTER_TYPE_EPS_TM_SERIES, "127.0.0.1");
        await(() -> !Epos2Native.sent.isEmpty());
        String job = Epos2Native.sent.get(0);
        assertTrue(job, job.startsWith("TCP:127.0.0.1\n") && job.contains("TEXT Cola") && job.contains("TEXT Schnitzel"));
        assertTrue(job, job.matches("(?s).*TEXT SUMME +16.40.*CUT.*"));
    }

    @Test
    public void jobStaysQueuedWhilePrinterIsAway() throws Exception {
        int port;
        try (EscPosNetworkPrinter gone = new EscPosNetworkPrinter()) {
            port = gone.port();
        }
        String address = "127.0.0.1:" + port;
        printPaidReceipt(PrintData.PRINTER_TYPE_ESC_POS, address);
        // the connect fails: the code logs it and puts the job back in the queue
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Connecting error: class java.net.ConnectException")));
        await(() -> queued(address) == 1 && ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("hatte Fehler! => nach hinten reihen")));
        // the settings screens' printer state shows the job waiting
        await(() -> DebugState.getPrintState(ServiceSupporter.getinstance(PosTest.ctx).mBoundService, PosTest.ctx).contains(address + ": 1"));
        // the printer is back on its port: the queued job is printed and leaves the queue
        try (EscPosNetworkPrinter back = new EscPosNetworkPrinter(port)) {
            await(() -> back.text("CP858").contains("SUMME") && queued(address) == 0);
        }
    }

    /** The external print service (connection mode 7) takes the job but never replies: the job stays queued. */
    @Test
    public void jobStaysQueuedWhenPrintServiceNeverReplies() throws Exception {
        ComponentName ccv = new ComponentName("de.ccv.payment.printservice", "de.ccv.payment.printservice.DirectPrintService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(ccv), ccv,
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        printPaidReceipt(PrintData.PRINTER_TYPE_ESC_POS, "127.0.0.1", 7);
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("hatte Fehler! => nach hinten reihen")));
        assertEquals(1, queued("127.0.0.1"));
    }

    private static int queued(String address) {
        Cursor c = ServiceStatesDBOpenHelper.getinstance(PosTest.ctx).readEntirePrinterQueue(address);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Back office: two products and the printer; a paid order on receipt 1, printed and handed to the print service. */
    private static void printPaidReceipt(int printerType, String address) throws Exception {
        printPaidReceipt(printerType, address, 0);
    }

    /** The same with the printer's connection mode; mode 7 (the external print service) gets the shortest status wait, 1.5 s. */
    private static void printPaidReceipt(int printerType, String address, int connectMode) throws Exception {
        PosTest.startServer();
        if (connectMode == 7)
            ServicePreferencesNew.getinstance(PosTest.ctx).setPrintStatusTimeout(PosTest.ctx, 1500);
        PosTest.service.startCommand(0, 1); // the order service started as after pairing: its server node takes the print jobs
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long cola = PosTest.product(admin, "Cola", 3.5f), schnitzel = PosTest.product(admin, "Schnitzel", 12.9f);
        long printerId = admin.InsertPrinter("Kassa", "");
        admin.UpdatePrinter(printerId, "Kassa", address, String.valueOf(printerType), false, 0, connectMode, null, false, null, false);
        PosTest.transfer(admin);
        PosTest.settle(); // the order service binds

        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        SQLiteDatabase sql = db.getBackgroundDB();
        sql.execSQL("INSERT INTO ziel (_id, z_name, _z_ziel_gruppe) VALUES (5, 'T5', 0)");
        db.HinzufuegenProdukte(cola, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.HinzufuegenProdukte(schnitzel, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        assertTrue(db.NeueBestellTransaktionAbschliessen(5, 0, 0, new History(), false, false, 0L, 1, null, null, false, false, null, 0L));
        sql.execSQL("INSERT INTO rechnungen (_id, rechnungen_sequence, r_zeit, r_sum) VALUES (1, 1, datetime('now'), 16.4)");
        sql.execSQL("UPDATE bestellungen_produkte SET bp_bezahlt=1, _r_nummer=1");

        Cursor receipt = db.getRechnung(1);
        assertEquals(1, receipt.getCount());
        receipt.moveToFirst();
        ReceiptsFragment.printRechnungReceipt(PosTest.ctx, db, null, null, null, null, receipt, printerId, false);
        receipt.close();
        runPrintService();
    }

    /** Waits for the print job the app hands to PrintService (started by the server dispatcher) and runs the service with it. */
    static void runPrintService() {
        Intent[] job = new Intent[1];
        await(() -> {
            for (Intent i; job[0] == null && (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; )
                if (PrintService.class.getName().equals(i.getComponent().getClassName()))
                    job[0] = i;
            return job[0] != null;
        });
        Robolectric.buildService(PrintService.class, job[0]).create().startCommand(0, 1);
    }
}
