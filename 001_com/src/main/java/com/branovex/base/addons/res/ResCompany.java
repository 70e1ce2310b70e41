/*
 * Maps the "res.company" model and offers static helpers that look up the current user's company
 * row and its currency. Each helper builds a fresh ResCompany with a null user and takes the
 * company id from getUser(). It resolves that id with selectRowId and then follows the currency_id
 * link where needed.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

public class ResCompany extends OModel {
    public static final String TAG = "ResCompany";

    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn currency_id = new OColumn("Currency", ResCurrency.class,
            OColumn.RelationType.ManyToOne);
    OColumn c_number = new OColumn("c_number", OVarchar.class);

    public ResCompany(Context context, OUser user) {
        super(context, "res.company", user);
    }

    /**
     * Resolves the company row for the user's company id, then browses its currency_id link and
     * returns that currency record.
     */
    public static ODataRow getCurrency(Context context) {
        ResCompany company = new ResCompany(context, null);
        int recordId = company.selectRowId(company.getUser().getCompanyId());
        return company.browse(recordId).getM2ORecord("currency_id").browse(false);
    }

    /**
     * Get the ID of the current currency
     * @param context Context
     * @return ID of the currency
     */
    public static int myCurrency(Context context) {
        ResCompany company = new ResCompany(context, null);
        int recordId = company.selectRowId(company.getUser().getCompanyId());
        // Follows the same path as getCurrency but returns the linked currency's _id column.
        return company.browse(recordId).getM2ORecord("currency_id").browse(false).getInt("_id");
    }

    /**
     * Returns whatever selectRowId gives for the user's company id, without browsing the record.
     */
    public static int myId(Context context) {
        ResCompany company = new ResCompany(context, null);
        return company.selectRowId(company.getUser().getCompanyId());
    }

    /**
     * Server deletion is allowed, but server create and update are refused, and so is local
     * deletion.
     */
    @Override
    public boolean allowDeleteRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return false;
    }

    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // The check uses newVersion only, so the step repeats on later upgrades; the ALTER TABLE
        // error for an existing column is caught and ignored.
        if (newVersion >= 25) {
            AppLog.debug(TAG, "Add Column c_number");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN c_number VARCHAR";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

}
