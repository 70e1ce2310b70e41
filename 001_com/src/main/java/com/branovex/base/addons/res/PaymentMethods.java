/*
 * Holds payment methods (name, ordering, discount value, POS machine and a generic configuration
 * string) as a fully editable synced model. The default domain keeps only active records and, when
 * a machine-id list is stored in preferences, only those linked to the listed machines.
 * onModelUpgrade adds the generic_config column before the base upgrade runs. setShortName returns
 * the name read from a value set, falling back to a fixed string.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class PaymentMethods extends OModel
{
   public static final String AUTHORITY = "com.branovex.core.provider.content.sync.payment_methods";

   OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
   /**
    * The column is declared as "Name", required and capped at 100 characters.
    */
   OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();

   OColumn htspos_order = new OColumn("htspos_order", OInteger.class);
   OColumn discount_value = new OColumn("discount_value", OInteger.class);

   OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
   OColumn generic_config = new OColumn("generic_config", OVarchar.class);

   public PaymentMethods(Context context, OUser user)
   {
      super(context, "htspos.payment_method", user);
      setHasMailChatter(false);
   }

   @Override
   public ODomain defaultDomain()
   {
      // The machine filter is read from preferences on every call, so changes to
      // "posMachineIDSDomain" take effect on the next query without recreating the model.
      OPreferenceManager pref = new OPreferenceManager(getContext().getApplicationContext(), true);
      List<Integer> list = pref.getIntList("posMachineIDSDomain");

      ODomain domain = new ODomain();
      domain.add("active_record", "=", true);

      // With a null or empty list only the active_record filter applies; for example a stored list
      // [3, 5] adds htspos_machines_ids in (3, 5).
      if (list != null && list.size() > 0)
      {
         domain.add("htspos_machines_ids", "in", list);
      }

      return domain;
   }

   @Override
   public boolean allowCreateRecordOnServer()
   {
      return true;
   }

   @Override
   public boolean allowUpdateRecordOnServer()
   {
      return true;
   }

   /**
    * Unlike the order models, records may be created, updated and deleted both locally and on the
    * server.
    */
   @Override
   public boolean allowDeleteRecordInLocal()
   {
      return true;
   }

   @Override
   public boolean allowDeleteRecordOnServer()
   {
      return true;
   }

   @Override
   public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
      AppLog.log(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);

      // The check is on newVersion rather than oldVersion, so the ALTER runs on every upgrade
      // reaching 42 or later; when the column already exists SQLite throws, and the empty catch
      // lets the upgrade continue.
      if (newVersion >= 42)
      {
         AppLog.log(TAG, "Add Column generic_config");

         try
         {
            db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN generic_config VARCHAR");
         }
         catch (Exception e)
         {

         }
      }

      // The extra column is added first, and then the base upgrade runs.
      super.onModelUpgrade(db, oldVersion, newVersion);
   }

   public String setShortName(OValues values)
   {
      AppLog.log(TAG, "setShortName()");

      // Any exception from reading "name" out of values, such as a missing key, makes this return
      // "cash" instead.
      try
      {
         String shortName = values.getString("name");
         AppLog.log(TAG, "setShortName(), name: " + shortName);
         return shortName;
      }
      catch (Exception e)
      {
         return "cash";
      }
   }
}
