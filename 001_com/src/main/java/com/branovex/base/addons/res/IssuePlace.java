/*
 * Defines the htspos.issue_place model: a required name, two selection modes, and many-to-one
 * links to a device, a printer and a POS machine. defaultDomain keeps active records and, when the
 * "posMachineIDSDomain" preference list has entries, only those whose machine link is in it. All
 * four allow flags return true.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OSelection;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class IssuePlace extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.issue_place";
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn mode = new OColumn("mode", OSelection.class);
    OColumn separate_order_mode = new OColumn("separate_order_mode", OSelection.class);
    /**
     * device_id and printer_id point at the Devices and Printers models; neither gets a runtime
     * default, unlike the machine link.
     */
    OColumn device_id = new OColumn("device_id", Devices.class, OColumn.RelationType.ManyToOne);
    OColumn printer_id = new OColumn("printer_id", Printers.class, OColumn.RelationType.ManyToOne);
    /**
     * This default is computed once while the fields initialize.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());

    public IssuePlace(Context context, OUser user) {
        super(context, "htspos.issue_place", user);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        List<Integer> logins = preferenceManager.getIntList("posMachineIDSDomain");

        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // A null or empty list omits the machine condition, so every active issue place matches.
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
