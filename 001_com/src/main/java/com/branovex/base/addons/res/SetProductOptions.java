/*
 * Maps the server model "product.option_groups_set" onto a local table through the OModel base,
 * with the columns declared as fields. The model allows create, update and delete on the server,
 * and delete locally. defaultDomain limits pulled records to active ones. When a machine ID list
 * is stored in preferences, it further limits them to records linked to those POS machines.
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

public class SetProductOptions extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.set_product_options";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100);
    /**
     * getDefaultPOSMachineID runs during field initialisation, so the default machine link is read
     * once when the model instance is built.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids",
            PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());

    public SetProductOptions(Context context, OUser user) {
        super(context, "product.option_groups_set", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        List<Integer> posMachineIDSDomain = preferenceManager.getIntList("posMachineIDSDomain");
        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // A null or empty preference list drops the machine filter, so every active record matches
        // rather than none.
        if(posMachineIDSDomain != null && posMachineIDSDomain.size() > 0) {
            domain.add("htspos_machines_ids", "in", posMachineIDSDomain);
        }
        return domain;
    }

    @Override
    public boolean allowCreateRecordOnServer() {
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
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

}
