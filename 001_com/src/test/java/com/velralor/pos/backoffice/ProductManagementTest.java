/*
 * Seeds two available products in one group and opens Produktverwaltung from the Tische options
 * menu. It then narrows the expandable list through the search callback, taps the Cola row and
 * leaves by the home item. The final query reads both products' availability from the live
 * products table, expecting only Cola changed.
 */
package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import androidx.fragment.app.FragmentActivity;
import app.ui.ProductManagementFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.gui.Produktverwaltung;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Produktverwaltung from Tische: a product found by search and made unavailable is stored so in the live data. */
@RunWith(RobolectricTestRunner.class)
public class ProductManagementTest {
    @Test
    public void productMadeUnavailableInProduktverwaltungIsStored() throws Exception {
        // Both products share group g and producer e, so the list shows a single group, which is
        // what the await below waits for.
        FragmentActivity tische = BackOffice.tische(admin -> {
            long g = admin.InsertProduktgruppe("Getraenke", 20f), e = admin.InsertErzeuger("Schank", 0, -1, null);
            for (String name : new String[] {"Cola", "Bier"})
                admin.UpdateProdukt(PosTest.product(admin, name, 4.0f), name, name, 4.0f, g, e, true, 20f, false, false, false,
                        null, null, null, false, null, null, 0, null, false);
        });
        shadowOf(tische).clickMenuItem(R.id.action_produktverwaltung);
        Intent i = BackOffice.started(Produktverwaltung.class);
        Produktverwaltung screen = Robolectric.buildActivity(Produktverwaltung.class, i).setup().get();
        ProductManagementFragment f = screen.fragment;
        PosTest.await(() -> f.adapter.getGroupCount() == 1);
        // Calling onQueryTextChange directly applies the filter as typing into the search field
        // would.
        f.onQueryTextChange("col"); // the search field: only Cola stays listed
        PosTest.settle();
        ExpandableListView list = f.listView;
        // The row is found by its text among the visible children; its position and id are then
        // taken from the list so the click lands on Cola's item.
        View row = null;
        for (int k = 0; k < list.getChildCount(); k++)
            if (PosTest.texts(list.getChildAt(k)).contains("Cola")) row = list.getChildAt(k);
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        assertFalse("the row's box shows Cola unavailable", ((CheckBox) row.findViewById(R.id.produktverwaltung_line_parent_checkbox)).isChecked());
        // Leaving by home comes before the query, which then expects Bier still at 1 and Cola at
        // 0.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        PosTest.settle();
        assertEquals(List.of("Bier|1", "Cola|0"), PosTest.query("SELECT p_name, p_verfuegbarkeit FROM produkte WHERE p_name IN ('Bier', 'Cola') ORDER BY p_name"));
    }
}
