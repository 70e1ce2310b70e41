package com.velralor.pos.fiscal;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.os.Environment;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.ExportDbDialog;
import com.velralor.exportlib.ExportService;
import com.velralor.pos.R;
import com.velralor.pos.broadcastreceiver.SQLActionExecuter;
import app.logout.UserSession;
import atrust.ATrustSignatureServer;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.gui.Rechnungen;
import com.velralor.pos.gui.Tische;
import escposnet.EscPosNetworkPrinter;
import finanzonline.FinanzOnlineServer;
import com.velralor.pos.PosTest;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVSignatureService;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

/** RKSV: paid receipts signed by RKSVSignatureService with the online signature service or the card reader. */
@RunWith(RobolectricTestRunner.class)
public class RksvTest {
    static final String AES = "7sPMXMhpYSjWkS2KpSEoyA9mTOGAEGzmNDLyO6Kpzms=", CASH_ID = "KASSE-7";
    static long user, table, suppe, bier, wein, bar, normal;

    /** The server node with RKSV on, its signature device as LoadDBTask hands the settings to the service; the back office. */
    static void rksvServer(int deviceType, String address) throws Exception {
        PosTest.startServer();
        shadowOf(PosTest.ctx).setUnbindServiceCallsOnServiceDisconnected(false);
        PosTest.service.startCommand(0, 1); // the server node, through which the receipts reach the signature service
        Context ctx = PosTest.ctx;
        ServicePreferencesNew p = ServicePreferencesNew.getinstance(ctx);
        p.setRKSVEnable(ctx, true);
        p.setRKSVAESKey(ctx, AES);
        p.setRKSVCashId(ctx, CASH_ID);
        p.setRKSVSignatureDevicePort(ctx, deviceType);
        p.setRKSVDeviceAddress(ctx, address);
        p.setRKSVSignatureDeviceTimeout(ctx, 5000);
        p.setRKSVNetUser(ctx, "kasse7");
        p.setRKSVNetPwd(ctx, "geheim");
        p.setRKSVTurnoverPreviuosReceiptTable(ctx, "konfiguration");
        p.setRKSVTurnoverPreviuosReceiptField(ctx, "k_konfigurations_typ");
        p.setRKSVTurnoverPreviuosReceiptKey(ctx, "ustCounter_prevReceipt");
        p.setRKSVTurnoverValue(ctx, "k_konfigurations_wert");
        p.setRKSVPreviuosReceiptValue(ctx, "k_konfigurations_wert_opt");
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        user = PosTest.user(admin, "Anna", 1234);
        table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        suppe = PosTest.product(admin, "Suppe", 4.5f);
        bier = PosTest.product(admin, "Bier", 3.5f);
        wein = PosTest.product(admin, "Wein", 6f);
        bar = admin.InsertBezahlart("Bar");
        admin.UpdateBezahlart(bar, "Bar", 0, null, false);
        normal = admin.InsertRabatte("Normal", 0f);
        admin.InsertPrinter("Kasse", "127.0.0.1");
        PosTest.transfer(admin);
        UserSession.getInstance(ctx).setUserId(user);
    }

    @After
    public void stopServerNode() {
        PosTest.service.get().stoppeknotenundservice(); // the server node's threads end with the test
    }

    /** The lines paid in cash and closed, as the pay screen does (closing/Day); the signature service the receipt starts, run. */
    static RKSVDepData payAndSign(long... products) {
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        for (long p : products) db.HinzufuegenProdukte(p, null, null, 0, null, false, null, bar, normal, 1, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, user, null, null, false, true, null, 0L);
        runSignatureService();
        return lastSignature();
    }

    /** Runs the signature service with the receipts handed to it, as the system starts the service. */
    static void runSignatureService() {
        runService(RKSVSignatureService.class);
    }

    /** Runs the next start of that service, as the system does. */
    static void runService(Class<? extends android.app.Service> service) {
        Intent[] job = new Intent[1];
        await(() -> {
            for (Intent i; job[0] == null && (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; )
                if (service.getName().equals(i.getComponent().getClassName())) job[0] = i;
            return job[0] != null;
        });
        Robolectric.buildService(service, job[0]).create().startCommand(0, 1);
    }

    /** The last receipt's signature data, once the service stored it. */
    static RKSVDepData lastSignature() {
        List<RKSVDepData> signed = new ArrayList<>();
        await(() -> { signed.clear(); signed.addAll(signatures()); return signed.size() > 0 && signed.get(signed.size() - 1) != null; });
        return signed.get(signed.size() - 1);
    }

    /** The signature data stored with each receipt (r_hash), in receipt order. */
    static List<RKSVDepData> signatures() {
        List<RKSVDepData> out = new ArrayList<>();
        Cursor c = PosTest.helper.getReadableDatabase().rawQuery("SELECT r_hash FROM rechnungen ORDER BY _id", null);
        while (c.moveToNext()) out.add(c.isNull(0) ? null : (RKSVDepData) Support.deserializearray(c.getBlob(0)));
        c.close();
        return out;
    }

    /** The signed fields of a compact JWS: "", R1-AT1, cash id, receipt no., time, five amounts, counter, serial, chain value. */
    static String[] fields(RKSVDepData d) {
        return new String(RKSVUtils.base64Decode(d.mSignedJWSCompactRep.split("\\.")[1], true), StandardCharsets.UTF_8).split("_");
    }

    @Test
    public void onlineSignatureChainsTwoReceipts() throws Exception {
        try (ATrustSignatureServer atrust = new ATrustSignatureServer("kasse7", "geheim"); EscPosNetworkPrinter printer = new EscPosNetworkPrinter()) {
            rksvServer(2, atrust.address());
            RKSVDepData first = payAndSign(suppe, bier), second = payAndSign(wein);
            String[] f1 = fields(first), f2 = fields(second);
            assertEquals(0, first.mStatus);
            assertEquals(0, second.mStatus);
            assertEquals(Arrays.asList("R1-AT1", CASH_ID, "8,00", "6,00", atrust.serialHex(), atrust.serialHex()),
                    Arrays.asList(f1[1], f2[2], f1[5], f2[5], f1[11], f2[11]));
            // the turnover counter adds up (800, then 1400 cents), encrypted with the cash register's AES key
            assertEquals(RKSVUtils.encryptCTR(iv(f1[3]), 800, RKSVUtils.convertBase64KeyToSecretKey(AES), 8), f1[10]);
            assertEquals(RKSVUtils.encryptCTR(iv(f2[3]), 1400, RKSVUtils.convertBase64KeyToSecretKey(AES), 8), f2[10]);
            // each receipt chains to the one before: the first to the cash id, the second to the first's signature
            assertEquals(chain(CASH_ID), f1[12]);
            assertEquals(chain(first.mSignedJWSCompactRep), f2[12]);
            // Tische -> receipts: the newest receipt reprinted on an ESC/POS printer carries its tax line and its signature's QR data
            PosTest.query("UPDATE printer SET pr_addr=?, pr_type=?", printer.address(), PrintData.PRINTER_TYPE_ESC_POS);
            ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(0); // the till, as the pairing starts the server
            new File(Environment.getExternalStorageDirectory(), "micropos/db").mkdirs();
            Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
            PosTest.settle();
            PosTest.menu(tische, R.id.action_quittungen);
            Rechnungen screen = Robolectric.buildActivity(Rechnungen.class, shadowOf(tische).getNextStartedActivity()).setup().get();
            await(() -> screen.fragment.receiptAdapter.getGroupCount() == 2);
            screen.fragment.receiptAdapter.getGroupView(0, false, null, screen.fragment.receiptList).findViewById(R.id.textViewCheckBoxBonNr).performClick();
            shadowOf(screen).clickMenuItem(R.id.reprint_receipt);
            runService(PrintService.class);
            String qr = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(second.mSignedJWSCompactRep);
            await(() -> printer.text("CP858").contains(qr));
            assertTrue(printer.text("CP858"), printer.text("CP858").replaceAll("\\s+", " ").contains("MwSt 20.0% von 6.00 1.00"));
        }
    }

    @Test
    public void cardReaderWithoutCardMarksTheReceipt() throws Exception {
        rksvServer(0, "");
        // the ACS USB reader is attached and allowed; its stand-in has no card in the slot
        UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(reader, "mVendorId", 0x072F);
        ShadowUsbManager usb = shadowOf((UsbManager) PosTest.ctx.getSystemService(Context.USB_SERVICE));
        usb.addOrUpdateUsbDevice(reader, true);
        RKSVDepData d = payAndSign(suppe);
        // signed without the security device: status error, the signature part names the failure
        assertEquals(RKSVDepData.STATUS_SIG_ERROR, d.mStatus);
        assertEquals("Sicherheitseinrichtung ausgefallen",
                new String(RKSVUtils.base64Decode(d.mSignedJWSCompactRep.split("\\.")[2], true), StandardCharsets.UTF_8));
        assertEquals("4,50", fields(d)[5]);
        // the fiscal-failure broadcast to SQLActionReceiver
        await(() -> shadowOf(PosTest.ctx).getBroadcastIntents().stream().anyMatch(i -> "com.velralor.fiscalfailure".equals(i.getAction())));
    }

    @Test
    public void firstSignedReceiptAfterAFailureKeepsTheFailurePeriod() throws Exception {
        try (ATrustSignatureServer atrust = new ATrustSignatureServer("kasse7", "geheim")) {
            rksvServer(2, atrust.address());
            // the service keeps the first failure's time until a receipt is signed again: 3 h ago
            long failure = System.currentTimeMillis() - 3 * 3600000L;
            PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putLong(RKSVSignatureService.RKSV_LAST_FAILURE, failure).commit();
            String[] f = fields(payAndSign(suppe));
            // its broadcast (status true) reaches SQLActionExecuter through SQLActionReceiver
            Intent[] executer = new Intent[1];
            await(() -> {
                for (Intent i; executer[0] == null && (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; )
                    if (i.getIntExtra("action", -1) == 4) executer[0] = i;
                return executer[0] != null;
            });
            Robolectric.buildIntentService(SQLActionExecuter.class, executer[0]).create().handleIntent();
            // kept as an RKSV message from the first failure to the signed receipt, without the failure alert
            assertEquals(List.of("11|" + failure + "|" + f[4].replace('T', ' ') + "|" + f[3]),
                    PosTest.query("SELECT n_typ, n_data, n_zeit, n_info FROM nachrichten"));
            assertEquals(null, shadowOf(PosTest.ctx).getNextStartedActivity());
        }
    }

    @Test
    public void signedReceiptThatCannotBeStoredIsReportedAsFailure() throws Exception {
        try (ATrustSignatureServer atrust = new ATrustSignatureServer("kasse7", "geheim")) {
            rksvServer(2, atrust.address());
            Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
            db.HinzufuegenProdukte(suppe, null, null, 0, null, false, null, bar, normal, 1, null, 0, 0);
            db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, user, null, null, false, true, null, 0L);
            // another writer holds the shared database's command sequence while the receipt is signed
            assertTrue(PosTest.helper.startCommandSeq());
            runSignatureService();
            await(() -> shadowOf(PosTest.ctx).getBroadcastIntents().stream().anyMatch(i -> "com.velralor.fiscalfailure".equals(i.getAction())
                    && !((com.velralor.shareddb.databasehelper.SQLArgs) i.getSerializableExtra("arg_0")).status));
            PosTest.helper.closeCommandSeq();
            assertEquals(Arrays.asList((RKSVDepData) null), signatures());
        }
    }

    @Test
    public void startReceiptRegistersTheCashRegisterAtFinanzOnline() throws Exception {
        try (ATrustSignatureServer atrust = new ATrustSignatureServer("kasse7", "geheim");
             FinanzOnlineServer fon = new FinanzOnlineServer("123456789", "kassier", "pin99")) {
            rksvServer(2, atrust.address());
            // RKSV on; the FinanzOnline login and address of the settings; key, id and kind of the cash register as the configuration holds them
            PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putBoolean("pref_RKSVActivate", true).putBoolean("pref_DisableDemoMode", true)
                    .putString("pref_ConfigRKSV_webservice_tid", "123456789").putString("pref_ConfigRKSV_webservice_benid", "kassier")
                    .putString("pref_ConfigRKSV_webservice_pin", "pin99").putString("pref_ConfigRKSV_webservice_url", fon.address()).commit();
            Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
            db.setKonfigValue("aes_cashid", Cryption.encryptGlobal(AES), CASH_ID, null);
            db.setKonfigValue("devicetype_devicemac", "2", "", null);
            // Tische -> waiter settings -> RKSV functions -> start receipt: confirmed, printed on the one printer, signed, then FinanzOnline
            Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
            PosTest.settle();
            PosTest.menu(tische, R.id.action_kellnereinstellungen);
            KellnerEinstellungen settings = Robolectric.buildActivity(KellnerEinstellungen.class,
                    shadowOf(tische).getNextStartedActivityForResult().intent).setup().get();
            PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
            Preference start = fragment.findPreference("pref_RKSV_startbeleg");
            start.getOnPreferenceClickListener().onPreferenceClick(start);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            PosTest.settle();
            runSignatureService();
            await(() -> fon.receipts.size() == 1);
            assertEquals(AES, fon.cashRegisters.get(CASH_ID));
            assertEquals(List.of("AT1/" + Long.parseLong(atrust.serialHex(), 16) + "/HSM_DIENSTLEISTER"), fon.signatureDevices);
            // the start receipt: no amount, counter 0, chained to the cash id
            String[] receipt = fon.receipts.get(0).split("_");
            assertEquals(Arrays.asList(CASH_ID, "0,00", RKSVUtils.encryptCTR(iv(receipt[3]), 0, RKSVUtils.convertBase64KeyToSecretKey(AES), 8), chain(CASH_ID)),
                    Arrays.asList(receipt[2], receipt[5], receipt[10], receipt[12]));
            // the null receipt: signed, chained to the start receipt and sent to FinanzOnline
            Preference nullReceipt = fragment.findPreference("pref_RKSV_nullbeleg");
            nullReceipt.getOnPreferenceClickListener().onPreferenceClick(nullReceipt);
            PosTest.settle();
            runSignatureService();
            await(() -> fon.receipts.size() == 2);
            receipt = fon.receipts.get(1).split("_");
            assertEquals(Arrays.asList("0,00", chain(signatures().get(0).mSignedJWSCompactRep)), Arrays.asList(receipt[5], receipt[12]));
        }
    }

    /** A null receipt is due (new month) and no printer is set up: each start of Tische tries it again and reports the missing printer. */
    @Test
    public void nullReceiptWithoutPrinterIsTriedAtEachStart() throws Exception {
        rksvServer(0, "");
        PosTest.query("DELETE FROM printer");
        PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putInt("pref_rksv_new_month_cnt", 1).commit();
        for (int start = 0; start < 2; start++) {
            ShadowToast.reset();
            Robolectric.buildActivity(Tische.class).setup();
            PosTest.settle();
            assertTrue("start " + start, ShadowToast.showedToast(PosTest.ctx.getString(R.string.error_printerid)));
        }
    }

    @Test
    public void depExportHoldsTheSignatures() throws Exception {
        try (ATrustSignatureServer atrust = new ATrustSignatureServer("kasse7", "geheim")) {
            rksvServer(2, atrust.address());
            RKSVDepData first = payAndSign(suppe, bier), second = payAndSign(wein);
            // the day's database file as the app keeps it (exports/ExportTest)
            ServicePreferencesNew.getinstance(PosTest.ctx).setDbPath(PosTest.ctx, "/micropos/db");
            File dbDir = new File(Environment.getExternalStorageDirectory(), "micropos/db");
            dbDir.mkdirs();
            PosTest.query("PRAGMA wal_checkpoint(TRUNCATE)");
            Files.copy(PosTest.ctx.getDatabasePath("test_pos.db").toPath(), Paths.get(dbDir.getPath(), "2026-12-16_06-00-00__pos.db"));
            PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putBoolean("pref_DisableDemoMode", true).commit();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Tische menu: export, the day, format DEP (RKSV, json); the service the dialog starts runs until its toast
            Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
            PosTest.settle();
            PosTest.menu(tische, R.id.action_export);
            PosTest.settle();
            ExportDbDialog dlg = (ExportDbDialog) tische.getSupportFragmentManager().findFragmentByTag("ExportDBDialog");
            await(() -> dlg.fromSpinner.getCount() > 0);
            dlg.formatSpinner.setSelection(1);
            ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            PosTest.settle();
            Intent intent;
            do intent = shadowOf(PosTest.ctx).getNextStartedService();
            while (!ExportService.class.getName().equals(intent.getComponent().getClassName()));
            ShadowToast.reset();
            Robolectric.buildService(ExportService.class, intent).create().startCommand(0, 1);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(PosTest.ctx.getString(R.string.toast_successfull), ShadowToast.getTextOfLatestToast());
            File[] dep = new File(Environment.getExternalStorageDirectory(), "micropos/export").listFiles((d, n) -> n.endsWith("_DEP.json"));
            String json = new String(Files.readAllBytes(dep[0].toPath()), StandardCharsets.UTF_8);
            // the receipt group lists both receipts' signatures
            assertTrue(json, json.contains("\"Belege-kompakt\"") && json.contains(first.mSignedJWSCompactRep) && json.contains(second.mSignedJWSCompactRep));
        }
    }

    static byte[] iv(String receiptNo) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((CASH_ID + receiptNo).getBytes()), 16);
    }

    static String chain(String previous) throws Exception {
        return RKSVUtils.base64Encode(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(previous.getBytes()), 8), false);
    }
}
