package com.velralor.pos.db;

import android.database.Cursor;
import log.AppLog;

// This excerpt covers the database access for product options, target groups and targets
// in the local admin database: existence checks, cleanup of option data, and cloning of
// option links onto products. It uses the shared database handle declared below.
public class DatenbankzugriffLokalAdmin {

    private static OrderUpDBLokalAdmin mDb = null;

    /**
     * Returns 1 if at least one device row with g_aktiv=2 references the target, else 0. An error
     * also yields 0, so a failed query reads as "not used".
     */
    public synchronized int checkZielInGeraete(long id_ziel) {
        try {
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
            AppLog.x("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }

    /**
     * With -1, cursor1 counts groups having at least one target where neither group nor target is
     * hidden, and cursor2 counts the rows of SQL_SELECT_ALL_ZIELGRUPPEN_TMP. For example, 3 groups
     * where 2 have a visible target return -3, and 3 of 3 return 3. No groups at all returns 0,
     * the same as an error.
     */
    public synchronized int checkZielgruppe(long id_zielgruppe) {
        try {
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
                String sql1 = "SELECT ziel_gruppen_tmp._id"
                        +" FROM ziel_gruppen_tmp, ziel_tmp"
                        +" WHERE ziel_gruppen_tmp._id=ziel_tmp._z_ziel_gruppe"
                        +" AND ziel_gruppen_tmp.zg_hide=0"
                        +" AND ziel_tmp.z_hide=0"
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
            AppLog.x("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }

    /**
     * With -1, returns 1 only if every group used by a visible target is itself visible. For
     * example, visible targets in groups 4 and 5 with group 5 hidden give counts 2 and 1, so 0 is
     * returned. Any other value is used as a group id: 1 if that group has a visible target, else
     * 0.
     */
    public synchronized int checkZielgruppeInZiel(long id_ziel) {
        try {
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
            AppLog.x("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }

    public void cleanAllProduktOptionen(long id_master) {
        try {
            // All statements share one transaction, so a failure part way leaves the option tables
            // unchanged.
            mDb.getWritableDatabase().beginTransaction();

            String id_Master = String.valueOf(id_master);

            String sqlpogfalsefalse = "DELETE FROM produkt_optionen_produkt_optionen_gruppe_tmp"
                    + " WHERE _id IN " +
                    "(SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id" +
                    " FROM produkt_optionen_produkt_optionen_gruppe_tmp, produkt_optionen_gruppe_tmp" +
                    " WHERE produkt_optionen_gruppe_tmp._pog_master_produkt_optionen_id = " +
                    id_Master +
                    " AND produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id" +
                    " = produkt_optionen_gruppe_tmp._id)";
            mDb.getWritableDatabase().execSQL(sqlpogfalsefalse);

            // Removes option groups of this master that no longer have any link row, detected as a
            // NULL link id in the left join. It must run after the link delete above, or every
            // group would still have links and survive.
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

            // Products are reset to 0 before the master row is deleted, so no product is left
            // pointing at a removed master.
            String sqlmu = "UPDATE produkte_tmp SET _p_master_produkt_optionen_id = 0" +
                    " WHERE _p_master_produkt_optionen_id = " + id_Master;
            mDb.getWritableDatabase().execSQL(sqlmu);

            String sql8 = "DELETE FROM master_produkt_optionen_tmp WHERE _id=" + id_Master;
            mDb.getWritableDatabase().execSQL(sql8);

            // Reached only if every statement succeeded; otherwise endTransaction rolls the whole
            // cleanup back. The exception is only logged, so the caller cannot tell whether
            // anything changed.
            mDb.getWritableDatabase().setTransactionSuccessful();
        }catch (Exception e){
            AppLog.x("DatenbankzugriffLokalAd", e);
        }finally {
            mDb.getWritableDatabase().endTransaction();
        }
    }

    public void cleanProduktOptionen(long id_master) {
        try {
            mDb.getWritableDatabase().beginTransaction();

            String id_Master = String.valueOf(id_master);

            // Drops link rows without an option id across all masters, not only the given one.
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

            // Counts the groups this master still has after cleanup. Only at zero are products
            // detached and the master deleted; a master with groups left stays in place.
            String sqlselcro = "SELECT COUNT(1) FROM produkt_optionen_gruppe_tmp WHERE _pog_master_produkt_optionen_id=" + id_Master;
            Cursor cursor1 = mDb.getReadableDatabase().rawQuery(sqlselcro, null);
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
            AppLog.x("DatenbankzugriffLokalAd", e);
        }finally {
            mDb.getWritableDatabase().endTransaction();
        }

    }

    /**
     * Links the product to an existing master by reference only; no option or group rows are
     * copied, so later edits to the master affect every product pointing at it.
     */
    public synchronized void cloneProduktOptionen(long id_prod, long id_master) {
        try {
            String sql8 = "UPDATE produkte_tmp SET _p_master_produkt_optionen_id = " + String.valueOf(id_master) +
                    " WHERE _id = " + String.valueOf(id_prod);
            mDb.getWritableDatabase().execSQL(sql8);
        } catch (Exception e) {
            AppLog.x("DatenbankzugriffLokalAd", e);
        }
    }

    /**
     * -1 short-circuits to 1 without a query. Otherwise returns 1 if any link row with
     * popog_aktiv=2 references the option id; errors yield 0.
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
            AppLog.x("DatenbankzugriffLokalAd", e);
        }
        return 0;
    }

}
