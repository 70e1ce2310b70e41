package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import logging.AppLog;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

/**
 * Admin-side reads and writes on the _tmp tables through mDb. Changes are announced through ctx on
 * CONTENT_URI, or on CONTENT_URI_PRODUKT_OPTIONEN for new product options.
 */
public class DatenbankzugriffLokalAdmin {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI,
            "lokaldb");
    public static final Uri CONTENT_URI_PRODUKT_OPTIONEN = Uri.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI,
            "produkt_optionen");

    /**
     * This field is static, so every instance shares one helper, while ctx belongs to each
     * instance.
     */
    private static OrderUpDBLokalAdmin mDb;
    private Context ctx;



    /**
     * saveOrder runs inside the same transaction, so the sort order and the name and location
     * change commit or roll back together. On any exception setTransactionSuccessful is skipped,
     * so endTransaction discards both, and the exception is only logged.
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
                // Errors from endTransaction are swallowed, so they never leave this method.
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception e) {}
        }
    }

    /**
     * The new row gets only its group id and the next order value. insert returns -1 on failure,
     * and then no notification is sent. doNotify=false lets a caller add several options and
     * notify once.
     */
    public void addProduktOption(long produktOptionsGruppeId, boolean doNotify) {
        try {
            //--- create content value
            ContentValues values = new ContentValues();
            values.put("_popog_produkt_optionen_gruppe_id", produktOptionsGruppeId);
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
     * The table and column names are concatenated into the SQL text, so they must be plain
     * identifiers and never user input. The table needs an _id column.
     */
    public void autoSorting(String TableName, String SorthyColumnName, String SorthyColumnToSave, boolean reverseSort) {
        long masterId;
        int maxOptionals;
        Cursor masterCursor;

        // rank of each row by the sort column, stored afterwards in the target column
        String query = "SELECT _id, (SELECT COUNT(0) FROM " + TableName + " t1 " +
                "WHERE t1." + SorthyColumnName + (reverseSort? " >= " : " <= ") + "t2." + SorthyColumnName +
                ") AS cnt FROM " + TableName + " t2 ORDER BY " + SorthyColumnName + " ASC";

        // Ranks start at 1, and tied rows all get the highest rank of their tie. Example: sort
        // values 5, 7, 7, 9 give 1, 3, 3, 4 in ascending order and 4, 3, 3, 1 when reverseSort is
        // set.
        masterCursor = mDb.getReadableDatabase().rawQuery(query, null);

        // An empty table writes nothing and sends no change notification.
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

                    // All rank updates share one transaction, so an exception on any row rolls
                    // back every rank written before it. A row whose update matches nothing is
                    // only logged.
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
                    // Example: groups with pog_optional 1, 1, 0 give sum 2 and count 3, so the
                    // master is not optional. COUNT and SUM both skip NULLs, so a NULL
                    // pog_optional is left out of both sides.
                    cv.put("mpo_optional", true);
                } else {
                    cv.put("mpo_optional", false);
                }

                // selectionArgs holds the master id, so the same array selects the groups above
                // and the master row here. No change notification follows this update.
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

                // A location counts as used when it has an active product (p_aktiv=3) or a visible
                // target group (zg_aktiv=2, zg_hide=0). The larger of the two counts is used, not
                // their union. Example: 4 locations, 3 with products and 2 with target groups give
                // 3, so the result is -4.
                int ergCount = Math.max(cursor.getCount(), cursorAll.getCount());
                int allCount = cursorAllActive.getCount();

                cursor.close();
                cursorAllActive.close();
                cursorAll.close();

                // With no locations and no usages the result is 0, which is also what the error
                // path returns.
                if(ergCount == allCount) {
                    count = allCount;
                } else {
                    count = allCount * -1;
                }

            } else {
                // The three tables are cross joined. A row comes back only if an active product
                // and a visible active target group both exist, and one of them points to this
                // location. The result is 1 or 0.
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
            if (lId == -1L) {
                // This compares the distinct location ids referenced by active products of types
                // 0, 203, 204 and 205 with the ids that also exist in erzeugerstandort_tmp. A
                // result of 1 means every referenced location exists. Example: products pointing
                // to 1, 2 and 9, with only 1 and 2 present, give 3 against 2, so the result is 0.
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
                // Any active product counts here, whatever its p_type.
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
            if (lId == -1L) {
                // Only target groups with a location id above 0 are checked, so unassigned groups
                // never turn the result to 0.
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
                // The result is 1 when at least one visible, active target group uses this
                // location.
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
     * The result is true when at least one user holds all three permissions. Any error yields
     * false.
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
            if (geraeteid == -1L) {
                // Locations with e_mode 1 are left out of both queries.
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

                int ergCount = erzcursor.getCount();
                int geraeteCount = cursor.getCount();


                if (ergCount >= geraeteCount) {
                    count = 0;
                } else {
                    count = 1;
                }
                cursor.close();
                erzcursor.close();
            } else {
                // Any location referencing the device counts here, whatever its e_mode.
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
            if (happyhourId == -1L) {
                // This returns the number of happy hours when each is used by an active product,
                // and that number negated otherwise. Example: 3 happy hours with 2 in use give -3.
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

        return 0;
    }

    public synchronized int checkHappyhourInProdukt(long lId) {
        Cursor cursorAvailable, cursorAll;
        String query;
        int count;

        try {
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

                // Example: products referencing happy hour ids 0, 2 and 5, with 2 and 5 existing,
                // give 3 against 2, so the result is -2.
                if (cursorAvailableCount != cursorAllCount){
                    count = cursorAllCount * -1;
                } else {
                    count = cursorAllCount;
                }


                cursorAvailable.close();
                cursorAll.close();
            } else {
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
            // The result has the reverse sense of the other checks. It is 0 when every printer
            // referenced by a location with e_mode other than 0 exists, and 1 when one is missing.
            // Example: printer ids 3 and 4 referenced, only 3 in printer_tmp, give 2 against 1, so
            // the result is 1.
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
                // Any location referencing the printer counts here, whatever its e_mode.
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
            if (lId == -1L) {
                // This returns the number of product groups when each has an active product, and
                // that number negated otherwise. An empty table and the error path both return 0.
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
            if (lId == -1L) {
                // The result is 1 when every product group referenced by active products of types
                // 0, 203, 204 and 205 exists in produktgruppen_tmp.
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

}
