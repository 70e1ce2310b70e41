/*
 * Defines the htspos.discounts model: a required name of up to 100 characters, a float amount, an
 * order value and a link to a POS machine. defaultDomain keeps active records and, if the
 * "posMachineIDSDomain" preference holds a non-empty id list, only rows linked to one of those
 * machines. All four allow flags return true, permitting server create, update and delete, and
 * local delete.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class Discounts extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.discounts";
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn amount = new OColumn("amount", OFloat.class);
    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);
    /**
     * getDefaultPOSMachineID() is evaluated once per instance while fields initialize.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());

    public Discounts(Context context, OUser user) {
        super(context, "htspos.discounts", user);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        List<Integer> logins = preferenceManager.getIntList("posMachineIDSDomain");

        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // A null or empty list leaves the machine filter out, so every active discount matches.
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
