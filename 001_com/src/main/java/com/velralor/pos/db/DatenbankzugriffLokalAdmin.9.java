package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import log.AppLog;
import com.velralor.pos.common.CHHPriceInfo;
import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.CProduktOptionInfo;
import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.CStornogrundInfo;
import com.velralor.pos.common.CZielInfo;
import com.velralor.pos.common.CZielgruppenInfo;

public class DatenbankzugriffLokalAdmin {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "lokaldb");
	public static final Uri CONTENT_URI_PRODUK_OPTIONEN_GRUPPE = Uri.withAppendedPath(AUTHORITY_URI, "produkt_optionen_gruppe");
	public static final Uri CONTENT_URI_PRODUKT_OPTIONEN = Uri.withAppendedPath(AUTHORITY_URI, "produkt_optionen");

	private Context ctx;
	/**
	 * This is shared by all instances. The synchronized methods lock only their own instance, so
	 * two instances can still query at the same time.
	 */
	private static OrderUpDBLokalAdmin mDb = null;
	
	
	public synchronized CPrinterInfo getPrinter(long printerId) {
    	CPrinterInfo value = null;
    	try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT pr_name AS Name, pr_addr AS IPAddr, pr_type AS Type, pr_sound AS Sound, pr_drawer AS Drawer, pr_connect_mode AS ConnectMode, pr_display_name AS DisplayName, pr_control AS Control FROM printer_tmp WHERE printer_tmp._id=?", new String[] { String.valueOf(printerId) });
			if(cur.moveToFirst())
			{
				// Sound and Control are stored as integers, and any value above 0 counts as true.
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
	 * Only checks whether the row exists; the fetched columns are never read. It uses the same
	 * query as getPrinter, so both agree on what counts as present.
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
	 * The caller owns the returned cursor and must close it. On failure the error is logged and
	 * null is returned. The other cursor-returning methods follow the same rule.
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
	 * Not guarded by try, so database errors reach the caller. Returns 0 when the product is
	 * missing or its template column is NULL, which is the same value getProdukt treats as having
	 * no template.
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
    	CProduktInfo value = null;
		try 
		{
			SQLiteDatabase db = mDb.getReadableDatabase();
			// Template products are collapsed into one row per _product_tmpl_id, with the price
			// reduced by p_price_extra, Aktiv as the highest p_verfuegbarkeit and attribute_cnt as
			// the number of variants. Products without a template (0 or NULL) pass through with
			// attribute_cnt 0. For a grouped template, __id is the id of one of its variants, so
			// looking up any other variant of the same template returns null.
			Cursor cur = db.rawQuery("SELECT * FROM ( SELECT p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, p_verfuegbarkeit AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, 0 AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) UNION SELECT p_name AS Name, p_kurzname AS KurzName, p_preis-p_price_extra AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, MAX(p_verfuegbarkeit) AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, COUNT(_product_tmpl_id) AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE _product_tmpl_id>0 GROUP BY _product_tmpl_id) WHERE __id=?", new String[] { String.valueOf(prodId) });
			if(cur.moveToFirst())
			{
				// The indexes follow the select list above. Nullable prices, scale factor,
				// secondary tax and tara are mapped to null, because getFloat on NULL would give
				// 0.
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
	
	public CHHPriceInfo getProduktHappHour(long prodId)
	{
		CHHPriceInfo hhPriceDb = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			// The inner query reads the happy hour product linked from prodId. The outer query
			// returns that linked row only if it has a happy hour id above 0 and a non-null price.
			// Indexes 3 and 12 are positions in produkte_tmp's own column order, which comes first
			// in SELECT *, so reordering the table's columns changes what is read.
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

	
	public Cursor getProduktMitOptionen(long prodId)
	{
		try {
			return mDb.getReadableDatabase().rawQuery("SELECT _p_master_produkt_optionen_id AS _id, p_name FROM produkte_tmp WHERE _p_master_produkt_optionen_id > 0 AND _p_master_produkt_optionen_id<>? AND produkte_tmp.p_aktiv=3", new String[] { String.valueOf(prodId) });
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}


	public CProduktOptionInfo getProduktOption(long optionId) {
      	CProduktOptionInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT * FROM produkt_optionen_tmp WHERE _id=? ORDER BY po_order ASC", new String[] { String.valueOf(optionId) });
			if(cur.moveToFirst()) {
				final int idx0      = cur.getColumnIndex("po_steuer_sec");
				// Positional indexes depend on produkt_optionen_tmp's column order. Only
				// po_steuer_sec is looked up by name, and a NULL there becomes null instead of 0.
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
	
	public Cursor getProduktOptionen(long id)
	{
		try {
			// The LEFT OUTER JOIN keeps link rows whose option is missing; po_id and po_preis are
			// then NULL. _id is the link row's id, which is the id removeProduktOption deletes.
			return mDb.getReadableDatabase().rawQuery("SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS _id, produkt_optionen_tmp._id AS po_id, po_preis, popog_order FROM produkt_optionen_produkt_optionen_gruppe_tmp LEFT OUTER JOIN produkt_optionen_tmp ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id=? ORDER BY popog_order ASC", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}

	public Cursor getProduktOptionenGruppen(long id)
	{
		try {
			return mDb.getReadableDatabase().rawQuery("SELECT _id, pog_name, pog_auswahltyp, pog_optional, pog_order_all FROM produkt_optionen_gruppe_tmp WHERE _pog_master_produkt_optionen_id=? ORDER BY pog_order ASC", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}
		
	public Cursor getProdukte(String UIDs) {
		try {
			return mDb.getReadableDatabase().rawQuery(TabellenOperationen.SQL_SELECT_PRODUKTE_TMP(ctx, UIDs), null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}
	
	
	public Cursor getProdukteForOptionen()
	{
		try {
			// Lists active products with p_aktiv 2 or higher and a price. It leaves out happy hour
			// rows that have no linked product.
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
	
	public Cursor getProdukteOptionenCombined() {
		try {
			// Builds a label as name plus rounded price, e.g. "Extra" with 1.5 gives "Extra
			// (1.5)". A NULL name or price makes the whole label NULL.
			return mDb.getReadableDatabase().rawQuery("SELECT _id, po_name||' ('||round(po_preis, 2)||')' AS po_name FROM produkt_optionen_tmp WHERE po_aktiv>=2 ORDER BY po_order ASC", null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return null;
	}

		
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

	public synchronized CZielInfo getZiel(long id) {
		CZielInfo value = null;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			// Hidden targets (z_hide not 0) are treated as missing, here and in getZielStatus.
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
	
	public int importDB()
	{
		// Exceptions from loading or opening the database are not caught. Observers of CONTENT_URI
		// are notified whatever loadExtDB returns.
		int erg = mDb.loadExtDB(mDb.getWritableDatabase(), ctx);
		ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		return erg;
	}
	
	public long newProduktGruppe(long idMasterOption, String bezeichnung)
	{
		// Stays -1 if the insert fails or throws. Observers are notified only when a row was
		// inserted.
		long id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("_pog_master_produkt_optionen_id", idMasterOption);
			values.put("pog_name", bezeichnung);
			// New groups start with selection type, optional and order-all all off.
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
	
	public void refreshLoader(Uri uriRefresh)
	{
		try {
			ctx.getContentResolver().notifyChange(uriRefresh, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}
	
	/**
	 * Deletes the link between an option and its group, not the option itself. Passing false skips
	 * the notification, so a caller can remove several links and then notify once through
	 * refreshLoader.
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
	
	public void renameProduktGruppe(long idGroup, String bezeichnung)
	{
		try {
			ContentValues values = new ContentValues();
			values.put("pog_name", bezeichnung);
			// Observers are notified only if a group with this id was actually renamed.
			if(mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", values, "_id=?", new String[] {String.valueOf(idGroup)}) > 0)
				ctx.getContentResolver().notifyChange(CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}
}
