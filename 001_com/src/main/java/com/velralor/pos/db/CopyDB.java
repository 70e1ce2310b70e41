/*
 * Copies a point-of-sale database's master data, and optionally unpaid orders, from cursors into
 * the main SQLite database, creating the schema first when the products table is missing. copyDB
 * drives the work table by table, inside a transaction it opens only when none is already running.
 * The helpers add missing cash book rows to the admin's temporary tables, hand out ids and fill
 * the odoo audit columns. Keys come from two places: getNextId gives one past the current maximum
 * _id, and getNegSequence counts a one-row counter down for negative pk_auto_increment values. The
 * two sqlite_sequence helpers share the private preferences file sqlite_sequence_values: one reads
 * selected sequence values and can save them there, and the other writes them back from a map or,
 * given null, from that file.
 */
package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.app.Activity;

import com.velralor.pos.R;
import app.log.AppLog;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.IdPair;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import util.MiscHelpers;

public class CopyDB {
	
	/**
	 * Returns MAX(_id)+1 for the table, read on the background readable database. An empty table
	 * gives MAX as NULL, which getLong reads as 0, so the result is 1. Any failure, such as a
	 * missing table, is logged and yields 0. The name is pasted into the SQL, so it must be a real
	 * table name.
	 */
	public static long getNextId(SharedDataBaseOpenHelper dbHelper,String table_name) {
		long next_id=0;
		
		try {
			final String query="SELECT MAX(_id) FROM "+table_name;
			SQLiteDatabase db = dbHelper.getbackgroundreadabledb();
			Cursor c=db.rawQuery(query, null);
			if(c.moveToFirst()) {
				next_id=1+c.getLong(0);
			}
			c.close();
		} catch (Exception e) {
			AppLog.error("CopyDB", e);
		}
		
		return next_id;
	}
	
	/**
	 * Reads sqlite_sequence and keeps the seq values of only the tables listed below. A listed
	 * table without a sequence row keeps null. The preferences file is written only when the
	 * result has rows and both name and seq columns, and the flag is set. Null is stored as 0, so
	 * produkte with seq 57 is saved as 57 and an unused gang as 0.
	 */
	private static HashMap<String,Long> getSqliteSequenceTable(final Context con,SQLiteDatabase db, boolean bAddToPreferenesFile) {

		HashMap<String,Long> table = new HashMap<String,Long>() {{
			put("produkte",null);
			put("produktgruppen",null);
			put("erzeugerstandort",null);
			put("user",null);
			put("bestellungen",null);
			put("bestellungen_produkte",null);
			put("konfiguration",null);
			put("ziel",null);
			put("ziel_gruppen",null);
			put("bezahlart",null);
			put("gang",null);
			put("rabatte",null);
			put("stornogrund",null);
			put("printer",null);
			put("zwischenstand",null);
			put("xz_bons",null);
			put("rechnungen",null);
			put("bons",null);
			put("bestellungen_produkte_bons",null);
			put("produkt_optionen_gruppe",null);
			put("produkt_optionen_produkt_optionen_gruppe",null);
			put("produkt_optionen",null);
			put("master_produkt_optionen",null);
			put("produkt_variant_produkt",null);
			put("produkt_variant",null);
			put("bestellungen_produkte_produkte_optionen",null);
			put("bestellungen_produkte_optionen",null);
			put("geraete",null);
			put("happyhour",null);
			put("debitor_status",null);
			put("debitor_konto",null);
			put("kunden",null);
			put("gutschein_konto",null);
			put("gutschein",null);
		}};
				
		String sql="SELECT * FROM sqlite_sequence";
		Cursor c = db.rawQuery(sql,null);
		
		String name;
		long next;
		if(c.moveToFirst()) {
			int idx_name=c.getColumnIndex("name");
			int idx_seq=c.getColumnIndex("seq");
			if(idx_name!=-1 && idx_seq!=-1) {
				do {
					name=c.getString(idx_name);
					next=c.getLong(idx_seq);
					if (table.containsKey(name)) {
							table.put(name, next);
					} // if
				} while(c.moveToNext());
				//save to shared preferences
				if(bAddToPreferenesFile) {
					SharedPreferences.Editor edit = con.getSharedPreferences("sqlite_sequence_values", Context.MODE_PRIVATE).edit();
					Iterator<String> iterator = table.keySet().iterator();
					while(iterator.hasNext()) {
						name=iterator.next();
						Long value=table.get(name);
						if (value==null) {
							edit.putLong(name, 0);
						} else {
							edit.putLong(name, value);
						}
					} // while
					// commit writes synchronously, unlike apply.
					edit.commit();
				} // if
			} // if
		}
		c.close();
		return table;
	}

	/**
	 * Returns the named column of the cursor's current row as a long. It gives 0 when the column
	 * is absent or reading fails, including for a null cursor, whose exception is swallowed.
	 */
	private static long getLongFromCursor(Cursor cursor,String name) {
		long val=0;
		try {
			int i=cursor.getColumnIndex(name);
			if (i!=-1) {
				val = cursor.getLong(i);
			}
		} catch (Exception e) {}
		return val;
	}
	
	/**
	 * Same as getLongFromCursor but for text: null when the column is absent, the value is NULL,
	 * or the cursor is null.
	 */
	private static String getStringFromCursor(Cursor cursor,String name) {
		String val=null;
		try {
			int i=cursor.getColumnIndex(name);
			if (i!=-1) {
				val = cursor.getString(i);
			}
		} catch (Exception e) {
		} // try
		return val;
	}
	
	/**
	 * Lowers the single counter in neg_sqlite_sequence and reads it back, so each call hands out
	 * the next lower number: a counter at 0 yields -1, then -2. If the table has no row, the
	 * update changes nothing and 0 is returned. Errors are logged and also give 0.
	 */
	public static long getNegSequence(SharedDataBaseOpenHelper dbhelper) {
		long neg_seq=0;
		try {
			SQLiteDatabase db = dbhelper.getbackgroundwritabledb();
			db.execSQL("UPDATE neg_sqlite_sequence SET neg_seq=neg_seq-1");
			Cursor c = db.rawQuery("SELECT neg_seq FROM neg_sqlite_sequence",null);
			if(c.moveToNext()) {
				neg_seq=c.getLong(0);
			} // if
			c.close();
		} catch (Exception e) {
			AppLog.error("CopyDB", e);
		} // try
		AppLog.info("CopyDB",MiscHelpers.INSTANCE.appendLongTo(neg_seq,"neg PK: "));
		return neg_seq;
	}
	
	/**
	 * Replaces the id in values[field] by its new id, looked up in hash_products by old id. A null
	 * or 0 id is left as it is, and so is a mapping whose id is 0. An unknown id throws when no
	 * table is given. Otherwise the source row is copied into the destination, the pair is
	 * recorded and the field is set to the copied row's id.
	 */
	private static void reAssignIds(ContentValues values,String field,Hashtable<Long, IdPair> hash_products,String table,SQLiteDatabase src_db,SharedDataBaseOpenHelper dst_dbhelper) throws Exception {
		String sql;
		Cursor query;
		
		Long old_id=values.getAsLong(field);
		if (old_id!=null && old_id!=0) {
			IdPair data=hash_products.get(old_id);
			if(data!=null) {
				if (data.id!=0) {
					values.remove(field);
					values.put(field, data.id);
				} // if
			} else {
				AppLog.warn("CopyDB","field: "+field+", id not found: "+old_id);
				if (table==null) {
					throw new Exception();
				} // if
				// copy the missing row from the source table under a new id
				sql= "SELECT * FROM " + table + " WHERE _id=?";
				query = src_db.rawQuery(sql, new String[] { String.valueOf(old_id) });
				if(query.moveToFirst()) {
					ContentValues itemvalues=new ContentValues();
					DatabaseUtils.cursorRowToContentValues(query, itemvalues);
					// The copy gets a fresh negative pk_auto_increment, and its source _id is
					// replaced by the next free destination id.
					itemvalues.put("pk_auto_increment", getNegSequence(dst_dbhelper));
					itemvalues.remove("_id");
					long id=getNextId(dst_dbhelper,table);
					itemvalues.put("_id", id);
					dst_dbhelper.getbackgroundwritabledb().insertOrThrow(table, null, itemvalues);
					AppLog.info("CopyDB","oldId: "+old_id+" -> _id: "+id);
					data=new IdPair(id,0);
					hash_products.put(id,data);
					values.put(field, id);
					query.close();
					// The recursive call passes no table. If the id it looks up were missing, it
					// would throw instead of copying the row a second time.
					reAssignIds(values, field, hash_products, null, null, null);
				} else {
					query.close();
					// The source has no row with that id either, so the reference cannot be
					// resolved.
					throw new Exception();
				}
			} // if
		} // if
	} // reAssignIds

	
	/**
	 * Writes sequence values back into sqlite_sequence in one transaction. A null map is replaced
	 * by everything in the preferences file, which getSqliteSequenceTable fills with putLong. Only
	 * positive values are written, so a stored 0 for an unused table changes nothing. Returns
	 * false if a step throws, with the transaction rolled back, and true otherwise, also when
	 * there is nothing to write.
	 */
	private static boolean setSqliteSequenceTable(final Context con, SQLiteDatabase db, HashMap<String,Long> table) {
		boolean result=false;
		if (table==null) {
			SharedPreferences pref = con.getSharedPreferences("sqlite_sequence_values", Context.MODE_PRIVATE);
			table=(HashMap<String,Long>)pref.getAll();
		} // if
		if (table!=null) {
			try {
				db.beginTransaction();
				Iterator<String> iterator = table.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Long value = table.get(key);
					if (value != null && value>0) {
						ContentValues item = new ContentValues();
						item.put("seq", value);
						int rows = db.update("sqlite_sequence", item, "name=?", new String[]{key});
						// No updated row means the table has no sequence entry yet, so one is
						// inserted.
						if (rows == 0) {
							item.put("name", key);
							db.insert("sqlite_sequence", null, item);
						} // if
					} // if
				} // while
				db.setTransactionSuccessful();
			} catch (Exception e) {
				AppLog.error("CopyDB", e);
				return result;
			} finally {
				db.endTransaction();
			} // try
		}
		return true;
	}
	
	
	static private ContentValues createReceiptExpenseProduct(Context con,final int type,String name) {
		// The tax rate comes from the eu_mwst string resource, parsed with Float.valueOf.
		return createReceiptExpenseProduct(con, type, name, Float.valueOf((String) con.getText(R.string.eu_mwst)));
	}

	/** The same with the tax rate a cash book booking gives (Datenbankzugriff.getSpecialProdukt). */
	static ContentValues createReceiptExpenseProduct(Context con,final int type,String name,Float mwst) {
    	// Builds a product with no group, producer or default course (all 0), a NULL price and a
    	// random auto_uuid. createCashbookRows looks for the NULL p_preis to tell whether a type
    	// already has its product.
    	ContentValues item=new ContentValues();
    	item.put("p_type",type);
    	item.put("p_name",name);
    	item.put("p_kurzname","");
    	item.put("p_favorit",0);
    	item.put("p_ean_code","");
    	item.put("_p_produktgruppe_id",0);
    	item.put("_p_erzeugerstandort_id",0);
    	item.put("p_steuer",mwst);
    	item.put("p_verfuegbarkeit",1);
    	item.putNull("p_preis");
    	item.put("p_preis_scale_fac", 0f);
    	item.put("_p_default_gang",0);
    	item.put("p_price_extra", 0f);
    	item.put("p_order", -1);	// order
    	item.put("p_aktiv", 3);	// aktiv
    	item.put("auto_uuid",UUID.randomUUID().toString());
    	AppLog.info("CopyDB","Cashbook Product created: "+name+", type: "+type);
    	return item;
    }

	/**
	 * The cash book books on one open-price product per booking type and on a hidden internal
	 * table: the back office gets those it lacks before its rows are copied.
	 */
	private static void createCashbookRows(Context con, OrderUpDBLokalAdmin dbAdmin) {
		// Slot 0 holds income types and slot 1 expense types. types[k][i] is paired with
		// names[k][i] by position, so names[k] needs at least as many entries as types[k].
		int[][] types = { con.getResources().getIntArray(R.array.cashbook_type_einnahme_vals), con.getResources().getIntArray(R.array.cashbook_type_ausgabe_vals) };
		String[][] names = { con.getResources().getStringArray(R.array.cashbook_type_einnahme_entries), con.getResources().getStringArray(R.array.cashbook_type_ausgabe_entries) };
		SQLiteDatabase db = dbAdmin.getWritableDatabase();
		// A type gets a product only when produkte_tmp has no row of that type with a NULL price,
		// so a repeated call inserts nothing new.
		for (int k = 0; k < types.length; k++)
			for (int i = 0; i < types[k].length; i++)
				if (DatabaseUtils.queryNumEntries(db, "produkte_tmp", "p_type=? AND p_preis IS NULL", new String[] { String.valueOf(types[k][i]) }) == 0)
					tmpInsertOrThrow(dbAdmin, "produkte_tmp", createReceiptExpenseProduct(con, types[k][i], names[k][i]), null);
		// Any hidden row counts: one hidden ziel row of any name stops the Kassenbuch row from
		// being added.
		if (DatabaseUtils.queryNumEntries(db, "ziel_tmp", "z_hide=1") == 0) {
			ContentValues table = new ContentValues();
			table.put("z_name", "Kassenbuch");
			table.put("z_hide", 1);
			table.put("_z_ziel_gruppe", 0);
			// With no cursor, tmpInsertOrThrow sets odoo_id to 0 and both dates to the current UTC
			// date.
			tmpInsertOrThrow(dbAdmin, "ziel_tmp", table, null);
		}
	}
 	
	/**
	 * Inserts into an admin table after taking pk_auto_increment, the odoo dates and odoo_id from
	 * the cursor's current row. A null cursor or absent columns give 0 for the ids and the current
	 * date for missing dates. For example, a row with only odoo_create_date keeps that date and
	 * gets now as its modified date. Returns the new row id, and a failed insert throws.
	 */
	private static long tmpInsertOrThrow(OrderUpDBLokalAdmin dbAdmin,String table,ContentValues values,Cursor sqliteSequence) {
		String odoo_create_date = null;
		String odoo_modified_date = null;
		long odoo_id=0;
		long pk=0;
		if(sqliteSequence!=null) {
			int idx=sqliteSequence.getColumnIndex("pk_auto_increment");
			if (idx!=-1) {
				pk=sqliteSequence.getLong(idx);
				values.put("pk_auto_increment",pk);
			} // idx
		} // if
		odoo_create_date=getStringFromCursor(sqliteSequence, "odoo_create_date");
		odoo_modified_date=getStringFromCursor(sqliteSequence, "odoo_modified_date");
		odoo_id=getLongFromCursor(sqliteSequence, "odoo_id");
		// use the current UTC date where the source row has no dates
		String now=SharedDataBaseOpenHelper.getUTCDate();
		if(odoo_create_date==null) {
			odoo_create_date=now;
		} // if
		if(odoo_modified_date==null) {
			odoo_modified_date=now;
		} // if
		values.put("odoo_create_date",odoo_create_date);
		values.put("odoo_modified_date",odoo_modified_date);
		values.put("odoo_id",odoo_id);

		return dbAdmin.getWritableDatabase().insertOrThrow(table,null,values);
	}	

	/**
	 * Copies the master data (and, from a transmitted file, the unpaid orders) into the main
	 * database. A database without tables first gets the whole schema. Master tables are emptied
	 * and refilled with the rows of the cursors, keeping their _id so the references between them
	 * stay valid; columns the main table lacks are dropped. Runs in one transaction on the
	 * background database unless the caller already holds one. Progress goes to the listener in
	 * percent.
	 */
	public static boolean copyDB(Activity activity, Context con, OrderUpDBLokalAdmin dbAdmin, DatenbankzugriffLokalAdmin.OnCopyDBProgressListener listener,
			SharedDataBaseOpenHelper dbHelper, SQLiteDatabase srcDb, int transmitMode, CDBInitValues initValues,
			Cursor cProduktgruppen, Cursor cErzeuger, Cursor cProdukte, Cursor cKonfiguration, Cursor cBezahlart, Cursor cGang,
			Cursor cRabatte, Cursor cStornogrund, Cursor cPrinter, Cursor cUser, Cursor cZiel, Cursor cZielGruppen,
			Cursor cMasterOptionen, Cursor cOptionenGruppe, Cursor cOptionen, Cursor cGeraete, Cursor cHappyHour,
			Cursor cOptionenGruppeLink, Cursor cKunden, Cursor cUnpaidProducts, Cursor cUnpaidOrders, Cursor cUnpaidOptionsParents,
			Cursor cUnpaidProductOptions, Cursor cVariantLink, Cursor cVariant, Cursor cGutschein, Cursor cFilter, boolean bTransactionRunning) {
		// The produkte table stands for the whole schema: if it exists, no table is created.
		SQLiteDatabase db = dbHelper.getbackgroundwritabledb();
		Cursor check = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { "produkte" });
		boolean hasSchema = check.moveToFirst();
		check.close();
		if (!hasSchema)
			Datenbankzugriff.createTables(con, dbHelper);
		if (transmitMode == 0 && dbAdmin != null)
			createCashbookRows(con, dbAdmin);
		// Order matters here. Progress follows this list, and the tables whose names start with
		// bestellungen come last and are never emptied. A null cursor skips its table, so that
		// table keeps its rows.
		Object[][] parts = {
				{ "produktgruppen", cProduktgruppen }, { "erzeugerstandort", cErzeuger }, { "produkte", cProdukte },
				{ "konfiguration", cKonfiguration }, { "bezahlart", cBezahlart }, { "gang", cGang }, { "rabatte", cRabatte },
				{ "stornogrund", cStornogrund }, { "printer", cPrinter }, { "user", cUser }, { "ziel", cZiel },
				{ "ziel_gruppen", cZielGruppen }, { "master_produkt_optionen", cMasterOptionen },
				{ "produkt_optionen_gruppe", cOptionenGruppe }, { "produkt_optionen", cOptionen }, { "geraete", cGeraete },
				{ "happyhour", cHappyHour }, { "produkt_optionen_produkt_optionen_gruppe", cOptionenGruppeLink },
				{ "kunden", cKunden }, { "produkt_variant_produkt", cVariantLink }, { "produkt_variant", cVariant },
				{ "gutschein", cGutschein }, { "produkte_filter", cFilter },
				{ "bestellungen", cUnpaidOrders }, { "bestellungen_produkte", cUnpaidProducts },
				{ "bestellungen_produkte_produkte_optionen", cUnpaidProductOptions },
				{ "bestellungen_produkte_optionen", cUnpaidOptionsParents } };
		// If the caller says it runs a transaction, or the database is already inside one, nothing
		// here commits or rolls back. Rows inserted before a failure then stay in that outer
		// transaction.
		boolean own = !bTransactionRunning && !db.inTransaction();
		if (own)
			db.beginTransaction();
		try {
			for (int p = 0; p < parts.length; p++) {
				String table = (String) parts[p][0];
				Cursor c = (Cursor) parts[p][1];
				// There are 27 parts and the division is integer, so part 1 reports 3 and the last
				// part reports 2600/27 = 96 before the final 100. The listener must not be null.
				listener.OnCopyDBProgress(p * 100 / parts.length);
				if (c == null)
					continue;
				HashSet<String> columns = new HashSet<>();
				Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
				while (info.moveToNext())
					columns.add(info.getString(1));
				info.close();
				// Order tables keep their rows and the copied ones are added. Every other table is
				// emptied first, so it ends up holding exactly the cursor's rows.
				if (!table.startsWith("bestellungen"))
					db.delete(table, null, null);
				String now = SharedDataBaseOpenHelper.getUTCDate();
				// Rewinds, so a cursor that was already read is copied from its first row.
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					ContentValues values = new ContentValues();
					for (int i = 0; i < c.getColumnCount(); i++) {
						String key = c.getColumnName(i);
						// The source's pk_auto_increment is never copied, even when the table has
						// that column.
						if (!columns.contains(key) || "pk_auto_increment".equals(key))
							continue;
						// typed, so prices keep every digit (a cursor's getString rounds a REAL)
						int type = c.getType(i);
						// A NULL field falls through to getString, which returns null, so the
						// column is stored as NULL.
						if (type == Cursor.FIELD_TYPE_INTEGER)
							values.put(key, c.getLong(i));
						else if (type == Cursor.FIELD_TYPE_FLOAT)
							values.put(key, c.getDouble(i));
						else if (type == Cursor.FIELD_TYPE_BLOB)
							values.put(key, c.getBlob(i));
						else
							values.put(key, c.getString(i));
					}
					// get returns null for a missing key and for a NULL value alike, so either
					// case gets the current date.
					if (columns.contains("odoo_create_date") && values.get("odoo_create_date") == null)
						values.put("odoo_create_date", now);
					if (columns.contains("odoo_modified_date") && values.get("odoo_modified_date") == null)
						values.put("odoo_modified_date", now);
					// A constraint failure throws here, and the whole copy returns false. If this
					// method opened the transaction, none of the copied rows are kept.
					db.insertOrThrow(table, null, values);
				}
			}
			listener.OnCopyDBProgress(100);
			if (own)
				db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			AppLog.error("CopyDB", e);
			return false;
		} finally {
			if (own)
				db.endTransaction();
		}
	}
}
