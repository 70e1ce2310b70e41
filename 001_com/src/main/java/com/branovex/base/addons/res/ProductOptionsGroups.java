/*
 * Groups of product options in the product.options_groups model, each with a name,
 * multiple-selection, optional and order-all flags, a sequence, a machine, an optional parent
 * option set and a many-to-many list of options. defaultDomain keeps active records and, when a
 * machine list is stored, only those machines. All create, update and delete flags are on.
 * onModelUpgrade adds the order_all and sequence columns.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class ProductOptionsGroups extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.product_options_groups";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);

    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn multiple_selection = new OColumn("multiple_selection", OBoolean.class);
    OColumn optional = new OColumn("optional", OBoolean.class);

    /**
     * The links are stored in product_options_product_options_groups_rel, where
     * product_option_group_id refers to the group and product_option_id to the option.
     */
    OColumn set_product_option_id = new OColumn("Products Options", ProductOptions.class, OColumn.RelationType.ManyToMany)
            .setRelBaseColumn("product_option_group_id")
            .setRelRelationColumn("product_option_id")
            .setRelTableName("product_options_product_options_groups_rel").
            setOwnORM(true);

    OColumn product_option_group_set_id = new OColumn("product_option_group_set_id", SetProductOptions.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    /**
     * getDefaultPOSMachineID() runs once per instance while fields are initialized, after the
     * OModel constructor.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn order_all = new OColumn("order_all", OBoolean.class);
    OColumn sequence = new OColumn("sequence", OInteger.class);

    public ProductOptionsGroups(Context context, OUser user) {
        super(context, "product.options_groups", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        List<Integer> posMachineIDS = new OPreferenceManager(getContext().getApplicationContext(), true).getIntList("posMachineIDSDomain");
        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // Without a stored, non-empty machine list, only the active_record clause is added, so
        // groups of every machine match. With [4, 5], htspos_machines_ids in [4, 5] is added as a
        // second clause.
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
        // This block runs on any upgrade to 37 or later, not just the first one. An existing
        // order_all or sequence column makes execSQL throw, and the empty catch skips it. The
        // separate try blocks keep one failure from stopping the other ALTER.
        if (newVersion >= 37) {
            AppLog.log(TAG, "Add Column order_all");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN order_all VARCHAR");
            } catch (Exception e) {
            }

            AppLog.log(TAG, "Add Column sequence");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN sequence INTEGER");
            } catch (Exception e) {
            }
        }
        // The base upgrade follows the column additions.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }


}
