/*
 * Writes the back office's user to a simulated MIFARE Ultralight tag from the user editor, then
 * logs in on Tische by presenting the same tag. The two tests share one helper and differ only in
 * whether a short PIN is typed before writing. The helper enables NFC hardware, feature and
 * adapter, then writes the tag while the write dialog is open. It then clears the session user and
 * waits for the authentication dialog before discovering the tag again. Because the same tag
 * object is discovered both times, the login reads what the editor wrote.
 */
package com.velralor.pos.peripherals;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import androidx.fragment.app.DialogFragment;
import app.logout.UserSession;
import app.menu.MaskedFieldFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guimenu.MenuBenutzerEingabeActivity;
import nfc.tag.MifareUltralightTag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The user editor writes Anna's login to an NFC tag; on Tische's PIN prompt the tag logs her in. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    @Test
    public void userWrittenToTagLogsInFromIt() throws Exception {
        // null keeps the PIN the editor loads for Anna.
        writeTagAndLogIn(null);
    }

    /** A PIN typed with fewer than four digits (42) is written as typed, then moved to the till; the tag logs Anna in with it. */
    @Test
    public void shortPinWrittenToTagLogsInFromIt() throws Exception {
        // "42" is typed into the PIN field before the tag is written.
        writeTagAndLogIn("42");
    }

    private static void writeTagAndLogIn(String typedPin) throws Exception {
        // Hardware, system feature and the enabled flag are all set so the adapter is available.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(PeripheralsSetup.ctx().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // No extra back-office changes are needed here.
        DatenbankzugriffLokalAdmin office = PeripheralsSetup.backOffice(o -> { });
        shadowOf(PosTest.ctx).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(PosTest.ctx);
        shadowOf(nfc).setEnabled(true);
        MifareUltralightTag tag = new MifareUltralightTag();

        MenuBenutzerEingabeActivity users = Robolectric.buildActivity(MenuBenutzerEingabeActivity.class).setup().get();
        settle();
        MaskedFieldFragment editor = (MaskedFieldFragment) users.contentFragment;
        assertEquals("Anna", editor.nameEdit.getText().toString());
        // Only the short-PIN case changes the field.
        if (typedPin != null) editor.pinField.setText(typedPin);
        editor.getView().findViewById(R.id.ta_kon_btn_delete).performClick(); // "write NFC tag"
        settle();
        DialogFragment write = (DialogFragment) users.getSupportFragmentManager().findFragmentByTag("WriteNFCDialog");
        // The tag is discovered while the write dialog waits, so it is written then.
        shadowOf(nfc).dispatchTagDiscovered(tag.discover());
        settle();
        // Passes whether the dialog was closed or never created.
        assertFalse(write.getDialog() != null && write.getDialog().isShowing());
        // A typed PIN reaches the till only after this transfer, so the tag login can match it.
        if (typedPin != null) PosTest.transfer(office); // the back office's Connect

        // With no session user, Tische shows the authentication prompt.
        UserSession.getInstance(PosTest.ctx).setUserId(0);
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        DialogFragment login = (DialogFragment) tische.getSupportFragmentManager().findFragmentByTag("AuthenticationDialog");
        await(() -> login.getDialog() != null && login.getDialog().isShowing());
        shadowOf(nfc).dispatchTagDiscovered(tag.discover());
        // Login succeeds when the session user becomes the back office's user.
        await(() -> UserSession.getInstance(PosTest.ctx).userId == PeripheralsSetup.user);
    }
}
