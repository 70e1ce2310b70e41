package com.velralor.pos.payment;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import app.dialogs.PaymentDialog;
import app.dialogs.StornoDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.order.OrderEntryTest;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paying part of a table's order from the table dialog: the paid lines leave the table on one receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // a tablet: the pay screen's list gets room beside its buttons
public class PaymentTest {
    private Application ctx;
    private long table, user, tee;
    private Tische tische;

    @Before
    public void bookThreeLines() throws Exception {
        PosTest.startServer();
        ctx = PosTest.ctx;
        // back office: waiter, table, three products, cash and card, no discount
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        user = PosTest.user(admin, "Anna", 1234);
        table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long[] products = {PosTest.product(admin, "Cola", 3.5f), PosTest.product(admin, "Wasser", 2.0f), PosTest.product(admin, "Bier", 4.0f)};
        tee = PosTest.product(admin, "Tee", 0.53f); // not on the table; as a float 0.53 lies just below its cent
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        admin.InsertBezahlart("Karte");
        admin.InsertRabatte("Kein Rabatt", 0f);
        admin.InsertStornogrund("Falsch gebucht");
        admin.InsertStornogrund("Gast geht");
        PosTest.transfer(admin);
        UserSession.getInstance(ctx).setUserId(user);
        // the order on the table, as the order screen sends it (an unsplit table is part -1)
        Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);
        for (long p : products) db.HinzufuegenProdukte(p, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
    }

    /** Tische: long click on the table opens the table dialog. */
    private TableDialogFragment tableDialog() {
        tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        TableDialogFragment dlg = (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
        assertEquals(9.5f, dlg.totalPrice, 0.001f); // the open lines' total
        OrderEntryTest.tap(dlg.reloadText); // "all orders" lists the table's order with its total
        assertTrue(PosTest.texts(dlg.getDialog().findViewById(R.id.tischdlg_list)).contains(PreisRunden.PRunden(9.5f)));
        return dlg;
    }

    /** The table dialog's "pay open items" opens the pay screen. */
    private BezahlenStornieren payScreen() {
        TableDialogFragment dlg = tableDialog();
        assertTrue(dlg.btnPaySingle.isEnabled());
        dlg.btnPaySingle.performClick(); // pay open items
        Intent intent = shadowOf(tische).getNextStartedActivity();
        BezahlenStornieren screen = Robolectric.buildActivity(BezahlenStornieren.class, intent).setup().get();
        await(() -> screen.cancelFragment.adapter != null && screen.cancelFragment.adapter.getGroupCount() == 3);
        return screen;
    }

    /** Ticks the first two lines (Cola, Wasser), pays them in cash with 10.00 given. */
    private static void payTwoLines(BezahlenStornieren screen) {
        List<View> boxes = PosTest.views(screen.cancelFragment.Liste, R.id.Bezahl_Checkbox);
        boxes.get(0).performClick();
        boxes.get(1).performClick();
        screen.cancelFragment.payButton.performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        pay.givenEdit.setValue(1000);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> screen.cancelFragment.adapter.getGroupCount() == 1);
    }

    @Test
    public void twoLinesPaidInCash() {
        payTwoLines(payScreen());
        // one receipt with the sum and the change holds the two paid lines; the third stays open
        assertEquals(List.of("5.5|4.5"), query("SELECT r_sum, r_change FROM rechnungen"));
        assertEquals(List.of("Cola|1|1", "Wasser|1|1", "Bier|0|0"), query("SELECT p_name, bp_bezahlt, COALESCE(_r_nummer, 0)>0 FROM bestellungen_produkte"
                + " JOIN produkte ON produkte._id=_bp_produkt ORDER BY bestellungen_produkte._id"));
    }

    @Test
    public void allOpenLinesPaidFromTableDialog() {
        tableDialog().paymentView.performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        ListView types = pay.bezahlartList;
        assertEquals(List.of("Bar", "Karte"), PosTest.texts(types)); // the payment types to choose from, each row whole in the list
        assertTrue(types.getChildAt(1).getBottom() <= types.getHeight());
        OrderEntryTest.tap(types.getChildAt(1)); // a tap on "Karte" where it shows chooses it
        assertTrue(((Checkable) types.getChildAt(1)).isChecked());
        pay.givenEdit.setValue(1000);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // the dialog's total is the table's open total: one receipt of 9.50 with 0.50 change holds all three lines, paid by card
        assertEquals(List.of("9.5|0.5|3|Karte"), query("SELECT r_sum, r_change, COUNT(*), ba_name FROM rechnungen"
                + " JOIN bestellungen_produkte ON _r_nummer=rechnungen._id AND bp_bezahlt=1 JOIN bezahlart ON bezahlart._id=_ba_bezahlart"));
    }

    /** Tee (0.53) added to the table and paid alone: one cent short is refused, the exact amount is taken. */
    @Test
    public void oneCentShortIsRefused() {
        Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);
        db.HinzufuegenProdukte(tee, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
        tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).btnPaySingle.performClick();
        BezahlenStornieren screen = Robolectric.buildActivity(BezahlenStornieren.class, shadowOf(tische).getNextStartedActivity()).setup().get();
        await(() -> screen.cancelFragment.adapter != null && screen.cancelFragment.adapter.getGroupCount() == 4);
        PosTest.views(screen.cancelFragment.Liste, R.id.Bezahl_Checkbox).get(3).performClick();
        screen.cancelFragment.payButton.performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        pay.givenEdit.setValue(52);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("0"), query("SELECT COUNT(*) FROM rechnungen"));
        pay.givenEdit.setValue(53);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> screen.cancelFragment.adapter.getGroupCount() == 3);
        assertEquals(List.of("0.53|0|Tee"), query("SELECT r_sum, r_change, p_name FROM rechnungen"
                + " JOIN bestellungen_produkte ON _r_nummer=rechnungen._id JOIN produkte ON produkte._id=_bp_produkt"));
    }

    /** The process ends while the cancel dialog is open: the pay screen started again from its saved state shows the dialog with the reasons. */
    @Test
    public void cancelDialogRestoredAfterProcessRestart() {
        BezahlenStornieren screen = payScreen();
        PosTest.views(screen.cancelFragment.Liste, R.id.Bezahl_Checkbox).get(0).performClick();
        screen.cancelFragment.cancelButton.performClick();
        settle();
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        StornoDialog.contextRef = null; // a new process: the dialog's static fields start empty
        StornoDialog.listener = null;
        StornoDialog.callback = null;
        BezahlenStornieren again = Robolectric.buildActivity(BezahlenStornieren.class, screen.getIntent()).setup(state).get();
        StornoDialog storno = (StornoDialog) again.getSupportFragmentManager().findFragmentByTag("StornoDialog");
        await(() -> storno.listView.getCount() == 2); // Falsch gebucht, Gast geht
    }

    @Test
    public void lastLineCancelledWithReason() {
        BezahlenStornieren screen = payScreen();
        payTwoLines(screen);
        PosTest.views(screen.cancelFragment.Liste, R.id.Bezahl_Checkbox).get(0).performClick();
        screen.cancelFragment.cancelButton.performClick();
        settle();
        StornoDialog storno = (StornoDialog) screen.getSupportFragmentManager().findFragmentByTag("StornoDialog");
        storno.listView.performItemClick(null, 1, storno.listView.getItemIdAtPosition(1)); // "Gast geht"
        ((AlertDialog) storno.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // the line is cancelled with its reason and a storno row; nothing is left open, so the pay screen closes
        assertTrue(screen.isFinishing());
        assertEquals(List.of("Bier|2|Gast geht"), query("SELECT p_name, bp_bezahlt, sg_name FROM bestellungen_produkte JOIN produkte ON produkte._id=_bp_produkt"
                + " JOIN stornogrund ON stornogrund._id=_ba_stornogrund"));
        assertEquals(List.of("Bier|1"), query("SELECT p_name, bps_qty FROM bestellungen_produkte_storno JOIN produkte ON produkte._id=_bps_produkt"));
        // the table is free: Tische's table query reports no open items (-1) for it
        Cursor c = Datenbankzugriff.getInstance(ctx).TischNichtBearbeitetBezahlt(false, -1);
        assertTrue(c.moveToFirst());
        assertEquals("Tisch 7|-1", c.getString(0) + "|" + c.getInt(2));
        c.close();
    }

}
