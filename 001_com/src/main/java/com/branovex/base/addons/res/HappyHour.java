/*
 * Defines the htspos.happy_hour model: a name, two from/to pairs stored as text, one boolean per
 * weekday and a POS machine link. No code here parses the times or checks the weekdays; the rows
 * are only declared, filtered and given their allow flags. defaultDomain returns active records
 * and, when the "posMachineIDSDomain" preference list is non-empty, only those for the listed
 * machines. All four allow flags return true.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class HappyHour extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.happy_hour";
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    /**
     * Name carries no size limit or required flag in this model.
     */
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn from1 = new OColumn("from1", OVarchar.class);
    OColumn to1 = new OColumn("to1", OVarchar.class);
    OColumn from2 = new OColumn("from2", OVarchar.class);
    OColumn to2 = new OColumn("to2", OVarchar.class);

    OColumn monday_enabled = new OColumn("monday_enabled", OBoolean.class);
    OColumn tuesday_enabled = new OColumn("tuesday_enabled", OBoolean.class);
    OColumn wednesday_enabled = new OColumn("wednesday_enabled", OBoolean.class);
    OColumn thursday_enabled = new OColumn("thursday_enabled", OBoolean.class);
    OColumn friday_enabled = new OColumn("friday_enabled", OBoolean.class);
    OColumn saturday_enabled = new OColumn("saturday_enabled", OBoolean.class);
    OColumn sunday_enabled = new OColumn("sunday_enabled", OBoolean.class);

    /**
     * The default machine id is fixed once, when this field initializes.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());

    public HappyHour(Context context, OUser user) {
        super(context, "htspos.happy_hour", user);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        List<Integer> logins = preferenceManager.getIntList("posMachineIDSDomain");

        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // A null or empty list skips the machine condition, so all active rows match.
        if (logins != null && logins.size() > 0)
            domain.add("htspos_machines_ids", "in", logins);
        return domain;
    }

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
}
