/*
 * Sets the waiter's ringtone for fully processed orders, books a line on the kitchen set up by
 * StationUndoTest.kitchen, and marks the order done on the station screen. It then runs the queued
 * SQLActionExecuter intents by hand and checks the stored message row, the ringtone handed to
 * RingtonePlayingService, and the row the Tische list shows for the message.
 */
package com.velralor.pos.kds;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import app.ui.TischeFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.broadcastreceiver.SQLActionExecuter;
import com.velralor.pos.common.History;
import com.velralor.pos.common.RingtonePlayingService;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.gui.Tische;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The kitchen display marks the waiter's order done: the waiter's message list holds "order processed" for it, with its ringtone. */
@RunWith(RobolectricTestRunner.class)
public class OrderDoneMessageTest {

    @Test
    public void doneOrderGivesTheWaiterAMessage() throws Exception {
        Datenbankzugriff db = StationUndoTest.kitchen();
        // the waiter's setting: "order fully processed" on, with a ringtone
        String tone = "content://settings/system/notification_sound";
        // commit stores the setting synchronously, so it is in place before the order is booked.
        PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putString("pref_BenachrichtigungBestellungGanz_Ringtone", tone).commit();
        db.HinzufuegenProdukte(7, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(5, 0, 0, new History(), false, false, 0L, 1, null, null, false, false, "Tisch 5", 0L);
        String order = query("SELECT _id FROM bestellungen").get(0);

        // the station: the order's dialog, apply all
        Ausgabestelle station = Compose.station();
        View screen = station.getWindow().getDecorView();
        // The card is found by the text Gulasch, the name the station shows for the line of
        // product 7 booked above.
        Compose.await(screen, "Gulasch", true);
        Compose.click(Compose.find(screen, "Gulasch", 0));
        PosTest.settle();
        // The tap opened the order's dialog; index 0 takes the first clickable node holding the
        // apply-all text.
        Compose.click(Compose.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), station.getString(R.string.kds_confirm_bulk_action), 0));
        // Waits until exactly one line exists and it is marked 1.
        await(() -> query("SELECT bp_bearbeitet FROM bestellungen_produkte").equals(List.of("1")));
        PosTest.settle();

        // the executed sequences' broadcasts reach SQLActionExecuter through SQLActionReceiver
        String ringtone = null;
        // Robolectric only records started services, so the queue is drained here:
        // SQLActionExecuter intents are run in order, and the ringtone-uri of the last
        // RingtonePlayingService intent is kept.
        for (Intent i; (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(SQLActionExecuter.class.getName()))
                Robolectric.buildIntentService(SQLActionExecuter.class, i).create().handleIntent();
            else if (i.getComponent().getClassName().equals(RingtonePlayingService.class.getName()))
                ringtone = i.getStringExtra("ringtone-uri");
        }
        // Message type 0, with the order id as data and the kitchen station's id.
        assertEquals(List.of("0|" + order + "|" + StationUndoTest.KITCHEN), query("SELECT n_typ, n_data, n_erzeugerstandort_id FROM nachrichten"));
        assertEquals(tone, ringtone);

        // the waiter's list shows it: the station and the table of the order
        TischeFragment tische = (TischeFragment) Robolectric.buildActivity(Tische.class).setup().get()
                .getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TischeFragment).findFirst().get();
        // The list fills asynchronously; one row is expected, for the one message.
        await(() -> tische.listAdapter.getCount() == 1);
        String row = String.join(" ", PosTest.texts(tische.listAdapter.getView(0, null, tische.getListView())));
        assertTrue(row, row.contains("Küche") && row.contains("T5"));
    }
}
