/*
 * Holds POS product groups (name, tax value, colour, ordering, symbol and POS machine) as a synced
 * model that may be created, updated and deleted on both sides. The default domain returns active
 * records, narrowed to the machine ids stored in preferences when that list is non-empty.
 * onModelUpgrade adds the htspos_symbol column before handing over to the base upgrade.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class PosCategory extends OModel
{
   /**
    * Content authority string for this model, in the same naming scheme as the other models.
    */
   public static final String AUTHORITY = "com.branovex.core.provider.content.sync.pos_category";

   OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
   OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();

   OColumn hts_tax_value = new OColumn("hts_tax_value", OFloat.class);
   OColumn color = new OColumn("color", OInteger.class);
   OColumn htspos_order = new OColumn("htspos_order", OInteger.class);

   /**
    * The default machine relation is taken from the base-class helper when this instance's fields
    * are initialised.
    */
   OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
   OColumn htspos_symbol = new OColumn("htspos_symbol", OInteger.class);

   public PosCategory(Context context, OUser user)
   {
      // Rows map to the "htspos.productgroups" model, not a name derived from the class name.
      super(context, "htspos.productgroups", user);
      setHasMailChatter(false);
   }

   @Override
   public ODomain defaultDomain()
   {
      // The preference list is read on each call; an empty or missing list leaves only the
      // active_record condition, so all active categories are returned.
      OPreferenceManager pref = new OPreferenceManager(getContext().getApplicationContext(), true);
      List<Integer> list = pref.getIntList("posMachineIDSDomain");

      ODomain domain = new ODomain();
      domain.add("active_record", "=", true);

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
    * Local and server deletes are both permitted, so categories can be removed on either side.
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
      AppLog.log(OModel.TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);

      // Runs on any upgrade to version 17 or later, not only the first; an upgrade from 20 to 21
      // also retries the ALTER, and the empty catch absorbs the duplicate-column error.
      if(newVersion >= 17)
      {
         AppLog.log(OModel.TAG, "Add Column htspos_symbol");

         try
         {
            db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_symbol INTEGER");
         }
         catch (Exception e)
         {

         }
      }

      // The base upgrade runs after the column is added.
      super.onModelUpgrade(db, oldVersion, newVersion);
   }
}
