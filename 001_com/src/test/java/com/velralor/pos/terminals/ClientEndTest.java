package com.velralor.pos.terminals;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertTrue;
import android.os.Process;
import android.preference.PreferenceManager;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The server ends a paired client as its device menu does: the client's service passes the end on, the client's screen
 * stores the exit flag, posts the exit notice and asks FinishReceiver (com.velralor.killApp) to stop the service and kill the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientEndTest {
    @Test
    public void serverEndsClient() throws Exception {
        Terminals.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        Terminals.Client client = new Terminals.Client("terminal-a");
        Terminals.pair(client);
        await(client::settled);
        client.service.setpairinglistener(null); // the client's pairing screen is done

        // the client's Tische over the client's database
        OrderUpService.m_sdhlpr = client.helper;
        Datenbankzugriff.destroySingleton();
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        PosTest.settle();

        assertTrue(PosTest.service.get().m_serverknoten.clientpairingbeenden("terminal-a"));
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(tische.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).getBoolean("exitFlag", false));
    }
}
