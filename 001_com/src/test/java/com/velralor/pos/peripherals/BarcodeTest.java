/*
 * Drives the order screen with simulated scanner key presses. With the scanner option switched on,
 * a product given an EAN in the back-office setup is booked when its digits and Enter arrive. An
 * unknown code only opens a dialog that offers to save it, and books nothing. The @After hook
 * turns the option off again so it does not stay set for other tests.
 */
package com.velralor.pos.peripherals;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.gui.Bestellung;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Scanner key input on the order screen: a known EAN books its product, an unknown one asks to save the code. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    @Test
    public void scannedEanBooksProduct() throws Exception {
        // The flag is set ahead of building the order screen.
        ConfigFile.getInstance(PeripheralsSetup.ctx()).set(ConfigFile.CONFIG_BARCODE_SCANNER_ENABLED, "true");
        // The setup callback gives Bier the EAN that is scanned next.
        Bestellung screen = PeripheralsSetup.orderScreen(office -> office.execSQL("UPDATE produkte_tmp SET p_ean_code='9001234567890' WHERE p_name='Bier'"));
        scan(screen, "9001234567890");
        // Booking is awaited by polling the temporary order lines, not asserted at once.
        await(() -> PosTest.query("SELECT p_name FROM bestellungen_produkte_tmp JOIN produkte ON produkte._id=_bp_produkt").contains("Bier"));

        // This EAN belongs to no product, so the save-code dialog is expected.
        scan(screen, "4006381333931");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The message is the string resource, a space, then the scanned code.
        assertEquals(screen.getString(R.string.txt_Bestellung_msg_ean) + " 4006381333931",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Still only Bier: the unknown code added no line.
        assertEquals(List.of("Bier"), PosTest.query("SELECT p_name FROM bestellungen_produkte_tmp JOIN produkte ON produkte._id=_bp_produkt"));
    }

    @After
    public void scannerOff() {
        ConfigFile.getInstance(PeripheralsSetup.ctx()).set(ConfigFile.CONFIG_BARCODE_SCANNER_ENABLED, "false");
    }

    /** The digits and Enter as a keyboard-wedge scanner types them. */
    static void scan(Bestellung screen, String code) {
        for (char ch : code.toCharArray()) {
            // Maps a digit to its key code, e.g. '9' gives KEYCODE_0 + 9, which is KEYCODE_9; only
            // digit strings map correctly.
            int key = KeyEvent.KEYCODE_0 + (ch - '0');
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Enter ends the code.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
    }
}
