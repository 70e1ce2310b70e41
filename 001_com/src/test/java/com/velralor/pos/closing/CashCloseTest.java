package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.CashCloseDialog;
import com.branovex.core.account.OdooLogin;
import com.velralor.exportlib.Encryption;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.common.History;
import com.velralor.pos.broadcastreceiver.FinishActivity;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Tische;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tische menu "cash close": the Z report stores its Z bon with the day's sums; the next X report starts from zero. */
@RunWith(RobolectricTestRunner.class)
public class CashCloseTest {
    @Test
    public void zBonStoredAndNextXReportEmpty() throws Exception {
        Day.twoPaidTables();
        Tische tische = Day.tische();
        PosTest.menu(tische, R.id.action_kasse);
        settle();
        CashCloseDialog close = (CashCloseDialog) tische.getSupportFragmentManager().findFragmentByTag("KassaschlussDialog");
        ((AlertDialog) close.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=2").equals(List.of("1")));
        assertEquals("{Bar=8.0, Karte=6.0}", Day.paid(Datenbankzugriff.getInstance(PosTest.ctx).getLastZBonData()));
        List<String> z = Day.printJobs().get(0); // the Z report printed: its kind and number, then the sums
        assertEquals("Z-BON 1  |[Bar 1  8.00, Karte 1  6.00, SUMME  14.00]", z.get(0).substring(0, 9) + "|" + z.subList(1, z.size()));
        assertEquals("{}", Day.paid(Day.xReport(Day.tische())));
    }

    /** An open line on a table: the close confirmed over the warning is the cash close fragment's own dialog, and it closes the day. */
    @Test
    public void closeConfirmedOverOpenItemsStaysTheFragmentsDialog() throws Exception {
        Day.twoPaidTables();
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(Long.parseLong(query("SELECT _id FROM produkte").get(0)), null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(Long.parseLong(query("SELECT _id FROM ziel").get(0)), -1, 0, new History(), false, false, 0L, Day.anna, null, null, false, false, null, 0L);
        Tische tische = Day.tische();
        ((AlertDialog) cashClose(tische).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the warning's OK
        settle();
        CashCloseDialog close = (CashCloseDialog) tische.getSupportFragmentManager().findFragmentByTag("KassaschlussDialog");
        assertTrue(close != null && close.getDialog() == close.dialog && close.dialog.isShowing());
        close.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=2").equals(List.of("1")));
    }

    /** With the cash book on, the counted cash confirmed at a close is the stand the next close starts from. */
    @Test
    public void countedStandIsReadAtNextClose() throws Exception {
        cashBookDay(false);
        CashCloseDialog first = cashClose(Day.tische());
        await(() -> first.expectedStand != null);
        assertEquals(8f, first.expectedStand, 0.001f); // the cash of table 1
        first.amountEdit.setText("8");
        ((AlertDialog) first.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // confirm the counted cash
        await(() -> query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=2").equals(List.of("1")));

        CashCloseDialog next = cashClose(Day.tische());
        assertEquals("8", next.amountEdit.getText().toString());
        assertFalse(next.amountEdit.isEnabled());
    }

    /** OK tapped with the counted cash while the cash book's total has not loaded yet: the dialog stays open, nothing crashes. */
    @Test
    public void okBeforeTheTotalHasLoadedKeepsTheDialog() throws Exception {
        cashBookDay(false);
        CashCloseDialog close = cashClose(Day.tische());
        await(() -> close.expectedStand != null);
        close.expectedStand = null; // as before its loader has delivered the total
        close.amountEdit.setText("8");
        ((AlertDialog) close.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(close.getDialog().isShowing());
    }

    /** Incognito cash book: the stand kept from the last close (locked in the field) differs from the expected cash; the close books the difference. */
    @Test
    public void incognitoCloseBooksTheDifferenceOfTheKeptStand() throws Exception {
        cashBookDay(true);
        Datenbankzugriff.getInstance(PosTest.ctx).setKonfigValue("sollStand",
                Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).encryptOrNull("5"), null, null);
        CashCloseDialog close = cashClose(Day.tische());
        await(() -> close.expectedStand != null);
        assertEquals(8f, close.expectedStand, 0.001f); // the cash of table 1
        assertFalse(close.amountEdit.isEnabled()); // the kept stand, 5
        ((AlertDialog) close.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // confirm the counted cash
        await(() -> query("SELECT b_sum, b_type FROM bons").equals(List.of("-3|111"))); // the shortage of 3 booked as a withdrawal
    }

    /** Two paid tables; the cash book on (incognito or not) and its start stand not asked for. */
    private static void cashBookDay(boolean incognito) throws Exception {
        Day.twoPaidTables();
        OdooLogin.setCashBookEnabled(PosTest.ctx, true);
        if (incognito)
            OdooLogin.setCashBookIncognito(PosTest.ctx, true);
        PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putBoolean("pref_CashbookForceInit", false).commit();
    }

    private static CashCloseDialog cashClose(Tische tische) {
        PosTest.menu(tische, R.id.action_kasse);
        settle();
        return (CashCloseDialog) tische.getSupportFragmentManager().findFragmentByTag("KassaschlussDialog");
    }

    /** The daily close armed for now fires at its time, opens the close screen (FinishActivity) and stores the Z bon. */
    @Test
    public void automaticCloseAtItsTimeStartsFinishActivity() throws Exception {
        Day.twoPaidTables();
        PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putBoolean("auto_close", true)
                .putString("auto_close_time", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date())).commit();
        AlarmOperations.setAutoCloseAlarm(PosTest.ctx); // as the pairing arms it
        shadowOf(PosTest.ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        settle();
        Intent finish = shadowOf(PosTest.ctx).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        // its logout dialog counts down a minute, then stores the Z bon
        Robolectric.buildActivity(FinishActivity.class, finish).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=2").equals(List.of("1")));
        assertEquals("{Bar=8.0, Karte=6.0}", Day.paid(Datenbankzugriff.getInstance(PosTest.ctx).getLastZBonData()));
    }
}
