/*
 * Maps the hts.pos_machines table, where each row links one PosConfig and one PosSetMachines
 * record through many-to-one columns. The overrides forbid creating, updating or deleting these
 * records on the server, while rows may still be deleted locally.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.support.OUser;

public class PosMachines extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.pos_machines";

    OColumn htspos_config = new OColumn("htspos_config", PosConfig.class, OColumn.RelationType.ManyToOne);
    OColumn htspos_setmachines = new OColumn("htspos_setmachines", PosSetMachines.class, OColumn.RelationType.ManyToOne);

    public PosMachines(Context context, OUser user) {
        super(context, "hts.pos_machines", user);
        setHasMailChatter(false);
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }

}
