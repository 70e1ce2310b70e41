package com.velralor.pos.fiscal;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.shareddb.fiscal.tse.TSESignatureService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import fiskaly.FiskalyServer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** German TSE over fiskaly: each paid receipt is signed by a finished transaction on the fiskaly stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TseTest {
    private FiskalyServer fiskaly;

    @After
    public void stop() {
        if (fiskaly != null) fiskaly.stop();
    }

    @Test
    public void eachPaidReceiptHasAFinishedSignedTransaction() throws Exception {
        fiskaly = new FiskalyServer("api-key", "api-secret");
        String tssId = UUID.randomUUID().toString();
        FiskalyServer.Tss tss = fiskaly.createTss(tssId);
        PosTest.startServer();
        Application ctx = PosTest.ctx;
        PosTest.service.startCommand(0, 1); // the server node, through which the fiscal data reaches TSESignatureService
        // the TSE settings as the server start copies them from the start screen's TSE keys (LoadDBTask)
        ServicePreferencesNew prefs = ServicePreferencesNew.getinstance(ctx);
        prefs.setTSEEnable(ctx, true);
        prefs.setTSEDeviceType(ctx, "0"); // fiskaly
        prefs.setTSEId(ctx, tssId);
        prefs.setTSEApiKey(ctx, "api-key");
        prefs.setTSEApiSecret(ctx, "api-secret");
        prefs.setTSEApiPUK(ctx, "puk");
        prefs.setTSEApiPIN(ctx, "pin");
        prefs.setTSEApiUrl(ctx, fiskaly.url());
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        long saal = admin.InsertZielgruppen("Saal");
        long t1 = admin.InsertZiel("Tisch 1", 4, saal, 0), t2 = admin.InsertZiel("Tisch 2", 4, saal, 0);
        long suppe = PosTest.product(admin, "Suppe", 4.5f), bier = PosTest.product(admin, "Bier", 3.5f);
        long bar = admin.InsertBezahlart("Bar"), karte = admin.InsertBezahlart("Karte");
        admin.UpdateBezahlart(bar, "Bar", 0, null, false);
        admin.UpdateBezahlart(karte, "Karte", 1, null, false);
        long normal = admin.InsertRabatte("Normal", 0f);
        PosTest.transfer(admin);
        UserSession.getInstance(ctx).setUserId(user);
        // two tables paid as the pay screen closes them (cash 8.00, card 3.50); each receipt's signing runs as the system runs the service
        pay(t1, bar, normal, user, suppe, bier);
        pay(t2, karte, normal, user, bier);

        List<String> ids = query("SELECT _id FROM rechnungen ORDER BY _id");
        assertEquals(2, ids.size());
        List<String> counters = new ArrayList<>();
        for (String id : ids) {
            JSONObject stored = new JSONObject(query("SELECT tse_data FROM rechnungen WHERE _id=?", id).get(0));
            JSONObject tx = new JSONObject(stored.getJSONArray("fiscalData").getString(0));
            JSONObject onServer = tss.transactions.get(tx.getString("_id"));
            assertEquals("FINISHED", onServer.getString("state"));
            assertEquals(onServer.getJSONObject("signature").getString("value"), tx.getJSONObject("signature").getString("value"));
            assertTrue(FiskalyServer.verify(tss, onServer));
            assertTrue(onServer.getJSONObject("schema").getJSONObject("standard_v1").has("receipt"));
            counters.add(tx.getJSONObject("signature").getString("counter"));
        }
        // the orders are signed too, and every transaction the app started is finished
        assertEquals(2, query("SELECT _id FROM bestellungen WHERE tse_data IS NOT NULL").size());
        assertEquals(4, tss.transactions.size());
        for (JSONObject tx : tss.transactions.values())
            assertEquals("FINISHED", tx.getString("state"));
        assertEquals(List.of("4", "8"), counters); // start and finish of order and receipt: two signatures each
    }

    /** The lines paid (status 1 with payment type and discount) and closed as the pay screen does; then the signing service runs. */
    private static void pay(long table, long type, long discount, long user, long... products) {
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        for (long p : products) db.HinzufuegenProdukte(p, null, null, 0, null, false, null, type, discount, 1, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, user, null, null, false, true, null, 0L);
        Intent job = null;
        for (Intent i; job == null && (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; )
            if (TSESignatureService.class.getName().equals(i.getComponent().getClassName())) job = i;
        assertTrue("no TSE job", job != null);
        Robolectric.buildService(TSESignatureService.class, job).create().startCommand(0, 1);
        String last = "SELECT COUNT(*) FROM rechnungen WHERE tse_data IS NULL";
        await(() -> query(last).get(0).equals("0"));
    }
}
