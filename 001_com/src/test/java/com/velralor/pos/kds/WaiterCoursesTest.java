package com.velralor.pos.kds;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.backoffice.BackOffice;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity;
import com.velralor.shareddb.support.ServiceSupporter;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** From the table dialog the waiter controller offers the courses made in the course editor, first to last; each course called there opens on the station screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class WaiterCoursesTest {
    @Test
    public void calledCourseShowsOnStation() throws Exception {
        long[] ids = new long[3]; // the grill serves in courses; both products are made there
        FragmentActivity tische = BackOffice.tische(admin -> {
            admin.UpdateErzeuger(ids[0] = admin.InsertErzeuger("Grill", 0, -1, null), "Grill", 0, -1, null, 1, null, false);
            long group = admin.InsertProduktgruppe("Speisen", 20f);
            ids[1] = admin.InsertProdukt("Tomatensuppe", "Tomatensuppe", 4.5f, group, ids[0], true, 20f, false, false, false, null, null, null, null, null);
            ids[2] = admin.InsertProdukt("Steak", "Steak", 19f, group, ids[0], true, 20f, false, false, false, null, null, null, null, null);
        });
        // the courses made in the back office's course editor, then transferred
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);
        BackOffice.courses(menu, "Suppen", "Grillgerichte");
        BackOffice.transfer(menu);
        List<String> gang = query("SELECT _id FROM gang ORDER BY g_order");
        ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(ids[0]); // this device is the grill's station
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(ids[1], null, null, Long.parseLong(gang.get(0)), null, false, null, 0, 0, 0, null, 0, 0);
        db.HinzufuegenProdukte(ids[2], null, null, Long.parseLong(gang.get(1)), null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(Long.parseLong(query("SELECT _id FROM ziel").get(0)), -1, 0, new History(), false, false, 0L,
                UserSession.getInstance(PosTest.ctx).userId, null, null, false, false, null, 0L);

        // the station shows both courses, neither called yet: their lines stay folded, both are held
        Ausgabestelle station = Compose.station();
        View kds = station.getWindow().getDecorView();
        Compose.await(kds, "Suppen", true);
        assertFalse(soups(kds).contains("Tomatensuppe"));
        assertTrue(held(station).contains("Tomatensuppe"));

        // Tische: the table's dialog, its kitchen button opens the waiter controller for the table
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        TableDialogFragment dlg = (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
        dlg.btnKds.performClick();
        Intent intent = shadowOf(tische).getNextStartedActivity();
        assertEquals(WaiterKdsControllerActivity.class.getName(), intent.getComponent().getClassName());
        WaiterKdsControllerActivity waiter = Robolectric.buildActivity(WaiterKdsControllerActivity.class, intent).setup().get();
        View screen = waiter.getWindow().getDecorView();
        Compose.await(screen, "1x Steak", true);
        String shown = Compose.text(screen);
        assertTrue(shown, shown.matches(".*Suppen.*1x Tomatensuppe.*Grillgerichte.*1x Steak.*"));

        // the first course offers the send button: called, it opens on the station, the main course stays folded
        String send = waiter.getString(R.string.waiter_action_cancel);
        Compose.click(Compose.find(screen, send, 0));
        await(() -> query("SELECT b_actual_course FROM bestellungen").equals(gang.subList(0, 1)));
        PosTest.await(() -> soups(kds).contains("Tomatensuppe"));
        assertFalse(held(station).contains("Tomatensuppe"));
        assertTrue(held(station).contains("Steak"));

        // then the second, the only course left to send, confirmed with the soup still open
        PosTest.await(() -> Compose.find(screen, send, 1) == null);
        Compose.click(Compose.find(screen, send, 0));
        settle();
        Compose.click(Compose.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), waiter.getString(R.string.waiter_dialog_confirm_send), 0));
        await(() -> query("SELECT b_actual_course FROM bestellungen").equals(gang.subList(1, 2)));
        // the station opens the main course
        PosTest.await(() -> Compose.text(kds).matches(".*Grillgerichte.*Steak.*" + station.getString(R.string.held_and_heated) + ".*"));
        assertFalse(held(station).contains("Steak"));
    }

    /** The station card's soup course, up to the next course's heading. */
    private static String soups(View kds) {
        String t = Compose.text(kds);
        return t.substring(t.indexOf("Suppen"), t.indexOf("Grillgerichte"));
    }

    /** The station's summary of the products held back (courses not called). */
    private static String held(Ausgabestelle station) {
        String t = Compose.text(station.getWindow().getDecorView());
        return t.substring(t.indexOf(station.getString(R.string.held_and_heated)));
    }

}
