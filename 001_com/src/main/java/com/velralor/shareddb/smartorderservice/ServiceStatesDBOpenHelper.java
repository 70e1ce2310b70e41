/*
 * Keeps a single shared SQLite database with five tables: a key/blob store, per-terminal state
 * rows, a print job queue, rollback snapshots of Parcelables, and named counters. Callers get the
 * one helper through getinstance, and most methods are synchronized on it, so calls made through
 * it run one at a time. Creating the database or changing its version drops and recreates every
 * table, so stored data never survives a version change. Blobs larger than MAX_BLOB_SIZE are read
 * back in slices. cleanandend empties the terminal, print and rollback tables, closes the database
 * and clears the singleton.
 */
package com.velralor.shareddb.smartorderservice;

import app.log.AppLog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.support.DBStat;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.support.Support;

import java.io.ByteArrayOutputStream;

public class ServiceStatesDBOpenHelper extends SQLiteOpenHelper{

	private static final String TAG = "ServiceStatesDBOpen...";
	/**
	 * Application context from getinstance. It is used for the database file path, preferences and
	 * starting PrintService.
	 */
	private Context ctx;
	/**
	 * Process-wide singleton, guarded by the class lock in getinstance and cleanandend.
	 */
	private static ServiceStatesDBOpenHelper mInstance = null;

	//========================================================== statics
	public static final String DATENBANK_NAME = "services_stats.db";
	/**
	 * Any change to this number makes onUpgrade run onCreate, which drops every table with its
	 * data.
	 */
	private static final int DATENBANK_VERSION = 13;
	/**
	 * Applied in both onCreate and onOpen, so the database is always used without write-ahead
	 * logging.
	 */
	private static final boolean WRITE_AHEAD = false;

	public static final String DATENBANKSTAT_KEY = "serverdatenbankstat";
	public static final String SERVICEPREFS_KEY = "serviceprefskey";
	/**
	 * The column order matters: removeterminal reads positions 0 to 3 by index in this order.
	 */
	private final static String[] REMOVETERMINAL_COLLUMS = { "_id", "identifier", "socket", "status", };
	/**
	 * getsavedterminals reads these columns by index in this order.
	 */
	private final static String[] GETSAVEDTERMINALS_COLLUMS = { "_id", "identifier", "socket", "status", };

	/**
	 * Size limit in bytes. Longer blob values are fetched in substr slices of this length instead
	 * of in one cursor row.
	 */
	private static final int MAX_BLOB_SIZE = 100000;

	private static final String SQL_CREATE_KNOTEN_STATS_TABLE =
			"CREATE TABLE knotenstatstable " +
			"(_id\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
			"pref\t\t\tTEXT NOT NULL," +
			"value\t\t\tBLOB)";

	private static final String SQL_CREATE_TERMINALS_TABLE =
			"CREATE TABLE\tterminalstats " +
			"(_id\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
			"identifier\t\tTEXT," +
			"socket\t\t\tBLOB," +
			"status\t\t\tINTEGER," +
			"queuetable\t\tBLOB," +
			"incomingstack\tBLOB)";

	private static final String SQL_CREATE_PRINTER_QUEUE_TABLE =
			"CREATE TABLE printerqueue " +
			"(_id\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
			"print_data\t    BLOB," +
			"print_prio\t    INTEGER," +
			"print_address  TEXT," +
			"print_type\t    INTEGER)";

	private static final String SQL_CREATE_ROLLBACK_TABLE =
			"CREATE TABLE rollback " +
					"(_id\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
					"time\t\t\tINTEGER," +
					"data\t\t\tBLOB)";

	private static final String SQL_CREATE_SEQUENCE_TABLE =
			"CREATE TABLE sequence " +
					"(_id\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
					"seq_col\t\tTEXT," +
					"seq\t\t\tINTEGER)";

	private static final String SQL_DROP_KNOTEN_STATS_TABLE = "DROP TABLE IF EXISTS knotenstatstable";
	private static final String SQL_DROP_TERMINALS_TABLE = "DROP TABLE IF EXISTS terminalstats";
	private static final String SQL_DROP_PRINTER_QUEUE_TABLE = "DROP TABLE IF EXISTS printerqueue";
	private static final String SQL_DROP_ROLLBACK_TABLE = "DROP TABLE IF EXISTS rollback";
	private static final String SQL_DROP_SEQUENCE_TABLE = "DROP TABLE IF EXISTS sequence";


	/**
	 * Creates the helper lazily on first call. Later calls return the same object whatever context
	 * they pass.
	 */
	public static synchronized ServiceStatesDBOpenHelper getinstance(Context ctx) {
		if (mInstance==null)
			mInstance = new ServiceStatesDBOpenHelper(ctx.getApplicationContext(),
				DATENBANK_NAME, null, DATENBANK_VERSION);
		return mInstance;
	}


	/**
	 * Drops and recreates the terminal, print queue and rollback tables but keeps the blob store
	 * and sequences. It then closes the database and clears the singleton, so the next getinstance
	 * builds a new helper.
	 */
	public static synchronized void cleanandend() {
		if (mInstance!=null) {
			mInstance.cleanuptables3(mInstance.getWritableDatabase());
			mInstance.schliessen();
			mInstance = null;
		}
	}

	private synchronized void schliessen() {
		getWritableDatabase().close();
	}


	/**
	 * Private so instances come only from getinstance. Opening the database here runs onCreate or
	 * onUpgrade at once; a failure is only logged, and the constructor still returns.
	 */
	private ServiceStatesDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		ctx = context;
		try { getReadableDatabase(); } catch (Exception e) { AppLog.logException(null, e); }
	}

	@Override
	public void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.setWriteAheadLoggingEnabled(WRITE_AHEAD);
		db.disableWriteAheadLogging();
		cleanuptables1(db);
		cleanuptables2(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration: any version change, up or down the upgrade path, rebuilds all tables from
		// scratch.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		this.setWriteAheadLoggingEnabled(WRITE_AHEAD);
		db.disableWriteAheadLogging();
		super.onOpen(db);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
	}
	//--------------------------------------------------------------------------------

	public synchronized void cleanuptables1(SQLiteDatabase db) {
		db.execSQL(SQL_DROP_KNOTEN_STATS_TABLE);
		db.execSQL(SQL_DROP_TERMINALS_TABLE);
		db.execSQL(SQL_DROP_PRINTER_QUEUE_TABLE);
		db.execSQL(SQL_DROP_ROLLBACK_TABLE);

		db.execSQL(SQL_CREATE_KNOTEN_STATS_TABLE);
		db.execSQL(SQL_CREATE_TERMINALS_TABLE);
		db.execSQL(SQL_CREATE_PRINTER_QUEUE_TABLE);
		db.execSQL(SQL_CREATE_ROLLBACK_TABLE);
	}

	private synchronized void cleanuptables2(SQLiteDatabase db) {
		db.execSQL(SQL_DROP_SEQUENCE_TABLE);
		db.execSQL(SQL_CREATE_SEQUENCE_TABLE);
	}

	/**
	 * Unlike cleanuptables1, leaves knotenstatstable alone, so stored blobs such as the DBStat
	 * entry survive.
	 */
	public synchronized void cleanuptables3(SQLiteDatabase db) {
		db.execSQL(SQL_DROP_TERMINALS_TABLE);
		db.execSQL(SQL_DROP_PRINTER_QUEUE_TABLE);
		db.execSQL(SQL_DROP_ROLLBACK_TABLE);

		db.execSQL(SQL_CREATE_TERMINALS_TABLE);
		db.execSQL(SQL_CREATE_PRINTER_QUEUE_TABLE);
		db.execSQL(SQL_CREATE_ROLLBACK_TABLE);
	}

	/**
	 * Returns the file size in whole KiB by integer division, so 5000 bytes gives 4. It returns -1
	 * only if the path lookup throws.
	 */
	public int getServiceStatDBSize() {
		try {
			return (int) (ctx.getDatabasePath(DATENBANK_NAME).length()/1024);
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Empties the key/blob table by dropping and recreating it. This also removes the entry stored
	 * under DATENBANKSTAT_KEY.
	 */
	public synchronized void cleanupterminals() {
		getWritableDatabase().execSQL(SQL_DROP_KNOTEN_STATS_TABLE);
		getWritableDatabase().execSQL(SQL_CREATE_KNOTEN_STATS_TABLE);
	}



	//-------------------------------------------------PRINTER QUEUE
	public synchronized int deletePrinterQueue(long id) {
		int cnt = 0;
		SQLiteDatabase db = getWritableDatabase();
		try {
			cnt = db.delete("printerqueue", "_id=?", new String[] { String.valueOf(id)});
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return cnt;
	}

	/**
	 * Lowers a job's place by raising print_prio, which readEntirePrinterQueue sorts ascending.
	 * With PRINT_MAX_NUMBER 3, prio 2 becomes 3 and the job stays; a job already at 3 is deleted.
	 * The method returns the affected row count, 0 for an unknown id.
	 */
	public synchronized int moveBackPrinterQueue(long id, final int PRINT_MAX_NUMBER) {
		SQLiteDatabase db = getWritableDatabase();
		int cnt = 0;
		try {
			String[] mid = new String[] { String.valueOf(id) };
			Cursor cr = getReadableDatabase().rawQuery("SELECT print_prio FROM printerqueue WHERE _id=?",mid);
			if (cr!=null && cr.moveToFirst()) {
				int prio = cr.getInt(0);
				if (prio<PRINT_MAX_NUMBER) {
					ContentValues cv = new ContentValues();
					cv.put("print_prio", prio+1);
					cnt = db.update("printerqueue",cv,"_id=?",mid);
				}
				else {
					cnt = db.delete("printerqueue", "_id=?", mid);
				}
			}
			cr.close();
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return cnt;
	}

	// nur benutzen wenn wirklich alles gelöscht werden soll!
	public synchronized int deleteEntirePrinterQueue() {
		int cnt = 0;
		SQLiteDatabase db = getWritableDatabase();
		try {
			cnt = db.delete("printerqueue", null, null);
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return cnt;
	}


	/**
	 * Returns jobs for one address, lowest prio first and, within the same prio, in insertion
	 * order by _id. The caller must close the cursor. It returns null if the query throws.
	 */
	public synchronized Cursor readEntirePrinterQueue(String address) {
		Cursor cr = null;
		try {
			String where = "print_address=?";
			String[] whereArgs = new String[] { address };
			String orderBy = "printerqueue.print_prio ASC, printerqueue._id ASC";
			cr = getReadableDatabase().rawQuery(
					"SELECT * FROM printerqueue" +
							" WHERE " + where +
							" ORDER BY " + orderBy, whereArgs);
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return cr;
	}

	/**
	 * Counts jobs for all addresses, not just one. It returns 0 on error.
	 */
	public synchronized int getPrinterQueueCount() {
		int cnt = 0;
		try {
			Cursor cr = getReadableDatabase().rawQuery("SELECT COUNT(1) FROM printerqueue", null);
			if (cr.moveToFirst()) cnt = cr.getInt(0);
			cr.close();
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return cnt;
	}



	/**
	 * Moves every job of addOld to addNew and resets their prio to 0, so moved jobs again sort by
	 * insertion order. A print service start is sent only when at least one row moved.
	 */
	public synchronized int changeAddressEntirePrinterQueue(String addOld, String addNew) {
		SQLiteDatabase db = getWritableDatabase();
		int affected = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("print_address", addNew);
			cv.put("print_prio", 0);
			String[] newid = new String[] { addOld };
			affected = db.update("printerqueue", cv, "print_address=?", newid);

		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}

		if (affected>0) {
			Intent service = new Intent(ctx, PrintService.class);
			// PRINTADDRTYPE is the new address, a space, and type 0.
			String address = addNew+" "+String.valueOf(0);
			AppLog.log(TAG, "changeAddressEntirePrinterQueue(), restart Print on Address Type: " + address);
			service.putExtra("PRINTADDRTYPE", address);
			// Timeouts and the QR size are read from preferences at this moment and passed as
			// extras.
			ServicePreferencesNew servpref = ServicePreferencesNew.getinstance(ctx);
			service.putExtra("RKSVQRSIZE", servpref.getRKSVSignatureQRSize(ctx));

			service.putExtra("PRINT_CONNECT_TIMEOUT", servpref.getPrintConnectTimeout(ctx));
			service.putExtra("PRINT_STATUS_TIMEOUT", servpref.getPrintStatusTimeout(ctx));
			service.putExtra("PRINT_FAST_CONNECT_MODE", servpref.getPrintFastConnectMode(ctx));
			service.putExtra("RKSV_PRINT_CONNECT_TIMEOUT", servpref.getRKSVSignatureDeviceTimeout(ctx));

			ctx.startService(service);
		}
		return affected;
	}



	/**
	 * New jobs always start at prio 0. The method returns the new row id, or -1 if the insert
	 * fails.
	 */
	public synchronized long writePrinterQueue(String address, int typ, byte abData[]) {
		long newid = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("print_address", address);
			cv.put("print_type", typ);
			cv.put("print_data", abData);
			cv.put("print_prio", 0);
			newid = db.insert("printerqueue", null, cv);
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return newid;
	}


	/**
	 * Deletes every job with the same address and type before inserting, so at most one such job
	 * exists afterwards. The delete and insert are not in one transaction.
	 */
	public synchronized long replacePrinterQueue(String address, int typ, int prio, byte abData[]) {
		long newid = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			String where = "print_address=? AND print_type=?";
			String[] whereArgs = new String[] { String.valueOf(address), String.valueOf(typ) };
			db.delete("printerqueue",where,whereArgs);
			ContentValues cv = new ContentValues();
			cv.put("print_address", address);
			cv.put("print_type", typ);
			cv.put("print_data", abData);
			cv.put("print_prio", prio);
			newid = db.insert("printerqueue", null, cv);
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return newid;
	}


	public synchronized byte[] getBlob(String pref) {
		return getblob(pref);
	}

	/**
	 * Upsert by key: if rows with pref exist, all of them get the new value; otherwise one row is
	 * inserted. Failures are only logged.
	 */
	public synchronized void putBlob(String pref, byte abNew[]) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("value", abNew);
			String where = "pref=?";
			String[] whereargs = new String[] { pref };
			Cursor cr = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM knotenstatstable WHERE "+where, whereargs);
			if (cr.moveToFirst() && cr.getInt(0)>0) {
				long ret = getWritableDatabase().update("knotenstatstable", cv, where, whereargs);
				AppLog.log(TAG, "putBlob() UP, key: "+pref+", ret: "+ret);
			}
			else {
				cv.put("pref",pref);
				long ret = getWritableDatabase().insert("knotenstatstable", null, cv);
				AppLog.log(TAG, "putBlob() IN, key: "+pref+", ret: "+ret);
			}
			cr.close();
		} catch (Exception e) { AppLog.logException(null, e);
		}
	}



	/**
	 * Delete-then-insert, so any duplicate rows for pref collapse into one. Unlike putBlob, the
	 * row gets a new _id each time.
	 */
	public synchronized void storeblob(String pref, byte abNew[]) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			String where = "pref=?";
			String[] whereArgs = new String[] { pref };
			db.delete("knotenstatstable", where, whereArgs);
			ContentValues cv = new ContentValues();
			cv.put("pref", pref);
			cv.put("value", abNew);
			db.insert("knotenstatstable", null, cv);
		} catch (Exception e) {
			AppLog.logException(null, e);
		} finally {

		}
	}



	/**
	 * Returns null when pref has no row. Values up to MAX_BLOB_SIZE bytes are read directly.
	 * Longer ones are read in 1-based substr slices: for 250000 bytes the slices are (1,100000),
	 * (100001,100000) and (200001,50000), and the loop stops at i=300001.
	 */
	public synchronized byte[] getblob(String pref) {
		byte[] abRet = null;
		try {
			String[] mid = new String[] { pref };
			Cursor cr = getReadableDatabase().rawQuery("SELECT length(value) FROM knotenstatstable WHERE pref=?",mid);
			// A NULL value makes length() read as 0, so such a value takes the direct path and
			// returns null.
			if (cr.moveToFirst()) {
				int maxData = cr.getInt(0);
				// large values are read in chunks of MAX_BLOB_SIZE bytes
				if (maxData > MAX_BLOB_SIZE) {
					ByteArrayOutputStream f = new ByteArrayOutputStream();
					for (int i = 1; i <= maxData; i = (i + MAX_BLOB_SIZE)) {
						// Only the last slice is shorter: maxData - i + 1 bytes remain from
						// position i onward.
						int ui = (i + MAX_BLOB_SIZE > maxData) ? maxData
								- i + 1 : MAX_BLOB_SIZE;
						if (ui > 0) {
							String s = String.valueOf(i) + "," + String.valueOf(ui);
							AppLog.log(TAG, "Read Part: " + s);
							Cursor cr2 = getReadableDatabase().rawQuery(
									"SELECT substr(value, " + s
											+ ") FROM knotenstatstable"
											+ " WHERE pref=?", mid);
							if (cr2.moveToFirst()) {
								byte ab[] = cr2.getBlob(0);
								f.write(ab, 0, ab.length);
							}
							cr2.close();
						}
					}
					abRet = f.toByteArray();

				} else {
					Cursor cr1 = getReadableDatabase().query("knotenstatstable",
							new String[] {"_id", "pref", "value"},
							"pref = ? ", new String[] { pref },
							null, null, null);
					cr1.moveToFirst();
					if (cr1.getCount() > 0)
						abRet = cr1.getBlob(2);
					cr1.close();
				}
			}
			cr.close();
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		return abRet;
	}

	/**
	 * Uses LIKE, so % and _ in pref act as wildcards and one call can delete many keys. SQLite's
	 * LIKE also ignores ASCII letter case.
	 */
	public synchronized void clearAllBlob(String pref) {
		AppLog.log(TAG, "clearAllBlob()");
		SQLiteDatabase sqlDB = getWritableDatabase();
		try {
			sqlDB.delete("knotenstatstable", "pref LIKE ?", new String[] { pref });
		} catch (Exception e) {
			AppLog.logException(null, e);
		} finally {
		}
	}

	/**
	 * Stores the Parcelable's marshalled bytes with the caller's timestamp. The local time value
	 * only measures duration for the log line, and it returns nothing to the caller.
	 */
	public synchronized void putRollbackData(Parcelable parcelable, long timestamp) {
		long time = System.currentTimeMillis();
		Parcel parcel = Parcel.obtain();
		parcelable.writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		ContentValues cv = new ContentValues();
		cv.put("data",data);
		cv.put("time",timestamp);
		long ret = getWritableDatabase().insert("rollback", null, cv);
		AppLog.log(TAG, "putRollbackData() NEW Time: " + (System.currentTimeMillis()-time) + "ms, Ret: " + ret);
	}

	/**
	 * The time column changes only when timestamp is non-null; otherwise only data is replaced.
	 * The log shows the updated row count, 0 for an unknown id.
	 */
	public synchronized void updateRollbackData(long id, Parcelable parcelable, Long timestamp) {
		long time = System.currentTimeMillis();
		Parcel parcel = Parcel.obtain();
		parcelable.writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		ContentValues cv = new ContentValues();
		cv.put("data",data);
		if (timestamp!=null) cv.put("time",timestamp);
		int ret = getWritableDatabase().update("rollback", cv, "_id = ?", new String[] {String.valueOf(id)});
		AppLog.log(TAG, "updateRollbackData() NEW Time: " + (System.currentTimeMillis()-time) + "ms, Ret: " +
				ret + ", ID: " + id);
	}

	public synchronized void removeRollbackData(long id) {
		long time = System.currentTimeMillis();
		int ret = getWritableDatabase().delete("rollback", "_id = ?", new String[] {String.valueOf(id)});
		AppLog.log(TAG, "removeRollbackData() NEW Time: " + (System.currentTimeMillis()-time) + "ms, Ret: " +
				ret + ", ID: " + id);
	}


	/**
	 * Returns all snapshots with time at or after timestamp, newest row id first. The caller must
	 * close the cursor.
	 */
	public synchronized Cursor getRollbackData(long timestamp) {
		long time = System.currentTimeMillis();
		Cursor cr1 = getReadableDatabase().rawQuery(
				"SELECT _id, data, time" +
						" FROM rollback"
						+ " WHERE time >= ?"
						+ " ORDER BY _id DESC", new String[] { String.valueOf(timestamp) });
		AppLog.log(TAG, "getRollbackData() Time: " + (System.currentTimeMillis()-time) + "ms");
		return cr1;
	}


	/**
	 * Same as getRollbackData but with an exact time match. Several rows can match, and the newest
	 * comes first.
	 */
	public synchronized Cursor getOneRollbackData(long timestamp) {
		long time = System.currentTimeMillis();
		Cursor cr1 = getReadableDatabase().rawQuery(
				"SELECT _id, data, time" +
						" FROM rollback"
						+ " WHERE time = ?"
						+ " ORDER BY _id DESC", new String[] { String.valueOf(timestamp) });
		AppLog.log(TAG, "getOneRollbackData() Time: " + (System.currentTimeMillis()-time) + "ms");
		return cr1;
	}

	/**
	 * Returns the number of stored snapshots, or -1 if the query fails.
	 */
	public int getRollbackDeep() {
		try {
			Cursor cr = getReadableDatabase().rawQuery("SELECT COUNT(1) FROM rollback", null);
			if (cr.moveToFirst()) {
				int cnt = cr.getInt(0);
				cr.close();
				return cnt;
			}
			cr.close();
		}
		catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Sequence rows are keyed by name plus "_sequence", so "order" uses "order_sequence". It works
	 * only when ServiceSupporter reports the server role. If the stored value is 41, it stores and
	 * returns 42. Without a row, or on a non-server, it returns -1 and creates nothing; setSeq
	 * must seed the row first.
	 */
	public synchronized long getAndIncreaseSeq(String sequenceName) {
		long seq = -1;
		try {
			ServiceSupporter ss = ServiceSupporter.getinstance(ctx);
			if (ss!=null && ss.isServer()) {
				Cursor cr;
				String[] where = new String[]{sequenceName + "_sequence"};
				cr = getReadableDatabase().rawQuery("SELECT seq FROM sequence WHERE seq_col=?", where);
				ContentValues cv = new ContentValues();
				if (cr.moveToFirst()) {
					seq = cr.getLong(0) + 1;
					cv.put("seq", seq);
					getWritableDatabase().update("sequence", cv, "seq_col=?", where);
				}
				cr.close();
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
		}
		return seq;
	}

	/**
	 * Upsert of a counter to an exact value. It also creates the row that getAndIncreaseSeq needs.
	 */
	public synchronized void setSeq(String sequenceName, long seq) {
		String[] where = new String[]{sequenceName + "_sequence"};
		Cursor cr;
		cr = getReadableDatabase().rawQuery("SELECT seq FROM sequence WHERE seq_col=?", where);
		ContentValues cv = new ContentValues();
		cv.put("seq", seq);
		if (cr.moveToFirst()) {
			getWritableDatabase().update("sequence", cv, "seq_col=?", where);
		} else {
			cv.put("seq_col",sequenceName+"_sequence");
			getWritableDatabase().insert("sequence",null,cv);
		}
		cr.close();
	}

	/**
	 * Reads a counter without changing it. It returns -1 when no row exists for the name.
	 */
	public synchronized long getSeq(String sequenceName) {
		Cursor cr;
		long seq = -1;
		String[] where = new String[] { sequenceName+"_sequence" };
		cr = getReadableDatabase().rawQuery("SELECT seq FROM sequence WHERE seq_col=?", where);
		if (cr.moveToFirst()) seq = cr.getLong(0);
		cr.close();
		return seq;
	}


	//-------------------------------------------------TERMINALS


	public synchronized long addterminal(String identifier, byte[] socket, long status) {
		AppLog.log(TAG, "addterminal begin");
		ContentValues cv = new ContentValues();

		cv.put("identifier", identifier);
		cv.put("socket", socket);
		cv.put("status", status);

		SQLiteDatabase db = getWritableDatabase();
		long ret = -1;
		try {
			ret = db.insert("terminalstats", null, cv);
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}

		AppLog.log(TAG, "addterminal end");
		return ret;
	}


	/**
	 * Reads queuetable for the terminal, using the same slice logic as getblob for values longer
	 * than MAX_BLOB_SIZE. It returns null when no row exists or on any exception.
	 */
	public synchronized byte[] readqueuestat(String identifier) {
		byte[] ret = null;
		Cursor cr1 = null;
		try {
			String where = "identifier=?";
			String[] whereargs = new String[] { identifier };
			Cursor cr = getReadableDatabase().rawQuery("SELECT length(queuetable) FROM terminalstats WHERE "+where,whereargs);
			if (cr.moveToFirst()) {
				int maxData = cr.getInt(0);
				if (maxData > MAX_BLOB_SIZE) {
					ByteArrayOutputStream f = new ByteArrayOutputStream();
					for (int i = 1; i <= maxData; i = (i + MAX_BLOB_SIZE)) {
						int ui = (i + MAX_BLOB_SIZE > maxData) ? maxData
								- i + 1 : MAX_BLOB_SIZE;
						if (ui > 0) {
							String s = String.valueOf(i) + ","
									+ String.valueOf(ui);
							AppLog.log(TAG, "Read Part: " + s);
							Cursor cr2 = getReadableDatabase().rawQuery(
									"SELECT substr(queuetable, " + s
											+ ") FROM terminalstats"
											+ " WHERE " + where, whereargs);
							if (cr2.moveToFirst()) {
								byte ab[] = cr2.getBlob(0);
								f.write(ab, 0, ab.length);
							}
							cr2.close();
						}
					}
					ret = f.toByteArray();
				} else {
					cr1 = getReadableDatabase().query("terminalstats",
							new String[] { "queuetable" }, where, whereargs,
							null, null, null);
					cr1.moveToFirst();
					ret = (cr1.getCount() > 0) ? cr1.getBlob(0) : null;
					cr1.close();
				}
			}
			cr.close();
		}
		catch (Exception e) { AppLog.logException(null, e);
			ret = null;
		}
		finally {
			if (cr1!=null) cr1.close();
		}
		return ret;
	}

	/**
	 * Update only: if no row has this identifier, nothing is written and no row is created, so
	 * addterminal must come first.
	 */
	public synchronized void writequeuestat(String identifier, byte abConfig[]) {
		AppLog.log(TAG, "writequeuestat begin");
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("identifier", identifier);
			cv.put("queuetable", abConfig);
			String where = "identifier=?";
			String[] newid = new String[] { identifier };
			db.update("terminalstats", cv, where, newid);
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		AppLog.log(TAG, "writequeuestat end");
	}



	/**
	 * For small values, a row with a NULL stack returns an empty array rather than null, so null
	 * means the terminal row is missing or reading failed. The slice path is used only for values
	 * longer than MAX_BLOB_SIZE.
	 */
	public synchronized byte[] getincomingstack(String identifier) {
		AppLog.log(TAG, "getincomingstack begin");
		byte[] ret = null;
		Cursor cr1 = null;
		try {
			String where = "identifier=?";
			String[] whereargs = new String[] { identifier };
			Cursor cr = getReadableDatabase().rawQuery("SELECT length(incomingstack) FROM terminalstats WHERE "+where,whereargs);
			if (cr.moveToFirst()) {
				int maxData = cr.getInt(0);
				if (maxData > MAX_BLOB_SIZE) {
					ByteArrayOutputStream f = new ByteArrayOutputStream();
					for (int i = 1; i <= maxData; i = (i + MAX_BLOB_SIZE)) {
						int ui = (i + MAX_BLOB_SIZE > maxData) ? maxData
								- i + 1 : MAX_BLOB_SIZE;
						if (ui > 0) {
							String s = String.valueOf(i) + "," + String.valueOf(ui);
							AppLog.log(TAG, "Read Part: " + s);
							Cursor cr2 = getReadableDatabase().rawQuery(
									"SELECT substr(incomingstack, " + s
											+ ") FROM terminalstats"
											+ " WHERE " + where, whereargs);
							if (cr2.moveToFirst()) {
								byte ab[] = cr2.getBlob(0);
								f.write(ab, 0, ab.length);
							}
							cr2.close();
						}
					}
					ret = f.toByteArray();
				} else {
					cr1 = getReadableDatabase().query("terminalstats",
							new String[] { "incomingstack" }, where, whereargs,
							null, null, null);
					cr1.moveToFirst();
					if (cr1.getCount() > 0) {
						ret = cr1.getBlob(0);
						if (ret == null) ret = new byte[0];
					}
				}
			}
			cr.close();
		}
		catch (Exception e) { AppLog.logException(null, e);
			ret = null;
		}
		finally {
			if (cr1!=null) cr1.close();
		}
		AppLog.log(TAG, "getincomingstack end");
		return ret;
	}


	/**
	 * Returns how many terminal rows were updated: 0 if the identifier has no row, or if the
	 * update fails.
	 */
	public synchronized int setincomingstack(String identifier, byte abStack[]) {
		AppLog.log(TAG, "setincomingstack begin");
		int ret = 0;
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("identifier", identifier);
			cv.put("incomingstack", abStack);
			ret = db.update("terminalstats", cv, "identifier=?",
					new String[] { identifier });
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		AppLog.log(TAG, "setincomingstack end");
		return ret;
	}


	/**
	 * Replaces socket and status on every row with this identifier. It does nothing if there is
	 * none.
	 */
	public synchronized void updateterminal(String identifer, byte[] socket, long status) {
		AppLog.log(TAG, "updateterminal begin");
		ContentValues cv = new ContentValues();
		cv.put("socket", socket);
		cv.put("status", status);
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.update("terminalstats", cv, "identifier=?",
					new String[] { identifer });
		}
		catch (Exception e) { AppLog.logException(null, e);
		}
		finally {
		}
		AppLog.log(TAG, "updateterminal end");
	}



	/**
	 * Inner class, so instances belong to a helper instance. It holds the identifier, socket bytes
	 * and status of one terminal row, without the queue or stack blobs.
	 */
	public class SavableTerminal {
		public String identifier = null;
		public byte socket[] = null;
		public long status;
	}


	/**
	 * Takes only the first matching row and deletes it by its _id, so other rows with the same
	 * identifier remain. It returns that row's values, or null if there was none.
	 */
	public synchronized SavableTerminal removeterminal(String identifier) {
		AppLog.log(TAG, "removeterminal begin");
		SavableTerminal term = new SavableTerminal();
		String where="identifier=?", args[]=new String[] {identifier};
		Cursor cr = getReadableDatabase().query("terminalstats",
				REMOVETERMINAL_COLLUMS, where, args,
				null, null, null);
		if (cr.getCount() == 0) {
			cr.close();

			AppLog.log(TAG, "removeterminal end");
			return null;
		} else {

			cr.moveToFirst();
			String key = String.valueOf(cr.getLong(0));
			term.identifier = cr.getString(1);
			term.socket = cr.getBlob(2);
			term.status = cr.getInt(3);

			cr.close();
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.delete("terminalstats", "_id=?", new String[]{key});
			}
			catch (Exception e) { AppLog.logException(null, e);
			}
			finally { }
			cr.close();


			AppLog.log(TAG, "removeterminal end");
			return term;
		}
	}



		// ----------------------------------------------------------- TERMINALS/DATEN
	public synchronized SavableTerminal[] getsavedterminals() {
		AppLog.log(TAG, "SavableTerminal begin");
		Cursor cr = getReadableDatabase().query("terminalstats", GETSAVEDTERMINALS_COLLUMS, null, null, null, null, null);
		int anzahl = cr.getCount();
		SavableTerminal ausgabe[];
		if (anzahl == 0) {
			ausgabe = new SavableTerminal[0];
		} else {
			cr.moveToFirst();
			ausgabe = new SavableTerminal[anzahl];
			for (int i = 0; i < anzahl; i++) {
				ausgabe[i] = new SavableTerminal();
				cr.getInt(0);
				ausgabe[i].identifier = cr.getString(1);
				ausgabe[i].socket = cr.getBlob(2);
				ausgabe[i].status = cr.getInt(3);
				cr.moveToNext();
			}
		}
		cr.close();


		AppLog.log(TAG, "SavableTerminal end");
		return ausgabe;
	}

	/**
	 * Saves the background database's file path and version under DATENBANKSTAT_KEY, replacing any
	 * earlier entry. It does nothing when sdbh or its background helper is null.
	 */
	public synchronized void storeSDBHstat(SharedDataBaseOpenHelper sdbh) {
		if (sdbh!=null && sdbh.backgroundhelper!=null) {
			String df = sdbh.backgroundhelper.getReadableDatabase().getPath();
			int version = sdbh.backgroundhelper.getReadableDatabase().getVersion();
			byte ab[] = Support.serializeobject(new DBStat(df,version));
			storeblob(DATENBANKSTAT_KEY, ab);
		}
	}

	/**
	 * Rebuilds a helper for the path and version saved by storeSDBHstat. Its onCreate is empty, so
	 * it creates no tables. It returns null if nothing was stored, the bytes do not deserialize,
	 * or the path is null.
	 */
	public synchronized SharedDataBaseOpenHelper getstoredSDBH() {
		AppLog.log(TAG, "getstoredSDBH()");
		byte[] abDBStat = getblob(DATENBANKSTAT_KEY);
		if (abDBStat != null) {
			DBStat dbstat = (DBStat) Support.deserializearray(abDBStat);
			if (dbstat != null) {
				if (dbstat.m_datenbankdatei != null) {
					AppLog.log(TAG, "getstoredSDBH() m_datenbankdatei: " + dbstat.m_datenbankdatei);
					SharedDataBaseOpenHelper
							sdbh = new SharedDataBaseOpenHelper(ctx, dbstat.m_datenbankdatei, dbstat.m_datenbankversion.intValue()) {
								@Override
								public void onCreate(SharedSQLiteDatabase db) {
								}
							};
					return sdbh;
				} else AppLog.log(TAG, "getstoredSDBH() m_datenbankdatei = NULL");
			} else AppLog.log(TAG, "getstoredSDBH() dbstat = NULL");
		}
		return null;

	}


}
