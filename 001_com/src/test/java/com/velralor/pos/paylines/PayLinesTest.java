package com.velralor.pos.paylines;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static com.velralor.pos.PosTest.tableButton;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import app.ui.PaymentCancelFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Tische;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pay screen's lines as the table dialog's modes load them: paid lines stay out of paying and show in the view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PayLinesTest {

    @Test
    public void viewModeListsPaidAndOpenLines() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        long table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long[] products = {PosTest.product(admin, "Cola", 3.5f), PosTest.product(admin, "Bier", 4.0f)};
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        admin.InsertRabatte("Kein Rabatt", 0f);
        // Bier is ordered with the option Pommes 2.50
        long side = admin.newProduktGruppe(admin.getCreateMasterProduktOptionen(products[1]).mpoId, "Beilage");
        long fries = admin.InsertProduktOption("Pommes", 2.5f, -1, true, 20f, null, false, false, false, false, null);
        OrderUpDBLokalAdmin.getInstance(PosTest.ctx, false).getWritableDatabase().execSQL("INSERT INTO produkt_optionen_produkt_optionen_gruppe_tmp"
                + " (_popog_produkt_optionen_gruppe_id, _popog_produkt_optionen_id, popog_order) VALUES (?, ?, 1)", new Object[]{side, fries});
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(products[0], null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.HinzufuegenProdukte(products[1], null, List.of(fries), 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);

        // pay open items: tick Cola and pay it in cash
        BezahlenStornieren pay = payScreen(d -> d.btnPaySingle, 2);
        PosTest.views(pay.cancelFragment.Liste, R.id.Bezahl_Checkbox).get(0).performClick();
        pay.cancelFragment.payButton.performClick();
        settle();
        PaymentDialog dlg = (PaymentDialog) pay.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        dlg.givenEdit.setValue(500);
        ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> pay.cancelFragment.adapter.getGroupCount() == 1);

        // pay open items again: only Bier is offered, its row shows count, name and the price with its option, which shows under it expanded
        PaymentCancelFragment open = payScreen(d -> d.btnPaySingle, 1).cancelFragment;
        assertEquals(List.of("1 Bier " + PreisRunden.PRunden(6.5)), rows(open));
        open.Liste.expandGroup(0);
        await(() -> PosTest.texts(open.Liste).contains("Pommes\n"));
        // the view lists the paid line with its state beside the open one
        assertEquals(List.of("Cola|3.5|1", "Bier|6.5|0"), lines(payScreen(d -> d.btnPaySplit, 2).cancelFragment));
    }

    /** Tische: long click on the table, then the table dialog's button opens the pay screen with its groups. */
    private static BezahlenStornieren payScreen(Function<TableDialogFragment, Button> button, int groups) {
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        button.apply((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).performClick();
        BezahlenStornieren screen = Robolectric.buildActivity(BezahlenStornieren.class, shadowOf(tische).getNextStartedActivity()).setup().get();
        await(() -> screen.cancelFragment.adapter != null && screen.cancelFragment.adapter.getGroupCount() == groups);
        return screen;
    }

    /** The texts of each group row the pay screen's list shows (count, name, price). */
    private static List<String> rows(PaymentCancelFragment f) {
        List<String> out = new ArrayList<>();
        for (View name : PosTest.views(f.Liste, R.id.Bezahl_SpalteProdukt))
            out.add(String.join(" ", PosTest.texts((View) name.getParent())).trim());
        return out;
    }

    /** Name, price and state (bp_bezahlt) of each line the pay screen lists. */
    private static List<String> lines(PaymentCancelFragment f) {
        List<String> out = new ArrayList<>();
        for (int g = 0; g < f.adapter.getGroupCount(); g++)
            for (int c = 0; c < f.adapter.getChildrenCount(g); c++) {
                Cursor line = f.adapter.getChild(g, c);
                out.add(line.getString(1) + "|" + line.getString(2) + "|" + line.getInt(3));
            }
        return out;
    }
}
