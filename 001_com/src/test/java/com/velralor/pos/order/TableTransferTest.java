/*
 * Moves order lines between tables through Tische's table-change screen and reads the result back
 * from the table dialog's open sum and from the database. Each test books orders on table 7 with
 * orderBierAndWein, opens the Tischwechsel screen with openTransfer, then works its two lists:
 * lines ticked in the first list go to the second with moveToSecondButton. The confirm button
 * applies the move and finishes the screen, while the undo menu item puts the lines back before
 * anything is confirmed. Both lists are filled asynchronously, so every step waits on a group
 * count with await.
 */
package com.velralor.pos.order;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dialogs.TableDialogFragment;
import app.ui.TableTransferFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.gui.Tischwechsel;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Table change from Tische (Tischwechsel): one line of table 7 moved to table 8, then all of table 7. */
@RunWith(RobolectricTestRunner.class)
public class TableTransferTest {
    @Test
    public void lineThenWholeTableMoveToTable8() throws Exception {
        Tische tische = OrderEntryTest.tischeWithBackOffice();
        orderBierAndWein(tische);

        // one line: Bier is checked in table 7's order and moved to table 8
        TableTransferFragment change = openTransfer(tische);
        // Table 7 holds the one order just sent, and table 8 starts empty.
        await(() -> change.firstAdapter.getGroupCount() == 1 && change.secondAdapter.getGroupCount() == 0);
        // The group is expanded before its child row is built and ticked.
        change.firstList.expandGroup(0);
        View bier = change.firstAdapter.getChildView(0, 0, false, null, change.firstList);
        // Bier's row in the change screen shows its price in currency format, with empty columns
        // on either side.
        assertEquals(List.of("", "Bier", "$3.50", "", ""), PosTest.texts(bier));
        bier.findViewById(R.id.cbSingleProducttischWechsel).performClick();
        // Ticking one line is enough to enable the move button.
        assertTrue(change.moveToSecondButton.isEnabled());
        change.moveToSecondButton.performClick();
        await(() -> change.secondAdapter.getGroupCount() == 1);
        change.confirmButton.performClick();
        // Confirming finishes the Tischwechsel activity, so Tische is the screen that is checked
        // next.
        assertTrue(change.getActivity().isFinishing());
        await(() -> OrderEntryTest.table(tische, "Tisch 8").bestellungVorhanden);
        // Wein at 4 stays on table 7 and Bier at 3.5 is now on table 8.
        assertEquals(PreisRunden.PRunden(4), sum(tische, "Tisch 7"));
        assertEquals(PreisRunden.PRunden(3.5), sum(tische, "Tisch 8"));

        // the whole table: all of table 7 checked and moved
        TableTransferFragment all = openTransfer(tische);
        // Each table now holds one order.
        await(() -> all.firstAdapter.getGroupCount() == 1 && all.secondAdapter.getGroupCount() == 1);
        all.firstSelectAll.performClick();
        all.moveToSecondButton.performClick();
        // The moved order stays its own group beside table 8's existing one, so the second list
        // shows 2 groups.
        await(() -> all.firstAdapter.getGroupCount() == 0 && all.secondAdapter.getGroupCount() == 2);
        all.confirmButton.performClick();
        await(() -> !OrderEntryTest.table(tische, "Tisch 7").bestellungVorhanden);
        assertTrue(OrderEntryTest.table(tische, "Tisch 8").bestellungVorhanden);
        // Both lines are now on table 8: 3.5 + 4 = 7.5.
        assertEquals(PreisRunden.PRunden(7.5), sum(tische, "Tisch 8"));
        // Two orders exist in all, and both of them match _b_ziel_id=2.
        assertEquals(List.of("2|2"), PosTest.query("SELECT COUNT(*), SUM(_b_ziel_id=2) FROM bestellungen"));
    }

    /** Two orders of table 7, Bier of each moved to table 8 and undone: each Bier is back in its own order. */
    @Test
    public void undoPutsLinesOfTwoOrdersBackInTheirOwnOrder() throws Exception {
        Tische tische = OrderEntryTest.tischeWithBackOffice();
        // Two separate sends give table 7 two orders with Bier and Wein in each.
        for (int i = 0; i < 2; i++)
            orderBierAndWein(tische);

        TableTransferFragment change = openTransfer(tische);
        await(() -> change.firstAdapter.getGroupCount() == 2);
        for (int g = 0; g < 2; g++) {
            change.firstList.expandGroup(g);
            // Child 0 of each of the two groups is ticked.
            change.firstAdapter.getChildView(g, 0, false, null, change.firstList).findViewById(R.id.cbSingleProducttischWechsel).performClick();
        }
        change.moveToSecondButton.performClick();
        // The two ticked lines from two orders show as a single group in the second list.
        await(() -> change.secondAdapter.getGroupCount() == 1);
        shadowOf(change.getActivity()).clickMenuItem(R.id.menu_undo);
        await(() -> change.secondAdapter.getGroupCount() == 0);
        // Nothing was confirmed, so the state is read from bestellungen_produkte_tmp: each order
        // again has 2 lines with 2 distinct products, and neither Bier landed in the other order.
        assertEquals(List.of("2|2", "2|2"), PosTest.query("SELECT COUNT(*), COUNT(DISTINCT _bp_produkt) FROM bestellungen_produkte_tmp GROUP BY _bp_bestellung"));
    }

    /** Table 7's order screen: Bier and Wein booked and sent. */
    private static void orderBierAndWein(Tische tische) throws Exception {
        Bestellung screen = OrderEntryTest.openOrder(tische, "Tisch 7");
        OrderEntryTest.clickProduct(screen, "Bier");
        OrderEntryTest.clickProduct(screen, "Wein");
        screen.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();
    }

    /** Tische's table change: the menu item, then the source and the target table. */
    static TableTransferFragment openTransfer(Tische tische) {
        // The menu item puts Tische into the mode where the next two table taps pick the source
        // table and then the target table.
        PosTest.menu(tische, R.id.action_entsperren);
        ((ViewGroup) OrderEntryTest.find(tische.getWindow().getDecorView(), "Tisch 7")).getChildAt(0).performClick();
        ((ViewGroup) OrderEntryTest.find(tische.getWindow().getDecorView(), "Tisch 8")).getChildAt(0).performClick();
        settle();
        // The intent Tische recorded is used to build the Tischwechsel activity directly.
        return Robolectric.buildActivity(Tischwechsel.class, shadowOf(PosTest.ctx).getNextStartedActivity()).setup().get().transferFragment;
    }

    /** The open sum Tische's table dialog shows for the table (long click on it). */
    static String sum(Tische tische, String table) {
        ((ViewGroup) OrderEntryTest.find(tische.getWindow().getDecorView(), table)).getChildAt(0).performLongClick();
        settle();
        TableDialogFragment dialog = (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
        TextView total = dialog.paymentGroup.findViewById(R.id.total_sum);
        // The sum text is filled later than the dialog itself, so the test waits until it is not
        // empty.
        await(() -> total.getText().length() > 0);
        String sum = total.getText().toString();
        // The dialog is dismissed so the next call finds a new "TischDialog" by its tag.
        dialog.dismiss();
        settle();
        return sum;
    }
}
