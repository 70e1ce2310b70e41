/*
 * Maps the server model "htspos.stand" onto a local table whose records the app may create and
 * update on the server but never delete, either there or locally. defaultDomain narrows what is
 * pulled to rows with one fixed htspos_id. The remaining flags tell the base sync to skip the
 * write-date check and local create or update. New rows take their machine link and random device
 * ID from runtime defaults.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OSelection;
import com.branovex.core.orm.fields.types.OText;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class Stand extends OModel {

    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.stand";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn hash = new OColumn("hash", OText.class);
    OColumn stand_type = new OColumn("stand_type", OSelection.class);
    OColumn sequence_number = new OColumn("sequence_number", OVarchar.class);
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn stand_time = new OColumn("stand_time", OVarchar.class);
    OColumn random_device_id = new OColumn("random_device_id",
            OInteger.class).setDefaultValueRuntime(getRandomDeviceID());

    public Stand(Context context, OUser user) {
        super(context, "htspos.stand", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();
        // Only an htspos_id of Integer.MIN_VALUE matches, a value the column's default of 0 never
        // takes.
        domain.add("htspos_id", "=", Integer.MIN_VALUE);
        return domain;
    }

    @Override
    public boolean notCheckForWriteDate() {
        return true;
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return false;
    }

    @Override
    public boolean skipUpdateOnLocal() {
        return true;
    }

    @Override
    public boolean disallowCreateUpdateRecordOnLocal() {
        return true;
    }
}
