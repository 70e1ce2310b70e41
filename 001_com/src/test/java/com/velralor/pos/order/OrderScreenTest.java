package com.velralor.pos.order;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static com.velralor.pos.order.OrderEntryTest.clickProduct;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import app.dialogs.PaymentDialog;
import app.ui.OrderFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Tische;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order screen's panes, its basket list and the change box after a payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {
    /** The product page holds groups and products side by side: the group list shows both groups; a tap on one shows its products, whose tab keeps the group's name. */
    @Test
    public void groupsAndProductsSideBySide() throws Exception {
        Bestellung screen = OrderEntryTest.openOrder(OrderEntryTest.tischeWithBackOffice(admin -> {
            long drinks = admin.InsertProduktgruppe("Getränke", 20f);
            admin.UpdateProdukt(PosTest.product(admin, "Cola", 3f), "Cola", "Cola", 3f, drinks, admin.InsertErzeuger("Schank", 0, -1, null),
                    true, 20f, false, false, false, null, null, null, false, null, null, 0, null, false);
        }), "Tisch 7");
        View page = screen.getWindow().getDecorView();
        await(() -> OrderEntryTest.tile(page, "Getränke") != null && OrderEntryTest.tile(page, "Bier") != null);
        assertEquals(List.of("Speisen"), PosTest.texts(OrderEntryTest.tile(page, "Speisen")));
        assertNull(OrderEntryTest.tile(page, "Cola")); // the first group's products show
        OrderEntryTest.tap(OrderEntryTest.tile(page, "Getränke"));
        clickProduct(screen, "Cola");
        await(() -> PosTest.texts(screen.findViewById(R.id.ProduktAuswahlSumme)).contains(PreisRunden.PRunden(3)));
        assertEquals("Getränke", screen.orderFragment.produktGruppenTitles[2 - OrderFragment.tabOffset]);
    }

    /** A basket line the waiter expanded stays expanded when the basket is reloaded by the next product. */
    @Test
    public void expandedLineStaysExpanded() throws Exception {
        Bestellung screen = OrderEntryTest.openOrder(OrderEntryTest.tischeWithBackOffice(), "Tisch 7");
        clickProduct(screen, "Schnitzel");
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = (ListView) PosTest.views(options.getWindow().getDecorView(), R.id.po_items_list).get(0);
        list.getAdapter().getView(0, null, list).performClick(); // Pommes, the one group's choice saves the dialog
        screen.findViewById(R.id.handle_button).performClick(); // the slider shows the basket
        ExpandableListView lines = screen.orderFragment.getView().findViewById(R.id.Produktliste);
        await(() -> lines.getExpandableListAdapter().getGroupCount() == 1);
        assertFalse(lines.isGroupExpanded(0)); // collapsed by default
        lines.performItemClick(null, 0, lines.getExpandableListAdapter().getGroupId(0));
        clickProduct(screen, "Bier");
        await(() -> lines.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(List.of("Bier false", "Schnitzel true"), List.of(line(lines, 0), line(lines, 1)));
    }

    /** After a payment with change the change box shows (sent on the app's bus to the screen that is open). */
    @Test
    public void changeBoxAfterPayment() throws Exception {
        Tische tische = OrderEntryTest.tischeWithBackOffice();
        Bestellung screen = OrderEntryTest.openOrder(tische, "Tisch 7");
        clickProduct(screen, "Bier");
        screen.findViewById(R.id.bt_ProduktBezahlen).performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        pay.givenEdit.setValue(1000);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("3.5|6.5"), PosTest.query("SELECT r_sum, r_change FROM rechnungen"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tische); // the order screen is closed, Tische is back
        await(() -> ShadowToast.showedToast(PosTest.ctx.getString(R.string.change_money_title) + " " + PreisRunden.PRunden(6.5f)));
    }

    /** The product columns a waiter chooses in the settings (from Tische's menu) are the tile columns of the order screen: 4 on a phone, 3 on a tablet. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void productColumnsChosenOnPhone() throws Exception {
        productColumns("4", 4);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void productColumnsChosenOnTablet() throws Exception {
        productColumns("3", 3);
    }

    private static void productColumns(String value, int columns) throws Exception {
        Tische tische = OrderEntryTest.tischeWithBackOffice();
        // the waiter settings from Tische's menu: the product columns chosen; Tische starts anew, its table opens the order screen
        Tische rebuilt = com.velralor.pos.settings.WaiterSettingsTest.choose(tische, "pref_ListeProduktSpalten", value);
        await(() -> OrderEntryTest.find(rebuilt.getWindow().getDecorView(), "Tisch 7") != null);
        Bestellung screen = OrderEntryTest.openOrder(rebuilt, "Tisch 7");
        View[] bier = new View[1];
        await(() -> (bier[0] = OrderEntryTest.tile(screen.getWindow().getDecorView(), "Bier")) != null);
        GridView grid = (GridView) bier[0].getParent();
        assertEquals(columns, grid.getNumColumns());
        assertTrue(bier[0].getWidth() * columns <= grid.getWidth() && bier[0].getWidth() * (columns + 1) > grid.getWidth());
    }

    /** The basket line's product name and whether it is expanded. */
    private static String line(ExpandableListView lines, int group) {
        List<String> texts = PosTest.texts(lines.getExpandableListAdapter().getGroupView(group, false, null, lines));
        return texts.get(3) + " " + lines.isGroupExpanded(group);
    }
}
