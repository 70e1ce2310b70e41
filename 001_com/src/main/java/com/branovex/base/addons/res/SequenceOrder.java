/*
 * Maps the server model htspos.sequence_order to a local table of named entries with an integer
 * htspos_order and a link to a POS machine. Records may be created, updated and deleted on the
 * server and deleted locally. defaultDomain limits them to active_record true, and also to the
 * machine IDs from the posMachineIDSDomain preference when that list is non-empty.
 */
package com.branovex.base.addons.res;

import android.content.Context;


import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class SequenceOrder extends OModel {

    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.sequence_order";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);

    /**
     * Stored in a column named Name, at most 100 characters, and required.
     */
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();

    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);

    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids",PosSetMachines.class,OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());



    public SequenceOrder(Context context, OUser user) {
        super(context, "htspos.sequence_order", user);
        setHasMailChatter(false);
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
    public boolean allowDeleteRecordInLocal() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return true;
    }


    @Override
    public ODomain defaultDomain() {
        List<Integer> posMachineIDS = new OPreferenceManager(getContext().getApplicationContext(),true).getIntList("posMachineIDSDomain");

        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // For example, a stored list [2] adds htspos_machines_ids in [2], while a null or empty
        // list adds nothing.
        if (posMachineIDS != null && posMachineIDS.size() > 0) {
            domain.add("htspos_machines_ids", "in", posMachineIDS);
        }
        return domain;
    }
}
