/*
 * Singleton data layer over the running service's shared database and the local working tables of
 * the open order. Reads use helpers that log errors and return a default; writes to shared tables
 * go through write, which runs a Work lambda inside one replicated command sequence with an action
 * code, notifies content Uris and can pass receipts on for RKSV signing. HinzufuegenProdukte,
 * copy_tmp and the pay-screen setters fill bestellungen_produkte_tmp; abschliessen books it into
 * the main tables with receipts, bons, storno rows and vouchers, then prints and clears it. Static
 * helpers need ctx, which the first getInstance call sets.
 */
package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.log.AppLog;

import com.velralor.pos.authentication.CRights;
import com.velralor.pos.common.BestellungZeitInfo;
import com.velralor.pos.common.CBarCodeProduktInfo;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.CStartBelegData;
import com.velralor.pos.common.CUser;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.ipc.ShopCartDataItems;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.fiscal.FiscalData;
import com.velralor.shareddb.fiscal.rksv.RKSVData;
import com.velralor.shareddb.fiscal.rksv.RKSVDataContainer;
import com.velralor.shareddb.printer.EpsTMPrintLine;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.support.Support;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Zugriff auf die Hauptdatenbank (SharedDataBaseOpenHelper des laufenden Dienstes). Schreibzugriffe
 * auf die geteilten Tabellen laufen als replizierte Befehlsfolge (startcommandsequence /
 * closecomandsequence), die lokalen _tmp-Tabellen der offenen Bestellung direkt auf der
 * Hintergrund-Datenbank. Druckaufträge werden als PrintData an den Dienst übergeben.
 */
public class Datenbankzugriff {
    private static final String TAG = "Datenbankzugriff";

    /**
     * Every Uri below shares this authority; write and notifyUris pass them on so that observers
     * of a list reload it after a change.
     */
    public static final Uri CONT_AUTHORITY_URI = Uri.parse("content://com.velralor.pos.db");
    public static final Uri CONTENT_URI_ALLE_BESTELLUNGEN = Uri.withAppendedPath(CONT_AUTHORITY_URI, "bestellungen");
    public static final Uri CONTENT_URI_PRODUKTVERWALTUNG = Uri.withAppendedPath(CONT_AUTHORITY_URI, "produktverwaltung");
    public static final Uri CONTENT_URI_BEZAHLART = Uri.withAppendedPath(CONT_AUTHORITY_URI, "bezahlart");
    public static final Uri CONTENT_URI_ZIEL = Uri.withAppendedPath(CONT_AUTHORITY_URI, "ziel");
    public static final Uri CONTENT_URI_LOKAL = Uri.withAppendedPath(CONT_AUTHORITY_URI, "lokal");
    public static final Uri CONTENT_URI_PRINTER = Uri.withAppendedPath(CONT_AUTHORITY_URI, "printer");
    public static final Uri CONTENT_URI_STORNOGRUND = Uri.withAppendedPath(CONT_AUTHORITY_URI, "stornogrund");
    public static final Uri CONTENT_URI_RABATTE = Uri.withAppendedPath(CONT_AUTHORITY_URI, "rabatte");
    public static final Uri CONTENT_URI_USER = Uri.withAppendedPath(CONT_AUTHORITY_URI, "user");
    public static final Uri CONTENT_URI_KUNDEN = Uri.withAppendedPath(CONT_AUTHORITY_URI, "kunden");
    public static final Uri CONTENT_URI_GANG = Uri.withAppendedPath(CONT_AUTHORITY_URI, "gang");
    public static final Uri CONTENT_URI_GUTSCHEINE = Uri.withAppendedPath(CONT_AUTHORITY_URI, "gutschein");
    public static final Uri CONTENT_URI_NACHRICHTEN = Uri.withAppendedPath(CONT_AUTHORITY_URI, "nachrichten");

    /** Tabellen der Hauptdatenbank: CREATE-Anweisung, Name, Startwert der Nummernfolge (oder null), Konfliktspalten. */
    private static final Object[][] MAIN_TABLES = {
            {CreateTable.SQL_CREATE_BESTELLUNGEN, "bestellungen", null},
            {CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE, "bestellungen_produkte", null},
            {CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN, "bestellungen_produkte_produkte_optionen", null},
            {CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_BONS, "bestellungen_produkte_bons", null},
            {CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_OPTIONEN, "bestellungen_produkte_optionen", null},
            {CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_STORNO, "bestellungen_produkte_storno", null},
            {CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_OPTIONEN_STORNO, "bestellungen_produkte_optionen_storno", null},
            {CreateTable.SQL_CREATE_BEZAHLART, "bezahlart", null},
            {CreateTable.SQL_CREATE_BONS, "bons", 0L},
            {CreateTable.SQL_CREATE_DEBITOR_KONTO, "debitor_konto", null},
            {CreateTable.SQL_CREATE_DEBITOR_STATUS, "debitor_status", null},
            {CreateTable.SQL_CREATE_ERZEUGERSTANDORT, "erzeugerstandort", null},
            {CreateTable.SQL_CREATE_GANG, "gang", null},
            {CreateTable.SQL_CREATE_GERAETE, "geraete", null},
            {CreateTable.SQL_CREATE_GUTSCHEIN, "gutschein", null},
            {CreateTable.SQL_CREATE_GUTSCHEIN_KONTO, "gutschein_konto", null},
            {CreateTable.SQL_CREATE_HAPPYHOUR, "happyhour", null},
            {CreateTable.SQL_CREATE_KONFIGURATION, "konfiguration", null},
            {CreateTable.SQL_CREATE_KUNDEN, "kunden", null},
            {CreateTable.SQL_CREATE_MASTER_PRODUKT_OPTIONEN, "master_produkt_optionen", null},
            {CreateTable.SQL_CREATE_PRINTER, "printer", null},
            {CreateTable.SQL_CREATE_PRODUKTE, "produkte", null},
            {CreateTable.SQL_CREATE_PRODUKTGRUPPEN, "produktgruppen", null},
            {CreateTable.SQL_CREATE_PRODUKTE_FILTER, "produkte_filter", null},
            {CreateTable.SQL_CREATE_PRODUKT_OPTIONEN, "produkt_optionen", null},
            {CreateTable.SQL_CREATE_PRODUKT_OPTIONEN_GRUPPE, "produkt_optionen_gruppe", null},
            {CreateTable.SQL_CREATE_PRODUKT_OPTIONEN_PRODUKT_OPTIONEN_GRUPPE, "produkt_optionen_produkt_optionen_gruppe", null},
            {CreateTable.SQL_CREATE_PRODUKT_VARIANT, "produkt_variant", null},
            {CreateTable.SQL_CREATE_PRODUKT_VARIANT_PRODUKT, "produkt_variant_produkt", null},
            {CreateTable.SQL_CREATE_RABATTE, "rabatte", null},
            {CreateTable.SQL_CREATE_RECHNUNGEN, "rechnungen", 0L},
            {CreateTable.SQL_CREATE_STORNOGRUND, "stornogrund", null},
            {CreateTable.SQL_CREATE_USER, "user", null},
            {CreateTable.SQL_CREATE_ZIEL, "ziel", null, new String[] {"z_split"}},
            {CreateTable.SQL_CREATE_ZIEL_GRUPPEN, "ziel_gruppen", null},
            {CreateTable.SQL_CREATE_XZBONS, "xz_bons", null},
            {CreateTable.SQL_CREATE_ZWISCHENSTAND, "zwischenstand", 0L},
    };

    /** Lokale Arbeitstabellen, die nicht repliziert werden. */
    private static final String[] TMP_TABLES = {
            CreateTable.SQL_CREATE_BESTELLUNGEN_TMP, CreateTable.SQL_CREATE_NACHRICHTEN,
            CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP(null),
            CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN_TMP,
            CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_OPTIONEN_TMP,
            CreateTable.SQL_CREATE_ERZEUGERSTANDORT_TMP, CreateTable.SQL_CREATE_PRINTER_TMP,
            CreateTable.SQL_CREATE_GERAETE_TMP, CreateTable.SQL_CREATE_GANG_TMP,
            CreateTable.SQL_CREATE_HAPPYHOUR_TMP, CreateTable.SQL_CREATE_KONFIGURATION_TMP,
            CreateTable.SQL_CREATE_KUNDEN_TMP, CreateTable.SQL_CREATE_MASTER_PRODUKT_OPTIONEN_TMP,
            CreateTable.SQL_CREATE_PRODUKTVERWALTUNG_TMP, CreateTable.SQL_CREATE_PRODUKT_OPTIONEN_TMP,
            CreateTable.SQL_CREATE_PRODUKT_OPTIONEN_GRUPPE_TMP,
            CreateTable.SQL_CREATE_PRODUKT_OPTIONEN_PRODUKT_OPTIONEN_GRUPPE_TMP,
            CreateTable.SQL_CREATE_PRODUKT_VARIANT_TMP, CreateTable.SQL_CREATE_PRODUKT_VARIANT_PRODUKT_TMP,
            CreateTable.SQL_CREATE_PRODUKTGRUPPEN_TMP, CreateTable.SQL_CREATE_PRODUKTE_TMP,
            CreateTable.SQL_CREATE_RABATTE_TMP, CreateTable.SQL_CREATE_BEZAHLART_TMP,
            CreateTable.SQL_CREATE_STORNOGRUND_TMP, CreateTable.SQL_CREATE_USER_TMP,
            CreateTable.SQL_CREATE_ZIEL_TMP, CreateTable.SQL_CREATE_ZIEL_HELPER_TMP,
            CreateTable.SQL_CREATE_ZIEL_GRUPPEN_TMP,
    };

    /**
     * Created lazily by getInstance and dropped by destroySingleton; the instance holds no fields
     * of its own, all shared state is static.
     */
    private static Datenbankzugriff instance;
    /**
     * Assigned only by the constructor. While it is unset, helper() returns null and the RKSV and
     * TSE checks return false; notifyUris, sendPrint and the resource lookups use it directly.
     */
    private static Context ctx;

    /**
     * Filled by refreshCounts from the currency configuration and cleared by destroySingleton;
     * getLocale falls back to the device default while it is null.
     */
    public static Locale selectedLocale;
    /**
     * This and the following counts hold the number of rows with aktiv >= 2 in their tables;
     * refreshCounts sets them on the first getInstance and whenever it is called again.
     */
    public static int printerCount;
    public static int bezahlartCount;
    public static int rabattCount;
    public static int stronoGrundCount;
    public static int gangCount;
    public static int ausgabestellenNurPrinter;
    /**
     * The station this device serves as a kitchen display: the KDS queries bind it,
     * ProduktBearbeitet sends it with a status update, and copy_tmp_produktverwaltung treats a
     * value of 0 or less as no station.
     */
    public static long ausgabestelleId;
    /**
     * Volatile so other threads see the change at once; printZwischenStand raises it on entry and
     * lowers it in its finally block.
     */
    public static volatile boolean mZwischstandRunning;
    /**
     * Raised after a successful reorder with orderingAgain and lowered by TransaktionVerwerfen;
     * atomic so it can be set and reset from any thread.
     */
    public static final AtomicBoolean mReOrderFlag = new AtomicBoolean(false);
    /** Sperrt die Happy-Hour-Umstellung gegen gleichzeitige Tabellenkopien. */
    public static Semaphore insideHH = new Semaphore(1);
    /**
     * Number of writes and manual transactions in progress: write and beginTransaction increment
     * it, their counterparts decrement it, and DBBusy reports any value above 0.
     */
    private static final AtomicInteger sDBLock = new AtomicInteger();

    /**
     * Receives the result of abschliessen and printZwischenStand; abschliessen calls it after
     * printing and clean-up, with false when its write failed.
     */
    public interface TransactionFinishListener {
        void onTransactionFinishListener(boolean success);

        /**
         * Does nothing by default; NeueBestellTransaktionAbschliessenReOpenFollowup calls it after
         * a successful booking with the current time in milliseconds and the slip id it was given.
         */
        default void onReOpenSlipPrinted(long transactionId, long unDB) {
        }
    }

    /** Optionen, die beim Hinzufügen eines Produkts ohne Dialog gewählt werden können. */
    public static class OptionOptionGroup {
        /**
         * Options whose group has pog_order_all 1, in query order; checkProductOptionAutoSelect
         * fills it.
         */
        public ArrayList<Long> mOptionIds = new ArrayList<>();
        /**
         * True when every option found sits in such a group and all of them belong to one single
         * group.
         */
        public boolean mOneOptionGroup;
    }

    /** Rücknahme eines Küchenstatus: Zeile, Bestellung, Option und Art der Zeile. */
    public static class UndoItemMeta {
        /**
         * The bestellungen_produkte row for type 0, the bestellungen_produkte_optionen row for
         * type 1.
         */
        public final long id;
        public final long orderId;
        /**
         * The line's option set for type 0; 0 for an option row.
         */
        public final long produktOptionId;
        /**
         * 0 for a product line, 1 for an option row, as loadUndoItemMeta decides.
         */
        public final int type;

        public UndoItemMeta(long id, long orderId, long produktOptionId, int type) {
            this.id = id;
            this.orderId = orderId;
            this.produktOptionId = produktOptionId;
            this.type = type;
        }
    }

    /**
     * Prefers the application context so the static field does not keep a caller's activity alive;
     * the context goes into the static ctx, not into the instance.
     */
    private Datenbankzugriff(Context context) {
        ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two threads cannot both create an instance. Only the first call uses its
     * context and runs refreshCounts; later calls return the same object whatever context they
     * pass.
     */
    public static synchronized Datenbankzugriff getInstance(Context context) {
        if (instance == null) {
            instance = new Datenbankzugriff(context);
            refreshCounts();
        }
        return instance;
    }

    /**
     * Drops the instance and the locale only. ctx stays set, so the static helpers keep working,
     * and the next getInstance builds a new instance and counts the tables again.
     */
    public static synchronized void destroySingleton() {
        instance = null;
        selectedLocale = null;
    }

    /**
     * Legt das ganze Schema an: die geteilten Tabellen über createTable (mit pk_auto_increment und
     * Sync-Spalten), die lokalen _tmp-Tabellen direkt, danach die Ergänzungen aus onUpgradeDB.
     */
    public static boolean createTables(Context context, SharedDataBaseOpenHelper helper) {
        // ok is combined with &=, so one failing table makes the result false while every
        // remaining table is still created.
        boolean ok = true;
        SharedSQLiteDatabase sdb = helper.getWritableDatabase();
        SQLiteDatabase db = helper.getbackgroundwritabledb();
        // Each row holds the CREATE statement, the table name, an optional start value of the
        // table's number sequence and, for ziel only, the conflict columns.
        for (Object[] t : MAIN_TABLES) {
            // z_split bekommt wie ziel_tmp (OrderUpDBLokalAdmin) seine Spalte z_split_timestamp
            String[] conflict = t.length > 3 ? (String[]) t[3] : null;
            // A row with conflict columns gets CONFLICT_MODE_LAST_VALID in a one-element mode
            // array that pairs with its single column z_split; other rows pass null for both.
            ok &= sdb.createTable((String) t[0], (String) t[1], conflict,
                    conflict == null ? null : new int[] {SharedDataBaseOpenHelper.CONFLICT_MODE_LAST_VALID}, (Long) t[2]);
        }
        // The working tables are created straight on the background database, outside any command
        // sequence, so they are not replicated to other devices.
        for (String sql : TMP_TABLES) {
            try {
                // Rewriting to IF NOT EXISTS lets this run on a database that already has some of
                // the tables; a failing statement is logged and clears ok, but the loop goes on.
                db.execSQL(sql.replaceFirst("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
            } catch (Exception e) {
                AppLog.exception(TAG, e);
                ok = false;
            }
        }
        try {
            // The current version is passed as both old and new version; a failure here is logged
            // and does not change the result.
            CreateTable.onUpgradeDB(context, db, db.getVersion(), db.getVersion(), true);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
        return ok;
    }

    // ---------------------------------------------------------------- Datenbank

    private static SharedDataBaseOpenHelper sCheckedHelper;

    /**
     * Datenbank des laufenden Dienstes. Eine Datenbank ohne Tabellen bekommt beim ersten Zugriff
     * das ganze Schema.
     */
    private static synchronized SharedDataBaseOpenHelper helper() {
        // Null while ctx is unset or the service has no database helper; the accessors below go
        // through this method each time, so they follow a change of helper at once.
        SharedDataBaseOpenHelper h = ctx == null ? null : ServiceSupporter.getinstance(ctx).getdatabasehelper();
        // The schema check runs once per helper object: sCheckedHelper remembers the last one
        // checked, so a helper for another database file is checked again.
        if (h != null && h != sCheckedHelper) {
            sCheckedHelper = h;
            // The presence of bestellungen stands for the whole schema; when it is missing,
            // createTables builds every table on this first access.
            Cursor c = h.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{"bestellungen"});
            boolean exists = c.moveToFirst();
            c.close();
            if (!exists)
                createTables(ctx, h);
        }
        return h;
    }

    /**
     * Background writable database: the _tmp tables live here and are changed directly, without
     * command sequences or replication.
     */
    public SQLiteDatabase getBackgroundDB() {
        return helper().getbackgroundwritabledb();
    }

    public SQLiteDatabase getSharedReadableDB() {
        return helper().getReadableDatabase();
    }

    /**
     * Writable shared database; the code here changes it through the command sequences that write
     * opens and closes.
     */
    public SharedSQLiteDatabase getSharedDB() {
        return helper().getWritableDatabase();
    }

    public String getDBName() {
        return helper().getdatenbankname();
    }

    private static SQLiteDatabase rdb() {
        return helper().getReadableDatabase();
    }

    private static SQLiteDatabase bdb() {
        return helper().getbackgroundwritabledb();
    }

    /**
     * Turns bind values into strings and keeps nulls: args(5L, null, 1.5f) gives {"5", null,
     * "1.5"}. No values give null, so rawQuery binds nothing.
     */
    private static String[] args(Object... a) {
        if (a == null || a.length == 0)
            return null;
        String[] s = new String[a.length];
        for (int i = 0; i < a.length; i++)
            s[i] = a[i] == null ? null : String.valueOf(a[i]);
        return s;
    }

    /**
     * Errors are logged and turned into null, so every caller checks the cursor before using it.
     */
    private static Cursor q(String sql, Object... a) {
        try {
            return rdb().rawQuery(sql, args(a));
        } catch (Exception e) {
            AppLog.exception(TAG, e);
            return null;
        }
    }

    /**
     * Returns def when the query fails, finds no row or reads NULL; getPrinterByName passes -1 as
     * def, most other callers 0.
     */
    private static long ql(long def, String sql, Object... a) {
        Cursor c = q(sql, a);
        long r = def;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0))
                r = c.getLong(0);
            c.close();
        }
        return r;
    }

    /**
     * Null when the query fails or finds no row; a NULL column also reads as null.
     */
    private static String qs(String sql, Object... a) {
        Cursor c = q(sql, a);
        String r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = c.getString(0);
            c.close();
        }
        return r;
    }

    /**
     * 0 when the query fails or finds no row.
     */
    private static float qf(String sql, Object... a) {
        Cursor c = q(sql, a);
        float r = 0f;
        if (c != null) {
            if (c.moveToFirst())
                r = c.getFloat(0);
            c.close();
        }
        return r;
    }

    /**
     * The array is sized by getCount and filled from the first column in row order; a failed query
     * gives an empty array.
     */
    private static long[] qIds(String sql, Object... a) {
        Cursor c = q(sql, a);
        long[] r = new long[c == null ? 0 : c.getCount()];
        if (c != null) {
            for (int i = 0; c.moveToNext(); i++)
                r[i] = c.getLong(0);
            c.close();
        }
        return r;
    }

    /**
     * Body of one write: it gets the shared database inside the open command sequence, and any
     * exception it throws aborts the sequence.
     */
    private interface Work {
        void run(SharedSQLiteDatabase db) throws Exception;
    }

    /** Führt die Schreibbefehle als eine replizierte Befehlsfolge aus und meldet die Uris. */
    private static boolean write(int action, Work work, Uri... uris) {
        return write(action, work, null, uris);
    }

    /**
     * Wie oben; die RKSV-Daten der dabei geschriebenen Belege gehen mit der Befehlsfolge an den
     * Signaturservice (closecomandsequenceWithPrint1 führt sie aus, closecomandsequenceWithPrint2 reicht sie weiter).
     */
    private static boolean write(int action, Work work, ArrayList<RKSVData> fiscal, Uri... uris) {
        // Both ids 0 and no id array.
        return write(action, 0, 0, null, work, fiscal, uris);
    }

    /** Wie oben; die Ids gehen mit dem Aktionscode an den SQLActionExecuter, der daraus die Nachricht macht. */
    private static boolean write(int action, long id1, long id2, long[] ids, Work work, ArrayList<RKSVData> fiscal, Uri... uris) {
        // The counter goes up before the sequence starts and down in finally, so DBBusy stays true
        // for the whole write, including one that fails.
        SharedSQLiteDatabase db = helper().getWritableDatabase();
        sDBLock.incrementAndGet();
        try {
            db.startcommandsequence();
            try {
                // A failing body releases the command-sequence lock without closing the sequence
                // and reports false, so nothing is signed or notified for it.
                work.run(db);
            } catch (Exception e) {
                AppLog.exception(TAG, e);
                db.manualReleaseCommandSequenceLock();
                return false;
            }
            SQLArgs a = null;
            // Action -1 leaves the SQLArgs record null, as setNachrichtGelesen uses it; any other
            // action carries its code, both ids and the id array.
            if (action != -1) {
                a = new SQLArgs();
                a.info = action;
                a.id1 = id1;
                a.id2 = id2;
                a.idArray = ids;
            }
            // The RKSV list is read here, after the body ran, so a body that adds receipts to it
            // (beleg, abschliessen) gets them signed in the same call.
            if (fiscal == null || fiscal.isEmpty())
                return db.closecomandsequence(a, new ArrayList<>(Arrays.asList(uris)));
            // Two steps: the first closes the sequence; when it fails the lock is released and
            // nothing goes to the signature service, otherwise the second passes the receipts as
            // an RKSV container.
            if (!db.closecomandsequenceWithPrint1(a, new ArrayList<>(Arrays.asList(uris)))) {
                db.manualReleaseCommandSequenceLock();
                return false;
            }
            return db.closecomandsequenceWithPrint2(null, new RKSVDataContainer(FiscalData.FiscalType.typeRKSV, fiscal));
        } catch (Exception e) {
            AppLog.exception(TAG, e);
            return false;
        } finally {
            sDBLock.decrementAndGet();
        }
    }

    /**
     * Each Uri gets notifyChange with no observer left out; ctx must be set.
     */
    private static void notifyUris(Uri... uris) {
        for (Uri u : uris)
            ctx.getContentResolver().notifyChange(u, null);
    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss with Locale.US digits; this sortable text is what the SQL
     * compares with >, >= and <= on b_zeit, bp_bezahlt_zeit and xz_zeit, so text order equals time
     * order.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Null names the open order's table; tmp("2") gives bestellungen_produkte_tmp_2.
     */
    private static String tmp(String suffix) {
        return suffix == null ? "bestellungen_produkte_tmp" : "bestellungen_produkte_tmp_" + suffix;
    }

    /**
     * Creates the suffixed line table when it is missing; the option tables have no suffix and are
     * shared by all line tables.
     */
    private static void ensureTmp(String suffix) {
        bdb().execSQL(CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP(suffix).replaceFirst("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
    }

    /**
     * 3 gives "?,?,?" and 0 an empty string, so the callers here skip empty id lists before
     * building an IN list.
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    /** Zählt die aktiven Einträge der Stammtabellen für die Anzeige der Buttons. */
    public static void refreshCounts() {
        // Each count is 0 when its query fails, since ql catches the error; the outer try logs
        // anything else, such as a malformed currency value.
        try {
            printerCount = (int) ql(0, "SELECT COUNT(*) FROM printer WHERE pr_aktiv>=2");
            bezahlartCount = (int) ql(0, "SELECT COUNT(*) FROM bezahlart WHERE ba_aktiv>=2");
            rabattCount = (int) ql(0, TabellenOperationen.SQL_SELECT_RABATT_COUNT);
            stronoGrundCount = (int) ql(0, "SELECT COUNT(*) FROM stornogrund WHERE sg_aktiv>=2");
            gangCount = (int) ql(0, "SELECT COUNT(*) FROM gang WHERE g_aktiv>=2");
            String cur = qs("SELECT k_konfigurations_wert FROM konfiguration WHERE k_konfigurations_typ=?", TabellenOperationen.SQL_KONF_KEY_WAEHRUNG);
            // A value such as "de_AT" becomes Locale("de", "AT"); a value without "_", or no
            // value, falls back to the device default.
            selectedLocale = cur != null && cur.contains("_") ? new Locale(cur.split("_")[0], cur.split("_")[1]) : Locale.getDefault();
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    /**
     * The number formats of the printed bons and X/Z bons use this locale.
     */
    public static Locale getLocale() {
        return selectedLocale != null ? selectedLocale : Locale.getDefault();
    }

    /**
     * True while any write or manual transaction counted by sDBLock is running.
     */
    public static boolean DBBusy() {
        return sDBLock.get() > 0;
    }

    /**
     * Also true when the shared database reports an open command sequence that another caller
     * started; false when there is no helper.
     */
    public static boolean insideDBLock() {
        return sDBLock.get() > 0 || (helper() != null && helper().getWritableDatabase().insideCommandSequence());
    }

    public void notifyChangeLokal() {
        notifyUris(CONTENT_URI_LOKAL);
    }

    /**
     * Pairs with endTransaction, which both ends the transaction and lowers the counter, so each
     * call needs exactly one endTransaction.
     */
    public void beginTransaction() {
        sDBLock.incrementAndGet();
        bdb().beginTransaction();
    }

    public void endTransaction() {
        SQLiteDatabase db = bdb();
        // Marks the transaction successful before ending it, so whatever was done since
        // beginTransaction is kept; with no open transaction only the counter changes.
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        sDBLock.decrementAndGet();
    }

    // ---------------------------------------------------------------- offene Bestellung (_tmp)

    /** Verwirft die offene Bestellung: alle Zeilen der lokalen _tmp-Tabellen werden gelöscht. */
    public static void TransaktionVerwerfen(boolean notify) {
        // Clears the default working tables only; suffixed tables from moveToAlternativeTmpTable
        // keep their rows. Errors are logged and swallowed.
        try {
            SQLiteDatabase db = bdb();
            db.delete("bestellungen_produkte_tmp", null, null);
            db.delete("bestellungen_produkte_optionen_tmp", null, null);
            db.delete("bestellungen_produkte_produkte_optionen_tmp", null, null);
            db.delete("bestellungen_tmp", null, null);
            // Discarding the order also ends a pending reorder.
            mReOrderFlag.set(false);
            if (notify)
                notifyUris(CONTENT_URI_LOKAL);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    public long HinzufuegenProdukte(long produktId, String kommentar, Collection<Long> optionen, long gangId, Float freierPreis,
                                    boolean noTransaction, String tmpSuffix, long bezahlartId, long rabattId, int status,
                                    Long bestellungProdukteId, int taxSelection, long refundId) {
        return HinzufuegenProdukte(produktId, kommentar, optionen, gangId, freierPreis, noTransaction, tmpSuffix, bezahlartId,
                rabattId, status, bestellungProdukteId, taxSelection, refundId, null, null, null, null);
    }

    /**
     * Fügt ein Produkt (mit seinen Optionen) der offenen Bestellung hinzu und liefert die _id der
     * neuen Zeile in bestellungen_produkte_tmp, -1 bei einem Fehler.
     */
    public long HinzufuegenProdukte(long produktId, String kommentar, Collection<Long> optionen, long gangId, Float freierPreis,
                                    boolean noTransaction, String tmpSuffix, long bezahlartId, long rabattId, int status,
                                    Long bestellungProdukteId, int taxSelection, long refundId,
                                    Integer weight, Integer tara, Double factor, String voucherInfo) {
        // Opens a transaction of its own only when the caller allows one and none is open; inside
        // a caller's transaction several adds commit together or not at all.
        SQLiteDatabase db = bdb();
        boolean own = !noTransaction && !db.inTransaction();
        try {
            // The suffixed table is created before the transaction starts.
            if (tmpSuffix != null)
                ensureTmp(tmpSuffix);
            if (own)
                db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("_bp_produkt", produktId);
            cv.put("bp_bezahlt", status);
            // 0 is the not-done state that ProduktBearbeitet writes for done false.
            cv.put("bp_bearbeitet", 0);
            cv.put("_ba_stornogrund", refundId); // 0: no cancel reason, a refund its reason; the station (KDS) queries read NULL as cancelled
            cv.put("bp_kommentar", kommentar);
            cv.put("_ba_gang", gangId);
            // A null free price stores NULL, which the price queries read as the product's list
            // price through COALESCE.
            cv.put("p_preis_tmp", freierPreis);
            cv.put("bp_steuer_selection", taxSelection);
            // A payment type of 0 or less is not stored, leaving the column NULL.
            if (bezahlartId > 0)
                cv.put("_ba_bezahlart", bezahlartId);
            cv.put("_ba_rabatte", rabattId); // 0: no discount, as the sum queries read it
            // A given main-table id becomes the working row's _id, so abschliessen finds the order
            // and updates that row in place instead of inserting.
            if (bestellungProdukteId != null) {
                cv.put("_id", bestellungProdukteId);
                // an ordered line (IPC updateOrder): it stays in its order with its kitchen state, comment, course and tax
                Cursor l = db.rawQuery("SELECT _bp_bestellung, bp_bearbeitet, bp_kommentar, _ba_gang, bp_steuer_selection FROM bestellungen_produkte WHERE _id=?",
                        args(bestellungProdukteId));
                // cursorRowToContentValues overwrites the keys put above, so an ordered line keeps
                // its own order, kitchen state, comment, course and tax selection instead of the
                // ones passed in; an unknown id leaves the passed values.
                if (l.moveToFirst())
                    DatabaseUtils.cursorRowToContentValues(l, cv);
                l.close();
            }
            if (weight != null)
                cv.put("bp_weight", weight);
            if (tara != null)
                cv.put("bp_tara", tara);
            if (factor != null)
                cv.put("bp_factor", factor);
            if (voucherInfo != null)
                cv.put("bp_gutschein_info", voucherInfo);
            // One option set row per line, created with a null _id so SQLite assigns the id, then
            // one row per option id; a repeated id gives a repeated option row.
            if (optionen != null && !optionen.isEmpty()) {
                ContentValues ppo = new ContentValues();
                ppo.putNull("_id");
                long ppoId = db.insertOrThrow("bestellungen_produkte_produkte_optionen_tmp", null, ppo);
                for (Long o : optionen) {
                    ContentValues ov = new ContentValues();
                    ov.put("_bpo_produkte_optionen", o);
                    ov.put("_bpo_bestellungen_produkte_produkte_optionen", ppoId);
                    ov.put("bpo_bearbeitet", 0);
                    db.insertOrThrow("bestellungen_produkte_optionen_tmp", null, ov);
                }
                cv.put("_ba_bestellungen_produkte_produkte_optionen", ppoId);
            }
            // insertOrThrow sends a failed insert to the catch, which returns -1; an owned
            // transaction is then ended without being marked successful, so the option rows are
            // rolled back too.
            long id = db.insertOrThrow(tmp(tmpSuffix), null, cv);
            if (own)
                db.setTransactionSuccessful();
            // Observers are notified even when the line sits in a caller's transaction not yet
            // committed.
            notifyUris(CONTENT_URI_LOKAL);
            return id;
        } catch (Exception e) {
            AppLog.exception(TAG, e);
            return -1;
        } finally {
            // Only the transaction this call began is ended here.
            if (own)
                db.endTransaction();
        }
    }

    public boolean NeueBestellTransaktionAbschliessen(long ziel, long zielSplit, long printerId, History history, boolean bezahlt,
                                                      boolean gutschein, long id, long userId, String tmpSuffix,
                                                      HashMap<Long, ContentValues> additionalValues, boolean schicken,
                                                      boolean schliessen, String info, long syncTime) {
        // Closes with receipts and station bons and without keepOpen; the gutschein flag is passed
        // as abschliessen's refund argument, which sets r_refund and b_refund.
        return abschliessen(ziel, zielSplit, printerId, history, userId, tmpSuffix, additionalValues, info, null, true, false, true, gutschein, null);
    }

    public boolean NeueBestellTransaktionAbschliessen(long ziel, long zielSplit, long printerId, History history, boolean bezahlt,
                                                      boolean gutschein, long id, long userId, String tmpSuffix,
                                                      HashMap<Long, ContentValues> additionalValues, boolean schicken,
                                                      boolean schliessen, String info, long syncTime, TransactionFinishListener listener) {
        // As the overload above, but without station bons and with a listener.
        return abschliessen(ziel, zielSplit, printerId, history, userId, tmpSuffix, additionalValues, info, listener, true, false, false, gutschein, null);
    }

    /** Kassenbuch-Buchung: die Zeilen der offenen Bestellung werden auf den internen Tisch gebucht. */
    public boolean NeueBestellTransaktionAbschliessen(long ziel, long zielSplit, long printerId, History history, boolean bezahlt,
                                                      boolean gutschein, long id, long userId, String tmpSuffix,
                                                      HashMap<Long, ContentValues> additionalValues, boolean schicken,
                                                      boolean schliessen, String info, int bookingType, int abgeschickt) {
        // The paid sum is read before closing, since abschliessen empties the table it sums.
        final String table = tmp(tmpSuffix);
        final float sum = sumTmp(table);
        // Without receipts the close books only the order and its lines: no rechnungen rows,
        // storno rows or voucher changes.
        if (!abschliessen(ziel, zielSplit, printerId, history, userId, tmpSuffix, additionalValues, info, null, false, false))
            return false;
        // the booking's bon (sum, time, booking type) with the lines of the order just closed
        final long[] lines = qIds("SELECT _id FROM bestellungen_produkte WHERE _bp_bestellung=(SELECT MAX(_id) FROM bestellungen)");
        // The bon is a second, separate write: b_sum is the sum read above, b_type the booking
        // type, and one link row joins each line of the newest order to it.
        return write(TabellenOperationen.AKTION_NEUE_BESTELLUNG, db -> {
            ContentValues b = new ContentValues();
            b.put("b_zeit", now());
            b.put("b_sum", sum);
            b.put("b_type", bookingType);
            long bon = db.insert("bons", null, b);
            for (long line : lines) {
                ContentValues l = new ContentValues();
                l.put("_bpb_bestellungen_produkte", line);
                l.put("_bpb_bons", bon);
                db.insert("bestellungen_produkte_bons", null, l);
            }
        }, CONTENT_URI_ALLE_BESTELLUNGEN);
    }

    public boolean NeueBestellTransaktionAbschliessen(long ziel, long zielSplit, long printerId, History history, boolean bezahlt,
                                                      boolean gutschein, long id, long userId, String tmpSuffix,
                                                      HashMap<Long, ContentValues> additionalValues, boolean schicken,
                                                      boolean schliessen, String info, int abgeschickt, boolean orderingAgain,
                                                      long firstOrderingTime, TransactionFinishListener listener) {
        // a parked order (bezahlt) waits on the table; a sent one goes to the print-only stations. The order starts at the
        // first ordering time; a reorder from the pay screen flags it for the pay screen's refresh (mReOrderFlag).
        String start = firstOrderingTime > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(firstOrderingTime)) : null;
        // A parked order (bezahlt true) skips the station print; with firstOrderingTime 0 or less,
        // start stays null and abschliessen uses the closing time.
        boolean ok = abschliessen(ziel, zielSplit, printerId, history, userId, tmpSuffix, additionalValues, info, listener, true, false, !bezahlt, false, start);
        // The reorder flag is raised only after the booking succeeded.
        if (ok && orderingAgain)
            mReOrderFlag.set(true);
        return ok;
    }

    public boolean NeueBestellTransaktionUpdaten(long printerId, History history, long ziel, long userId, String tmpSuffix,
                                                 boolean gutschein, String info) {
        // Updating closes with keepOpen, so lines still open stay in the working table for the
        // next payment or cancellation.
        return abschliessen(ziel, 0, printerId, history, userId, tmpSuffix, null, info, null, true, true);
    }

    /**
     * Überträgt die Zeilen der offenen Bestellung in die Hauptdatenbank: neue Zeilen bekommen eine
     * neue Bestellung, geladene Zeilen (mit _bp_bestellung) werden aktualisiert. Bezahlte Zeilen
     * ohne Rechnung kommen auf die Rechnung ihres Bezahlvorgangs (History-Eintrag: Summe, Trinkgeld, Wechselgeld,
     * Debitor), mit Druckmodus 2 (Bon) auch auf dessen Bon; stornierte Zeilen bekommen ihre Storno-Zeilen. Danach werden die
     * _tmp-Zeilen gelöscht, mit keepOpen (Bezahlen/Stornieren) nur die erledigten: die offenen bleiben zum Bezahlen.
     */
    private boolean abschliessen(long ziel, long zielSplit, long printerId, History history, long userId, String tmpSuffix,
                                 HashMap<Long, ContentValues> additionalValues, String info, TransactionFinishListener listener,
                                 boolean receipts, boolean keepOpen) {
        // Without station bons.
        return abschliessen(ziel, zielSplit, printerId, history, userId, tmpSuffix, additionalValues, info, listener, receipts, keepOpen, false);
    }

    /** stationPrint: the new lines go to the printers of their print-only stations (e_mode 1) as a station bon. */
    private boolean abschliessen(long ziel, long zielSplit, long printerId, History history, long userId, String tmpSuffix,
                                 HashMap<Long, ContentValues> additionalValues, String info, TransactionFinishListener listener,
                                 boolean receipts, boolean keepOpen, boolean stationPrint) {
        // Not a refund, and the closing time as start.
        return abschliessen(ziel, zielSplit, printerId, history, userId, tmpSuffix, additionalValues, info, listener, receipts, keepOpen, stationPrint, false, null);
    }

    /** refund: a credit note (Gutschrift), its receipts and bons are refunds (r_refund, b_refund); start: a new order's start time, null now. */
    private boolean abschliessen(long ziel, long zielSplit, long printerId, History history, long userId, String tmpSuffix,
                                 HashMap<Long, ContentValues> additionalValues, String info, TransactionFinishListener listener,
                                 boolean receipts, boolean keepOpen, boolean stationPrint, boolean refund, String start) {
        // All working rows are read into memory first, then booked in one write; printing, TSE
        // signing and clearing follow only when that write succeeds.
        final String table = tmp(tmpSuffix);
        // the main tables keep no line price: a free price is booked on a priced copy of the product that points at
        // it as the readers of a free price know it (_p_happyhour_produkt_id, no happy hour) and is not offered itself
        Cursor free = bdb().rawQuery("SELECT _id, _bp_produkt, p_preis_tmp FROM " + table + " WHERE p_preis_tmp IS NOT NULL", null);
        // Each line with a free price gets its own product copy, each written in a separate
        // command sequence before the order's write.
        while (free.moveToNext()) {
            final ContentValues p = new ContentValues();
            Cursor pc = bdb().rawQuery("SELECT * FROM produkte WHERE _id=?", args(free.getLong(1)));
            if (pc.moveToFirst())
                DatabaseUtils.cursorRowToContentValues(pc, p);
            pc.close();
            // pk_auto_increment, the column createTable adds to shared tables, is dropped so the
            // insert does not carry the source product's value.
            p.remove("pk_auto_increment");
            // The copy holds the free price as its list price and points back to the product;
            // p_aktiv 1 keeps it out of the group and barcode lookups here, which ask for p_aktiv
            // 3.
            p.put("p_preis", free.getFloat(2));
            p.put("_p_happyhour_produkt_id", free.getLong(1));
            p.put("_p_happyhour_id", 0);
            p.put("p_aktiv", 1);
            final long[] copy = {0};
            write(TabellenOperationen.AKTION_NEUE_BESTELLUNG, db -> copy[0] = db.insert("produkte", null, p), CONTENT_URI_PRODUKTVERWALTUNG);
            ContentValues t = new ContentValues();
            t.put("_bp_produkt", copy[0]);
            // The working line now refers to the copy, so the booked line stores the copy's id and
            // the free price survives as that copy's price.
            bdb().update(table, t, "_id=?", args(free.getLong(0)));
        }
        free.close();
        final ArrayList<ContentValues> rows = new ArrayList<>();
        final HashMap<Long, Long[]> options = new HashMap<>();
        Cursor c = null;
        try {
            // The whole working table is read into memory so the write below works from a fixed
            // snapshot.
            c = bdb().rawQuery("SELECT * FROM " + table, null);
            while (c.moveToNext()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, cv);
                rows.add(cv);
                // Option sets are collected once per working set id, with their option ids in
                // query order.
                Long ppo = cv.getAsLong("_ba_bestellungen_produkte_produkte_optionen");
                if (ppo != null && !options.containsKey(ppo)) {
                    long[] o = new long[0];
                    Cursor oc = bdb().rawQuery("SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen_tmp WHERE _bpo_bestellungen_produkte_produkte_optionen=?", args(ppo));
                    ArrayList<Long> l = new ArrayList<>();
                    while (oc.moveToNext())
                        l.add(oc.getLong(0));
                    oc.close();
                    options.put(ppo, l.toArray(new Long[0]));
                }
            }
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
        // This device's geraete id, 0 when the device is not registered.
        final long geraet = ql(0, "SELECT _id FROM geraete WHERE g_unique_id=?", com.velralor.pos.common.Installation.id(ctx));
        final String zeit = now();
        final String fInfo = info;
        // the payment acts of the history: which lines each put on its bon
        final ArrayList<History.HistoryElement> acts = new ArrayList<>();
        // Only history acts that name lines can own a receipt; without receipts or history no act
        // is used and every paid line falls under the null act.
        if (receipts && history != null)
            for (History.HistoryElement e : history.getHistory())
                if (e.getHistoryElement() != null && !e.getHistoryElement().isEmpty())
                    acts.add(e);
        // Fallback r_sum for paid lines found in no act: price times factor of every line with
        // bp_bezahlt 1, without discounts or options.
        final float paidSum = qfB("SELECT SUM(COALESCE(t.p_preis_tmp, produkte.p_preis) * COALESCE(t.bp_factor, 1)) FROM " + table
                + " t LEFT JOIN produkte ON produkte._id=t._bp_produkt WHERE t.bp_bezahlt=1");
        // Storno rows and sold vouchers are read from the working table before the write starts.
        final ArrayList<ContentValues> storno = receipts ? stornoRows(table, rows, zeit, userId) : new ArrayList<>();
        final ArrayList<CVoucherCheck> sold = receipts ? soldVouchers(table) : new ArrayList<>();
        final ArrayList<long[]> newLines = new ArrayList<>(); // line id, product, option set, course
        final HashMap<Long, Long> moved = new HashMap<>(); // a new line's _tmp id -> its id in the main table
        // RKSV: each paid line's amount and tax rate, for the signature of its receipt
        final ArrayList<RKSVData> fiscal = receipts && isRKSVEnabledDB() ? new ArrayList<>() : null;
        // Per working id, the amount after discount and the tax rate: price 10, factor 1 and 10 %
        // off give 10 * 1 * 90 / 100 = 9. The secondary rate applies when the line selects it and
        // the product has one.
        final HashMap<Long, float[]> taxed = new HashMap<>();
        if (fiscal != null) {
            Cursor tc = bdb().rawQuery("SELECT t._id, COALESCE(t.p_preis_tmp, produkte.p_preis) * COALESCE(t.bp_factor, 1) * (100 - COALESCE(rabatte.ra_wert, 0)) / 100,"
                    + " CASE WHEN t.bp_steuer_selection>0 AND produkte.p_steuer_sec IS NOT NULL THEN produkte.p_steuer_sec ELSE produkte.p_steuer END FROM " + table
                    + " t LEFT JOIN produkte ON produkte._id=t._bp_produkt LEFT JOIN rabatte ON rabatte._id=t._ba_rabatte WHERE t.bp_bezahlt=1", null);
            while (tc.moveToNext())
                taxed.put(tc.getLong(0), new float[]{tc.getFloat(1), tc.getFloat(2)});
            tc.close();
        }
        // Ids of the receipts created in this write, signed through TSE afterwards.
        final ArrayList<Long> newReceipts = new ArrayList<>();
        boolean ok = write(TabellenOperationen.AKTION_NEUE_BESTELLUNG, db -> {
            // The new order row is created lazily at the first line that has none, so a close that
            // only updates loaded lines creates no order.
            long bestellung = 0;
            // One receipt, and optionally a bon, per act; lines in no act share the entry under
            // the null key, which HashMap allows.
            HashMap<History.HistoryElement, long[]> docs = new HashMap<>();
            for (ContentValues t : rows) {
                long tmpId = t.getAsLong("_id");
                ContentValues bp = new ContentValues();
                // Only the columns present in the working row are copied; the free price stays
                // behind (it lives on the product copy) and the receipt number is set below.
                for (String k : new String[]{"_bp_produkt", "bp_bezahlt", "bp_bearbeitet", "bp_kommentar", "_ba_bezahlart", "_ba_rabatte",
                        "_ba_stornogrund", "_ba_gang", "_ba_bezahlart_2", "_ba_bezahlart_2_value", "bp_steuer_selection", "bp_weight",
                        "bp_tara", "bp_factor", "_bp_gutschein", "bp_gutschein_info"})
                    if (t.containsKey(k))
                        bp.put(k, t.getAsString(k));
                Integer bezahlt = t.getAsInteger("bp_bezahlt");
                Long r = t.getAsLong("_r_nummer");
                long bon = 0;
                // Paid (1) and cancelled (2) lines both get the closing time and the closing user.
                if (bezahlt != null && bezahlt > 0) {
                    bp.put("bp_bezahlt_zeit", zeit);
                    bp.put("_bp_bezahlt_user_id", userId);
                }
                // A receipt is made only for paid lines (1) without one, and only when receipts
                // are requested; cancelled lines get none.
                if (receipts && bezahlt != null && bezahlt == 1 && (r == null || r == 0)) {
                    History.HistoryElement act = null;
                    // The act whose sub elements name this working id; when several name it, the
                    // last one wins.
                    for (History.HistoryElement e : acts)
                        for (com.velralor.pos.common.HistorySubElement sub : e.getHistoryElement())
                            if (sub.id == tmpId)
                                act = e;
                    long[] doc = docs.get(act);
                    if (doc == null) {
                        // the receipt of this payment act (sum, tip, change, a debtor's customer); print mode 2 also gives a bon
                        ContentValues rv = new ContentValues();
                        rv.put("r_zeit", zeit);
                        // r_sum is the act's metaInfo4, or the fallback sum for a line in no act;
                        // tip and change come from the act or are 0.
                        rv.put("r_sum", act != null ? act.metaInfo4 : paidSum);
                        rv.put("r_tip", act != null ? act.tip : 0f);
                        rv.put("r_change", act != null ? act.changeMoney : 0f);
                        rv.put("r_refund", refund);
                        if (act != null && act.metaInfo6 > 0)
                            rv.put("_r_kunde_id", act.metaInfo6);
                        doc = new long[]{db.insert("rechnungen", null, rv), 0};
                        // Print mode 2 also books a bon with the act's amounts, which linkBon then
                        // joins to each line of the receipt.
                        if (act != null && act.metaInfo == 2) {
                            ContentValues b = new ContentValues();
                            b.put("b_zeit", zeit);
                            b.put("b_sum", act.metaInfo4);
                            b.put("b_tip", act.tip);
                            b.put("b_change", act.changeMoney);
                            b.put("b_refund", refund);
                            doc[1] = db.insert("bons", null, b);
                        }
                        if (act != null && act.obj instanceof CGutscheinInfo) {
                            // a voucher payment: its voucher account row on this receipt
                            CGutscheinInfo g = (CGutscheinInfo) act.obj;
                            ContentValues gk = new ContentValues();
                            gk.put("gk_diff_sum", g.mDiff);
                            gk.put("gk_value", g.mValue);
                            gk.put("_gk_bezahlart_id", g.mBezahlartId);
                            gk.put("_gk_rabatt_id", g.mRabattId);
                            gk.put("_gk_user_id", g.mUserId);
                            gk.put("gk_extradata", g.mExtraData);
                            gk.put("_gk_rechnung_id", doc[0]);
                            if (doc[1] != 0)
                                gk.put("_gk_bon_id", doc[1]);
                            db.insert("gutschein_konto", null, gk);
                            redeemVouchers(db, g, zeit);
                        }
                        // Stored under the act, so its further lines reuse this receipt and bon.
                        docs.put(act, doc);
                        newReceipts.add(doc[0]);
                    }
                    r = doc[0];
                    bon = doc[1];
                    // One RKSVData per receipt, found by receipt id; each paid line adds its
                    // amount under its tax rate. The list is filled inside the body, which write
                    // reads only afterwards.
                    if (fiscal != null && taxed.containsKey(tmpId)) {
                        RKSVData d = null;
                        for (RKSVData f : fiscal)
                            if (f.mBelegnummer_SQLID == r)
                                d = f;
                        if (d == null)
                            fiscal.add(d = rksvData(0, r));
                        addTaxed(d, taxed.get(tmpId));
                    }
                }
                // Lines paid earlier keep the receipt number they already had.
                if (r != null)
                    bp.put("_r_nummer", r);
                // Caller values for a working id are applied last and override everything built
                // above.
                if (additionalValues != null && additionalValues.get(tmpId) != null)
                    bp.putAll(additionalValues.get(tmpId));
                Long order = t.getAsLong("_bp_bestellung");
                // A line loaded from the main table (it has an order) is updated in place under
                // its _id, which copy_tmp kept; its option set stays as it was.
                if (order != null && order > 0) {
                    db.update("bestellungen_produkte", bp, "_id=?", args(tmpId));
                    linkBon(db, tmpId, bon);
                    continue;
                }
                // b_zeit_start is the given start or the closing time; b_produkt_count is the
                // number of working rows read.
                if (bestellung == 0) {
                    ContentValues b = new ContentValues();
                    b.put("b_zeit", zeit);
                    b.put("b_zeit_start", start != null ? start : zeit);
                    b.put("_b_ziel_id", ziel);
                    b.put("_b_user_id", userId);
                    b.put("_b_geraete_id", geraet);
                    b.put("b_ziel_split", zielSplit);
                    b.put("b_info", fInfo);
                    b.put("b_produkt_count", rows.size());
                    bestellung = db.insert("bestellungen", null, b);
                }
                bp.put("_bp_bestellung", bestellung);
                // New lines get defaults for whatever the working row did not carry.
                if (!bp.containsKey("_bp_bezahlt_user_id"))
                    bp.put("_bp_bezahlt_user_id", userId);
                if (!bp.containsKey("bp_bezahlt"))
                    bp.put("bp_bezahlt", 0);
                if (!bp.containsKey("bp_bearbeitet"))
                    bp.put("bp_bearbeitet", 0);
                // The working option set becomes a new main set with produkt_option_count and one
                // row per option; the line then points at the new set.
                Long ppo = t.getAsLong("_ba_bestellungen_produkte_produkte_optionen");
                if (ppo != null && options.containsKey(ppo)) {
                    ContentValues pv = new ContentValues();
                    pv.put("produkt_option_count", options.get(ppo).length);
                    long newPpo = db.insert("bestellungen_produkte_produkte_optionen", null, pv);
                    for (Long o : options.get(ppo)) {
                        ContentValues ov = new ContentValues();
                        ov.put("_bpo_produkte_optionen", o);
                        ov.put("_bpo_bestellungen_produkte_produkte_optionen", newPpo);
                        ov.put("bpo_bearbeitet", 0);
                        db.insert("bestellungen_produkte_optionen", null, ov);
                    }
                    bp.put("_ba_bestellungen_produkte_produkte_optionen", newPpo);
                }
                long line = db.insert("bestellungen_produkte", null, bp);
                // Maps the working id to the new main id, which the bon printing needs after the
                // write.
                moved.put(tmpId, line);
                linkBon(db, line, bon);
                Long ppoNew = bp.getAsLong("_ba_bestellungen_produkte_produkte_optionen");
                Long gang = bp.getAsLong("_ba_gang");
                // Line id, product, option set (0 for none) and course (0 for none) for the
                // station bons.
                newLines.add(new long[]{line, bp.getAsLong("_bp_produkt"), ppoNew != null ? ppoNew : 0, gang != null ? gang : 0});
            }
            // An option storno row has no _bps_produkt, which picks its table.
            for (ContentValues sv : storno)
                db.insert(sv.containsKey("_bps_produkt") ? "bestellungen_produkte_storno" : "bestellungen_produkte_optionen_storno", null, sv);
            for (CVoucherCheck v : sold) {
                // a sold voucher: a known one (top-up) gets its earlier amount plus the new, a new code a voucher row
                ContentValues gv = new ContentValues();
                // A top-up adds to the stored amount: 20 on the voucher plus 30 sold gives
                // g_amount 50, and g_used_at is cleared so the voucher is open again.
                gv.put("g_amount", v.mTopAmount + v.mAmount);
                if (v.mEntryExists && v.mId > 0) {
                    gv.putNull("g_used_at");
                    db.update("gutschein", gv, "_id=?", args(v.mId));
                } else {
                    gv.put("g_code", v.mCode);
                    db.insert("gutschein", null, gv);
                }
            }
        }, fiscal, CONTENT_URI_ALLE_BESTELLUNGEN, CONTENT_URI_ZIEL, CONTENT_URI_GUTSCHEINE);
        if (ok) {
            if (printerId > 0 && history != null) {
                for (History.HistoryElement e : history.getHistory()) // printBon reads the new lines under their main-table ids
                    if (e.getHistoryElement() != null)
                        for (com.velralor.pos.common.HistorySubElement sub : e.getHistoryElement())
                            sub.id = moved.getOrDefault(sub.id, sub.id);
                // The sub element ids were switched to main ids above, so printBon finds the
                // booked lines; one PrintData per act goes to the service.
                sendPrint(printBon(printerId, history.getHistory(), null, false, true));
            }
            // Only lines created in this close appear on station bons, not lines that were
            // updated.
            if (stationPrint)
                sendPrint(stationBon(ziel, newLines, false));
            // Only receipts created here are signed.
            if (!newReceipts.isEmpty() && isTSEEnabledDB())
                tseSignature(newReceipts);
            if (keepOpen) {
                // Keeps the loaded lines still open; paid or cancelled lines and new lines are
                // removed.
                bdb().delete(table, "bp_bezahlt>0 OR _bp_bestellung IS NULL OR _bp_bestellung<=0", null);
            } else if (tmpSuffix != null) {
                // another tmp table (IPC order): only its lines and their option sets; the open order's stay
                bdb().delete(table, null, null);
                // The option sets collected from the suffixed table are removed with their
                // options.
                for (Long ppo : options.keySet()) {
                    bdb().delete("bestellungen_produkte_optionen_tmp", "_bpo_bestellungen_produkte_produkte_optionen=?", args(ppo));
                    bdb().delete("bestellungen_produkte_produkte_optionen_tmp", "_id=?", args(ppo));
                }
            } else {
                // The default table and all its working order tables are emptied.
                bdb().delete(table, null, null);
                bdb().delete("bestellungen_produkte_optionen_tmp", null, null);
                bdb().delete("bestellungen_produkte_produkte_optionen_tmp", null, null);
                bdb().delete("bestellungen_tmp", null, null);
            }
            notifyUris(CONTENT_URI_LOKAL);
        }
        // The listener hears the result even when the write failed.
        if (listener != null)
            listener.onTransactionFinishListener(ok);
        return ok;
    }

    /** The vouchers sold by the paid, not yet booked voucher products (types 203/204) of the _tmp table, with their amounts. */
    private static ArrayList<CVoucherCheck> soldVouchers(String table) {
        // Each line's voucher info is JSON read by Gson into CVoucherCheck; without an amount in
        // it, the line's free or list price is the amount. Lines that already have a receipt are
        // left out.
        ArrayList<CVoucherCheck> out = new ArrayList<>();
        Cursor c = bdb().rawQuery("SELECT t.bp_gutschein_info, COALESCE(t.p_preis_tmp, produkte.p_preis) FROM " + table + " t JOIN produkte ON produkte._id=t._bp_produkt"
                + " WHERE t.bp_bezahlt=1 AND COALESCE(t._r_nummer, 0)=0 AND t.bp_gutschein_info IS NOT NULL AND (produkte.p_type=203 OR produkte.p_type=204)", null);
        while (c.moveToNext()) {
            CVoucherCheck v = new com.google.gson.Gson().fromJson(c.getString(0), CVoucherCheck.class);
            if (v.mAmount == null)
                v.mAmount = c.getFloat(1);
            out.add(v);
        }
        c.close();
        return out;
    }

    /**
     * Debits the vouchers of a voucher payment: a rest (difference above 0) left with no payment type stays on the
     * last voucher as its amount; a voucher with nothing left is used up.
     */
    private static void redeemVouchers(SharedSQLiteDatabase db, CGutscheinInfo g, String zeit) throws Exception {
        // Debits each voucher of the payment in the local table and reports it to the server; a
        // null list does nothing.
        if (g.mVoucherList == null)
            return;
        for (int i = 0; i < g.mVoucherList.size(); i++) {
            // Only the last voucher keeps a rest, and only when no payment type covers the
            // difference: two vouchers with mDiff 5 give 0 for the first and 5 for the last.
            float rest = i == g.mVoucherList.size() - 1 && g.mBezahlartId <= 0 && g.mDiff > 0 ? g.mDiff : 0f;
            ContentValues gv = new ContentValues();
            gv.put("g_amount", rest);
            // A voucher with nothing left is marked used at the closing time.
            if (rest == 0f)
                gv.put("g_used_at", zeit);
            // Matches only open type-1 vouchers with that code.
            db.update("gutschein", gv, "g_type=1 AND g_code=? AND g_used_at IS NULL", args(g.mVoucherList.get(i).mCode));
            // the server's voucher: the amount taken, used up at this time (the check answers from the server)
            CVoucherCheck v = g.mVoucherList.get(i);
            // One new thread per voucher, started from inside the write body, reports the amount
            // taken: a voucher of 20 with a rest of 5 reports 15, and a used time only when
            // nothing remains.
            new Thread(() -> app.storage.CloudSupporter.setVoucherOnServer(ctx, v.mServerId, rest == 0f ? zeit : null, v.mCode, v.mAmount - rest, v.mType)).start();
        }
    }

    /** The station bons (storno: cancel bons) of lines at the table: per print-only station (e_mode 1) with a printer (SQL_SELECT_AUSGABESTELLEN_AUS_PRODUKT). */
    private static ArrayList<PrintData> stationBon(long ziel, ArrayList<long[]> newLines, boolean storno) {
        // A MultiKeyMap over a LinkedMap keeps insertion order, so the bons list the lines in the
        // order of newLines.
        org.apache.commons.collections.map.MultiKeyMap map = org.apache.commons.collections.map.MultiKeyMap.decorate(new org.apache.commons.collections.map.LinkedMap());
        for (long[] l : newLines) {
            // The station query gets product and table; its columns are 0 printer, 1 station, 2
            // station mode.
            Cursor c = q(TabellenOperationen.SQL_SELECT_AUSGABESTELLEN_AUS_PRODUKT, l[1], ziel);
            if (c != null) {
                // Only print-only stations (mode 1) with a printer get the line; each line id is
                // its own key, so every count here is 1.
                if (c.moveToFirst() && !c.isNull(0) && !c.isNull(2) && c.getInt(2) == 1)
                    buildPrinterMap(map, c.getLong(0), c.getLong(1), l[0], l[2], 1, storno, l[3], ziel, false, 1, false);
                c.close();
            }
        }
        // Null when no line matched; sendPrint ignores null.
        return map.isEmpty() ? null : printErzeuger(map, storno, null);
    }

    /** The RKSV data of a receipt (rechnungen row): the columns RKSVSignatureService reads its number from and writes its signature and time to. */
    private static RKSVData rksvData(int type, long receipt) {
        // Type 0 is used for a paid receipt; beleg passes 1 or 2.
        RKSVData d = new RKSVData();
        d.mType = type;
        // The receipt time is taken now, not read from r_zeit.
        d.mBelegDatumUhrzeit = new Date();
        d.mBelegnummer_SQLID = receipt;
        d.mBelegnummer_SQLTable = "rechnungen";
        d.mBelegnummer_SQLSequenceFieldPrefix = "";
        d.mBelegnummer_SQLSequenceField = "rechnungen_sequence";
        d.mBelegnummer_SQLTimeField = "r_fp_datetime";
        d.mBelegnummer_SQLSignatureField = "r_hash";
        return d;
    }

    /** Adds a line's amount to its receipt's amount of its tax rate (RKSV: normal 20, reduced 10 and 13, zero, special). */
    private static void addTaxed(RKSVData d, float[] line) {
        // The rate is rounded first: 19.6 counts as 20 and 0.4 as 0. A line {9, 10} adds 9 to the
        // first reduced amount, and a rate such as 7 falls into the special amount.
        int rate = Math.round(line[1]);
        if (rate == 20)
            d.mBetragSatzNormal += line[0];
        else if (rate == 10)
            d.mBetragSatzErmaessigt1 += line[0];
        else if (rate == 13)
            d.mBetragSatzErmaessigt2 += line[0];
        else if (rate == 0)
            d.mBetragSatzNull += line[0];
        else
            d.mBetragSatzBesonders += line[0];
    }

    /** The storno rows of the lines cancelled in the _tmp table or the main table (bp_bezahlt 2), per order, product and option. */
    private static ArrayList<ContentValues> stornoRows(String table, ArrayList<ContentValues> rows, String zeit, long userId) {
        // Only cancelled lines (bp_bezahlt 2) that belong to an order are collected, grouped by
        // order; a line cancelled before it was ever sent has no order and gives no storno row.
        HashMap<Long, ArrayList<Long>> orders = new HashMap<>();
        for (ContentValues t : rows) {
            Integer bezahlt = t.getAsInteger("bp_bezahlt");
            Long order = t.getAsLong("_bp_bestellung");
            if (bezahlt != null && bezahlt == 2 && order != null)
                orders.computeIfAbsent(order, k -> new ArrayList<>()).add(t.getAsLong("_id"));
        }
        ArrayList<ContentValues> out = new ArrayList<>();
        for (Long order : orders.keySet()) {
            Object[] ids = orders.get(order).toArray();
            // The query is written for the default working table and is rewritten to the given
            // table, with one placeholder per line id.
            Cursor c = bdb().rawQuery(TabellenOperationen.SQL_SELECT_LETZTER_PRODUKT_EINTRAG_STORNO(ids.length)
                    .replace("bestellungen_produkte_tmp", table), args(ids));
            while (c.moveToNext()) {
                ContentValues sv = new ContentValues();
                // Column order: quantity, product, discount, tax selection, weight, tara, factor;
                // discount and the measures stay NULL when NULL.
                sv.put("bps_qty", c.getInt(0));
                sv.put("_bps_produkt", c.getLong(1));
                sv.put("_bps_rabatte", c.isNull(2) ? null : c.getLong(2));
                sv.put("bps_steuer_selection", c.getInt(3));
                sv.put("bps_weight", c.isNull(4) ? null : c.getFloat(4));
                sv.put("bps_tara", c.isNull(5) ? null : c.getFloat(5));
                sv.put("bps_factor", c.isNull(6) ? null : c.getFloat(6));
                sv.put("_bps_bestellung", order);
                sv.put("bps_storno_zeit", zeit);
                sv.put("_bps_user_id", userId);
                out.add(sv);
            }
            c.close();
            // The options query also swaps its option tables: for a table without _tmp in its
            // name, such as bestellungen_produkte, the working option tables lose their _tmp
            // suffix.
            c = bdb().rawQuery(TabellenOperationen.SQL_SELECT_LETZTER_PRODUKT_OPTIONEN_EINTRAG_STORNO(ids.length)
                    .replace("bestellungen_produkte_tmp", table).replace("optionen_tmp", table.contains("_tmp") ? "optionen_tmp" : "optionen"), args(ids));
            while (c.moveToNext()) {
                ContentValues sv = new ContentValues();
                sv.put("bpos_qty", c.getInt(0));
                sv.put("_bpos_produkte_optionen", c.getLong(1));
                sv.put("_bpos_rabatte", c.isNull(2) ? null : c.getLong(2));
                sv.put("bpos_steuer_selection", c.getInt(3));
                sv.put("_bpos_bestellung", order);
                sv.put("bpos_storno_zeit", zeit);
                sv.put("_bpos_user_id", userId);
                out.add(sv);
            }
            c.close();
        }
        return out;
    }

    /** Die Zeile (ihre _id in bestellungen_produkte) auf ihren Bon. */
    private static void linkBon(SharedSQLiteDatabase db, long line, long bon) {
        // bon 0 means the line has no bon, so nothing is linked.
        if (bon == 0)
            return;
        ContentValues l = new ContentValues();
        l.put("_bpb_bestellungen_produkte", line);
        l.put("_bpb_bons", bon);
        db.insert("bestellungen_produkte_bons", null, l);
    }

    /**
     * Paid and cancelled lines count, at price times factor, without discount or options.
     */
    private static float sumTmp(String table) {
        return qfB("SELECT SUM(COALESCE(t.p_preis_tmp, produkte.p_preis) * COALESCE(t.bp_factor, 1)) FROM " + table
                + " t LEFT JOIN produkte ON produkte._id=t._bp_produkt WHERE t.bp_bezahlt>0");
    }

    /**
     * Unlike ql, these background-database helpers catch nothing, so a failure reaches the caller;
     * no row gives 0.
     */
    private static long qlB(String sql, Object... a) {
        Cursor c = bdb().rawQuery(sql, args(a));
        long r = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return r;
    }

    private static long[] qIdsB(String sql, Object... a) {
        Cursor c = bdb().rawQuery(sql, args(a));
        // Sized by getCount and filled from the first column.
        long[] r = new long[c.getCount()];
        for (int i = 0; c.moveToNext(); i++)
            r[i] = c.getLong(0);
        c.close();
        return r;
    }

    private static float qfB(String sql, Object... a) {
        Cursor c = bdb().rawQuery(sql, args(a));
        // 0 when there is no row.
        float r = c.moveToFirst() ? c.getFloat(0) : 0f;
        c.close();
        return r;
    }

    /**
     * Lädt die Zeilen eines Tisches (bezahlStornierType 3: einer Bestellung) bis zum Zustand subZiel (0 nur offene,
     * 2 auch bezahlte und stornierte, für die Ansicht und den Tischwechsel), optional nur eigene, optional ein Split,
     * mit ihren _id und Optionen aus der Hauptdatenbank in die _tmp-Tabelle, um sie zu bezahlen, zu stornieren oder
     * anzuzeigen. Vorher geladene Zeilen desselben Ziels werden ersetzt, die anderer Ziele bleiben (Tischwechsel: beide Tische).
     */
    public boolean copy_tmp(long zielId, long subZiel, int bezahlStornierType, boolean meine, int modus, long splitIdx, long splitMax, String tmpSuffix) {
        // Failures are logged and give false.
        try {
            String table = tmp(tmpSuffix);
            if (tmpSuffix != null)
                ensureTmp(tmpSuffix);
            SQLiteDatabase db = bdb();
            // type 3 copies one order (the table dialog's order row), otherwise the table
            String ziel = bezahlStornierType == 3 ? "bestellungen._id=?" : "bestellungen._b_ziel_id=?";
            // Only earlier copies of the same table (or order) are removed, so during a table
            // change the working table can hold the lines of two tables at once.
            db.delete(table, "_bp_bestellung IN (SELECT bestellungen._id FROM bestellungen WHERE " + ziel + ")", args(zielId));
            ArrayList<Object> a = new ArrayList<>();
            a.add(zielId);
            a.add(subZiel);
            // subZiel is the highest bp_bezahlt copied: 0 takes open lines only, 2 also paid and
            // cancelled ones.
            String where = ziel + " AND bestellungen_produkte.bp_bezahlt<=?";
            if (meine) {
                where += " AND bestellungen._b_user_id=?";
                // meine restricts to orders of the current session's user.
                a.add(app.logout.UserSession.getInstance(ctx).userId);
            }
            // Split parts are filtered only when the table is split (splitMax > 0).
            if (splitMax > 0) {
                where += " AND bestellungen.b_ziel_split=?";
                a.add(splitIdx);
            }
            // INSERT ... SELECT keeps each line's main _id and order, which lets abschliessen
            // update instead of insert; option set ids keep pointing into the main option tables.
            db.execSQL("INSERT INTO " + table + " (_id, _bp_produkt, _bp_bestellung, bp_bezahlt, bp_bearbeitet, bp_kommentar, _ba_bezahlart,"
                    + " _ba_rabatte, _ba_stornogrund, _r_nummer, _ba_gang, _ba_bestellungen_produkte_produkte_optionen, _ba_bezahlart_2,"
                    + " _ba_bezahlart_2_value, bp_steuer_selection, bp_weight, bp_tara, bp_factor, _bp_gutschein, bp_gutschein_info)"
                    + " SELECT bestellungen_produkte._id, _bp_produkt, _bp_bestellung, bp_bezahlt, bp_bearbeitet, bp_kommentar, _ba_bezahlart,"
                    + " _ba_rabatte, _ba_stornogrund, _r_nummer, _ba_gang, _ba_bestellungen_produkte_produkte_optionen, _ba_bezahlart_2,"
                    + " _ba_bezahlart_2_value, bp_steuer_selection, bp_weight, bp_tara, bp_factor, _bp_gutschein, bp_gutschein_info FROM bestellungen_produkte"
                    + " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung WHERE " + where, a.toArray());
            notifyUris(CONTENT_URI_LOKAL);
            return true;
        } catch (Exception e) {
            AppLog.exception(TAG, e);
            return false;
        }
    }

    /** Verschiebt die offene Bestellung in die _tmp-Tabelle mit dem Namenszusatz. */
    public void moveToAlternativeTmpTable(String suffix) {
        // The suffixed table is dropped and recreated with the same statement as the default one,
        // so SELECT * copies column for column; the option tables stay shared.
        try {
            SQLiteDatabase db = bdb();
            db.execSQL(CreateTable.SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP(suffix));
            db.execSQL(CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP(suffix));
            db.execSQL("INSERT INTO " + tmp(suffix) + " SELECT * FROM bestellungen_produkte_tmp");
            db.delete("bestellungen_produkte_tmp", null, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    /** Legt die _tmp-Tabelle mit dem Namenszusatz leer neu an. */
    public void moveToAlternativeTmpTable2(String suffix) {
        // Leaves an empty suffixed table; the default table is untouched.
        try {
            bdb().execSQL(CreateTable.SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP(suffix));
            bdb().execSQL(CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP(suffix));
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Markiert eine Zeile der _tmp-Tabelle als bezahlt (modus 1), storniert (modus 2) oder wieder offen (modus 0).
     * Ein gegebener Wert wird gesetzt (auch 0), null lässt ihn stehen; wieder offen leert die zweite Bezahlart.
     */
    public void ProduktBezahltStorniert(long id, int modus, Long bezahlart, Long rabatt, Long stornogrund, Long stornoExtra,
                                        Long bezahlart2, float bezahlart2Value, String tmpSuffix) {
        // bp_bezahlt takes modus as it is: 0 open, 1 paid, 2 cancelled.
        ContentValues cv = new ContentValues();
        cv.put("bp_bezahlt", modus);
        if (bezahlart != null)
            cv.put("_ba_bezahlart", bezahlart);
        if (rabatt != null)
            cv.put("_ba_rabatte", rabatt);
        if (stornogrund != null)
            cv.put("_ba_stornogrund", stornogrund);
        // The second payment is written when one is given or the line reopens: an id of 0 or less,
        // or reopening without one, stores NULL in both columns; id 4 with 12.5 stores 4 and 12.5.
        if (bezahlart2 != null || modus == 0) {
            cv.put("_ba_bezahlart_2", bezahlart2 != null && bezahlart2 > 0 ? bezahlart2 : null);
            cv.put("_ba_bezahlart_2_value", bezahlart2 != null && bezahlart2 > 0 ? bezahlart2Value : null);
        }
        // The working line changes without notifying observers.
        bdb().update(tmp(tmpSuffix), cv, "_id=?", args(id));
    }

    public boolean ProduktPreisKommentarAendern(long id, String kommentar, Float preis, Integer weight, Integer tara, Double factor) {
        ContentValues cv = new ContentValues();
        // The comment is written every time, so null clears it; price, weight, tara and factor
        // change only when given. Works on the default working table.
        cv.put("bp_kommentar", kommentar);
        if (preis != null)
            cv.put("p_preis_tmp", preis);
        if (weight != null)
            cv.put("bp_weight", weight);
        if (tara != null)
            cv.put("bp_tara", tara);
        if (factor != null)
            cv.put("bp_factor", factor);
        boolean ok = bdb().update("bestellungen_produkte_tmp", cv, "_id=?", args(id)) > 0;
        notifyUris(CONTENT_URI_LOKAL);
        return ok;
    }

    public void AddOptions(long tmpId, Collection<Long> optionIds) {
        SQLiteDatabase db = bdb();
        // The line's set id is read through the shared readable database; 0 means the line has no
        // set yet.
        long ppo = ql(0, "SELECT _ba_bestellungen_produkte_produkte_optionen FROM bestellungen_produkte_tmp WHERE _id=?", tmpId);
        if (ppo == 0) {
            ContentValues p = new ContentValues();
            p.putNull("_id");
            ppo = db.insert("bestellungen_produkte_produkte_optionen_tmp", null, p);
            ContentValues cv = new ContentValues();
            cv.put("_ba_bestellungen_produkte_produkte_optionen", ppo);
            db.update("bestellungen_produkte_tmp", cv, "_id=?", args(tmpId));
        }
        // Replaces the options: the set's existing rows are deleted, then one row per given id is
        // inserted.
        db.delete("bestellungen_produkte_optionen_tmp", "_bpo_bestellungen_produkte_produkte_optionen=?", args(ppo));
        for (Long o : optionIds) {
            ContentValues ov = new ContentValues();
            ov.put("_bpo_produkte_optionen", o);
            ov.put("_bpo_bestellungen_produkte_produkte_optionen", ppo);
            ov.put("bpo_bearbeitet", 0);
            db.insert("bestellungen_produkte_optionen_tmp", null, ov);
        }
        notifyUris(CONTENT_URI_LOKAL);
    }

    /** Nimmt eine Zeile der offenen Bestellung mit ihrer Optionsgruppe heraus. */
    public void deleteProductTmp(long tmpId) {
        // A line without a set reads as 0, so the option deletes then target set 0.
        long ppo = qlB("SELECT IFNULL(_ba_bestellungen_produkte_produkte_optionen, 0) FROM bestellungen_produkte_tmp WHERE _id=?", tmpId);
        bdb().delete("bestellungen_produkte_optionen_tmp", "_bpo_bestellungen_produkte_produkte_optionen=?", args(ppo));
        bdb().delete("bestellungen_produkte_produkte_optionen_tmp", "_id=?", args(ppo));
        bdb().delete("bestellungen_produkte_tmp", "_id=?", args(tmpId));
        notifyUris(CONTENT_URI_LOKAL);
    }

    public void deleteLastProduct() {
        // Removes the line with the highest _id.
        bdb().execSQL("DELETE FROM bestellungen_produkte_tmp WHERE _id=(SELECT MAX(_id) FROM bestellungen_produkte_tmp)");
        notifyUris(CONTENT_URI_LOKAL);
    }

    /** Fügt die zuletzt hinzugefügte (oder die angegebene) Zeile noch einmal hinzu. */
    public boolean copyLastProduct(Context context, Long id, int count) {
        return copyLastProduct(context, id, count, false);
    }

    /**
     * Fügt die zuletzt hinzugefügte (oder die angegebene) Zeile count mal (mindestens einmal) noch einmal hinzu; eine
     * angegebene Zeile, die nicht in der offenen Bestellung steht, ist eine bestellte Zeile des Tisches (nachbestellen).
     * Mit withOptions bekommt jede Kopie ihre eigene Optionsgruppe mit denselben Optionen.
     */
    public boolean copyLastProduct(Context context, Long id, int count, boolean withOptions) {
        // Without an id, the newest working line is the source.
        long src = id != null ? id : qlB("SELECT MAX(_id) FROM bestellungen_produkte_tmp");
        // An id not in the working table is read from bestellungen_produkte, without a free price,
        // to order that line again.
        boolean tmpLine = qlB("SELECT COUNT(*) FROM bestellungen_produkte_tmp WHERE _id=?", src) > 0;
        Cursor c = tmpLine ? bdb().rawQuery("SELECT _bp_produkt, bp_kommentar, _ba_gang, p_preis_tmp, _ba_bestellungen_produkte_produkte_optionen,"
                + " bp_steuer_selection FROM bestellungen_produkte_tmp WHERE _id=?", args(src))
                : bdb().rawQuery("SELECT _bp_produkt, bp_kommentar, _ba_gang, NULL, _ba_bestellungen_produkte_produkte_optionen,"
                + " bp_steuer_selection FROM bestellungen_produkte WHERE _id=?", args(src));
        boolean ok = false;
        if (c.moveToFirst()) {
            // With withOptions, the source set's option ids come from the matching option table;
            // HinzufuegenProdukte then gives each copy a new set holding them.
            long[] options = withOptions && !c.isNull(4) ? qIdsB("SELECT _bpo_produkte_optionen FROM " + (tmpLine ? "bestellungen_produkte_optionen_tmp"
                    : "bestellungen_produkte_optionen") + " WHERE _bpo_bestellungen_produkte_produkte_optionen=?", c.getLong(4)) : new long[0];
            ArrayList<Long> optionIds = new ArrayList<>();
            for (long o : options)
                optionIds.add(o);
            // A count of 0 or less still adds one copy. Each copy is a default-table line with
            // status 0, no payment type or discount, and its own transaction; ok reflects the last
            // add.
            for (int i = 0; i < Math.max(1, count); i++)
                ok = HinzufuegenProdukte(c.getLong(0), c.getString(1), optionIds, c.getLong(2), c.isNull(3) ? null : c.getFloat(3), false, null,
                        0, 0, 0, null, c.getInt(5), 0) > 0;
        }
        c.close();
        notifyUris(CONTENT_URI_LOKAL);
        return ok;
    }

    public void setGangTmp(long tmpId, long gangId) {
        ContentValues cv = new ContentValues();
        cv.put("_ba_gang", gangId);
        bdb().update("bestellungen_produkte_tmp", cv, "_id=?", args(tmpId));
        notifyUris(CONTENT_URI_LOKAL);
    }

    public long getGangTmp(long tmpId) {
        Cursor c = bdb().rawQuery("SELECT _ba_gang FROM bestellungen_produkte_tmp WHERE _id=?", args(tmpId));
        // 0 when the line is missing.
        long r = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return r;
    }

    public Float getProduktPreis(long tmpId) {
        Cursor c = bdb().rawQuery("SELECT COALESCE(t.p_preis_tmp, produkte.p_preis) FROM bestellungen_produkte_tmp t LEFT JOIN produkte ON produkte._id=t._bp_produkt WHERE t._id=?", args(tmpId));
        // The free price wins over the list price; null when the line is missing or has neither.
        Float r = c.moveToFirst() && !c.isNull(0) ? c.getFloat(0) : null;
        c.close();
        return r;
    }

    public Long getProduktRabatt(long tmpId) {
        Cursor c = bdb().rawQuery("SELECT _ba_rabatte FROM bestellungen_produkte_tmp WHERE _id=?", args(tmpId));
        // Null when the line is missing or has no discount.
        Long r = c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        c.close();
        return r;
    }

    public boolean changeSecTax(boolean secTax) {
        ContentValues cv = new ContentValues();
        // Sets the tax selection of every default working line and reports true whatever the
        // update did.
        cv.put("bp_steuer_selection", secTax ? 1 : 0);
        bdb().update("bestellungen_produkte_tmp", cv, null, null);
        notifyUris(CONTENT_URI_LOKAL);
        return true;
    }

    public boolean checkRabatteTmp() {
        // True when at least one line's product allows discounts (p_no_discount 0).
        Cursor c = bdb().rawQuery("SELECT COUNT(*) FROM bestellungen_produkte_tmp t JOIN produkte ON produkte._id=t._bp_produkt WHERE produkte.p_no_discount=0", null);
        boolean r = c.moveToFirst() && c.getLong(0) > 0;
        c.close();
        return r;
    }

    /** Sum of the open order without and with the local tax factor (in percent), and its line count. */
    public Cursor SummeBestellungenTmp(float localTax) {
        // The tax factor is bound three times, as the query needs it.
        return bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNG_SUMME_LOCALTAX, args(localTax, localTax, localTax));
    }

    public Cursor Produktegruppiert(String orderBy) {
        // Groups equal lines by product, comment and option set; HinzufuegenProdukte gives each
        // line with options a set of its own, so such lines stay single. Sorted by name for
        // "name", otherwise by t._id.
        return bdb().rawQuery("SELECT t._id AS _id, produkte.p_name AS Name, COUNT(*) AS Anzahl,"
                + " SUM(COALESCE(t.p_preis_tmp, produkte.p_preis)) AS Preis, t._bp_produkt, t._ba_gang, t.bp_kommentar"
                + " FROM bestellungen_produkte_tmp t LEFT JOIN produkte ON produkte._id=t._bp_produkt"
                + " GROUP BY t._bp_produkt, t.bp_kommentar, t._ba_bestellungen_produkte_produkte_optionen ORDER BY "
                + ("name".equals(orderBy) ? "produkte.p_name" : "t._id"), null);
    }

    /** Name and discounted price of the options of a basket line's option set. */
    public Cursor Produkte_SubChilds_tmp(long optionSetId, String tmpSuffix) {
        return bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNG_TMP_SUB_CHILD(tmp(tmpSuffix)), args(optionSetId));
    }

    public ArrayList<ShopCartDataItems> getBestellungenTmpItems(HashSet ids, long rabattId) {
        return getBestellungenTmpItems(ids, rabattId, null);
    }

    /**
     * Die Zeilen der offenen Bestellung mit den _id (ohne ids alle, wie getDiscountedSumForTmpItems) für die Übergabe an
     * die Bezahl-App (Rabatt der Bestellung); die Optionen gesendeter Zeilen stehen in bestellungen_produkte_optionen.
     */
    public ArrayList<ShopCartDataItems> getBestellungenTmpItems(HashSet ids, long rabattId, String tmpSuffix) {
        // A null set means every line; an empty set returns an empty list without a query.
        ArrayList<ShopCartDataItems> items = new ArrayList<>();
        if (ids != null && ids.isEmpty())
            return items;
        Cursor c = bdb().rawQuery("SELECT _bp_produkt, p_preis_tmp, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen FROM " + tmp(tmpSuffix)
                + (ids == null ? "" : " WHERE _id IN (" + placeholders(ids.size()) + ")") + " ORDER BY _id", ids == null ? null : args(ids.toArray()));
        while (c.moveToNext()) {
            long ppo = c.isNull(3) ? 0 : c.getLong(3);
            // Options come from both option tables: a loaded line's set lives in the main table, a
            // new line's in the working table; UNION also drops repeated ids.
            Cursor o = bdb().rawQuery("SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen WHERE _bpo_bestellungen_produkte_produkte_optionen=?"
                    + " UNION SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen_tmp WHERE _bpo_bestellungen_produkte_produkte_optionen=?", args(ppo, ppo));
            long[] options = new long[o.getCount()];
            for (int i = 0; o.moveToNext(); i++)
                options[i] = o.getLong(0);
            o.close();
            // Built from product, options, free price (null for none), the order's discount and
            // the comment.
            items.add(new ShopCartDataItems(c.getLong(0), options, c.isNull(1) ? null : c.getFloat(1), rabattId, c.getString(2)));
        }
        c.close();
        return items;
    }

    public float getDiscountedSumForTmpItems(Collection<Long> ids, float percentage, String tmpSuffix) {
        // An empty collection gives 0 without a query; a 20 % discount passes 0.8.
        if (ids != null && ids.isEmpty())
            return 0f;
        // percentage is the factor (100 - discount) / 100, bound for the product price and the options;
        // without ids (the table dialog pays all) every line of the _tmp table counts
        ArrayList<Object> a = new ArrayList<>();
        a.add(percentage);
        a.add(percentage);
        String table = tmp(tmpSuffix);
        if (ids == null)
            return qfB(TabellenOperationen.SQL_SELECT_DISCOUNTED_SUM_FOR_TMP_ITEMS(table, "1"), a.toArray());
        a.addAll(ids);
        return qfB(TabellenOperationen.SQL_SELECT_DISCOUNTED_SUM_FOR_TMP_ITEMS(table, table + "._id IN (" + placeholders(ids.size()) + ")"), a.toArray());
    }

    // ---------------------------------------------------------------- Küche (Ausgabestelle)

    private static String kdsOrdersSql(long gangMode, boolean hideDone) {
        // hideDone passes the filter avg<1 into the query; gangMode > 0 picks the query that also
        // splits orders by course.
        return gangMode > 0
                ? TabellenOperationen.FUNC_SQL_SELECT_BESTELLUNGEN_GANG("Tisch", "", "Gang", hideDone ? "WHERE avg<1" : "")
                : TabellenOperationen.FUNC_SQL_SELECT_BESTELLUNGEN("Tisch", "", hideDone ? "WHERE avg<1" : "");
    }

    public Cursor ladeBestellungen(long gangMode, boolean smallScreen, boolean hideDone) {
        // The station id fills the query's four placeholders.
        return q(kdsOrdersSql(gangMode, hideDone), ausgabestelleId, ausgabestelleId, ausgabestelleId, ausgabestelleId);
    }

    /**
     * The waiter screen: the orders of every station with their waiter (waiter_name, waiter_user_id);
     * with courses also the course's gang_order, by which the waiter screen numbers the courses.
     */
    public Cursor ladeBestellungenKdsWaiter(long gangMode, boolean hideDone) {
        String storno = hideDone ? "WHERE avg<1" : "";
        if (gangMode <= 0)
            return q(TabellenOperationen.FUNC_SQL_SELECT_BESTELLUNGEN_ALLE("Tisch", "", storno));
        return q("SELECT orders.*, COALESCE((SELECT g_order FROM gang WHERE gang._id=orders.GangId), 0) AS gang_order FROM ("
                + TabellenOperationen.FUNC_SQL_SELECT_BESTELLUNGEN_GANG_ALLE("Tisch", "", "Gang", storno) + ") AS orders");
    }

    public Cursor ladeBestellungenPaged(long gangMode, boolean smallScreen, boolean hideDone, int limit, int offset) {
        // LIMIT and OFFSET follow the four station ids in bind order.
        return q("SELECT * FROM (" + kdsOrdersSql(gangMode, hideDone) + ") LIMIT ? OFFSET ?",
                ausgabestelleId, ausgabestelleId, ausgabestelleId, ausgabestelleId, limit, offset);
    }

    public int countOrders(long gangMode, boolean hideDone) {
        // Counts the rows of the same query the list uses, with the same bindings.
        return (int) ql(0, "SELECT COUNT(*) FROM (" + kdsOrdersSql(gangMode, hideDone) + ")",
                ausgabestelleId, ausgabestelleId, ausgabestelleId, ausgabestelleId);
    }

    /** The station's lines of an order: of its course gangId with courses (gangMode>0), else all of them. */
    public Cursor ladeBestellungen_ChildsNewVeraionKDS(long id, long gangId, int gangMode) {
        long s = ausgabestelleId;
        // Without courses, the query binds station, order, station, station, order.
        if (gangMode <= 0)
            return q(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_PRODUKTE, s, id, s, s, id);
        return ladeBestellungenChildsKdsBatch(new long[]{id}, new long[]{gangId}, gangMode, false); // one row per line, as the batch of several orders
    }

    public Cursor ladeBestellungenChildsKdsWaiter(long id, long gangId, int gangMode) {
        if (gangMode <= 0)
            return q(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_PRODUKTE_KDS_WAITER, id, id);
        String sql = TabellenOperationen.SQL_SELECT_BESTELLUNGEN_PRODUKTE_GANG_KDS_WAITER;
        // One order and its course, filled by placeholder count.
        return q(sql, fill(sql, new long[]{id}, new long[]{gangId}, false));
    }

    public Cursor ladeBestellungenChildsKdsWaiterBatch(long[] ids, long[] gangIds, int gangMode) {
        // The batch query is built for the number of orders; fill supplies the arguments.
        String sql = TabellenOperationen.buildKdsWaiterLineItemsBatchSql(gangMode > 0, ids.length);
        return q(sql, fill(sql, ids, gangIds, false));
    }

    public Cursor ladeBestellungenChildsKdsBatch(long[] ids, long[] gangIds, int gangMode, boolean showWaiterSplit) {
        // The station is bound only when the waiter split is off.
        String sql = TabellenOperationen.buildKdsLineItemsBatchSql(gangMode > 0, showWaiterSplit, ids.length);
        return q(sql, fill(sql, ids, gangIds, !showWaiterSplit));
    }

    /**
     * Argumente der KDS-Abfragen: je Hälfte der UNION die Ausgabestelle (falls gebunden) und die
     * Bestellungen (mit Gang, wenn die Abfrage ihn bindet), so viele wie die Abfrage Platzhalter hat.
     */
    private static Object[] fill(String sql, long[] ids, long[] gangIds, boolean withSite) {
        // Counts the query's placeholders and fills exactly that many. Example: ids {7, 8},
        // courses {1, 2}, a course query with 10 placeholders and withSite: half is [7, 1, 8, 2],
        // sites is (10 - 8) / 2 = 1, giving [s, 7, 1, 8, 2, s, 7, 1, 8, 2]; without withSite it is
        // [7, 1, 8, 2, 7, 1, 8, 2, s, s].
        int n = sql.length() - sql.replace("?", "").length();
        // The course is bound only when the query compares _ba_gang with a placeholder, in either
        // spelling.
        boolean gang = sql.contains("_ba_gang = ?") || sql.contains("_ba_gang=?");
        ArrayList<Object> half = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            half.add(ids[i]);
            if (gang)
                half.add(gangIds[i]);
        }
        ArrayList<Object> a = new ArrayList<>();
        int sites = withSite ? Math.max(0, (n - 2 * half.size()) / 2) : 0;
        for (int part = 0; part < 2; part++) {
            for (int i = 0; i < sites; i++)
                a.add(ausgabestelleId);
            a.addAll(half);
        }
        // Placeholders left over are filled with the station id; subList cuts off any surplus.
        while (a.size() < n)
            a.add(ausgabestelleId);
        return a.subList(0, n).toArray();
    }

    public Cursor Produkte_SubChilds2(long optionId) {
        return q(TabellenOperationen.SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG, optionId);
    }

    public Cursor Produkte_SubChilds2_Batch_Alle(long[] optionIds) {
        Object[] a = new Object[optionIds.length];
        for (int i = 0; i < optionIds.length; i++)
            a[i] = optionIds[i];
        String in = placeholders(optionIds.length);
        // Turns the single-set query into an IN list and puts the set id first, so the rows of
        // many sets can be told apart; it depends on the query's exact text, and a mismatch leaves
        // the query unchanged.
        return q(TabellenOperationen.SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG.replace("_bpo_bestellungen_produkte_produkte_optionen=?",
                "_bpo_bestellungen_produkte_produkte_optionen IN (" + in + ")").replace("SELECT _bpo_produkte_optionen,",
                "SELECT _bpo_bestellungen_produkte_produkte_optionen, _bpo_produkte_optionen,"), a);
    }

    /** Setzt den Bearbeitungsstatus der Zeilen (Produkte type 0, Optionen type 1) und druckt. */
    public boolean ProduktBearbeitet(ArrayList<HistorySubElement> items, boolean done, ArrayList<PrintData> printData) {
        // die Bestellung der ersten Zeile und diese Ausgabestelle: die Nachricht an den Kellner der Bestellung
        long order = items.isEmpty() ? 0 : ql(0, items.get(0).metaInfo1 == 1 ? "SELECT _bp_bestellung FROM bestellungen_produkte JOIN bestellungen_produkte_optionen"
                + " ON _bpo_bestellungen_produkte_produkte_optionen=_ba_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte_optionen._id=?"
                : "SELECT _bp_bestellung FROM bestellungen_produkte WHERE _id=?", items.get(0).id);
        // The status change carries the order of the first item and this station as ids; an empty
        // list gives order 0. The printing follows whether or not the write succeeded.
        boolean ok = write(TabellenOperationen.AKTION_BEARBEITUNG_STATUS_UPDATE, order, ausgabestelleId, null, db -> {
            for (HistorySubElement e : items) {
                ContentValues cv = new ContentValues();
                // metaInfo1 1 marks an option row, anything else a product line; done writes 1,
                // not done 0.
                if (e.metaInfo1 == 1) {
                    cv.put("bpo_bearbeitet", done ? 1 : 0);
                    db.update("bestellungen_produkte_optionen", cv, "_id=?", args(e.id));
                } else {
                    cv.put("bp_bearbeitet", done ? 1 : 0);
                    db.update("bestellungen_produkte", cv, "_id=?", args(e.id));
                }
            }
        }, null, CONTENT_URI_ALLE_BESTELLUNGEN);
        sendPrint(printData);
        return ok;
    }

    public UndoItemMeta loadUndoItemMeta(long orderId, long itemId) {
        // A product line must belong to the given order; an option row is checked by id alone and
        // keeps the order passed in. Null when the id is in neither table.
        if (ql(0, "SELECT COUNT(*) FROM bestellungen_produkte WHERE _id=? AND _bp_bestellung=?", itemId, orderId) > 0)
            return new UndoItemMeta(itemId, orderId, ql(0, "SELECT _ba_bestellungen_produkte_produkte_optionen FROM bestellungen_produkte WHERE _id=?", itemId), 0);
        if (ql(0, "SELECT COUNT(*) FROM bestellungen_produkte_optionen WHERE _id=?", itemId) > 0)
            return new UndoItemMeta(itemId, orderId, 0, 1);
        return null;
    }

    /**
     * Ordnet Zeile und Option dem Drucker der Ausgabestelle zu; der Wert zählt gleiche Zeilen.
     */
    @SuppressWarnings("unchecked")
    public static void buildPrinterMap(org.apache.commons.collections.map.MultiKeyMap map, long printer, long ausgabestelle, long childId,
                                       long produktOptionId, int count, boolean storno, long gangId, long zielId, boolean copy, int mode,
                                       boolean bearbeitet) {
        // Printers of 0 or less are skipped. The key is printer, line, option set, course and
        // table; the value adds up, so two calls with the same key and count 1 give 2, and a count
        // of 0 or less counts as 1.
        if (printer <= 0)
            return;
        Object old = map.get(printer, childId, produktOptionId, gangId, zielId);
        int cnt = (old instanceof Integer ? (Integer) old : 0) + Math.max(1, count);
        map.put(printer, childId, produktOptionId, gangId, zielId, cnt);
    }

    /**
     * Druckaufträge der Ausgabestelle, je Drucker ein Auftrag: Tisch, Zeit und Kellner der Bestellung
     * (FUNC_SQL_SELECT_ERZEUGER_TISCH_BESTELLUNGEN_PRODUKTE), dann je Zuordnung Anzahl und Name des
     * Produkts (SQL_SELECT_PRODUKT_DETAILS_PRINT_ERZEUGER), unter dem Namen seines Gangs (SQL_SELECT_GANG_NAME), mit seinen Optionen
     * (SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON) und dem Kommentar. dbName ist die Datenbank der Zeilen, null die laufende.
     */
    public static ArrayList<PrintData> printErzeuger(org.apache.commons.collections.map.MultiKeyMap map, boolean storno, String dbName) {
        // Builds one line list per printer in map order and turns each into a PrintData at the
        // end; a printer that printData cannot find is dropped.
        ArrayList<PrintData> list = new ArrayList<>();
        HashMap<Long, ArrayList<EpsTMPrintLine>> lines = new HashMap<>();
        HashMap<Long, Long> courses = new HashMap<>(); // the course named last on each printer's bon
        // An archive file is opened read-only and closed in finally; the running database stays
        // open.
        SQLiteDatabase d = dbName != null ? SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READONLY) : rdb();
        try {
            for (Object o : map.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                org.apache.commons.collections.keyvalue.MultiKey k = (org.apache.commons.collections.keyvalue.MultiKey) e.getKey();
                long printer = (Long) k.getKey(0);
                ArrayList<EpsTMPrintLine> l = lines.get(printer);
                // The first entry of a printer writes its head: the title in double size (with
                // STORNO for cancellations), then time and waiter, read for that entry's line.
                if (l == null) {
                    l = new ArrayList<>();
                    lines.put(printer, l);
                    Cursor t = d.rawQuery(TabellenOperationen.FUNC_SQL_SELECT_ERZEUGER_TISCH_BESTELLUNGEN_PRODUKTE(ctx.getString(com.velralor.pos.R.string.table)), args(k.getKey(1)));
                    if (t.moveToFirst()) {
                        EpsTMPrintLine title = new EpsTMPrintLine((storno ? "STORNO " : "") + t.getString(0));
                        title.mTextSize = new EpsTMPrintLine.TextSize(2, 2);
                        l.add(title);
                        EpsTMPrintLine normal = new EpsTMPrintLine(t.getString(1) + (t.getString(2) != null ? "  " + t.getString(2) : ""));
                        normal.mTextSize = new EpsTMPrintLine.TextSize(1, 1);
                        l.add(normal);
                    }
                    t.close();
                }
                Cursor c = d.rawQuery(TabellenOperationen.SQL_SELECT_PRODUKT_DETAILS_PRINT_ERZEUGER, args(k.getKey(1)));
                // Lines whose product detail has no name are skipped; column 1 is the name, 2 the
                // comment.
                if (c.moveToFirst() && c.getString(1) != null) {
                    long gang = (Long) k.getKey(3);
                    // put returns the course printed last on this printer, so a course name
                    // appears only when the course changes: entries of courses 1, 1, 2 print it
                    // before the first and the third.
                    if (gang > 0 && !Long.valueOf(gang).equals(courses.put(printer, gang))) {
                        Cursor gc = d.rawQuery(TabellenOperationen.SQL_SELECT_GANG_NAME, args(gang));
                        if (gc.moveToFirst() && gc.getString(0) != null)
                            l.add(new EpsTMPrintLine(gc.getString(0)));
                        gc.close();
                    }
                    // The map value is the count, so two equal keys print "2 x".
                    l.add(new EpsTMPrintLine((storno ? "STORNO " : "") + e.getValue() + " x " + c.getString(1)));
                    long optionSet = (Long) k.getKey(2);
                    if (optionSet > 0) {
                        Cursor oc = d.rawQuery(TabellenOperationen.SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON, args(optionSet));
                        while (oc.moveToNext())
                            l.add(new EpsTMPrintLine("  + " + oc.getString(1)));
                        oc.close();
                    }
                    if (c.getString(2) != null && c.getString(2).length() > 0)
                        l.add(new EpsTMPrintLine("  " + c.getString(2)));
                }
                c.close();
            }
        } finally {
            if (dbName != null)
                d.close();
        }
        for (Map.Entry<Long, ArrayList<EpsTMPrintLine>> e : lines.entrySet()) {
            // Each bon ends with three feed lines and a cut.
            EpsTMPrintLine cut = new EpsTMPrintLine();
            cut.mFeedLine = 3;
            cut.mCut = 1;
            e.getValue().add(cut);
            PrintData pd = printData(e.getKey(), e.getValue(), storno ? PrintData.TYPE_AUSGABESTELLE_STORNO : PrintData.TYPE_AUSGABESTELLE);
            if (pd != null)
                list.add(pd);
        }
        return list;
    }

    // ---------------------------------------------------------------- Drucken

    /** PrintData für den Drucker aus der Tabelle printer, null wenn es ihn nicht gibt. */
    private static PrintData printData(long printerId, ArrayList<EpsTMPrintLine> lines, int type) {
        // pr_type is stored as text; a value that is not a number becomes type 0. pr_control > 0
        // and the current RKSV and TSE settings travel with the job.
        Cursor c = q("SELECT pr_name, pr_addr, pr_type, pr_connect_mode, pr_control FROM printer WHERE _id=?", printerId);
        PrintData pd = null;
        if (c != null) {
            if (c.moveToFirst()) {
                int printerType = 0;
                try {
                    printerType = Integer.parseInt(c.getString(2));
                } catch (Exception ignored) {
                }
                pd = new PrintData(c.getString(0), c.getString(1), printerType, c.getInt(3), lines, type, 0, 0,
                        c.getInt(4) > 0, isRKSVEnabledDB(), isTSEEnabledDB());
            }
            c.close();
        }
        return pd;
    }

    /**
     * Übergibt die Aufträge dem Dienst (OrderUpService.print, der sie über den Knoten an den
     * PrintService weiterreicht). Ohne gebundenen Dienst wird der PrintService direkt gestartet,
     * mit denselben Extras wie der ServerDispatcher.
     */
    private static void sendPrint(List<PrintData> list) {
        // With a bound service each job goes through it; otherwise each job starts PrintService on
        // its own with the address and type, the serialized job and the timeout settings.
        if (list == null)
            return;
        ServiceSupporter sup = ServiceSupporter.getinstance(ctx);
        for (PrintData pd : list) {
            if (sup.mBoundService != null) {
                sup.mBoundService.print(pd);
            } else {
                ServicePreferencesNew prefs = ServicePreferencesNew.getinstance(ctx);
                Intent intent = new Intent(ctx, PrintService.class);
                // Address and type in one extra, separated by a space.
                intent.putExtra("PRINTADDRTYPE", pd.mIpAddr.trim() + " " + String.valueOf(pd.mType).trim());
                intent.putExtra("PRINTDATA", Support.serializeobject(pd));
                intent.putExtra("RKSVQRSIZE", prefs.getRKSVSignatureQRSize(ctx));
                intent.putExtra("PRINT_CONNECT_TIMEOUT", prefs.getPrintConnectTimeout(ctx));
                intent.putExtra("PRINT_STATUS_TIMEOUT", prefs.getPrintStatusTimeout(ctx));
                intent.putExtra("PRINT_FAST_CONNECT_MODE", prefs.getPrintFastConnectMode(ctx));
                intent.putExtra("RKSV_PRINT_CONNECT_TIMEOUT", prefs.getRKSVSignatureDeviceTimeout(ctx));
                ctx.startService(intent);
            }
        }
    }

    /**
     * Bon oder Rechnung für die Zeilen der Historie (SQL_SELECT_PRODUKT_PRINT_BON): Kopf aus der Konfiguration
     * (Lokal, Firma, Adresse, Tel, Mail, UID), je Zeile Name, Optionen, Rabatt und Kommentar, dann Summe,
     * Steuer je Satz, Bezahlart, Trinkgeld und Rückgeld, bei Rechnungen die TSE- oder RKSV-Signatur. dbName ist die
     * Datenbank der Zeilen (ein Archiv), null die laufende. Die Aufträge gibt der Aufrufer an den Dienst.
     */
    public static ArrayList<PrintData> printBon(long printerId, ArrayList<History.HistoryElement> history, String dbName, boolean copy, boolean withSum) {
        ArrayList<PrintData> list = new ArrayList<>();
        if (history == null)
            return list;
        // An archive file is opened read-only and closed at the end; from database version 246 on,
        // the _DB246 queries are used.
        SQLiteDatabase d = dbName != null ? SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READONLY) : rdb();
        String produktSql = d.getVersion() >= 246 ? TabellenOperationen.SQL_SELECT_PRODUKT_PRINT_BON_DB246 : TabellenOperationen.SQL_SELECT_PRODUKT_PRINT_BON;
        String optionSql = d.getVersion() >= 246 ? TabellenOperationen.SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON_DB246 : TabellenOperationen.SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON;
        try {
            // One PrintData per history act; acts without a line list are skipped.
            for (History.HistoryElement he : history) {
                if (he.getHistoryElement() == null)
                    continue;
                // metaInfo 1 prints a RECHNUNG, anything else a BON; metaInfo3 > 0 adds its
                // number.
                boolean rechnung = he.metaInfo == 1;
                ArrayList<EpsTMPrintLine> lines = new ArrayList<>();
                // Header lines come from the configuration keys in this order, centered, skipping
                // empty values.
                for (String key : new String[]{TabellenOperationen.SQL_KONF_KEY_LOKAL, TabellenOperationen.SQL_KONF_KEY_FIRMA, TabellenOperationen.SQL_KONF_KEY_ADRESSE,
                        TabellenOperationen.SQL_KONF_KEY_TEL, TabellenOperationen.SQL_KONF_KEY_MAIL, TabellenOperationen.SQL_KONF_KEY_UID}) {
                    Cursor k = d.rawQuery(TabellenOperationen.SQL_SELECT_KONFIGURATION, args(key));
                    if (k.moveToFirst() && k.getString(0) != null && k.getString(0).length() > 0) {
                        EpsTMPrintLine header = new EpsTMPrintLine(k.getString(0));
                        header.mTextAlign = 1;
                        lines.add(header);
                    }
                    k.close();
                }
                EpsTMPrintLine title = new EpsTMPrintLine((rechnung ? "RECHNUNG" : "BON") + (he.metaInfo3 > 0 ? " Nr. " + he.metaInfo3 : "") + (copy ? " (KOPIE)" : ""));
                title.mTextAlign = 1;
                title.mTextBold = true;
                lines.add(title);
                EpsTMPrintLine body = new EpsTMPrintLine("");
                body.mTextAlign = 0;
                body.mTextBold = false;
                lines.add(body);
                float sum = 0f;
                Map<Float, Float> steuern = new java.util.TreeMap<>(); // gross amount per tax rate
                String bezahlart = null;
                for (HistorySubElement se : he.getHistoryElement()) {
                    // Product row columns: 1 name, 2 price, 3 tax rate, 4 discount percent, 6
                    // discount name, 7 payment name, 8 option set, plus the named comment and,
                    // when present, p_no_discount.
                    Cursor c = d.rawQuery(produktSql, args(se.id));
                    if (c.moveToFirst()) {
                        float preis = c.getFloat(2);
                        // Prices per tax rate, so a line whose options carry another rate splits
                        // its tax.
                        Map<Float, Float> anteile = new HashMap<>(); // the line's and its options' prices per tax rate
                        anteile.put(c.getFloat(3), preis);
                        ArrayList<String> optionen = new ArrayList<>();
                        if (!c.isNull(8)) {
                            Cursor o = d.rawQuery(optionSql, args(c.getLong(8)));
                            while (o.moveToNext()) {
                                preis += o.getFloat(2);
                                anteile.merge(o.getFloat(3), o.getFloat(2), Float::sum);
                                optionen.add("  + " + o.getString(1));
                            }
                            o.close();
                        }
                        boolean noDiscount = c.getColumnIndex("p_no_discount") != -1 && c.getInt(c.getColumnIndex("p_no_discount")) == 1;
                        // The discount factor applies to product and options alike: product 10 at
                        // 20 %, option 2 at 10 % and 10 % off give a line of 10.8, with 9 under 20
                        // % and 1.8 under 10 %.
                        float faktor = !c.isNull(4) && !noDiscount ? (100f - c.getFloat(4)) / 100f : 1f;
                        preis = preis * faktor;
                        for (Map.Entry<Float, Float> a : anteile.entrySet())
                            steuern.merge(a.getKey(), a.getValue() * faktor, Float::sum);
                        // Name left-aligned in 30 characters, price right-aligned in 9 with two
                        // decimals.
                        lines.add(new EpsTMPrintLine(String.format(getLocale(), "%-30s %9.2f", c.getString(1), preis)));
                        for (String opt : optionen)
                            lines.add(new EpsTMPrintLine(opt));
                        // The discount line appears only for a discount that applies and is not 0.
                        if (!c.isNull(4) && !noDiscount && c.getFloat(4) != 0f)
                            lines.add(new EpsTMPrintLine("  " + c.getString(6) + " -" + String.format(getLocale(), "%.0f%%", c.getFloat(4))));
                        String comment = c.getString(c.getColumnIndex("comment"));
                        if (comment != null && comment.length() > 0)
                            lines.add(new EpsTMPrintLine("  " + comment));
                        // The payment name printed is that of the first line found.
                        if (bezahlart == null)
                            bezahlart = c.getString(7);
                        sum += preis;
                    }
                    c.close();
                }
                if (withSum) {
                    EpsTMPrintLine total = new EpsTMPrintLine(String.format(getLocale(), "%-30s %9.2f", "SUMME", sum));
                    total.mTextBold = true;
                    lines.add(total);
                    // VAT is taken out of the gross amount: 9 at 20 % gives 9 * 20 / 120 = 1.5.
                    // The TreeMap lists the rates in ascending order.
                    for (Map.Entry<Float, Float> s : steuern.entrySet())
                        lines.add(new EpsTMPrintLine(String.format(getLocale(), "%-30s %9.2f", String.format(getLocale(), "MwSt %.1f%% von %.2f", s.getKey(), s.getValue()),
                                s.getValue() * s.getKey() / (100f + s.getKey()))));
                    EpsTMPrintLine payment = new EpsTMPrintLine(bezahlart != null ? bezahlart : "");
                    payment.mTextBold = false;
                    lines.add(payment);
                    if (he.tip > 0)
                        lines.add(new EpsTMPrintLine(String.format(getLocale(), "%-30s %9.2f", "Trinkgeld", he.tip)));
                    if (he.changeMoney > 0)
                        lines.add(new EpsTMPrintLine(String.format(getLocale(), "%-30s %9.2f", "Rückgeld", he.changeMoney)));
                }
                // The receipt number comes from the act's first line; a first line without one
                // prints no signature line.
                if (rechnung && (isTSEEnabledDB() || isRKSVEnabledDB()) && !he.getHistoryElement().isEmpty()) {
                    // the receipt's TSE signature (tse_data) or RKSV signature (r_hash, printed as its QR code), which PrintService waits for and prints
                    Cursor r = d.rawQuery("SELECT _r_nummer FROM bestellungen_produkte WHERE _id=? AND _r_nummer>0", args(he.getHistoryElement().get(0).id));
                    if (r.moveToFirst()) {
                        EpsTMPrintLine tse = new EpsTMPrintLine("");
                        tse.mTookenReqSQLCommand = new com.velralor.shareddb.printer.PrintRemoteSQLTokenReq(com.velralor.shareddb.fiscal.tse.TSEUtils.RECHNUNGEN_TABLENAME,
                                null, isRKSVEnabledDB() ? "r_hash" : com.velralor.shareddb.fiscal.tse.TSEUtils.RECHNUNGEN_SIGNATUREFIELD, false, r.getLong(0), false);
                        tse.mMaxCharacters = 40;
                        tse.mQRCode = com.branovex.core.account.OdooLogin.getTSEQRCode(ctx); // the start screen's "TSE QR code": the QR data instead of the lines
                        lines.add(tse);
                    }
                    r.close();
                }
                EpsTMPrintLine cut = new EpsTMPrintLine();
                cut.mFeedLine = 3;
                cut.mCut = 1;
                lines.add(cut);
                PrintData pd = printData(printerId, lines, rechnung ? (copy ? PrintData.TYPE_RECHNUNG_KOPIE : PrintData.TYPE_RECHNUNG)
                        : (copy ? PrintData.TYPE_BON_KOPIE : PrintData.TYPE_BON));
                if (pd != null)
                    list.add(pd);
            }
        } finally {
            if (dbName != null)
                d.close();
        }
        return list;
    }

    /** Öffnet die Kassenlade des Druckers (sein Anschluss pr_drawer). */
    public static void printerDrawer(long printerId, String dbName) {
        // An unknown printer gives drawer port 0, and printData then returns null, so nothing is
        // sent.
        CPrinterInfo printer = getPrinter(printerId);
        EpsTMPrintLine drawer = new EpsTMPrintLine();
        drawer.mDrawer = printer != null ? printer.drawer : 0;
        PrintData pd = printData(printerId, new ArrayList<>(Arrays.asList(drawer)), PrintData.TYPE_KASSENSLADE);
        if (pd != null)
            sendPrint(new ArrayList<>(Arrays.asList(pd)));
    }

    /**
     * Zwischenstand (X-Bon) oder Kassaschluss (Z-Bon) über die im Dialog gewählten Tagesdatenbanken
     * (dbFiles, ohne sie die laufende): die laufende seit ihrem letzten Z-Bon, die anderen ganz. Mit
     * range (zusammenfassen) ein Bon über alle, sonst einer je Datenbank; unter dem Kopf (X/Z, Nummer, Zeitraum)
     * werden Summen je Bezahlart und die angekreuzten Abschnitte gedruckt, in zwischenstand und xz_bons festgehalten.
     */
    public void printZwischenStand(long printerId, long userId, String[] dbFiles, android.app.Activity activity, boolean products,
                                   boolean productDetails, boolean cashbook, boolean range, boolean productGroups, boolean singleUser,
                                   CZwischenStandInfo.XZType xzType, boolean printStand, TransactionFinishListener listener,
                                   String info, Float sollStand) {
        // The flag stays raised for the whole run and is cleared in finally, even after an error;
        // opened archive files are closed there too.
        mZwischstandRunning = true;
        ArrayList<SQLiteDatabase> opened = new ArrayList<>();
        try {
            final String zeit = now();
            ArrayList<SQLiteDatabase> dbs = xzDatabases(dbFiles, activity, opened);
            ArrayList<String> froms = new ArrayList<>();
            // An empty start marks an archive file counted whole; null marks the running database,
            // which xzSums counts from its last Z bon and writes that time back.
            for (SQLiteDatabase d : dbs)
                froms.add(opened.contains(d) ? "" : null); // the opened ones are the other days
            boolean ok = true;
            // With range one bon covers all databases, otherwise one bon per database.
            for (int g = 0; g < (range ? 1 : dbs.size()); g++) {
                ArrayList<EpsTMPrintLine> lines = new ArrayList<>();
                CZwischenStandInfo data = new CZwischenStandInfo();
                data.paid = new HashMap<>();
                if (info != null && !info.isEmpty())
                    lines.add(new EpsTMPrintLine(info));
                // the lines paid in the period (of the user, when one is given)
                List<String> from = range ? froms : froms.subList(g, g + 1);
                ArrayList<Map<String, double[]>> sums = xzSums(range ? dbs : dbs.subList(g, g + 1), from, zeit, -1, userId, products, productDetails, cashbook, productGroups, singleUser);
                float total = 0f;
                // Index 0 holds the sums per payment type: name, receipt count and amount.
                for (Map.Entry<String, double[]> e : sums.get(0).entrySet()) {
                    lines.add(new EpsTMPrintLine(String.format(getLocale(), "%s %d  %.2f", e.getKey(), (int) e.getValue()[0], (float) e.getValue()[1])));
                    com.velralor.pos.common.CBezahlartRabatteInfoMap paid = new com.velralor.pos.common.CBezahlartRabatteInfoMap();
                    paid.payment_method_sum = com.velralor.pos.common.PreisRunden.PRundenDouble(e.getValue()[1], 2);
                    data.paid.put(e.getKey(), paid);
                    total += (float) e.getValue()[1];
                }
                lines.add(new EpsTMPrintLine(String.format(getLocale(), "SUMME  %.2f", total)));
                // The last map holds the cancellations; it is removed here so addSections does not
                // print it as a section.
                for (double[] v : sums.remove(sums.size() - 1).values()) // the cancelled lines
                    data.deleted += v[1];
                data.deleted = com.velralor.pos.common.PreisRunden.PRundenDouble(data.deleted, 2);
                if (data.deleted != 0)
                    lines.add(new EpsTMPrintLine(String.format(getLocale(), "STORNO  %.2f", data.deleted)));
                if (sollStand != null)
                    lines.add(new EpsTMPrintLine(String.format(getLocale(), "SOLL  %.2f", sollStand)));
                addSections(lines, sums);
                // The bon's number is one more than the stored bons of this type in the running
                // database; with one bon per database each write raises the count for the next.
                final long seq = ql(0, "SELECT COUNT(*) FROM xz_bons WHERE xz_type=?", xzType.getXZType()) + 1;
                data.paid_sum = com.velralor.pos.common.PreisRunden.PRundenDouble(total, 2);
                data.sequence = seq;
                data.locale = getLocale();
                data.userId = userId;
                // After xzSums every start is a time or empty; the smallest decides, and an empty
                // one (a whole file, or no Z bon yet) leaves the start open.
                data.DateFrom = java.util.Collections.min(from).isEmpty() ? null : java.util.Collections.min(from); // "": from a database's start (no Z before it, or an earlier day whole)
                data.DateTo = zeit;
                // The head line is built last, once the start is known, and put in front.
                lines.add(0, new EpsTMPrintLine((xzType == CZwischenStandInfo.XZType.X_BON ? "X-BON " : "Z-BON ") + seq + "  " + (data.DateFrom != null ? data.DateFrom + " - " : "") + data.DateTo));
                final String xzData = data.toJson(data);
                // Each bon is one write storing zwischenstand and the JSON snapshot in xz_bons,
                // its number in x_seq or z_seq by type. A failing write makes the listener's
                // result false but does not stop the next bon.
                ok &= write(TabellenOperationen.AKTION_NEUER_ZWISCHENSTAND, db -> {
                    ContentValues zs = new ContentValues();
                    zs.put("zs_zeit", zeit);
                    zs.put("zs_type", xzType.getXZType());
                    db.insert("zwischenstand", null, zs);
                    ContentValues xz = new ContentValues();
                    xz.put("xz_zeit", zeit);
                    xz.put("xz_type", xzType.getXZType());
                    xz.put("xz_data", xzData);
                    xz.put(xzType == CZwischenStandInfo.XZType.X_BON ? "x_seq" : "z_seq", seq);
                    db.insert("xz_bons", null, xz);
                }, CONTENT_URI_ALLE_BESTELLUNGEN);
                // Printed only on request; the bon is stored either way.
                if (printStand) {
                    PrintData pd = printData(printerId, lines, PrintData.TYPE_KASSENSTAND);
                    if (pd != null)
                        sendPrint(new ArrayList<>(Arrays.asList(pd)));
                }
            }
            // Reached only when no exception left the loop.
            if (listener != null)
                listener.onTransactionFinishListener(ok);
        } finally {
            for (SQLiteDatabase d : opened)
                d.close();
            mZwischstandRunning = false;
        }
    }

    /**
     * Die Datenbanken eines X/Z-Bons: die Tagesdatenbanken files (die laufende, wenn ihr Name sie nennt,
     * die anderen nur lesend geöffnet und in opened gemerkt), ohne files die laufende.
     */
    private ArrayList<SQLiteDatabase> xzDatabases(String[] files, Context context, ArrayList<SQLiteDatabase> opened) {
        // A file whose name is contained in the running database's name counts as the running one;
        // the others are opened through CSearchDBFiles and added to opened for the caller to
        // close.
        ArrayList<SQLiteDatabase> dbs = new ArrayList<>();
        if (files == null || files.length == 0) {
            dbs.add(rdb());
            return dbs;
        }
        String current = getDBName();
        for (String f : files) {
            if (current != null && current.contains(f)) {
                dbs.add(rdb());
            } else {
                SQLiteDatabase d = com.velralor.pos.common.CSearchDBFiles.openDB(context != null ? context : ctx, f);
                opened.add(d);
                dbs.add(d);
            }
        }
        return dbs;
    }

    /**
     * Die Summen eines X/Z-Bons über die Zeilen, die in den Datenbanken dbs nach froms (je Datenbank; null: nach
     * ihrem letzten Z-Bon außer bonId, der so in froms eingetragen wird) bis to bezahlt wurden, je Name "anzahl, summe": [0] je
     * Bezahlart (anzahl: Rechnungen), dann die angekreuzten Abschnitte je Bediener, Produktgruppe, Produkt, Option und
     * Kassenbuch (null, wenn nicht angekreuzt), zuletzt die stornierten Zeilen je Stornogrund. Preise wie die der Rechnungen (bookedLinePrice).
     */
    private ArrayList<Map<String, double[]>> xzSums(List<SQLiteDatabase> dbs, List<String> froms, String to, long bonId, long userId, boolean products,
                                                    boolean productDetails, boolean cashbook, boolean productGroups, boolean singleUser) {
        // Shared FROM and WHERE for paid lines: paid after the start and up to to, and with userId
        // > 0 only the lines that user booked.
        final String paid = " FROM bestellungen_produkte JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt"
                + " LEFT JOIN rabatte ON rabatte._id=bestellungen_produkte._ba_rabatte"
                + " LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart"
                + " WHERE bestellungen_produkte.bp_bezahlt=1 AND bestellungen_produkte.bp_bezahlt_zeit>? AND bestellungen_produkte.bp_bezahlt_zeit<=?"
                + (userId > 0 ? " AND bestellungen_produkte._bp_bezahlt_user_id=?" : "");
        // Index 0 payment types (counting distinct receipts), 1 users, 2 product groups, 3
        // products, 4 options, 5 cash book, 6 cancellations; unticked sections are null and
        // skipped.
        String[] sql = {
                "SELECT COALESCE(bezahlart.ba_name, ''), COUNT(DISTINCT bestellungen_produkte._r_nummer), SUM(" + bookedLinePrice() + ")" + paid + " GROUP BY bestellungen_produkte._ba_bezahlart",
                singleUser ? "SELECT COALESCE(user.u_name, ''), COUNT(*), SUM(" + bookedLinePrice() + ")" + paid.replace(" WHERE ",
                        " LEFT JOIN user ON user._id=bestellungen_produkte._bp_bezahlt_user_id WHERE ") + " GROUP BY bestellungen_produkte._bp_bezahlt_user_id" : null,
                productGroups ? "SELECT COALESCE(produktgruppen.pg_name, ''), COUNT(*), SUM(" + bookedLinePrice() + ")" + paid.replace(" WHERE ",
                        " LEFT JOIN produktgruppen ON produktgruppen._id=produkte._p_produktgruppe_id WHERE ") + " GROUP BY produkte._p_produktgruppe_id" : null,
                products ? "SELECT produkte.p_name, COUNT(*), SUM(" + bookedLinePrice() + ")" + paid + " GROUP BY produkte._id ORDER BY produkte.p_name" : null,
                productDetails ? "SELECT '  ' || produkt_optionen.po_name, COUNT(*), SUM(produkt_optionen.po_preis)" + paid.replace(" WHERE ",
                        " JOIN bestellungen_produkte_optionen o ON o._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen"
                        + " JOIN produkt_optionen ON produkt_optionen._id=o._bpo_produkte_optionen WHERE ") + " GROUP BY produkt_optionen._id ORDER BY produkt_optionen.po_name" : null,
                cashbook ? "SELECT CASE WHEN b_type>=? THEN '-' ELSE '+' END, COUNT(*), SUM(b_sum) FROM bons WHERE (b_type BETWEEN ? AND ? OR b_type BETWEEN ? AND ?)"
                        + " AND b_zeit>? AND b_zeit<=? GROUP BY b_type>=?" : null,
                "SELECT COALESCE(stornogrund.sg_name, ''), COUNT(*), SUM(" + bookedLinePrice() + ")" + paid.replace("bp_bezahlt=1", "bp_bezahlt=2").replace(" WHERE ",
                        " LEFT JOIN stornogrund ON stornogrund._id=bestellungen_produkte._ba_stornogrund WHERE ") + " GROUP BY bestellungen_produkte._ba_stornogrund"};
        // The cash-book query sorts bon types by the first and last values of these resource
        // arrays; types from the first expense value up count as '-'.
        int[] in = ctx.getResources().getIntArray(com.velralor.pos.R.array.cashbook_type_einnahme_vals);
        int[] out = ctx.getResources().getIntArray(com.velralor.pos.R.array.cashbook_type_ausgabe_vals);
        ArrayList<Map<String, double[]>> sums = new ArrayList<>();
        for (String s : sql)
            sums.add(s == null ? null : new java.util.LinkedHashMap<>());
        for (int k = 0; k < dbs.size(); k++) {
            SQLiteDatabase d = dbs.get(k);
            String since = froms.get(k);
            // A null start becomes the latest Z bon up to to, excluding bonId, and is written back
            // into froms so the caller sees it; no Z bon gives an empty start.
            if (since == null) {
                Cursor z = d.rawQuery("SELECT COALESCE(MAX(xz_zeit), '') FROM xz_bons WHERE xz_type=? AND xz_zeit<=? AND _id IS NOT ?",
                        args(CZwischenStandInfo.XZType.Z_BON.getXZType(), to, bonId));
                since = z.moveToFirst() ? z.getString(0) : "";
                z.close();
                froms.set(k, since);
            }
            // The paid queries bind start, end and, with a user, the user.
            Object[] pa = userId > 0 ? new Object[]{since, to, userId} : new Object[]{since, to};
            for (int i = 0; i < sql.length; i++) {
                if (sql[i] == null)
                    continue;
                // The cash-book query binds its own list: expense start, income range, expense
                // range, start, end, expense start.
                Cursor c = d.rawQuery(sql[i], i == 5 ? args(out[0], in[0], in[in.length - 1], out[0], out[out.length - 1], since, to, out[0]) : args(pa));
                while (c.moveToNext()) {
                    // Sums add up by name across databases: "Cash" with 3 receipts and 30.00 in
                    // one and 2 receipts and 20.00 in another gives {5, 50.0}.
                    double[] v = sums.get(i).get(c.getString(0));
                    if (v == null)
                        sums.get(i).put(c.getString(0), v = new double[2]);
                    v[0] += c.getInt(1);
                    v[1] += c.getFloat(2);
                }
                c.close();
            }
        }
        return sums;
    }

    /** Die angekreuzten Abschnitte des X/Z-Bons: je Name "name anzahl  summe", nach jedem eine Leerzeile. */
    private void addSections(ArrayList<EpsTMPrintLine> lines, ArrayList<Map<String, double[]>> sums) {
        // Index 0 is printed by the caller, so sections start at 1; each is followed by an empty
        // line.
        for (int i = 1; i < sums.size(); i++) {
            if (sums.get(i) == null)
                continue;
            for (Map.Entry<String, double[]> e : sums.get(i).entrySet())
                lines.add(new EpsTMPrintLine(String.format(getLocale(), "%s %d  %.2f", e.getKey(), (int) e.getValue()[0], (float) e.getValue()[1])));
            lines.add(new EpsTMPrintLine(""));
        }
    }

    /**
     * Druckt einen gespeicherten X/Z-Bon (xz_bons.xz_data, ein CZwischenStandInfo als JSON) erneut, dazu die
     * angekreuzten Abschnitte über den Zeitraum des Bons (vom Z-Bon davor bis zum Bon) in seiner
     * Tagesdatenbank (dbFiles, ohne sie die laufende).
     */
    public void printZwischenStand(long printerId, long userId, String[] dbFiles, android.app.Activity activity, boolean products,
                                   boolean productDetails, boolean cashbook, boolean range, boolean productGroups, boolean singleUser,
                                   CZwischenStandInfo.XZType xzType, boolean printStand, String xzData,
                                   com.velralor.pos.common.XZBonData xzBonData, TransactionFinishListener listener) {
        ArrayList<EpsTMPrintLine> lines = new ArrayList<>();
        lines.add(new EpsTMPrintLine((xzBonData.type == CZwischenStandInfo.XZType.X_BON ? "X-BON " : "Z-BON ") + xzBonData.sequence
                + (xzBonData.printDate != null ? "  " + xzBonData.printDate : "")));
        // Totals come from the stored snapshot; payment types are sorted by name through the
        // TreeMap.
        CZwischenStandInfo data = new CZwischenStandInfo().fromJson(xzData);
        for (Map.Entry<String, com.velralor.pos.common.CBezahlartRabatteInfoMap> e : new java.util.TreeMap<>(data.paid).entrySet())
            lines.add(new EpsTMPrintLine(String.format(getLocale(), "%s  %.2f", e.getKey(), e.getValue().payment_method_sum)));
        lines.add(new EpsTMPrintLine(String.format(getLocale(), "SUMME  %.2f", data.paid_sum)));
        if (data.deleted != 0)
            lines.add(new EpsTMPrintLine(String.format(getLocale(), "STORNO  %.2f", data.deleted)));
        // Sections are recomputed only when one is ticked; their period ends at the stored bon's
        // time and starts after the Z bon before it.
        if (products || productDetails || cashbook || productGroups || singleUser) {
            ArrayList<SQLiteDatabase> opened = new ArrayList<>();
            try {
                ArrayList<SQLiteDatabase> dbs = xzDatabases(dbFiles, activity, opened);
                // The bon's time is read from the first database of the list.
                Cursor t = dbs.get(0).rawQuery("SELECT xz_zeit FROM xz_bons WHERE _id=?", args(xzBonData.id));
                String zeit = t.moveToFirst() ? t.getString(0) : null;
                t.close();
                if (zeit != null) {
                    // A single null start makes xzSums look up the earlier Z bon itself, skipping
                    // this bon's own row.
                    ArrayList<Map<String, double[]>> sums = xzSums(dbs, Arrays.asList((String) null), zeit, xzBonData.id, userId, products, productDetails, cashbook, productGroups, singleUser);
                    sums.remove(sums.size() - 1); // the cancellations: stored in the bon's data
                    addSections(lines, sums);
                }
            } catch (Exception e) {
                AppLog.exception(TAG, e);
            } finally {
                for (SQLiteDatabase d : opened)
                    d.close();
            }
        }
        if (printStand) {
            PrintData pd = printData(printerId, lines, PrintData.TYPE_KASSENSTAND);
            if (pd != null)
                sendPrint(new ArrayList<>(Arrays.asList(pd)));
        }
        // The listener is told true; errors in the sections were only logged.
        if (listener != null)
            listener.onTransactionFinishListener(true);
    }

    public String getLastZBonData() {
        return qs(TabellenOperationen.SQL_SELECT_LAST_Z_BON);
    }

    /** RKSV-Startbeleg (noPrint: ohne Ausdruck): ohne aktive RKSV wird nichts gebucht (Rückgabe -1). */
    public CStartBelegData startBeleg(long printerId, boolean noPrint) {
        return beleg(printerId, 1, noPrint);
    }

    public CStartBelegData printNullBeleg(long printerId) {
        return beleg(printerId, 2, false);
    }

    /**
     * Bucht einen Beleg ohne Betrag und gibt ihn dem Signaturservice (RKSV-Typ 1 Startbeleg, 2 Nullbeleg);
     * die RKSV-Daten im Ergebnis nennen die Zeile, in die der Service die Signatur schreibt.
     */
    private CStartBelegData beleg(long printerId, int type, boolean noPrint) {
        // Without RKSV nothing is booked and the result code is -1.
        if (!isRKSVEnabledDB())
            return new CStartBelegData(-1, null, null);
        final ArrayList<RKSVData> fiscal = new ArrayList<>();
        boolean ok = write(TabellenOperationen.AKTION_NEUE_BESTELLUNG, db -> {
            ContentValues rv = new ContentValues();
            rv.put("r_zeit", now());
            rv.put("r_sum", 0f);
            // The receipt's RKSVData is added inside the body, so write finds it and sends it for
            // signing with the sequence.
            fiscal.add(rksvData(type, db.insert("rechnungen", null, rv)));
        }, fiscal, CONTENT_URI_ALLE_BESTELLUNGEN);
        // A failed write also gives -1.
        if (!ok)
            return new CStartBelegData(-1, null, null);
        ArrayList<EpsTMPrintLine> lines = new ArrayList<>();
        lines.add(new EpsTMPrintLine(type == 2 ? "NULLBELEG" : "STARTBELEG"));
        // noPrint books and signs without a printout.
        PrintData pd = noPrint ? null : printData(printerId, lines, type == 2 ? PrintData.TYPE_RKSV_NULL_BELEG : PrintData.TYPE_RKSV_START_BELEG);
        if (pd != null)
            sendPrint(new ArrayList<>(Arrays.asList(pd)));
        // Result code 0 with the RKSV data of the new receipt.
        return new CStartBelegData(0, null, fiscal.get(0));
    }

    public static boolean isRKSVEnabledDB() {
        // False while ctx is unset.
        return ctx != null && ServicePreferencesNew.getinstance(ctx).getRKSVEnable(ctx);
    }

    public static boolean isTSEEnabledDB() {
        return ctx != null && ServicePreferencesNew.getinstance(ctx).getTSEEnable(ctx);
    }

    /**
     * Gibt die Zeilen der neuen Rechnungen (Bestellung, Name, Bruttopreis mit Rabatt wie auf dem Beleg
     * (SQL_SELECT_PRODUKT_PRINT_BON), Steuersatz, Bezahlart) als TSE-Daten dem Dienst, der sie an den
     * TSESignatureService reicht: je Rechnung eine Bestellung und ein Kassenbeleg.
     */
    private static void tseSignature(List<Long> receipts) {
        // Gathers each receipt's lines into TSE data and sends it only when the service is bound
        // and something was found.
        HashMap<Long, com.velralor.shareddb.fiscal.tse.TSEData> payload = new HashMap<>();
        Set<Long> cash = getBezahlartTypeCash();
        for (Long r : receipts) {
            Cursor l = q("SELECT _id, _bp_bestellung, COALESCE(_ba_bezahlart, 0) FROM bestellungen_produkte WHERE _r_nummer=?", r);
            while (l != null && l.moveToNext()) {
                Cursor c = q(TabellenOperationen.SQL_SELECT_PRODUKT_PRINT_BON, l.getLong(0));
                if (c != null && c.moveToFirst()) {
                    // Price with the line's discount: 10 with 10 % gives 9.
                    float preis = c.isNull(4) ? c.getFloat(2) : c.getFloat(2) * (100f - c.getFloat(4)) / 100f;
                    com.velralor.shareddb.fiscal.tse.TSEUtils.addTSEData(payload, r, l.getLong(1), preis, c.getString(1), c.getFloat(3), l.getLong(2), cash);
                }
                if (c != null)
                    c.close();
            }
            if (l != null)
                l.close();
        }
        ServiceSupporter sup = ServiceSupporter.getinstance(ctx);
        // The device is identified by its ANDROID_ID.
        if (sup.mBoundService != null && !payload.isEmpty())
            sup.mBoundService.fiscalSignature(new com.velralor.shareddb.fiscal.tse.TSEDataContainer(com.velralor.shareddb.fiscal.FiscalData.FiscalType.typeTSE,
                    new ArrayList<>(payload.values()), false, null,
                    android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
    }

    // ---------------------------------------------------------------- Konfiguration, Geräte, Benutzer

    public CKonfigInfo getKonfigValue(String typ, String def) {
        // A missing row gives a CKonfigInfo holding def, or null when def is null too.
        Cursor c = q(TabellenOperationen.SQL_SELECT_KONFIGURATION, typ);
        CKonfigInfo r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new CKonfigInfo(c.getString(0), c.getString(1));
            c.close();
        }
        return r != null ? r : (def != null ? new CKonfigInfo(def, null) : null);
    }

    /** Ersetzt den Konfigurationswert oder legt ihn an; liefert die _id des Eintrags. */
    public long setKonfigValue(String typ, String wert, String wertOpt, ArrayList<Uri> notify) {
        // The id is looked up before the write; an existing row keeps its id, a new one returns
        // the inserted id, or 0 when the write fails.
        final long id = ql(0, "SELECT _id FROM konfiguration WHERE k_konfigurations_typ=?", typ);
        final long[] newId = {id};
        ContentValues cv = new ContentValues();
        cv.put("k_konfigurations_typ", typ);
        cv.put("k_konfigurations_wert", wert);
        cv.put("k_konfigurations_wert_opt", wertOpt);
        Uri[] uris = notify == null ? new Uri[0] : notify.toArray(new Uri[0]);
        write(TabellenOperationen.AKTION_KONFIG, db -> {
            if (id > 0)
                db.update("konfiguration", cv, "_id=?", args(id));
            else
                newId[0] = db.insert("konfiguration", null, cv);
        }, uris);
        return newId[0];
    }

    public CGeraeteInfo getGeraetInfo(String identifier) {
        Cursor c = q(TabellenOperationen.SQL_SELECT_GERAETE_BY_IDENTIFIER, identifier);
        CGeraeteInfo r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new CGeraeteInfo(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3), identifier, c.getInt(4) > 0, c.getInt(5),
                        c.getLong(6), c.isNull(7) ? null : c.getInt(7));
            c.close();
        }
        return r;
    }

    public String getGeraetName(String identifier) {
        // Only active devices; an unknown one gives "".
        String name = qs("SELECT g_name FROM geraete WHERE g_unique_id=? AND g_aktiv>=2", identifier);
        return name != null ? name : "";
    }

    public String getGeraetName(long geraetId) {
        return qs("SELECT g_name FROM geraete WHERE _id=?", geraetId);
    }

    public Long existGeraet(String identifier) {
        long id = ql(0, "SELECT _id FROM geraete WHERE g_unique_id=?", identifier);
        return id > 0 ? id : null;
    }

    /** Legt das Gerät an (ohne Name "", Modus 0) oder aktiviert es wieder; null-Werte lassen die gespeicherten Werte stehen. */
    public long AddGeraet(String identifier, String name, Integer mode, Integer timeout, Boolean lagerort, Integer type, Long table) {
        // A device seen before keeps its stored values for null arguments; a new one gets name ""
        // and mode 0. g_aktiv 2 reactivates an old entry. Returns the device id, 0 when a new
        // insert fails.
        final Long existing = existGeraet(identifier);
        final long[] id = {existing != null ? existing : 0};
        ContentValues cv = new ContentValues();
        cv.put("g_unique_id", identifier);
        cv.put("g_aktiv", 2);
        if (name != null || existing == null)
            cv.put("g_name", name != null ? name : "");
        if (mode != null || existing == null)
            cv.put("g_mode", mode != null ? mode : 0);
        if (timeout != null)
            cv.put("g_timeout", timeout);
        if (lagerort != null)
            cv.put("g_lagerort", lagerort);
        if (type != null)
            cv.put("g_type", type);
        if (table != null)
            cv.put("_g_retail_ziel_id", table);
        write(TabellenOperationen.AKTION_KONFIG_CHANGE_GERAETE, db -> {
            if (existing != null)
                db.update("geraete", cv, "_id=?", args(existing));
            else
                id[0] = db.insert("geraete", null, cv);
        });
        return id[0];
    }

    public Cursor AusgabestellenNotAssigned() {
        return q(TabellenOperationen.SQL_SELECT_ERZEUGERSTANDORT_NICHT_ZUGEWIESEN);
    }

    /** Ausgabestelle (Id, Modus) des Geräts oder null. */
    public static long[] isAusgabestelle(String identifier) {
        // Print-only stations (mode 1) and inactive devices do not count; the result is {station
        // id, mode}, or null.
        long id = ql(0, "SELECT erzeugerstandort._id FROM erzeugerstandort JOIN geraete ON erzeugerstandort._e_geraete_id=geraete._id"
                + " WHERE geraete.g_unique_id=? AND erzeugerstandort.e_mode<>1 AND geraete.g_aktiv>=2", identifier);
        return id > 0 ? new long[]{id, ql(0, "SELECT e_mode FROM erzeugerstandort WHERE _id=?", id)} : null;
    }

    /** Name der Ausgabestelle dieses Geräts (ausgabestelleId). */
    public String getAusgabestelleName() {
        return qs("SELECT e_name FROM erzeugerstandort WHERE _id=?", ausgabestelleId);
    }

    public void updateBestellungChangePriority(long id, int priority) {
        ContentValues cv = new ContentValues();
        cv.put("b_priority", priority);
        write(TabellenOperationen.AKTION_BESTELLUNG_STATUS_UPDATE, db -> db.update("bestellungen", cv, "_id=?", args(id)), CONTENT_URI_ALLE_BESTELLUNGEN);
    }

    public void updateBestellungChangeStatus(List<com.velralor.pos.kds.data.model.BestellungStatusUpdate> updates) {
        write(TabellenOperationen.AKTION_BESTELLUNG_STATUS_UPDATE, db -> {
            for (com.velralor.pos.kds.data.model.BestellungStatusUpdate u : updates) {
                ContentValues cv = new ContentValues();
                cv.put("b_status", u.getStatus());
                db.update("bestellungen", cv, "_id=?", args(u.getBestellungId()));
            }
        }, CONTENT_URI_ALLE_BESTELLUNGEN);
    }

    public int updateBestellungActualCourse(long id, long gangId) {
        ContentValues cv = new ContentValues();
        cv.put("b_actual_course", gangId);
        // 1 when the write succeeded, 0 otherwise.
        return write(TabellenOperationen.AKTION_BESTELLUNG_STATUS_UPDATE, db -> db.update("bestellungen", cv, "_id=?", args(id)), CONTENT_URI_ALLE_BESTELLUNGEN) ? 1 : 0;
    }

    public static String getAusgabestelleName(String identifier) {
        Cursor c = q(TabellenOperationen.SQL_SELECT_AUSGABESTELLE_BY_NAME, identifier);
        String r = null;
        if (c != null) {
            // Column 1 holds the name.
            if (c.moveToFirst())
                r = c.getString(1);
            c.close();
        }
        return r;
    }

    public long getUserDefault() {
        return ql(0, TabellenOperationen.SQL_SELECT_USER_DEFAULT);
    }

    public String getUserFromId(long id) {
        return qs(TabellenOperationen.SQL_SELECT_USER_BY_ID, id);
    }

    /** Rechte des Benutzers, mit tmp aus user_tmp der Stammdatenverwaltung. */
    public CRights getUserRights(long id, boolean tmp) {
        // tmp reads the rights from the master-data copy not yet transferred; a failed query gives
        // null.
        Cursor c = tmp ? tmpDb().rawQuery(TabellenOperationen.SQL_SELECT_USER_TMP_RIGHTS, args(id)) : q(TabellenOperationen.SQL_SELECT_USER_RIGHTS, id);
        if (c == null)
            return null;
        CRights r = c.moveToFirst() ? new CRights(c) : null;
        c.close();
        return r;
    }

    /** Die Stammdatenverwaltung (die _tmp-Tabellen vor der Übertragung). */
    private SQLiteDatabase tmpDb() {
        return OrderUpDBLokalAdmin.getInstance(ctx, false).getReadableDatabase();
    }

    private static CUser user(String sql, Object arg) {
        return user(q(sql, arg));
    }

    /**
     * First row only, as id and name; the cursor is closed here.
     */
    private static CUser user(Cursor c) {
        CUser r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new CUser(c.getLong(0), c.getString(1));
            c.close();
        }
        return r;
    }

    /** Benutzer zur PIN; mit enabled gegen user_tmp der Stammdatenverwaltung geprüft. */
    public CUser getUserFromPwd(int pwd, boolean enabled) {
        if (enabled) {
            SQLiteDatabase t = tmpDb();
            return user(t.rawQuery(TabellenOperationen.SQL_SELECT_USER_TMP_BY_PWD, args(t.getVersion() >= 205 ? com.velralor.pos.common.Cryption.encryptGlobal(pwd) : pwd)));
        }
        // From database version 205 on the PIN is stored encrypted, so the lookup value is
        // encrypted the same way; the version checked is that of the database queried.
        int v = rdb().getVersion() >= 205 ? com.velralor.pos.common.Cryption.encryptGlobal(pwd) : pwd;
        return user(TabellenOperationen.SQL_SELECT_USER_BY_PWD, v);
    }

    public CUser getUserFromAddimat(String addimat, boolean enabled) {
        return enabled ? user(tmpDb().rawQuery(TabellenOperationen.SQL_SELECT_USER_TMP_BY_ADDIMAT, args(addimat)))
                : user(TabellenOperationen.SQL_SELECT_USER_BY_ADDIMAT, addimat);
    }

    public Cursor getUsers(Long userId) {
        return userId == null ? q("SELECT _id, u_name FROM user WHERE u_aktiv>=2 ORDER BY u_name")
                : q("SELECT _id, u_name FROM user WHERE u_aktiv>=2 AND _id=?", userId);
    }

    public String getTableBlockedForUser(long userId, long zielId) {
        Cursor c = q(TabellenOperationen.SQL_SELECT_BLOCKING_USERS_ON_TABLE, zielId, userId);
        StringBuilder sb = new StringBuilder();
        // Names joined with ", "; an empty string means no user blocks the table.
        while (c != null && c.moveToNext())
            sb.append(sb.length() > 0 ? ", " : "").append(c.getString(0));
        if (c != null)
            c.close();
        return sb.toString();
    }

    // ---------------------------------------------------------------- Drucker

    public static CPrinterInfo getPrinter(long printerId) {
        // Sound and control are read as flags (> 0); the drawer port is what printerDrawer sends.
        Cursor c = q("SELECT pr_name, pr_addr, pr_type, pr_sound, pr_drawer, pr_connect_mode, pr_display_name, pr_control FROM printer WHERE _id=?", printerId);
        CPrinterInfo r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new CPrinterInfo(c.getString(0), c.getString(1), c.getString(2), c.getInt(3) > 0, c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7) > 0);
            c.close();
        }
        return r;
    }

    public long getPrinterByName(String name) {
        // -1 for an unknown name.
        return ql(-1, TabellenOperationen.SQL_SELECT_PRINTER_BYNAME, name);
    }

    public Cursor getPrinters() {
        return q(TabellenOperationen.SQL_SELECT_PRINTER_ALL);
    }

    /** Drucker ohne Gerät (pr_connect_mode 3), der bei Bedarf angelegt wird. */
    public long getOrCreateDummyPrinter() {
        // Created on first need and found again by the query later; 0 when creating fails.
        long id = ql(0, TabellenOperationen.SQL_SELECT_DUMMY_PRINTER);
        if (id > 0)
            return id;
        final long[] r = {0};
        ContentValues cv = new ContentValues();
        cv.put("pr_name", "Dummy");
        cv.put("pr_addr", "");
        cv.put("pr_connect_mode", 3);
        cv.put("pr_aktiv", 2);
        write(TabellenOperationen.AKTION_KONFIG_CHANGE_PRINTER, db -> r[0] = db.insert("printer", null, cv), CONTENT_URI_PRINTER);
        return r[0];
    }

    /**
     * Ein USB-Drucker für dieses Gerät: am Server die vom Server bedienten (pr_control=0), auf jedem
     * Gerät die direkt gesteuerten mit dem Namen des Geräts (pr_control=1).
     */
    public boolean USBPrinterConfigured(android.app.Activity activity, boolean serverMode) {
        // In server mode the server-run printers count; any device also counts its directly
        // controlled printers named after it, found through its installation id.
        return (serverMode && ql(0, "SELECT COUNT(*) FROM (" + TabellenOperationen.SQL_SELECT_USB_PRINTER_ALL_1 + ")") > 0)
                || ql(0, "SELECT COUNT(*) FROM (" + TabellenOperationen.SQL_SELECT_USB_PRINTER_ALL_2 + ")",
                getGeraetName(com.velralor.pos.common.Installation.id(activity))) > 0;
    }

    /** Wie USBPrinterConfigured für Bluetooth-Drucker. */
    public boolean BTPrinterConfigured(android.app.Activity activity, boolean serverMode) {
        return (serverMode && ql(0, "SELECT COUNT(*) FROM (" + TabellenOperationen.SQL_SELECT_BT_PRINTER_ALL_1 + ")") > 0)
                || ql(0, "SELECT COUNT(*) FROM (" + TabellenOperationen.SQL_SELECT_BT_PRINTER_ALL_2 + ")",
                getGeraetName(com.velralor.pos.common.Installation.id(activity))) > 0;
    }

    /** Trägt die gefundene USB-Adresse beim gleichnamigen USB-Drucker ein. */
    public void changeUSBPrinter(String printerName, String target) {
        ContentValues cv = new ContentValues();
        cv.put("pr_addr", target);
        // Every direct USB printer (connect mode 1) with that name gets the address.
        write(TabellenOperationen.AKTION_USB_PRINT_CHANGE, db -> db.update("printer", cv, "pr_name=? AND pr_connect_mode=1", args(printerName)), CONTENT_URI_PRINTER);
    }

    // ---------------------------------------------------------------- Bezahlarten, Rabatte, Kunden

    public Cursor getBezahlart() {
        return q("SELECT * FROM bezahlart WHERE ba_aktiv>=2 ORDER BY ba_order ASC");
    }

    /** _id der aktiven Bezahlart mit dem Typ oder null. */
    public Long getBezahlart(long type) {
        // Null when no active payment type has that type index.
        long id = ql(0, "SELECT _id FROM bezahlart WHERE ba_fp_paymentTypeIndex=? AND ba_aktiv>=2", type);
        return id > 0 ? id : null;
    }

    public int getBezahlartType(long bezahlartId) {
        return (int) ql(0, "SELECT ba_fp_paymentTypeIndex FROM bezahlart WHERE _id=?", bezahlartId);
    }

    /** Bezahlarten, die als Bargeld zählen (Typ 0). */
    public static Set<Long> getBezahlartTypeCash() {
        Set<Long> r = new HashSet<>();
        // Type index 0, active or not.
        for (long id : qIds("SELECT _id FROM bezahlart WHERE ba_fp_paymentTypeIndex=0"))
            r.add(id);
        return r;
    }

    public boolean isDebitorOrHotel() {
        return ql(0, TabellenOperationen.SQL_SELECT_BEZAHLART_DEBITOR_COUNT) > 0;
    }

    public Cursor getRabatt() {
        return q(TabellenOperationen.SQL_SELECT_RABATT_ALL);
    }

    public long getNegativeRabatt() {
        return ql(0, TabellenOperationen.SQL_SELECT_NEGATIVE_RABATT);
    }

    public static long getNormalRabatt() {
        return ql(0, TabellenOperationen.SQL_SELECT_NORMAL_RABATT);
    }

    public Cursor getStornogrund() {
        return q("SELECT * FROM stornogrund WHERE sg_aktiv>=2 AND sg_special_oeffnen=0 ORDER BY sg_order ASC");
    }

    public long getReOpenDeleteMethod() {
        return ql(0, "SELECT _id FROM stornogrund WHERE sg_special_oeffnen<>0 AND sg_aktiv>=2");
    }

    public long getKundeRabatt(long kundeId) {
        return ql(0, TabellenOperationen.SQL_SELECT_KUNDEN_RABATT, kundeId);
    }

    /** The customer of a card/barcode: columns 0 id, 1 name, 10 discount id, 11 payment type id. */
    public Cursor getDebitorByBarcode(String barcode) {
        return q(TabellenOperationen.SQL_SELECT_KUNDEN_BY_BARCODE(barcode));
    }

    public long addKunden(String name, String adresse, String tel, String mail, String room, String karte, String info, String steuer,
                          String tel2, String zip, String city, long discountId) {
        final long[] id = {0};
        ContentValues cv = new ContentValues();
        cv.put("k_name", name);
        cv.put("k_adresse", adresse);
        cv.put("k_tel", tel);
        cv.put("k_mail", mail);
        cv.put("k_room", room);
        cv.put("k_kartennummer", karte);
        cv.put("k_info", info);
        cv.put("k_steuer_nr", steuer);
        cv.put("k_tel_2", tel2);
        cv.put("k_zip", zip);
        cv.put("k_city", city);
        cv.put("_k_discount_id", discountId);
        cv.put("k_aktiv", 2);
        // 0 when the write fails; the new customer is active (k_aktiv 2).
        write(TabellenOperationen.AKTION_NEUER_KUNDE, db -> id[0] = db.insert("kunden", null, cv), CONTENT_URI_KUNDEN);
        return id[0];
    }

    // ---------------------------------------------------------------- Produkte

    /** Bindet die Platzhalter der Abfrage reihum mit den Werten. */
    private static Cursor qCycle(String sql, Object... values) {
        // Counts the placeholders and binds the values in turn: three placeholders with (group,
        // table) give group, table, group.
        int n = sql.length() - sql.replace("?", "").length();
        Object[] a = new Object[n];
        for (int i = 0; i < n; i++)
            a[i] = values[i % values.length];
        return q(sql, a);
    }

    /**
     * Bedingung der lokalen Filterebene für die Produktabfragen (leer oder mit "AND " am Ende);
     * die Id stammt aus der Konfiguration und wird als Zahl eingesetzt.
     */
    public String getFilterEbenenStr() {
        // Id 4 gives "(produkte.p_filter_id=0 OR produkte.p_filter_id IS NULL OR
        // produkte.p_filter_id=4) AND "; the trailing AND lets callers put it straight before
        // their next condition.
        CKonfigInfo k = getKonfigValue(TabellenOperationen.SQL_KONF_FILTER_EBENEN_ID_LOKAL, null);
        try {
            long id = k == null ? 0 : Long.parseLong(k.Value);
            return id > 0 ? "(produkte.p_filter_id=0 OR produkte.p_filter_id IS NULL OR produkte.p_filter_id=" + id + ") AND " : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public Cursor getFilterEbenen() {
        return q(TabellenOperationen.SQL_SELECT_FILTER_EBENEN);
    }

    public String getFilterEbene(long id) {
        Cursor c = q(TabellenOperationen.SQL_SELECT_FILTER_EBENE, id);
        String r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = c.getString(1);
            c.close();
        }
        return r;
    }

    public Cursor ladeProduktgruppen(boolean showAll, String filterEbene) {
        // Unless showAll, only groups with at least one offered product (p_aktiv 3) under the
        // filter appear.
        return q("SELECT _id, pg_name, pg_color AS color, pg_symbol FROM produktgruppen WHERE pg_aktiv>=2" + (showAll ? "" : " AND _id IN"
                + " (SELECT _p_produktgruppe_id FROM produkte WHERE " + (filterEbene == null ? "" : filterEbene) + "p_aktiv=3)")
                + " ORDER BY pg_order ASC");
    }

    public Cursor ladeProdukte(long gruppeId, long zielId, String suche, String filterEbene) {
        // A negative group means a search across groups, binding the table only; otherwise group
        // and table are bound in turn.
        if (gruppeId < 0)
            return qCycle(TabellenOperationen.SQL_SELECT_PRODUKTE(ctx, suche, filterEbene == null ? "" : filterEbene), zielId);
        return qCycle(TabellenOperationen.SQL_SELECT_PRODUKTE(ctx, filterEbene == null ? "" : filterEbene), gruppeId, zielId);
    }

    public Cursor ladeAlleProdukte(boolean favorit, long zielId, String filterEbene) {
        String f = filterEbene == null ? "" : filterEbene;
        return qCycle(favorit ? TabellenOperationen.SQL_SELECT_ALLE_PRODUKTE_FAVORIT(ctx, f) : TabellenOperationen.SQL_SELECT_ALLE_PRODUKTE(ctx, f), zielId);
    }

    public String getBarcodeFromtProdukt(long produktId, String filterEbene) {
        return qs(TabellenOperationen.SQL_SELECT_BARCODE_FROM_PRODUKT(ctx, filterEbene == null ? "" : filterEbene), produktId);
    }

    /** The product of the barcode; its course mode is that of the station serving it at the table (the table group's station when the product follows it). */
    public CBarCodeProduktInfo getProduktFromBarCode(String barcode, long zielId, String filterEbene) {
        // A product uses its own station unless it follows the table group's station and the group
        // has one; e_gang_mode > 0 becomes the course flag.
        Cursor c = q("SELECT produkte._id, produkte._p_master_produkt_optionen_id, COALESCE(erzeugerstandort.e_gang_mode, 0), produkte.p_preis, produkte.p_type"
                + " FROM produkte LEFT JOIN ziel ON ziel._id=? LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe"
                + " LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
                + " AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE "
                + (filterEbene == null ? "" : filterEbene) + "produkte.p_aktiv=3 AND produkte.p_ean_code=?", zielId, barcode);
        CBarCodeProduktInfo r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new CBarCodeProduktInfo(c.getLong(0), c.getLong(1), c.getInt(2) > 0, c.isNull(3) ? null : c.getFloat(3), c.getInt(4));
            c.close();
        }
        return r;
    }

    public boolean ProduktSaveEANCode(long produktId, String ean) {
        ContentValues cv = new ContentValues();
        cv.put("p_ean_code", ean);
        return write(TabellenOperationen.AKTION_KONFIG_CHANGE_PRODUKTE, db -> db.update("produkte", cv, "_id=?", args(produktId)), CONTENT_URI_PRODUKTVERWALTUNG);
    }

    public boolean ProduktSaveTara(long produktId, Double tara) {
        ContentValues cv = new ContentValues();
        // A null tara clears the stored value.
        cv.put("p_tara", tara);
        return write(TabellenOperationen.AKTION_KONFIG_CHANGE_PRODUKTE, db -> db.update("produkte", cv, "_id=?", args(produktId)), CONTENT_URI_PRODUKTVERWALTUNG);
    }

    public CProduktNameTyp ProduktNameTyp(long produktId) {
        Cursor c = q(TabellenOperationen.SQL_SELECT_PRODUKT_NAME, produktId);
        CProduktNameTyp r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new CProduktNameTyp(c.getString(0), c.isNull(1) ? null : c.getFloat(1), c.isNull(2) ? null : c.getFloat(2),
                        c.isNull(3) ? null : c.getFloat(3), c.isNull(5) ? null : c.getFloat(5), c.getInt(4), c.getLong(6),
                        c.isNull(7) ? null : c.getFloat(7), c.isNull(8) ? null : c.getFloat(8), c.isNull(9) ? null : c.getFloat(9), c.getInt(10));
            c.close();
        }
        return r;
    }

    public boolean checkProdukthasGangFolgen(long produktId) {
        return ql(0, TabellenOperationen.SQL_SELECT_CHECK_PRODUKT_GANG, produktId) > 0;
    }

    public boolean isOptionOptional(long masterOptionId) {
        // No row counts as optional (default 1).
        return ql(1, TabellenOperationen.SQL_CALC_PRODUCT_OPTION_OPTIONAL, masterOptionId) > 0;
    }

    /** Optionen aus Gruppen, die alle automatisch bestellt werden; mOneOptionGroup bei genau einer Gruppe. */
    public OptionOptionGroup checkProductOptionAutoSelect(long masterOptionId) {
        OptionOptionGroup r = new OptionOptionGroup();
        Cursor c = q("SELECT produkt_optionen._id, produkt_optionen_gruppe._id, produkt_optionen_gruppe.pog_order_all FROM produkt_optionen_gruppe"
                + " JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id"
                + " JOIN produkt_optionen ON produkt_optionen._id=produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id"
                + " WHERE produkt_optionen_gruppe._pog_master_produkt_optionen_id=? AND produkt_optionen_gruppe.pog_aktiv>=2 AND produkt_optionen.po_aktiv>=2", masterOptionId);
        Set<Long> groups = new HashSet<>();
        boolean allAuto = true;
        // Every active option of an active group of the set is read; one not ordered automatically
        // makes allAuto false, but automatic ones from other groups are still collected.
        while (c != null && c.moveToNext()) {
            groups.add(c.getLong(1));
            if (c.getInt(2) == 1)
                r.mOptionIds.add(c.getLong(0));
            else
                allAuto = false;
        }
        if (c != null)
            c.close();
        // Two automatic groups give the ids of both and false; one automatic group gives its ids
        // and true.
        r.mOneOptionGroup = allAuto && groups.size() == 1;
        return r;
    }

    /** The basket lines of a product in a course (with the free price, the lines at that price). */
    public Cursor Produkte_Childs(long produktId, long gangId, Float freierPreis) {
        // Without a free price, the lines at the list price; with one, the lines at that price.
        return freierPreis == null ? bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNG_CHILD_1, args(produktId, gangId))
                : bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNG_CHILD_2, args(produktId, gangId, freierPreis));
    }

    /**
     * The table's order list (ProductListFragment): the lines of product produktId in the order optionId (all: in every
     * order listed), with their discounted price and options, states up to mode and the states ticked in attributes
     * (0 open, 1 paid, 2 cancelled) in the view (type 2); the lines at the free price rabatt (null: at the list price);
     * the ordered lines (tmpSuffix null) or those of the _tmp table tmpSuffix; withVariants names a variant product
     * with its variants, as the basket does: _id, p_name, p_preis, bp_bezahlt, bp_bearbeitet, ba_rabatte, ba_bezahlart,
     * ba_stornogrund, produkt_option_id.
     */
    public Cursor Produkte_Childs(long produktId, int optionId, int mode, int type, boolean all, boolean[] attributes, Float rabatt, String tmpSuffix, boolean withVariants) {
        ArrayList<Object> a = new ArrayList<>();
        a.add(produktId);
        // the ordered lines keep a free price on their product's priced copy
        String lines = tmpSuffix == null ? "(SELECT *, NULL AS p_preis_tmp FROM bestellungen_produkte)" : tmp(tmpSuffix);
        // withVariants appends the product's variant names in parentheses, for example
        // "Pizza(small,large)"; a product without variants keeps its name.
        String name = withVariants ? "produkte.p_name || COALESCE('(' || (SELECT GROUP_CONCAT(DISTINCT pv.pv_name) FROM produkt_variant_produkt pvp"
                + " JOIN produkt_variant pv ON pv._id=pvp._pvp_produkt_variant_id WHERE pvp._pvp_produkt_id=produkte._id) || ')', '')" : "produkte.p_name";
        // Ordered lines get a NULL p_preis_tmp from the subquery, so linePrice uses the list price
        // and a non-null rabatt finds no ordered line.
        String sql = "SELECT t._id, " + name + " AS p_name, " + linePrice(false) + " AS p_preis, t.bp_bezahlt, t.bp_bearbeitet,"
                + " rabatte.ra_name AS ba_rabatte, bezahlart.ba_name AS ba_bezahlart, stornogrund.sg_name AS ba_stornogrund,"
                + " t._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id FROM " + lines + " t JOIN produkte ON produkte._id=t._bp_produkt"
                + " LEFT JOIN rabatte ON rabatte._id=t._ba_rabatte LEFT JOIN bezahlart ON bezahlart._id=t._ba_bezahlart"
                + " LEFT JOIN stornogrund ON stornogrund._id=t._ba_stornogrund WHERE t._bp_produkt=? AND " + payFilter(mode, type, attributes, a);
        // Without all, optionId is bound as the order id.
        if (!all) {
            sql += " AND t._bp_bestellung=?";
            a.add(optionId);
        }
        if (rabatt == null) {
            sql += " AND t.p_preis_tmp IS NULL";
        } else {
            sql += " AND t.p_preis_tmp=?";
            a.add(rabatt);
        }
        return q(sql + " ORDER BY t._id", a.toArray());
    }

    /** Name and price of the options of an ordered line's option set. */
    public Cursor Produkte_SubChilds1(long optionId) {
        return bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNG_SUB_CHILD1, args(optionId));
    }

    public float getSubChildRabatt(long id, String tmpSuffix) {
        Cursor c = bdb().rawQuery("SELECT rabatte.ra_wert FROM " + tmp(tmpSuffix) + " t JOIN rabatte ON rabatte._id=t._ba_rabatte WHERE t._id=?", args(id));
        // Percent to fraction: 15 gives 0.15; no discount gives 0.
        float r = c.moveToFirst() ? c.getFloat(0) / 100f : 0f;
        c.close();
        return r;
    }

    /** Produkte der Bestellungen eines Tisches, gruppiert (eigene oder alle). */
    /** The table's ordered products per order (all, or the user's own), newest order first. */
    public Cursor Produktegruppiert2(long zielId, boolean meine) {
        // column 6 is the free price the order list's adapter reads; these groups have none
        if (meine)
            return q("SELECT g.*, NULL AS p_preis_tmp FROM (" + TabellenOperationen.SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT_MEINE + ") g", zielId, app.logout.UserSession.getInstance(ctx).userId);
        // The query binds the table only; the meine variant also binds the session user.
        return q("SELECT g.*, NULL AS p_preis_tmp FROM (" + TabellenOperationen.SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT + ") g", zielId);
    }

    /** The basket grouped by course, product and free price; sorted by name, or with orderByInput in input order. */
    public Cursor Produktegruppiert(boolean orderByInput) {
        return bdb().rawQuery(orderByInput ? TabellenOperationen.SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP_2
                : TabellenOperationen.SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP, null);
    }

    /** Sum and line count of the open order; with a local tax factor the three columns of the float form. */
    public Cursor SummeBestellungenTmp(Float localTax) {
        // A null tax uses the plain sum query, otherwise the three-column form.
        return localTax == null ? bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNG_SUMME, null) : SummeBestellungenTmp(localTax.floatValue());
    }

    public boolean existTipProduct() {
        // Type 206 is bound as a value; any active tip product counts.
        return ql(0, "SELECT COUNT(*) FROM produkte WHERE p_type=? AND p_aktiv>=2", 206) > 0;
    }

    /** Sonderprodukt des Kassenbuchs (Einnahme/Ausgabe) mit dem Steuersatz; fehlt es, wird es wie das des Typs (CopyDB) mit dem Satz angelegt. */
    public long getSpecialProdukt(int type, float taxRate) {
        // Looks for an active special product at exactly this rate first.
        long id = ql(0, "SELECT _id FROM produkte WHERE p_type=? AND p_steuer=? AND p_aktiv>=2", type, (double) taxRate); // as the float was stored
        // When none exists, the type's template, the product of that type without a price, gives
        // the name.
        String name = id > 0 ? null : qs("SELECT p_name FROM produkte WHERE p_type=? AND p_preis IS NULL AND p_aktiv>=2", type);
        if (name != null) {
            final ContentValues p = CopyDB.createReceiptExpenseProduct(ctx, type, name, taxRate);
            final long[] made = {0};
            // The new product is written in its own sequence; when none could be made, the type's
            // fallback query decides.
            write(TabellenOperationen.AKTION_NEUE_BESTELLUNG, db -> made[0] = db.insert("produkte", null, p), CONTENT_URI_PRODUKTVERWALTUNG);
            id = made[0];
        }
        return id > 0 ? id : ql(0, TabellenOperationen.FUNC_SQL_SELECT_SPECIAL_PRODUCT(type));
    }

    public long getInternalTable() {
        return ql(0, TabellenOperationen.SQL_SELECT_INTERNAL_TABLE);
    }

    /** Setzt die Happy-Hour-Preise der Produkte (Beginn) bzw. die normalen Preise (Ende). */
    public void setProdukteHH(long happyHourId, boolean begin, boolean notify) {
        try {
            // Only one switch runs at a time; an interrupted wait returns without changing
            // anything.
            insideHH.acquire();
        } catch (InterruptedException e) {
            return;
        }
        try {
            // _id, _p_happyhour_produkt_id: a product points at its happy-hour copy, the copy (0) at none
            final HashMap<Long, Long> rows = new HashMap<>();
            // Maps each product of the happy hour to the copy it points at; a copy points at 0.
            Cursor c = rdb().rawQuery(TabellenOperationen.SQL_SELECT_HAPPYHOUR_PRODUKTE, args(happyHourId));
            while (c.moveToNext())
                rows.put(c.getLong(0), c.getLong(1));
            c.close();
            // inside the window the copy with the happy-hour price is offered, outside the product itself
            // mit Benachrichtigung (der Wechsel zur Alarmzeit): die Happy Hour und ob sie beginnt für die Nachricht
            write(TabellenOperationen.AKTION_HAPPYHOUR, notify ? happyHourId : 0, begin ? 1 : 0, null, db -> {
                for (Map.Entry<Long, Long> e : rows.entrySet()) {
                    ContentValues cv = new ContentValues();
                    // At the start copies (pointer 0) get 3 and originals 2; at the end the other
                    // way round. A copy at the start: (0 == 0) == true gives 3; an original
                    // pointing at 12: false == true gives 2.
                    cv.put("p_aktiv", (e.getValue() == 0) == begin ? 3 : 2);
                    db.update("produkte", cv, "_id=?", args(e.getKey()));
                }
            }, null, notify ? new Uri[] {CONTENT_URI_PRODUKTVERWALTUNG} : new Uri[0]);
        } finally {
            // Released in finally, also after a failed write.
            insideHH.release();
        }
    }

    public Cursor getHappyHour() {
        return q("SELECT * FROM happyhour WHERE hh_aktiv>=2");
    }

    // ---------------------------------------------------------------- Produktverwaltung (Verfügbarkeit)

    public void clear_tmp_produktverwaltung() {
        bdb().delete("produktverwaltung_tmp", null, null);
    }

    public void copy_tmp_produktverwaltung(boolean server) {
        clear_tmp_produktverwaltung();
        // The server, or a device without a station, copies all products; a station copies its
        // own, with its id bound to the statement's trailing placeholder.
        if (server || ausgabestelleId <= 0)
            bdb().execSQL(TabellenOperationen.SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_ALLE_COPY_TMP);
        else
            bdb().execSQL(TabellenOperationen.SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_COPY_TMP + "?", new Object[]{ausgabestelleId});
    }

    public Cursor ladeProduktVerwaltung(long gruppeId) {
        return bdb().rawQuery("SELECT _id, p_name, p_preis, p_verfuegbarkeit FROM produktverwaltung_tmp WHERE _p_produktgruppe_id=? ORDER BY p_name", args(gruppeId));
    }

    public void ProduktVerwaltungVerfuegbarkeit(long produktId, boolean verfuegbar) {
        ContentValues cv = new ContentValues();
        cv.put("p_verfuegbarkeit", verfuegbar ? 1 : 0);
        bdb().update("produktverwaltung_tmp", cv, "_id=?", args(produktId));
    }

    /** Schreibt die geänderten Verfügbarkeiten zurück in produkte. */
    public void ProduktverwaltungUpdaten() {
        // Only products whose availability differs from the stored one are written back, and their
        // ids go with the action.
        Cursor c = bdb().rawQuery("SELECT produktverwaltung_tmp._id, produktverwaltung_tmp.p_verfuegbarkeit FROM produktverwaltung_tmp"
                + " JOIN produkte ON produkte._id=produktverwaltung_tmp._id WHERE produkte.p_verfuegbarkeit<>produktverwaltung_tmp.p_verfuegbarkeit", null);
        final HashMap<Long, Integer> changes = new HashMap<>();
        while (c.moveToNext())
            changes.put(c.getLong(0), c.getInt(1));
        c.close();
        // die geänderten Produkte für die Nachricht (Produktstatus)
        write(TabellenOperationen.AKTION_PRODUKTVERWALTUNG, 0, 0, changes.keySet().stream().mapToLong(Long::longValue).toArray(), db -> {
            for (Map.Entry<Long, Integer> e : changes.entrySet()) {
                ContentValues cv = new ContentValues();
                cv.put("p_verfuegbarkeit", e.getValue());
                db.update("produkte", cv, "_id=?", args(e.getKey()));
            }
        }, null, CONTENT_URI_PRODUKTVERWALTUNG);
    }

    // ---------------------------------------------------------------- Tische

    public Cursor ladeZielGruppen() {
        return q(TabellenOperationen.SQL_SELECT_ZIELGRUPPEN);
    }

    public String getZielRaw(long zielId) {
        return qs(TabellenOperationen.SQL_SELECT_ZIEL_RAW, zielId);
    }

    /** Tisch aus der Cloud (odoo_id) dem Gerät als Verkaufstisch zuordnen; liefert die lokale _id. */
    public long setGeraetTableByCloud1(long cloudTable) {
        // 0 when the cloud table is unknown; the device then keeps its table.
        long zielId = ql(0, TabellenOperationen.SQL_SELECT_ZIEL_BY_CLOUD, cloudTable);
        if (zielId > 0)
            setGeraetTable(zielId);
        return zielId;
    }

    /** Erster sichtbarer Tisch als Verkaufstisch des Geräts. */
    public long setGeraetTableByCloud2() {
        long zielId = ql(0, TabellenOperationen.SQL_SELECT_ZIEL_FIRST_ENTRY);
        if (zielId > 0)
            setGeraetTable(zielId);
        return zielId;
    }

    private void setGeraetTable(long zielId) {
        ContentValues cv = new ContentValues();
        cv.put("_g_retail_ziel_id", zielId);
        String id = com.velralor.pos.common.Installation.id(ctx);
        // Updates this device's row by its installation id; no Uri is notified.
        write(TabellenOperationen.AKTION_KONFIG_CHANGE_GERAETE, db -> db.update("geraete", cv, "g_unique_id=?", args(id)));
    }

    /**
     * Storniert alle offenen Zeilen des Tisches (des Teils subZiel, falls geteilt), die seit der ersten Bestellzeit angelegt wurden:
     * mit dem stornierenden Kellner, ihren Storno-Zeilen (Produkte und Optionen) und dem Storno-Bon der Ausgabestellen.
     */
    public void sofortStornoAll(long zielId, long subZiel, long firstOrderTime) {
        // firstOrderTime is in milliseconds; formatted like now(), so b_zeit compares as text.
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(firstOrderTime));
        String sql = "SELECT bestellungen_produkte._id, _bp_bestellung, _bp_produkt, COALESCE(_ba_bestellungen_produkte_produkte_optionen, 0), COALESCE(_ba_gang, 0)"
                + " FROM bestellungen_produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                + " WHERE bestellungen._b_ziel_id=? AND bestellungen_produkte.bp_bezahlt=0 AND bestellungen.b_zeit>=?";
        final long userId = app.logout.UserSession.getInstance(ctx).userId;
        final String zeit = now();
        final ArrayList<ContentValues> rows = new ArrayList<>();
        final ArrayList<long[]> lines = new ArrayList<>(); // line id, product, option set, course
        // subZiel below 0 takes every split part.
        Cursor c = subZiel >= 0 ? q(sql + " AND bestellungen.b_ziel_split=?", zielId, since, subZiel) : q(sql, zielId, since);
        while (c != null && c.moveToNext()) {
            ContentValues t = new ContentValues();
            t.put("_id", c.getLong(0));
            t.put("_bp_bestellung", c.getLong(1));
            // Marked as cancelled only in this copy, so stornoRows picks the line up.
            t.put("bp_bezahlt", 2);
            rows.add(t);
            lines.add(new long[]{c.getLong(0), c.getLong(2), c.getLong(3), c.getLong(4)});
        }
        if (c != null)
            c.close();
        // Storno rows are read from the main table before the lines change.
        final ArrayList<ContentValues> storno = stornoRows("bestellungen_produkte", rows, zeit, userId);
        boolean ok = write(TabellenOperationen.AKTION_BESTELLUNG_STATUS_UPDATE, db -> {
            for (ContentValues t : rows) {
                ContentValues cv = new ContentValues();
                cv.put("bp_bezahlt", 2);
                cv.put("bp_bezahlt_zeit", zeit);
                cv.put("_bp_bezahlt_user_id", userId);
                db.update("bestellungen_produkte", cv, "_id=?", args(t.getAsLong("_id")));
            }
            for (ContentValues sv : storno)
                db.insert(sv.containsKey("_bps_produkt") ? "bestellungen_produkte_storno" : "bestellungen_produkte_optionen_storno", null, sv);
        }, CONTENT_URI_ALLE_BESTELLUNGEN, CONTENT_URI_ZIEL);
        // Cancel bons go to the print-only stations only after the write succeeded.
        if (ok)
            sendPrint(stationBon(zielId, lines, true));
    }

    /** Legt eine Bestellung auf einen anderen Tisch (Tischwechsel). */
    /** Tischwechsel: setzt eine Bestellung der Kopie (bestellungen_tmp) auf einen anderen Tisch; verschiebeBestellungen schreibt es. */
    public boolean transferBestellungTmp(long bestellungId, long zielId, int split) {
        ContentValues cv = new ContentValues();
        cv.put("_b_ziel_id", zielId);
        if (split >= 0)
            cv.put("b_ziel_split", split);
        // The table-change counter rises on every call, apart from the update; a split below 0
        // keeps the part.
        bdb().execSQL("UPDATE bestellungen_tmp SET b_tischwechsel_count=b_tischwechsel_count+1 WHERE _id=?", args(bestellungId));
        return bdb().update("bestellungen_tmp", cv, "_id=?", args(bestellungId)) > 0;
    }

    /** Tischwechsel: hängt eine Zeile der Kopie (bestellungen_produkte_tmp) an eine andere Bestellung der Kopie. */
    public boolean transferProduktBestellungTmp(long produktId, long bestellungId) {
        ContentValues cv = new ContentValues();
        cv.put("_bp_bestellung", bestellungId);
        return bdb().update("bestellungen_produkte_tmp", cv, "_id=?", args(produktId)) > 0;
    }

    /** Löscht eine Bestellung der Kopie, die nach einem Tischwechsel keine Zeilen mehr hat. */
    public boolean deleteBestellungTmp(long bestellungId) {
        // Refuses while lines still belong to the order.
        if (qlB("SELECT COUNT(*) FROM bestellungen_produkte_tmp WHERE _bp_bestellung=?", bestellungId) > 0)
            return false;
        return bdb().delete("bestellungen_tmp", "_id=?", args(bestellungId)) > 0;
    }

    public boolean unBezahlt() {
        // True when any line anywhere is open.
        return ql(0, "SELECT COUNT(*) FROM bestellungen_produkte WHERE bp_bezahlt=0") > 0;
    }

    public BestellungZeitInfo BestellungsName(long bestellungId) {
        Cursor c = q("SELECT b_zeit, b_info FROM bestellungen WHERE _id=?", bestellungId);
        BestellungZeitInfo r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new BestellungZeitInfo(c.getString(0), c.getString(1));
            c.close();
        }
        return r;
    }

    public long getOrderNumber(long bestellungProduktId) {
        return ql(0, TabellenOperationen.SQL_SELECT_ORDER_NUMBER, bestellungProduktId);
    }

    // ---------------------------------------------------------------- Rechnungen, Bons, Kassenbuch

    public Cursor getCashBookTotal(SQLiteDatabase db) {
        return (db != null ? db : rdb()).rawQuery(TabellenOperationen.SQL_SELECT_CASHBOOK_TOTAL, null);
    }

    /** Buchungen des Kassenbuchs, eine Zeile je Bon (type 1 Ausgabe, 0 Einnahme). */
    public Cursor getCashBookBons(SQLiteDatabase db, Date date) {
        int[] out = ctx.getResources().getIntArray(com.velralor.pos.R.array.cashbook_type_ausgabe_vals);
        int[] in = ctx.getResources().getIntArray(com.velralor.pos.R.array.cashbook_type_einnahme_vals);
        // No date passes 0; the expense and income ranges are the first and last values of the
        // resource arrays.
        return (db != null ? db : rdb()).rawQuery(TabellenOperationen.FUNC_SQL_SELECT_CASHBOOK(date == null ? 0L : date.getTime(),
                out[0], out[out.length - 1], in[0], in[in.length - 1], false), null);
    }

    public Cursor getCashBookExpense(SQLiteDatabase db) {
        int[] out = ctx.getResources().getIntArray(com.velralor.pos.R.array.cashbook_type_ausgabe_vals);
        return (db != null ? db : rdb()).rawQuery(TabellenOperationen.FUNC_SQL_SELECT_CASHBOOK_EXPENSE(out[0], out[out.length - 1]), null);
    }

    public String getPaymentProviderDataBons(long bestellungProduktId) {
        return qs(TabellenOperationen.SQL_SELECT_PAYMENT_PROVIDER_DATA_BON_1, bestellungProduktId);
    }

    public String getPaymentProviderDataRechnungen(long bestellungProduktId) {
        return qs(TabellenOperationen.SQL_SELECT_PAYMENT_PROVIDER_DATA_RECHNUNGEN_1, bestellungProduktId);
    }

    public Cursor getBestellteProdukteFromBon(long bonSequence, SQLiteDatabase db, String filter) {
        SQLiteDatabase d = db != null ? db : rdb();
        return d.rawQuery(TabellenOperationen.SQL_SELECT_PRODUKTE_FROM_BON(filter, d.getVersion()), args(bonSequence));
    }

    public Cursor getBestellteProdukteFromRechnung(long rechnungSequence, SQLiteDatabase db, String filter) {
        SQLiteDatabase d = db != null ? db : rdb();
        return d.rawQuery(TabellenOperationen.FUNC_SQL_SELECT_PRODUKTE_FROM_RECHNUNGEN(filter, d.getVersion()), args(rechnungSequence));
    }

    public Cursor getBestellteProdukteOptionen(long optionSetId, SQLiteDatabase db) {
        return (db != null ? db : rdb()).rawQuery(TabellenOperationen.SQL_SELECT_BESTELLTE_PRODUKTE_OPTIONEN, args(optionSetId));
    }

    /** Die Zeile der Rechnungsliste (FUNC_SQL_SELECT_RECHNUNGEN) zur Rechnungsnummer id. */
    public Cursor getRechnung(long id) {
        SQLiteDatabase d = rdb();
        return d.rawQuery("SELECT * FROM (" + TabellenOperationen.FUNC_SQL_SELECT_RECHNUNGEN(ctx.getString(com.velralor.pos.R.string.table), null, 0,
                d.getVersion(), null, false, 0) + ") WHERE _id=?", args(id));
    }

    /** Die Zeile der Bonliste (FUNC_SQL_SELECT_BONS) zur Bonnummer id. */
    public Cursor getBon(long id) {
        SQLiteDatabase d = rdb();
        return d.rawQuery("SELECT * FROM (" + TabellenOperationen.FUNC_SQL_SELECT_BONS(ctx.getString(com.velralor.pos.R.string.table), null, 0,
                d.getVersion(), null, false, 0, ctx) + ") WHERE _id=?", args(id));
    }

    public void setBonPrinted(long bonId) {
        ContentValues cv = new ContentValues();
        cv.put("b_printed", 1);
        write(TabellenOperationen.AKTION_RECHUNG_UPDATE, db -> db.update("bons", cv, "_id=?", args(bonId)), CONTENT_URI_ALLE_BESTELLUNGEN);
    }

    /** Markiert den Bon in einer älteren Datenbankdatei als gedruckt. */
    public void setBonPrintedOldDB(long bonId, String dbPath) {
        // Writes straight into that file, outside the shared command sequences, and closes it in
        // finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues cv = new ContentValues();
            cv.put("b_printed", 1);
            db.update("bons", cv, "_id=?", args(bonId));
        } finally {
            db.close();
        }
    }

    /** Drucker der Ausgabestelle der ersten Zeile der Rechnungen (für den Storno-Beleg). */
    public long getReOpenSlipIssuePlacePrinterId(ArrayList<Long> rechnungenIds) {
        if (rechnungenIds == null || rechnungenIds.isEmpty())
            return 0;
        // Uses the first receipt only and the first line found on it; 0 when none.
        return ql(0, "SELECT erzeugerstandort._e_printer_id FROM bestellungen_produkte JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt"
                + " JOIN erzeugerstandort ON erzeugerstandort._id=produkte._p_erzeugerstandort_id WHERE bestellungen_produkte._r_nummer=? LIMIT 1", rechnungenIds.get(0));
    }

    public long getReOpenSlipInternalPrinterId() {
        // This device's own station printer, found by its installation id.
        return ql(0, "SELECT erzeugerstandort._e_printer_id FROM erzeugerstandort JOIN geraete ON geraete._id=erzeugerstandort._e_geraete_id WHERE geraete.g_unique_id=?",
                com.velralor.pos.common.Installation.id(ctx));
    }

    /** Übernimmt beim Wiedereröffnen den Küchen- und Stornostatus in die _tmp-Zeile; sie bleibt offen (payment wird nicht übernommen). */
    public void restoreReOpenFollowupKdsStateInTmp(long tmpId, Integer togo, Integer payment, Long cancel, HashMap<Long, Integer> options) {
        ContentValues cv = new ContentValues();
        // togo goes into bp_bearbeitet and cancel into the cancel reason; only given values
        // change.
        if (togo != null)
            cv.put("bp_bearbeitet", togo);
        if (cancel != null)
            cv.put("_ba_stornogrund", cancel);
        if (cv.size() > 0)
            bdb().update("bestellungen_produkte_tmp", cv, "_id=?", args(tmpId));
        if (options != null) {
            for (Map.Entry<Long, Integer> e : options.entrySet()) {
                ContentValues ov = new ContentValues();
                ov.put("bpo_bearbeitet", e.getValue());
                // Each option's state is set on the matching option in the line's set.
                bdb().update("bestellungen_produkte_optionen_tmp", ov, "_bpo_produkte_optionen=? AND _bpo_bestellungen_produkte_produkte_optionen="
                        + "(SELECT _ba_bestellungen_produkte_produkte_optionen FROM bestellungen_produkte_tmp WHERE _id=?)", args(e.getKey(), tmpId));
            }
        }
    }

    /**
     * Setzt Rabatt und Bezahlart aller Zeilen der offenen Bestellung. rechnung ist keine Rechnungsnummer (die Aufrufer
     * geben einen Rabatt oder die Stornoart des Wiedereröffnens): die Zeilen bleiben ohne Rechnung, abschliessen gibt sie ihr.
     */
    public void update_modified_tmp(int mode, long rabattId, Long bezahlart, Long rechnung, Long source, float value) {
        ContentValues cv = new ContentValues();
        if (rabattId > 0)
            cv.put("_ba_rabatte", rabattId);
        if (bezahlart != null)
            cv.put("_ba_bezahlart", bezahlart);
        // Mode 1 marks every default working line as paid, with the second payment when a source
        // is given.
        if (mode == 1) {
            cv.put("bp_bezahlt", 1);
            if (source != null) {
                cv.put("_ba_bezahlart_2", source);
                cv.put("_ba_bezahlart_2_value", value);
            }
        }
        // Nothing given means no update.
        if (cv.size() > 0)
            bdb().update("bestellungen_produkte_tmp", cv, null, null);
    }

    public void changeProduktRabatt(long bestellungProduktId, long rabattId, boolean tmp) {
        ContentValues cv = new ContentValues();
        cv.put("_ba_rabatte", rabattId);
        // tmp changes the working line directly; otherwise the booked line changes through a
        // write.
        if (tmp)
            bdb().update("bestellungen_produkte_tmp", cv, "_id=?", args(bestellungProduktId));
        else
            write(TabellenOperationen.AKTION_RECHUNG_UPDATE, db -> db.update("bestellungen_produkte", cv, "_id=?", args(bestellungProduktId)), CONTENT_URI_ALLE_BESTELLUNGEN);
    }

    /** Schreibt die Rabatte der Zeilen der offenen Bestellung in die Zeilen des Tisches (Hauptdatenbank). */
    public void RabatteUpdaten(long zielId) {
        final HashMap<Long, Long> rabatte = new HashMap<>();
        // Pairs of line id and discount, as the query returns them.
        Cursor c = bdb().rawQuery(TabellenOperationen.SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_3, null);
        while (c.moveToNext())
            rabatte.put(c.getLong(0), c.getLong(1));
        c.close();
        write(TabellenOperationen.AKTION_RECHUNG_UPDATE, db -> {
            for (Map.Entry<Long, Long> e : rabatte.entrySet()) {
                ContentValues cv = new ContentValues();
                cv.put("_ba_rabatte", e.getValue());
                // The table condition keeps discounts off lines of other tables.
                db.update("bestellungen_produkte", cv, "_id=? AND _bp_bestellung IN (SELECT _id FROM bestellungen WHERE _b_ziel_id=?)", args(e.getKey(), zielId));
            }
        }, CONTENT_URI_ALLE_BESTELLUNGEN);
    }

    // ---------------------------------------------------------------- Gutscheine

    public CGutscheinInfo getGutscheinInfo(long gutscheinKontoId) {
        Cursor c = q("SELECT gk_diff_sum, gk_value, _gk_bezahlart_id, _gk_rabatt_id, _gk_user_id, gk_extradata, _gk_rechnung_id, _gk_bon_id FROM gutschein_konto WHERE _id=?", gutscheinKontoId);
        CGutscheinInfo r = null;
        if (c != null) {
            // The voucher list starts empty.
            if (c.moveToFirst())
                r = new CGutscheinInfo(c.getFloat(0), c.getFloat(1), c.getLong(2), c.getLong(3), c.getLong(4), c.getString(5), new ArrayList<>(), c.getLong(6), c.getLong(7));
            c.close();
        }
        return r;
    }

    /**
     * Der Rabatt für eine Gutschein-Zeile nach dem früheren Rabatt rabattId: ein aktiver Rabatt mit
     * dessen Namen und Wert, sonst ein neuer, nicht gelisteter Rabatt (ohne ra_order); 0 ohne Rabatt.
     */
    public long addGutscheinRabatt(long rabattId) {
        // 0 when the query fails, when rabattId is unknown, or when the new insert fails.
        Cursor c = q(TabellenOperationen.SQL_SELECT_RABATT_VALUE, rabattId);
        if (c == null)
            return 0;
        final ContentValues cv = new ContentValues();
        if (c.moveToFirst()) {
            cv.put("ra_wert", c.getFloat(0));
            cv.put("ra_name", c.getString(1));
        }
        c.close();
        if (cv.size() == 0)
            return 0;
        // An active discount with the same name and value is reused.
        long id = ql(0, TabellenOperationen.SQL_SELECT_RABATT_BY_NAME_AND_VALUE, cv.getAsString("ra_name"), cv.getAsFloat("ra_wert"));
        if (id > 0)
            return id;
        final long[] neu = {0};
        write(TabellenOperationen.AKTION_KONFIG_CHANGE_RABATTE, db -> neu[0] = db.insert("rabatte", null, cv), CONTENT_URI_RABATTE);
        return neu[0];
    }

    /**
     * Gutschein mit dem Code aus der lokalen Tabelle gutschein (offen vor eingelöst); ein unbekannter Code
     * kommt ohne Eintrag (mEntryExists false) zurück, null nur bei einem Fehler. shopId ist die Gutscheinart,
     * mit der geprüft wird (voucherType der Bezahlart, -1 beim Verkauf), sie geht als Art in das Ergebnis.
     */
    public static CVoucherCheck checkVoucher(String code, long shopId) {
        // The code is bound twice.
        Cursor c = q(TabellenOperationen.SQL_SELECT_VOUCER, code, code);
        CVoucherCheck r = null;
        if (c != null) {
            // Column order into the check: 3 code, 0 used time, 1 id, 2 amount, 4 and 5 validity,
            // 7 the remote number.
            if (c.moveToFirst())
                r = new CVoucherCheck(c.getString(3), c.getString(0), true, c.getLong(1), c.isNull(2) ? null : c.getFloat(2),
                        c.getString(4), c.getString(5), c.getLong(7), (int) shopId);
            else
                r = new CVoucherCheck(code, null, false, 0, null, null, null, 0, (int) shopId);
            c.close();
        }
        return r;
    }

    /** Der Gutschein mit dem Code, wie ihn der Server kennt (shopId: die Gutscheinart der Bezahlart), sonst null. */
    public static app.storage.RecordInfo getVoucher(Context context, String code, long shopId) {
        return app.storage.CloudSupporter.getVoucher(context, (int) shopId, code);
    }

    public static CVoucherCheck transformVoucherDataFromServer(app.storage.RecordInfo info, String code, long shopId) {
        if (info == null)
            return new CVoucherCheck(code, null, false, 0, null, null, null, 0, (int) shopId);
        // CloudSupporter.getVoucher keeps used_at, valid_from and valid_until in that order; the
        // voucher check reads the validity as dd.MM.yyyy
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat d = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        return new CVoucherCheck(code, info.createdAt == null ? null : f.format(info.createdAt), true, 0, info.size,
                info.modifiedAt == null ? null : d.format(info.modifiedAt), info.accessedAt == null ? null : d.format(info.accessedAt), info.sequence, (int) shopId);
    }

    // ---------------------------------------------------------------- weitere Abfragen der Bildschirme

    public long HinzufuegenProdukte(long produktId, String kommentar, Collection<Long> optionen, long gangId, Float freierPreis,
                                    boolean noTransaction, String tmpSuffix, long bezahlartId, long rabattId, int status,
                                    Long bestellungProdukteId, int taxSelection, long refundId, String voucherInfo) {
        return HinzufuegenProdukte(produktId, kommentar, optionen, gangId, freierPreis, noTransaction, tmpSuffix, bezahlartId,
                rabattId, status, bestellungProdukteId, taxSelection, refundId, null, null, null, voucherInfo);
    }

    /**
     * Bucht die Bons der History (Rechnungen-Bildschirm) auf je eine neue Rechnung: ihre Zeilen (HistorySubElement id,
     * metaInfo1 die Bon-Nummer) bekommen die Rechnung mit Summe, Trinkgeld, Wechselgeld und Kunde; mit einer Debitor-Bezahlart
     * auch deren Bezahlart und Rabatt, und der Debitor-Bon gilt als bezahlt. Gebucht wird in der Datenbank der Bons: der
     * aktuellen (dbPath null), der gewählten Tagesdatenbank dbPath oder, bei einer Suche, der Datei aus dbPaths mit dem Bon.
     */
    public boolean NeueBestellTransaktionRechnungenUpdaten(long printerId, History history, String dbPath, ArrayList<String> dbPaths, String info) {
        // A failed act sets ok to false, but the others are still booked; printing follows only
        // when all succeeded.
        boolean ok = true;
        HashMap<History.HistoryElement, String> paths = new HashMap<>();
        for (History.HistoryElement e : history.getHistory()) {
            if (e.getHistoryElement() == null || e.getHistoryElement().isEmpty())
                continue;
            HistorySubElement first = e.getHistoryElement().get(0);
            String path = dbPath;
            // Each candidate file is opened read-only and searched for the bon of the act's first
            // line; with several matches the last file wins.
            for (int i = 0; dbPaths != null && i < dbPaths.size(); i++)
                try (SQLiteDatabase d = SQLiteDatabase.openDatabase(dbPaths.get(i), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor c = d.rawQuery("SELECT 1 FROM bestellungen_produkte_bons JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons"
                             + " WHERE bestellungen_produkte_bons._bpb_bestellungen_produkte=? AND bons.bons_sequence=?", args(first.id, first.metaInfo1))) {
                    if (c.moveToFirst())
                        path = dbPaths.get(i);
                }
            paths.put(e, path);
            if (path == null) {
                // No file: booked in the running database through a write, which lets it assign
                // receipt id and number.
                ok &= write(TabellenOperationen.AKTION_RECHUNG_UPDATE, db -> bookBons(e, db::insert, db::update, 0), CONTENT_URI_ALLE_BESTELLUNGEN);
                continue;
            }
            // a day database: its own receipt ids, the receipt number from the one sequence of all databases
            try (SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
                d.beginTransaction();
                try {
                    // In a day file the next id is MAX(_id) + 1 (1 in an empty table), and the
                    // number comes from the sequence shared by all databases.
                    Cursor c = d.rawQuery("SELECT COALESCE(MAX(_id), 0) + 1 FROM rechnungen", null);
                    long id = c.moveToFirst() ? c.getLong(0) : 1;
                    c.close();
                    bookBons(e, d::insert, d::update, id);
                    d.setTransactionSuccessful();
                } finally {
                    d.endTransaction();
                }
            } catch (Exception ex) {
                AppLog.exception(TAG, ex);
                ok = false;
            }
            // Notified after each act that went to a file.
            notifyUris(CONTENT_URI_LOKAL);
        }
        if (ok && printerId > 0)
            for (History.HistoryElement e : history.getHistory())
                sendPrint(printBon(printerId, new ArrayList<>(Arrays.asList(e)), paths.getOrDefault(e, dbPath), false, true));
        return ok;
    }

    /**
     * Lets bookBons take insert and update of either the shared or a plain database through method
     * references.
     */
    private interface Insert {
        long insert(String table, String nullColumnHack, ContentValues values);
    }

    private interface Update {
        int update(String table, ContentValues values, String where, String[] args);
    }

    /** The receipt of one booking act and its lines; id 0 lets the shared database give the receipt its id and number. */
    private static void bookBons(History.HistoryElement e, Insert insert, Update update, long id) {
        ContentValues rv = new ContentValues();
        // id > 0 fixes the receipt id and draws the next shared receipt number; id 0 leaves both
        // to the shared database.
        if (id > 0) {
            rv.put("_id", id);
            rv.put("rechnungen_sequence", com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper.getinstance(ctx).getAndIncreaseSeq("rechnungen"));
        }
        rv.put("r_zeit", now());
        rv.put("r_sum", e.metaInfo4);
        rv.put("r_tip", e.tip);
        rv.put("r_change", e.changeMoney);
        // A refund act (CRefund with mRefund) marks the receipt as refund.
        rv.put("r_refund", e.obj2 instanceof com.velralor.pos.common.CRefund && ((com.velralor.pos.common.CRefund) e.obj2).mRefund);
        if (e.metaInfo6 > 0)
            rv.put("_r_kunde_id", e.metaInfo6);
        com.velralor.pos.common.CDebitorBezahlart pay = e.obj instanceof com.velralor.pos.common.CDebitorBezahlart ? (com.velralor.pos.common.CDebitorBezahlart) e.obj : null;
        if (pay != null)
            rv.put("r_debitor_bezahlart", pay.BezahlartName);
        long receipt = insert.insert("rechnungen", null, rv);
        ArrayList<String> lines = new ArrayList<>();
        for (HistorySubElement sub : e.getHistoryElement())
            lines.add(String.valueOf(sub.id));
        // One placeholder list serves both updates: three lines give "(?,?,?)" with their ids as
        // strings.
        String in = "(" + placeholders(lines.size()) + ")";
        ContentValues lv = new ContentValues();
        lv.put("_r_nummer", receipt);
        if (pay != null && pay.BezahlartId != null)
            lv.put("_ba_bezahlart", pay.BezahlartId);
        if (pay != null && pay.RabattId != null)
            lv.put("_ba_rabatte", pay.RabattId);
        update.update("bestellungen_produkte", lv, "_id IN " + in, lines.toArray(new String[0]));
        // A debtor payment also marks the debtor state rows of the lines' bons as paid by this
        // receipt.
        if (pay != null) {
            ContentValues dv = new ContentValues();
            dv.put("ds_bezahlt", 1);
            dv.put("_ds_rechnungen_id", receipt);
            update.update("debitor_status", dv, "_ds_bon_id IN (SELECT _bpb_bons FROM bestellungen_produkte_bons WHERE _bpb_bestellungen_produkte IN " + in + ")",
                    lines.toArray(new String[0]));
        }
    }

    /** Setzt beim Wiedereröffnen die Küchenstatus der _tmp-Zeilen zurück, damit sie neu erscheinen. */
    public void prepareReOpenFollowupTmpForKds() {
        // Resets every working line and option to not done.
        ContentValues cv = new ContentValues();
        cv.put("bp_bearbeitet", 0);
        bdb().update("bestellungen_produkte_tmp", cv, null, null);
        ContentValues ov = new ContentValues();
        ov.put("bpo_bearbeitet", 0);
        bdb().update("bestellungen_produkte_optionen_tmp", ov, null, null);
    }

    /** Wiedereröffnen: die offene Bestellung geht auf den Tisch (und Teil split) des Belegs id, vom Benutzer userId. */
    public boolean NeueBestellTransaktionAbschliessenReOpenFollowup(long zielId, int split, long userId, long printerId, long id, TransactionFinishListener listener) {
        // Books without receipts; the listener first hears the result from abschliessen, then, on
        // success, the printed slip.
        boolean ok = abschliessen(zielId, split, printerId, null, userId, null, null, null, listener, false, false);
        if (ok && listener != null)
            listener.onReOpenSlipPrinted(System.currentTimeMillis(), id);
        return ok;
    }

    public float getRabattValue(Long rabattId) {
        // Null gives 0.
        return rabattId == null ? 0f : qf("SELECT ra_wert FROM rabatte WHERE _id=?", rabattId);
    }

    public void changeProduktRabattAll() {
        // Clears the discount of every default working line.
        bdb().execSQL("UPDATE bestellungen_produkte_tmp SET _ba_rabatte=NULL");
        notifyUris(CONTENT_URI_LOKAL);
    }

    public Cursor getBestellungProdukteTmp() {
        return bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_PRODUKTE_TMP_TMP, null);
    }

    public Cursor getBestellungProdukteTmpTmp() {
        return bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_PRODUKTE_TMP_TMP, null);
    }

    public long getCountBestellungProdukteTmp() {
        Cursor c = bdb().rawQuery("SELECT COUNT(*) FROM bestellungen_produkte_tmp", null);
        long r = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return r;
    }

    public boolean hasVoucherinBestellungenTmp() {
        Cursor c = bdb().rawQuery(TabellenOperationen.SQL_SELECT_HAS_VOUCHER_BESTELLUNGEN_TMP_1, null);
        boolean r = c.moveToFirst() && c.getLong(0) > 0;
        c.close();
        return r;
    }

    /** Lädt die offenen Zeilen (optional mit Rabatt und Bezahlarten) in die _tmp-Tabelle. */
    public void copy_modified_tmp(long zielId, int split, int splitMax, boolean meine, int modus, Long rabatt, Long bezahlart, Long bezahlart2, Float bezahlart2Value) {
        // subZiel 0 copies the open lines only, type 2 the table, into the default table;
        // update_modified_tmp then applies discount and payments, with a null rabatt meaning none.
        copy_tmp(zielId, 0, 2, meine, modus, split, splitMax, null);
        update_modified_tmp(modus, rabatt == null ? 0 : rabatt, bezahlart, null, bezahlart2, bezahlart2Value == null ? 0f : bezahlart2Value);
    }

    /**
     * Kopiert die offenen Bestellungen beider Tische (optional nur eigene, je Split) mit ihren offenen Zeilen in
     * bestellungen_tmp und bestellungen_produkte_tmp, mit ihren _id; liefert die Anzahl der kopierten Bestellungen.
     */
    public int copy_bestellungen_tmp(long zielVon, long zielNach, boolean meine, int splitVon, int splitNach, int splitVonMax, int splitNachMax) {
        long user = app.logout.UserSession.getInstance(ctx).userId;
        SQLiteDatabase db = bdb();
        // Both tables in turn; a split below 0 takes all parts.
        for (Object[] t : new Object[][]{{zielVon, splitVon}, {zielNach, splitNach}}) {
            ArrayList<Object> a = new ArrayList<>(Arrays.asList(t[0]));
            String where = "_b_ziel_id=?" + (meine ? " AND _b_user_id=?" : "") + ((int) t[1] >= 0 ? " AND b_ziel_split=?" : "");
            if (meine)
                a.add(user);
            if ((int) t[1] >= 0)
                a.add(t[1]);
            // INSERT OR REPLACE keeps one row when source and target table are the same; only
            // orders with open lines are copied, marked with original_bestellung 0.
            db.execSQL("INSERT OR REPLACE INTO bestellungen_tmp (_id, b_zeit, b_tischwechsel_count, _b_ziel_id, original_bestellung, _b_user_id, b_info, b_ziel_split, b_type)"
                    + " SELECT _id, b_zeit, b_tischwechsel_count, _b_ziel_id, 0, _b_user_id, b_info, b_ziel_split, b_type FROM bestellungen WHERE " + where
                    + " AND _id IN (SELECT _bp_bestellung FROM bestellungen_produkte WHERE bp_bezahlt=0)", a.toArray());
        }
        // the open lines of both tables with their option sets
        db.execSQL("INSERT OR REPLACE INTO bestellungen_produkte_tmp (_id, _bp_produkt, _bp_bestellung, bp_bezahlt, bp_bearbeitet, bp_kommentar, _ba_bezahlart,"
                + " _ba_rabatte, _ba_stornogrund, _r_nummer, _ba_gang, _ba_bestellungen_produkte_produkte_optionen, bp_steuer_selection)"
                + " SELECT _id, _bp_produkt, _bp_bestellung, bp_bezahlt, bp_bearbeitet, bp_kommentar, _ba_bezahlart, _ba_rabatte, _ba_stornogrund, _r_nummer, _ba_gang,"
                + " _ba_bestellungen_produkte_produkte_optionen, bp_steuer_selection FROM bestellungen_produkte"
                + " WHERE bp_bezahlt=0 AND _bp_bestellung IN (SELECT _id FROM bestellungen_tmp)");
        // Counts every row of bestellungen_tmp, including rows left from before.
        return (int) qlB("SELECT COUNT(*) FROM bestellungen_tmp");
    }

    public void deleteBestellungenTmp() {
        bdb().delete("bestellungen_tmp", null, null);
    }

    public long neueBestellungTmp(long zielId, int split, long originalBestellung, int typ) {
        ContentValues cv = new ContentValues();
        cv.put("b_zeit", now());
        cv.put("_b_ziel_id", zielId);
        cv.put("b_ziel_split", split);
        cv.put("original_bestellung", originalBestellung);
        // The new order belongs to the original's user, or 0 when the original is unknown.
        cv.put("_b_user_id", ql(0, "SELECT _b_user_id FROM bestellungen WHERE _id=?", originalBestellung));
        cv.put("b_type", typ);
        return bdb().insert("bestellungen_tmp", null, cv);
    }

    /** Die Bestellungen eines Tisches (je Split) in der Kopie des Tischwechsels. */
    public Cursor getBestellungenTmp(long zielId, int split, int splitMax) {
        // The table id is bound twice, then the split when one is given.
        return bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_TMP_FUNC(split >= 0 ? " AND bestellungen_tmp.b_ziel_split=? " : ""),
                split >= 0 ? args(zielId, zielId, split) : args(zielId, zielId));
    }

    public Cursor getBestellungenTmpProdukte(long bestellungId) {
        return bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_TMP_PRODUKTE, args(bestellungId));
    }

    /**
     * Schreibt den Tischwechsel der Kopie in die Hauptdatenbank: verschobene Bestellungen bekommen Tisch, Split und
     * Zähler, neue Bestellungen werden angelegt und nehmen ihre Zeilen mit; beide gehören dann dem Benutzer.
     */
    public void verschiebeBestellungen(long userId) {
        final ArrayList<ContentValues> moved = new ArrayList<>();
        // Changed orders: id, counter, table and split, as the diff query returns them.
        Cursor c = bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_TMP_DIFF, null);
        while (c.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("_id", c.getLong(0));
            cv.put("b_tischwechsel_count", c.getInt(1));
            cv.put("_b_ziel_id", c.getLong(2));
            cv.put("b_ziel_split", c.getInt(3));
            cv.put("_b_user_id", userId);
            moved.add(cv);
        }
        c.close();
        // ContentValues compares by content, so an IdentityHashMap keeps two new orders with equal
        // values apart.
        final Map<ContentValues, long[]> created = new java.util.IdentityHashMap<>();
        // New orders: working id, table, time, counter and split; their lines are found by the
        // working id.
        c = bdb().rawQuery(TabellenOperationen.SQL_SELECT_BESTELLUNGEN_TMP_NEUE, null);
        while (c.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("_b_ziel_id", c.getLong(1));
            cv.put("b_zeit", c.getString(2));
            cv.put("b_zeit_start", c.getString(2));
            cv.put("b_tischwechsel_count", c.getInt(4));
            cv.put("b_ziel_split", c.getInt(5));
            cv.put("_b_user_id", userId);
            created.put(cv, qIdsB("SELECT _id FROM bestellungen_produkte_tmp WHERE _bp_bestellung=?", c.getLong(0)));
        }
        c.close();
        final long geraet = ql(0, "SELECT _id FROM geraete WHERE g_unique_id=?", com.velralor.pos.common.Installation.id(ctx));
        write(TabellenOperationen.AKTION_BESTELLUNG_VERSCHIEBEN, db -> {
            for (ContentValues cv : moved)
                db.update("bestellungen", cv, "_id=?", args(cv.getAsLong("_id")));
            for (Map.Entry<ContentValues, long[]> e : created.entrySet()) {
                e.getKey().put("_b_geraete_id", geraet);
                e.getKey().put("b_produkt_count", e.getValue().length);
                ContentValues line = new ContentValues();
                // Each new order is inserted first; its id then moves its lines.
                line.put("_bp_bestellung", db.insert("bestellungen", null, e.getKey()));
                for (long id : e.getValue())
                    db.update("bestellungen_produkte", line, "_id=?", args(id));
            }
        }, CONTENT_URI_ALLE_BESTELLUNGEN, CONTENT_URI_ZIEL);
    }

    public Cursor getBezahlartBar() {
        return q("SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex=0 ORDER BY ba_order ASC");
    }

    public Cursor getBezahlartNoDebitor() {
        return q(TabellenOperationen.SQL_SELECT_BEZAHLART_NO_DEBITOR);
    }

    public Cursor getBezahlartNoDebitorNoGutschein() {
        return q(TabellenOperationen.SQL_SELECT_BEZAHLART_NO_DEBITOR_NO_GUTSCHEIN);
    }

    public Cursor getBezahlartNoGutschein() {
        return q(TabellenOperationen.SQL_SELECT_BEZAHLART_NO_GUTSCHEIN_ALL);
    }

    public com.velralor.pos.common.CBezahart getBezahlartTypeConfig(long bezahlartId) {
        Cursor c = q(TabellenOperationen.SQL_SELECT_BEZAHLART_TYPE_GENERIC_CONFIG, bezahlartId);
        com.velralor.pos.common.CBezahart r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new com.velralor.pos.common.CBezahart(c.getInt(0), c.getString(1));
            c.close();
        }
        return r;
    }

    public Cursor getBonsProdukte(long bonId, SQLiteDatabase db) {
        SQLiteDatabase d = db != null ? db : rdb();
        return d.rawQuery(TabellenOperationen.SQL_SELECT_BONS_PRODUKTE(d.getVersion()), args(bonId));
    }

    /** Die Zeilen einer Rechnung (rechnungen._id) je Produkt: Anzahl, Produkt, Preis (wie die Rechnungssumme: mit Rabatt und Optionen). */
    public Cursor getRechnungenProdukte(long rechnungId, SQLiteDatabase db) {
        // MIN(_id) gives each product group an _id; prices follow bookedLinePrice.
        return (db != null ? db : rdb()).rawQuery("SELECT MIN(bestellungen_produkte._id) AS _id, COUNT(*) AS Anzahl, produkte.p_name AS Produkt,"
                + " SUM(" + bookedLinePrice() + ") AS Preis FROM bestellungen_produkte JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt"
                + " LEFT JOIN rabatte ON rabatte._id=bestellungen_produkte._ba_rabatte"
                + " WHERE bestellungen_produkte._r_nummer=? GROUP BY produkte._id ORDER BY produkte.p_name", args(rechnungId));
    }

    /**
     * Price of a booked line (bestellungen_produkte, joined with produkte and rabatte) as the pay screen priced it
     * for its receipt (linePrice): the price with the line's discount, rounded to cents, plus its options.
     */
    private static String bookedLinePrice() {
        return bookedLinePrice("bestellungen_produkte");
    }

    /** The same for the booked line under the name line. */
    private static String bookedLinePrice(String line) {
        // List price 9.99 with 15 % off gives 8.4915, rounded 8.49, plus options of 1.50 gives
        // 9.99. 100.0 forces real division; a line without discount, or a product excluded from
        // discounts, keeps the full price.
        return "ROUND(produkte.p_preis * CASE WHEN COALESCE(" + line + "._ba_rabatte, 0)=0 OR produkte.p_no_discount=1 THEN 1"
                + " ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) + COALESCE((SELECT SUM(po.po_preis) FROM bestellungen_produkte_optionen o"
                + " JOIN produkt_optionen po ON po._id=o._bpo_produkte_optionen"
                + " WHERE o._bpo_bestellungen_produkte_produkte_optionen=" + line + "._ba_bestellungen_produkte_produkte_optionen), 0)";
    }

    /**
     * Rechnungsliste der Datenbank (oder, bei einer Suche, der gefundenen Datenbanken mit ihrem
     * Schlüssel als dbName), mit Suchtext und, für "meine Bestellungen", nur die des Benutzers.
     * dbName ist das Datum der gewählten Tagesdatenbank (0: aktuelle Daten), das die Liste als Kopf zeigt.
     */
    public Cursor getRechnungen(SQLiteDatabase db, Date date, boolean small, androidx.collection.LongSparseArray<com.velralor.pos.common.SQLiteDatabaseInfo> dbs,
                                String filter, boolean meine, boolean retail, int limit) {
        return receiptList(db, date, dbs, filter, meine, (d, key, user) -> TabellenOperationen.FUNC_SQL_SELECT_RECHNUNGEN(ctx.getString(com.velralor.pos.R.string.table),
                filter, key, d.getVersion(), user, retail, limit));
    }

    public Cursor getBons(SQLiteDatabase db, Date date, boolean small, androidx.collection.LongSparseArray<com.velralor.pos.common.SQLiteDatabaseInfo> dbs,
                          String filter, boolean meine, boolean retail, int limit) {
        return receiptList(db, date, dbs, filter, meine, (d, key, user) -> TabellenOperationen.FUNC_SQL_SELECT_BONS(ctx.getString(com.velralor.pos.R.string.table),
                filter, key, d.getVersion(), user, retail, limit, ctx));
    }

    private interface ListSql {
        String sql(SQLiteDatabase d, long key, String user);
    }

    private Cursor receiptList(SQLiteDatabase db, Date date, androidx.collection.LongSparseArray<com.velralor.pos.common.SQLiteDatabaseInfo> dbs, String filter,
                               boolean meine, ListSql list) {
        // meine passes the session user's id as text to the list query.
        String user = meine ? String.valueOf(app.logout.UserSession.getInstance(ctx).userId) : null;
        // Without a search, one database with the chosen date as key (0 for current data).
        if (dbs == null || filter == null) {
            SQLiteDatabase d = db != null ? db : rdb();
            return d.rawQuery(list.sql(d, date != null ? date.getTime() : 0, user), null);
        }
        // a search: the current data (key 0, whose file the search opens no second time) and the day databases
        Cursor[] parts = new Cursor[dbs.size() + 1];
        parts[0] = rdb().rawQuery(list.sql(rdb(), 0, user), null);
        for (int i = 0; i < dbs.size(); i++)
            parts[i + 1] = dbs.valueAt(i).mDb.rawQuery(list.sql(dbs.valueAt(i).mDb, dbs.keyAt(i), user), null);
        // MergeCursor shows the parts one after another, current data first.
        return new android.database.MergeCursor(parts);
    }

    /** Customers with (room true) or without a room (false, null: all), found by the filter; privacy searches name and room only. */
    public Cursor getDebitorFilter(String filter, Boolean room, boolean privacy) {
        // Without a filter the customer list is unfiltered.
        if (filter == null)
            return q(TabellenOperationen.SQL_SELECT_KUNDEN_NOFILTER(room));
        return q(privacy ? TabellenOperationen.SQL_SELECT_KUNDEN_FILTER_PRIVACY(filter, room) : TabellenOperationen.SQL_SELECT_KUNDEN_FILTER(filter, room));
    }

    public com.velralor.pos.common.CErzeugerInfo getErzeugerData(long erzeugerId) {
        Cursor c = q("SELECT e_name, e_mode, _e_printer_id, _e_geraete_id, e_gang_mode FROM erzeugerstandort WHERE _id=?", erzeugerId);
        com.velralor.pos.common.CErzeugerInfo r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new com.velralor.pos.common.CErzeugerInfo(c.getString(0), c.getInt(1), c.getLong(2), c.getLong(3), c.getInt(4));
            c.close();
        }
        return r;
    }

    public int getGangMode(long erzeugerId) {
        return (int) ql(0, TabellenOperationen.SQL_SELECT_GANG_MODE, erzeugerId);
    }

    public Cursor getGang() {
        return q(TabellenOperationen.SQL_SELECT_GANG_ALL);
    }

    public Cursor getGeraete() {
        return q(TabellenOperationen.SQL_SELECT_GERAETE);
    }

    public Cursor getZiel() {
        return q("SELECT _id, z_name FROM ziel WHERE z_aktiv>=2 AND z_hide=0 ORDER BY z_order ASC");
    }

    public Cursor getZielAlle() {
        return q("SELECT * FROM ziel WHERE z_aktiv>=2");
    }

    public String getZielfromBestellung(long bestellungId) {
        return qs("SELECT ziel.z_name FROM bestellungen JOIN ziel ON ziel._id=bestellungen._b_ziel_id WHERE bestellungen._id=?", bestellungId);
    }

    public Cursor getGutscheine(int max, String filter) {
        return q(TabellenOperationen.SQL_SELECT_ALL_GUTSCHEINE(max, filter));
    }

    public Cursor getProduktOptionen(long optionenGruppeId) {
        return q(TabellenOperationen.SQL_SELECT_PRODUKT_OPTIONEN, optionenGruppeId);
    }

    public Cursor getProduktOptionenGruppen(long masterId) {
        return q(TabellenOperationen.SQL_SELECT_ALL_PRODUKT_OPTIONEN_GRUPPE, masterId);
    }

    public Cursor getProduktOptionenFromProdukt(long produktId) {
        return q("SELECT produkt_optionen._id FROM produkte JOIN produkt_optionen_gruppe ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=produkte._p_master_produkt_optionen_id"
                + " JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id"
                + " JOIN produkt_optionen ON produkt_optionen._id=produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id WHERE produkte._id=?", produktId);
    }

    public Cursor getProduktOptionenSet() {
        return q("SELECT * FROM master_produkt_optionen WHERE mpo_aktiv>=2");
    }

    public Cursor getProduktVarianten(long variantId) {
        return q("SELECT produkte._id, produkte.p_name, produkte.p_preis FROM produkt_variant_produkt JOIN produkte ON produkte._id=produkt_variant_produkt._pvp_produkt_id"
                + " WHERE produkt_variant_produkt._pvp_produkt_variant_id=? AND produkte.p_aktiv=3", variantId);
    }

    public Cursor getProdukteInfo(long produktId) {
        return q(TabellenOperationen.SQL_SELECT_PRODUKT_INFO, produktId);
    }

    public long getUserIdFromName(String name) {
        return ql(0, TabellenOperationen.SQL_SELECT_USER_BY_NAME, name);
    }

    /**
     * Die gespeicherten X/Z-Bons der Tagesdatenbanken, neueste zuerst, höchstens max: _id, Zeit,
     * Art, Nummer und die Datei (xz_db), aus der der Auswahldialog den Bon liest.
     */
    public Cursor getXZBons(android.app.Activity activity, int max) {
        // max of 0 or less means no limit; a file that cannot be read is logged and skipped.
        MatrixCursor out = new MatrixCursor(new String[]{"_id", "xz_zeit", "xz_type", "seq", "xz_db"});
        java.util.ArrayList<com.velralor.pos.common.CDBNameInfo> files = com.velralor.pos.common.CSearchDBFiles.search(activity, false, false, false, null, 0, 0);
        for (int f = 0; f < files.size() && (max <= 0 || out.getCount() < max); f++) { // search gives the newest file first
            String name = files.get(f).latestDBFileName;
            try (SQLiteDatabase d = com.velralor.pos.common.CSearchDBFiles.openDB(activity, name);
                 Cursor c = d.rawQuery(TabellenOperationen.SQL_SELECT_ZX_BONS("X", "Z"), null)) {
                while (c.moveToNext() && (max <= 0 || out.getCount() < max))
                    out.addRow(new Object[]{c.getLong(0), c.getString(1), c.getString(2), c.getString(3), name});
            } catch (Exception e) {
                AppLog.exception(TAG, e);
            }
        }
        return out;
    }

    public com.velralor.pos.common.CBestellungInfo getBestellungInfo(long bestellungId) {
        Cursor c = q("SELECT user.u_name, geraete.g_name, bestellungen.b_tischwechsel_count FROM bestellungen LEFT JOIN user ON user._id=bestellungen._b_user_id"
                + " LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id WHERE bestellungen._id=?", bestellungId);
        com.velralor.pos.common.CBestellungInfo r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new com.velralor.pos.common.CBestellungInfo(c.getString(0), c.getString(1), c.getInt(2));
            c.close();
        }
        return r;
    }

    private static String tableWhere(boolean meine, int split, int splitMax) {
        // Placeholder order table, user, split, which tableArgs follows.
        return " bestellungen._b_ziel_id=?" + (meine ? " AND bestellungen._b_user_id=?" : "") + (splitMax > 0 ? " AND bestellungen.b_ziel_split=?" : "");
    }

    private static Object[] tableArgs(long zielId, boolean meine, int split, int splitMax) {
        ArrayList<Object> a = new ArrayList<>();
        a.add(zielId);
        if (meine)
            a.add(app.logout.UserSession.getInstance(ctx).userId);
        if (splitMax > 0)
            a.add(split);
        return a.toArray();
    }

    /** The table's open products (all, or the user's own; optionally of a split part): _id, anzahl, p_name, p_preis. */
    public Cursor getBestellungProdukte(long zielId, boolean meine, int split, int splitMax) {
        String filter = splitMax > 0 ? "AND bestellungen.b_ziel_split=? " : "";
        ArrayList<Object> a = new ArrayList<>();
        // Two sets of arguments in the order user, table, split.
        for (int i = 0; i < 2; i++) {
            if (meine)
                a.add(app.logout.UserSession.getInstance(ctx).userId);
            a.add(zielId);
            if (splitMax > 0)
                a.add(split);
        }
        return q(meine ? TabellenOperationen.SQL_SELECT_BESTELLUNGEN_PRODUKTE_MEINE_FUNC(filter) : TabellenOperationen.SQL_SELECT_BESTELLUNGEN_PRODUKTE_ALLE_FUNC(filter), a.toArray());
    }

    /** The table's orders: _id, Zeit, PreisNichtBezahlt, Bezahlt, Bearbeitet (MyTischDialogCursorAdapter), optionally of a split part. */
    public Cursor ladeOffeneBestellungen(long zielId, boolean meine, int split, int splitMax) {
        String filter = splitMax > 0 ? " AND bestellungen.b_ziel_split=?" : "";
        ArrayList<Object> part = new ArrayList<>(Arrays.asList(tableArgs(zielId, meine, split, splitMax)));
        ArrayList<Object> a = new ArrayList<>();
        if (meine) {
            for (int i = 0; i < 4; i++)
                a.addAll(part);
            return q(TabellenOperationen.SQL_SELECT_MEINE_OFFENE_BEZAHLUNGEN_FUNC(filter), a.toArray());
        }
        // the branch of the fully paid orders takes the table alone
        a.addAll(part);
        a.addAll(part);
        a.add(zielId);
        a.addAll(part);
        return q(TabellenOperationen.SQL_SELECT_ALLE_OFFENE_BEZAHLUNGEN_FUNC(filter), a.toArray());
    }

    public Cursor minMaxBezahlung(long zielId, boolean meine, int split, int splitMax) {
        // MIN and MAX of bp_bezahlt: 0 and 2 mean at least one open and one cancelled line.
        return q("SELECT MIN(bestellungen_produkte.bp_bezahlt), MAX(bestellungen_produkte.bp_bezahlt) FROM bestellungen_produkte"
                + " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung WHERE" + tableWhere(meine, split, splitMax), tableArgs(zielId, meine, split, splitMax));
    }

    public Cursor summeBezahlung(long zielId, boolean meine, int split, int splitMax) {
        // the open lines: discounted total, lowest and highest discount id (equal: one discount for all), count
        return q("SELECT COALESCE(SUM(" + bookedLinePrice("t") + "), 0),"
                + " MIN(COALESCE(t._ba_rabatte, 0)), MAX(COALESCE(t._ba_rabatte, 0)), COUNT(*)"
                + " FROM bestellungen_produkte t JOIN bestellungen ON bestellungen._id=t._bp_bestellung"
                + " JOIN produkte ON produkte._id=t._bp_produkt LEFT JOIN rabatte ON rabatte._id=t._ba_rabatte WHERE t.bp_bezahlt=0 AND" + tableWhere(meine, split, splitMax),
                tableArgs(zielId, meine, split, splitMax));
    }

    /** Tische mit offenen (bezahlt 0) und unbearbeiteten Zeilen, optional je Tischgruppe. */
    public Cursor TischNichtBearbeitetBezahlt(boolean meine, long gruppeId) {
        ArrayList<Object> a = new ArrayList<>();
        // every table of the group (all groups for -1, then with zg_name), one row per split part with open
        // items: z_name, bearbeitet, bezahlt (-1 without open items), _id, z_size, split index (TischeButtonsFragment)
        String sql = "SELECT ziel.z_name, IFNULL(o.bearbeitet, -1), IFNULL(o.bezahlt, -1), ziel._id, ziel.z_size, IFNULL(o.split, 0)"
                + (gruppeId < 0 ? ", ziel_gruppen.zg_name" : "")
                + " FROM ziel LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN (SELECT bestellungen._b_ziel_id AS zid,"
                + " CASE WHEN z.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS split, MIN(bestellungen_produkte.bp_bearbeitet) AS bearbeitet, MIN(bestellungen_produkte.bp_bezahlt) AS bezahlt"
                + " FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel z ON z._id=bestellungen._b_ziel_id WHERE bestellungen_produkte.bp_bezahlt=0";
        if (meine) {
            sql += " AND bestellungen._b_user_id=?";
            a.add(app.logout.UserSession.getInstance(ctx).userId);
        }
        // Split is -1 for unsplit tables, so each unsplit table gives one row; a table without
        // open lines joins nothing and shows bearbeitet and bezahlt -1 with split 0.
        sql += " GROUP BY bestellungen._b_ziel_id, split) o ON o.zid=ziel._id WHERE IFNULL(ziel.z_hide, 0)=0";
        if (gruppeId >= 0) {
            sql += " AND ziel._z_ziel_gruppe=?";
            a.add(gruppeId);
        }
        return q(sql + " ORDER BY ziel_gruppen.zg_order, ziel.z_order, ziel._id, o.split", a.toArray());
    }

    /** Number of orders with unprocessed lines (all, or the user's own). */
    public Cursor TischStatusNichtBearbeitet(boolean meine) {
        long user = app.logout.UserSession.getInstance(ctx).userId;
        // The user is bound twice for the own-orders query.
        return meine ? q(TabellenOperationen.SQL_SELECT_TISCH_MEINE_INFO_NICHT_BEARBEITET, user, user) : q(TabellenOperationen.SQL_SELECT_TISCH_ALLE_INFO_NICHT_BEARBEITET);
    }

    /** Sum and number of the open lines of every table (all, or the user's own). */
    public Cursor TischStatusOffenerPreis(boolean meine) {
        long user = app.logout.UserSession.getInstance(ctx).userId;
        return meine ? q(TabellenOperationen.SQL_SELECT_TISCH_MEINE_INFO_OFFENE_BESTELLUNGEN_PREIS, user, user) : q(TabellenOperationen.SQL_SELECT_TISCH_ALLE_INFO_OFFENE_BESTELLUNGEN_PREIS);
    }

    /** Gibt die Tische (Komma-Liste der _id) dem Benutzer. */
    public void UserUpdaten(String tables, long userId) {
        final ArrayList<Long> ids = new ArrayList<>();
        // A comma list such as "3, ,5" gives tables 3 and 5; blank parts are skipped, and a part
        // that is not a number throws.
        for (String t : tables.split(","))
            if (!t.trim().isEmpty())
                ids.add(Long.parseLong(t.trim()));
        ContentValues cv = new ContentValues();
        cv.put("_b_user_id", userId);
        // Every order of each listed table gets the user.
        write(TabellenOperationen.AKTION_BESTELLUNG_VERSCHIEBEN, db -> {
            for (Long id : ids)
                db.update("bestellungen", cv, "_b_ziel_id=?", args(id));
        }, CONTENT_URI_ALLE_BESTELLUNGEN, CONTENT_URI_ZIEL);
    }

    /** Teilt den Tisch in splitSize Teile (0 hebt die Teilung auf). */
    public void splitTable(long zielId, int splitSize) {
        ContentValues cv = new ContentValues();
        // 0 ends the split.
        cv.put("z_split", splitSize);
        write(TabellenOperationen.AKTION_KONFIG_CHANGE_ZIEL, db -> db.update("ziel", cv, "_id=?", args(zielId)), CONTENT_URI_ZIEL);
    }

    // ---------------------------------------------------------------- Nachrichten

    public Cursor getNachrichten() {
        return q(TabellenOperationen.SQL_SELECT_NACHRICHTEN);
    }

    public Cursor getUngeleseneNachrichten() {
        return q(TabellenOperationen.SQL_SELECT_NOTREADED_NACHRICHTEN);
    }

    public String getNachrichtProdukt(long produktId) {
        return qs("SELECT p_name FROM produkte WHERE _id=?", produktId);
    }

    public String getNachrichtHappyHour(long happyHourId) {
        return qs(TabellenOperationen.SQL_SELECT_HAPPYHOUR_NAME, happyHourId);
    }

    public com.velralor.pos.common.CBestellung getNachrichtBestellung(long nachrichtId, long bestellungId) {
        // LEFT JOINs keep the order when the message or its station is missing; the station name
        // is then null.
        Cursor c = q("SELECT bestellungen.b_zeit, ziel.z_name, erzeugerstandort.e_name FROM bestellungen JOIN ziel ON ziel._id=bestellungen._b_ziel_id"
                + " LEFT JOIN nachrichten ON nachrichten._id=? LEFT JOIN erzeugerstandort ON erzeugerstandort._id=nachrichten.n_erzeugerstandort_id WHERE bestellungen._id=?", nachrichtId, bestellungId);
        com.velralor.pos.common.CBestellung r = null;
        if (c != null) {
            if (c.moveToFirst())
                r = new com.velralor.pos.common.CBestellung(c.getString(0), c.getString(1), c.getString(2));
            c.close();
        }
        return r;
    }

    public boolean setNachrichtGelesen(long id) {
        ContentValues cv = new ContentValues();
        cv.put("n_gelesen", 1);
        // Action -1: the read flag is written without an action record.
        return write(-1, db -> db.update("nachrichten", cv, "_id=?", args(id)), CONTENT_URI_NACHRICHTEN);
    }

    public void setAlleNachrichtenGelesen() {
        ContentValues cv = new ContentValues();
        cv.put("n_gelesen", 1);
        write(-1, db -> db.update("nachrichten", cv, null, null), CONTENT_URI_NACHRICHTEN);
    }

    // ---------------------------------------------------------------- Ausgabestelle (ältere Ansicht)

    public Cursor ladeBestellungen(String zeit, int mode) {
        // Zeit is compared as text with zeit, which needs the same yyyy-MM-dd HH:mm:ss form.
        return q("SELECT * FROM (" + kdsOrdersSql(mode, false) + ") WHERE Zeit>=?", ausgabestelleId, ausgabestelleId, ausgabestelleId, ausgabestelleId, zeit);
    }

    public Cursor offeneBestellungen(String zeit, int mode) {
        return q("SELECT * FROM (" + kdsOrdersSql(mode, true) + ") WHERE Zeit>=? AND avg<1", ausgabestelleId, ausgabestelleId, ausgabestelleId, ausgabestelleId, zeit);
    }

    public Cursor ladeBestellungen_Childs(long bestellungId, long gangId, int gangMode) {
        return ladeBestellungen_ChildsNewVeraionKDS(bestellungId, gangId, gangMode);
    }

    public MatrixCursor KommentareSuchen(long bestellungProduktId) {
        // One row per comment line, all with the line's id as _id.
        MatrixCursor m = new MatrixCursor(new String[]{"_id", "Kommentar"});
        String k = qs("SELECT bp_kommentar FROM bestellungen_produkte WHERE _id=?", bestellungProduktId);
        if (k != null)
            for (String part : k.split("\\n"))
                m.addRow(new Object[]{bestellungProduktId, part});
        return m;
    }

    /** Tischgruppe der ältesten unbearbeiteten Bestellung der Ausgabestelle. */
    public long SearchActiveGroup() {
        // The oldest unprocessed line of this station's products decides; 0 when there is none.
        return ql(0, "SELECT ziel._z_ziel_gruppe FROM bestellungen JOIN ziel ON ziel._id=bestellungen._b_ziel_id JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id"
                + " JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt WHERE bestellungen_produkte.bp_bearbeitet=0 AND produkte._p_erzeugerstandort_id=? ORDER BY bestellungen.b_zeit LIMIT 1", ausgabestelleId);
    }

    // ---------------------------------------------------------------- Belastungstest

    public boolean hasFeedback() {
        // True when any station is not print-only.
        return ql(0, "SELECT COUNT(*) FROM erzeugerstandort WHERE e_mode<>1") > 0;
    }

    public long getRandBestellungId() {
        return ql(0, "SELECT _bp_bestellung FROM bestellungen_produkte WHERE bp_bearbeitet=0 ORDER BY RANDOM() LIMIT 1");
    }

    public Cursor getRandBestellungId(int max) {
        return q("SELECT _id, _b_ziel_id FROM bestellungen ORDER BY RANDOM() LIMIT ?", max);
    }

    public Cursor getRandBestellungProdukte(int max, long bestellungId) {
        // A negative order id picks from the default working table.
        return bestellungId < 0 ? bdb().rawQuery("SELECT _id FROM bestellungen_produkte_tmp ORDER BY RANDOM() LIMIT ?", args(max))
                : q("SELECT _id FROM bestellungen_produkte WHERE _bp_bestellung=? ORDER BY RANDOM() LIMIT ?", bestellungId, max);
    }

    public Cursor getRandUserId() {
        return q("SELECT _id FROM user WHERE u_aktiv>=2 ORDER BY RANDOM() LIMIT 1");
    }

    // ---------------------------------------------------------------- Bezahlen/Stornieren (ältere Ansicht)

    /**
     * Line price on the pay screen: the (free) price with the line's discount, rounded to cents, plus its options
     * (zahlen: the options of the open order in the _tmp table, else those of the loaded order).
     */
    private static String linePrice(boolean zahlen) {
        // The free price wins when set: 12 with 10 % off gives 10.8, plus the options.
        return "ROUND(COALESCE(t.p_preis_tmp, produkte.p_preis) * CASE WHEN COALESCE(t._ba_rabatte, 0)=0 OR produkte.p_no_discount=1 THEN 1"
                + " ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) + COALESCE((SELECT SUM(po.po_preis) FROM bestellungen_produkte_optionen"
                + (zahlen ? "_tmp" : "") + " o JOIN produkt_optionen po ON po._id=o._bpo_produkte_optionen"
                + " WHERE o._bpo_bestellungen_produkte_produkte_optionen=t._ba_bestellungen_produkte_produkte_optionen), 0)";
    }

    /**
     * Lines up to the state where (the group layout: 0 open lines, 2 also paid and cancelled ones); the read-only view
     * (mode 2) shows the states (0 open, 1 paid, 2 cancelled) ticked in its filter.
     */
    private static String payFilter(int where, int mode, boolean[] filter, ArrayList<Object> a) {
        // where is bound as the highest state; in mode 2 the IN list starts with -1 so it is never
        // empty: filter {true, false, true} gives "t.bp_bezahlt<=? AND t.bp_bezahlt IN (-1, ?, ?)"
        // with where, 0, 2.
        a.add(where);
        StringBuilder f = new StringBuilder("t.bp_bezahlt<=?");
        if (mode == 2 && filter != null) {
            f.append(" AND t.bp_bezahlt IN (-1");
            for (int i = 0; i < filter.length; i++)
                if (filter[i]) {
                    f.append(", ?");
                    a.add(i);
                }
            f.append(")");
        }
        return f.toString();
    }

    /**
     * Groups of the pay screen: _id, anzahl, p_name, produkt_id, p_preis, bestellung, p_preis_tmp (the adapter
     * reads the children by columns 3, 5 and 6); sorted by order (sort 0) a group holds one order's lines.
     */
    public Cursor Produktegruppiert(int where, int sort, int mode, boolean zahlen, boolean[] filter, String tmpSuffix) {
        ArrayList<Object> a = new ArrayList<>();
        // Groups by product and free price, and by order for sort 0; new lines show order -1.
        // Sorted by order, then by first line.
        return bdb().rawQuery("SELECT MIN(t._id) AS _id, COUNT(*) AS anzahl, produkte.p_name AS p_name, t._bp_produkt AS produkt_id, SUM("
                + linePrice(zahlen) + ") AS p_preis, COALESCE(t._bp_bestellung, -1) AS bestellung, t.p_preis_tmp FROM " + tmp(tmpSuffix)
                + " t JOIN produkte ON produkte._id=t._bp_produkt LEFT JOIN rabatte ON rabatte._id=t._ba_rabatte WHERE " + payFilter(where, mode, filter, a)
                + " GROUP BY t._bp_produkt, t.p_preis_tmp" + (sort == 0 ? ", t._bp_bestellung" : "") + " ORDER BY t._bp_bestellung, MIN(t._id)", args(a.toArray()));
    }

    /**
     * Lines of one group: 0 _id, 1 p_name, 2 p_preis (line price), 3 bp_bezahlt, 4 bp_bearbeitet, 5 ba_rabatte,
     * 6 ba_bezahlart, 7 ba_stornogrund, 8 bp_kommentar, 9 _bp_bestellung, 10 produkt_option_id (the option set), 11 _ba_rabatte.
     */
    public Cursor Produkte_Childs(int produktId, int bestellung, int where, int mode, boolean zahlen, boolean[] filter, Float preisTmp, String tmpSuffix) {
        ArrayList<Object> a = new ArrayList<>();
        a.add(produktId);
        String sql = "SELECT t._id, produkte.p_name, " + linePrice(zahlen) + " AS p_preis, t.bp_bezahlt, t.bp_bearbeitet,"
                + " rabatte.ra_name AS ba_rabatte, bezahlart.ba_name AS ba_bezahlart, stornogrund.sg_name AS ba_stornogrund, t.bp_kommentar,"
                + " t._bp_bestellung, t._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, t._ba_rabatte FROM " + tmp(tmpSuffix)
                + " t JOIN produkte ON produkte._id=t._bp_produkt LEFT JOIN rabatte ON rabatte._id=t._ba_rabatte"
                + " LEFT JOIN bezahlart ON bezahlart._id=t._ba_bezahlart LEFT JOIN stornogrund ON stornogrund._id=t._ba_stornogrund"
                + " WHERE t._bp_produkt=? AND " + payFilter(where, mode, filter, a);
        if (bestellung >= 0) {
            // Bound values are text; CAST makes the comparison numeric, since the COALESCE result
            // has no column affinity.
            sql += " AND COALESCE(t._bp_bestellung, -1)=CAST(? AS INTEGER)";
            a.add(bestellung);
        }
        if (preisTmp == null) {
            sql += " AND t.p_preis_tmp IS NULL";
        } else {
            sql += " AND t.p_preis_tmp=?";
            a.add(preisTmp);
        }
        return bdb().rawQuery(sql + " ORDER BY t._id", args(a.toArray()));
    }

    /** Sum of the lines to pay (column 0) and their count. */
    public Cursor ProdukteSumme(int where, int mode, boolean zahlen, boolean[] filter, String tmpSuffix) {
        ArrayList<Object> a = new ArrayList<>();
        // No lines give a sum of 0 through COALESCE.
        return bdb().rawQuery("SELECT COALESCE(SUM(" + linePrice(zahlen) + "), 0), COUNT(*) FROM " + tmp(tmpSuffix)
                + " t JOIN produkte ON produkte._id=t._bp_produkt LEFT JOIN rabatte ON rabatte._id=t._ba_rabatte WHERE " + payFilter(where, mode, filter, a), args(a.toArray()));
    }
}
