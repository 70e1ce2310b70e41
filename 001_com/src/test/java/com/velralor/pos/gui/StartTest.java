package com.velralor.pos.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.dialogs.LoadDbDialog;

import com.branovex.core.account.OdooLogin;
import com.velralor.exportlib.Encryption;
import androidx.fragment.app.FragmentActivity;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.pos.order.OrderEntryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** From the manifest's launcher through the licence check, and behind it to Tische. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherRefusesLicenceAndBehindTheCheckReachesTische() {
        OrderUpActivity act = StartPath.launch();
        StartPath.pressStart(act);
        assertEquals(act.getString(R.string.toast_license_not_valid_tx), ShadowToast.getTextOfLatestToast());

        FragmentActivity tische = StartPath.toTische(act, 1234);
        List<String> texts = StartPath.texts(tische.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(StartPath.TABLE));
        // the server's menu shows its interim report (the node runs), which opens from there
        PosTest.menu(tische, R.id.action_salesreport);
        StartPath.settle(500);
        assertTrue(tische.getSupportFragmentManager().findFragmentByTag("ZwischenstandDialog") != null);
    }

    /** Cash book on: the start amount typed in the journal dialog is the new journal's cash stand (sollStand), as DSFinV-K's Anfangsbestand reads it. */
    @Test
    public void startAmountIsTheJournalsCashStand() {
        OrderUpActivity act = StartPath.launch();
        OdooLogin.setCashBookEnabled(act, true);
        StartPath.toTische(act, 1234, "25.50");
        String stand = Datenbankzugriff.getInstance(act).getKonfigValue("sollStand", null).Value;
        assertEquals("25.5", Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).decryptOrNull(stand));
    }

    /** The journal load ending while the start screen is stopped (home pressed) leaves no load dialog when the screen shows again. */
    @Test
    public void loadEndedWhileStoppedLeavesNoLoadDialog() {
        OrderUpActivity act = StartPath.launch();
        StartPath.journalStart(act).performClick();
        while (LoadDbDialog.copyTask == null) shadowOf(Looper.getMainLooper()).runOneTask(); // the load has started
        StartPath.launched.pause().stop();
        StartPath.await("load ended", () -> LoadDbDialog.copyTask == null ? true : null);
        StartPath.launched.start().resume();
        StartPath.settle(500);
        assertNull(act.getSupportFragmentManager().findFragmentByTag("loadDBDialog"));
    }

    /** The journal load ending after the start screen was destroyed in the background (its dialog detached) is reported as failed, without a crash. */
    @Test
    public void loadEndedAfterScreenDestroyedReportsFailure() {
        OrderUpActivity act = StartPath.launch();
        StartPath.journalStart(act).performClick();
        while (LoadDbDialog.copyTask == null) shadowOf(Looper.getMainLooper()).runOneTask(); // the load has started
        StartPath.launched.pause().stop().destroy();
        StartPath.await("load ended", () -> LoadDbDialog.copyTask == null ? true : null);
        assertEquals(act.getString(R.string.loaddb_cross_check_error), ShadowToast.getTextOfLatestToast());
    }

    /** The station tapped on the start's pairing screen is this device's (its geraete row) and opens; the next start opens it without asking. */
    @Test
    public void stationTappedAtStartOpensAgainAtNextStart() {
        OrderUpActivity act = StartPath.launch();
        DatenbankzugriffLokalAdmin.getInstanceAndReset(act).InsertErzeuger("Küche", 0, -1, null);
        PairingActivity pairing = StartPath.toPairing(act, null);
        assertEquals(List.of("Küche"), PosTest.texts(pairing.listView));
        OrderEntryTest.tap(pairing.listView.getChildAt(0));
        StartPath.await("station screen", () -> StartPath.started(Ausgabestelle.class));
        assertEquals(List.of(Installation.id(act) + "|Küche"), PosTest.rows(Datenbankzugriff.getInstance(act).getSharedReadableDB().rawQuery(
                "SELECT g_unique_id, e_name FROM geraete JOIN erzeugerstandort ON _e_geraete_id=geraete._id", null)));

        pairing = StartPath.toPairing(StartPath.launch(), null);
        StartPath.await("station screen at the next start", () -> StartPath.started(Ausgabestelle.class));
        assertNull(pairing.listView); // no station list asked
    }
}
