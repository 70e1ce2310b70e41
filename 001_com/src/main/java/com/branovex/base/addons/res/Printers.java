/*
 * Printer records of the htspos.printers model: name, address, connection, display, drawer and
 * model selections, sound and bypass flags, a display order and the owning POS machine.
 * defaultDomain limits records to active ones and, when a machine ID list is stored, to those
 * machines. Every create, update and delete flag is turned on, both on the server and locally.
 */
package com.branovex.base.addons.res;

import android.content.Context;


import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OSelection;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class Printers extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.printers";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    /**
     * The name is limited to 100 characters and marked required.
     */
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn address = new OColumn("address", OVarchar.class);
    OColumn client_bypass = new OColumn("client_bypass", OBoolean.class);
    OColumn connection_type = new OColumn("connection_type", OSelection.class);
    OColumn customer_display = new OColumn("customer_display", OSelection.class);
    OColumn drawer_type = new OColumn("drawer_type", OSelection.class);
    OColumn printer_model = new OColumn("printer_model", OSelection.class);
    OColumn sound_drawer = new OColumn("sound_drawer", OBoolean.class);
    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);
    /**
     * The default machine is taken from getDefaultPOSMachineID() once, while this instance's
     * fields are initialized.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());

    public Printers(Context context, OUser user) {
        super(context, "htspos.printers", user);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {
        // The ID list is re-read from preferences under posMachineIDSDomain each time the domain
        // is built.
        List<Integer> posMachineIDS = new OPreferenceManager(getContext().getApplicationContext(), true).getIntList("posMachineIDSDomain");
        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // A null or empty list skips the machine clause and leaves only the active_record test. A
        // list such as [3, 7] adds htspos_machines_ids in [3, 7] as a second clause.
        if (posMachineIDS != null && posMachineIDS.size() > 0) {
            domain.add("htspos_machines_ids", "in", posMachineIDS);
        }
        return domain;
    }

    @Override
    public boolean allowCreateRecordOnServer() {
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

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }
}
