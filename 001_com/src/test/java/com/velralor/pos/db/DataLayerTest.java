package com.velralor.pos.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.dialogs.SharedDbOpenHelper;
import com.velralor.pos.common.History;
import com.velralor.pos.common.Installation;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer as the app drives it: main database, content provider, admin database and its copy. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private static final String PROVIDER = "content://com.velralor.pos.ipc.POSDataProvider/";

    private Application ctx;
    private SharedDataBaseOpenHelper helper;

    /** Starts the database service side the way LoadDBTask does for a server: new preferences, a new helper. */
    @Before
    public void startServer() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID; the app hashes it into its installation id
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The app keeps these as process singletons; Robolectric keeps statics between tests but not their files.
        clear(ServiceSupporter.class, "m_instance");
        clear(ServicePreferencesNew.class, "mPref");
        clear(ServiceStatesDBOpenHelper.class, "mInstance");
        clear(OrderUpDBLokalAdmin.class, "mInstance");
        clear(DatenbankzugriffLokalAdmin.class, "instance", "mDb");
        Datenbankzugriff.destroySingleton();

        ServicePreferencesNew prefs = ServicePreferencesNew.newinstance(ctx);
        prefs.setIstserver(ctx, true);
        prefs.setIdentifier(ctx, Installation.id(ctx));
        helper = new SharedDbOpenHelper(ctx, "test_pos.db", 254);
        ServiceSupporter.getinstance(ctx).prepareservice(prefs, helper, true);
        // what the node sets once it runs (KnotenAbstrakt); the provider serves only a running node
        prefs.setKnotengestartet(ctx, true);
    }

    @Test
    public void freshDatabaseGetsWholeSchema() throws Exception {
        SQLiteDatabase db = Datenbankzugriff.getInstance(ctx).getSharedReadableDB();
        List<String> tables = column(db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null));
        Pattern name = Pattern.compile("CREATE TABLE\\s+(?:IF NOT EXISTS\\s+)?(\\w+)");
        int checked = 0;
        for (Field f : CreateTable.class.getFields()) {
            if (f.getName().startsWith("SQL_CREATE_") && f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
                Matcher m = name.matcher((String) f.get(null));
                assertTrue(f.getName(), m.find());
                assertTrue(f.getName() + " -> " + m.group(1), tables.contains(m.group(1)));
                checked++;
            }
        }
        assertTrue("tables checked: " + checked, checked > 60);
        assertTrue(tables.contains("bestellungen_produkte_tmp"));
        assertTrue(tables.contains("id_cluster_assignment_table"));
        // a column onUpgradeDB adds
        assertTrue(column(db.rawQuery("PRAGMA table_info(rechnungen)", null), 1).contains("r_paymentProviderData"));
    }

    @Test
    public void orderWrittenByDatenbankzugriffReadsBackThroughProvider() {
        Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);
        // as CashbookFragment / PaymentDialogListener2: lines into the _tmp tables, then close the order
        assertTrue(db.HinzufuegenProdukte(7, "ohne Zwiebel", null, 0, null, false, null, 0, 0, 0, null, 0, 0) > 0);
        assertTrue(db.NeueBestellTransaktionAbschliessen(5, 0, 0, new History(), false, false, 0L, 1, null, null,
                false, false, "Tisch 5", 0L));

        List<String> orders = column(ctx.getContentResolver().query(Uri.parse(PROVIDER + "bestellungen"),
                new String[]{"_id", "b_info"}, null, null, null), 1);
        assertEquals(List.of("Tisch 5"), orders);
        List<String> items = column(ctx.getContentResolver().query(Uri.parse(PROVIDER + "bestellungen_produkte"),
                new String[]{"bp_kommentar", "b_info", "_bp_produkt"}, null, null, null), 0, 1, 2);
        assertEquals(List.of("ohne Zwiebel|Tisch 5|7"), items);
        // the open order is gone from the _tmp table
        assertEquals(0, column(db.getBackgroundDB().rawQuery("SELECT _id FROM bestellungen_produkte_tmp", null)).size());
    }

    @Test
    public void productEditedInAdminReachesMainDatabaseThroughCopy() {
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        // as ProductFragment: a new empty product, then the edit saved over it
        long id = admin.InsertProdukt("", "", 0.0f, -1, -1, true, 0f, false, false, false, null, null, null, null, null);
        assertTrue(id > 0);
        admin.UpdateProdukt(id, "Cola Zero", "CZ", 123456.5f, -1, -1, true, 20f, true, false, false,
                null, null, null, false, null, null, 0, null, false);
        // as LoadDBTask: copy mode 0 copies the admin _tmp tables into the main database
        List<Integer> progress = new ArrayList<>();
        assertTrue(admin.copyDB(null, helper, 0, null, null, false, false, progress::add));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        List<String> rows = column(helper.getReadableDatabase().rawQuery(
                "SELECT p_name, p_kurzname, printf('%.1f', p_preis), p_steuer FROM produkte WHERE _id=?", new String[]{String.valueOf(id)}), 0, 1, 2, 3);
        assertEquals(List.of("Cola Zero|CZ|123456.5|20"), rows);
    }

    /** Discounts inserted through the provider in one bulk insert are all stored. */
    @Test
    public void discountsBulkInsertedThroughProviderAreStored() {
        Datenbankzugriff.getInstance(ctx); // the app's first access makes the schema
        android.content.ContentValues a = new android.content.ContentValues(), b = new android.content.ContentValues();
        a.put("ra_name", "Stamm");
        a.put("ra_wert", 10f);
        b.put("ra_name", "Personal");
        b.put("ra_wert", 50f);
        assertEquals(2, ctx.getContentResolver().bulkInsert(Uri.parse(PROVIDER + "rabatte"), new android.content.ContentValues[]{a, b}));
        assertEquals(List.of("Personal", "Stamm"), column(ctx.getContentResolver().query(Uri.parse(PROVIDER + "rabatte"),
                new String[]{"ra_name"}, null, null, "ra_name")));
    }

    /** The back office's import: a device-specific key in the configuration file is left out, the rows after it are imported. */
    @Test
    public void configurationImportSkipsDeviceKeysOnly() throws Exception {
        java.io.File dir = new java.io.File(com.velralor.pos.common.VariantHelper.getExternalPath(ctx), "micropos/importCSV");
        assertTrue(dir.mkdirs());
        java.nio.file.Files.writeString(new java.io.File(dir, "konfiguration.csv").toPath(), "_id;k_konfigurations_typ;k_konfigurations_wert;k_konfigurations_wert_opt\n"
                + "1;rksvEnabled;1;\n2;Lokal;Zum Hirschen;\n");
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        assertEquals(0, admin.importDB());
        assertEquals(List.of("Lokal|Zum Hirschen"), column(OrderUpDBLokalAdmin.getInstance(ctx, false).getReadableDatabase().rawQuery(
                "SELECT k_konfigurations_typ, k_konfigurations_wert FROM konfiguration_tmp", null), 0, 1));
    }

    /** A terminal's letter queue one byte past a read part (100001 bytes) loads back whole, as DBStoredBriefQueue reads it. */
    @Test
    public void terminalQueueOverOneReadPartLoadsWhole() {
        ServiceStatesDBOpenHelper states = ServiceStatesDBOpenHelper.getinstance(ctx);
        states.addterminal("T1", null, 0);
        byte[] queue = new byte[100001];
        queue[100000] = 7;
        states.writequeuestat("T1", queue);
        assertArrayEquals(queue, states.readqueuestat("T1"));
    }

    /** The given columns of every row, joined with '|'; the cursor is closed. */
    private static List<String> column(Cursor c, int... cols) {
        if (cols.length == 0)
            cols = new int[]{0};
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder(String.valueOf(c.getString(cols[0])));
            for (int i = 1; i < cols.length; i++)
                sb.append('|').append(c.getString(cols[i]));
            out.add(sb.toString());
        }
        c.close();
        return out;
    }

    private static void clear(Class<?> cls, String... fields) throws Exception {
        for (String name : fields) {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
