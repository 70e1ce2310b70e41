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

/** Issue 12: a product group and a product made in the back office reach the order screen through the menu's transfer. */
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
}
