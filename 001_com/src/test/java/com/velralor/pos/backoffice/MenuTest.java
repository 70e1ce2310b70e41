package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import androidx.fragment.app.FragmentActivity;
import app.menu.ProductFragment;
import app.menu.ProduktgruppeEditFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.guimenu.MenuProduktEingabeActivity;
import com.velralor.pos.guimenu.MenuProduktgruppenEingabeActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 12: a product group and a product made in the back office reach the order screen through the menu's transfer.
 *  Issue 37: at phone and tablet size every menu entry is reached by scrolling and tapped. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void groupAndProductMadeInBackOfficeShowOnTheOrderScreen() throws Exception {
        FragmentActivity tische = BackOffice.tische();
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);

        ActivityController<MenuProduktgruppenEingabeActivity> groups = BackOffice.editor(menu, R.id.buttonProduktgruppenEingabe, MenuProduktgruppenEingabeActivity.class);
        ProduktgruppeEditFragment g = (ProduktgruppeEditFragment) groups.get().contentFragment;
        shadowOf(groups.get()).clickMenuItem(BackOffice.ADD);
        g.nameEdit.setText("Getraenke");
        g.taxEdit.setText("20");
        shadowOf(groups.get()).clickMenuItem(BackOffice.SAVE);
        PosTest.settle();
        assertTrue("group listed", PosTest.texts(g.listView).contains("Getraenke"));
        BackOffice.close(groups, menu);

        ActivityController<MenuProduktEingabeActivity> products = BackOffice.editor(menu, R.id.buttonProduktEingabe, MenuProduktEingabeActivity.class);
        ProductFragment p = (ProductFragment) products.get().contentFragment;
        shadowOf(products.get()).clickMenuItem(BackOffice.ADD);
        PosTest.settle();
        p.nameEdit.setText("Cola");
        p.priceEdit.setText("3.50");
        p.taxInput.setText("20");
        BackOffice.pick(p.groupSpinner, "Getraenke");
        shadowOf(products.get()).clickMenuItem(BackOffice.SAVE);
        PosTest.settle();
        assertTrue("product listed", PosTest.texts(p.listView).containsAll(List.of("Cola", "Getraenke", PreisRunden.PRunden(3.5f))));
        BackOffice.close(products, menu);

        BackOffice.transfer(menu);
        Bestellung order = BackOffice.order(tische, "Tisch 7");
        PosTest.await(() -> BackOffice.offered(order).contains("Cola"));
        assertEquals(List.of("Cola|3.5|Getraenke"), PosTest.query("SELECT p_name, p_preis, pg_name FROM produkte"
                + " JOIN produktgruppen ON produktgruppen._id=_p_produktgruppe_id WHERE p_name='Cola'"));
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
        int[] buttons = {R.id.buttonKonfigurationEingabe, R.id.buttonProduktEingabe, R.id.buttonProdOptionenEingabe, R.id.buttonProduktgruppenEingabe,
                R.id.buttonErzeugerEingabe, R.id.buttonPrinterEingabe, R.id.buttonRabatteEingabe, R.id.buttonBezahlartEingabe,
                R.id.buttonStornogrundEditStammdaten, R.id.buttonZielEingabe, R.id.buttonGruppenEingabe, R.id.buttonGeraeteEingabe,
                R.id.buttonBenutzerStammdaten, R.id.buttonHappyHourStammdaten, R.id.buttonGangEingabe, R.id.buttonKunden};
        String[] editors = {"Konfiguration", "Produkt", "ProduktOptionen", "Produktgruppen", "Erzeuger", "Printer", "Rabatte", "Bezahlart",
                "Stornogrund", "Ziel", "Zielgruppen", "Geraete", "Benutzer", "Happyhour", "Gang", "Kunden"};
        for (int i = 0; i < buttons.length; i++) {
            BackOffice.tap(menu, buttons[i]);
            assertTrue(editors[i], BackOffice.started(Class.forName("com.velralor.pos.guimenu.Menu" + editors[i] + "EingabeActivity")) != null);
        }
        BackOffice.transfer(menu);
    }
}
