/*
 * Serves SQLite database files to other apps through a read-only content provider. A URI names
 * either an app-internal database or one under an external directory, and the file name must be
 * the last path segment. The provider keeps one open database at a time and reuses it while the
 * same URI keeps arriving. A different URI closes the cached database and opens the new one.
 * Nothing can be written: getType reports the schema version, query runs raw SQL, and delete only
 * releases the cached handle.
 */
package com.velralor.shareddb.contentproviderpos;

import app.log.AppLog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;

import java.io.File;
import java.util.List;

public class ReadOnlyDBProvider extends ContentProvider {

	private final static String PROVIDER_NAME = "com.velralor.shareddb.contentproviderpos.ReadOnlyDBProvider";

	private final static String INTERNAL_DB = "internal";
	private final static int INTERNAL_DB_ID = 1;

	private final static String EXTERNAL_DB = "external";
	private final static int EXTERNAL_DB_ID = 2;

	public static final Uri DB_CONTENT_URI_EXT = Uri.parse("content://"
			+ PROVIDER_NAME + "/" + EXTERNAL_DB);

	public static final Uri DB_CONTENT_URI_INT = Uri.parse("content://"
			+ PROVIDER_NAME + "/" + INTERNAL_DB);

	/**
	 * Maps "internal/<name>" and "external/<name>" under this authority to the two ids; any other
	 * path gives NO_MATCH.
	 */
	static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, INTERNAL_DB + "/*", INTERNAL_DB_ID);
		uriMatcher.addURI(PROVIDER_NAME, EXTERNAL_DB + "/*", EXTERNAL_DB_ID);
	}

	/**
	 * Cache of the last opened database and the URI that opened it. Both are set and cleared
	 * together, and access goes through the synchronized overrides.
	 */
	private Uri mUri = null;
	private SQLiteDatabase mDb = null;

	/**
	 * Returns the cached database when pUri equals the cached URI; otherwise closes the old handle
	 * and tries to open pUri's file read-only. Returns null on a bad name, an unknown prefix or a
	 * failed open.
	 */
	private SQLiteDatabase getDBfromUri(Uri pUri) {

		if ((mUri != null) && mUri.equals(pUri)) {
			return mDb;
		} else {
			if (mDb != null) {
				mDb.close();
				mDb = null;
				mUri = null;
			}
		}

		final List<String> segments = pUri.getPathSegments();
		if (segments.size() == 2) {
			final String dbName = segments.get(1);
			// The name must contain ".db" and have no directory part. A decoded segment such as
			// "a/b.db" gives getName "b.db" and is rejected.
			if (dbName.contains(".db")
					&& dbName.equals(new File(dbName).getName())) {
				String dbPath = null;
				SQLiteDatabase db = null;

				switch (uriMatcher.match(pUri)) {
				case INTERNAL_DB_ID:
					dbPath = getContext().getApplicationContext()
							.getDatabasePath(dbName).getAbsolutePath();
					break;
				case EXTERNAL_DB_ID:
					Context c = getContext();
					String path = null;
					try {
						path = ServicePreferencesNew.getinstance(c).getDbPath(
								c)
								+ '/';
					} catch (Exception e) {
						AppLog.logException(null, e);
						// Falls back to this relative folder when the preference cannot be read,
						// so the external path is still built.
						path = "/orderup/db/";
					}
					dbPath = VariantHelper.getExternalPath(c) + path + dbName;
					break;
				default:
					return null;
				}
				// The cache is filled only after a successful open, so a failed open leaves both
				// fields null.
				try {
					db = SQLiteDatabase.openDatabase(dbPath, null,
							SQLiteDatabase.OPEN_READONLY);
					mUri = pUri;
					mDb = db;
					return db;
				} catch (Exception e) {
					AppLog.logException(null, e);
				}
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		if (mUri != null) {
			if ((mDb != null) && mUri.equals(uri)) {
				mDb.close();
				mUri = null;
				mDb = null;
			}
		}
		return 0;
	}

	@Override
	public synchronized String getType(Uri pUri) {
		// The database's user version is returned as text, e.g. "7". It is null when the URI
		// cannot be opened.
		SQLiteDatabase db = getDBfromUri(pUri);
		if (db != null) {
			return String.valueOf(db.getVersion());
		} else {
			return null;
		}
	}

	@Override
	public synchronized Cursor query(Uri pUri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = getDBfromUri(pUri);
		if (db != null) {
			// The selection argument carries the whole SQL statement and selectionArgs its bind
			// values; projection and sortOrder are not used.
			return db.rawQuery(selection, selectionArgs);
		} else {
			return null;
		}
	}

}
