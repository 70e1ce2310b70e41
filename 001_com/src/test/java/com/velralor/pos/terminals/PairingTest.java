package com.velralor.pos.terminals;

import static com.velralor.pos.PosTest.await;
import static org.junit.Assert.assertEquals;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.support.ServiceSupporter;
import odoo.OdooServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A client terminal finds the server, asks to pair and is taken in on the pairing screen; at the cloud licence of two terminals a third is refused. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    @Test
    public void clientsPairAndThirdIsRefusedAtLimitTwo() throws Exception {
        Terminals.startServer();
        // the cloud login: its POS configuration allows two terminals
        OdooServer odoo = new OdooServer("kassa@example.com", "geheim");
        PosTest.cloudLogin(odoo);
        assertEquals(2, OdooLogin.getMaxClients(PosTest.ctx));

        for (String id : new String[]{"terminal-a", "terminal-b"}) {
            Terminals.Client a = new Terminals.Client(id);
            Terminals.pair(a);
            assertEquals(Terminals.serverId(), a.found);
            assertEquals(id, Datenbankzugriff.getInstance(PosTest.ctx).getGeraetName(id));
            await(a::settled); // the client has the server's database
            a.stop();
        }

        // the third terminal is refused
        Terminals.Client b = new Terminals.Client("terminal-c");
        await(() -> b.found != null);
        b.node.serverpairen(b.found);
        await(() -> b.refused != null);
        assertEquals(6, b.refused);
        assertEquals(PosTest.ctx.getString(R.string.TerminalLimitErreicht), ShadowToast.getTextOfLatestToast());
        b.stop();
        odoo.stop();
    }

    /** A client not yet paired has no letters waiting: the check of the table and order screens (getMsgQueueSize) gives 0. */
    @Test
    public void unpairedClientHasNoWaitingLetters() throws Exception {
        Terminals.startServer();
        Terminals.Client c = new Terminals.Client("terminal-a");
        ServiceSupporter supporter = new ServiceSupporter(c.ctx);
        supporter.mBoundService = c.service;
        assertEquals(0, supporter.getMsgQueueSize());
        c.stop();
    }
}
