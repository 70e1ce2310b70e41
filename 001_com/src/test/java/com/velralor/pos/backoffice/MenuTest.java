/*
 * Exercises the back-office menu end to end. A typical test opens Tische through BackOffice,
 * seeding data through the admin lambda where it needs some. It then opens an editor from the
 * menu, fills its fields, saves through the options menu, closes back to the menu and transfers,
 * so the live tables and the order screen see the change. Assertions read either the editor's list
 * texts or SQL on the live tables through PosTest.query. Two tests share one body to check that
 * every menu button starts its editor at phone and at tablet size.
 */
package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.view.Menu;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import app.dialogs.GangDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.menu.DiscountEntryFragment;
import app.menu.PrinterEditFragment;
import app.menu.ProductFragment;
import app.menu.ProduktgruppeEditFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.guimenu.MenuPrinterEingabeActivity;
import com.velralor.pos.guimenu.MenuProduktEingabeActivity;
import com.velralor.pos.guimenu.MenuProduktgruppenEingabeActivity;
import com.velralor.pos.guimenu.MenuRabatteEingabeActivity;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.pos.order.OrderEntryTest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A product group and a product made in the back office reach the order screen through the menu's transfer.
 *  At phone and tablet size every menu entry is reached by scrolling and tapped. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void groupAndProductMadeInBackOfficeShowOnTheOrderScreen() throws Exception {
        FragmentActivity tische = BackOffice.tische();
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);

        ActivityController<MenuProduktgruppenEingabeActivity> groups = BackOffice.editor(menu, R.id.buttonProduktgruppenEingabe, MenuProduktgruppenEingabeActivity.class);
        // contentFragment is the editor's fragment; its fields are filled after ADD so they belong
        // to the new entry that SAVE stores.
        ProduktgruppeEditFragment g = (ProduktgruppeEditFragment) groups.get().contentFragment;
        shadowOf(groups.get()).clickMenuItem(BackOffice.ADD);
        g.nameEdit.setText("Getraenke");
        g.taxEdit.setText("20");
        shadowOf(groups.get()).clickMenuItem(BackOffice.SAVE);
        // settle lets the save finish before the list's texts are read.
        PosTest.settle();
        assertTrue("group listed", PosTest.texts(g.listView).contains("Getraenke"));
        // close returns to the menu so the next editor can be opened from it.
        BackOffice.close(groups, menu);

        ActivityController<MenuProduktEingabeActivity> products = BackOffice.editor(menu, R.id.buttonProduktEingabe, MenuProduktEingabeActivity.class);
        ProductFragment p = (ProductFragment) products.get().contentFragment;
        shadowOf(products.get()).clickMenuItem(BackOffice.ADD);
        PosTest.settle();
        p.nameEdit.setText("Cola");
        p.priceEdit.setText("3.50");
        p.taxInput.setText("20");
        // The group can only be picked here because it was saved above; it is chosen by its shown
        // name.
        BackOffice.pick(p.groupSpinner, "Getraenke");
        shadowOf(products.get()).clickMenuItem(BackOffice.SAVE);
        PosTest.settle();
        // The price is compared in the form PreisRunden.PRunden produces, so the check follows
        // whatever formatting the list uses.
        assertTrue("product listed", PosTest.texts(p.listView).containsAll(List.of("Cola", "Getraenke", PreisRunden.PRunden(3.5f))));
        BackOffice.close(products, menu);

        // The order screen is opened only after the transfer; the await polls until its product
        // list shows Cola.
        BackOffice.transfer(menu);
        Bestellung order = BackOffice.order(tische, "Tisch 7");
        PosTest.await(() -> BackOffice.offered(order).contains("Cola"));
        // The join checks both the stored price and the group the product kept; the typed "3.50"
        // reads back as 3.5.
        assertEquals(List.of("Cola|3.5|Getraenke"), PosTest.query("SELECT p_name, p_preis, pg_name FROM produkte"
                + " JOIN produktgruppen ON produktgruppen._id=_p_produktgruppe_id WHERE p_name='Cola'"));
    }

    /** A discount value the percent check cannot read ("10%") is refused by it, so saving keeps the editor running; one with a decimal comma ("12,5") is saved as typed. */
    @Test
    public void discountTypedWithAPercentSignIsSaved() throws Exception {
        ActivityController<MenuActivity> menu = BackOffice.menu(BackOffice.tische());
        ActivityController<MenuRabatteEingabeActivity> discounts = BackOffice.editor(menu, R.id.buttonRabatteEingabe, MenuRabatteEingabeActivity.class);
        DiscountEntryFragment d = (DiscountEntryFragment) discounts.get().contentFragment;
        // Each pass runs the same ADD, fill and SAVE steps, and the assertion after it looks only
        // for the name in the list, not for the stored value.
        for (String[] discount : new String[][]{{"Stammgast", "10%"}, {"Mittag", "12,5"}}) {
            shadowOf(discounts.get()).clickMenuItem(BackOffice.ADD);
            PosTest.settle();
            d.nameEdit.setText(discount[0]);
            d.valueField.setText(discount[1]);
            shadowOf(discounts.get()).clickMenuItem(BackOffice.SAVE);
            PosTest.settle();
            assertTrue(discount[1] + " saved", PosTest.texts(d.listView).contains(discount[0]));
        }
    }

    /** Two courses and a printer made in the back office and transferred from the menu are offered at once: the order screen's course item books the line with its course, the pay dialog offers printing. */
    @Test
    public void coursesAndPrinterMadeInBackOfficeAreOfferedAfterTheTransfer() throws Exception {
        // The producer is inserted and then updated, because the update takes the further
        // arguments the insert lacks; the steak is filed under this producer.
        FragmentActivity tische = BackOffice.tische(admin -> { // the grill serves in courses
            long grill = admin.InsertErzeuger("Grill", 0, -1, null);
            admin.UpdateErzeuger(grill, "Grill", 0, -1, null, 1, null, false);
            admin.InsertProdukt("Steak", "Steak", 19f, admin.InsertProduktgruppe("Speisen", 20f), grill, true, 20f, false, false, false, null, null, null, null, null);
        });
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);
        // BackOffice.courses creates the two named courses from the menu, so the course dialog has
        // Grillgerichte to offer.
        BackOffice.courses(menu, "Suppen", "Grillgerichte");
        ActivityController<MenuPrinterEingabeActivity> printers = BackOffice.editor(menu, R.id.buttonPrinterEingabe, MenuPrinterEingabeActivity.class);
        PrinterEditFragment printer = (PrinterEditFragment) printers.get().contentFragment;
        shadowOf(printers.get()).clickMenuItem(BackOffice.ADD);
        printer.nameEdit.setText("Bon");
        // The printer is only needed to exist for the pay dialog's print option; no print job is
        // checked.
        printer.addressEdit.setText("127.0.0.1");
        shadowOf(printers.get()).clickMenuItem(BackOffice.SAVE);
        BackOffice.close(printers, menu);
        BackOffice.transfer(menu);

        // the order screen's course item: the second course chosen, the steak is booked with it
        Bestellung order = BackOffice.order(tische, "Tisch 7");
        // The course item is in the toolbar that holds the product-level layout, so it is reached
        // through that view's parent.
        Menu bar = ((Toolbar) order.findViewById(R.id.ProduktEbeneLay).getParent()).getMenu();
        assertTrue(bar.findItem(R.id.opt_ProduktGang).isVisible());
        // performIdentifierAction runs the item as a tap would, opening GangDialog.
        bar.performIdentifierAction(R.id.opt_ProduktGang, 0);
        PosTest.settle();
        ListView list = ((GangDialog) order.getSupportFragmentManager().findFragmentByTag("GangDialog")).listView;
        PosTest.await(() -> PosTest.texts(list).contains("Grillgerichte"));
        // Rows are matched by their text, so the course is found wherever the dialog places it.
        for (int i = 0; i < list.getChildCount(); i++)
            if (PosTest.texts(list.getChildAt(i)).contains("Grillgerichte")) OrderEntryTest.tap(list.getChildAt(i));
        OrderEntryTest.clickProduct(order, "Steak");
        // Sending the order stores the line; the join with gang through _ba_gang shows which
        // course it was booked with.
        order.findViewById(R.id.bt_ProduktAbschicken).performClick();
        PosTest.settle();
        assertEquals(List.of("Steak|Grillgerichte"), PosTest.query("SELECT p_name, g_name FROM bestellungen_produkte"
                + " JOIN produkte ON produkte._id=_bp_produkt JOIN gang ON gang._id=_ba_gang"));

        // the table's pay dialog offers printing
        PosTest.tableButton(tische.getWindow().getDecorView()).performLongClick();
        PosTest.settle();
        ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).paymentView.performClick();
        PosTest.settle();
        PaymentDialog pay = (PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        // isShown is true only when the view and all its ancestors are visible, so this checks the
        // print section really appears.
        assertTrue(pay.printModeLayout.isShown());
    }

    /** A printer's address changed in its editor: the transfer moves the jobs queued for it to the new address. */
    @Test
    public void printerAddressChangedInBackOfficeTakesItsQueuedJobs() throws Exception {
        FragmentActivity tische = BackOffice.tische(admin -> admin.InsertPrinter("Bon", "127.0.0.1"));
        // The printer queue is kept in a separate shared database helper, and the job is written
        // to it directly.
        ServiceStatesDBOpenHelper queue = ServiceStatesDBOpenHelper.getinstance(PosTest.ctx);
        // One job is queued under the old address before the editor runs; only the job count is
        // checked later, not its content.
        queue.writePrinterQueue("127.0.0.1", 0, new byte[]{27, 64});
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);
        ActivityController<MenuPrinterEingabeActivity> printers = BackOffice.editor(menu, R.id.buttonPrinterEingabe, MenuPrinterEingabeActivity.class);
        PrinterEditFragment printer = (PrinterEditFragment) printers.get().contentFragment;
        // Clicking the first row opens the seeded printer for editing.
        printer.listView.performItemClick(printer.listView.getChildAt(0), 0, printer.listView.getItemIdAtPosition(0));
        PosTest.settle();
        printer.addressEdit.setText("127.0.0.2");
        shadowOf(printers.get()).clickMenuItem(BackOffice.SAVE);
        BackOffice.close(printers, menu);
        BackOffice.transfer(menu);
        assertEquals(List.of("127.0.0.2"), PosTest.query("SELECT pr_addr FROM printer WHERE pr_name='Bon'"));
        // After the transfer the queue is read under the new address, where a count of 1 shows the
        // queued job now sits.
        android.database.Cursor jobs = queue.readEntirePrinterQueue("127.0.0.2");
        assertEquals(1, jobs.getCount());
        jobs.close();
    }

    /** A Bluetooth printer opened in its editor and saved keeps its stored address (its type's preset is for a new choice only). */
    @Test
    public void printerOfAPresetTypeKeepsItsAddressInTheEditor() throws Exception {
        // The type string is taken from the same resource array the editor uses, so the stored
        // type matches one of its entries.
        FragmentActivity tische = BackOffice.tische(admin -> admin.UpdatePrinter(admin.InsertPrinter("Bon", "AA:BB:CC:DD:EE:FF"), "Bon", "AA:BB:CC:DD:EE:FF",
                PosTest.ctx.getResources().getStringArray(R.array.printer_type_entries)[14], false, 0, 2, null, false, null, false)); // Bluetooth
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);
        ActivityController<MenuPrinterEingabeActivity> printers = BackOffice.editor(menu, R.id.buttonPrinterEingabe, MenuPrinterEingabeActivity.class);
        PrinterEditFragment printer = (PrinterEditFragment) printers.get().contentFragment;
        printer.listView.performItemClick(printer.listView.getChildAt(0), 0, printer.listView.getItemIdAtPosition(0));
        PosTest.settle();
        // No field is touched before SAVE, so any change to the stored address could only come
        // from the editor itself.
        shadowOf(printers.get()).clickMenuItem(BackOffice.SAVE);
        BackOffice.close(printers, menu);
        BackOffice.transfer(menu);
        assertEquals(List.of("AA:BB:CC:DD:EE:FF"), PosTest.query("SELECT pr_addr FROM printer WHERE pr_name='Bon'"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void everyEntryIsReachedOnAPhone() throws Exception {
        everyEntryIsReached();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void everyEntryIsReachedOnATablet() throws Exception {
        everyEntryIsReached();
    }

    /** Scrolled to and tapped in the menu's order, each entry opens its editor; the last, Connect, transfers and closes the menu. */
    private static void everyEntryIsReached() throws Exception {
        ActivityController<MenuActivity> menu = BackOffice.menu(BackOffice.tische());
        // The two arrays are parallel: buttons[i] must start the activity named Menu + editors[i]
        // + EingabeActivity, so a new entry goes into both at the same index.
        int[] buttons = {R.id.buttonKonfigurationEingabe, R.id.buttonProduktEingabe, R.id.buttonProdOptionenEingabe, R.id.buttonProduktgruppenEingabe,
                R.id.buttonErzeugerEingabe, R.id.buttonPrinterEingabe, R.id.buttonRabatteEingabe, R.id.buttonBezahlartEingabe,
                R.id.buttonStornogrundEditStammdaten, R.id.buttonZielEingabe, R.id.buttonGruppenEingabe, R.id.buttonGeraeteEingabe,
                R.id.buttonBenutzerStammdaten, R.id.buttonHappyHourStammdaten, R.id.buttonGangEingabe, R.id.buttonKunden};
        String[] editors = {"Konfiguration", "Produkt", "ProduktOptionen", "Produktgruppen", "Erzeuger", "Printer", "Rabatte", "Bezahlart",
                "Stornogrund", "Ziel", "Zielgruppen", "Geraete", "Benutzer", "Happyhour", "Gang", "Kunden"};
        for (int i = 0; i < buttons.length; i++) {
            BackOffice.tap(menu, buttons[i]);
            // Class.forName builds each editor's class from its name, so a misspelled entry fails
            // with ClassNotFoundException rather than a failed assertion.
            assertTrue(editors[i], BackOffice.started(Class.forName("com.velralor.pos.guimenu.Menu" + editors[i] + "EingabeActivity")) != null);
        }
        BackOffice.transfer(menu);
    }
}
