/*
 * Defines the htspos.commondata model, a table of typed configuration key/value rows scoped to one
 * POS configuration id that is read from preferences under "__posConfigID". The same id feeds
 * three things: the default for k_konfiguration_pos, the filter in defaultDomain, and the filter
 * that quickSyncRecords hands to its own sync adapter. Because all three read it, they stay on the
 * same configuration. After each sync, onSyncFinished seeds an xzBonNr row with value "0" when a
 * non-empty table lacks one. Server create, update and delete, and local delete, are all
 * permitted.
 */
package com.branovex.base.addons.res;

import app.log.AppLog;

import android.content.Context;
import android.content.SyncResult;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.res.CommondataModel;

public class Commondata extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.commondata";
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn k_konfigurations_typ = new OColumn("k_konfigurations_typ", OVarchar.class);
    OColumn k_konfigurations_wert = new OColumn("k_konfigurations_wert", OVarchar.class);
    OColumn k_konfigurations_wert_opt = new OColumn("k_konfigurations_wert_opt", OVarchar.class);
    /**
     * getPOSConfigID() runs once while the field initializers execute, so the default is the id
     * stored when this model object was built; a later preference change does not reach this
     * instance.
     */
    OColumn k_konfiguration_pos = new OColumn("k_konfiguration_pos", OInteger.class)
            .setDefaultValueRuntime(getPOSConfigID()); //gilt fuer welchen POS ?

    public Commondata(Context context, OUser user) {
        super(context, "htspos.commondata", user);
        setHasMailChatter(false);
    }

    private int getPOSConfigID() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        // Returns 0 when no id has been stored, and defaultDomain then matches rows whose
        // k_konfiguration_pos is 0.
        return preferenceManager.getInt("__posConfigID", 0);
    }

    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        int posConfigID = preferenceManager.getInt("__posConfigID", 0);

        ODomain domain = new ODomain();
        domain.add("k_konfiguration_pos", "=", posConfigID);
        return domain;
    }

    @Override
    public boolean onSyncFinished(String str) {


        boolean bOk = super.onSyncFinished(str);

        // An empty table skips seeding entirely, so the xzBonNr row is only added once other rows
        // exist.
        if (!isEmptyTable()) {
            // The pattern has no wildcard, so this counts rows whose type matches xzBonNr itself.
            int xzBonNrCount = count("k_konfigurations_typ like ? ",
                    new String[]{"xzBonNr"});
            if (xzBonNrCount == 0) {
                OValues values = new OValues();
                values.put("k_konfigurations_typ", "xzBonNr");
                values.put("k_konfigurations_wert", "0" + "");
                values.put("k_konfigurations_wert_opt", "0" + "");
                int ret = insert(values);
                AppLog.log(TAG, "Initialize Row xzBonNr, ret: " + ret);
            }
        }
        // The super result is returned unchanged; the seed insert has no effect on it.
        return bOk;
    }

    public void quickSyncRecords() {
        OSyncAdapter adapter = new OSyncAdapter(getContext(), getClass(), null, true, CommondataModel.class);
        adapter.setModel(this);

        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        int posConfigID = preferenceManager.getInt("__posConfigID", 0);
        ODomain domain = new ODomain();
        domain.add("k_konfiguration_pos", "=", posConfigID);


        adapter.setDomain(domain);
        adapter.checkForWriteCreateDate(true);
        // Calls onPerformSync directly, using the same machine-config filter as defaultDomain. The
        // fresh SyncResult is not read afterwards, so anything recorded in it is not seen by the
        // caller.
        adapter.onPerformSync(getUser().getAccount(), null, AUTHORITY, null, new SyncResult());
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
