package com.velralor.pos.terminals;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertEquals;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guiservice.PairingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A client terminal finds the server, asks to pair and is taken in on the pairing screen; at a licence of one terminal a third is refused. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    @Test
    public void clientPairsAndThirdIsRefusedAtLimitOne() throws Exception {
        Terminals.startServer();
        // a cloud account whose licence count is not synced yet: no terminal limit
        OUser user = new OUser();
        user.setUsername("kassa@example.com");
        user.setDatabase("pos");
        user.setHost("http://127.0.0.1:1");
        user.setActive(true);
        OdooAccountManager.createAccount(PosTest.ctx, user);

        Terminals.Client a = new Terminals.Client("terminal-a");
        await(() -> a.found != null);
        assertEquals(Terminals.serverId(), a.found);
        a.node.serverpairen(a.found);
        Intent request = Terminals.awaitStarted(PairingActivity.class);
        PairingActivity screen = Robolectric.buildActivity(PairingActivity.class, request).setup().get();
        screen.findViewById(R.id.pairingdialogOKbutton).performClick();
        PosTest.settle();
        DialogFragment device = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("NeuesGeraetDialog");
        ((AlertDialog) device.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> a.paired);
        assertEquals("terminal-a", Datenbankzugriff.getInstance(PosTest.ctx).getGeraetName("terminal-a"));
        await(a::settled); // the client has the server's database
        a.stop();

        // the synced licence allows one terminal: the next one is refused
        new OPreferenceManager(PosTest.ctx, true).putInt("posConfigMaxClientLicense", 1);
        Terminals.Client b = new Terminals.Client("terminal-b");
        await(() -> b.found != null);
        b.node.serverpairen(b.found);
        await(() -> b.refused != null);
        assertEquals(6, b.refused);
        assertEquals(PosTest.ctx.getString(R.string.TerminalLimitErreicht), ShadowToast.getTextOfLatestToast());
        b.stop();
    }
}
