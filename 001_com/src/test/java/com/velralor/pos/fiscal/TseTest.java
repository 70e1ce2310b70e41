package com.velralor.pos.fiscal;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.branovex.core.account.OdooLogin;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.PosTest;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.pos.gui.StartPath;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.fiscal.tse.TSESignatureService;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import escposnet.EscPosNetworkPrinter;
import fiskaly.FiskalyServer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** German TSE over fiskaly, switched on before the start: each receipt paid after the start is signed by a finished transaction on the fiskaly stand-in, stored and printed with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class TseTest {
    private static ServiceController<PrintService> printService;
    private static int printJobs;

    @Test
    public void eachPaidReceiptHasAFinishedSignedTransaction() throws Exception {
        FiskalyServer fiskaly = new FiskalyServer("api-key", "api-secret");
        try (EscPosNetworkPrinter printer = new EscPosNetworkPrinter()) {
            String tssId = UUID.randomUUID().toString();
            FiskalyServer.Tss tss = fiskaly.createTss(tssId);
            OrderUpActivity act = StartPath.launch();
            Application ctx = RuntimeEnvironment.getApplication();
            // the start screen's TSE keys and the fiskaly address, kept in the cloud configuration, which the start copies into the service settings (LoadDBTask)
            OdooLogin.setTSEEnabled(ctx, true);
            OdooLogin.setTSEDeviceType(ctx, "0", false); // fiskaly
            OdooLogin.setTSEId(ctx, tssId, false);
            OdooLogin.setTSEApiKey(ctx, "api-key", false);
            OdooLogin.setTSEApiSecret(ctx, "api-secret", false);
            OdooLogin.setTSEApiPUK(ctx, "puk", false);
            OdooLogin.setTSEApiPIN(ctx, "pin", false);
            new OPreferenceManager(ctx, true).putString("posConfigTSEApiUrl", fiskaly.url());
            DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
            long suppe = PosTest.product(admin, "Suppe", 4.5f), bier = PosTest.product(admin, "Bier", 3.5f);
            admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
            admin.InsertRabatte("Kein Rabatt", 0f);
            long printerId = admin.InsertPrinter("Kassa", "");
            admin.UpdatePrinter(printerId, "Kassa", printer.address(), String.valueOf(PrintData.PRINTER_TYPE_ESC_POS), false, 0, 0, null, false, null, false);
            StartPath.toTische(act, 1234); // the start (journal from the back office, server node) and Anna's PIN login
            PosTest.ctx = ctx;
            PosTest.helper = OrderUpService.m_sdhlpr; // the journal the start opened, for the queries below
            long user = UserSession.getInstance(ctx).userId, table = Long.parseLong(query("SELECT _id FROM ziel").get(0));

            // two guests one after the other at Tisch 7, each paid in cash from the table dialog with a printed receipt
            pay(table, user, suppe, bier);
            await(() -> printer.text("CP858").contains(" TSE "));
            pay(table, user, bier);
            List<String> ids = query("SELECT _id FROM rechnungen ORDER BY _id");
            assertEquals(2, ids.size());
            List<String> counters = new ArrayList<>();
            for (String id : ids) {
                JSONObject stored = new JSONObject(query("SELECT tse_data FROM rechnungen WHERE _id=?", id).get(0));
                JSONObject tx = new JSONObject(stored.getJSONArray("fiscalData").getString(0));
                JSONObject onServer = tss.transactions.get(tx.getString("_id"));
                assertEquals("FINISHED", onServer.getString("state"));
                assertEquals(onServer.getJSONObject("signature").getString("value"), tx.getJSONObject("signature").getString("value"));
                assertTrue(FiskalyServer.verify(tss, onServer));
                assertTrue(onServer.getJSONObject("schema").getJSONObject("standard_v1").has("receipt"));
                counters.add(tx.getJSONObject("signature").getString("counter"));
            }
            // the orders are signed too, and every transaction the app started is finished
            assertEquals(2, query("SELECT _id FROM bestellungen WHERE tse_data IS NOT NULL").size());
            for (JSONObject tx : tss.transactions.values())
                assertEquals("FINISHED", tx.getString("state"));
            assertEquals(List.of("4", "8"), counters); // start and finish of order and receipt: two signatures each
            // the printed receipts carry their signature's transaction number and counter
            await(() -> printer.text("CP858").replaceAll("\\s+", " ").matches("(?s).*SUMME 8.00.* TSE .*transaction nr ?2 .*signature count ?4 .*SUMME 3.50.* TSE .*transaction nr ?4 .*signature count ?8 .*"));
        } finally {
            fiskaly.stop();
        }
    }

    /** The order booked on the table; Tische's table dialog pays all open lines in cash with a receipt; the services run as the system runs them. */
    private static void pay(long table, long user, long... products) {
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        for (long p : products) db.HinzufuegenProdukte(p, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).paymentView.performClick();
        settle();
        PaymentDialog dlg = (PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        dlg.printModeList.performItemClick(dlg.printModeList, dlg.printModeToIndex(1), 0);
        dlg.givenEdit.setValue(1000);
        ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent print = null, sign = null;
        for (Intent i; (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; ) {
            if (PrintService.class.getName().equals(i.getComponent().getClassName())) print = i;
            if (TSESignatureService.class.getName().equals(i.getComponent().getClassName())) sign = i;
        }
        assertTrue("print " + print + ", sign " + sign, print != null && sign != null);
        Robolectric.buildService(TSESignatureService.class, sign).create().startCommand(0, 1);
        await(() -> query("SELECT COUNT(*) FROM rechnungen WHERE tse_data IS NULL").get(0).equals("0"));
        if (printService == null) printService = Robolectric.buildService(PrintService.class, print).create();
        printService.withIntent(print).startCommand(0, ++printJobs);
    }

}
