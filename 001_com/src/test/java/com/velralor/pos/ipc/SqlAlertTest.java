package com.velralor.pos.ipc;

import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.broadcastreceiver.SQLActionExecuter;
import com.velralor.pos.broadcastreceiver.SQLActionReceiver;
import com.velralor.pos.broadcastreceiver.ConfigFileChanged;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guiservice.SQLAlertActity;
import com.velralor.shareddb.databasehelper.SQLArgs;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A conflict broadcast reaches SQLActionExecuter through SQLActionReceiver; it keeps the message and opens the SQL alert.
 * An RKSV failure is kept with the failure period the message list shows: from the first failure to the receipt;
 * the config's disableFiscalPopup keeps it without the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlAlertTest {

    @Test
    public void conflictBroadcastOpensSqlAlert() throws Exception {
        PosTest.startServer();
        Application ctx = PosTest.ctx;
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        long table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long cola = PosTest.product(admin, "Cola", 3.5f);
        PosTest.transfer(admin);
        Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);
        db.HinzufuegenProdukte(cola, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);

        // the database helper's local conflict: the sequence's args (the order) and the node it came from
        SQLArgs args = new SQLArgs();
        args.id1 = Long.parseLong(query("SELECT _id FROM bestellungen").get(0));
        ctx.sendBroadcast(new Intent("com.velralor.conflict").setComponent(new ComponentName(ctx, SQLActionReceiver.class))
                .putExtra("arg_0", (Serializable) args).putExtra("arg_1", "Kasse 2"));
        settle();
        Intent executer;
        do executer = shadowOf(ctx).getNextStartedService(); while (executer.getIntExtra("action", -1) != 2);
        Robolectric.buildIntentService(SQLActionExecuter.class, executer).create().handleIntent();

        SQLAlertActity alert = Robolectric.buildActivity(SQLAlertActity.class, shadowOf(ctx).getNextStartedActivity()).setup().get();
        assertEquals(ctx.getText(R.string.txt_Nachricht_bestellung_konflikt_device), alert.getTitle());
        assertEquals(List.of("Kasse 2", "Tisch 7", "Sql alert OK button"), PosTest.texts(alert.findViewById(android.R.id.content)));
        assertEquals(List.of("7|" + args.id1), query("SELECT n_typ, n_data FROM nachrichten"));
        alert.findViewById(R.id.sql_alert_OK_button).performClick();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void rksvFailureKeepsFailurePeriod() throws Exception {
        PosTest.startServer();
        // as RKSVSignatureService sends it: the receipt number, the first failure 3 h before the receipt's time
        SQLArgs args = new SQLArgs();
        args.deviceId = "K1-17";
        args.id2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-12-16 08:00:00").getTime();
        args.id1 = args.id2 - 3 * 3600000L;
        fiscalFailure(args);

        // the list reads n_data as the failure start and n_zeit as its end
        assertEquals(List.of("10|" + args.id1 + "|2026-12-16 08:00:00|K1-17"), query("SELECT n_typ, n_data, n_zeit, n_info FROM nachrichten"));
    }

    @Test
    public void configSwitchesTheFiscalPopupOff() throws Exception {
        PosTest.startServer();
        Application ctx = PosTest.ctx;
        java.lang.reflect.Field loaded = ConfigFile.class.getDeclaredField("mInstance");
        loaded.setAccessible(true);
        loaded.set(null, null); // read anew, as after the app's start
        File config = new File(VariantHelper.getExternalPath(ctx), "micropos/config.cfg");
        config.getParentFile().mkdirs();
        // a config without the key gets the setting's state written in: the popup is on
        Files.writeString(config.toPath(), "");
        ctx.sendBroadcast(new Intent().setComponent(new ComponentName(ctx, ConfigFileChanged.class)));
        settle();
        assertTrue(Files.readString(config.toPath()).contains("disableFiscalPopup=false"));
        // switched off in the config: an RKSV failure is kept without the popup
        Files.writeString(config.toPath(), "disableFiscalPopup=true\n");
        ctx.sendBroadcast(new Intent().setComponent(new ComponentName(ctx, ConfigFileChanged.class)));
        settle();
        SQLArgs args = new SQLArgs();
        args.deviceId = "K1-18";
        fiscalFailure(args);
        assertEquals(List.of("10|K1-18"), query("SELECT n_typ, n_info FROM nachrichten"));
        assertEquals(null, shadowOf(ctx).getNextStartedActivity());
        loaded.set(null, null);
    }

    /** The fiscal-failure broadcast as the signature services send it, handed through SQLActionReceiver to SQLActionExecuter. */
    private static void fiscalFailure(SQLArgs args) {
        Application ctx = PosTest.ctx;
        ctx.sendBroadcast(new Intent("com.velralor.fiscalfailure").setComponent(new ComponentName(ctx, SQLActionReceiver.class))
                .putExtra("arg_0", (Serializable) args));
        settle();
        Intent executer;
        do executer = shadowOf(ctx).getNextStartedService(); while (executer.getIntExtra("action", -1) != 4);
        Robolectric.buildIntentService(SQLActionExecuter.class, executer).create().handleIntent();
    }
}
