/*
 * Works out which POS machines belong to this device's POS configuration and stores their ids in
 * preferences for later use. It first makes sure a configuration id is stored, and can then sync
 * machines and machine sets. Next it stores the server ids of every machine set linked to the
 * configuration, and one set used by this configuration alone, for inserting sales orders. Each
 * gathering step has its own try block, so a failure in one still lets the other run.
 */
package com.branovex.core.account;

import app.log.AppLog;

import android.content.Context;

import com.branovex.base.addons.res.PosConfig;
import com.branovex.base.addons.res.PosMachines;
import com.branovex.base.addons.res.PosSetMachines;
import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OModel;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class MultiPOS {
    public static final String TAG = "MultiPOS";

    /**
     * Returns true whenever the outer block completes, even after the early return or logged inner
     * errors; false only when an exception reaches the outer catch, such as one during the
     * configuration fetch or sync.
     */
    public static boolean fetchPosMachine(final Context context, final OPreferenceManager preferenceManager, final boolean fetchRecords, final boolean refreshAll) {
        try {
            Integer posConfigId = preferenceManager.getInt("posConfigID", 0);
            Integer _posConfigId = preferenceManager.getInt("_posConfigID", 0);
            if (fetchRecords && posConfigId == 0) {
                // The login's fetch: no choice between configurations is offered, so this device's is the first one the
                // server lists for the account's company. Its server id is stored before the configuration is synced, so
                // the sync keeps its values (licence, maxdev, TSE) in their preferences; the local id is the machines' link.
                ODomain company = new ODomain().add("company_id", "=", OUser.current(context).getCompanyId());
                preferenceManager.putInt("__posConfigID", new PosConfig(context, null).getServerDataHelper().searchIds(company).get(0));
                PosConfig posConfig = new PosConfig(context, null);
                posConfig.quickSyncRecords(null, false);
                posConfigId = _posConfigId = posConfig.selectRowId(preferenceManager.getInt("__posConfigID", 0));
                preferenceManager.putInt("posConfigID", posConfigId);
                preferenceManager.putInt("_posConfigID", _posConfigId);
            }
            // Both ids are needed: _posConfigID filters the machine select below and posConfigID
            // the SQL query, and a zero in either skips all machine work yet still reports true.
            if (posConfigId == 0 || _posConfigId == 0) {
                AppLog.warn(TAG, "Error getting POS Config values, posConfigId: " + posConfigId + ", _posConfigId: " + _posConfigId);
                return true;
            }

            OModel posMachines = new PosMachines(context, null);
            OModel posSetMachines = new PosSetMachines(context, null);

            if (fetchRecords) {
                //--- sync machines and machine sets from the server
                posMachines.quickSyncRecords(null, false);
                posSetMachines.quickSyncRecords(null, false);
            }

            //--- gather machines which belong to current POS config
            try {
                // Each machine row links the configuration to one machine set; the set's local row
                // is found by the many-to-one's local id, and its server id is what gets stored.
                List<ODataRow> query = posMachines.select(null, "htspos_config=?", new String[]{String.valueOf(_posConfigId)});
                if (query != null) {
                    ArrayList<Integer> ids = new ArrayList<>();

                    for (ODataRow entry : query) {
                        ODataRow _idRow = entry.getM2ORecord("htspos_setmachines");
                        List<ODataRow> query2 = posSetMachines.select(null, "_id=?", new String[]{String.valueOf(_idRow.getId())});
                        // A machine whose set has no local row is skipped rather than stored as
                        // zero.
                        if (query2 != null && query2.size() > 0) {
                            Integer machineId = query2.get(0).getInt("id");
                            ids.add(machineId);
                            AppLog.debug(TAG, "machineId: " + machineId);
                        }
                    }
                    if (ids.size() > 0) {
                        // The list is written only when non-empty, so otherwise any earlier stored
                        // list stays in place.
                        preferenceManager.putIntList("posMachineIDSDomain", ids);
                    } else
                        AppLog.warn(TAG, "Error getting POS_MACHINE_INSERT_ID 1");
                } else
                    AppLog.warn(TAG, "Error getting POS_MACHINE_INSERT_ID 2");
            } catch (Exception ex) {
                AppLog.error(null, ex);
            }

            //--- find posMachine which belongs only to current POS config, for inserting sales order
            try {
                int machineInsertId = preferenceManager.getInt("posMachineInsertID", 0);
                // Once found, the insert machine is kept; it is searched again only on a full
                // refresh or while none is stored.
                if (refreshAll || machineInsertId == 0) {
                    // The subquery keeps only machine sets referenced by exactly one machine row,
                    // so a set shared with another configuration is never chosen. The outer part
                    // limits this to active sets of this configuration. A set linked to
                    // configurations 3 and 7 counts 2 and is dropped; one linked only to 3 is kept
                    // when posConfigId is 3.
                    String query_str = "SELECT htspos_setmachines.id AS id, htspos_setmachines._id AS _id FROM hts_pos_machines JOIN htspos_setmachines ON htspos_setmachines._id=hts_pos_machines.htspos_setmachines" +
                            " WHERE htspos_config=" + posConfigId + " AND htspos_setmachines._is_active = 'true' AND htspos_setmachines IN (SELECT htspos_setmachines FROM hts_pos_machines GROUP BY htspos_setmachines HAVING COUNT(htspos_config)=1)";
                    List<ODataRow> query3 = posMachines.query(query_str);
                    if (query3 != null && query3.size() > 0) {
                        Integer id = query3.get(0).getInt("id");
                        Integer _id = query3.get(0).getInt("_id");
                        AppLog.debug(TAG, "htspos_setmachines, id: " + id + ", _id: " + _id);
                        // The server id is stored only when the local _id shows a real joined row;
                        // with several matches the first row returned wins.
                        if (_id != null && _id > 0)
                            preferenceManager.putInt("posMachineInsertID", id);
                        else
                            AppLog.warn(TAG, "ERROR in retrieving htspos_machines_ids: " + _id);
                    } else
                        AppLog.warn(TAG, "Error getting POS_MACHINE_INSERT_ID 2");
                }
            } catch (Exception ex) {
                AppLog.error(null, ex);
            }
            return true;
        } catch (Exception ex) {
            AppLog.error(null, ex);
        }

        return false;
    }
}
