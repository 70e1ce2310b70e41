/*
 * Product options of the product.options model: a priced, taxed item with a second tax value and
 * its checkbox, an issue place, a display order, a machine, an optional parent product template, a
 * UUID and a no-discount flag. defaultDomain restricts records to those marked as product options
 * and, when a machine list is stored, to those machines. Every create, update and delete flag is
 * on. onModelUpgrade adds the columns that later schema versions introduced to an existing table.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class ProductOptions extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.product_options";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn list_price = new OColumn("list_price", OFloat.class);
    OColumn active = new OColumn("active", OBoolean.class);
    OColumn hts_tax_value = new OColumn("hts_tax_value", OFloat.class);
    OColumn issue_place_id = new OColumn("issue_place_id", IssuePlace.class, OColumn.RelationType.ManyToOne);
    OColumn htspos_issue_place_room_based = new OColumn("htspos_issue_place_room_based", OBoolean.class);
    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);
    /**
     * Defaults to true, so a new row created without this value still satisfies the
     * is_product_option = true clause of defaultDomain.
     */
    OColumn is_product_option = new OColumn("is_product_option", OBoolean.class).setDefaultValue(true);
    /**
     * The default machine comes from getDefaultPOSMachineID() once per instance, during field
     * initialization.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn main_inherit_product = new OColumn("main_inherit_product", ProductTemplate.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn hts_tax_value_sec = new OColumn("hts_tax_value_sec", OFloat.class);
    OColumn hts_tax_value_sec_checkbox = new OColumn("hts_tax_value_sec_checkbox", OBoolean.class);
    /**
     * The UUID is stored as text of at most 50 characters.
     */
    OColumn uuid = new OColumn("UUID", OVarchar.class).setSize(50);
    OColumn no_discount = new OColumn("no_discount", OBoolean.class);

    public ProductOptions(Context context, OUser user) {
        super(context, "product.options", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();
        // The option filter is always added first. The machine clause below is added only for a
        // non-null, non-empty list: for example, [2] gives is_product_option = true plus
        // htspos_machines_ids in [2].
        domain.add("is_product_option", "=", true);
        List<Integer> posMachineIDS = new OPreferenceManager(getContext().getApplicationContext(), true).getIntList("posMachineIDSDomain");
        if (posMachineIDS != null && posMachineIDS.size() > 0) {
            domain.add("htspos_machines_ids", "in", posMachineIDS);
        }
        return domain;
    }

    @Override
    public boolean allowCreateRecordOnServer() {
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
    public boolean allowDeleteRecordInLocal() {
        return true;
    }


    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.log(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Each block checks only newVersion, so an upgrade to 42 or later issues all five ALTERs.
        // Any ALTER whose column is already present makes execSQL throw, and the empty catch moves
        // on to the next block.
        if (newVersion>= 5) {
            AppLog.log(TAG, "Add Column main_inherit_product");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN main_inherit_product INTEGER");
            } catch (Exception e) {
            }
        }
        if (newVersion>= 18) {
            AppLog.log(TAG, "Add Column hts_tax_value_sec");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN hts_tax_value_sec REAL");
            } catch (Exception e) {
            }

            // Each ALTER has its own try, so a failure on hts_tax_value_sec still lets
            // hts_tax_value_sec_checkbox be added.
            AppLog.log(TAG, "Add Column hts_tax_value_sec_checkbox");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN hts_tax_value_sec_checkbox VARCHAR");
            } catch (Exception e) {
            }
        }
        if (newVersion>= 32) {
            AppLog.log(TAG, "Add Column uuid");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN uuid VARCHAR");
            } catch (Exception e) {
            }
        }
        if (newVersion>= 42) {
            AppLog.log(TAG, "Add Column no_discount");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN no_discount VARCHAR");
            } catch (Exception e) {
            }
        }
        // The base upgrade is called last, after every column addition.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
