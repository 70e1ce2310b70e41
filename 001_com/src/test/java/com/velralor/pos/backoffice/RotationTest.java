/*
 * Opens the order screen for a table with one seeded product and adds the product to the basket by
 * tapping the product grid. It then swaps the product page back to the groups page and checks that
 * a new groups fragment replaced the old one. Finally an accelerometer reading is fed to the order
 * fragment's rotation helper. The ProduktListeRotation this starts is built from its intent to
 * check it lists the basket and its sum.
 */
package com.velralor.pos.backoffice;

import static org.junit.Assert.assertTrue;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.ui.ProductListFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.ProduktListeRotation;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The order screen swaps back to its group page with its animations, and turning the device shows the rotation view with the basket. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    @Test
    public void pageSwapAndRotationViewRunWithTheirResources() throws Exception {
        androidx.fragment.app.FragmentActivity tische = BackOffice.tische(admin -> {
            long g = admin.InsertProduktgruppe("Getraenke", 20f), e = admin.InsertErzeuger("Schank", 0, -1, null);
            admin.UpdateProdukt(PosTest.product(admin, "Cola", 3.5f), "Cola", "Cola", 3.5f, g, e, true, 20f, false, false, false,
                    null, null, null, false, null, null, 0, null, false);
        });
        Bestellung screen = BackOffice.order(tische, "Tisch 7");
        PosTest.await(() -> BackOffice.offered(screen).contains("Cola"));
        GridView grid = null;
        // Several views may share this id, so the grid is picked by its adapter type, the product
        // adapter.
        for (View v : PosTest.views(screen.getWindow().getDecorView(), R.id.Produktauswahl_Produktgruppe_list))
            if (v instanceof GridView && ((GridView) v).getAdapter() instanceof MyProdukteCursorListAdapter) grid = (GridView) v;
        // The first item's view is built from the adapter because the click needs a view; the sum
        // check then waits until the 3.5 price shows.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        PosTest.await(() -> PosTest.texts(screen.findViewById(R.id.ProduktAuswahlSumme)).contains(PreisRunden.PRunden(3.5f)));
        // the products' way back to the groups (swipe to the right, back key) swaps the page, sliding (R.anim)
        ProductListFragment products = FragmentManager.findFragment(grid);
        FragmentManager page = products.getParentFragmentManager();
        // The old groups fragment is kept so its identity can be compared after the swap.
        Fragment groups = page.findFragmentByTag("STATUS_SHOW_PRODUKTGRUPPEN_TAG");
        products.showGroupsFragment();
        PosTest.settle();
        Fragment shown = page.findFragmentByTag("STATUS_SHOW_PRODUKTGRUPPEN_TAG");
        // A different instance with a created view shows that the page was replaced, not merely
        // kept.
        assertTrue("groups shown anew", shown instanceof ProductListFragment && shown != groups && shown.getView() != null);
        // the device turned to the customer: the rotation view shows the basket and its sum
        screen.orderFragment.rotationHelper.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, -9f, 3f}).build());
        Intent turned = BackOffice.started(ProduktListeRotation.class);
        assertTrue("rotation view", turned != null);
        // The activity is built from the started intent so it receives the same extras the order
        // screen put in.
        ProduktListeRotation rotation = Robolectric.buildActivity(ProduktListeRotation.class, turned).setup().get();
        ListView lines = rotation.findViewById(R.id.list);
        // getView(0) builds the first row, the Cola line, without needing a layout pass.
        assertTrue(PosTest.texts(lines.getAdapter().getView(0, null, lines)).contains("Cola"));
        assertTrue(PosTest.texts(rotation.findViewById(R.id.txt)).contains(PreisRunden.PRunden(3.5f)));
    }
}
