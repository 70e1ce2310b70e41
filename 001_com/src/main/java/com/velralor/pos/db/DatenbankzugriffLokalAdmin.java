/*
 * Admin-mode data access over the local _tmp tables, kept as one lazily created instance whose
 * static mDb helper is also used by the static currency methods, so getInstance or
 * getInstanceAndReset must run before anything touches the database. Insert, update and delete
 * methods write rows through mDb and then call notifyChange on CONTENT_URI or one of the
 * product-option URIs, so cursor loaders re-query. Update methods that take a drag-sort adapter
 * first replay the on-screen reordering into the order column through saveOrder or
 * saveOrderVariant, inside the same transaction as the field update. The check methods report
 * whether rows are referenced: 0 or 1 for one id, and a signed or 0/1 summary when given -1.
 * copyDB gathers cursors from the _tmp tables or from an external database file and hands them,
 * with the open file, to CopyDB.copyDB.
 */
package com.velralor.pos.db;

import app.log.AppLog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import com.velralor.pos.common.PreisRunden;
import com.mobeta.android.dslv.DragSortCursorAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import android.database.sqlite.SQLiteConstraintException;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import java.security.SecureRandom;
import android.app.Activity;
import app.log.DeviceHelper;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.POSState;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.pos.common.CBenutzerInfo;
import com.velralor.pos.common.CBezahlartInfo;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.CGangInfo;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.CHappyHourInfo;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CKundenInfo;
import com.velralor.pos.common.CMasterProduktOptionen;
import com.velralor.pos.common.CHHPriceInfo;
import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.CProduktOptionInfo;
import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.CStornogrundInfo;
import com.velralor.pos.common.CZielInfo;
import com.velralor.pos.common.CZielgruppenInfo;
import android.provider.BaseColumns;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;


/**
 * Admin-side reads and writes on the _tmp tables through mDb. Changes are announced through ctx on
 * CONTENT_URI, or on CONTENT_URI_PRODUKT_OPTIONEN for new product options.
 */
// This excerpt covers the database access for product options, target groups and targets
// in the local admin database: existence checks, cleanup of option data, and cloning of
// option links onto products. It uses the shared database handle declared below.
/**
 * Diese Klasse stellt die Methoden für den Zugriff auf die lokale Datenbank
 * im Managementmode zur Verfügung.
 */
public class DatenbankzugriffLokalAdmin {
    /**
     * Log tag for the methods that log through TAG; most other methods pass the same text as a
     * literal instead.
     */
    private static final String TAG = "DatenbankzugriffLokalAd";

    /**
     * The one shared instance. getInstance or getInstanceAndReset create it, and destroySingleton
     * clears it. Its methods are instance methods, but they all work on the static mDb.
     */
    private static DatenbankzugriffLokalAdmin instance;
	    /**
	     * Database helper shared by every instance and by the static methods. It is assigned only
	     * while it is null. After destroySingleton has closed it, the same object is kept and
	     * reopened by the next getInstance call rather than fetched again.
	     */
	    private static OrderUpDBLokalAdmin mDb;
	    /**
	     * Context passed by the call that created the instance; later getInstance calls with
	     * another context do not replace it. It supplies the ContentResolver for every
	     * notification and the external path used by copyDB.
	     */
	    private Context ctx;

    /**
     * Path segments appended to AUTHORITY_URI to build the two product-option notification URIs
     * further down.
     */
    public static final String PRODUK_OPTIONEN = "produkt_optionen";
    public static final String PRODUK_OPTIONEN_GRUPPE = "produkt_optionen_gruppe";


    /**
     * Tears down the singleton. instance and selectedLocale are cleared only if an instance
     * existed, but the helper is closed in either case. mDb itself stays assigned, so a later
     * getInstance reuses that object.
     */
    public static void destroySingleton() {
        if (instance != null) {
            selectedLocale = null;
            instance = null;
        }
        schliessen();
    }

    /**
     * Returns the shared instance and creates it on first use. Every call, not only the first,
     * re-reads the Waehrung configuration row, so selectedLocale follows the latest saved
     * currency. The helper is requested with false as its second argument, which is the only
     * difference from getInstanceAndReset.
     */
    public static synchronized DatenbankzugriffLokalAdmin getInstance(Context context) {
        if (instance == null) {
            instance = new DatenbankzugriffLokalAdmin(context);
            // On the very first call mDb is still null, so this does nothing. It only reopens the
            // database when a helper survived an earlier destroySingleton.
            DatenbankzugriffLokalAdmin.oeffnen();
        }
        // The helper is looked up once and then kept for the life of the class, whatever context
        // later calls pass in.
        if (mDb==null) mDb = OrderUpDBLokalAdmin.getInstance(context,false);

        getWaehrung_tmp();
        return instance;
    }

    /**
     * Same as getInstance, but asks OrderUpDBLokalAdmin for its helper with true as the second
     * argument. That flag reaches the helper lookup only while mDb is still null. If a helper is
     * already held, it is used unchanged.
     */
    public static synchronized DatenbankzugriffLokalAdmin getInstanceAndReset(Context context) {
        if (instance == null) {
            instance = new DatenbankzugriffLokalAdmin(context);
            DatenbankzugriffLokalAdmin.oeffnen();
        }
        if (mDb==null) mDb = OrderUpDBLokalAdmin.getInstance(context,true);

        getWaehrung_tmp();
        return instance;
    }

    private DatenbankzugriffLokalAdmin(Context context) {
        this.ctx = context;
    }

    /**
     * Returns the next free value for an order column: MAX(orderfield) + 1, or 0 when the table is
     * empty. Example: existing orders 0, 3 and 7 give 8. table and orderfield are concatenated
     * into the SQL, so they must be fixed column names and never user input. Any exception is
     * swallowed and yields 0.
     */
    private int getNewOrder(String table, String orderfield){

        Cursor c;
        int neueOrder = 0;
        Integer max = 0;
        Integer cnt = 0;
        try {
            SQLiteDatabase sqld = mDb.getReadableDatabase();
            c = sqld.rawQuery(
                    "SELECT MAX(" + orderfield + "), COUNT(*) FROM " + table
                    , null);
            // COUNT is checked first because MAX over an empty table is NULL, and getInt on NULL
            // returns 0. Without this check the first row would get 1 instead of 0.
            if (c.moveToFirst()){
                cnt = c.getInt(1);
                if (cnt > 0) {
                    max = c.getInt(0);
                    neueOrder = max + 1;
                }
            }
            c.close();

        } catch (Exception e) {
        }

        return neueOrder;
    }

    /**
     * Reads the order value of the row whose _id is Id[0], or 0 when no row matches. There is no
     * try block, so database errors propagate to the caller; in saveOrder and saveOrderVariant
     * that is their own catch.
     */
    private Integer getOrderFromId(String table, String orderfield, String[] Id) {
        Integer o = 0;

        Cursor c;
        SQLiteDatabase sqld = mDb.getReadableDatabase();
        c = sqld.rawQuery("SELECT " + orderfield + " FROM " + table + " WHERE _id=?", Id);
        if (c.moveToFirst()) {
            o = c.getInt(0);
        }
        c.close();

        return o;
    }


    /**
     * Returns the secondary currency name from the newest Waehrung2 configuration row (highest
     * _id). Returns an empty string when no such row exists or the query fails. Unlike
     * getWaehrung_tmp, it leaves selectedLocale untouched.
     */
    public static String getWaehrung2_tmp(){
        String Waehrung="";
        try {
            Cursor c = mDb.getReadableDatabase().rawQuery(
                    "SELECT konfiguration_tmp.k_konfigurations_wert, " +
                            "konfiguration_tmp.k_konfigurations_wert_opt FROM " +
                            "konfiguration_tmp" +
                            " WHERE konfiguration_tmp.k_konfigurations_typ=?" +
                            "ORDER BY _id DESC",
                    new String[]{"Waehrung2"});
            if (c.moveToFirst()) {
                Waehrung = c.getString(0);
            }
            c.close();
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
        return Waehrung;
    }

    /**
     * Locale taken from the optional value of the newest Waehrung row. getWaehrung_tmp sets it on
     * every call that finds such a row. It keeps its previous value when no row is found, and
     * destroySingleton sets it to null.
     */
    public static Locale selectedLocale;

    /**
     * Returns the primary currency name from the newest Waehrung row. As a side effect, it parses
     * that row's optional value into selectedLocale with PreisRunden.stringToLocale. Returns an
     * empty string when no row exists or the query fails.
     */
    public static String getWaehrung_tmp(){
        String Waehrung2="";
        try {
            Cursor c = mDb.getReadableDatabase().rawQuery(
                    "SELECT konfiguration_tmp.k_konfigurations_wert, " +
                            "konfiguration_tmp.k_konfigurations_wert_opt FROM " +
                            "konfiguration_tmp" +
                            " WHERE konfiguration_tmp.k_konfigurations_typ=?" +
                            "ORDER BY _id DESC",
                    new String[]{"Waehrung"});
            if (c.moveToFirst()) {
                Waehrung2 = c.getString(0);
                selectedLocale=PreisRunden.stringToLocale(c.getString(1));
            }
            c.close();
        } catch (SQLiteException e) {
            AppLog.exception(TAG, e);

        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
        return Waehrung2;
    }

    /**
     * Closes the shared helper if there is one; close errors are only logged. mDb is not set to
     * null here.
     */
    public static void schliessen() {
        if (mDb != null) {
            try {
                mDb.close();
            } catch (Exception e) {
                AppLog.exception(TAG, e);
            }
        }
    }

    /**
     * Forces the helper to open its database by requesting the readable handle. Does nothing while
     * mDb is null.
     */
    public static void oeffnen() {
        if (mDb !=null) {
            try {
                mDb.getReadableDatabase();
            } catch (Exception e) {
                AppLog.exception(TAG, e);
            }
        }
    }

    /**
     * Writes a drag-sort reordering back to the order column of table. The adapter's
     * cursor-position list gives a position p for each list index i. For every index where p
     * differs from i, the row with id getItemId(p) gets the order value currently stored for the
     * row with id getItemId(i). All new values are collected before any update, so no read sees an
     * order already changed in this pass. The method opens no transaction of its own; callers wrap
     * it in theirs.
     */
    private void saveOrder(String table, String orderField, DragSortCursorAdapter adapter, String queryId ){

        // Without an adapter there is nothing to replay, but the caller's field update still runs.
        if (adapter == null) return;

        ArrayList<Integer> cpos = adapter.getCursorPositions();
        try {

            AppLog.info(TAG, "saveOrder() Start, Table: " + table + " Field: " + orderField + " hasStableID: " + adapter.hasStableIds());

            // Keyed by row id, so when the same id is queued twice the later order value wins.
            HashMap<Long, Integer> neueOrder = new HashMap();

            for (Integer i = 0; i < cpos.size(); i++) {
                Integer p = cpos.get(i);
                // Null entries in the position list are skipped. An index whose position equals
                // the index has not moved and keeps its order.
                if (p!=null) {
                    if (!p.equals(i)) {
                        long itemId = adapter.getItemId(p);
                        String[] productId = {String.valueOf(itemId)};
                        // Example: if getItemId(p) is row 5 and getItemId(i) is row 9 with order
                        // 4, row 5 is queued to receive 4. The value is read now, before any write
                        // in this method.
                        Integer o = getOrderFromId(table, orderField, new String[]{String.valueOf(adapter.getItemId(i))});
                        neueOrder.put(itemId, o);
                        // When queryId is given, it runs with the moved row's id. The first column
                        // of its first result is taken as the _id of a linked row, which gets the
                        // same order so it stays next to the moved row. UpdateProdukt passes the
                        // happy-hour lookup here.
                        if (queryId!=null){
                            Cursor c= mDb.getReadableDatabase().rawQuery(queryId, productId);
                            if (c.moveToFirst()) {
                                Long _id = c.getLong(0);
                                neueOrder.put(_id, o);
                            }
                            c.close();
                        }


                    }
                }
            }
            // Only now are the queued values written, one update per id. An exception stops the
            // remaining writes and is logged, not rethrown, so the caller carries on with the
            // writes made so far.
            if (neueOrder.size() > 0) {
                for (Map.Entry<Long, Integer> unsortEntry : neueOrder.entrySet()) {
                    Long key = unsortEntry.getKey();
                    Integer value = unsortEntry.getValue();
                    ContentValues cv = new ContentValues();
                    cv.put(orderField, value);
                    mDb.getWritableDatabase().update(table, cv, "_id=?", new String[] { String.valueOf(key) });
                }
            }
            AppLog.info(TAG, "saveOrder() End, Table: "+table+ " Field: " + orderField);
        }catch (Exception e){
            AppLog.exception(TAG,e);
        }
    }

    /**
     * Variant of saveOrder for product rows. Order values are collected exactly as in saveOrder,
     * but when they are written, a row that belongs to a product template moves all rows of that
     * template together.
     */
    private void saveOrderVariant(String table, String orderField, DragSortCursorAdapter adapter, String queryId ){

        if (adapter == null) return;

        ArrayList<Integer> cpos = adapter.getCursorPositions();
        try {

            AppLog.info(TAG, "saveOrder() Start, Table: " + table + " Field: " + orderField + " hasStableID: " + adapter.hasStableIds());

            HashMap<Long, Integer> neueOrder = new HashMap();

            for (Integer i = 0; i < cpos.size(); i++) {
                Integer p = cpos.get(i);
                if (p!=null) {
                    if (!p.equals(i)) {
                        long itemId = adapter.getItemId(p);
                        String[] productId = {String.valueOf(itemId)};
                        Integer o = getOrderFromId(table, orderField, new String[]{String.valueOf(adapter.getItemId(i))});
                        neueOrder.put(itemId, o);
                        if (queryId!=null){
                            Cursor c= mDb.getReadableDatabase().rawQuery(queryId, productId);
                            if (c.moveToFirst()) {
                                Long _id = c.getLong(0);
                                neueOrder.put(_id, o);
                            }
                            c.close();
                        }
                    }
                }
            }
            if (neueOrder.size() > 0) {
                for (Map.Entry<Long, Integer> unsortEntry : neueOrder.entrySet()) {
                    Long key = unsortEntry.getKey();
                    Integer value = unsortEntry.getValue();
                    ContentValues cv = new ContentValues();
                    cv.put(orderField, value);
                    //Check if attributes from a variant has to be stored. In this case the _id is replaced with the variant
                    long product_template_id = getProduct_tmpl_id(key);
                    // getProduct_tmpl_id returns 0 for plain products. For a variant (template id
                    // > 0), the value is written to every row sharing that template id and the
                    // single-row update is skipped, so all variants of one template keep a common
                    // order.
                    if (product_template_id >0){
                        mDb.getWritableDatabase().update(table, cv, "_product_tmpl_id=?", new String[] { String.valueOf(product_template_id) });
                        continue;
                    }
                    mDb.getWritableDatabase().update(table, cv, "_id=?", new String[] { String.valueOf(key) });
                }
            }
            AppLog.info(TAG, "saveOrder() End, Table: "+table+ " Field: " + orderField);
        }catch (Exception e){
            AppLog.exception(TAG,e);
        }
    }
    /**
     * Deletes the user row with this _id and notifies CONTENT_URI. An unknown id deletes nothing,
     * but observers are still notified. Errors are logged, not thrown.
     */
    public void  DeleteBenutzer(long Userid){
        try {
            mDb.getWritableDatabase().delete("user_tmp", "user_tmp._id = ?", new String[]{String.valueOf(Userid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes one payment type by _id and notifies CONTENT_URI. Only bezahlart_tmp is changed
     * here; rows in other tables that refer to this id keep their reference.
     */
    public void  DeleteBezahlart(long Bezahlartid){
        try {
            mDb.getWritableDatabase().delete("bezahlart_tmp", "bezahlart_tmp._id = ?", new String[]{String.valueOf(Bezahlartid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes one production location by _id. Products and target groups that point at it keep
     * their reference; checkErzeugerInProdukt and checkErzeugerInZielgruppe detect such dangling
     * ids.
     */
    public void  DeleteErzeuger(long Erzeugerid){
        try{
            mDb.getWritableDatabase().delete("erzeugerstandort_tmp", "erzeugerstandort_tmp._id = ?", new String[] {String.valueOf(Erzeugerid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes one course row by _id and notifies CONTENT_URI. A failure is logged and the method
     * returns normally.
     */
    public void  DeleteGang(long Gangid){
        try{
            mDb.getWritableDatabase().delete("gang_tmp", "gang_tmp._id = ?", new String[] {String.valueOf(Gangid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes one device by _id. Production locations that still name it in _e_geraete_id are left
     * unchanged; checkGeraeteInErzeuger compares those references with the devices that remain.
     */
    public void  DeleteGeraete(long Geraeteid){
        try{
            mDb.getWritableDatabase().delete("geraete_tmp", "geraete_tmp._id = ?", new String[] {String.valueOf(Geraeteid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes one happy-hour definition by _id. Product rows whose _p_happyhour_id points to it
     * are not changed here; checkHappyhourInProdukt reports such references.
     */
    public void  DeleteHappyHour(long Hhid){
        try{
            mDb.getWritableDatabase().delete("happyhour_tmp", "happyhour_tmp._id = ?", new String[] {String.valueOf(Hhid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes one customer by _id and notifies CONTENT_URI, whether or not a row matched.
     */
    public void  DeleteKunden(long Kundenid) {
        try {
            mDb.getWritableDatabase().delete("kunden_tmp", "kunden_tmp._id = ?", new String[]{String.valueOf(Kundenid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes one printer by _id. Production locations keep their _e_printer_id, which
     * checkPrinterInErzeuger compares with the printers that remain.
     */
    public void  DeletePrinter(long Printerid) {
        try {
            mDb.getWritableDatabase().delete("printer_tmp", "printer_tmp._id = ?", new String[]{String.valueOf(Printerid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    /**
     * Deletes a product together with its happy-hour row, its option master with groups and links,
     * and the product options whose main product is Prodartid. With artId > 0 it deletes every
     * variant of that template instead of the single product. All steps run in one transaction, so
     * an exception in any step rolls the whole delete back when endTransaction runs in finally.
     */
    public void  DeleteProdukt(long Prodartid, long artId) {
        try {
            mDb.getWritableDatabase().beginTransaction();

            // Finds the separate happy-hour row. The inner query reads the product's
            // _p_happyhour_produkt_id; the outer query returns that row only if it has a
            // happy-hour id > 0 and a non-null price. The code reads column 0 of the result as
            // that row's _id.
            Cursor c=mDb.getReadableDatabase().rawQuery("SELECT *" +
                    " FROM produkte_tmp, (SELECT "+
                    "produkte_tmp._p_happyhour_produkt_id AS p_id, "+
                    "produkte_tmp._p_happyhour_id AS hh_id, "+
                    "produkte_tmp.p_order AS hh_order " +
                    "FROM produkte_tmp WHERE "+
                    "produkte_tmp._id=?" +
                    ") AS query WHERE "+
                    "produkte_tmp._id=query.p_id AND "+
                    "produkte_tmp._p_happyhour_id>0 AND "+
                    "produkte_tmp.p_preis IS NOT NULL"
                    ,new String[]{String.valueOf(Prodartid)});

            // The happy-hour row is removed first; the product row itself is deleted further down.
            if (c.moveToFirst()){
                //remove the Product from the products table
                mDb.getWritableDatabase().delete("produkte_tmp", "produkte_tmp._id=?", new String[] {String.valueOf(c.getLong(0))});
            }

            c.close();
            // Same combined view as getProdukt: one row per plain product, and one row per
            // template with its attribute count. Only column 7, the master option id, is used
            // here.
            c=mDb.getReadableDatabase().rawQuery(
                    "SELECT * FROM ( " +
                            "SELECT p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, " +
                            "_p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, " +
                            "p_verfuegbarkeit AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, " +
                            "p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, " +
                            "p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id" +
                            ", 0 AS attribute_cnt, produkte_tmp._id AS __id " +
                            "FROM produkte_tmp " +
                            "WHERE (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) " +

                            "UNION " +
                            //create results from variants
                            "SELECT p_name AS Name, p_kurzname AS KurzName, p_preis-p_price_extra AS Preis, " +
                            "_p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, " +
                            "MAX(p_verfuegbarkeit) AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, " +
                            "p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, " +
                            "p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id" +
                            ", COUNT(_product_tmpl_id) AS attribute_cnt, produkte_tmp._id " +
                            "AS __id FROM produkte_tmp " +
                            "WHERE _product_tmpl_id>0 " +
                            "GROUP BY _product_tmpl_id" +
                            ") WHERE __id=?"
                    ,new String[]{String.valueOf(Prodartid)});
            if (c.moveToFirst()){
                long optionId = c.getLong(7);
                // cleanAllProduktOptionen opens its own transaction, which nests inside this one.
                // If the nested transaction ends without being marked successful, the outer one is
                // rolled back as well when it ends.
                if (optionId >0) cleanAllProduktOptionen(optionId);
            }
            c.close();

            // With a template id, every row of the template is deleted in one statement; otherwise
            // only the row with Prodartid is deleted.
            if (artId > 0) {
                mDb.getWritableDatabase().delete("produkte_tmp", "produkte_tmp._product_tmpl_id=?", new String[]{String.valueOf(artId)});
            }else {
                mDb.getWritableDatabase().delete("produkte_tmp", "produkte_tmp._id=?", new String[]{String.valueOf(Prodartid)});
            }

            // Product options attached to this product through _po_hauptprodukt_id are deleted
            // with it.
            mDb.getWritableDatabase().delete("produkt_optionen_tmp", "produkt_optionen_tmp._po_hauptprodukt_id=?", new String[]{String.valueOf(Prodartid)});

            // Reached only when every statement above succeeded. The notification follows; the
            // commit itself happens in finally.
            mDb.getWritableDatabase().setTransactionSuccessful();

            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }finally{
            try {
                // Always ends the transaction. It commits if setTransactionSuccessful was reached
                // and rolls back otherwise. Errors while ending are ignored.
                mDb.getWritableDatabase().endTransaction();
            }catch(Exception e){
                //do nothing
            }
        }
    }

    public void DeleteProduktOption(long Prodoptid){
        try {
            mDb.getWritableDatabase().delete("produkt_optionen_tmp", "produkt_optionen_tmp._id = ?", new String[]{String.valueOf(Prodoptid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch (Exception e){
            AppLog.exception(TAG, e);
        }
    }

    public void DeleteProduktgruppe(long Prodgruppeid){
        try {
            mDb.getWritableDatabase().delete("produktgruppen_tmp", "produktgruppen_tmp._id = ?", new String[]{String.valueOf(Prodgruppeid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch (Exception e){
            AppLog.exception(TAG, e);
        }
    }
    /**
     * Content-provider authority shared by every notification URI of this class.
     */
    public static final String AUTHORITY = "com.velralor";
    public static final String CONTENT_PATH="lokaldb";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	// Die URI um auf den ContentProvider zuzugreifen
	    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);

    /**
     * Notified when option groups are created, renamed, copied or deleted, and when a product gets
     * a new master.
     */
    public static final Uri CONTENT_URI_PRODUK_OPTIONEN_GRUPPE  = Uri.withAppendedPath(AUTHORITY_URI,PRODUK_OPTIONEN_GRUPPE);
    /**
     * Notified when option links or their order change, and after option groups are copied.
     */
    public static final Uri CONTENT_URI_PRODUKT_OPTIONEN = Uri.withAppendedPath(AUTHORITY_URI, PRODUK_OPTIONEN);

    /**
     * Ids of the order-option rows attached to unpaid order items (bp_bezahlt=0). The join uses
     * the item's _ba_bestellungen_produkte_produkte_optionen value.
     */
    public static final String SELECT_BESTELLUNGEN_PRODUKTE_OPTIONEN_ID=
            "SELECT bestellungen_produkte_optionen._id " +
            " AS _id " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen_produkte_optionen" +
            " ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";


    /**
     * Ids of the product-option rows that unpaid order items reference directly by _id.
     */
    public static final String SELECT_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN_ID=
            "SELECT bestellungen_produkte_produkte_optionen._id " +
                    " AS _id " +
                    "FROM bestellungen_produkte" +
                    " JOIN bestellungen_produkte_produkte_optionen" +
                    " ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" +
                    " WHERE bestellungen_produkte.bp_bezahlt=0";

    /**
     * Ids of all unpaid order items.
     */
    public static final String SELECT_BESTELLUNGEN_PRODUKTE_ID=
            "SELECT _id" +
            " FROM bestellungen_produkte" +
            " WHERE bp_bezahlt=0";

    /**
     * Ids of the orders that still contain at least one unpaid item. DISTINCT reduces an order
     * with several such items to one row.
     */
    public static final String SELECT_BESTELLUNGEN_ID=
            "SELECT DISTINCT " +
            "bestellungen._id AS _id" +
            " FROM bestellungen_produkte" +
            " JOIN bestellungen" +
            " ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    /**
     * Full rows of the orders with at least one unpaid item, one row per order. copyDB runs the
     * same statement inline on the external database.
     */
    private static final String SELECT_BESTELLUNGEN =
            "SELECT DISTINCT " +
            "bestellungen.* " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen" +
            " ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    /**
     * Full order-option rows of unpaid items, using the same join as
     * SELECT_BESTELLUNGEN_PRODUKTE_OPTIONEN_ID. copyDB issues an identical query inline.
     */
    private static final String SELECT_BESTELLUNGEN_PRODUKTE_OPTIONEN=
            "SELECT " +
            "bestellungen_produkte_optionen.* " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen_produkte_optionen" +
            " ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    /**
     * Full product-option rows referenced by unpaid items. copyDB issues an identical query
     * inline.
     */
    private static final String SELECT_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN=
            "SELECT " +
            "bestellungen_produkte_produkte_optionen.* " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen_produkte_produkte_optionen" +
            " ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    /**
     * Every column of every unpaid order item.
     */
    private static final String SELECT_BESTELLUNGEN_PRODUKTE =
            "SELECT * " +
            "FROM bestellungen_produkte WHERE " +
                    "bp_bezahlt=0";

    /**
     * Transfer modes for copyDB's transmitMode; copyDB itself tests the literal values. 0 reads
     * the _tmp tables, 2 opens the named external file read-write, and 3 opens it read-only. For
     * any other value, such as 4, copyDB gathers no cursors.
     */
    public static final int COPY_TMP_TO_REAL=0;
    public static final int COPY_LAST_TO_REAL_TMP=2;
    public static final int COPY_LAST_TO_TMP=3;
    public static final int COPY_LAST_TO_TMP_OLD=4;

    /**
     * Progress listener held only while copyDB runs. It is set on entry and cleared before the
     * method returns on its normal path.
     */
    private OnCopyDBProgressListener mCopyDBProgressListener;
	
	    /**
	     * Receives progress values during the copy; copyDB refuses to start without one.
	     */
	    public interface OnCopyDBProgressListener{
        void OnCopyDBProgress(int progress);
    }


	/********************************************************************************************************************************/
	/******************************************************** Rabatte ***************************************************************/
	/********************************************************************************************************************************/
	public long InsertRabatte(String name, float rabatt) {
		// Returns the new discount's _id, or -1 when the insert fails or an exception is caught.
		// Its order is MAX(ra_order) + 1, so it lands at the end of the list; the first discount
		// in an empty table gets 0.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("ra_name", name);
			args.put("ra_wert", rabatt);
			args.put("ra_order", getNewOrder("rabatte_tmp", "ra_order"));
			id = mDb.getWritableDatabase().insert("rabatte_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/**
	 * Deletes one discount by _id and notifies CONTENT_URI. The remaining order values keep their
	 * gaps.
	 */
	public void DeleteRabatte(long id) {
		try {
			mDb.getWritableDatabase().delete("rabatte_tmp", "rabatte_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/******************************************************** Stornogrund ***********************************************************/
	/********************************************************************************************************************************/
	public long InsertStornogrund(String name) {
		// Same pattern as InsertRabatte for cancel reasons: the row is appended through
		// getNewOrder, and the method returns its _id or -1. sg_schwund is not set here;
		// UpdateStornogrund writes it.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("sg_name", name);
			args.put("sg_order", getNewOrder("stornogrund_tmp", "sg_order"));
			id = mDb.getWritableDatabase().insert("stornogrund_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/**
	 * Deletes one cancel reason by _id. A failure is logged, not thrown.
	 */
	public void DeleteStornogrund(long id) {
		try {
			mDb.getWritableDatabase().delete("stornogrund_tmp", "stornogrund_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/******************************************************* Zielgruppen ************************************************************/
	/********************************************************************************************************************************/
	public long InsertZielgruppen(String name) {
		// Creates a visible target group (zg_hide 0) at the end of the order and returns its _id
		// or -1. No production location is set yet; UpdateZielgruppen assigns it.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("zg_name", name);
			args.put("zg_order", getNewOrder("ziel_gruppen_tmp", "zg_order"));
			args.put("zg_hide", 0);
			id = mDb.getWritableDatabase().insert("ziel_gruppen_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/**
	 * Deletes one target group by _id. Targets that point to it keep their _z_ziel_gruppe, which
	 * checkZielgruppeInZiel compares with the visible groups.
	 */
	public void DeleteZielgruppen(long id) {
		try {
			mDb.getWritableDatabase().delete("ziel_gruppen_tmp", "ziel_gruppen_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/************************************************************ Druckziele ********************************************************/
	/********************************************************************************************************************************/
	public long InsertZiel(String name, int size, long printerNr, int split) {
		// Creates a visible target (z_hide 0) at the end of the order and returns its _id or -1.
		// The printerNr argument is stored in _z_ziel_gruppe, the column UpdateZiel fills from its
		// ziel_gruppe argument. split is stored as given; only UpdateZiel rejects split > size.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("z_name", name);
			args.put("z_size", size);
			args.put("z_split", split);
			args.put("z_hide", 0);
			args.put("_z_ziel_gruppe", printerNr);
			args.put("z_order", getNewOrder("ziel_tmp", "z_order"));
			id = mDb.getWritableDatabase().insert("ziel_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/**
	 * Deletes one target by _id and notifies CONTENT_URI.
	 */
	public void DeleteZiel(long id) {
		try {
			mDb.getWritableDatabase().delete("ziel_tmp", "ziel_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/***************************************************** Bezahlarten **************************************************************/
	/********************************************************************************************************************************/
	public long InsertBezahlart(String name) {
		// Creates a payment type and returns its _id or -1. Its order is one above the next free
		// value: with orders up to 4, getNewOrder gives 5 and 6 is stored. An empty table yields
		// 1, which leaves 0 for the row that UpdateBezahlart pins there.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("ba_name", name);
			args.put("ba_order", getNewOrder("bezahlart_tmp", "ba_order") + 1);
			id = mDb.getWritableDatabase().insert("bezahlart_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/*************************************************** Erzeugerstandorte **********************************************************/
	/********************************************************************************************************************************/
	public long InsertErzeuger(final String name, int mode, final long printerId, Long geraete_id) {
		// Creates a production location and returns its _id or -1. A null geraete_id is stored as
		// NULL, while UpdateErzeuger writes 0 for null; checkGeraeteInErzeuger treats both as no
		// device.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("e_name", name);
			args.put("e_mode", mode);
			args.put("_e_printer_id", printerId);
			args.put("_e_geraete_id", geraete_id);
			args.put("e_order", getNewOrder("erzeugerstandort_tmp", "e_order"));
			id = mDb.getWritableDatabase().insert("erzeugerstandort_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/********************************************************* Geraete **************************************************************/
	/********************************************************************************************************************************/
	public long InsertGeraete(final String name, int mode, int timeout, boolean lagerort) {
		// Creates a device and returns its _id or -1. Devices have no order column, so nothing is
		// appended. Type and retail target are left to UpdateGeraete.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("g_name", name);
			args.put("g_mode", mode);
			args.put("g_timeout", timeout);
			args.put("g_lagerort", lagerort);
			id = mDb.getWritableDatabase().insert("geraete_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/***************************************************** printers *****************************************************************/
	/********************************************************************************************************************************/
	public long InsertPrinter(final String name, final String addr) {
		// Creates a printer with name and address at the end of the printer order and returns its
		// _id or -1. The other printer settings are left to UpdatePrinter.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("pr_name", name);
			args.put("pr_addr", addr);
			args.put("pr_order", getNewOrder("printer_tmp", "pr_order"));
			id = mDb.getWritableDatabase().insert("printer_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/**************************************************** produktgruppen ************************************************************/
	/********************************************************************************************************************************/

	public long InsertProduktgruppe(final String name, float steuer) {
		// Creates a product category with its tax rate, appended by pg_order, and returns its _id
		// or -1. Colour and symbol are set later through UpdateProduktgruppe.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("pg_name", name);
			args.put("pg_steuer", steuer);
			args.put("pg_order", getNewOrder("produktgruppen_tmp", "pg_order"));
			id = mDb.getWritableDatabase().insert("produktgruppen_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/********************************************************* gang *****************************************************************/
	/********************************************************************************************************************************/
	public long InsertGang(final String name) {
		// Creates a course appended by g_order and returns its _id or -1.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("g_name", name);
			args.put("g_order", getNewOrder("gang_tmp", "g_order"));
			id = mDb.getWritableDatabase().insert("gang_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************** kunden ****************************************************************/
	/********************************************************************************************************************************/
	public long InsertKunden(String name) {
		// Creates a customer with only a name and returns its _id or -1. UpdateKunden fills in the
		// other fields.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("k_name", name);
			id = mDb.getWritableDatabase().insert("kunden_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************* happy hours ************************************************************/
	/********************************************************************************************************************************/
	public long InsertHappyHour(String name) {
		// Creates a happy hour that is enabled on all seven days, with empty from and to values,
		// and returns its _id or -1. UpdateHappyHour sets the real times.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("hh_name", name);
			args.put("hh_from", "");
			args.put("hh_to", "");
			args.put("hh_day_mon", 1);
			args.put("hh_day_tue", 1);
			args.put("hh_day_wed", 1);
			args.put("hh_day_thu", 1);
			args.put("hh_day_fri", 1);
			args.put("hh_day_sat", 1);
			args.put("hh_day_sun", 1);
			args.put("hh_from_sec", "");
			args.put("hh_to_sec", "");
			id = mDb.getWritableDatabase().insert("happyhour_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************** produkte **************************************************************/
	/********************************************************************************************************************************/
	public long InsertProdukt(
			String name,
			String kurzname,
			Float price,
			long pg_id,
			long ez_id,
			boolean mwst,
			float steuer,
			boolean favoriten,
			boolean erzeugerstandort_zg_based,
			boolean kein_umsatz,
			Float price_low,
			Float price_high,
			Float price_scale_fac,
			Float steuer_secondary,
			Float preis_tara) {

		// Creates a product and returns its _id or -1. The mwst argument is stored as
		// p_verfuegbarkeit. p_aktiv is set to 3, the value the check methods filter on;
		// setProduktHappHour creates its happy-hour rows with 2. Null Float arguments are stored
		// as NULL.
		long id = -1;
		try {

			ContentValues args = new ContentValues();
			args.put("p_name", name);
			args.put("p_kurzname", kurzname);
			args.put("p_preis", price);
			args.put("_p_produktgruppe_id", pg_id);
			args.put("_p_erzeugerstandort_id", ez_id);
			args.put("p_erzeugerstandort_zg_based", erzeugerstandort_zg_based);
			args.put("p_kein_umsatz", kein_umsatz);
			args.put("p_preis_low", price_low);
			args.put("p_preis_high", price_high);
			args.put("p_preis_scale_fac", price_scale_fac);
			args.put("p_tara", preis_tara);
			args.put("p_verfuegbarkeit", mwst);
			args.put("p_steuer", steuer);
			args.put("p_steuer_sec", steuer_secondary);
			args.put("p_favorit", favoriten);
			args.put("p_aktiv", 3);
			args.put("p_order", getNewOrder("produkte_tmp", "p_order"));
			id = mDb.getWritableDatabase().insert("produkte_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/************************************************** produktoptionen *************************************************************/
	/********************************************************************************************************************************/
	public long InsertProduktOption(
			String name,
			Float price,
			long ez_id,
			boolean mwst,
			float steuer,
			Long parent_id,
			boolean erzeugerstandort_zg_based,
			boolean lagerstand,
			boolean kein_umsatz,
			boolean local_tax,
			Float steuer_secondary) {
		// Creates a product option appended by po_order and returns its _id or -1. The mwst
		// argument is stored as po_verfuegbarkeit. When parent_id is null, the main-product column
		// is left out of the insert; UpdateProdukt and DeleteProdukt find options through that
		// column.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("po_name", name);
			args.put("po_preis", price);
			args.put("po_steuer", steuer);
			args.put("po_steuer_sec", steuer_secondary);
			args.put("_po_erzeugerstandort_id", ez_id);
			args.put("po_erzeugerstandort_zg_based", erzeugerstandort_zg_based);
			args.put("po_lagerstand", lagerstand);
			args.put("po_verfuegbarkeit", mwst);
			args.put("po_kein_umsatz", kein_umsatz);
			args.put("po_local_tax", local_tax);
			if (parent_id != null)
				args.put("_po_hauptprodukt_id", parent_id);
			args.put("po_order", getNewOrder("produkt_optionen_tmp", "po_order"));
			id = mDb.getWritableDatabase().insert("produkt_optionen_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************* konfiguration **********************************************************/
	/********************************************************************************************************************************/
	public void KonfigLoeschen() {
		// Resets the whole local database through the helper and notifies CONTENT_URI. There is no
		// try block, so any failure propagates to the caller.
		mDb.resetDB(mDb.getWritableDatabase());
		ctx.getContentResolver().notifyChange(CONTENT_URI, null);
	}

	/********************************************************************************************************************************/
	/********************************************************* benutzer *************************************************************/
	/********************************************************************************************************************************/
	public long InsertBenutzer(String name) {
		// Creates a user with a random PIN and a default set of permissions, and returns the new
		// _id or -1.
		long id = -1;
		try {
			SecureRandom random = new SecureRandom();
			int pwd;
			boolean exists;
			// Zufallspasswort erzeugen, bis kein aktiver Benutzer dasselbe hat
			do {
				// random.nextInt(9999) yields 0 to 9998. The value is encrypted with
				// Cryption.encryptGlobal before the check, so it is compared with the stored
				// encrypted form. Only active users (u_aktiv >= 2) count as a clash; inactive
				// users may hold the same value.
				pwd = Cryption.encryptGlobal(random.nextInt(9999));
				SQLiteDatabase db = mDb.getReadableDatabase();
				Cursor cur = db.rawQuery("SELECT _id, u_name FROM user_tmp WHERE u_pwd=? AND u_aktiv>=2",
						new String[] { String.valueOf(pwd) });
				exists = cur.moveToFirst();
				cur.close();
			} while (exists);

			// Permission flags default to 1, except u_per_export, u_per_teilnehmerverwaltung,
			// u_per_konfigaendern, u_per_ext_tischwechsel, u_per_gutschrift,
			// u_per_kassaschluss_saldo, u_per_kassenbuch, u_per_parken and u_per_perm1 to
			// u_per_perm4, which start at 0. checkForAdmin needs u_per_konfigaendern,
			// u_per_kassaschluss and u_per_teilnehmerverwaltung all set, so a new user never
			// counts as an admin.
			ContentValues args = new ContentValues();
			args.put("u_name", name);
			args.put("u_pwd", pwd);
			args.putNull("u_addimat_pwd");
			args.put("u_per_tischwechsel", 1);
			args.put("u_per_stornieren", 1);
			args.put("u_per_bezahlen", 1);
			args.put("u_per_bestellen", 1);
			args.put("u_per_export", 0);
			args.put("u_per_zwischenstand", 1);
			args.put("u_per_teilnehmerverwaltung", 0);
			args.put("u_per_allebestellungen", 1);
			args.put("u_per_rabatte", 1);
			args.put("u_per_konfigaendern", 0);
			args.put("u_per_kassaschluss", 1);
			args.put("u_per_debitor_add", 1);
			args.put("u_per_ext_tischwechsel", 0);
			args.put("u_per_freier_preis", 1);
			args.put("u_per_gutschrift", 0);
			args.put("u_per_kassaschluss_saldo", 0);
			args.put("u_per_lade", 1);
			args.put("u_per_kassenbuch", 0);
			args.put("u_per_parken", 0);
			args.put("u_per_perm1", 0);
			args.put("u_per_perm2", 0);
			args.put("u_per_perm3", 0);
			args.put("u_per_perm4", 0);
			id = mDb.getWritableDatabase().insert("user_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/**
	 * Updates a user's name, PIN and every permission flag in one transaction. Returns false only
	 * when SQLite reports a constraint violation. Success returns true, and so does any other
	 * exception, after it is logged.
	 */
	public boolean UpdateBenutzer(long id, String name, int pwd, boolean tischwechsel, boolean stornieren,
			boolean bezahlen, boolean bestellen, boolean exportieren, boolean zwischenstand,
			boolean teilnehmerverwaltung, boolean allebestellungen, boolean rabatte, boolean konfigaendern,
			boolean kassaschluss, boolean debitor_add, boolean ext_tischwechsel, boolean freier_preis,
			boolean gutschrift, boolean kassaschluss_saldo, boolean lade, boolean kassenbuch, boolean parken,
			boolean perm1, boolean perm2, boolean perm3, boolean perm4, MyKonfigurationsListAdapter adapter, boolean updateAdapter) {
		try {

			mDb.getWritableDatabase().beginTransaction();

			ContentValues args = new ContentValues();
			// pwd arrives as the plain value and is stored encrypted on newer schemas. getBenutzer
			// always decrypts what it reads.
			args.put("u_name", name);
			// ab Datenbankversion 205 wird das Passwort verschlüsselt gespeichert
			if (mDb.getReadableDatabase().getVersion() >= 205)
				args.put("u_pwd", Cryption.encryptGlobal(pwd));
			else
				args.put("u_pwd", pwd);

			args.put("u_per_tischwechsel", tischwechsel);
			args.put("u_per_stornieren", stornieren);
			args.put("u_per_bezahlen", bezahlen);
			args.put("u_per_bestellen", bestellen);
			args.put("u_per_export", exportieren);
			args.put("u_per_zwischenstand", zwischenstand);
			args.put("u_per_teilnehmerverwaltung", teilnehmerverwaltung);
			args.put("u_per_allebestellungen", allebestellungen);
			args.put("u_per_rabatte", rabatte);
			args.put("u_per_konfigaendern", konfigaendern);
			args.put("u_per_kassaschluss", kassaschluss);
			args.put("u_per_debitor_add", debitor_add);
			args.put("u_per_ext_tischwechsel", ext_tischwechsel);
			args.put("u_per_freier_preis", freier_preis);
			args.put("u_per_gutschrift", gutschrift);
			args.put("u_per_kassaschluss_saldo", kassaschluss_saldo);
			args.put("u_per_lade", lade);
			args.put("u_per_kassenbuch", kassenbuch);
			args.put("u_per_parken", parken);
			args.put("u_per_perm1", perm1);
			args.put("u_per_perm2", perm2);
			args.put("u_per_perm3", perm3);
			args.put("u_per_perm4", perm4);

			// Updates by _id; an unknown id changes nothing and still counts as success.
			mDb.getWritableDatabase().update("user_tmp", args, "_id=?", new String[] { String.valueOf(id) });
			mDb.getWritableDatabase().setTransactionSuccessful();

			ctx.getContentResolver().notifyChange(CONTENT_URI, null);

		} catch (SQLiteConstraintException e) {
			// The transaction is ended here without being marked successful, which rolls the
			// update back; the finally block then finds it no longer active.
			try {
				mDb.getWritableDatabase().endTransaction();
			} catch (Exception e1) {
				// Transaktion war bereits beendet
			}
			return false;
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		} finally {
			// Ends the transaction if it is still open: it commits when setTransactionSuccessful
			// was reached and rolls back otherwise.
			if (mDb.getWritableDatabase().inTransaction()) {
				try {
					mDb.getWritableDatabase().endTransaction();
				} catch (Exception e1) {
				}
			}
		}
		return true;
	}



    /**
     * Renames a course. When sortItems is set, the list order from the adapter is saved first, in
     * the same transaction, so both commit or roll back together.
     */
    public void UpdateGang(long rowId, String gangName, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            if (sortItems)
                saveOrder("gang_tmp", "g_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("g_name", gangName);
            mDb.getWritableDatabase().update("gang_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
        } finally {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Updates a production location and, when sortItems is set, saves the list order first.
     * Returns false only on a constraint violation; other exceptions are logged and still return
     * true.
     */
    public boolean UpdateErzeuger(long rowId, String erzeugerName, int erzeugerMode, long erzeugerPrinterId, Long erzeugerZusatzgeraeteId, int erzeugerGangMode, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            if (sortItems)
                saveOrder("erzeugerstandort_tmp", "e_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("e_name", erzeugerName);
            updateValues.put("e_mode", erzeugerMode);
            updateValues.put("_e_printer_id", erzeugerPrinterId);
            // A null additional device is written as 0, while InsertErzeuger stores NULL;
            // getErzeuger reads both back as 0 through getLong.
            updateValues.put("_e_geraete_id", erzeugerZusatzgeraeteId == null ? 0L : erzeugerZusatzgeraeteId.longValue());
            updateValues.put("e_gang_mode", erzeugerGangMode);

            mDb.getWritableDatabase().update("erzeugerstandort_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
            return true;
        } catch (SQLiteConstraintException e) {
            return false;
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
        } finally {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignore) {
            }
        }
        return true;
    }

    /**
     * Updates every device field in one transaction. Devices have no order column, so no
     * reordering is saved here.
     */
    public void UpdateGeraete(long rowId, String geraeteName, int geraeteMode, int geraeteTimeout, boolean isLagerort, int geraeteType, long retailTargetId, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            ContentValues updateValues = new ContentValues();
            updateValues.put("g_name", geraeteName);
            updateValues.put("g_mode", geraeteMode);
            updateValues.put("g_timeout", geraeteTimeout);
            updateValues.put("g_lagerort", isLagerort);
            updateValues.put("g_type", geraeteType);
            updateValues.put("_g_retail_ziel_id", retailTargetId);
            mDb.getWritableDatabase().update("geraete_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
        } finally {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Updates a printer and, when sortItems is set, saves the list order first.
     */
    public void UpdatePrinter(long rowId, String printerName, String printerAdresse, String printerType, boolean printerSound, int printerDrawer, int printerConnectMode, String printerDisplayName, boolean printerControl, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            if (sortItems)
                saveOrder("printer_tmp", "pr_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("pr_name", printerName);
            updateValues.put("pr_addr", printerAdresse);
            // A null type is written as NULL, so the stored type is cleared rather than kept.
            if (printerType == null)
                updateValues.putNull("pr_type");
            else
                updateValues.put("pr_type", printerType);
            updateValues.put("pr_sound", printerSound);
            updateValues.put("pr_drawer", printerDrawer);
            updateValues.put("pr_connect_mode", printerConnectMode);
            updateValues.put("pr_display_name", printerDisplayName);
            updateValues.put("pr_control", printerControl);
            mDb.getWritableDatabase().update("printer_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
        } finally {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Updates a customer. Each null or empty text argument is stored as an empty string, so these
     * columns never hold NULL after this call. Returns true on success and, after logging, on most
     * errors. Returns false only when a constraint violation rolled the update back.
     */
    public boolean UpdateKunden(long rowId, String name, String adresse, String tel1, String mail, String info, String kartennummer, String steuernummer, String tel2, String tel3, String stadt, String plz, long discountGroupId, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            ContentValues updateValues = new ContentValues();
            updateValues.put("k_name", name);
            if (adresse != null && adresse.length() > 0)
                updateValues.put("k_adresse", adresse);
            else
                updateValues.put("k_adresse", "");
            if (stadt != null && stadt.length() > 0)
                updateValues.put("k_city", stadt);
            else
                updateValues.put("k_city", "");
            if (plz != null && plz.length() > 0)
                updateValues.put("k_zip", plz);
            else
                updateValues.put("k_zip", "");
            if (tel1 != null && tel1.length() > 0)
                updateValues.put("k_tel", tel1);
            else
                updateValues.put("k_tel", "");
            if (tel2 != null && tel2.length() > 0)
                updateValues.put("k_tel_2", tel2);
            else
                updateValues.put("k_tel_2", "");
            if (tel3 != null && tel3.length() > 0)
                updateValues.put("k_tel_3", tel3);
            else
                updateValues.put("k_tel_3", "");
            if (mail != null && mail.length() > 0)
                updateValues.put("k_mail", mail);
            else
                updateValues.put("k_mail", "");
            if (info != null && info.length() > 0)
                updateValues.put("k_info", info);
            else
                updateValues.put("k_info", "");
            if (kartennummer != null && kartennummer.length() > 0)
                updateValues.put("k_kartennummer", kartennummer);
            else
                updateValues.put("k_kartennummer", "");
            if (steuernummer != null && steuernummer.length() > 0)
                updateValues.put("k_steuer_nr", steuernummer);
            else
                updateValues.put("k_steuer_nr", "");
            updateValues.put("_k_discount_id", discountGroupId);

            mDb.getWritableDatabase().update("kunden_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
            return true;
        } catch (SQLiteConstraintException ignore) {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignoreEnd) {
            }
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
            return true;
        } finally {
            if (mDb.getWritableDatabase().inTransaction()) {
                try {
                    mDb.getWritableDatabase().endTransaction();
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }

    /**
     * Updates a happy hour's name, times and weekday flags. fromMin and toMin are stored in
     * hh_from_sec and hh_to_sec. Returns the same values as UpdateKunden: true on success or a
     * logged error, false on a constraint violation.
     */
    public boolean UpdateHappyHour(long rowId, String name, String fromHour, String toHour, String fromMin, String toMin, boolean dayMon, boolean dayTue, boolean dayWed, boolean dayThu, boolean dayFri, boolean daySat, boolean daySun, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            ContentValues updateValues = new ContentValues();
            updateValues.put("hh_name", name);
            updateValues.put("hh_from", fromHour);
            updateValues.put("hh_to", toHour);
            updateValues.put("hh_day_mon", dayMon);
            updateValues.put("hh_day_tue", dayTue);
            updateValues.put("hh_day_wed", dayWed);
            updateValues.put("hh_day_thu", dayThu);
            updateValues.put("hh_day_fri", dayFri);
            updateValues.put("hh_day_sat", daySat);
            updateValues.put("hh_day_sun", daySun);
            updateValues.put("hh_from_sec", fromMin);
            updateValues.put("hh_to_sec", toMin);

            mDb.getWritableDatabase().update("happyhour_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
            return true;
        } catch (SQLiteConstraintException ignore) {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignoreEnd) {
            }
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
            return true;
        } finally {
            if (mDb.getWritableDatabase().inTransaction()) {
                try {
                    mDb.getWritableDatabase().endTransaction();
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }

    /**
     * Renames a payment type and, when an index is given, stores its payment-type index. When
     * sortItems is set, the list order is saved first.
     */
    public void UpdateBezahlart(long rowId, String bezahlartName, Integer faktorialOsPaymentTypeIndex, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            if (sortItems)
                saveOrder("bezahlart_tmp", "ba_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("ba_name", bezahlartName);
            if (faktorialOsPaymentTypeIndex != null) {
                updateValues.put("ba_fp_paymentTypeIndex", faktorialOsPaymentTypeIndex);
                // An index of 0 pins this payment type to order 0. This update runs after
                // saveOrder, so it overrides any value saveOrder just wrote for this row.
                if (faktorialOsPaymentTypeIndex.intValue() == 0)
                    updateValues.put("ba_order", 0);
            }
            mDb.getWritableDatabase().update("bezahlart_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
        } finally {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignore) {
            }
        }
    }


   /**
    * Artikel (bzw. alle Varianten einer Vorlage) samt zugehöriger Happy Hour und Produktoptionen aktualisieren
    * @return true, wenn der Happy-Hour-Preis angepasst oder die Happy Hour gelöscht wurde
    */
   public boolean UpdateProdukt(long id, String product_name, String product_short_name, Float product_price, long category_id, long producer_place_id, boolean product_available, float tax_value, boolean faviorit, boolean producer_zg_based, boolean no_rev, Float product_price_low, Float product_price_high, Float product_price_scale_fac, boolean local_tax, Float tax_value_sec, Float tara, long product_template_id, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      // bleibt bei einem Fehler auf dem zuletzt gesetzten Wert
      boolean isReturn = false;
      // Set once a separate happy-hour row exists for this product. Below, it decides whether a
      // given price also clears the product's happy-hour link.
      boolean happyHourFound = false;
      try
      {
         // Reordering, the happy-hour adjustment, the product update and the option sync all share
         // this transaction.
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered)
         {
            // Both branches use saveOrderVariant. For a plain product the happy-hour lookup is
            // passed as the linked query, so the happy-hour row gets the same order; for a
            // template no linked query is given.
            if (product_template_id == 0)
            {
               saveOrderVariant("produkte_tmp", "p_order", adapter, "SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL");
            }
            else
            {
               saveOrderVariant("produkte_tmp", "p_order", adapter, null);
            }
         }

         // hole die dazugehörige Happy Hour
         Cursor cc = mDb.getReadableDatabase().rawQuery("SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL", new String[] {String.valueOf(id)});
         // Uses the same lookup as DeleteProdukt: it returns the separate happy-hour row only if
         // the row exists and still has a price. Column 0 is that row's _id and column 3 its
         // price.
         if (cc.moveToFirst())
         {
            happyHourFound = true;
            // kein Preis mehr beim Artikel
            if (product_price == null)
            {
               // lösche die Happy Hour
               int ii = mDb.getWritableDatabase().delete("produkte_tmp", "_id=?", new String[] {String.valueOf(cc.getLong(0))});
               AppLog.info("DatenbankzugriffLokalAd", "delete HH: "+ii+", HH ID: "+cc.getLong(0));
               // true tells the caller that the happy-hour row was removed.
               isReturn = true;
            }
            else
            {
               // Otherwise the happy-hour row gets the product's descriptive fields and tax
               // settings. Its own price stays unless it exceeds the new product price.
               // _p_happyhour_produkt_id is set to 0 on that row, the marker
               // getProdukteForOptionen uses to leave such rows out.
               ContentValues initialValues = new ContentValues();
               float _hh_price = cc.getFloat(3);
               initialValues.remove("p_preis");
               initialValues.put("p_name", product_name);
               initialValues.put("p_kurzname", product_short_name);
               initialValues.put("_p_produktgruppe_id", category_id);
               initialValues.put("_p_erzeugerstandort_id", producer_place_id);
               initialValues.put("p_erzeugerstandort_zg_based", producer_zg_based);
               initialValues.put("p_kein_umsatz", no_rev);
               initialValues.put("p_local_tax", local_tax);
               initialValues.put("p_verfuegbarkeit", product_available);
               initialValues.put("p_steuer", tax_value);
               initialValues.put("p_steuer_sec", tax_value_sec);
               initialValues.put("p_favorit", faviorit);
               initialValues.put("_p_happyhour_produkt_id", 0);

               isReturn = false;
               // ist der Happy-Hour-Preis höher als der neue Artikelpreis, dann wird er auf diesen gesenkt
               if (_hh_price > product_price)
               {
                  // Example: a happy-hour price of 3.50 with a new product price of 3.00 stores
                  // 3.00 on the happy-hour row and returns true. With a new price of 4.00, the
                  // 3.50 stays and the result is false.
                  isReturn = true;
                  initialValues.put("p_preis", product_price);
               }
               if (initialValues.size() > 0)
               {
                  int ii = mDb.getWritableDatabase().update("produkte_tmp", initialValues, "_id=?", new String[] {String.valueOf(cc.getLong(0))});
                  AppLog.info("DatenbankzugriffLokalAd", "Update HH: "+ii+", HH ID: "+cc.getLong(0));
               }
            }
         }

         cc.close();
         // A plain product (template id 0) updates only its own row; otherwise the loop below
         // updates every variant of the template.
         if (product_template_id == 0)
         {
            ContentValues initialValues = new ContentValues();
            initialValues.put("p_name", product_name);
            initialValues.put("p_kurzname", product_short_name);
            // With a price, the row keeps it. Without one, the price becomes NULL, the product's
            // happy-hour reference points to its own id, and its happy-hour id becomes 0.
            if (product_price != null)
            {
               initialValues.put("p_preis", product_price);
               // wenn keine Happy Hour gefunden wurde, dann auch die Happy Hour Artikel ID zurücksetzen
               if (!happyHourFound) initialValues.put("_p_happyhour_produkt_id", 0);
            }
            else
            {
               initialValues.putNull("p_preis");
               // Happy Hour gehört nun dem Artikel
               initialValues.put("_p_happyhour_produkt_id", id);
               initialValues.put("_p_happyhour_id", 0);
            }
            initialValues.put("_p_produktgruppe_id", category_id);
            initialValues.put("_p_erzeugerstandort_id", producer_place_id);
            initialValues.put("p_erzeugerstandort_zg_based", producer_zg_based);
            initialValues.put("p_kein_umsatz", no_rev);
            initialValues.put("p_local_tax", local_tax);
            if (product_price_low != null) initialValues.put("p_preis_low", product_price_low);
            else initialValues.putNull("p_preis_low");
            if (product_price_high != null) initialValues.put("p_preis_high", product_price_high);
            else initialValues.putNull("p_preis_high");
            // A scale factor of exactly 0 is stored as NULL, the same as a missing one; 1.5 is
            // stored as 1.5. p_tara below follows the same rule.
            if ((product_price_scale_fac != null) && !(product_price_scale_fac.compareTo(0.0f) == 0)) initialValues.put("p_preis_scale_fac", product_price_scale_fac);
            else initialValues.putNull("p_preis_scale_fac");
            if ((tara != null) && !(tara.compareTo(0.0f) == 0)) initialValues.put("p_tara", tara);
            else initialValues.putNull("p_tara");
            initialValues.put("p_verfuegbarkeit", product_available);
            initialValues.put("p_steuer", tax_value);
            if (tax_value_sec != null) initialValues.put("p_steuer_sec", tax_value_sec);
            else initialValues.putNull("p_steuer_sec");
            initialValues.put("p_favorit", faviorit);
            // Columns not listed, such as p_ean_code, p_order and p_price_extra, keep their stored
            // values.
            int ii = mDb.getWritableDatabase().update("produkte_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
            AppLog.info("DatenbankzugriffLokalAd", "Update: "+ii+", HH ID: "+id);
         }
         else
         {
            // hole alle Varianten der Vorlage
            cc = mDb.getReadableDatabase().rawQuery("SELECT _id, p_price_extra FROM produkte_tmp WHERE _product_tmpl_id=?", new String[] {String.valueOf(product_template_id)});
            // Each variant's price becomes the given base price plus its own p_price_extra;
            // getProdukt subtracts that extra again to show the base. Example: a base of 5.00 with
            // an extra of 0.50 stores 5.50.
            if (cc.moveToFirst())
            {
               do
               {
                  float extra_price = cc.getFloat(1);
                  ContentValues initialValues = new ContentValues();
                  initialValues.put("p_name", product_name);
                  initialValues.put("p_kurzname", product_short_name);
                  // wenn beim Templateartikel ein Preis angegeben wurde, dann weise er allen Artikel den erhöhten Einzelpreis zu
                  if (product_price != null)
                  {
                     initialValues.put("p_preis", product_price + extra_price);
                     // wenn keine Happy Hour gefunden wurde, dann auch die Happy Hour Artikel ID zurücksetzen
                     if (!happyHourFound) initialValues.put("_p_happyhour_produkt_id", 0);
                  }
                  else
                  {
                     initialValues.putNull("p_preis");
                     // Happy Hour gehört nun dem Artikel
                     initialValues.put("_p_happyhour_produkt_id", id);
                     initialValues.put("_p_happyhour_id", 0);
                  }
                  initialValues.put("_p_produktgruppe_id", category_id);
                  initialValues.put("_p_erzeugerstandort_id", producer_place_id);
                  initialValues.put("p_erzeugerstandort_zg_based", producer_zg_based);
                  initialValues.put("p_kein_umsatz", no_rev);
                  initialValues.put("p_local_tax", local_tax);
                  if (product_price_low != null) initialValues.put("p_preis_low", product_price_low);
                  else initialValues.putNull("p_preis_low");
                  if (product_price_high != null) initialValues.put("p_preis_high", product_price_high);
                  else initialValues.putNull("p_preis_high");
                  if ((product_price_scale_fac != null) && !(product_price_scale_fac.compareTo(0.0f) == 0)) initialValues.put("p_preis_scale_fac", product_price_scale_fac);
                  else initialValues.putNull("p_preis_scale_fac");
                  if ((tara != null) && !(tara.compareTo(0.0f) == 0)) initialValues.put("p_tara", tara);
                  else initialValues.putNull("p_tara");
                  initialValues.put("p_verfuegbarkeit", product_available);
                  initialValues.put("p_steuer", tax_value);
                  if (tax_value_sec != null) initialValues.put("p_steuer_sec", tax_value_sec);
                  else initialValues.putNull("p_steuer_sec");
                  initialValues.put("p_favorit", faviorit);
                  int ii = mDb.getWritableDatabase().update("produkte_tmp", initialValues, "_id=?", new String[] {String.valueOf(cc.getLong(0))});
                  AppLog.info("DatenbankzugriffLokalAd", "Update: "+ii+", HH ID: "+id);
               } while (cc.moveToNext());
            }
            cc.close();
         }

         // Produktoptionen des Artikels angleichen
         ContentValues initialValues = new ContentValues();
         // Product options whose main product is id get the product's name, tax, location,
         // availability and flags. Their prices are not touched.
         initialValues.put("po_name", product_name);
         initialValues.put("po_steuer", tax_value);
         initialValues.put("po_steuer_sec", tax_value_sec);
         initialValues.put("_po_erzeugerstandort_id", producer_place_id);
         initialValues.put("po_verfuegbarkeit", product_available);
         initialValues.put("po_erzeugerstandort_zg_based", producer_zg_based);
         initialValues.put("po_kein_umsatz", no_rev);
         initialValues.put("po_local_tax", local_tax);
         mDb.getWritableDatabase().update("produkt_optionen_tmp", initialValues, "_po_hauptprodukt_id=?", new String[] {String.valueOf(id)});

         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         // Errors are logged. setTransactionSuccessful was not reached, so the finally block rolls
         // back every step, including the reordering.
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
      return isReturn;
   }

   /**
    * Produktoption updaten
    */
   public void UpdateProduktOption(long id, String product_option_name, float product_option_price, long product_option_producer_place_id, boolean product_option_available, float product_option_tax, boolean producer_zg_based, boolean lagerstand, boolean no_rev, boolean local_tax, Float product_option_tax_sec, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         // Saves the option list order when reordered is set, then writes every option field. Both
         // commit together in this transaction.
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("produkt_optionen_tmp", "po_order", adapter, null);

         ContentValues initialValues = new ContentValues();
         initialValues.put("po_name", product_option_name);
         initialValues.put("po_preis", product_option_price);
         initialValues.put("po_steuer", product_option_tax);
         initialValues.put("po_steuer_sec", product_option_tax_sec);
         initialValues.put("_po_erzeugerstandort_id", product_option_producer_place_id);
         initialValues.put("po_erzeugerstandort_zg_based", producer_zg_based);
         initialValues.put("po_lagerstand", lagerstand);
         initialValues.put("po_verfuegbarkeit", product_option_available);
         initialValues.put("po_kein_umsatz", no_rev);
         initialValues.put("po_local_tax", local_tax);

         mDb.getWritableDatabase().update("produkt_optionen_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }

      finally
      {
         mDb.getWritableDatabase().endTransaction();
      }
   }

   /**
    * Produktgruppe updaten (nur die übergebenen Werte)
    */
   public void UpdateProduktgruppe(long id, String product_category_name, Float product_category_tax, Integer product_category_color, Integer product_category_symbol, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         // Only the non-null arguments are written. With all four null, nothing is written and
         // setTransactionSuccessful is never reached, so any order change saved above is rolled
         // back as well.
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("produktgruppen_tmp", "pg_order", adapter, null);

         // Produktgruppe aktualisieren
         ContentValues initialValues = new ContentValues();
         if (product_category_name != null) initialValues.put("pg_name", product_category_name);
         if (product_category_tax != null) initialValues.put("pg_steuer", product_category_tax);
         if (product_category_color != null) initialValues.put("pg_color", product_category_color);
         if (product_category_symbol != null) initialValues.put("pg_symbol", product_category_symbol);
         if (initialValues.size() > 0)
         {
            mDb.getWritableDatabase().update("produktgruppen_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
         }
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
   }

   /**
    * Rabatte updaten
    */
   public void UpdateRabatte(long id, String discount_name, float discount_value, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         // Saves the discount list order when reordered is set, and updates name and value in the
         // same transaction. A failure rolls both back.
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("rabatte_tmp", "ra_order", adapter, null);

         // Rabatt aktualisieren
         ContentValues initialValues = new ContentValues();
         initialValues.put("ra_name", discount_name);
         initialValues.put("ra_wert", discount_value);

         mDb.getWritableDatabase().update("rabatte_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
   }

   /**
    * Stornogrund updaten
    */
   public void UpdateStornogrund(long id, String wastage_description, boolean wastageBoolean, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         // Same pattern for cancel reasons. wastageBoolean is stored in sg_schwund, which
         // getStornogrund reads back as a boolean.
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("stornogrund_tmp", "sg_order", adapter, null);

         // Stornogrund aktualisieren
         ContentValues initialValues = new ContentValues();
         initialValues.put("sg_name", wastage_description);
         initialValues.put("sg_schwund", wastageBoolean);

         mDb.getWritableDatabase().update("stornogrund_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
   }

   /**
    * Ziel updaten
    * @return false, wenn split größer als size ist oder ein Fehler auftrat
    */
   public boolean UpdateZiel(long id, String description, int size, long ziel_gruppe, int split, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      boolean isReturn = false;

      // Rejected before any transaction: split 3 with size 2 returns false, and nothing is saved,
      // not even the order. split equal to size is allowed.
      if (split > size) return isReturn;

      try
      {
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("ziel_tmp", "z_order", adapter, null);

         // Ziel aktualisieren
         ContentValues initialValues = new ContentValues();
         initialValues.put("z_name", description);
         initialValues.put("z_size", size);
         initialValues.put("z_split", split);
         initialValues.put("_z_ziel_gruppe", ziel_gruppe);

         mDb.getWritableDatabase().update("ziel_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);

         // Set only when the update, the success mark and the notification all ran without an
         // exception.
         isReturn = true;
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }

      return isReturn;
   }




    /**
     * Saves the target-group order when saveSorting is set, then writes name and production
     * location in the same transaction.
     */
    public void UpdateZielgruppen(long lId, String name, long erzeugerstandort, MyKonfigurationsListAdapter theAdapter, boolean saveSorting) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            ContentValues cv;

            if (saveSorting) {
                saveOrder("ziel_gruppen_tmp", "zg_order", theAdapter, null);
            }

            //--- create content value
            cv = new ContentValues();
            cv.put("zg_name", name);
            cv.put("_zg_erzeugerstandort_id", erzeugerstandort);
            mDb.getWritableDatabase().update("ziel_gruppen_tmp",
                    cv,
                    "_id=?",
                    new String[]{
                            String.valueOf(lId)});

            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
        } finally {
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception e) {}
        }
    }

    /**
     * Adds an empty option slot to a group: the link row gets only the group id and the next order
     * value. updateProduktOption later fills _popog_produkt_optionen_id, and cleanProduktOptionen
     * deletes link rows whose option id is NULL. CONTENT_URI_PRODUKT_OPTIONEN is notified only
     * when the insert succeeded and doNotify is set.
     */
    public void addProduktOption(long produktOptionsGruppeId, boolean doNotify) {
        try {
            //--- create content value
            ContentValues values = new ContentValues();
            values.put("_popog_produkt_optionen_gruppe_id", produktOptionsGruppeId);
            // The order is MAX + 1 over the whole link table, not per group, so order values grow
            // across all groups.
            values.put("popog_order", getNewOrder("produkt_optionen_produkt_optionen_gruppe_tmp", "popog_order"));
            long id = mDb.getWritableDatabase().insert("produkt_optionen_produkt_optionen_gruppe_tmp", null, values);
            if (id != -1){
                if (doNotify) {
                    ctx.getContentResolver().notifyChange(CONTENT_URI_PRODUKT_OPTIONEN, null);
                }
            }
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
        }
    }

    /**
     * Stores each row's rank by SorthyColumnName into SorthyColumnToSave. The rank is the number
     * of rows whose value is less than or equal to the row's own, or greater than or equal when
     * reverseSort is set. Example: values 5, 2, 9 get 2, 1, 3, or 2, 3, 1 reversed; equal values
     * share the higher rank, so 5, 5, 2 give 3, 3, 1. A NULL value matches no comparison and gets
     * 0. Table and column names are concatenated into the SQL.
     */
    public void autoSorting(String TableName, String SorthyColumnName, String SorthyColumnToSave, boolean reverseSort) {
        long masterId;
        int maxOptionals;
        Cursor masterCursor;

        // rank of each row by the sort column, stored afterwards in the target column
        String query = "SELECT _id, (SELECT COUNT(0) FROM " + TableName + " t1 " +
                "WHERE t1." + SorthyColumnName + (reverseSort? " >= " : " <= ") + "t2." + SorthyColumnName +
                ") AS cnt FROM " + TableName + " t2 ORDER BY " + SorthyColumnName + " ASC";

        masterCursor = mDb.getReadableDatabase().rawQuery(query, null);

        // Nothing happens for an empty table. Otherwise all rank updates run in one transaction
        // while the cursor is still being read.
        if(masterCursor.moveToFirst()){
            try {
                mDb.getWritableDatabase().beginTransaction();

                do {
                    masterId = masterCursor.getLong(0);
                    maxOptionals = masterCursor.getInt(1);

                    ContentValues cv;
                    //--- create content value
                    cv = new ContentValues();
                    cv.put(SorthyColumnToSave, maxOptionals);

                    int number = mDb.getWritableDatabase().update(TableName, cv, "_id=?", new String[]{String.valueOf(masterId)});
                    AppLog.logInfo("DatenbankzugriffLokalAd", "autoSort, table: " + TableName + ", _id=" + masterId + ", " + SorthyColumnToSave + "=" + maxOptionals + " Ret:" + (number > 0));

                } while(masterCursor.moveToNext());

                mDb.getWritableDatabase().setTransactionSuccessful();
                ctx.getContentResolver().notifyChange(CONTENT_URI, null);
            } catch (Exception e) {
                AppLog.logError("DatenbankzugriffLokalAd", e);
            } finally {
                mDb.getWritableDatabase().endTransaction();
            }
        }

        masterCursor.close();
    }

    /**
     * Marks a master as optional when all of its option groups are optional, by comparing
     * SUM(pog_optional) with COUNT(pog_optional). Example: three groups with two optional give 2
     * against 3, so false is stored. With no groups, SUM is NULL (read as 0) and COUNT is 0, so
     * the master becomes optional. The comparison relies on pog_optional holding 0 or 1.
     */
    public void calcMpoOptional(long masterProduktOptionenId) {

        try {
            mDb.getWritableDatabase().beginTransaction();

            String[] selectionArgs = {String.valueOf(masterProduktOptionenId)};
            String pog_query = "SELECT SUM(pog_optional) FROM produkt_optionen_gruppe_tmp"
                    + " WHERE _pog_master_produkt_optionen_id=?";
            Cursor pogCursor = mDb.getReadableDatabase().rawQuery(pog_query, selectionArgs);

            String query = "SELECT COUNT(pog_optional) FROM produkt_optionen_gruppe_tmp"
                    + " WHERE _pog_master_produkt_optionen_id=?";
            Cursor arraySizeCursor = mDb.getReadableDatabase().rawQuery(query, selectionArgs);

            if(pogCursor.moveToFirst() && arraySizeCursor.moveToFirst()) {
                ContentValues cv;

                cv = new ContentValues();
                //if all option groups of this master are optional then the master is optional
                if(pogCursor.getInt(0) == arraySizeCursor.getInt(0)) {
                    cv.put("mpo_optional", true);
                } else {
                    cv.put("mpo_optional", false);
                }

                mDb.getWritableDatabase().update("master_produkt_optionen_tmp",
                        cv,
                        "_id=?",
                        selectionArgs);
            }
            pogCursor.close();
            arraySizeCursor.close();

            mDb.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
        } finally {
            mDb.getWritableDatabase().endTransaction();
        }

    }

    // lId == -1 checks all entries; a negative result means not all of them are in use
    public synchronized int checkErzeuger(long lId) {
        Cursor cursor, cursorAllActive, cursorAll;
        String query;
        int count;

        try {
            // For -1, ergCount is the larger of two counts, not the size of their union: locations
            // used by active products (p_aktiv=3) and locations used by active visible target
            // groups. The result is the total location count when ergCount equals it, and that
            // count negated otherwise. Example: 4 locations, 3 used by products and 2 by groups,
            // give a maximum of 3, so -4 is returned.
            if (lId == -1L) {
                query = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, produkte_tmp " +
                        "WHERE erzeugerstandort_tmp._id=produkte_tmp._p_erzeugerstandort_id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY erzeugerstandort_tmp._id ";
                String queryZiel = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, ziel_gruppen_tmp " +
                        "WHERE erzeugerstandort_tmp._id=ziel_gruppen_tmp._zg_erzeugerstandort_id" +
                        " AND ziel_gruppen_tmp.zg_hide=0 AND ziel_gruppen_tmp.zg_aktiv=2" +
                        " GROUP BY erzeugerstandort_tmp._id ";
                cursor = mDb.getReadableDatabase().rawQuery(query,null);
                cursorAll = mDb.getReadableDatabase().rawQuery(queryZiel,null);
                cursorAllActive = mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_ERZEUGERSTANDORT_TMP(null),null);

                int ergCount = Math.max(cursor.getCount(), cursorAll.getCount());
                int allCount = cursorAllActive.getCount();

                cursor.close();
                cursorAllActive.close();
                cursorAll.close();

                if(ergCount == allCount) {
                    count = allCount;
                } else {
                    count = allCount * -1;
                }

            } else {
                // For one id, the three tables are joined. The active-product and visible-group
                // conditions apply to every joined row, whichever side of the OR matched, so a hit
                // also needs at least one active product and one active visible target group to
                // exist. Returns 1 on a hit and 0 otherwise or on error.
                query = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, produkte_tmp, ziel_gruppen_tmp " +
                        "WHERE (erzeugerstandort_tmp._id=produkte_tmp._p_erzeugerstandort_id" +
                        " OR erzeugerstandort_tmp._id=ziel_gruppen_tmp._zg_erzeugerstandort_id) AND produkte_tmp.p_aktiv=3" +
                        " AND ziel_gruppen_tmp.zg_aktiv=2" +
                        " AND ziel_gruppen_tmp.zg_hide=0" +
                        " AND erzeugerstandort_tmp._id=? ";


                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{String.valueOf(lId)});

                if (cursor.getCount() == 0){
                    count = 0;
                } else {
                    count = 1;
                }
                cursor.close();
            }


            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }

    public synchronized int checkErzeugerInProdukt(long lId) {
        Cursor cursor, cursorAllAvailable;
        String query;
        int count;

        try {
            // For -1: compares the distinct location ids of active products of type 0, 203, 204 or
            // 205 with those of them that match an existing location. Returns 1 when every
            // referenced id exists and 0 otherwise. Example: products on locations 1, 2 and 7,
            // with 7 deleted, give 3 against 2, so 0.
            if (lId == -1L) {
                query = "SELECT produkte_tmp._p_erzeugerstandort_id FROM produkte_tmp" +
                        " WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205)" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY produkte_tmp._p_erzeugerstandort_id";
                String queryAll = "SELECT produkte_tmp._p_erzeugerstandort_id FROM produkte_tmp, erzeugerstandort_tmp " +
                        "WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205)" +
                        " AND produkte_tmp._p_erzeugerstandort_id=erzeugerstandort_tmp._id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY produkte_tmp._p_erzeugerstandort_id";
                cursor = mDb.getReadableDatabase().rawQuery(query,null);
                cursorAllAvailable = mDb.getReadableDatabase().rawQuery(queryAll,null);

                int cursorCount = cursor.getCount();
                int allAvCount = cursorAllAvailable.getCount();
                if (cursorCount != allAvCount) {
                    count = 0;
                } else {
                    count = 1;
                }

                cursor.close();
                cursorAllAvailable.close();
            } else {
                // For one id: 1 if any active product, of any type, uses the location.
                query = "SELECT produkte_tmp._id FROM produkte_tmp" +
                        " WHERE produkte_tmp._p_erzeugerstandort_id=?" +
                        " AND produkte_tmp.p_aktiv=3";
                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{String.valueOf(lId)});

                if (cursor.getCount() == 0) {
                    count = 0;
                } else {
                    count = 1;
                }

                cursor.close();
            }

            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }

    public synchronized int checkErzeugerInZielgruppe(long lId) {
        Cursor cursor,cursorAll;
        String query;
        int count;

        try {
            // For -1: compares the distinct positive location ids of active visible target groups
            // with those that match an existing location. Returns 1 when all match and 0 when some
            // point to a deleted location. Groups with location id 0 are excluded on both sides.
            if (lId == -1L) {
                query = "SELECT ziel_gruppen_tmp._zg_erzeugerstandort_id" +
                        " FROM ziel_gruppen_tmp" +
                        " WHERE ziel_gruppen_tmp.zg_aktiv=2" +
                        " AND ziel_gruppen_tmp._zg_erzeugerstandort_id > 0" +
                        " AND ziel_gruppen_tmp.zg_hide=0" +
                        " GROUP BY ziel_gruppen_tmp._zg_erzeugerstandort_id";
                String queryAll = "SELECT ziel_gruppen_tmp._zg_erzeugerstandort_id" +
                        " FROM ziel_gruppen_tmp, erzeugerstandort_tmp" +
                        " WHERE ziel_gruppen_tmp._zg_erzeugerstandort_id=erzeugerstandort_tmp._id" +
                        " AND ziel_gruppen_tmp.zg_aktiv=2" +
                        " AND ziel_gruppen_tmp._zg_erzeugerstandort_id > 0" +
                        " AND ziel_gruppen_tmp.zg_hide=0" +
                        " GROUP BY ziel_gruppen_tmp._zg_erzeugerstandort_id";


                cursor = mDb.getReadableDatabase().rawQuery(query,null);
                cursorAll = mDb.getReadableDatabase().rawQuery(queryAll,null);
                int cursorCount = cursor.getCount();
                int cursorAllCount = cursorAll.getCount();


                if (cursorCount != cursorAllCount){
                    count = 0;
                } else {
                    count = 1;
                }
                cursor.close();
                cursorAll.close();
            } else {
                // For one id: 1 if an active visible target group uses the location.
                query = "SELECT ziel_gruppen_tmp._id FROM ziel_gruppen_tmp " +
                        "WHERE ziel_gruppen_tmp._zg_erzeugerstandort_id=? AND ziel_gruppen_tmp.zg_hide=0" +
                        " AND ziel_gruppen_tmp.zg_aktiv=2";
                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{String.valueOf(lId)});

                if (cursor.getCount() == 0){
                    count = 0;
                } else {
                    count = 1;
                }

                cursor.close();
            }


            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }

    /**
     * True when at least one user, active or not, has u_per_konfigaendern, u_per_kassaschluss and
     * u_per_teilnehmerverwaltung all set to 1. Errors are logged and report false.
     */
    public boolean checkForAdmin () {
        Cursor cursor;
        String query;
        boolean isAdmin = false;

        try {
            query = "SELECT COUNT(1) FROM user_tmp WHERE u_per_konfigaendern=1" +
                    " AND u_per_kassaschluss=1" +
                    " AND u_per_teilnehmerverwaltung=1";

            cursor = mDb.getReadableDatabase().rawQuery(query, null);

            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0){
                    isAdmin = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
        }
        return isAdmin;
    }


    public synchronized int checkGeraeteInErzeuger(long geraeteid) {
        Cursor cursor,erzcursor;
        String query;
        int count;

        try {
            // For -1 the meaning is inverted compared with most check methods. 0 means every
            // device referenced by a location with e_mode 0 or above 1 exists; 1 means at least
            // one reference points to a missing device. Example: references to devices 3 and 8,
            // with only 3 present, give 2 against 1, so 1.
            if (geraeteid == -1L) {
                query = "SELECT erzeugerstandort_tmp._e_geraete_id FROM erzeugerstandort_tmp" +
                        " WHERE erzeugerstandort_tmp.e_mode=0" +
                        " OR erzeugerstandort_tmp.e_mode>1" +
                        " GROUP BY erzeugerstandort_tmp._e_geraete_id";
                String querytmp = "SELECT erzeugerstandort_tmp._e_geraete_id FROM geraete_tmp, erzeugerstandort_tmp" +
                        " WHERE erzeugerstandort_tmp._e_geraete_id=geraete_tmp._id" +
                        " AND (erzeugerstandort_tmp.e_mode=0" +
                        " OR erzeugerstandort_tmp.e_mode>1)" +
                        " GROUP BY erzeugerstandort_tmp._e_geraete_id";
                erzcursor = mDb.getReadableDatabase().rawQuery(query,null);
                cursor = mDb.getReadableDatabase().rawQuery(querytmp, null);

                // A location without its device yet (0 or NULL until the device pairs) references
                // none, so only set ids are compared with the existing devices.
                int ergCount = 0;
                while (erzcursor.moveToNext()) {
                    if (erzcursor.getLong(0) > 0)
                        ergCount++;
                }
                int geraeteCount = cursor.getCount();


                if (ergCount == geraeteCount) {
                    count = 0;
                } else {
                    count = 1;
                }
                cursor.close();
                erzcursor.close();
            } else {
                // For one id: 1 if any location names this device, whatever its e_mode.
                query = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_geraete_id=?";

                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{String.valueOf(geraeteid)});

                if (cursor.getCount() == 0){
                    count = 0;
                } else {
                    count = 1;
                }

                cursor.close();
            }


            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }

    public synchronized int checkHappyhour(long happyhourId) {
        String query;
        Cursor cursor;
        int allHappyhoursCount, usedHappyhoursCount;

        try{
            // For -1: happy hours used by at least one active product are compared with all happy
            // hours listed by TabellenOperationen. Equal counts return that count; otherwise the
            // total is returned negated, so 3 defined with 2 used gives -3. With none defined and
            // none used, the result is 0.
            if (happyhourId == -1L) {
                query = "SELECT happyhour_tmp._id FROM happyhour_tmp, produkte_tmp " +
                        "WHERE happyhour_tmp._id=produkte_tmp._p_happyhour_id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY happyhour_tmp._id ";

                Cursor allHappyhoursCursor = mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_HAPPYHOUR_TMP(null),null);
                cursor = mDb.getReadableDatabase().rawQuery(query,null);

                allHappyhoursCount = allHappyhoursCursor.getCount();
                usedHappyhoursCount = cursor.getCount();
                cursor.close();
                allHappyhoursCursor.close();

                if(allHappyhoursCount == usedHappyhoursCount) {
                    return usedHappyhoursCount;
                } else {
                    return allHappyhoursCount * -1;
                }
            } else {
                // For one id: 1 if an active product references this happy hour.
                query = "SELECT happyhour_tmp._id FROM happyhour_tmp, produkte_tmp " +
                        "WHERE happyhour_tmp._id=produkte_tmp._p_happyhour_id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " AND happyhour_tmp._id=? ";
                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{Long.valueOf(happyhourId).toString()});

                if (cursor.getCount() == 0){
                    usedHappyhoursCount = 0;
                } else {
                    usedHappyhoursCount = 1;
                }
                cursor.close();

                return usedHappyhoursCount;
            }
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
        }

        // Reached only after an exception has been logged.
        return 0;
    }

    public synchronized int checkHappyhourInProdukt(long lId) {
        Cursor cursorAvailable, cursorAll;
        String query;
        int count;

        try {
            // For -1: compares the distinct happy-hour ids on active products with those that
            // match an existing happy hour. If none match and the first grouped value is 0, the
            // method returns 1. Otherwise the matched count is returned positive when every id
            // matches and negated when not. Example: ids 4 and 9, with 9 deleted, give 2 against
            // 1, so -1.
            if (lId == -1L) {
                query = "SELECT produkte_tmp._p_happyhour_id FROM produkte_tmp" +
                        " WHERE produkte_tmp.p_aktiv=3" +
                        " GROUP BY produkte_tmp._p_happyhour_id";
                String queryAll = "SELECT produkte_tmp._p_happyhour_id FROM produkte_tmp, happyhour_tmp " +
                        "WHERE produkte_tmp._p_happyhour_id=happyhour_tmp._id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY produkte_tmp._p_happyhour_id";
                cursorAvailable = mDb.getReadableDatabase().rawQuery(query,null);
                cursorAll = mDb.getReadableDatabase().rawQuery(queryAll,null);

                int cursorAvailableCount = cursorAvailable.getCount();
                int cursorAllCount = cursorAll.getCount();
                // only products without a happy hour
                if(cursorAllCount == 0 && cursorAvailable.moveToFirst() && cursorAvailable.getLong(0) == 0) {
                    cursorAvailable.close();
                    cursorAll.close();
                    return 1;
                }

                if (cursorAvailableCount != cursorAllCount){
                    count = cursorAllCount * -1;
                } else {
                    count = cursorAllCount;
                }


                cursorAvailable.close();
                cursorAll.close();
            } else {
                // For one id: 1 if any active product carries this happy-hour id.
                query = "SELECT produkte_tmp._id FROM produkte_tmp" +
                        " WHERE produkte_tmp._p_happyhour_id=?" +
                        " AND produkte_tmp.p_aktiv=3";

                cursorAvailable = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{String.valueOf(lId)});

                if (cursorAvailable.getCount() == 0){
                    count = 0;
                } else {
                    count = 1;
                }

                cursorAvailable.close();
            }

            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }

    public synchronized int checkPrinterInErzeuger(long printerid) {
        Cursor cursor,erzcursor;
        String query;
        int count;


        try {
            // For -1, with the same inverted meaning as checkGeraeteInErzeuger: 0 when every
            // printer id used by a location with e_mode other than 0 exists, and 1 otherwise. A
            // location whose printer id is NULL, or matches no printer, forms a group that never
            // matches, and that alone yields 1.
            if (printerid == -1L) {
                query = "SELECT erzeugerstandort_tmp._e_printer_id FROM erzeugerstandort_tmp" +
                        " WHERE erzeugerstandort_tmp.e_mode<>0" +
                        " GROUP BY erzeugerstandort_tmp._e_printer_id";

                String querytmp = "SELECT erzeugerstandort_tmp._e_printer_id FROM printer_tmp, erzeugerstandort_tmp" +
                        " WHERE erzeugerstandort_tmp._e_printer_id=printer_tmp._id" +
                        " AND erzeugerstandort_tmp.e_mode<>0" +
                        " GROUP BY erzeugerstandort_tmp._e_printer_id";

                cursor = mDb.getReadableDatabase().rawQuery(query,null);
                erzcursor = mDb.getReadableDatabase().rawQuery(querytmp, null);

                int cursorCount = cursor.getCount();
                int erzcursorCount = erzcursor.getCount();

                if (cursorCount == erzcursorCount){
                    count = 0;
                } else {
                    count = 1;
                }

                cursor.close();
                erzcursor.close();
            } else {
                // For one id: 1 if any location names this printer, regardless of e_mode.
                query = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_printer_id=?";

                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{String.valueOf(printerid)});

                if (cursor.getCount() == 0){
                    count = 0;
                } else {
                    count = 1;
                }

                cursor.close();
            }

            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }

    public synchronized int checkProduktgruppe(long lId) {
        Cursor cursor, cursorAll;
        String query;
        int count;

        try {
            // For -1: categories used by active products are compared with all categories listed
            // by TabellenOperationen. The total is returned positive when all are used and negated
            // otherwise; for example, 5 categories with 4 in use give -5.
            if (lId == -1L) {
                query = "SELECT produktgruppen_tmp._id FROM produktgruppen_tmp, produkte_tmp " +
                        "WHERE produktgruppen_tmp._id=produkte_tmp._p_produktgruppe_id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY produktgruppen_tmp._id ";
                cursor = mDb.getReadableDatabase().rawQuery(query,null);
                cursorAll = mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_PRODUKTGRUPPE_TMP(null),null);

                int cursorCount = cursor.getCount();
                int cursorAllCount = cursorAll.getCount();

                cursor.close();
                cursorAll.close();

                if(cursorCount == cursorAllCount) {
                    count = cursorAllCount;
                } else {
                    count = cursorAllCount * -1;
                }
            } else {
                // For one id: 1 if an active product belongs to the category.
                query = "SELECT produktgruppen_tmp._id FROM produktgruppen_tmp, produkte_tmp " +
                        "WHERE produktgruppen_tmp._id=produkte_tmp._p_produktgruppe_id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " AND produktgruppen_tmp._id=? ";
                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{Long.valueOf(lId).toString()});

                if (cursor.getCount() == 0){
                    count = 0;
                } else {
                    count = 1;
                }
                cursor.close();
            }

            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }

    public synchronized int checkProduktgruppeInProdukt(long lId) {
        Cursor cursor, cursorAvailable;
        String query;
        int count;

        try {
            // For -1: compares the distinct category ids of active products of type 0, 203, 204 or
            // 205 with those that match an existing category. Returns 1 when all match and 0 when
            // one points to a deleted category.
            if (lId == -1L) {
                query = "SELECT produkte_tmp._p_produktgruppe_id FROM produkte_tmp" +
                        " WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205)" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY produkte_tmp._p_produktgruppe_id";
                String queryAll = "SELECT produkte_tmp._p_produktgruppe_id FROM produkte_tmp, produktgruppen_tmp " +
                        "WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205)" +
                        " AND produkte_tmp._p_produktgruppe_id=produktgruppen_tmp._id" +
                        " AND produkte_tmp.p_aktiv=3" +
                        " GROUP BY produkte_tmp._p_produktgruppe_id";
                cursor = mDb.getReadableDatabase().rawQuery(query,null);
                cursorAvailable = mDb.getReadableDatabase().rawQuery(queryAll,null);

                int cursorCount = cursor.getCount();
                int cursorAvailableCount = cursorAvailable.getCount();

                if (cursorCount != cursorAvailableCount){
                    count = 0;
                } else {
                    count = 1;
                }


                cursor.close();
                cursorAvailable.close();
            } else {
                // For one id: 1 if any active product, of any type, is in the category.
                query = "SELECT produkte_tmp._id FROM produkte_tmp" +
                        " WHERE produkte_tmp._p_produktgruppe_id=?" +
                        " AND produkte_tmp.p_aktiv=3";

                cursor = mDb.getReadableDatabase().rawQuery(query,
                        new String[]{String.valueOf(lId)});

                if (cursor.getCount() == 0){
                    count = 0;
                } else {
                    count = 1;
                }

                cursor.close();
            }

            return count;
        } catch (Exception e) {
            AppLog.logError("DatenbankzugriffLokalAd", e);
            return 0;
        }
    }


    public synchronized int checkZielInGeraete(long id_ziel) {
        try {
            // Returns 1 when an active device (g_aktiv=2) uses the target as its retail target,
            // and 0 otherwise; errors also give 0.
            String sql = "SELECT geraete_tmp._id"
                    +" FROM geraete_tmp"
                    +" WHERE geraete_tmp._g_retail_ziel_id=?"
                    +" AND geraete_tmp.g_aktiv=2";
            Cursor cursor = mDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id_ziel)});
            int b = 0;
            if(cursor.getCount()!=0)
                b = 1;
            cursor.close();
            return b;
        } catch (Exception e) {
            AppLog.error("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }

    public synchronized int checkZielgruppe(long id_zielgruppe) {
        try {
            // For -1, visible groups that have at least one visible target are counted. Example: 4
            // groups of which 3 hold a visible target give -4. Equal counts return the count
            // itself.
            if(id_zielgruppe==-1){
                int number_zielgruppe;
                int number_ziele;
                String sql1 = "SELECT ziel_gruppen_tmp._id"
                        +" FROM ziel_gruppen_tmp, ziel_tmp"
                        +" WHERE ziel_gruppen_tmp._id=ziel_tmp._z_ziel_gruppe"
                        +" AND ziel_gruppen_tmp.zg_hide=0"
                        +" AND ziel_tmp.z_hide=0"
                        +" GROUP BY ziel_gruppen_tmp._id ";
                Cursor cursor1 = mDb.getReadableDatabase().rawQuery(sql1, null);

                String sql2 = TabellenOperationen.SQL_SELECT_ALL_ZIELGRUPPEN_TMP(null);
                Cursor cursor2 = mDb.getReadableDatabase().rawQuery(sql2, null);

                number_zielgruppe = cursor1.getCount();
                number_ziele = cursor2.getCount();

                cursor1.close();
                cursor2.close();
                // A negative count signals that some groups have no visible target
                if(number_zielgruppe != number_ziele)
                    return number_ziele * (-1);
                return number_ziele;
            }else {
                int b;
                // For one id: 1 if the group is visible and holds at least one visible target.
                String sql1 = "SELECT ziel_gruppen_tmp._id"
                        +" FROM ziel_gruppen_tmp, ziel_tmp"
                        +" WHERE ziel_gruppen_tmp._id=ziel_tmp._z_ziel_gruppe"
                        +" AND ziel_gruppen_tmp.zg_hide=0"
                        +" AND ziel_tmp.z_hide=0"
                        +" AND ziel_gruppen_tmp._id=?"
                        +" GROUP BY ziel_gruppen_tmp._id ";
                Cursor cursor1 = mDb.getReadableDatabase().rawQuery(sql1, new String[]{Long.valueOf(id_zielgruppe).toString()});
                if(cursor1.getCount()==0)
                    b = 0;
                else
                    b = 1;
                cursor1.close();
                return b;
            }
        } catch (Exception e) {
            AppLog.error("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }

    public synchronized int checkZielgruppeInZiel(long id_ziel) {
        try {
            // For -1: compares the distinct group ids of visible targets with those that point to
            // a visible group. Returns 1 when all do, and 0 when some target sits in a hidden or
            // missing group.
            if(id_ziel==-1){
                int number_zielgruppe;
                int number_ziele;
                String sql1 = "SELECT ziel_tmp._z_ziel_gruppe"
                        +" FROM ziel_tmp"
                        +" WHERE z_hide=0"
                        +" GROUP BY ziel_tmp._z_ziel_gruppe";

                Cursor cursor1 = mDb.getReadableDatabase().rawQuery(sql1, null);

                String sql2 = "SELECT ziel_tmp._z_ziel_gruppe"
                        +" FROM ziel_tmp, ziel_gruppen_tmp"
                        +" WHERE ziel_tmp._z_ziel_gruppe=ziel_gruppen_tmp._id"
                        +" AND ziel_gruppen_tmp.zg_hide=0"
                        +" AND ziel_tmp.z_hide=0"
                        +" GROUP BY ziel_tmp._z_ziel_gruppe";
                Cursor cursor2 = mDb.getReadableDatabase().rawQuery(sql2, null);

                number_zielgruppe = cursor1.getCount();
                number_ziele = cursor2.getCount();

                cursor1.close();
                cursor2.close();
                if(number_zielgruppe != number_ziele)
                    return 0;
                return 1;
            }else {
                int b;
                // For one id, the argument is matched against _z_ziel_gruppe, so it is a group id.
                // Returns 1 if that group holds a visible target.
                String sql1 = "SELECT ziel_tmp._id"
                        +" FROM ziel_tmp"
                        +" WHERE ziel_tmp._z_ziel_gruppe=?"
                        +" AND z_hide=0";
                Cursor cursor1 = mDb.getReadableDatabase().rawQuery(sql1, new String[]{String.valueOf(id_ziel)});
                if(cursor1.getCount()==0)
                    b = 0;
                else
                    b = 1;
                cursor1.close();
                return b;
            }
        } catch (Exception e) {
            AppLog.error("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }

    /**
     * Removes a master with everything under it, in this order: the links of its groups, its
     * groups (which then have no links), every product's reference to it, and the master row.
     * Links go first because the group delete selects only groups with no remaining link. The id
     * is a long formatted into the SQL text. Runs in its own transaction, which is nested when
     * DeleteProdukt calls it.
     */
    public void cleanAllProduktOptionen(long id_master) {
        try {
            mDb.getWritableDatabase().beginTransaction();

            String id_Master = String.valueOf(id_master);

            // Deletes the link rows whose group belongs to this master.
            String sqlpogfalsefalse = "DELETE FROM produkt_optionen_produkt_optionen_gruppe_tmp"
                    + " WHERE _id IN " +
                    "(SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id" +
                    " FROM produkt_optionen_produkt_optionen_gruppe_tmp, produkt_optionen_gruppe_tmp" +
                    " WHERE produkt_optionen_gruppe_tmp._pog_master_produkt_optionen_id = " +
                    id_Master +
                    " AND produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id" +
                    " = produkt_optionen_gruppe_tmp._id)";
            mDb.getWritableDatabase().execSQL(sqlpogfalsefalse);

            // The LEFT OUTER JOIN keeps groups that have no link row. For exactly those groups
            // produkt_optionen_tmp_id is NULL, and only they are deleted.
            String sqlpogpog = "DELETE FROM produkt_optionen_gruppe_tmp WHERE _id IN ( " +
                    "SELECT produkt_optionen_gruppe_tmp_id FROM " +
                    "(SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS produkt_optionen_tmp_id" +
                    ", produkt_optionen_gruppe_tmp._id AS produkt_optionen_gruppe_tmp_id" +
                    " FROM produkt_optionen_gruppe_tmp" +
                    " LEFT OUTER JOIN produkt_optionen_produkt_optionen_gruppe_tmp" +
                    " ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id" +
                    " = produkt_optionen_gruppe_tmp._id" +
                    " WHERE produkt_optionen_gruppe_tmp._pog_master_produkt_optionen_id = " + id_Master +
                    ")" +
                    " WHERE produkt_optionen_tmp_id IS NULL)";
            mDb.getWritableDatabase().execSQL(sqlpogpog);

            // Products pointing at the master are detached (set to 0) before the master row is
            // deleted, so no product keeps a reference to a deleted master.
            String sqlmu = "UPDATE produkte_tmp SET _p_master_produkt_optionen_id = 0" +
                    " WHERE _p_master_produkt_optionen_id = " + id_Master;
            mDb.getWritableDatabase().execSQL(sqlmu);

            String sql8 = "DELETE FROM master_produkt_optionen_tmp WHERE _id=" + id_Master;
            mDb.getWritableDatabase().execSQL(sql8);

            mDb.getWritableDatabase().setTransactionSuccessful();
        }catch (Exception e){
            AppLog.error("DatenbankzugriffLokalAd", e);
        }finally {
            mDb.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Tidies a master after editing. It removes empty link rows, then the groups of this master
     * that have no links. If no group remains, it detaches the products and deletes the master, as
     * cleanAllProduktOptionen does.
     */
    public void cleanProduktOptionen(long id_master) {
        try {
            mDb.getWritableDatabase().beginTransaction();

            String id_Master = String.valueOf(id_master);

            // This first delete is not limited to the master: link rows without a product option
            // are removed from every group, including slots just created by addProduktOption.
            String sqlpogfalse = "DELETE FROM produkt_optionen_produkt_optionen_gruppe_tmp" +
                    " WHERE _popog_produkt_optionen_id IS NULL";
            mDb.getWritableDatabase().execSQL(sqlpogfalse);

            String sqlpogpog = "DELETE FROM produkt_optionen_gruppe_tmp WHERE _id IN ( " +
                    "SELECT produkt_optionen_gruppe_tmp_id FROM " +
                    "(SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS produkt_optionen_tmp_id" +
                    ", produkt_optionen_gruppe_tmp._id AS produkt_optionen_gruppe_tmp_id" +
                    " FROM produkt_optionen_gruppe_tmp" +
                    " LEFT OUTER JOIN produkt_optionen_produkt_optionen_gruppe_tmp" +
                    " ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id" +
                    " = produkt_optionen_gruppe_tmp._id" +
                    " WHERE produkt_optionen_gruppe_tmp._pog_master_produkt_optionen_id = " + id_Master +
                    ")" +
                    " WHERE produkt_optionen_tmp_id IS NULL)";
            mDb.getWritableDatabase().execSQL(sqlpogpog);

            String sqlselcro = "SELECT COUNT(1) FROM produkt_optionen_gruppe_tmp WHERE _pog_master_produkt_optionen_id=" + id_Master;
            Cursor cursor1 = mDb.getReadableDatabase().rawQuery(sqlselcro, null);
            // The master is removed only when it has no group left; a master that still has groups
            // keeps its products.
            if(cursor1.moveToFirst()) {
                if (cursor1.getInt(0) == 0) {
                    String sqlmu = "UPDATE produkte_tmp SET _p_master_produkt_optionen_id = 0" +
                            " WHERE _p_master_produkt_optionen_id = " + id_Master;
                    mDb.getWritableDatabase().execSQL(sqlmu);

                    String sql8 = "DELETE FROM master_produkt_optionen_tmp WHERE _id=" + id_Master;
                    mDb.getWritableDatabase().execSQL(sql8);
                }
            }
            cursor1.close();
            mDb.getWritableDatabase().setTransactionSuccessful();
        }catch (Exception e){
            AppLog.error("DatenbankzugriffLokalAd", e);
        }finally {
            mDb.getWritableDatabase().endTransaction();
        }

    }

    /**
     * Points the product at an existing master, so the product shares that master's groups and
     * links; no option rows are copied. copyProduktOptionen is the method that duplicates groups.
     */
    public synchronized void cloneProduktOptionen(long id_prod, long id_master) {
        try {
            String sql8 = "UPDATE produkte_tmp SET _p_master_produkt_optionen_id = " + String.valueOf(id_master) +
                    " WHERE _id = " + String.valueOf(id_prod);
            mDb.getWritableDatabase().execSQL(sql8);
        } catch (Exception e) {
            AppLog.error("DatenbankzugriffLokalAd", e);
        }
    }

    /**
     * -1 always yields 1. Otherwise the argument is compared with _popog_produkt_optionen_id, so
     * it is a product-option id, and the result is 1 when an active link (popog_aktiv=2) uses that
     * option.
     */
    public synchronized int checkProduktoptionenInProdukt(long id_produkt_optionen_master) {
        try {
            if(id_produkt_optionen_master==-1)
                return 1;

            String sql = "SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id"
                    +" FROM produkt_optionen_produkt_optionen_gruppe_tmp"
                    +" WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=?"
                    +" AND produkt_optionen_produkt_optionen_gruppe_tmp.popog_aktiv=2";
            Cursor cursor = mDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id_produkt_optionen_master)});
            int b = 0;
            if(cursor.getCount()!=0)
                b = 1;
            cursor.close();
            return b;
        } catch (Exception e) {
            AppLog.error("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }


	/**
	 * Collects the configuration data to copy and delegates the copy to CopyDB.copyDB. Mode 0
	 * reads every _tmp table of the local admin database; modes 2 and 3 read the active rows of
	 * the external file named transmitFilename. Returns false without copying when no listener is
	 * given, when mode 2 or 3 has no filename, or when opening a source fails. Otherwise it
	 * returns CopyDB's result.
	 */
	public synchronized boolean copyDB(Activity activity, SharedDataBaseOpenHelper mdbHelper, int transmitMode, String transmitFilename, CDBInitValues initValues, boolean sonderFall, boolean bTransactionRunning, OnCopyDBProgressListener listener) 
	{
		// The listener is required; nothing is opened before this check.
		if(listener == null)
		{
			return false;
		}
		mCopyDBProgressListener = listener;
		
		Cursor cProduktgruppen = null;
		Cursor cProdukte = null;
		Cursor cOrderUpConfig = null;
		Cursor cBezahlart = null;
		Cursor cGang = null;
		Cursor cRabatte = null;
		Cursor cStornogrund = null;
		Cursor cPrinter = null;
		Cursor cUser = null;
		Cursor ce = null;
		Cursor cUnpaidProducts = null;
		Cursor cUnpaidOrders = null;
		Cursor cUnpaidProductOptions = null;
		Cursor cUnpaidOptionsParents = null;
		Cursor cHH = null;
		Cursor cproduktOptionenGruppe = null;
		Cursor cmasterproduktOptionen = null;
		Cursor cproduktOptionen = null;
		Cursor cproduktOptionenGruppeProduktOptionGroupLink = null;
		Cursor ckunden = null;
		Cursor cvariant = null;
		Cursor cvariantproduktlnk = null;
		Cursor cgutschein = null;
		Cursor cpf = null;
		Cursor cz = null;
		Cursor czg = null;
		Cursor cg = null;
		SQLiteDatabase dbTmp = null;
		

		// Mode 0 opens one cursor over each _tmp table with all its rows. The voucher,
		// product-filter and unpaid-order cursors stay null, and no external database is opened.
		if(transmitMode == 0)
		{
			try
			{
				cProduktgruppen = mDb.getReadableDatabase().query("produktgruppen_tmp", null, null, null, null, null, null);
				ce = mDb.getReadableDatabase().query("erzeugerstandort_tmp", null, null, null, null, null, null);
				cProdukte = mDb.getReadableDatabase().query("produkte_tmp", null, null, null, null, null, null);
				cOrderUpConfig = mDb.getReadableDatabase().query("konfiguration_tmp", null, null, null, null, null, null);
				cBezahlart = mDb.getReadableDatabase().query("bezahlart_tmp", null, null, null, null, null, null);
				cGang = mDb.getReadableDatabase().query("gang_tmp", null, null, null, null, null, null);
				cRabatte = mDb.getReadableDatabase().query("rabatte_tmp", null, null, null, null, null, null);
				cStornogrund = mDb.getReadableDatabase().query("stornogrund_tmp", null, null, null, null, null, null);
				cPrinter = mDb.getReadableDatabase().query("printer_tmp", null, null, null, null, null, null);
				cUser = mDb.getReadableDatabase().query("user_tmp", null, null, null, null, null, null);
				cz = mDb.getReadableDatabase().query("ziel_tmp", null, null, null, null, null, null);
				czg = mDb.getReadableDatabase().query("ziel_gruppen_tmp", null, null, null, null, null, null);
				cmasterproduktOptionen = mDb.getReadableDatabase().query("master_produkt_optionen_tmp", null, null, null, null, null, null);
				cproduktOptionenGruppe = mDb.getReadableDatabase().query("produkt_optionen_gruppe_tmp", null, null, null, null, null, null);
				cproduktOptionen = mDb.getReadableDatabase().query("produkt_optionen_tmp", null, null, null, null, null, null);
				cg = mDb.getReadableDatabase().query("geraete_tmp", null, null, null, null, null, null);
				cHH = mDb.getReadableDatabase().query("happyhour_tmp", null, null, null, null, null, null);
				cproduktOptionenGruppeProduktOptionGroupLink = mDb.getReadableDatabase().query("produkt_optionen_produkt_optionen_gruppe_tmp", null, null, null, null, null, null);
				ckunden = mDb.getReadableDatabase().query("kunden_tmp", null, null, null, null, null, null);
				cvariantproduktlnk = mDb.getReadableDatabase().query("produkt_variant_produkt_tmp", null, null, null, null, null, null);
				cvariant = mDb.getReadableDatabase().query("produkt_variant_tmp", null, null, null, null, null, null);
				
				cUnpaidProducts = null;
				cUnpaidOrders = null;
				cUnpaidOptionsParents = null;
				cUnpaidProductOptions = null;	
				dbTmp = null;
				cgutschein = null;
				cpf = null;
			}
			catch(Exception e)
			{
				// Any failure while opening the _tmp cursors returns false, and CopyDB is not
				// called.
				DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
				return false;
			}
		}
		else if(transmitMode == 2 || transmitMode == 3)
		{
			// Modes 2 and 3 need a file name; without one nothing is opened.
			if(transmitFilename == null)
			{
				return false;
			}

			try{
				// The file is looked up in the micropos folder under the app's external path,
				// inside ORDERUP_DB_PATH.
				String strDb = VariantHelper.getExternalPath(ctx) + "/micropos/"+ orderup.ORDERUP_DB_PATH + "/" + transmitFilename;
				// Mode 2 opens the file with flags 0, which is SQLiteDatabase.OPEN_READWRITE; mode
				// 3 opens it read-only.
				if(transmitMode == 2)
				{
					dbTmp = SQLiteDatabase.openDatabase(strDb, null, 0);
				}
				else
				{
					dbTmp = SQLiteDatabase.openDatabase(strDb, null, SQLiteDatabase.OPEN_READONLY);
				}
				//Nur aktive Datensaetze holen:
				String[] CMP_CONDARGS_STATUS_MODEL = {String.valueOf(2)};
				// Bound twice by the UNION queries: once for the active rows, and once for the
				// inactive rows that unpaid items still reference.
				String[] CMP_CONDARGS_STATUS_MODEL_TWICE = {String.valueOf(2), String.valueOf(2)};
				
				
				// In every source table, "active" means an aktiv column of at least 2.
				cProduktgruppen = dbTmp.query("produktgruppen", null, "pg_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);

				ce = dbTmp.query("erzeugerstandort", null, "e_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				// With sonderFall in mode 2, the copy also includes inactive products that unpaid
				// order items still reference, so those open orders keep a valid product
				// afterwards. The same extension is applied below to payment types, courses,
				// discounts, cancel reasons, users, targets, target groups and devices.
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM produkte WHERE p_aktiv>=? UNION SELECT * FROM produkte WHERE p_aktiv<? AND _id IN (SELECT _bp_produkt FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cProdukte = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cProdukte = dbTmp.query("produkte", null, "p_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				// Configuration rows are copied without an activity filter.
				cOrderUpConfig = dbTmp.query("konfiguration", null, null, null, null, null, null);
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM bezahlart WHERE ba_aktiv>=? UNION SELECT * FROM bezahlart WHERE ba_aktiv<? AND (_id IN (SELECT _ba_bezahlart FROM bestellungen_produkte WHERE bp_bezahlt=0) OR _id IN (SELECT _ba_bezahlart_2 FROM bestellungen_produkte WHERE bp_bezahlt=0))";		
					cBezahlart = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cBezahlart = dbTmp.query("bezahlart", null, "ba_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM gang WHERE g_aktiv>=? UNION SELECT * FROM gang WHERE g_aktiv<? AND _id IN (SELECT _ba_gang FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cGang = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cGang = dbTmp.query("gang", null, "g_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM rabatte WHERE ra_aktiv>=? UNION SELECT * FROM rabatte WHERE ra_aktiv<? AND _id IN (SELECT _ba_rabatte FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cRabatte = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cRabatte = dbTmp.query("rabatte", null, "ra_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM stornogrund WHERE sg_aktiv>=? UNION SELECT * FROM stornogrund WHERE sg_aktiv<? AND _id IN (SELECT _ba_stornogrund FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cStornogrund = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cStornogrund = dbTmp.query("stornogrund", null, "sg_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}
				
				// Printers, happy hours, customers and the option tables use only the activity
				// filter, even with sonderFall.
				cPrinter = dbTmp.query("printer", null, 
						"pr_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM user WHERE u_aktiv>=? UNION SELECT * FROM user WHERE u_aktiv<? AND (_id IN (SELECT _bp_bezahlt_user_id FROM bestellungen_produkte WHERE bp_bezahlt=0) OR _id IN (SELECT _b_user_id FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bp_bezahlt=0))";
					cUser = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cUser = dbTmp.query("user", null, "u_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM ziel WHERE z_aktiv>=? UNION SELECT * FROM ziel WHERE z_aktiv<? AND _id IN (SELECT _b_ziel_id FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bp_bezahlt=0)";
					cz = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cz = dbTmp.query("ziel", null, "z_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM ziel_gruppen WHERE zg_aktiv>=? UNION SELECT * FROM ziel_gruppen WHERE zg_aktiv<? AND _id IN (SELECT _z_ziel_gruppe FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id WHERE bp_bezahlt=0)";
					czg = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					czg = dbTmp.query("ziel_gruppen", null, "zg_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				// Tables added in later schema versions are read only when the file's user_version
				// is high enough: option tables from 169, variant tables from 236, vouchers from
				// 244 and product filters from 245. For older files these cursors stay null.
				int iDbVersion = dbTmp.getVersion();
				
				cmasterproduktOptionen = null;
				if(iDbVersion >= 169)
				{
					cmasterproduktOptionen = dbTmp.query("master_produkt_optionen", null, "mpo_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				cproduktOptionenGruppe = null;
				if(iDbVersion >= 169)
				{
					cproduktOptionenGruppe = dbTmp.query("produkt_optionen_gruppe", null, "pog_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				cproduktOptionen = null;
				if(iDbVersion >= 169)
				{
					cproduktOptionen = dbTmp.query("produkt_optionen", null, "po_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				cproduktOptionenGruppeProduktOptionGroupLink = null;
				if(iDbVersion >= 169)
				{
					cproduktOptionenGruppeProduktOptionGroupLink = dbTmp.query("produkt_optionen_produkt_optionen_gruppe", null, "popog_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}

				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM geraete WHERE g_aktiv>=? UNION SELECT * FROM geraete WHERE g_aktiv<? AND _id IN (SELECT _b_geraete_id FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bp_bezahlt=0)";
					cg = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cg = dbTmp.query("geraete", null, "g_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				
				cHH = dbTmp.query("happyhour", null, "hh_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				
				ckunden = dbTmp.query("kunden", null, "k_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);

				cvariantproduktlnk = null;
				cvariant = null;
				if( iDbVersion >= 236)
				{
					cvariantproduktlnk = dbTmp.query("produkt_variant_produkt", null, "pvp_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
					cvariant = dbTmp.query("produkt_variant", null, "pv_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				cgutschein = null;
				if(iDbVersion >= 244)
				{
					// Vouchers are read without an activity filter.
					cgutschein = dbTmp.query("gutschein", null, null, null, null, null, null);
				}

				cpf = null;
				if(iDbVersion >= 245)
				{
					cpf = dbTmp.query("produkte_filter", null, "pf_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}

				// Only mode 2 with sonderFall carries unpaid orders over. If the unpaid-item query
				// fails, that cursor is left null and the copy runs without unpaid data. If any of
				// the three follow-up queries fails, every source is closed and false is returned.
				if(sonderFall && transmitMode == 2)
				{
					try
					{
						//Selektiere Products aus den unbezahlten bestellungen_produkten
						cUnpaidProducts = dbTmp.rawQuery("SELECT * FROM bestellungen_produkte WHERE bp_bezahlt=0", null);
					}
					catch (Exception e) 
					{
						DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
						cUnpaidProducts = null;
					}
					
					// The order and option queries run only when at least one unpaid item exists;
					// otherwise their cursors stay null.
					if (cUnpaidProducts != null && cUnpaidProducts.moveToFirst())//wenn auch nur 1 RS folgt, dann
					{
						try
						{
							//Selektiere Bestellungen aus den unbezahlten bestellungen_produkten
							cUnpaidOrders = dbTmp.rawQuery("SELECT DISTINCT bestellungen.* FROM bestellungen_produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung WHERE bestellungen_produkte.bp_bezahlt=0", null);
						}
						catch (Exception e) 
						{
							DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
							closeCopySources(dbTmp, cProduktgruppen, ce, cProdukte, cOrderUpConfig, cBezahlart, cGang, cRabatte, cStornogrund, cPrinter, cUser, cz, czg, cmasterproduktOptionen, cproduktOptionenGruppe, cproduktOptionen, cg, cHH, cproduktOptionenGruppeProduktOptionGroupLink, ckunden, cvariantproduktlnk, cvariant, cgutschein, cpf, cUnpaidProducts, cUnpaidOrders, cUnpaidOptionsParents, cUnpaidProductOptions);
							return false;
						}
						
						try
						{
							//Selektiere die bestellungen_produkte_optionen der unbezahlten bestellungen_produkte
							cUnpaidOptionsParents = dbTmp.rawQuery("SELECT bestellungen_produkte_optionen.* FROM bestellungen_produkte JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte.bp_bezahlt=0", null);
						}
						catch (Exception e) 
						{
							DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
							closeCopySources(dbTmp, cProduktgruppen, ce, cProdukte, cOrderUpConfig, cBezahlart, cGang, cRabatte, cStornogrund, cPrinter, cUser, cz, czg, cmasterproduktOptionen, cproduktOptionenGruppe, cproduktOptionen, cg, cHH, cproduktOptionenGruppeProduktOptionGroupLink, ckunden, cvariantproduktlnk, cvariant, cgutschein, cpf, cUnpaidProducts, cUnpaidOrders, cUnpaidOptionsParents, cUnpaidProductOptions);
							return false;
						}
						
						try
						{
							//Selektiere die bestellungen_produkte_produkte_optionen der unbezahlten bestellungen_produkte
							cUnpaidProductOptions = dbTmp.rawQuery("SELECT bestellungen_produkte_produkte_optionen.* FROM bestellungen_produkte JOIN bestellungen_produkte_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id WHERE bestellungen_produkte.bp_bezahlt=0", null);
						}
						catch (Exception e) 
						{
							DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
							closeCopySources(dbTmp, cProduktgruppen, ce, cProdukte, cOrderUpConfig, cBezahlart, cGang, cRabatte, cStornogrund, cPrinter, cUser, cz, czg, cmasterproduktOptionen, cproduktOptionenGruppe, cproduktOptionen, cg, cHH, cproduktOptionenGruppeProduktOptionGroupLink, ckunden, cvariantproduktlnk, cvariant, cgutschein, cpf, cUnpaidProducts, cUnpaidOrders, cUnpaidOptionsParents, cUnpaidProductOptions);
							return false;
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any other failure while opening the external sources closes everything opened so
				// far and returns false.
				DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
				closeCopySources(dbTmp, cProduktgruppen, ce, cProdukte, cOrderUpConfig, cBezahlart, cGang, cRabatte, cStornogrund, cPrinter, cUser, cz, czg, cmasterproduktOptionen, cproduktOptionenGruppe, cproduktOptionen, cg, cHH, cproduktOptionenGruppeProduktOptionGroupLink, ckunden, cvariantproduktlnk, cvariant, cgutschein, cpf, cUnpaidProducts, cUnpaidOrders, cUnpaidOptionsParents, cUnpaidProductOptions);
				return false;
			}
			
		}
		// Other modes hand no cursors and no database to CopyDB.
		
		boolean bCopyResult = CopyDB.copyDB(activity, ctx, mDb, mCopyDBProgressListener, mdbHelper, dbTmp, transmitMode, initValues, 
				cProduktgruppen, ce, cProdukte, cOrderUpConfig, cBezahlart, cGang, cRabatte, cStornogrund, cPrinter, cUser, cz, czg, 
				cmasterproduktOptionen, cproduktOptionenGruppe, cproduktOptionen, cg, cHH, cproduktOptionenGruppeProduktOptionGroupLink, ckunden, 
				cUnpaidProducts, cUnpaidOrders, cUnpaidOptionsParents, cUnpaidProductOptions, cvariantproduktlnk, cvariant, 
				cgutschein, cpf, bTransactionRunning);
		// the counts the screens read (payment types, discounts, cancel reasons) follow the copied data
		Datenbankzugriff.refreshCounts();

		
		// The external database is closed only after CopyDB has finished with it.
		if(dbTmp != null)
		{
			dbTmp.close();
		}
		
		// After a successful copy in mode 0 or 2, POSService is told that the database is loaded;
		// mode 3 sends no such callback. A failure of that call is only logged and does not change
		// the result.
		if(bCopyResult && (transmitMode == 2 || transmitMode == 0))
		{
			try
			{
				POSService.callOnBlockingDBLoadedCallback( new POSState(true, 1, 4, 
					orderup.getSystemType(ctx.getApplicationContext()), orderup.getRetailTableID(ctx.getApplicationContext())));
			}
			catch (Exception e) 
			{
				DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
			}
		}
		
		// Cleared before returning, so the listener is not kept beyond this copy.
		mCopyDBProgressListener = null;
		
		return bCopyResult;
	}


	/**
	 * Closes every non-null cursor, then the database. Null arguments are allowed because sources
	 * not yet opened are still null.
	 */
	private static void closeCopySources(SQLiteDatabase db, Cursor... cursors)
	{
		for (Cursor c : cursors)
		{
			if (c != null) c.close();
		}
		if (db != null) db.close();
	}

	/**
	 * Copies the option groups of master id, in pog_order, onto master masterProduktOptionenId,
	 * each with its links to product options in popog_order. Returns true only if at least one
	 * link was inserted. The transaction is committed only in that case, so copying groups that
	 * have no links rolls back the new groups and returns false.
	 */
	public synchronized boolean copyProduktOptionen(long id,
			long masterProduktOptionenId) {
		boolean returncode = false;
		try {
			// kopiert die Gruppen samt ihren Zuordnungen zu den
			// produkt_optionen_tmp auf den neuen Master
			Cursor cursor = mDb.getReadableDatabase().rawQuery(
					"SELECT _id," + " pog_name,"
					+ " pog_auswahltyp," + " pog_optional,"
					+ " pog_order_all"
					+ " FROM produkt_optionen_gruppe_tmp"
					+ " WHERE _pog_master_produkt_optionen_id=?"
					+ " ORDER BY pog_order ASC", new String[] { id + "" });
			// The transaction starts only when the source master has groups. With none, nothing is
			// written, no notification is sent and false is returned.
			if (cursor.moveToFirst()) {
				// begin transaction
				mDb.getWritableDatabase().beginTransaction();

				do {
					ContentValues values_produkt_optionen_gruppe = new ContentValues();
					long obj_id = cursor.getLong(0);

					// pog_order is not set on the copied group.
					values_produkt_optionen_gruppe.put(
							"_pog_master_produkt_optionen_id",
							masterProduktOptionenId);
					values_produkt_optionen_gruppe.put("pog_name",
							cursor.getString(1));
					values_produkt_optionen_gruppe.put("pog_auswahltyp",
							cursor.getInt(2));
					values_produkt_optionen_gruppe.put("pog_optional",
							cursor.getInt(3));
					values_produkt_optionen_gruppe.put("pog_order_all",
							cursor.getInt(4));

					long last_id = mDb.getWritableDatabase().insert(
							"produkt_optionen_gruppe_tmp",
							null, values_produkt_optionen_gruppe);

					// insert returns -1 on failure, so links are copied only for a group that was
					// actually created.
					if (last_id > 0) {
						Cursor rel_cursor = mDb
								.getReadableDatabase()
								.rawQuery(
										"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS _id,"
												+ " produkt_optionen_tmp._id AS po_id,"
												+ " po_preis,"
												+ " popog_order"
												+ " FROM produkt_optionen_produkt_optionen_gruppe_tmp"
												+ " LEFT OUTER JOIN produkt_optionen_tmp ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id"
												+ " WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id=?"
												+ " ORDER BY popog_order ASC",
										new String[] { obj_id + "" });
						if (rel_cursor.moveToFirst()) {
							do {
								ContentValues values_produkt_optionen_produkt_optionen_gruppe = new ContentValues();
								// Column 1 is the option id from the LEFT JOIN; a link whose
								// option row no longer exists reads as 0 here.
								values_produkt_optionen_produkt_optionen_gruppe
										.put("_popog_produkt_optionen_id",
												rel_cursor.getLong(1));
								values_produkt_optionen_produkt_optionen_gruppe
										.put("_popog_produkt_optionen_gruppe_id",
												last_id);
								// Each copied link gets MAX + 1 over the whole link table, so the
								// copies keep the source sequence but not its values. Example:
								// source orders 0 and 1, copied when the maximum is 40, become 41
								// and 42.
								values_produkt_optionen_produkt_optionen_gruppe
										.put("popog_order", getNewOrder(
												"produkt_optionen_produkt_optionen_gruppe_tmp",
												"popog_order"));
								long rel_last_id = mDb
										.getWritableDatabase()
										.insert("produkt_optionen_produkt_optionen_gruppe_tmp",
												null,
												values_produkt_optionen_produkt_optionen_gruppe);
								if (rel_last_id > 0)
									returncode = true;
							} while (rel_cursor.moveToNext());

						}
						rel_cursor.close();
					}

				} while (cursor.moveToNext());
			} // cursor fetch end
			cursor.close();
			if (returncode) {
				mDb.getWritableDatabase().setTransactionSuccessful();
			}
		} // try close
		catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		} finally {
			// Notifications are sent whenever a transaction was started, including when it was
			// rolled back.
			if (mDb.getWritableDatabase().inTransaction()) {
				mDb.getWritableDatabase().endTransaction();
				ctx.getContentResolver().notifyChange(
						CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);
				ctx.getContentResolver().notifyChange(
						CONTENT_URI_PRODUKT_OPTIONEN, null);
			}

		}// finally end
		System.gc();
		return returncode;
	}

	/**
	 * Runs TabellenOperationen's option-group query with the given WHERE fragment. Returns null on
	 * error; otherwise the caller must close the cursor.
	 */
	public Cursor getAllProduktOptionenGruppen(CharSequence WHERE) {
		Cursor cursor;
		cursor = null;

		try {
			cursor = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen.SQL_SELECT_ALL_PRODUKT_OPTIONEN_GRUPPE_TMP(WHERE),
					null);

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}
		return cursor;

	}

	/**
	 * Deletes one option group and all of its links in one transaction.
	 */
	public void delProduktGruppe(long id) {

		try {
			mDb.getWritableDatabase().beginTransaction();
			mDb.getWritableDatabase()
					.delete("produkt_optionen_gruppe_tmp",
							"produkt_optionen_gruppe_tmp" + "._id" + " = ?",
							new String[] { id + "" });

			mDb.getWritableDatabase()
					.delete("produkt_optionen_produkt_optionen_gruppe_tmp",
							"produkt_optionen_produkt_optionen_gruppe_tmp"
									+ "."
									+ "_popog_produkt_optionen_gruppe_id"
									+ " = ?", new String[] { id + "" });

			ctx.getContentResolver().notifyChange(
					CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);
			mDb.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {

			AppLog.error("DatenbankzugriffLokalAd", e);
		} finally {
			mDb.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * Removes a product's happy-hour row and clears both happy-hour columns on the product. The
	 * lookup runs before the transaction starts.
	 */
	public void delProduktHappHour(long id) {
		Cursor cursor;
		cursor = null;

		try {
			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL",
							new String[] { id + "" });

			mDb.getWritableDatabase().beginTransaction();

			if (cursor.moveToFirst()) {

				long p_id = cursor.getLong(0);
				mDb.getWritableDatabase().delete("produkte_tmp",
						"_id=?",
						new String[] { p_id + "" });

				// The commit is marked only when the found row's _id is positive; otherwise the
				// transaction ends without success and the delete above is rolled back. When no
				// happy-hour row is found, nothing changes.
				if (p_id > 0) {
					ContentValues noHappyHour = new ContentValues();
					noHappyHour.put("_p_happyhour_id", 0);
					noHappyHour.put("_p_happyhour_produkt_id", 0);
					mDb.getWritableDatabase().update("produkte_tmp",
							noHappyHour, // values
							"_id=?", // selection, columns[]=value
							new String[] { id + "" }); // whereArgs
					mDb.getWritableDatabase().setTransactionSuccessful();

					ctx.getContentResolver().notifyChange(CONTENT_URI, null);

				}

			}
			cursor.close();

		}

		catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		} finally {
			if (mDb.getWritableDatabase().inTransaction()) {
				try {
					mDb.getWritableDatabase().endTransaction();
				} catch (Exception e) {

				}

			}
		}

	}

	/**
	 * Delegates the export to the helper and returns its result code unchanged.
	 */
	public int exportDB() {

		return mDb.exportDB(mDb.getReadableDatabase());

	}

	/**
	 * Loads one user into CBenutzerInfo, or returns null when the id is unknown or the query
	 * fails. The name, the PIN and the older permissions are read by position (columns 1 to 13 and
	 * 15 to 19), so they depend on the user_tmp column order; later columns are looked up by name.
	 * The stored PIN is decrypted with Cryption.decryptGlobal.
	 */
	public synchronized CBenutzerInfo getBenutzer(long id) {

		CBenutzerInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " * FROM user_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {
				String userName = cursor.getString(1);
				int userPW = cursor.getInt(2);
				int per_parken = cursor.getColumnIndex("u_per_parken");
				int per_lade = cursor.getColumnIndex("u_per_lade");
				int per_kassenbuch = cursor.getColumnIndex("u_per_kassenbuch");
				int per_perm1 = cursor.getColumnIndex("u_per_perm1");
				int per_perm2 = cursor.getColumnIndex("u_per_perm2");
				int per_perm3 = cursor.getColumnIndex("u_per_perm3");
				int per_perm4 = cursor.getColumnIndex("u_per_perm4");
				int per_addimat_pwd = cursor.getColumnIndex("u_addimat_pwd");

				// u_addimat_pwd is passed on as stored, without decryption (NULL gives null);
				// updateProductAddimat writes it encrypted.
				String userAddiMatPW = cursor.isNull(per_addimat_pwd) ? null 
						: cursor.getString(per_addimat_pwd);

				// Spalte 14 wird nicht ausgewertet
				obj = new CBenutzerInfo(
						userName,
						Cryption.decryptGlobal(userPW),
						cursor.getInt(3) > 0,
						cursor.getInt(4) > 0,
						cursor.getInt(5) > 0,
						cursor.getInt(6) > 0,
						cursor.getInt(7) > 0,
						cursor.getInt(8) > 0,
						cursor.getInt(9) > 0,
						cursor.getInt(10) > 0,
						cursor.getInt(11) > 0,
						cursor.getInt(12) > 0,
						cursor.getInt(13) > 0,
						cursor.getInt(15) > 0,
						cursor.getInt(16) > 0,
						cursor.getInt(17) > 0,
						cursor.getInt(18) > 0,
						cursor.getInt(19) > 0,
						cursor.getInt(per_lade) > 0,
						cursor.getInt(per_kassenbuch) > 0,
						cursor.getInt(per_parken) > 0,
						cursor.getInt(per_perm1) > 0,
						cursor.getInt(per_perm2) > 0,
						cursor.getInt(per_perm3) > 0,
						cursor.getInt(per_perm4) > 0,
						userAddiMatPW);

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);
		}

		return obj;

	}

	/**
	 * Returns the name and payment-type index of one payment type, or null. A NULL index reads as
	 * 0.
	 */
	public synchronized CBezahlartInfo getBezahlart(long id) {

		CBezahlartInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " ba_name,"
									+ " ba_fp_paymentTypeIndex"
									+ " FROM bezahlart_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				String name = cursor.getString(0);
				long pidx = cursor.getLong(1);

				obj = new CBezahlartInfo(name, pidx);

			}
			cursor.close();

		} catch (Exception e) {

			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	/**
	 * Returns the option master of a product and creates one if needed. If the product is active
	 * (p_aktiv=3) and references an existing master, that master is returned. Otherwise a new
	 * optional master is inserted, the product and its happy-hour row are pointed at it, and
	 * option-group observers are notified. These writes run outside any transaction; on error the
	 * method returns null.
	 */
	public CMasterProduktOptionen getCreateMasterProduktOptionen(
			long itemId) {

		Cursor cursor;
		CMasterProduktOptionen obj = null;

		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT produkte_tmp._p_master_produkt_optionen_id,"
									+ " master_produkt_optionen_tmp.mpo_optional"
									+ " FROM produkte_tmp,"
									+ " master_produkt_optionen_tmp "
									+ " WHERE produkte_tmp._p_master_produkt_optionen_id=master_produkt_optionen_tmp._id"
									+ " AND produkte_tmp.p_aktiv=3"
									+ " AND produkte_tmp._id=?",
									new String[] { itemId + "" });

			// The object is created before the lookup, so a null return always means an exception,
			// never a missing product.
			obj = new CMasterProduktOptionen();

			if (cursor.moveToFirst()) {

				obj.mpoId = cursor.getLong(0);
				if (cursor.getInt(1) == 0)
					obj.mpoOptional = false;
				else
					obj.mpoOptional = true;

			} else {
				// neue master erzeugen

				ContentValues nm_produkt_optionen = new ContentValues();

				obj.mpoOptional = true;
				nm_produkt_optionen.put("mpo_optional", true);

				long last_id = mDb.getWritableDatabase().insert(
						"master_produkt_optionen_tmp",
						null, nm_produkt_optionen);

				obj.mpoId = last_id;

				ContentValues ReferenzeProdukt = new ContentValues();

				ReferenzeProdukt.put("_p_master_produkt_optionen_id",
						last_id);

				mDb.getWritableDatabase().update(
						"produkte_tmp", // tables
						ReferenzeProdukt // values
						, "_id=?", // selection, columns[]=value
						new String[] { itemId + "" });// whereArgs

				Cursor cursorHappyHour = mDb
						.getReadableDatabase()
						.rawQuery(
										"SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL",
										new String[] { itemId + "" });

				if (cursorHappyHour.moveToFirst()) { // Happy-Hour-Produkt auf denselben Master setzen
					long fk_produkt_id = cursorHappyHour.getLong(0);
					ContentValues HappyHourProdukt = new ContentValues();

					HappyHourProdukt.put("_p_master_produkt_optionen_id",
							last_id);

					mDb.getWritableDatabase().update(
							"produkte_tmp", // tables
							HappyHourProdukt // values
							, "_id=?", // selection, columns[]=value
							new String[] { fk_produkt_id + "" });

				}
				cursorHappyHour.close();

				ctx.getContentResolver().notifyChange(
						CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);

			}
		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);
			obj = null;

		}

		return obj;

	}

	/**
	 * Loads the name, mode, printer id, device id and course mode of one location, or returns null
	 * when it is not found or on error. NULL ids read as 0.
	 */
	public synchronized CErzeugerInfo getErzeuger(long id) {

		CErzeugerInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " e_name,"
									+ " e_mode,"
									+ " _e_printer_id,"
									+ " _e_geraete_id,"
									+ " e_gang_mode"
									+ " FROM erzeugerstandort_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				obj = new CErzeugerInfo(cursor.getString(0), cursor
						.getInt(1), cursor.getLong(2), cursor.getLong(3),
						cursor.getInt(4));

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	/**
	 * True when a location with this id exists; errors give false.
	 */
	public synchronized boolean getErzeugerStatus(long id) {

		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " e_name,"
									+ " e_mode,"
									+ " _e_printer_id,"
									+ " _e_geraete_id,"
									+ " e_gang_mode"
									+ " FROM erzeugerstandort_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.getCount() != 0) {
				cursor.close();
				return true;
			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return false;

	}

	/**
	 * Returns the course name for the id, or null when the id is unknown or the query fails.
	 */
	public synchronized CGangInfo getGang(long id) {

		CGangInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase().rawQuery(
					"SELECT g_name" + " FROM gang_tmp WHERE _id=?",
					new String[] { id + "" });

			if (cursor.moveToFirst()) {

				obj = new CGangInfo(cursor.getString(0));

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	/**
	 * Loads one device. The first constructor argument is always 0L and the last one null; the
	 * stored _id is not passed on. Returns null when the device is not found or on error.
	 */
	public synchronized CGeraeteInfo getGeraete(long id) {

		CGeraeteInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " g_name,"
									+ " g_mode,"
									+ " g_timeout,"
									+ " g_unique_id,"
									+ " g_lagerort,"
									+ " g_type,"
									+ " _g_retail_ziel_id"
									+ " FROM geraete_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				obj = new CGeraeteInfo(0L, cursor.getString(0),
						cursor.getInt(1), cursor.getInt(2),
						cursor.getString(3),
						cursor.getInt(4) > 0 ? true : false,
						cursor.getInt(5), cursor.getLong(6), null);

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	/**
	 * True when a device with this id exists; errors give false.
	 */
	public synchronized boolean getGeraeteStatus(long id) {

		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " g_name,"
									+ " g_mode,"
									+ " g_timeout,"
									+ " g_unique_id,"
									+ " g_lagerort,"
									+ " g_type,"
									+ " _g_retail_ziel_id"
									+ " FROM geraete_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.getCount() != 0) {
				cursor.close();
				return true;

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return false;

	}

	/**
	 * Reads one happy hour by column position from SELECT *. Columns 1 to 3 are read first, then
	 * 12 and 13, then 4 to 10 as booleans, where any nonzero value is true. The positions depend
	 * on the happyhour_tmp column order.
	 */
	public synchronized CHappyHourInfo getHappyHour(long id) {

		CHappyHourInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT *" + " FROM happyhour_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				obj = new CHappyHourInfo(cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(12), cursor.getString(13), cursor
						.getInt(4) > 0 ? true : false, cursor
						.getInt(5) > 0 ? true : false, cursor
						.getInt(6) > 0 ? true : false, cursor
						.getInt(7) > 0 ? true : false, cursor
						.getInt(8) > 0 ? true : false, cursor
						.getInt(9) > 0 ? true : false, cursor
						.getInt(10) > 0 ? true : false);
			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	/**
	 * liest konfigInfo aus der lokaldb; bei mehreren Einträgen gilt der
	 * zuletzt angelegte.
	 * 
	 * @param KONFIG_STAT_TYP
	 * @return CKonfigInfo oder null
	 */
	public CKonfigInfo getKonfigValue(String KONFIG_STAT_TYP) {

		// Unlike most single-row getters it is not synchronized; errors are logged and give null.
		CKonfigInfo obj = null;
		Cursor cursor;

		try {

			cursor = mDb
					.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " konfiguration_tmp.k_konfigurations_wert,"
									+ " konfiguration_tmp.k_konfigurations_wert_opt"
									+ " FROM konfiguration_tmp"
									+ " WHERE konfiguration_tmp.k_konfigurations_typ=?"
									+ "ORDER BY _id DESC",
									new String[] { KONFIG_STAT_TYP });

			if (cursor.moveToFirst()) {

				obj = new CKonfigInfo(cursor.getString(0),
						cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	/**
	 * Column 0 (_id) is selected but not passed on. The other thirteen columns go to CKundenInfo
	 * in select order, with _k_discount_id read as a long.
	 */
	public synchronized CKundenInfo getKunden(long id) {

		CKundenInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT _id,"
									+ " k_name,"
									+ " k_adresse,"
									+ " k_tel,"
									+ " k_mail,"
									+ " k_info,"
									+ " k_kartennummer,"
									+ " k_steuer_nr,"
									+ " k_tel_2,"
									+ " k_tel_3,"
									+ " k_zip,"
									+ " k_city,"
									+ " k_room,"
									+ " _k_discount_id"
									+ " FROM kunden_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				obj = new CKundenInfo(cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9),
						cursor.getString(10), cursor.getString(11),
						cursor.getString(12), cursor.getLong(13));

			}
			cursor.close();

		} catch (Exception e) {

			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	
	
	/**
	 * Loads one printer; the sound and control flags are true for any nonzero value. Returns null
	 * when the printer is not found.
	 */
	public synchronized CPrinterInfo getPrinter(long printerId) {
    	CPrinterInfo value = null;
    	try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT pr_name AS Name, pr_addr AS IPAddr, pr_type AS Type, pr_sound AS Sound, pr_drawer AS Drawer, pr_connect_mode AS ConnectMode, pr_display_name AS DisplayName, pr_control AS Control FROM printer_tmp WHERE printer_tmp._id=?", new String[] { String.valueOf(printerId) });
			if(cur.moveToFirst())
			{
				value = new CPrinterInfo(cur.getString(0), cur.getString(1), cur.getString(2),
						(cur.getInt(3) > 0),
						cur.getInt(4), cur.getInt(5), cur.getString(6), (cur.getInt(7) > 0));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}

	/**
	 * True when a printer with this id exists.
	 */
	public synchronized boolean getPrinterStatus(long printerId) {
    	boolean value = false;
    	try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT pr_name AS Name, pr_addr AS IPAddr, pr_type AS Type, pr_sound AS Sound, pr_drawer AS Drawer, pr_connect_mode AS ConnectMode, pr_display_name AS DisplayName, pr_control AS Control FROM printer_tmp WHERE printer_tmp._id=?", new String[] { String.valueOf(printerId) });
			if(cur.getCount() != 0)
			{
				value = true;
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}

	
	/**
	 * Returns TabellenOperationen's printer list for UIDs, or null on error; the caller closes the
	 * cursor.
	 */
	public Cursor getPrinters(String UIDs) {
		try {
			return mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_PRINTER_TMP(UIDs), null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}

	
	/**
	 * Returns the template id of a product, or 0 when the row is missing or the column is NULL.
	 * There is no try block, so errors propagate to the caller.
	 */
	public long getProduct_tmpl_id(long prodId) {
		long prodTmplId = 0;
		Cursor cur = mDb.getReadableDatabase().rawQuery("SELECT _product_tmpl_id FROM produkte_tmp WHERE _id=?", new String[] { String.valueOf(prodId) });
		if(cur.moveToFirst())
			prodTmplId = cur.getLong(0);
		cur.close();
		return prodTmplId;
	}

	// Products with a template are combined into one row per template, with the attribute count
	public synchronized CProduktInfo getProdukt(long prodId)
	{
    	// For a template row, Preis is p_preis minus p_price_extra of one row of the template.
    	// This recovers the base price that UpdateProdukt spread over the variants: 5.50 stored
    	// with an extra of 0.50 shows 5.00. attribute_cnt (column 19) is not passed on, and column
    	// 7, the master option id, becomes a boolean.
    	CProduktInfo value = null;
		try 
		{
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT * FROM ( SELECT p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, p_verfuegbarkeit AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, 0 AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) UNION SELECT p_name AS Name, p_kurzname AS KurzName, p_preis-p_price_extra AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, MAX(p_verfuegbarkeit) AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, COUNT(_product_tmpl_id) AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE _product_tmpl_id>0 GROUP BY _product_tmpl_id) WHERE __id=?", new String[] { String.valueOf(prodId) });
			if(cur.moveToFirst())
			{
				value = new CProduktInfo(cur.getString(0), cur.getString(1), cur.isNull(2) ? null : cur.getFloat(2), cur.getLong(3), cur.getLong(4), cur.getInt(5) != 0, cur.getFloat(6), cur.getLong(7) != 0,
										cur.getInt(8) != 0, cur.getInt(9) != 0, cur.getInt(10) != 0,
										cur.isNull(11) ? null : cur.getFloat(11), cur.isNull(12) ? null : cur.getFloat(12), cur.getInt(13) != 0,
										cur.getString(14), cur.isNull(15) ? null : cur.getFloat(15), cur.isNull(16) ? null : cur.getFloat(16),
										cur.isNull(17) ? null : cur.getFloat(17), cur.getLong(18));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}
	
	/**
	 * Returns the price (column 3) and the value of column 12 of the product's happy-hour row, or
	 * null when the product has none.
	 */
	public CHHPriceInfo getProduktHappHour(long prodId)
	{
		CHHPriceInfo hhPriceDb = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL", new String[] { String.valueOf(prodId) });
			if(cur.moveToFirst()) {
				hhPriceDb = new CHHPriceInfo(cur.getFloat(3), cur.getLong(12));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return hhPriceDb;
	}

	
	/**
	 * Lists active products that own a master other than the given id, with the master id aliased
	 * as _id for cursor adapters. The argument is compared with the master id.
	 */
	public Cursor getProduktMitOptionen(long prodId)
	{
		try {
			return mDb.getReadableDatabase().rawQuery("SELECT _p_master_produkt_optionen_id AS _id, p_name FROM produkte_tmp WHERE _p_master_produkt_optionen_id > 0 AND _p_master_produkt_optionen_id<>? AND produkte_tmp.p_aktiv=3", new String[] { String.valueOf(prodId) });
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}


	/**
	 * Loads one product option. Most fields are read by position from SELECT * and only
	 * po_steuer_sec by name, so the positions depend on the produkt_optionen_tmp column order.
	 */
	public CProduktOptionInfo getProduktOption(long optionId) {
      	CProduktOptionInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT * FROM produkt_optionen_tmp WHERE _id=? ORDER BY po_order ASC", new String[] { String.valueOf(optionId) });
			if(cur.moveToFirst()) {
				final int idx0      = cur.getColumnIndex("po_steuer_sec");
				value = new CProduktOptionInfo(cur.getString(1), cur.getFloat(2), cur.getLong(4),
                                               cur.getInt(7) != 0, cur.getFloat(3), cur.getLong(8),
                                               cur.getInt(9) != 0, cur.getInt(10) != 0,
                                               cur.getInt(11) != 0, cur.getInt(12) != 0,
                                               cur.isNull(idx0) ? null : cur.getFloat(idx0));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}
	
	/**
	 * Returns the link rows of one option group, each with its option id and price, in
	 * popog_order. copyProduktOptionen runs the same query.
	 */
	public Cursor getProduktOptionen(long id)
	{
		try {
			return mDb.getReadableDatabase().rawQuery("SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS _id, produkt_optionen_tmp._id AS po_id, po_preis, popog_order FROM produkt_optionen_produkt_optionen_gruppe_tmp LEFT OUTER JOIN produkt_optionen_tmp ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id=? ORDER BY popog_order ASC", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}

	/**
	 * Returns the groups of one master in pog_order, with the same columns that
	 * copyProduktOptionen copies.
	 */
	public Cursor getProduktOptionenGruppen(long id)
	{
		try {
			return mDb.getReadableDatabase().rawQuery("SELECT _id, pog_name, pog_auswahltyp, pog_optional, pog_order_all FROM produkt_optionen_gruppe_tmp WHERE _pog_master_produkt_optionen_id=? ORDER BY pog_order ASC", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}
		
	/**
	 * A non-null UIDs is bound as a LIKE pattern wrapped in %, so 12 becomes %12%. The SQL itself
	 * comes from TabellenOperationen.
	 */
	public Cursor getProdukte(String UIDs) {
		try {
			return mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_PRODUKTE_TMP(ctx, UIDs), UIDs == null ? null : new String[] { "%" + UIDs + "%" });
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}
	
	
	/**
	 * Products offered when options are assigned: active (p_aktiv >= 2), with a price, and without
	 * happy-hour rows. A happy-hour row is one with a happy-hour id but _p_happyhour_produkt_id 0,
	 * as setProduktHappHour writes it.
	 */
	public Cursor getProdukteForOptionen()
	{
		try {
			return mDb.getReadableDatabase().rawQuery("SELECT produkte_tmp._id AS _id, p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, p_verfuegbarkeit AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Optionen, p_favorit AS Favorit, _p_happyhour_id AS HappyHour, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_local_tax AS localTax, p_steuer_sec AS Steuer_sec FROM produkte_tmp WHERE produkte_tmp.p_aktiv>=2 AND NOT(produkte_tmp._p_happyhour_id>0 AND produkte_tmp._p_happyhour_produkt_id=0) AND p_preis IS NOT NULL ORDER BY p_order ASC", null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}
	
	
	public Cursor getProdukteOptionen(String UIDs) {
		try {
			return mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_PRODUKT_OPTION_TMP(UIDs), null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}	
	
	/**
	 * Active options with a display label made of the name and the price rounded to two decimals.
	 * SQLite's round drops trailing zeros, so a price of 2.5 shows as "Cola (2.5)".
	 */
	public Cursor getProdukteOptionenCombined() {
		try {
			return mDb.getReadableDatabase().rawQuery("SELECT _id, po_name||' ('||round(po_preis, 2)||')' AS po_name FROM produkt_optionen_tmp WHERE po_aktiv>=2 ORDER BY po_order ASC", null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}

		
	/**
	 * Loads one category; a NULL colour or symbol reads as 0.
	 */
	public synchronized CProduktgruppeInfo getProduktgruppe(long id) {
		CProduktgruppeInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT pg_name, pg_steuer, pg_color, pg_symbol FROM produktgruppen_tmp WHERE _id=?", new String[] { String.valueOf(id) });
			if(cur.moveToFirst())
			{
				value = new CProduktgruppeInfo(cur.getString(0), cur.getFloat(1), cur.getInt(2), cur.getInt(3));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}

	public synchronized boolean getProduktgruppeStatus(long id) {
		boolean value = false;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT pg_name, pg_steuer, pg_color, pg_symbol FROM produktgruppen_tmp WHERE _id=?", new String[] { String.valueOf(id) });
			if(cur.getCount() != 0)
			{
				value = true; 
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}	
		return value;
	}

	public Cursor getProduktgruppen(String UIDs) {
		try {
			return mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_PRODUKTGRUPPE_TMP(UIDs), null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}
	
	/**
	 * Returns the name and value of one discount, or null when it is not found or on error.
	 */
	public synchronized CRabatteInfo getRabatt(long id) {
		CRabatteInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT ra_name, ra_wert FROM rabatte_tmp WHERE _id=?", new String[] { String.valueOf(id) });
			if(cur.moveToFirst())
			{
				value = new CRabatteInfo(cur.getString(0), cur.getFloat(1));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}
	
	/**
	 * needPercentage chooses between two TabellenOperationen queries; returns null on error.
	 */
	public Cursor getRabatte(String UIDs, boolean needPercentage)
	{
		try {
			if(needPercentage)
				return mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_RABATTE_WITH_PERCENTAGE_TMP(UIDs), null);
			else
				return mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_ALL_RABATTE_TMP(UIDs), null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}

	/**
	 * sg_schwund becomes true for any nonzero value.
	 */
	public synchronized CStornogrundInfo getStornogrund(long id) {
		CStornogrundInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT sg_name, sg_schwund FROM stornogrund_tmp WHERE _id=?", new String[] { String.valueOf(id) });
			if(cur.moveToFirst())
			{
				value = new CStornogrundInfo(cur.getString(0), cur.getInt(1) != 0);
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}

	/**
	 * Hidden targets (z_hide not 0) are treated as missing and give null.
	 */
	public synchronized CZielInfo getZiel(long id) {
		CZielInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT z_name, z_size, _z_ziel_gruppe, z_split FROM ziel_tmp WHERE _id=? AND z_hide=0", new String[] { String.valueOf(id) });
			if(cur.moveToFirst())
			{
				value = new CZielInfo(cur.getString(0), cur.getInt(1), cur.getLong(2), cur.getInt(3));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}

	/**
	 * True only for a target that exists and is not hidden.
	 */
	public synchronized boolean getZielStatus(long id) {
		boolean value = false;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT z_name, z_size, _z_ziel_gruppe, z_split FROM ziel_tmp WHERE _id=? AND z_hide=0", new String[] { String.valueOf(id) });
			if(cur.getCount() != 0)
			{
				value = true;
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}	
		return value;
	}
	
	/**
	 * True when a target-group row exists, hidden or not.
	 */
	public synchronized boolean getZielgruppeStatus(long id)
	{
		boolean value = false;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT zg_name, _zg_erzeugerstandort_id FROM ziel_gruppen_tmp WHERE _id=?", new String[] { String.valueOf(id) });
			if(cur.getCount() != 0)
			{
				value = true;
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}

	/**
	 * Returns the name and location id of one target group, hidden ones included.
	 */
	public synchronized CZielgruppenInfo getZielgruppen(long id)
	{
		CZielgruppenInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT zg_name, _zg_erzeugerstandort_id FROM ziel_gruppen_tmp WHERE _id=?", new String[] { String.valueOf(id) });
			if(cur.moveToFirst())
			{
				value = new CZielgruppenInfo(cur.getString(0), cur.getLong(1));
			}
			cur.close();
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return value;
	}
	
	/**
	 * Loads an external database through the helper and notifies CONTENT_URI even if loading
	 * failed, then returns the helper's result code.
	 */
	public int importDB()
	{
		int erg = mDb.loadExtDB(mDb.getWritableDatabase(), ctx);
		ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		return erg;
	}
	
	/**
	 * Creates an option group under a master with all three flags false and returns its _id, or
	 * -1. Observers are notified only on success.
	 */
	public long newProduktGruppe(long idMasterOption, String bezeichnung)
	{
		long id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("_pog_master_produkt_optionen_id", idMasterOption);
			values.put("pog_name", bezeichnung);
			values.put("pog_auswahltyp", false);
			values.put("pog_optional", false);
			values.put("pog_order_all", false);
			id = mDb.getWritableDatabase().insert("produkt_optionen_gruppe_tmp", null, values);
			if(id != -1)
				ctx.getContentResolver().notifyChange(CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}
	
	/**
	 * Sends a change notification for any URI the caller names.
	 */
	public void refreshLoader(Uri uriRefresh)
	{
		try {
			ctx.getContentResolver().notifyChange(uriRefresh, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}
	
	/**
	 * Deletes one link row by its own _id, not by the option id. A notification follows only when
	 * a row was deleted and updateProdOptionen is set.
	 */
	public void removeProduktOption(long idOption, boolean updateProdOptionen)
	{
		try {
			if(mDb.getWritableDatabase().delete("produkt_optionen_produkt_optionen_gruppe_tmp", "_id=?", new String[] {String.valueOf(idOption)}) != 0)
			{
				if(updateProdOptionen)
					ctx.getContentResolver().notifyChange(CONTENT_URI_PRODUKT_OPTIONEN, null);
			}
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}
	
	/**
	 * Renames a group; observers are notified only when a row actually changed.
	 */
	public void renameProduktGruppe(long idGroup, String bezeichnung)
	{
		try {
			ContentValues values = new ContentValues();
			values.put("pog_name", bezeichnung);
			if(mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", values, "_id=?", new String[] {String.valueOf(idGroup)}) > 0)
				ctx.getContentResolver().notifyChange(CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}


	/**
	 * in der Konfiguration gespeicherten Konfigurationstypen und Werte werden ausgetauscht.
	 * Ist kein entsprechender Eintrag vorhanden, wird einer eingefügt. Werte null werden eingefügt.
	 * @return true, wenn ein neuer Eintrag eingefügt wurde
	 */
	public boolean setKonfigValue(String konfigurationsTyp, String konfigurationsWert, String konfigurationsWertOpt)
	{
		// An existing entry is updated in place for every row of that type, and no notification is
		// sent on that path; only a fresh insert notifies and returns true. Without a helper,
		// nothing happens and false is returned.
		ContentValues c;
		boolean ret = false;
		if (mDb != null)
		{
			c = new ContentValues();
			c.put("k_konfigurations_wert", konfigurationsWert);
			c.put("k_konfigurations_wert_opt", konfigurationsWertOpt);
			try
			{
				if (mDb.getWritableDatabase().update("konfiguration_tmp", c, "konfiguration_tmp.k_konfigurations_typ=?", new String[]{konfigurationsTyp}) == 0) // falls noch kein eintrag vorhanden
				{
					c.put("k_konfigurations_typ", konfigurationsTyp);
					if (mDb.getWritableDatabase().insert("konfiguration_tmp", null, c) != -1)
					{
						ctx.getContentResolver().notifyChange( CONTENT_URI, null);
						ret = true;
					}
				}
			}
			catch (Exception e)
			{
				AppLog.logException("DatenbankzugriffLokalAd", e);
			}
		}
		return ret;
	}

	/**
	 * Overwrites only the existing Waehrung rows; when none exists, nothing is inserted.
	 * selectedLocale is not refreshed here but on the next getInstance or getWaehrung_tmp call.
	 */
	public void setWaehrung_tmp(String waehrungName, String waehrungSymbol)
	{
		ContentValues c;
		c = new ContentValues();
		c.put("k_konfigurations_wert", waehrungName);
		c.put("k_konfigurations_wert_opt", waehrungSymbol);
		try
		{
			mDb.getWritableDatabase().update("konfiguration_tmp", c, "konfiguration_tmp.k_konfigurations_typ=?", new String[]{"Waehrung"});
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/**
	 * Same for Waehrung2: when no such row exists, nothing is inserted.
	 */
	public void setWaehrung2_tmp(String waehrungName, String waehrungSymbol)
	{
		ContentValues c;
		c = new ContentValues();
		c.put("k_konfigurations_wert", waehrungName);
		c.put("k_konfigurations_wert_opt", waehrungSymbol);
		try
		{
			mDb.getWritableDatabase().update("konfiguration_tmp", c, "konfiguration_tmp.k_konfigurations_typ=?", new String[]{"Waehrung2"});
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	
	
	/**
	 * Cursor over TabellenOperationen's happy-hour query for filter; null on error. The caller
	 * closes it.
	 */
	public Cursor getHappyHour(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_HAPPYHOUR_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}	
	
	/**
	 * filter is handed to the TabellenOperationen builder, which decides how it narrows the user
	 * list; null on error.
	 */
	public Cursor getBenutzer(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_BENUTZER_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	/**
	 * Customer list cursor built the same way; null if the query fails.
	 */
	public Cursor getKunden(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_KUNDEN_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}


	/**
	 * Payment-type list for filter; null if the query fails.
	 */
	public Cursor getBezahlart(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_BEZAHLART_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	/**
	 * Device list for filter; null if the query fails.
	 */
	public Cursor getGeraete(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_GERAETE_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	/**
	 * Location list for filter. checkErzeuger uses the same builder with null to count all
	 * locations.
	 */
	public Cursor getErzeuger(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_ERZEUGERSTANDORT_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	/**
	 * Target list for filter; null if the query fails.
	 */
	public Cursor getZiel(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_ZIEL_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	/**
	 * Cancel-reason list for filter; null if the query fails.
	 */
	public Cursor getStornogrund(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_STORNOGRUND_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	/**
	 * Target-group list for filter. checkZielgruppe counts the same query with null.
	 */
	public Cursor getZielgruppen(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_ZIELGRUPPEN_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	/**
	 * Course list for filter; null if the query fails.
	 */
	public Cursor getGang(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_GANG_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}
	
	/**
	 * liefert die Bezahlart zum Bezahlungstyp
	 */
	public synchronized CBezahlartInfo getBezahlart(int bezahlungTyp)
	{
		// Returns the first payment type whose ba_fp_paymentTypeIndex equals bezahlungTyp, with
		// the index as given, or null when none matches. With several matches, the row returned is
		// the first one SQLite yields.
		CBezahlartInfo ret = null;
		Cursor cBezahlart;
		try
		{
			cBezahlart = mDb.getReadableDatabase().rawQuery(
					"SELECT ba_name FROM bezahlart_tmp WHERE ba_fp_paymentTypeIndex=?", 
							new String[] {String.valueOf(bezahlungTyp)});
			if (cBezahlart.moveToFirst())
			{
				ret = new CBezahlartInfo(cBezahlart.getString(0), bezahlungTyp);
				cBezahlart.close();
			}
			else
				cBezahlart.close();
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}  
        
	/**
	 * Swaps the order values of two option links: the link at fromPosition gets toPosition, and
	 * the one at toPosition gets fromPosition. Example: moving from 1 to 3 stores 3 and 1, and
	 * links between them keep their values. Observers are notified only when both updates hit a
	 * row.
	 */
	public void saveProduktOptionOrder(DragSortCursorAdapter cf, int fromPosition, int toPosition)
	{
		boolean ok = true;
		String fromId;
		String toId;
		ContentValues toSet;
		try
		{
			mDb.getWritableDatabase().beginTransaction();
			fromId = String.valueOf(cf.getItemId(fromPosition));
			toId = String.valueOf(cf.getItemId(toPosition));
			toSet = new ContentValues();
			toSet.put("popog_order", toPosition);
			ok = mDb.getWritableDatabase().update("produkt_optionen_produkt_optionen_gruppe_tmp", toSet, BaseColumns._ID + "=?", new String[] {fromId}) > 0;
			toSet = new ContentValues();
			toSet.put("popog_order", fromPosition);
			ok = ok & mDb.getWritableDatabase().update("produkt_optionen_produkt_optionen_gruppe_tmp", toSet, BaseColumns._ID + "=?", new String[] {toId}) > 0;
			mDb.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		finally
		{
			mDb.getWritableDatabase().endTransaction();
		}
		if (ok)
		{
			ctx.getContentResolver().notifyChange( CONTENT_URI_PRODUKT_OPTIONEN, null);
		}
	}
	        
	/**
	 * Prepares the shared order and counter tables through setupTable. Starting numbers for
	 * rechnungen, bons and zwischenstand come from dbInitialValues. Without them, and with cloud
	 * support, they come from the service's stored sequences, where -1 becomes 0; otherwise they
	 * are 0.
	 */
	public synchronized boolean setupDB(SharedDataBaseOpenHelper sharedDbHelper, CDBInitValues dbInitialValues)
	{
		boolean ok = true;

		Long rechnungNummerTmp = 0L;
		Long bonsNummerTmp = 0L;
		Long zwischenstandNummerTmp = 0L;
		if (dbInitialValues != null)
		{
			rechnungNummerTmp = dbInitialValues.rechnungsNummer;
			bonsNummerTmp = dbInitialValues.bonsNummer;
			zwischenstandNummerTmp = dbInitialValues.zwischenstandNummer;
		}
		else if (orderup.isCloudSupported(ctx))
		{
			ServiceStatesDBOpenHelper serviceStateDb = ServiceStatesDBOpenHelper
					.getinstance(ctx.getApplicationContext());
			rechnungNummerTmp = serviceStateDb.getSeq("rechnungen");
			rechnungNummerTmp = rechnungNummerTmp == -1 ? 0 : rechnungNummerTmp;
			bonsNummerTmp = serviceStateDb.getSeq("bons");
			bonsNummerTmp = bonsNummerTmp == -1 ? 0 : bonsNummerTmp;
			zwischenstandNummerTmp = serviceStateDb.getSeq("zwischenstand");
			zwischenstandNummerTmp = zwischenstandNummerTmp == -1 ? 0 : zwischenstandNummerTmp;
		}
				
		// Results are combined with the non-short-circuit &, so all six calls run even after one
		// of them fails.
		ok = sharedDbHelper.getWritableDatabase().setupTable("bestellungen", new String[] {"b_tischwechsel_count"}, null);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("bestellungen_produkte", new String[] {"bp_bezahlt"}, null); 
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("rechnungen", null, rechnungNummerTmp);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("bons", null, bonsNummerTmp);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("zwischenstand", null, zwischenstandNummerTmp);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("ziel", new String[] {"z_split"}, null);
		return ok;
	}
		
	/**
	 * updatet das Produkt
	 */
	public boolean updateProductEANCode(long produktId, String eanCode)
	{
		// Sets p_ean_code of one product, or clears it for null. Returns false when no row matched
		// or an error occurred.
		ContentValues cvProdukt;
		boolean ok = true;
		String[] produktIdArr;
		boolean tmp;
		try
		{
			mDb.getWritableDatabase().beginTransaction();
			produktIdArr = new String[] { String.valueOf(produktId) };
			cvProdukt = new ContentValues();
			if (eanCode != null)
				cvProdukt.put("p_ean_code", eanCode);
			else
				cvProdukt.putNull("p_ean_code");

			// update
			tmp = mDb.getWritableDatabase().update("produkte_tmp", cvProdukt, BaseColumns._ID + "=?", produktIdArr) > 0;
			ok = ok & tmp;
			mDb.getWritableDatabase().setTransactionSuccessful();
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
			ok = false;
		}
		finally
		{
			try
			{
				mDb.getWritableDatabase().endTransaction();
			}
			catch (Exception e)
			{
			}
		}
		return ok;
	}
        

	/**
	 * setzt das verschlüsselte Addimat-Passwort des Benutzers
	 */
	public boolean updateProductAddimat(long produktId, String addimatPwd)
	{
		// The id is a user_tmp _id, whatever the parameter name says. A null value clears the
		// column. Returns false when no row matched or on error.
		ContentValues cvProdukt;
		boolean ok = true;
		String[] produktIdArr;
		boolean tmp;
		try
		{
			mDb.getWritableDatabase().beginTransaction();
			produktIdArr = new String[] { String.valueOf(produktId) };
			cvProdukt = new ContentValues();
			if (addimatPwd != null)
				cvProdukt.put("u_addimat_pwd", Cryption.encryptGlobal(addimatPwd));
			else
				cvProdukt.putNull("u_addimat_pwd");

			// update
			tmp = mDb.getWritableDatabase().update("user_tmp", cvProdukt, BaseColumns._ID + "=?", produktIdArr) > 0;
			ok = ok & tmp;
			mDb.getWritableDatabase().setTransactionSuccessful();
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
			ok = false;
		}
		finally
		{
			try
			{
				mDb.getWritableDatabase().endTransaction();
			}
			catch (Exception e)
			{
			}
		}
		return ok;
	}

	/**
	 * updatet das Produkt
	 */
	public void setProduktHappHour(long produktId, float price, long produktHappHourId)
	{
		// Gives a product a happy-hour price. An existing happy-hour row gets the new price and
		// happy-hour id. Otherwise the product row is copied into a new row with that price,
		// p_aktiv 2 and _p_happyhour_produkt_id 0. The product is then pointed at that row and the
		// happy-hour id, and everything commits only when a happy-hour row id is known.
		String[] produktIdArr;
		ContentValues d;
		Cursor cProdukt;
		long produktHHId;
		try
		{
			// The lookup runs before beginTransaction and has the same shape as in DeleteProdukt.
			cProdukt = mDb.getReadableDatabase().rawQuery(
					"SELECT * FROM produkte_tmp, " +
					"(SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, " +
					"produkte_tmp._p_happyhour_id AS hh_id, " +
					"produkte_tmp.p_order AS hh_order" +
					" FROM produkte_tmp" +
					" WHERE produkte_tmp._id=?) AS query" +
					" WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0" +
					" AND produkte_tmp.p_preis IS NOT NULL"
					, new String[] {String.valueOf(produktId)});
			mDb.getWritableDatabase().beginTransaction();
			if (cProdukt.moveToFirst())
			{
				produktHHId = cProdukt.getLong(0);
				d = new ContentValues();
				d.put("p_preis", price);
				d.put("_p_happyhour_id", produktHappHourId);
				mDb.getWritableDatabase().update("produkte_tmp", d, BaseColumns._ID + "=?", new String[] {String.valueOf(produktHHId)});
			}
			else
			{
				cProdukt.close();
				cProdukt = mDb.getReadableDatabase().rawQuery(
						"SELECT * FROM produkte_tmp WHERE produkte_tmp._id=?" 
						, new String[] {String.valueOf(produktId)});
				if (cProdukt.moveToFirst())
				{
					d = new ContentValues();
					// Values are read by position from SELECT * and written under the names shown,
					// e.g. position 1 into p_name and 23 into p_steuer_sec, so this mapping
					// depends on the produkte_tmp column order. The copy takes the product's
					// order, which keeps the two rows together in sorted lists.
					d.put("p_name", cProdukt.getString(1));
					d.put("p_kurzname", cProdukt.getString(2));
					d.put("p_preis", price);
					d.put("_p_produktgruppe_id", cProdukt.getLong(4));
					d.put("p_verfuegbarkeit", cProdukt.getInt(5));
					d.put("_p_erzeugerstandort_id", cProdukt.getLong(6));
					d.put("p_steuer", cProdukt.getFloat(7));
					d.put("p_steuer_sec", cProdukt.getFloat(23));
					d.put("p_order", cProdukt.getInt(8));
					d.put("_p_master_produkt_optionen_id", cProdukt.getLong(9));
					d.put("p_favorit", cProdukt.getInt(10));
					d.put("p_aktiv", 2);
					d.put("_p_happyhour_id", produktHappHourId);
					d.put("_p_happyhour_produkt_id", 0);
					d.put("p_erzeugerstandort_zg_based", cProdukt.getInt(14));
					d.put("p_kein_umsatz", cProdukt.getInt(15));
					d.put("p_ean_code", cProdukt.getString(19));
					d.put("p_local_tax", cProdukt.getInt(20));
					produktHHId = mDb.getWritableDatabase().insert("produkte_tmp", null, d);
				}
				else
					produktHHId = 0;
			}
			cProdukt.close();
			// produktHHId stays 0 when the product does not exist, and is -1 when the insert
			// failed. In both cases the transaction ends without success and nothing is written.
			if (produktHHId > 0)
			{
				// setze die aktuelle happyhour des Produktes
				d = new ContentValues();
				d.put("_p_happyhour_id", produktHappHourId);
				d.put("_p_happyhour_produkt_id", produktHHId);
				produktIdArr = new String[] { String.valueOf(produktId) };
				mDb.getWritableDatabase().update("produkte_tmp", d, BaseColumns._ID + "=?", produktIdArr);
				mDb.getWritableDatabase().setTransactionSuccessful();
				ctx.getContentResolver().notifyChange( CONTENT_URI, null);
			}
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		finally
		{
			if (mDb.getWritableDatabase().inTransaction())
			{
				try
				{
					mDb.getWritableDatabase().endTransaction();
				}
				catch (Exception e)
				{
				}
			}
		}
	}         
        
	/**
	 * setzt für die PopOg die Produkt-Optionen
	 */
	public void updateProduktOption(long popogId, Long poId, boolean withNotify)
	{
		// Puts a product option into an existing link row. A null poId leaves the row unchanged.
		// Observers are notified only when a row was updated and withNotify is set.
		ContentValues until;
		String[] popogIdArr;
		boolean ok = false;
		try
		{
			until = new ContentValues();
			if (poId != null)
				until.put("_popog_produkt_optionen_id", poId);
			if (until.size() > 0)
			{
				popogIdArr = new String[] {String.valueOf(popogId)};
				ok = mDb.getWritableDatabase().update("produkt_optionen_produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr) != 0;
				if (ok && withNotify)
					ctx.getContentResolver().notifyChange( CONTENT_URI_PRODUKT_OPTIONEN, null);				
			}
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/**
	 * setzt für die Produkt-Optionen-Gruppe den Auswahltyp
	 */
	public void setAuswahlTyp(long popogId, boolean produktOptionenGruppeAuswahlTyp)
	{
		// Updates pog_auswahltyp of the option group whose _id is popogId. No notification is
		// sent, so observers refresh only through another call such as refreshLoader.
		ContentValues until;
		String[] popogIdArr;
		try
		{
			until = new ContentValues();
			until.put("pog_auswahltyp", produktOptionenGruppeAuswahlTyp);
			popogIdArr = new String[] {String.valueOf(popogId)};
			mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	public void setOrderAll(long popogId, boolean bestellungVorUmschaltungAufOptionenUmschalten)
	{
		// Stores the flag in pog_order_all of group popogId; like setAuswahlTyp, it sends no
		// notification.
		ContentValues until;
		String[] popogIdArr;
		try
		{
			until = new ContentValues();
			until.put("pog_order_all", bestellungVorUmschaltungAufOptionenUmschalten);
			popogIdArr = new String[] {String.valueOf(popogId)};
			mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	public void setOptional(long popogId, boolean produktOptionenGruppeOptional)
	{
		// Stores pog_optional for one group. The master's mpo_optional is not touched here and
		// keeps its value until calcMpoOptional runs.
		ContentValues until;
		String[] popogIdArr;
		try
		{
			until = new ContentValues();
			until.put("pog_optional", produktOptionenGruppeOptional);
			popogIdArr = new String[] {String.valueOf(popogId)};
			mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}
}
