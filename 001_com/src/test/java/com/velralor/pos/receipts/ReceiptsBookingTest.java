package com.velralor.pos.receipts;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.PaymentMethodDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import app.ui.ReceiptsFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Rechnungen;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.pos.gui.StartPath;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The receipts screen: a day's database picked in its date list, and a debtor bon booked as paid. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsBookingTest {
    private long anna, bar, normal, tisch1, tisch2, suppe, wein;

    /** Anna's till: two tables, soup 4.50 and wine 6.00, cash, a customer. */
    private void till() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        anna = PosTest.user(admin, "Anna", 1234);
        long saal = admin.InsertZielgruppen("Saal");
        tisch1 = admin.InsertZiel("Tisch 1", 4, saal, 0);
        tisch2 = admin.InsertZiel("Tisch 2", 4, saal, 0);
        suppe = PosTest.product(admin, "Suppe", 4.5f);
        wein = PosTest.product(admin, "Wein", 6f);
        bar = admin.InsertBezahlart("Bar");
        admin.UpdateBezahlart(bar, "Bar", 0, null, false);
        normal = admin.InsertRabatte("Normal", 0f);
        admin.InsertKunden("Huber");
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(anna);
    }

    /** A line of the product on the table, paid (status 1) or only sent (0), closed as the pay screen does. */
    private void order(long table, long product, int status) {
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(product, null, null, 0, null, false, null, bar, normal, status, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, anna, null, null, false, true, null, 0L);
    }

    /** The app's database folder (micropos/db), whose day databases the screen's date list offers. */
    private static File dbFolder() {
        File dir = new File(VariantHelper.getExternalPath(PosTest.ctx), "micropos/db");
        dir.mkdirs();
        return dir;
    }

    private static Rechnungen receipts() {
        dbFolder();
        Rechnungen screen = Robolectric.buildActivity(Rechnungen.class, new Intent(PosTest.ctx, Rechnungen.class)).setup().get();
        settle();
        return screen;
    }

    private static List<String> row(ReceiptsFragment list, boolean bons, int i) {
        return PosTest.texts(bons ? list.bonAdapter.getGroupView(i, false, null, list.bonList) : list.receiptAdapter.getGroupView(i, false, null, list.receiptList));
    }

    /** Yesterday's database as the app keeps it: the live database copied to a dated file in micropos/db. */
    private static File yesterday() throws Exception {
        SQLiteDatabase live = PosTest.helper.getbackgroundwritabledb();
        live.rawQuery("PRAGMA wal_checkpoint(FULL)", null).close();
        File day = new File(dbFolder(), "2026-12-15_06-00-00__pos.db");
        Files.copy(new File(live.getPath()).toPath(), day.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return day;
    }

    /** The soup sent to table 1 and put on Huber's account: a bon of the paid line with its open debtor state. */
    private void debtorBon() {
        order(tisch1, suppe, 0);
        SQLiteDatabase live = PosTest.helper.getbackgroundwritabledb();
        String line = PosTest.query("SELECT _id FROM bestellungen_produkte").get(0), huber = PosTest.query("SELECT _id FROM kunden").get(0);
        live.execSQL("UPDATE bestellungen_produkte SET bp_bezahlt=1");
        live.execSQL("INSERT INTO bons (_id, bons_sequence, b_zeit, b_sum) VALUES (1, 1, '2026-12-15 12:00:00', 4.5)");
        live.execSQL("INSERT INTO bestellungen_produkte_bons (_id, _bpb_bestellungen_produkte, _bpb_bons) VALUES (1, ?, 1)", new Object[]{line});
        live.execSQL("INSERT INTO debitor_status (_id, ds_bezahlt, _ds_debitor_id, _ds_bon_id) VALUES (1, 0, ?, 1)", new Object[]{huber});
    }

    /** Ticks the listed bon, summarizes it and pays it cash in the payment type list; waits for its receipt. */
    private static void payBon(Rechnungen screen) {
        ReceiptsFragment list = screen.fragment;
        await(() -> list.bonAdapter.getGroupCount() == 1);
        assertEquals(1, list.bonAdapter.getGroup(0).getInt(7)); // open on the customer's account
        assertEquals(0, list.receiptAdapter.getGroupCount());
        list.bonAdapter.getGroupView(0, false, null, list.bonList).findViewById(R.id.textViewCheckBoxBonNr2).performClick();
        shadowOf(screen).clickMenuItem(R.id.summarize_receipt);
        settle();
        PaymentMethodDialog pay = (PaymentMethodDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlartDialog");
        await(() -> pay.listView.getCount() == 1);
        assertEquals(List.of("Bar"), PosTest.texts(pay.listView.getAdapter().getView(0, null, pay.listView)));
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.receiptAdapter.getGroupCount() == 1);
        List<String> receipt = row(list, false, 0);
        assertTrue(receipt.toString(), receipt.containsAll(List.of("Table: Tisch 1", PreisRunden.PRunden(4.5), "Huber", "Bar")));
        await(() -> list.bonAdapter.getGroupCount() == 1 && list.bonAdapter.getGroup(0).getInt(7) == 2); // the bon's debtor state: paid
    }

    @Test
    public void dayPickedInTheDateListShowsThatDaysReceipts() throws Exception {
        till();
        order(tisch1, suppe, 1);
        yesterday();
        order(tisch2, wein, 1);

        ReceiptsFragment list = receipts().fragment;
        await(() -> list.receiptAdapter.getGroupCount() == 2 && list.navigationAdapter.getCount() == 2);
        assertTrue(row(list, false, 0).toString(), row(list, false, 0).contains(PosTest.ctx.getString(R.string.current_data)));

        list.navigationSpinner.setSelection(1);
        await(() -> list.receiptAdapter.getGroupCount() == 1);
        String day = DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-15"));
        List<String> texts = row(list, false, 0);
        assertTrue(texts.toString(), texts.containsAll(List.of(day, "Table: Tisch 1")));

        // a search runs over today's data and the day databases, each under its date
        list.onQueryTextSubmit("Tisch");
        await(() -> list.receiptAdapter.getGroupCount() == 3);
        assertTrue(row(list, false, 0).contains(PosTest.ctx.getString(R.string.current_data)) && row(list, false, 2).contains(day));
    }

    @Test
    public void debtorBonBookedAsPaidShowsAsPaid() throws Exception {
        till();
        debtorBon();
        payBon(receipts());
        assertEquals(List.of("1|4.5"), PosTest.query("SELECT ds_bezahlt, r_sum FROM debitor_status JOIN rechnungen ON rechnungen._id=_ds_rechnungen_id"));
    }

    /** Two debtor bons with tips booked one by one (not summarized): each receipt gets its own bon's tip. */
    @Test
    public void debtorBonsBookedOneByOneKeepTheirOwnTip() throws Exception {
        till();
        order(tisch1, suppe, 0);
        order(tisch2, wein, 0);
        SQLiteDatabase live = PosTest.helper.getbackgroundwritabledb();
        List<String> lines = PosTest.query("SELECT _id FROM bestellungen_produkte ORDER BY _id");
        String huber = PosTest.query("SELECT _id FROM kunden").get(0);
        live.execSQL("UPDATE bestellungen_produkte SET bp_bezahlt=1");
        for (int i = 1; i <= 2; i++) {
            live.execSQL("INSERT INTO bons (_id, bons_sequence, b_zeit, b_sum, b_tip) VALUES (?, ?, '2026-12-15 12:00:00', ?, ?)", new Object[]{i, i, i == 1 ? 4.5 : 6, i});
            live.execSQL("INSERT INTO bestellungen_produkte_bons (_id, _bpb_bestellungen_produkte, _bpb_bons) VALUES (?, ?, ?)", new Object[]{i, lines.get(i - 1), i});
            live.execSQL("INSERT INTO debitor_status (_id, ds_bezahlt, _ds_debitor_id, _ds_bon_id) VALUES (?, 0, ?, ?)", new Object[]{i, huber, i});
        }
        Rechnungen screen = receipts();
        ReceiptsFragment list = screen.fragment;
        await(() -> list.bonAdapter.getGroupCount() == 2);
        for (int i = 0; i < 2; i++)
            list.bonAdapter.getGroupView(i, false, null, list.bonList).findViewById(R.id.textViewCheckBoxBonNr2).performClick();
        shadowOf(screen).clickMenuItem(R.id.summarize_receipt);
        settle();
        PaymentMethodDialog pay = (PaymentMethodDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlartDialog");
        await(() -> pay.listView.getCount() == 1);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.receiptAdapter.getGroupCount() == 2);
        assertEquals(List.of("4.5|1", "6|2"), PosTest.query("SELECT r_sum, r_tip FROM rechnungen ORDER BY r_sum"));
    }

    /** A bon of a day database picked in the date list is booked in that file; today's database is left as it was. */
    @Test
    public void bonOfAnEarlierDayBookedInItsDatabase() throws Exception {
        till();
        debtorBon();
        File day = yesterday();
        PosTest.helper.getbackgroundwritabledb().execSQL("DELETE FROM debitor_status");
        Rechnungen screen = receipts();
        await(() -> screen.fragment.navigationAdapter.getCount() == 2);
        screen.fragment.navigationSpinner.setSelection(1);
        settle();
        payBon(screen);
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(day.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(List.of("1|4.5"), PosTest.rows(d.rawQuery("SELECT ds_bezahlt, r_sum FROM debitor_status JOIN rechnungen ON rechnungen._id=_ds_rechnungen_id", null)));
        }
        assertEquals(List.of("0"), PosTest.query("SELECT COUNT(*) FROM rechnungen"));
    }

    /** From the launcher, a server started with no station: a checked cash receipt reopened from the screen's visible menu gives a credit note (r_refund) of minus its sum, its line again on the table. */
    @Test
    public void receiptReopenedGivesCreditNoteAndLinesBackOnTable() throws Exception {
        OrderUpActivity act = StartPath.launch();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(act.getApplicationContext());
        suppe = PosTest.product(admin, "Suppe", 4.5f);
        bar = admin.InsertBezahlart("Bar");
        admin.UpdateBezahlart(bar, "Bar", 0, null, false);
        normal = admin.InsertRabatte("Normal", 0f);
        Tische start = (Tische) StartPath.toTische(act, 1234); // the start: journal, pairing (no station), Anna's PIN
        PosTest.ctx = (android.app.Application) act.getApplicationContext();
        PosTest.helper = OrderUpService.m_sdhlpr;
        anna = UserSession.getInstance(PosTest.ctx).userId;
        SQLiteDatabase live = PosTest.helper.getbackgroundwritabledb();
        live.execSQL("INSERT INTO rabatte (_id, ra_name, ra_wert) VALUES (9, 'Gutschrift', 200)"); // the refund discount and the reopen method, as the master data brings them
        live.execSQL("INSERT INTO stornogrund (_id, sg_name, sg_aktiv, sg_special_oeffnen) VALUES (9, 'Öffnen', 2, 1)");
        order(Long.parseLong(PosTest.query("SELECT _id FROM ziel").get(0)), suppe, 1);
        PosTest.menu(start, R.id.action_quittungen);
        Rechnungen screen = Robolectric.buildActivity(Rechnungen.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ReceiptsFragment list = screen.fragment;
        await(() -> list.receiptAdapter.getGroupCount() == 1);
        list.receiptAdapter.getGroupView(0, false, null, list.receiptList).findViewById(R.id.textViewCheckBoxBonNr).performClick();
        PosTest.menu(screen, R.id.rechnungen_reopen_receipt);
        await(() -> list.receiptAdapter.getGroupCount() == 2 && !list.loadingInProgress); // the list shows the credit note
        String receipts = "SELECT r_sum, r_refund, COUNT(*) FROM rechnungen JOIN bestellungen_produkte ON _r_nummer=rechnungen._id GROUP BY rechnungen._id ORDER BY rechnungen._id";
        assertEquals(List.of("4.5|0|1", "-4.5|1|1"), PosTest.query(receipts));
        // the reopen follow-up: the soup again open on Tisch 7, paid again from Tische's table dialog with a new receipt
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        PosTest.tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).paymentView.performClick();
        settle();
        ((AlertDialog) ((PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("4.5|0|1", "-4.5|1|1", "4.5|0|1"), PosTest.query(receipts));
    }
}
