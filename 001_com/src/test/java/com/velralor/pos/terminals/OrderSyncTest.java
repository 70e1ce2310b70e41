package com.velralor.pos.terminals;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.shareddb.WlanKnoten.Brief;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An order booked on a paired client terminal travels as its command sequence to the server node, is replayed in the
 * server's database and shows on the server's Tische. The client's screens run in this process over the client's
 * database (the app's database helper pointed at it while it books). The server's own booking reaches the client.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSyncTest {
    private static final String ORDER = "SELECT p_name, z_name FROM bestellungen_produkte JOIN produkte ON produkte._id=_bp_produkt"
            + " JOIN bestellungen ON bestellungen._id=_bp_bestellung JOIN ziel ON ziel._id=_b_ziel_id WHERE bp_bezahlt=0";

    @Test
    public void orderBookedOnClientShowsOnServerTische() throws Exception {
        Terminals.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long drinks = admin.InsertProduktgruppe("Getränke", 20f);
        OrderUpDBLokalAdmin.getInstance(PosTest.ctx, false).getWritableDatabase().execSQL(
                "UPDATE produkte_tmp SET _p_produktgruppe_id=? WHERE _id=?", new Object[]{drinks, PosTest.product(admin, "Bier", 3.5f)});
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(user);

        Terminals.Client client = new Terminals.Client("terminal-a");
        Terminals.pair(client);
        await(client::settled); // the client has the server's database

        // the client's screens over the client's database: table 7, Bier, sent
        OrderUpService.m_sdhlpr = client.helper;
        Datenbankzugriff.destroySingleton();
        book(Robolectric.buildActivity(Tische.class).setup().get(), "Tisch 7", "Bier");
        assertEquals(List.of("Bier|Tisch 7"), PosTest.rows(client.helper.getReadableDatabase().rawQuery(ORDER, null)));

        // the server: the replayed order in its database and on its Tische
        OrderUpService.m_sdhlpr = PosTest.helper;
        Datenbankzugriff.destroySingleton();
        await(() -> PosTest.query(ORDER).equals(List.of("Bier|Tisch 7")));
        Tische serverTische = Robolectric.buildActivity(Tische.class).setup().get();
        await(() -> find(serverTische.getWindow().getDecorView(), "Tisch 7") != null
                && ((CZiel) ((ViewGroup) find(serverTische.getWindow().getDecorView(), "Tisch 7")).getChildAt(0).getTag()).bestellungVorhanden);

        // the server's own booking reaches the client's database
        book(serverTische, "Tisch 7", "Bier");
        await(() -> PosTest.rows(client.helper.getReadableDatabase().rawQuery(ORDER, null)).size() == 2);
        client.stop();
    }

    /** Two letters made in the same moment get different numbers; the receiver drops a letter whose number is the last one it took. */
    @Test
    public void lettersMadeTogetherGetDifferentNumbers() {
        assertNotEquals(Brief.rndnum(), Brief.rndnum());
    }

    /** On Tische the table's button opens the order screen; the product is clicked and the order sent. */
    private static void book(Tische tische, String table, String product) {
        await(() -> find(tische.getWindow().getDecorView(), table) != null);
        ((ViewGroup) find(tische.getWindow().getDecorView(), table)).getChildAt(0).performClick();
        PosTest.settle();
        Bestellung order = Robolectric.buildActivity(Bestellung.class, shadowOf(PosTest.ctx).getNextStartedActivity()).setup().get();
        await(() -> clickProduct(order, product));
        PosTest.settle();
        order.findViewById(R.id.bt_ProduktAbschicken).performClick();
        PosTest.settle();
    }

    private static boolean clickProduct(Bestellung screen, String name) {
        for (View v : PosTest.views(screen.getWindow().getDecorView(), R.id.Produktauswahl_Produktgruppe_list)) {
            GridView grid = v instanceof GridView ? (GridView) v : null;
            for (int i = 0; grid != null && grid.getAdapter() instanceof MyProdukteCursorListAdapter && i < grid.getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (PosTest.texts(item).contains(name)) return grid.performItemClick(item, i, grid.getItemIdAtPosition(i)) || true;
            }
        }
        return false;
    }

    private static TableButton find(View v, String name) {
        if (v instanceof TableButton && PosTest.texts(v).contains(name)) return (TableButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TableButton b = find(((ViewGroup) v).getChildAt(i), name);
            if (b != null) return b;
        }
        return null;
    }
}
