/*
 * Books a two-line order on table 7 directly through the database layer, then opens the pay screen
 * from Tische's table dialog. It pays one ticked line with a discount picked in the payment
 * dialog. A SQL query then checks that the chosen discount is stored only on the paid line.
 */
package com.velralor.pos.payment;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Tische;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The table dialog's discount mode of the pay screen: a discount chosen there reaches the order's lines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class DiscountTest {

    @Test
    public void discountSetOnPayScreenReachesOrderLines() throws Exception {
        PosTest.startServer();
        // The back-office database is reset, so the data below is all that exists.
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        long table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long[] products = {PosTest.product(admin, "Cola", 3.5f), PosTest.product(admin, "Bier", 4.0f)};
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        // This is the only discount inserted, and the dialog later picks it at position 0.
        admin.InsertRabatte("Stammgast", 10f);
        // The back-office data is copied into the order database before any booking uses it.
        PosTest.transfer(admin);
        // The session user is set before booking, and the same id is also passed to the
        // transaction.
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        for (long p : products) db.HinzufuegenProdukte(p, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        // Both product lines are closed as one order on the table created above.
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);

        // Tische: long click on the table, then the dialog's discount button opens the pay screen in mode 3
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        TableDialogFragment dlg = (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
        dlg.btnPayAll.performClick();
        // The activity Tische started is captured here and built by hand as the pay screen.
        Intent intent = shadowOf(tische).getNextStartedActivity();
        BezahlenStornieren screen = Robolectric.buildActivity(BezahlenStornieren.class, intent).setup().get();
        // The pay list fills asynchronously, so the test waits for its two groups, Cola and Bier.
        await(() -> screen.cancelFragment.adapter != null && screen.cancelFragment.adapter.getGroupCount() == 2);

        // tick Cola, choose "Stammgast" in the pay dialog and confirm
        PosTest.views(screen.cancelFragment.Liste, R.id.Bezahl_Checkbox).get(0).performClick();
        screen.cancelFragment.payButton.performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        // Clicking item 0 selects "Stammgast" in the dialog's discount list.
        pay.rabattList.performItemClick(null, 0, pay.rabattList.getItemIdAtPosition(0));
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // The lines are ordered by their id, which follows booking order, so Cola comes first:
        // only Cola gets the discount, while Bier's _ba_rabatte finds no match in the LEFT JOIN
        // and shows as '-'.
        assertEquals(List.of("Cola|Stammgast", "Bier|-"), query("SELECT p_name, COALESCE(ra_name, '-') FROM bestellungen_produkte"
                + " JOIN produkte ON produkte._id=_bp_produkt LEFT JOIN rabatte ON rabatte._id=_ba_rabatte ORDER BY bestellungen_produkte._id"));
    }

}
