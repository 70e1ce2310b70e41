package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import app.AppLog;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

/**
 * Writes admin edits to the *_tmp tables. Each public method runs one transaction per call and
 * notifies observers of CONTENT_URI only on its success path.
 */
public class DatenbankzugriffLokalAdmin {
    private Context ctx;
    /**
     * Static, so every instance shares the same helper and the same writable database.
     */
    private static OrderUpDBLokalAdmin mDb;

    /**
     * Every update below notifies this single URI, whichever table it changed.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "lokaldb");


    public void UpdateGang(long rowId, String gangName, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            // The reorder runs inside the same transaction, so the new order and the rename commit
            // or roll back together.
            if (sortItems)
                saveOrder("gang_tmp", "g_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("g_name", gangName);
            // If no row matches rowId, zero rows change and no exception is thrown. The call still
            // commits and notifies.
            mDb.getWritableDatabase().update("gang_tmp", updateValues, "_id=?", new String[]{String.valueOf(rowId)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            // Reached only when the update did not throw, so observers are not notified of a
            // rolled-back edit.
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Exception e) {
            AppLog.logException("DatenbankzugriffLokalAd", e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, otherwise it rolls
            // back. Errors while ending are swallowed so they cannot mask the logged exception.
            try {
                mDb.getWritableDatabase().endTransaction();
            } catch (Exception ignore) {
            }
        }
    }

    public boolean UpdateErzeuger(long rowId, String erzeugerName, int erzeugerMode, long erzeugerPrinterId, Long erzeugerZusatzgeraeteId, int erzeugerGangMode, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            if (sortItems)
                saveOrder("erzeugerstandort_tmp", "e_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("e_name", erzeugerName);
            updateValues.put("e_mode", erzeugerMode);
            updateValues.put("_e_printer_id", erzeugerPrinterId);
            // A null id is stored as 0, so this method never writes NULL to _e_geraete_id.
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
        // Reached after a non-constraint exception. That failure is logged and rolled back but
        // still reported as true.
        return true;
    }

    public void UpdateGeraete(long rowId, String geraeteName, int geraeteMode, int geraeteTimeout, boolean isLagerort, int geraeteType, long retailTargetId, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            ContentValues updateValues = new ContentValues();
            updateValues.put("g_name", geraeteName);
            updateValues.put("g_mode", geraeteMode);
            updateValues.put("g_timeout", geraeteTimeout);
            // Booleans are stored by SQLite as 1 or 0.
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

    public void UpdatePrinter(long rowId, String printerName, String printerAdresse, String printerType, boolean printerSound, int printerDrawer, int printerConnectMode, String printerDisplayName, boolean printerControl, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            if (sortItems)
                saveOrder("printer_tmp", "pr_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("pr_name", printerName);
            updateValues.put("pr_addr", printerAdresse);
            // A null type is written as SQL NULL. The column is cleared rather than left
            // unchanged.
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

    public boolean UpdateKunden(long rowId, String name, String adresse, String tel1, String mail, String info, String kartennummer, String steuernummer, String tel2, String tel3, String stadt, String plz, long discountGroupId, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            ContentValues updateValues = new ContentValues();
            updateValues.put("k_name", name);
            // Null or empty text is stored as "", so these columns never receive NULL from here.
            // k_name is not normalised and can still be null.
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
            // Any other failure is logged and returns true, so false means only a constraint
            // violation.
            return true;
        } finally {
            // The constraint catch may already have ended the transaction, so it is ended here
            // only if still open. Ending it twice would throw.
            if (mDb.getWritableDatabase().inTransaction()) {
                try {
                    mDb.getWritableDatabase().endTransaction();
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }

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
            // fromMin and toMin are stored in the hh_*_sec columns as given, with no conversion.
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

    public void UpdateBezahlart(long rowId, String bezahlartName, Integer faktorialOsPaymentTypeIndex, final MyKonfigurationsListAdapter adapter, boolean sortItems) {
        try {
            mDb.getWritableDatabase().beginTransaction();
            if (sortItems)
                saveOrder("bezahlart_tmp", "ba_order", adapter, null);
            ContentValues updateValues = new ContentValues();
            updateValues.put("ba_name", bezahlartName);
            if (faktorialOsPaymentTypeIndex != null) {
                updateValues.put("ba_fp_paymentTypeIndex", faktorialOsPaymentTypeIndex);
                // An index of 0 forces ba_order to 0. Because saveOrder ran earlier in the same
                // transaction, this overrides the position it just wrote for this row.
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

}
