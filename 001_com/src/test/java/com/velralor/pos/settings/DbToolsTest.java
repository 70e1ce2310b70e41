package com.velralor.pos.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import app.dialogs.ExportDbDialog;
import app.dialogs.PasswordDialog;
import app.dialogs.SearchDbDialog;
import app.logout.UserSession;
import app.tutorial.TapTutorials;
import com.velralor.exportlib.ExportService;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.CDBFileInfo;
import com.velralor.pos.common.CDBFileInfoList;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.History;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.support.ServiceSupporter;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The day's journal (a dated database in micropos/db) is exported from Tische, backed up into the backup folder by the
 * cash close's logout, lost, restored by the start screen's storage restore, found again by the journal search, and holds its order.
 */
@RunWith(RobolectricTestRunner.class)
public class DbToolsTest {
    private static final String JOURNAL = "2026-12-01_10-00-00__pos.db";

    @Test
    public void journalExportedRestoredAndFound() throws Exception {
        // start screen settings: the backup into the backup folder switched on
        Application app = RuntimeEnvironment.getApplication();
        File backup = new File(VariantHelper.getExternalPath(app), "backup");
        startWithBackupIn(app, backup);
        // the live database is the day's journal, where LoadDbDialog puts it
        File dbDir = new File(VariantHelper.getExternalPath(app), "micropos/db");
        assertTrue(dbDir.mkdirs());
        File journal = new File(dbDir, JOURNAL);
        PosTest.startServer(journal.getPath());
        PosTest.service.startCommand(0, 1); // the server node, as after pairing: the cash close's logout ends its terminals
        ConfigFile.getInstance(PosTest.ctx).set(ConfigFile.CONFIG_CLOUD_SUPPORT_DISABLED, "true"); // a till without the cloud: its logout syncs nothing
        ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(0); // the till, as the pairing starts the server
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 5", 4, admin.InsertZielgruppen("Saal"), 0);
        long product = PosTest.product(admin, "Schnitzel", 12.5f);
        admin.InsertPrinter("Kasse", "127.0.0.1"); // the cash close prints its Z bon
        PosTest.transfer(admin);
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        long table = DatabaseUtils.longForQuery(db.getBackgroundDB(), "SELECT _id FROM ziel WHERE z_name='Tisch 5'", null);
        assertTrue(db.HinzufuegenProdukte(product, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0) > 0);
        assertTrue(db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, 1, null, null,
                false, false, "Tisch 5", 0L));

        // Tische's export: the dialog lists the journal and hands it to the export service
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        for (int i = 1; i <= 13; i++) TapTutorials.markShown(PosTest.ctx, i, true);
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        PosTest.settle();
        PosTest.menu(tische, R.id.action_export);
        PosTest.settle();
        ExportDbDialog export = (ExportDbDialog) tische.getSupportFragmentManager().findFragmentByTag("ExportDBDialog");
        PosTest.await(() -> export.fromSpinner.isEnabled());
        ((androidx.appcompat.app.AlertDialog) export.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PosTest.settle();
        Intent exported;
        do exported = shadowOf(PosTest.ctx).getNextStartedService(); while (!ExportService.class.getName().equals(exported.getComponent().getClassName()));
        assertArrayEquals(new String[]{JOURNAL}, exported.getStringArrayExtra("db_files"));

        // Tische's cash close (Z): its logout backs the journal up into the folder and opens the start screen again
        PosTest.menu(tische, R.id.action_kasse);
        for (int i = 0; i < 2; i++) { // Tisch 5's order is unpaid: closed all the same, then the cash close dialog's OK
            PosTest.settle();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Intent[] restart = new Intent[1];
        PosTest.await(() -> {
            for (Intent i; restart[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (new ComponentName(app, OrderUpActivity.class).equals(i.getComponent())) restart[0] = i;
            return restart[0] != null;
        });
        // the journal is lost on this device
        PosTest.helper.close();
        assertTrue(journal.delete());

        // start screen settings: storage restore behind its password
        OrderUpActivity start = Robolectric.buildActivity(OrderUpActivity.class, restart[0]).setup().get();
        restoreBehindPassword(start);
        PosTest.await(journal::exists);
        PosTest.settle();

        // the journal search finds the restored journal, which holds its order
        start.startServerMode();
        PosTest.await(() -> {
            SearchDbDialog search = (SearchDbDialog) start.getSupportFragmentManager().findFragmentByTag("SearchDBDialog");
            return search != null && search.dbInfo != null && JOURNAL.equals(search.dbInfo.latestDBFileName);
        });
        SQLiteDatabase restored = CSearchDBFiles.openDB(PosTest.ctx, JOURNAL);
        assertEquals(1, DatabaseUtils.longForQuery(restored, "SELECT COUNT(*) FROM bestellungen_produkte WHERE _bp_produkt=?", new String[]{String.valueOf(product)}));
        restored.close();
        PosTest.service.get().stoppeknotenundservice(); // the server node's threads end with the test
    }

    /** Start screen settings (the order service bound as on a device): the backup into {@code backup} switched on. */
    private static OrderUpActivity startWithBackupIn(Application app, File backup) {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ComponentName svc = new ComponentName(app, OrderUpService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(svc, Robolectric.buildService(OrderUpService.class).create().get().onBind(new Intent().setComponent(svc)));
        OrderUpActivity start = Robolectric.buildActivity(OrderUpActivity.class).setup().get();
        tap(start, "pref_FilesystemEnable");
        assertTrue(backup.mkdirs());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_FilesystemLocation", backup.getPath()).commit();
        return start;
    }

    /** Start screen settings: the storage restore, its password typed and the restore confirmed. */
    private static void restoreBehindPassword(OrderUpActivity start) {
        tap(start, "pref_FilesystemRestore");
        PosTest.settle();
        PasswordDialog password = (PasswordDialog) start.getFragmentManager().findFragmentByTag("SystemFunctionPWDDialog");
        password.passwordField.setText("azx");
        ((androidx.appcompat.app.AlertDialog) password.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PosTest.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The backup folder lists a newer copy of the journal that it doesn't hold: the storage restore leaves the local journal as it was. */
    @Test
    public void restoreKeepsTheJournalWhoseBackupCannotBeRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File backup = new File(VariantHelper.getExternalPath(app), "backup");
        OrderUpActivity start = startWithBackupIn(app, backup);
        File dbDir = new File(VariantHelper.getExternalPath(app), "micropos/db");
        assertTrue(dbDir.mkdirs());
        File journal = new File(dbDir, JOURNAL);
        try (FileOutputStream out = new FileOutputStream(journal)) {
            out.write("journal".getBytes());
        }
        assertTrue(journal.setLastModified(1_000_000L));
        CDBFileInfoList list = new CDBFileInfoList();
        list.mFileList.put(JOURNAL, new CDBFileInfo(JOURNAL, dbDir.getPath(), 7, 2_000_000L));
        try (FileOutputStream out = new FileOutputStream(new File(backup, "fileinfo.json"))) {
            list.writeJsonStream(out);
        }

        restoreBehindPassword(start);
        PosTest.await(() -> app.getString(R.string.storagerestdlg_backupuptodate).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, journal.length());
    }

    /** Taps the start screen's settings row of the preference. */
    private static void tap(OrderUpActivity start, String key) {
        PosTest.settle();
        PreferenceFragment settings = (PreferenceFragment) start.getFragmentManager().findFragmentById(R.id.startscreen_settings);
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) list.performItemClick(null, i, i);
    }
}
