/*
 * Drives the server's pairing screen through a new-device confirmation while no server node runs,
 * and checks that the failure shows as a toast while the screen stays usable and open.
 */
package com.velralor.pos.terminals;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.guiservice.PairingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A pairing step that fails (no server node runs to confirm it) shows its error, gives the buttons back and keeps the screen open. */
@RunWith(RobolectricTestRunner.class)
public class PairingStepTest {
    @Test
    public void failedStepShowsErrorAndRunsNoFollowUp() throws Exception {
        // Unlike Terminals.startServer, no port settings and no start command follow, so no server
        // node is started.
        PosTest.startServer();
        Intent request = new Intent(PosTest.ctx, PairingActivity.class)
                .putExtra("deviceName", "terminal-a").putExtra("identifier", "terminal-a").putExtra("pairing_counter", 0);
        PairingActivity screen = Robolectric.buildActivity(PairingActivity.class, request).setup().get();
        // These are the same two clicks as in Terminals.pair: the OK button, then the positive
        // button of the new-device dialog.
        screen.findViewById(R.id.pairingdialogOKbutton).performClick();
        PosTest.settle();
        DialogFragment device = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("NeuesGeraetDialog");
        ((AlertDialog) device.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The error toast appears only after the step fails, so the test waits for it instead of
        // reading it at once.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("m_serverknoten"));
        assertTrue(screen.findViewById(R.id.pairingdialogOKbutton).isEnabled());
        assertFalse(screen.isFinishing());
    }
}
