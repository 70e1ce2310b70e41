/*
 * Finds dated POS database files in the app's external micropos folder and returns those that pass
 * the chosen checks. search lists the .db files, keeps those whose names parse to a timestamp and
 * sorts them. It then opens each one read-only through openDB to run an optional SQL probe, a
 * rechnungen or bons check, or a schema version test. Matching files become CDBNameInfo items, and
 * the scan can stop at a wanted hit count before the result is sorted again. Each database and
 * cursor opened here is closed in a finally block.
 */
package com.velralor.pos.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.velralor.pos.application.orderup;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CSearchDBFiles {

    public static final int MAX_FILE_SCAN = 0;

    /**
     * Only names ending in .db pass, so SQLite side files such as name.db-wal are skipped here.
     */
    static FilenameFilter mFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".db");
        }
    };

    private static final String TAG = "CSearchDBFiles";

    /**
     * Builds external dir + /micropos/ + ORDERUP_DB_PATH + / + aName and opens it read-only; if
     * the open fails it throws, and search catches and logs that.
     */
    public static SQLiteDatabase openDB( Context context, String aName) {
        String filename = VariantHelper.getExternalPath( context) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + aName;
        return SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Returns the timestamp written before the first double underscore. It returns null when the
     * name lacks db or pos, contains journal, wal, shm or demo, has no __, or its prefix does not
     * fit yyyy-MM-dd_HH-mm-ss. A pos file name without __ therefore gives null and is never
     * listed.
     */
    private static Date parseDateTime( String aFilename) {
        // Finde das Datum
        if ( aFilename.contains("db") && aFilename.contains("pos") && !aFilename.contains("journal") && !aFilename.contains("wal") && !aFilename.contains("shm") && !aFilename.contains("demo") ) {
            int ndx1 = aFilename.indexOf("__", 0);

            if (ndx1 != -1 ) {
                String dateTime = aFilename.substring(0, ndx1);
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                try {
                    return format.parse( dateTime);
                } catch ( ParseException pe) {
                    // uninteressant
                }
            }
        }

        return null;
    }

        /**
         * aMaxSearchRecords caps how many dated files are collected, in listing order and before
         * sorting. aSearchHits stops the scan once that many matches are counted, and aActive is
         * copied into every item.
         */
        public static ArrayList<CDBNameInfo> search( Context context, boolean aCheckOrdersExists, boolean aActive, boolean aBelegWanted, String aSqlSearch, int aMaxSearchRecords, int aSearchHits) {

            ArrayList<CFileInfo> allFiles = new ArrayList<CFileInfo>();

            File s = new File(VariantHelper.getExternalPath( context), "micropos/" + orderup.ORDERUP_DB_PATH);
            // listFiles returns null when the folder is missing or unreadable, and the loop then
            // runs over an empty array.
            File [] fc = s.listFiles(mFilter);

            int lMax = aMaxSearchRecords;

            for ( File tFile : fc != null ? fc : new File[0]) {
                String name = tFile.getName();

                Date date = parseDateTime( name);
                if ( date != null) {
                    CFileInfo info = new CFileInfo( date.getTime(), name);
                    allFiles.add( info);

                    // With aMaxSearchRecords 3 the loop stops after the third dated file. With 0
                    // or a negative value the pre-decrement goes below zero at once and never
                    // meets zero, so there is no cap.
                    if ( --lMax == 0)
                        break;
                }
            }

            Collections.sort(allFiles);

            ArrayList<CDBNameInfo> result = new ArrayList<CDBNameInfo>();
            int lFoundHits = 0;
            for ( CFileInfo tInfo : allFiles) {
                String name = tInfo.mName;

                Date date = parseDateTime( name);
                // date cannot be null here, since only names that parsed were added to allFiles.
                CDBNameInfo item = new CDBNameInfo( null, date.getTime(), name, aActive);

                // SQL probe: only databases at schema version 216 or higher are queried, and one
                // returned row makes a hit. Query errors are swallowed, so a missing table just
                // means no hit.
                if ( aSqlSearch != null) {
                    // Erst die Datei öffnen
                    SQLiteDatabase db = null;
                    try {
                        db = openDB( context.getApplicationContext(), name);

                        int version = db.getVersion();
                        if ( version >= 216) {
                            // Danach suchen
                            Cursor c = null;
                            try {
                                c = db.rawQuery( aSqlSearch, null);

                                if( c.moveToFirst()) {
                                    result.add( item);
                                    lFoundHits++;
                                }
                                c.close();
                            } catch (Exception anExcpt) {
                                // uns interessiert auch nicht, wenn wir foo finden
                            } finally {
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                            }
                        }
                    } catch (Exception anExcptDb) {
                        AppLog.error( TAG, anExcptDb);
                    } finally {
                        if ( db != null) {
                            db.close();
                        }
                    }
                }

                // Order check: a file qualifies if rechnungen has a positive maximum sequence, and
                // otherwise if bons does; with aBelegWanted it must also be at schema version 254
                // or later.
                if ( aCheckOrdersExists) {
                    SQLiteDatabase db = null;
                    try {
                        db = openDB(context.getApplicationContext(), name);

                        boolean lDBRabioFinanz = false;
                        if ( db.getVersion() >= 254) {
                            lDBRabioFinanz = true;
                        }

                        // Optimierung: Suche erst in rechnungen

                        Cursor cursor = null;
                        boolean lRechnung = false;

                        // An exception, such as a missing table, leaves lRechnung false, so bons
                        // is tried next.
                        try {
                            cursor = db.rawQuery("SELECT MAX(rechnungen_sequence) FROM rechnungen", null);

                            int version = 0;
                            if (cursor.moveToFirst()) {
                                version = cursor.getInt(0);
                            }

                            cursor.close();
                            lRechnung = version > 0;
                        } catch (Exception e1) {
                            // uns interessiert auch nicht, wenn wir foo finden
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }

                        // Once rechnungen shows entries, bons is not consulted, even if
                        // aBelegWanted then rejects this file for its version.
                        if ( lRechnung) {
                            if (aBelegWanted) {
                                if ( lDBRabioFinanz) {
                                    result.add(item);
                                    lFoundHits++;
                                }
                            }
                            else {
                                result.add( item);
                                lFoundHits++;
                            }
                        }
                        else {
                            boolean lBon = false;

                            try {
                                cursor = db.rawQuery("SELECT MAX(bons_sequence) FROM bons", null);
                                int version = 0;
                                if (cursor.moveToFirst()) {
                                    version = cursor.getInt(0);
                                }
                                cursor.close();

                                lBon = version > 0;
                            } catch (Exception e1) {
                                // uns interessiert auch nicht, wenn wir foo finden
                            } finally {
                                if (cursor != null && !cursor.isClosed()) {
                                    cursor.close();
                                }
                            }

                            if (lBon) {
                                if ( aBelegWanted) {
                                    if ( lDBRabioFinanz) {
                                        result.add(item);
                                        lFoundHits++;
                                    }
                                }
                                else {
                                    result.add(item);
                                    lFoundHits++;
                                }
                            }
                        }
                    } catch (Exception anExcptDB) {
                        AppLog.error(TAG, anExcptDB);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                else
                {
                    // rabio belege?
                    if ( aBelegWanted) {
                        // Without the order check, aBelegWanted keeps only databases at schema
                        // version 254 or later; if the open fails, the error is logged and the
                        // file is skipped.
                        SQLiteDatabase db = null;
                        try {
                            db = openDB(context.getApplicationContext(), name);

                            if ( db.getVersion() >= 254) {
                                result.add(item);
                                lFoundHits++;
                            }
                        } catch (Exception anExcptDb) {
                            AppLog.error(TAG, anExcptDb);
                        }
                        finally {
                            if ( db != null) {
                                db.close();
                            }
                        }
                    }
                    else {
                        // Every dated file counts here unless an SQL probe ran, in which case the
                        // probe alone decided.
                        if (aSqlSearch == null) {
                            result.add(item);
                            lFoundHits++;
                        }
                    }
                }

                // A file that matched in both the search and the order check is kept and counted once.
                int lLast = result.size() - 1;
                // Example: an SQL match followed by a passing order check adds the same item
                // twice, raising lFoundHits by 2. The identity test then removes one copy, leaving
                // a net count of 1. lLast > 0 keeps lLast - 1 a valid index.
                if ( lLast > 0 && result.get(lLast) == item && result.get(lLast - 1) == item) {
                    result.remove(lLast);
                    lFoundHits--;
                }

                // A value of 0 or less means no limit; with 5 the scan stops right after the fifth
                // distinct match.
                if ( aSearchHits > 0 && aSearchHits == lFoundHits) {
                    break;
                }
            }

            allFiles.clear();

            // The returned order follows CDBNameInfo's comparison, not the order in which files
            // were scanned.
            Collections.sort( result);

            return result;
        }
}
