/*
 * Checks, in a Robolectric sandbox, that switching off the incomplete-items panel in the KDS
 * settings removes that panel from the station screen while the booked order stays listed. It
 * starts the server, gives the floating logout service a real binder, seeds a kitchen station, a
 * table and a product, makes this device station 3 and books one order. The station activity is
 * built and checked for the panel's text. Its settings menu item is clicked, and the captured
 * start intent builds the settings activity. The helpers flatten Compose semantics into a list,
 * find the toggle after its label and invoke its click action.
 */
package com.velralor.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.authentication.FloatingLoggoutView;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.kds.presentation.view.AusgabestelleSettingComposeFragment;
import com.velralor.shareddb.support.ServiceSupporter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A station setting switched off in the KDS settings screen (opened from the station screen) changes the station screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stationsettings") // a sandbox of its own: static state of the station screen otherwise reaches kds/KitchenDisplayTest
public class StationSettingsTest {
    @Test
    public void incompletePanelSwitchedOffLeavesStationScreen() throws Exception {
        PosTest.startServer();
        // the floating logout button's service, which the station screen binds; as on a device, unbinding calls no onServiceDisconnected
        shadowOf(PosTest.ctx).setUnbindServiceCallsOnServiceDisconnected(false);
        // bindService from the station screen is answered with the binder of a Robolectric-built
        // FloatingLoggoutView, so the screen can bind without a system service.
        android.content.ComponentName svc = new android.content.ComponentName(PosTest.ctx, FloatingLoggoutView.class);
        shadowOf(PosTest.ctx).setComponentNameAndServiceForBindService(svc,
                Robolectric.buildService(FloatingLoggoutView.class).create().get().onBind(new android.content.Intent().setComponent(svc)));
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        SQLiteDatabase sql = db.getBackgroundDB();
        // The station row gets id 3, which the product below and setAusgabestelleId both refer to.
        sql.execSQL("INSERT INTO erzeugerstandort (_id, e_name, e_gang_mode) VALUES (3, 'Küche', 0)");
        sql.execSQL("INSERT INTO ziel_gruppen (_id, zg_name, _zg_erzeugerstandort_id) VALUES (1, 'Saal', 0)");
        sql.execSQL("INSERT INTO ziel (_id, z_name, _z_ziel_gruppe) VALUES (5, 'T5', 1)");
        sql.execSQL("INSERT INTO produkte (_id, p_name, p_preis, _p_erzeugerstandort_id, p_aktiv) VALUES (7, 'Schnitzel', 12.5, 3, 2)");
        // This device becomes station 3, the station of product 7, so the booked order belongs to
        // the station screen.
        ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(3);
        // Adds product 7 to the pending order; a positive return means the line was added, and the
        // call below books it for table 5.
        assertTrue(db.HinzufuegenProdukte(7, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0) > 0);
        assertTrue(db.NeueBestellTransaktionAbschliessen(5, 0, 0, new History(), false, false, 0L, 1, null, null,
                false, false, "Tisch 5", 0L));

        ActivityController<Ausgabestelle> screen = Robolectric.buildActivity(Ausgabestelle.class).setup();
        Ausgabestelle station = screen.get();
        // Lets queued work run so the order and the panel are on screen before any text is read.
        PosTest.settle();
        String panel = station.getString(R.string.incomplete_products);
        // The failure message is the list of shown texts, so a failing run shows what was on
        // screen.
        assertTrue(texts(station).toString(), texts(station).contains(panel));

        // the station's menu opens the KDS settings; there "show incomplete items panel" is switched off
        assertTrue(shadowOf(station).clickMenuItem(R.id.menu_cmd_ausgabestelle_settings));
        // The menu click started the settings for a result; that intent builds the settings
        // activity, so it carries the same extras.
        ShadowActivity.IntentForResult request = shadowOf(station).getNextStartedActivityForResult();
        Activity settings = Robolectric.buildActivity(AusgabestelleSettingComposeFragment.class, request.intent).setup().get();
        PosTest.settle();
        String label = settings.getString(com.velralor.pos.kds.R.string.ausgabestelle_settings_show_incomplete_panel_label);
        // The toggle is the first clickable node at or after the node showing the label; it is
        // null if the label is not shown at all.
        SemanticsNode toggle = after(nodes(settings.getWindow().getDecorView()), label);
        assertNotNull(label, toggle);
        // The setting must start switched on, or the click below would switch it on instead.
        assertEquals(true, toggle.getConfig().get(SemanticsProperties.INSTANCE.getToggleableState()) == androidx.compose.ui.state.ToggleableState.On);
        click(toggle);
        PosTest.settle();
        settings.finish();

        // back on the station screen the panel is gone, the order stays
        PosTest.settle();
        List<String> shown = texts(station);
        // The panel's text must be gone, while a text containing the product name is still shown.
        assertTrue(shown.toString(), !shown.contains(panel) && shown.stream().anyMatch(t -> t.contains("Schnitzel")));
        // The station screen runs through pause, stop and destroy before the server node is
        // stopped.
        screen.pause().stop().destroy();
        PosTest.service.get().stoppeknotenundservice(); // the server node's threads end with the test
    }

    /** The texts of the Compose semantics under the activity's window. */
    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        for (SemanticsNode n : nodes(a.getWindow().getDecorView())) {
            Object t = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
            // The Text property is a list whose toString is bracketed, so the outer brackets are
            // stripped: [Schnitzel] becomes Schnitzel, and several entries stay comma-joined.
            if (t != null) out.add(t.toString().replaceAll("^\\[|\\]$", ""));
        }
        return out;
    }

    /** The first clickable node after the node showing the text, in layout order. */
    private static SemanticsNode after(List<SemanticsNode> all, String text) {
        boolean seen = false;
        for (SemanticsNode n : all) {
            Object t = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
            // Once the label's node is met, seen stays true, and that node itself is returned if
            // it is clickable.
            seen |= t != null && t.toString().contains(text);
            if (seen && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) return n;
        }
        return null;
    }

    private static List<SemanticsNode> nodes(View v) {
        List<SemanticsNode> out = new ArrayList<>();
        // A Compose root view adds its whole unmerged semantics tree, parents before children, and
        // then child views are searched in order, so nodes come out in layout order.
        if (v instanceof ViewRootForTest) walk(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(nodes(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static void walk(SemanticsNode n, List<SemanticsNode> out) {
        out.add(n);
        for (SemanticsNode c : n.getChildren()) walk(c, out);
    }

    @SuppressWarnings("unchecked")
    private static void click(SemanticsNode n) {
        // Calls the node's click handler directly; after only returns nodes that have an onClick
        // action.
        n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }
}
