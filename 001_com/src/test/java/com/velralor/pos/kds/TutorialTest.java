/*
 * Checks that resetting the tutorials brings the table dialog's tutorial back exactly once. The
 * test transfers a back office with one user, table and product, and places an open order for that
 * user on the table. A first Tische then picks the reset menu's first choice. A second Tische
 * opens the table dialog by long click, waits for a TapTargetView window and keeps it, then
 * dismisses the dialog and opens it again. tutorials() reads the window list by reflection, and
 * the final check allows only that first tutorial view.
 */
package com.velralor.pos.kds;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** After "show the tutorials again" in the menu, the table dialog's tutorial shows on its first opening, not on the second. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class TutorialTest {

    @Test
    public void tableDialogTutorialShowsOnce() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long anna = PosTest.user(admin, "Anna", 1234);
        long table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long cola = PosTest.product(admin, "Cola", 3.5f);
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(anna);
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(cola, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        // Anna orders the cola on the table before either Tische is built.
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, anna, null, null, false, false, null, 0L);

        // Tische menu: reset the tutorials, first option (show them again)
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        PosTest.menu(tische, R.id.tutorial_show_reset);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 selects the first item of the reset dialog's list.
        choice.getListView().performItemClick(null, 0, 0);
        settle();

        // A new Tische is built after the reset, and the rest of the test runs on it.
        Tische screen = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        openTableDialog(screen);
        await(() -> !tutorials().isEmpty());
        // Kept so the final check can tell a newly added tutorial window from this one.
        View first = tutorials().get(0);
        ((TableDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TischDialog")).dismiss();
        settle();

        openTableDialog(screen);
        settle();
        // Settled twice, so a tutorial added on this second opening is in the window list before
        // the check.
        settle();
        // no new tutorial window (the first one may still be open)
        assertEquals(List.of(), tutorials().stream().filter(v -> v != first).collect(Collectors.toList()));
    }

    /** Long click on the table opens the table dialog. */
    private static void openTableDialog(Tische tische) {
        // A long click is used because a plain click on the table button opens the order screen
        // instead.
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
    }

    /** The tutorial views shown in the app's windows (taptargetview adds one as a window over the dialog). */
    @SuppressWarnings("unchecked")
    private static List<View> tutorials() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // Reads WindowManagerGlobal's private mViews list through its static getInstance,
            // which is invoked with a null receiver, and keeps only the TapTargetView entries.
            return ((List<View>) views.get(global.getMethod("getInstance").invoke(null))).stream()
                    .filter(v -> v instanceof TapTargetView).collect(Collectors.toList());
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of counting as no tutorial.
            throw new AssertionError(e);
        }
    }

}
