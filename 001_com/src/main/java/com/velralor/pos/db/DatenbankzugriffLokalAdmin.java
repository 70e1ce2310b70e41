package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import logging.AppLog;
import com.velralor.pos.common.PreisRunden;

import adapter.ContextFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DatenbankzugriffLokalAdmin {
    private static final String TAG = "DatenbankzugriffLokalAd";

    private static DatenbankzugriffLokalAdmin instance;

    private static OrderUpDBLokalAdmin mDb;

    private Context ctx;

    public static final String PRODUK_OPTIONEN = "produkt_optionen";
    public static final String PRODUK_OPTIONEN_GRUPPE = "produkt_optionen_gruppe";


    /**
     * schliessen() runs even when no instance exists. selectedLocale is only cleared when an
     * instance existed.
     */
    public static void destroySingleton() {
        if (instance != null) {
            selectedLocale = null;
            instance = null;
        }
        schliessen();
    }

    /**
     * Each call re-reads the currency, so selectedLocale is refreshed even when the instance
     * already exists.
     */
    public static synchronized DatenbankzugriffLokalAdmin getInstance(Context context) {
        if (instance == null) {
            instance = new DatenbankzugriffLokalAdmin(context);
            DatenbankzugriffLokalAdmin.oeffnen();
        }
        if (mDb==null) mDb = OrderUpDBLokalAdmin.getInstance(context,false);

        getWaehrung_tmp();
        return instance;
    }

    public static synchronized DatenbankzugriffLokalAdmin getInstanceAndReset(Context context) {
        if (instance == null) {
            instance = new DatenbankzugriffLokalAdmin(context);
            DatenbankzugriffLokalAdmin.oeffnen();
        }
        // The reset flag only takes effect when mDb is still null. An already open mDb is reused
        // unchanged.
        if (mDb==null) mDb = OrderUpDBLokalAdmin.getInstance(context,true);

        getWaehrung_tmp();
        return instance;
    }

    private DatenbankzugriffLokalAdmin(Context context) {
        this.ctx = context;
    }

    /**
     * Returns the next free sort value for a new row: MAX(orderfield) + 1, or 0 when the table is
     * empty. Example: existing orders 0, 3 and 7 give 8. Any query error is swallowed and also
     * yields 0.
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
            if (c.moveToFirst()){
                cnt = c.getInt(1);
                // COUNT is checked first because MAX over an empty table is NULL, which getInt
                // would read as 0 and turn into 1.
                if (cnt > 0) {
                    max = c.getInt(0);
                    neueOrder = max + 1;
                }
            }

        } catch (Exception e) {
        }

        return neueOrder;
    }

    /**
     * Id is the selection argument array with a single _id. An unknown id gives 0.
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
     * Like getWaehrung_tmp but for "Waehrung2". It does not touch selectedLocale.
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
     * Set only by getWaehrung_tmp from k_konfigurations_wert_opt. It keeps its previous value when
     * no "Waehrung" row exists, and it is null after destroySingleton.
     */
    public static Locale selectedLocale;

    /**
     * Returns the newest "Waehrung" row (highest _id), or "" when there is none or the query
     * fails. It also sets selectedLocale as a side effect.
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

    public static void oeffnen() {
        if (mDb !=null) {
            try {
                mDb.getReadableDatabase();
            } catch (Exception e) {
                AppLog.exception(TAG, e);
            }
        }
    }

    private void saveOrder(String table, String orderField, ContextFactory adapter, String queryId ){

        if (adapter == null) return;

        ArrayList<Integer> cpos = adapter.getCursorPositions();
        try {

            AppLog.info(TAG, "saveOrder() Start, Table: " + table + " Field: " + orderField + " hasStableID: " + adapter.hasStableIds());

            // Every order value is read in the loop before any row is written, so a swap reads
            // both old values and does not see its own updates. The map is keyed by _id, so a
            // later put for the same id replaces the earlier one.
            HashMap<Long, Integer> neueOrder = new HashMap();

            // Entry i of cpos is the cursor position now shown at list slot i. Only moved slots
            // are saved. The item at position p takes the order value currently stored for the
            // item at position i. Example: cpos [1, 0, 2] swaps the order values of the first two
            // items and leaves the third alone. Null entries are skipped.
            for (Integer i = 0; i < cpos.size(); i++) {
                Integer p = cpos.get(i);
                if (p!=null) {
                    if (!p.equals(i)) {
                        long itemId = adapter.getItemId(p);
                        String[] productId = {String.valueOf(itemId)};
                        Integer o = getOrderFromId(table, orderField, new String[]{String.valueOf(adapter.getItemId(i))});
                        neueOrder.put(itemId, o);
                        // queryId takes the moved item's id as its only argument. The _id in its
                        // first column gets the same order value, which keeps a linked row in step
                        // with the moved item.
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
                    Long key = ((Map.Entry<Long,Integer>) unsortEntry).getKey();
                    Integer value = ((Map.Entry<Long,Integer>) unsortEntry).getValue();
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
     * Same as saveOrder, except for the write step: a row whose template id is greater than 0 has
     * the order written to every row sharing that _product_tmpl_id, so all variants of one
     * template keep one position.
     */
    private void saveOrderVariant(String table, String orderField, ContextFactory adapter, String queryId ){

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
                    Long key = ((Map.Entry<Long,Integer>) unsortEntry).getKey();
                    Integer value = ((Map.Entry<Long,Integer>) unsortEntry).getValue();
                    ContentValues cv = new ContentValues();
                    cv.put(orderField, value);
                    //Check if attributes from a variant has to be stored. In this case the _id is replaced with the variant
                    long product_template_id = getProduct_tmpl_id(key);
                    // When the template id is greater than 0, the plain _id update is skipped,
                    // because continue moves on to the next entry.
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
    public void  DeleteBenutzer(long Userid){
        try {
            mDb.getWritableDatabase().delete("user_tmp", "user_tmp._id = ?", new String[]{String.valueOf(Userid)});
            // Observers of CONTENT_URI are told to reload. If the delete throws, no notification
            // is sent. The other delete methods follow the same pattern.
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    public void  DeleteBezahlart(long Bezahlartid){
        try {
            mDb.getWritableDatabase().delete("bezahlart_tmp", "bezahlart_tmp._id = ?", new String[]{String.valueOf(Bezahlartid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    public void  DeleteErzeuger(long Erzeugerid){
        try{
            mDb.getWritableDatabase().delete("erzeugerstandort_tmp", "erzeugerstandort_tmp._id = ?", new String[] {String.valueOf(Erzeugerid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    public void  DeleteGang(long Gangid){
        try{
            mDb.getWritableDatabase().delete("gang_tmp", "gang_tmp._id = ?", new String[] {String.valueOf(Gangid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    public void  DeleteGeraete(long Geraeteid){
        try{
            mDb.getWritableDatabase().delete("geraete_tmp", "geraete_tmp._id = ?", new String[] {String.valueOf(Geraeteid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    public void  DeleteHappyHour(long Hhid){
        try{
            mDb.getWritableDatabase().delete("happyhour_tmp", "happyhour_tmp._id = ?", new String[] {String.valueOf(Hhid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    public void  DeleteKunden(long Kundenid) {
        try {
            mDb.getWritableDatabase().delete("kunden_tmp", "kunden_tmp._id = ?", new String[]{String.valueOf(Kundenid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        }catch(Exception e){
            AppLog.exception(TAG, e);
        }
    }

    public void  DeletePrinter(long Printerid) {
        try {
            mDb.getWritableDatabase().delete("printer_tmp", "printer_tmp._id = ?", new String[]{String.valueOf(Printerid)});
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    public void  DeleteProdukt(long Prodartid, long artId) {
        try {
            // All deletes below share one transaction. setTransactionSuccessful is only reached
            // when nothing throws. Otherwise endTransaction in finally rolls every delete back.
            mDb.getWritableDatabase().beginTransaction();

            // Finds the happy hour copy of this product: the row whose _id equals
            // _p_happyhour_produkt_id of Prodartid, with a happy hour id greater than 0 and a
            // non-null price. Column 0 of SELECT * is produkte_tmp._id, because produkte_tmp is
            // listed first.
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

            if (c.moveToFirst()){
                //remove the Product from the products table
                mDb.getWritableDatabase().delete("produkte_tmp", "produkte_tmp._id=?", new String[] {String.valueOf(c.getLong(0))});
            }

            c.close();
            // Plain products and variant groups are merged into one row shape. A variant group
            // shows price minus p_price_extra and its variant count. In that group, __id comes
            // from the row that SQLite picks for MAX(p_verfuegbarkeit), so only that variant's id
            // matches __id=?.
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
                // Column 7 is Option (_p_master_produkt_optionen_id). 0 or NULL means there are no
                // options to clean.
                long optionId = c.getLong(7);
                if (optionId >0) cleanAllProduktOptionen(optionId);
            }
            c.close();

            // A positive artId is a template id, and every variant row of that template is
            // removed. Otherwise only the single row Prodartid is removed.
            if (artId > 0) {
                mDb.getWritableDatabase().delete("produkte_tmp", "produkte_tmp._product_tmpl_id=?", new String[]{String.valueOf(artId)});
            }else {
                mDb.getWritableDatabase().delete("produkte_tmp", "produkte_tmp._id=?", new String[]{String.valueOf(Prodartid)});
            }

            // Option rows are keyed by Prodartid, not by artId, so for a variant only the options
            // that hang on this id are removed.
            mDb.getWritableDatabase().delete("produkt_optionen_tmp", "produkt_optionen_tmp._po_hauptprodukt_id=?", new String[]{String.valueOf(Prodartid)});

            mDb.getWritableDatabase().setTransactionSuccessful();

            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
        }finally{
            try {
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
    public static final String AUTHORITY = "com.velralor";
    public static final String CONTENT_PATH="lokaldb";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);

    public static final Uri CONTENT_URI_PRODUK_OPTIONEN_GRUPPE  = Uri.withAppendedPath(AUTHORITY_URI,PRODUK_OPTIONEN_GRUPPE);
    public static final Uri CONTENT_URI_PRODUKT_OPTIONEN = Uri.withAppendedPath(AUTHORITY_URI, PRODUK_OPTIONEN);

    /**
     * All order queries below are limited to lines with bp_bezahlt=0. Options are reached through
     * _ba_bestellungen_produkte_produkte_optionen on the order line.
     */
    public static final String SELECT_BESTELLUNGEN_PRODUKTE_OPTIONEN_ID=
            "SELECT bestellungen_produkte_optionen._id " +
            " AS _id " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen_produkte_optionen" +
            " ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";


    public static final String SELECT_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN_ID=
            "SELECT bestellungen_produkte_produkte_optionen._id " +
                    " AS _id " +
                    "FROM bestellungen_produkte" +
                    " JOIN bestellungen_produkte_produkte_optionen" +
                    " ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" +
                    " WHERE bestellungen_produkte.bp_bezahlt=0";

    public static final String SELECT_BESTELLUNGEN_PRODUKTE_ID=
            "SELECT _id" +
            " FROM bestellungen_produkte" +
            " WHERE bp_bezahlt=0";

    /**
     * DISTINCT is needed because one order has a row per unpaid line and would otherwise repeat.
     */
    public static final String SELECT_BESTELLUNGEN_ID=
            "SELECT DISTINCT " +
            "bestellungen._id AS _id" +
            " FROM bestellungen_produkte" +
            " JOIN bestellungen" +
            " ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    private static final String SELECT_BESTELLUNGEN =
            "SELECT DISTINCT " +
            "bestellungen.* " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen" +
            " ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    private static final String SELECT_BESTELLUNGEN_PRODUKTE_OPTIONEN=
            "SELECT " +
            "bestellungen_produkte_optionen.* " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen_produkte_optionen" +
            " ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    private static final String SELECT_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN=
            "SELECT " +
            "bestellungen_produkte_produkte_optionen.* " +
            "FROM bestellungen_produkte" +
            " JOIN bestellungen_produkte_produkte_optionen" +
            " ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" +
            " WHERE bestellungen_produkte.bp_bezahlt=0";

    private static final String SELECT_BESTELLUNGEN_PRODUKTE =
            "SELECT * " +
            "FROM bestellungen_produkte WHERE " +
                    "bp_bezahlt=0";

    public static final int COPY_TMP_TO_REAL=0;
    public static final int COPY_LAST_TO_REAL_TMP=2;
    public static final int COPY_LAST_TO_TMP=3;
    public static final int COPY_LAST_TO_TMP_OLD=4;

    private OnCopyDBProgressListener mCopyDBProgressListener;
    public interface OnCopyDBProgressListener{
        void OnCopyDBProgress(int progress);
    }

}
