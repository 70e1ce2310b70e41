/*
 * Maps the server model "htspos.voucher" onto a local table with a code, a validity window, a
 * usage time, a type, an amount and a JSON text field. It links to a single-purpose product and a
 * partner. Create, update and delete are allowed on the server, and delete locally. onModelUpgrade
 * adds the json column for schema 44 and later before calling the base upgrade.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.ODateTime;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OSelection;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

public class Voucher extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.voucher";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn single_purpose_product_id = new OColumn("single_purpose_product_id", ProductTemplate.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn code = new OColumn("code", OVarchar.class);
    OColumn valid_from = new OColumn("valid_from", ODateTime.class);
    OColumn valid_until = new OColumn("valid_until", ODateTime.class);
    OColumn used_at = new OColumn("used_at", ODateTime.class).setSkipValueOnFalse(true);
    /**
     * The selection defaults to 1 for new vouchers when no type is given.
     */
    OColumn type = new OColumn("type", OSelection.class).setDefaultValue(1);
    OColumn amount = new OColumn("amount", OFloat.class);
    OColumn partner_id = new OColumn("partner_id", ResPartner.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn json = new OColumn("json", OVarchar.class);

    public Voucher(Context context, OUser user) {
        super(context, "htspos.voucher", user);
        setHasMailChatter(false);
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.log(OModel.TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // The check ignores oldVersion, so every upgrade to 44 or beyond repeats this ALTER. After
        // the first time, SQLite rejects the duplicate column and the empty catch absorbs the
        // error.
        if(newVersion >= 44) {
            AppLog.log(OModel.TAG,  "Add Column json");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN "+"json"+" VARCHAR");
            } catch (Exception ignored) {}
        }
        // The base upgrade is called last, after the json column exists.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
