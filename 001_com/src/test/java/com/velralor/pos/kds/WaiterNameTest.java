/*
 * Checks that an order sent from the order screen by the logged-in waiter shows the waiter's name
 * on the waiter's kitchen screen. Back-office data with Anna, one table and the soup in a product
 * group is transferred. The device then gets a station row with all products assigned to it, and
 * Anna is logged in. A click on Tische starts Bestellung, where the soup is tapped and sent. The
 * table dialog's kitchen button then starts WaiterKdsControllerActivity, whose text must name
 * Anna.
 */
package com.velralor.pos.kds;

import static com.velralor.pos.PosTest.settle;
import static com.velralor.pos.PosTest.tableButton;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity;
import com.velralor.pos.order.OrderEntryTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An order the waiter sends from the order screen shows on the waiter's kitchen screen with the waiter's name. */
@RunWith(RobolectricTestRunner.class)
public class WaiterNameTest {
    @Test
    public void sentOrderShowsWaiterName() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long anna = PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 5", 4, admin.InsertZielgruppen("Saal"), 0);
        long soup = PosTest.product(admin, "Suppe", 4.5f);
        // The soup's group is written straight into produkte_tmp, before the transfer below.
        OrderUpDBLokalAdmin.getInstance(PosTest.ctx, false).getWritableDatabase().execSQL("UPDATE produkte_tmp SET _p_produktgruppe_id=? WHERE _id=?",
                new Object[]{admin.InsertProduktgruppe("Speisen", 20f), soup});
        PosTest.transfer(admin);
        // the kitchen makes the soup; this device is a waiter's terminal, not the kitchen
        Datenbankzugriff.getInstance(PosTest.ctx).getBackgroundDB().execSQL("INSERT INTO erzeugerstandort (_id, e_name, e_gang_mode) VALUES (3, 'Küche', 0)");
        // There is no WHERE clause, so every transferred product, the soup included, is assigned
        // to station 3.
        Datenbankzugriff.getInstance(PosTest.ctx).getBackgroundDB().execSQL("UPDATE produkte SET _p_erzeugerstandort_id=3");
        // Anna is set as the session user before Tische is built, so the order is sent as hers.
        UserSession.getInstance(PosTest.ctx).setUserId(anna);

        // Tische: the table opens the order screen, the soup is sent
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView()).performClick();
        settle();
        // The order screen's intent is taken from the application context's shadow, while the
        // controller's intent later comes from Tische's own shadow.
        Bestellung order = Robolectric.buildActivity(Bestellung.class, shadowOf(PosTest.ctx).getNextStartedActivity()).setup().get();
        OrderEntryTest.clickProduct(order, "Suppe");
        order.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();

        // the table's dialog opens the waiter's kitchen screen: the card names Anna
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        // The settle lets the dialog fragment be added before it is looked up by the TischDialog
        // tag.
        settle();
        ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).btnKds.performClick();
        WaiterKdsControllerActivity waiter = Robolectric.buildActivity(WaiterKdsControllerActivity.class,
                shadowOf(tische).getNextStartedActivity()).setup().get();
        View screen = waiter.getWindow().getDecorView();
        Compose.await(screen, "1x Suppe", true);
        // The screen's text is the failure message, and the pattern allows any text between
        // "Ordered by" and "Anna".
        assertTrue(Compose.text(screen), Compose.text(screen).matches(".*Ordered by .* Anna.*"));
    }
}
