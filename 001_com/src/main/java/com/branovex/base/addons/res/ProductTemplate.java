/*
 * Maps the "product.product" model onto a local table by declaring its columns, defaults and
 * many-to-one links. It also declares a stored computed total, which computePrice derives from
 * list_price plus price_extra. defaultDomain builds the default filter: only products available in
 * POS that are not product options, and only the saved machine ids when that preference list is
 * non-empty. onModelUpgrade adds columns step by step according to the target schema version and
 * recomputes stored totals once price_extra exists. It calls the base upgrade only after all of
 * that.
 */
package com.branovex.base.addons.res;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.annotation.Odoo;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class ProductTemplate extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.product_product";

    /**
     * Defaults to 0, so a row built locally without this value still has a number in the column.
     */
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn htspos_available_in_pos = new OColumn("htspos_available_in_pos", OBoolean.class).setDefaultValue(true);
    /**
     * Required and limited to 100 characters; the first argument "Name" is passed as given, while
     * the field itself is name.
     */
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn list_price = new OColumn("list_price", OFloat.class);
    OColumn htspos_price_scale_factor = new OColumn("htspos_price_scale_factor", OFloat.class);
    OColumn htspos_free_price_checkbox = new OColumn("htspos_free_price_checkbox", OBoolean.class);
    OColumn sale_ok = new OColumn("sale_ok", OBoolean.class);
    OColumn hts_tax_value = new OColumn("hts_tax_value", OFloat.class);
    OColumn htspos_product_group_id = new OColumn("htspos_product_group_id", PosCategory.class, OColumn.RelationType.ManyToOne);
    OColumn htspos_issue_place_id = new OColumn("htspos_issue_place_id", IssuePlace.class, OColumn.RelationType.ManyToOne);
    OColumn htspos_favorite = new OColumn("htspos_favorite", OBoolean.class);
    OColumn htspos_high_price = new OColumn("htspos_high_price", OFloat.class);
    OColumn htspos_high_price_checkbox = new OColumn("htspos_high_price_checkbox", OBoolean.class);
    OColumn htspos_low_price = new OColumn("htspos_low_price", OFloat.class);
    OColumn htspos_low_price_checkbox = new OColumn("htspos_low_price_checkbox", OBoolean.class);
    OColumn htspos_short_name = new OColumn("htspos_short_name", OVarchar.class).setSize(100);
    OColumn htspos_issue_place_room_based = new OColumn("htspos_issue_place_room_based", OBoolean.class);
    OColumn htspos_happy_hour_price = new OColumn("htspos_happy_hour_price", OFloat.class);
    OColumn htspos_happy_hour_id = new OColumn("htspos_happy_hour_id", HappyHour.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);
    OColumn product_option_group_set_id = new OColumn("product_option_group_set_id", SetProductOptions.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn barcode = new OColumn("barcode", OVarchar.class).setSize(100);
    OColumn is_product_option = new OColumn("is_product_option", OBoolean.class).setDefaultValue(false);
    /**
     * getDefaultPOSMachineID() runs while this field initializer executes, after the OModel
     * constructor has returned, so the default comes from whatever it reports at construction
     * time.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    /**
     * Although this is a many-to-one link, its default is the plain number 0.
     */
    OColumn filter_id = new OColumn("filter_id", FilterCategory.class, OColumn.RelationType.ManyToOne).setDefaultValue(0);
    OColumn htspos_default_sequence = new OColumn("htspos_default_sequence", SequenceOrder.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn htspos_product_type = new OColumn("htspos_product_type", OInteger.class).setDefaultValue(0);
    OColumn hts_tax_value_sec = new OColumn("hts_tax_value_sec", OFloat.class);
    OColumn hts_tax_value_sec_checkbox = new OColumn("hts_tax_value_sec_checkbox", OBoolean.class);
    OColumn htspos_tara_checkbox = new OColumn("htspos_tara_checkbox", OBoolean.class);
    OColumn htspos_tara = new OColumn("htspos_tara", OFloat.class);
    OColumn price_extra = new OColumn("price_extra", OFloat.class);
    /**
     * Defaults to 0; the upgrade step for schema 31 adds the column with the same default so that
     * older rows agree.
     */
    OColumn _product_tmpl_id = new OColumn("_product_tmpl_id", OInteger.class).setDefaultValue(0);
    /**
     * Stored computed field that is filled by computePrice from list_price and price_extra, for
     * example 4.50 + 0.50 = 5.00.
     */
    @Odoo.Functional(store = true, method = "computePrice", depends = {"list_price", "price_extra"})
    OColumn price_total = new OColumn("Total price", OFloat.class);
    OColumn uuid = new OColumn("UUID", OVarchar.class).setSize(50);
    OColumn no_discount = new OColumn("no_discount", OBoolean.class);
    OColumn generic_config = new OColumn("generic_config", OVarchar.class);
    OColumn htspos_issue_place_sec_id = new OColumn("htspos_issue_place_sec_id", IssuePlace.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);

    public ProductTemplate(Context context, OUser user) {
        super(context, "product.product", user);
        setHasMailChatter(false);
    }

    /**
     * Each value is read in its own try block, so a missing or unreadable value counts as 0.0
     * without losing the other. For example, list_price 3.20 with no price_extra gives 3.20.
     */
    public double computePrice(OValues values) {
        double price = 0.0, price_extra = 0.0;
        try {
            price = values.getDouble("list_price");
        } catch (Exception e) {
        }
        try {
            price_extra = values.getDouble("price_extra");
        } catch (Exception e) {
        }
        return price + price_extra;
    }

    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();
        // Only products that should be visible in POS
        domain.add("htspos_available_in_pos", "=", true);
        // Only products that are NO product option
        domain.add("is_product_option", "=", false);

        // Add filter for machines ids
        OPreferenceManager prefs = new OPreferenceManager(getContext().getApplicationContext(), true);
        // When the list is null or empty, no machine filter is added, so products match regardless
        // of htspos_machines_ids.
        List<Integer> ids = prefs.getIntList("posMachineIDSDomain");
        if (ids != null) {
            if (ids.size() > 0) {
                // Uses an "in" condition, so a product matches when its machine link is any one of
                // the saved ids.
                domain.add("htspos_machines_ids", "in", ids);
            }
        }
        return domain;
    }

    /**
     * Products may be created, updated and deleted on the server and deleted locally; each of
     * these four flags returns true.
     */
    @Override
    public boolean allowCreateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }

    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Each step is guarded only by newVersion, so every upgrade to a high version re-runs all
        // earlier steps. If a column already exists, ALTER TABLE fails and the empty catch skips
        // it, which keeps the steps repeatable.
        if (newVersion >= 11) {
            AppLog.debug(TAG, "Add Column htspos_default_sequence");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN htspos_default_sequence INTEGER";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 12) {
            AppLog.debug(TAG, "Add Column htspos_product_type");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN htspos_product_type INTEGER DEFAULT 0";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 18) {
            AppLog.debug(TAG, "Add Column hts_tax_value_sec");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN hts_tax_value_sec REAL";
                db.execSQL(sql);
            } catch (Exception e) {
            }
            AppLog.debug(TAG, "Add Column hts_tax_value_sec_checkbox");
            try {
                // Boolean columns added by this method, here and below, are declared VARCHAR,
                // while float columns are declared REAL.
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN hts_tax_value_sec_checkbox VARCHAR";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 30) {
            AppLog.debug(TAG, "Add Column htspos_tara");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN htspos_tara REAL";
                db.execSQL(sql);
            } catch (Exception e) {
            }
            AppLog.debug(TAG, "Add Column htspos_tara_checkbox");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN htspos_tara_checkbox VARCHAR";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 31) {
            AppLog.debug(TAG, "Add Column price_extra");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN price_extra REAL";
                db.execSQL(sql);
            } catch (Exception e) {
            }
            AppLog.debug(TAG, "Add Column price_total");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN price_total REAL";
                db.execSQL(sql);
            } catch (Exception e) {
            }
            AppLog.debug(TAG, "Add Column _product_tmpl_id");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN _product_tmpl_id INTEGER DEFAULT 0";
                db.execSQL(sql);
            } catch (Exception e) {
            }
            // Records whether beginTransaction ran, so the finally block only ends a transaction
            // that this block opened.
            boolean transactionStarted = false;
            try {
                AppLog.debug(TAG, "recalculate compute function");
                // Reads every row, so that totals stored before price_extra existed can be brought
                // in line with the formula used by computePrice.
                String query = "SELECT _id, list_price, price_extra, price_total FROM " + getTableName();
                Cursor cr = db.rawQuery(query, null);
                int count = 0;

                // The transaction is opened only when at least one row exists, so an empty table
                // starts no transaction at all.
                if (cr.moveToFirst()) {
                    db.beginTransaction();
                    transactionStarted = true;
                    do {
                        long id = cr.getLong(0);
                        double list_price = cr.getDouble(1);
                        double price_extra = cr.getDouble(2);
                        double old_total_price = cr.getDouble(3);
                        double new_total_price = list_price + price_extra;
                        // A row is rewritten only if the stored total differs by more than 0.01.
                        // For example, list 2.00, extra 0.50 and stored 0 give a difference of
                        // 2.50, so the row is updated; a stored 2.505 differs by 0.005 and is left
                        // alone.
                        if (Math.abs(old_total_price - new_total_price) > 0.01) {
                            ContentValues cv = new ContentValues();
                            cv.put("price_total", new_total_price);
                            // Updates that single row by its _id, using the id as a bound
                            // argument.
                            db.update(getTableName(), cv, "_id=?", new String[]{String.valueOf(id)});
                            AppLog.debug(TAG, "compute Update, id: " + id + ", new val: " + new_total_price);
                            count = count + 1;
                        }
                    } while (cr.moveToNext());
                    // The batched updates are committed only after the loop has finished without
                    // an exception.
                    db.setTransactionSuccessful();
                }

                cr.close();
                AppLog.debug(TAG, "recalculate compute function finished, count: " + count);
            } catch (Exception e) {
                // An exception lands here before setTransactionSuccessful, so the later
                // endTransaction rolls back any updates already made.
                AppLog.error(TAG, e);
            } finally {
                // Only end the transaction that was started above
                if (transactionStarted) {
                    db.endTransaction();
                }
            }
        }
        if (newVersion >= 32) {
            AppLog.debug(TAG, "Add Column uuid");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN uuid VARCHAR";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 39) {
            AppLog.debug(TAG, "Add Column filter_id");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN filter_id INTEGER";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 42) {
            AppLog.debug(TAG, "Add Column no_discount");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN no_discount VARCHAR";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 45) {
            AppLog.debug(TAG, "Add Column generic_config");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN generic_config VARCHAR";
                db.execSQL(sql);
            } catch (Exception e) {
            }
            AppLog.debug(TAG, "Add Column htspos_issue_place_sec_id");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN htspos_issue_place_sec_id INTEGER";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        // The base upgrade runs last, after every column above has been added.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

}
