/*
 * Runs each SyncData entry's Odoo model step and POS step, in an order set by SyncType or the
 * extra_pos_first extra. The model step, syncModel, pulls then pushes (the reverse for
 * SyncPOSFirst) and stores a per-model last-sync timestamp. Pull reads server records page by page
 * and writes them through writeLocal, which turns many-to-one links into local ids (making
 * placeholder rows for missing targets unless the column skips them) and rewrites many-to-many
 * join rows. Push creates, writes and unlinks server records from each local row's id, _is_dirty
 * and _is_active, as the model allows. The setters hold state shared by every entry of one
 * adapter.
 */
package com.branovex.core.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.ServerDataHelper;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.rpc.helper.utils.gson.OdooResult;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.POSModel;

import app.storage.Flag;
import app.storage.PosSyncAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Syncs local models with the Odoo server: pulls the server records of each model (its default
 * domain plus the adapter's) into the local table and pushes local records that are new, changed
 * or deactivated, as each model allows.
 */
public class OSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = OSyncAdapter.class.getSimpleName();

    /** SyncOdooFirst pulls before it pushes; SyncPOSFirst pushes the local changes first. */
    public enum SyncType { SyncOdooFirst, SyncPOSFirst }

    private final Context mContext;
    private final List<SyncData> mSyncDataList;
    private final OSyncService mService;
    private final SyncType mSyncType;
    private final boolean mPull;
    private final boolean mPush;
    private boolean mCheckWriteDate;
    /**
     * Used only for an entry whose model class equals its class; other entries get a new instance
     * on each sync.
     */
    private OModel mModel = null;
    private ODomain mDomain = null;
    private int mLimit = 0;

    public OSyncAdapter(Context context, Class<? extends OModel> model, OSyncService service,
                        boolean autoInitialize, Class<?> posModel) {
        // One entry with no entry domain, SyncOdooFirst order, pull and push on, no write-date
        // check and no parallel syncs.
        this(context, singleList(model, posModel), service, autoInitialize, false,
                SyncType.SyncOdooFirst, true, true, false);
    }

    public OSyncAdapter(Context context, ArrayList<SyncData> syncDataList, OSyncService service,
                        boolean autoInitialize, boolean allowParallelSyncs, SyncType syncType,
                        boolean pullFromServer, boolean pushToServer, boolean checkWriteDate) {
        super(context, autoInitialize, allowParallelSyncs);
        mContext = context;
        mSyncDataList = syncDataList;
        mService = service;
        mSyncType = syncType;
        mPull = pullFromServer;
        mPush = pushToServer;
        mCheckWriteDate = checkWriteDate;
    }

    private static ArrayList<SyncData> singleList(Class<? extends OModel> model, Class<?> posModel) {
        ArrayList<SyncData> list = new ArrayList<>();
        list.add(new SyncData(model, null, posModel));
        return list;
    }

    /** The model instance to use for its class (instead of a new one). */
    public OSyncAdapter setModel(OModel model) {
        mModel = model;
        return this;
    }

    /** A domain added to every model's default domain. */
    public OSyncAdapter setDomain(ODomain domain) {
        mDomain = domain;
        return this;
    }

    /** Only server records changed since the last sync are pulled. */
    public OSyncAdapter checkForWriteCreateDate(boolean check) {
        mCheckWriteDate = check;
        return this;
    }

    /** Server records are read in pages of this size (0: all at once). */
    public OSyncAdapter syncDataLimit(int limit) {
        mLimit = limit;
        return this;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // The account's user comes first, then the current one; with neither, one auth exception
        // is counted and nothing syncs.
        OUser user = account != null ? OdooAccountManager.getDetails(mContext, account.name) : null;
        if (user == null) user = OUser.current(mContext);
        if (user == null) {
            syncResult.stats.numAuthExceptions++;
            return;
        }
        if (mService != null) {
            mService.performDataSync(this, extras, user);
        }
        // a manual sync's extras (CloudSupporter, OdooActivity): the POS side first, aborted rows once more, its priority
        boolean posFirst = extras != null && extras.getBoolean("extra_pos_first", false);
        // The flag exists only when aborted rows are to be retried; otherwise syncPOS gets null.
        Flag aborts = extras != null && extras.getBoolean("extra_resynch_aborts", false) ? new Flag() : null;
        if (extras != null && extras.getBoolean("extra_thread_high_priority", false)) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        }
        for (SyncData data : mSyncDataList) {
            try {
                // With extra_pos_first on a SyncOdooFirst adapter, the POS step runs both before
                // and after the model step.
                if (mSyncType == SyncType.SyncPOSFirst || posFirst) syncPOS(data, user, aborts);
                if (data.mModel != null) {
                    OModel model = mModel != null && mModel.getClass() == data.mModel ? mModel
                            : data.mModel.getConstructor(Context.class, OUser.class).newInstance(mContext, user);
                    syncModel(model, data.mDomain, syncResult);
                }
                if (mSyncType == SyncType.SyncOdooFirst) syncPOS(data, user, aborts);
            } catch (Exception e) {
                Log.e(TAG, "sync of " + data.mModel + " / " + data.mPOSModel + " failed", e);
                syncResult.stats.numIoExceptions++;
            }
        }
        if (aborts != null && aborts.value) { // rows skipped for a link not yet there: once more, now the others are in
            for (SyncData data : mSyncDataList) {
                try {
                    // Passing null keeps the retry to one extra pass, since aborted rows can no
                    // longer set the flag; entries without a POS model do nothing.
                    syncPOS(data, user, null);
                } catch (Exception e) {
                    Log.e(TAG, "resync of " + data.mPOSModel + " failed", e);
                    syncResult.stats.numIoExceptions++;
                }
            }
        }
    }

    /** Keeps the local table of the step in step with the POS database (PosSyncAdapter); aborted rows set the flag. */
    private void syncPOS(SyncData data, OUser user, Flag aborts) {
        if (data.mPOSModel != null) {
            // Does nothing for entries without a POS model; PosSyncAdapter gets a fresh POS model
            // instance and the user's Android name.
            new PosSyncAdapter(mContext, new POSModel(mContext).createInstance(data.mPOSModel), user.getAndroidName()).synchronize(aborts);
        }
    }

    private void syncModel(OModel model, ODomain extraDomain, SyncResult result) throws Exception {
        OPreferenceManager pref = new OPreferenceManager(mContext.getApplicationContext(), true);
        String key = "last_sync_" + model.getModelName();
        String lastSync = pref.getString(key, null);
        // The timestamp is taken before pulling, so server records changed during this sync get a
        // later write_date and are read next time. It is stored only when pull and push both
        // finish, so after an exception the same window is read again.
        String now = ODateUtils.getUTCDate();
        ServerDataHelper server = model.getServerDataHelper();
        if (mSyncType == SyncType.SyncPOSFirst) {
            push(model, server, result);
            pull(model, server, extraDomain, lastSync, result);
        } else {
            pull(model, server, extraDomain, lastSync, result);
            push(model, server, result);
        }
        pref.putString(key, now);
        model.onSyncFinished(lastSync);
    }

    private void pull(OModel model, ServerDataHelper server, ODomain extraDomain, String lastSync,
                      SyncResult result) throws Exception {
        if (!mPull) return;
        // Model, adapter and entry domains are concatenated, which Odoo reads as AND; append skips
        // nulls.
        ODomain domain = new ODomain().append(model.defaultDomain()).append(mDomain).append(extraDomain);
        // Reading only changes needs the adapter's check, the model's opt-in, no opt-out and an
        // earlier sync; a first sync reads every record.
        boolean onlyChanged = mCheckWriteDate && model.checkForWriteDate() && !model.notCheckForWriteDate()
                && lastSync != null;
        // A copy, so the date filter stays out of domain, which the local deletion check uses to
        // list every matching server id.
        ODomain readDomain = new ODomain().append(domain);
        if (onlyChanged) {
            if (model.checkForCreateDate()) { // also the server's records this device does not hold yet
                List<Integer> local = new ArrayList<>();
                for (ODataRow row : model.select(new String[]{"_id", "id"}, "id>0", null)) local.add(row.getInt("id"));
                // Prefix "|" joins the next two terms: with local ids [3, 5] the read adds "|",
                // [id, not in, [3, 5]], [write_date, >, lastSync] after the domain, so records
                // this device lacks come in even if unchanged since lastSync.
                readDomain.add("|");
                readDomain.add("id", "not in", local);
            }
            readDomain.add("write_date", ">", lastSync);
        }
        int offset = 0;
        // Pages advance by records received and stop at a short page: with mLimit 80 and 210
        // records the reads return 80, 80 and 50; with exactly 160, a third, empty read ends it.
        while (true) {
            List<OdooResult> records = server.searchRead(readDomain, null, offset, mLimit);
            for (OdooResult record : records) {
                writeLocal(model, record, result);
            }
            offset += records.size();
            if (mLimit <= 0 || records.size() < mLimit) break;
        }
        if (model.allowDeleteRecordInLocal()) {
            // The ids come from the domain without the date filter, so a local row goes both when
            // its server record is gone and when it no longer matches the domains; rows with no
            // server id yet are kept.
            Set<Integer> serverIds = new HashSet<>(server.searchIds(domain));
            for (ODataRow row : model.select(new String[]{"_id", "id"}, "id>0", null)) {
                if (!serverIds.contains(row.getInt("id"))) {
                    model.delete("_id=?", new String[]{String.valueOf(row.getId())});
                    result.stats.numDeletes++;
                }
            }
        }
    }

    private void writeLocal(OModel model, OdooResult record, SyncResult result) {
        if (model.disallowCreateUpdateRecordOnLocal()) return;
        int serverId = record.getInt("id");
        int localId = model.selectRowId(serverId);
        // A positive localId means the record is already stored locally; skipUpdateOnLocal then
        // leaves it untouched.
        if (localId > 0 && model.skipUpdateOnLocal()) return;
        ContentValues cv = new ContentValues();
        List<Object[]> manyToMany = new ArrayList<>();
        for (OColumn column : model.getColumns()) {
            String name = column.getName();
            // Fields the server did not send stay as they are on update; one-to-many fields are
            // never stored in the row.
            if (!record.containsKey(name) || column.getRelationType() == OColumn.RelationType.OneToMany) continue;
            Object value = record.get(name);
            if (column.getRelationType() == OColumn.RelationType.ManyToMany) {
                // Many-to-many values wait until the row has a local _id, which a new record gets
                // only after insert.
                manyToMany.add(new Object[]{column, value});
                continue;
            }
            // With skipValueOnFalse, a server false leaves the local column as it is.
            if (Boolean.FALSE.equals(value) && column.isSkipValueOnFalse()) continue;
            if (column.getRelationType() == OColumn.RelationType.ManyToOne) {
                int relLocalId = 0;
                // An [id, name] pair becomes the target's local _id, while false or an empty list
                // becomes 0; if the target is missing and the column skips missing links, the
                // whole record is dropped, many-to-many included.
                if (value instanceof List && !((List<?>) value).isEmpty()) {
                    relLocalId = linkedLocalId(model, column, (List<?>) value);
                    if (relLocalId == 0 && column.isSkipWhenMissingLink()) return;
                }
                value = relLocalId;
            } else if (value instanceof Boolean && !column.isBoolean() && !"VARCHAR".equals(column.getSqlType())
                    && !"TEXT".equals(column.getSqlType())) {
                // A Boolean for a column that is neither boolean nor VARCHAR or TEXT is stored as
                // 0, whether true or false; text columns keep the Boolean as it is.
                value = 0;
            }
            OValues.putInto(cv, name, value);
            backupPref(column, serverId, value);
        }
        // Computed values see the whole record, but only keys the server did not send are added,
        // so server values win.
        OValues computed = new OValues();
        computed.addAll(record);
        model.computeFunctionalValues(computed);
        for (String key : computed.keys()) {
            if (!record.containsKey(key)) OValues.putInto(cv, key, computed.get(key));
        }
        cv.put("id", serverId);
        String writeDate = record.getString("write_date");
        if (record.containsKey("write_date")) cv.put("write_date", writeDate);
        if (record.containsKey("create_date")) cv.put("create_date", record.getString("create_date"));
        // Without a server write_date, the local stamp falls back to now.
        cv.put("_write_date", writeDate != null ? writeDate : ODateUtils.getUTCDate());
        cv.put("ob_write_date", cv.getAsString("_write_date")); // the stamp PosSyncAdapter compares with the POS row
        // Pulled rows count as clean and active, so push does not send them back.
        cv.put("_is_dirty", "false");
        cv.put("_is_active", "true");
        SQLiteDatabase db = model.getWritableDatabase();
        if (localId > 0) {
            ODataRow local = model.browse(new String[]{"_is_dirty"}, localId);
            // A row with unpushed local edits is not overwritten, so the next push still sends
            // them; its many-to-many links are left as well.
            if (local != null && "true".equals(local.getString("_is_dirty"))) return;
            db.update(model.getTableName(), cv, "_id=?", new String[]{String.valueOf(localId)});
            result.stats.numUpdates++;
        } else {
            OValues values = new OValues(); // a new row takes the column defaults (htspos_id 0: not yet in POS)
            for (String key : cv.keySet()) values.put(key, cv.get(key));
            localId = model.insert(values);
            result.stats.numInserts++;
        }
        for (Object[] entry : manyToMany) {
            writeManyToMany(model, (OColumn) entry[0], localId, entry[1]);
        }
    }

    /** The local _id of the record a server [id, name] pair points at; made when missing. */
    private int linkedLocalId(OModel model, OColumn column, List<?> pair) {
        OModel rel = model.createInstance(column.getType());
        int relServerId = ((Number) pair.get(0)).intValue();
        int relLocalId = rel.selectRowId(relServerId);
        if (relLocalId == 0 && !column.isSkipWhenMissingLink()) {
            ContentValues cv = new ContentValues();
            cv.put("id", relServerId);
            if (pair.size() > 1 && rel.getColumn("name") != null) cv.put("name", String.valueOf(pair.get(1)));
            cv.put("_is_dirty", "false");
            relLocalId = (int) rel.getWritableDatabase().insert(rel.getTableName(), null, cv);
        }
        return relLocalId;
    }

    private void writeManyToMany(OModel model, OColumn column, int localId, Object value) {
        if (!(value instanceof List)) return;
        OModel rel = model.createInstance(column.getType());
        SQLiteDatabase db = model.getWritableDatabase();
        // Defaults follow the table names: tables a and b give join table a_b_rel with columns
        // a_id and b_id.
        String relTable = column.getRelTableName() != null ? column.getRelTableName()
                : model.getTableName() + "_" + rel.getTableName() + "_rel";
        String base = column.getRelBaseColumn() != null ? column.getRelBaseColumn() : model.getTableName() + "_id";
        String relCol = column.getRelRelationColumn() != null ? column.getRelRelationColumn() : rel.getTableName() + "_id";
        Set<Integer> kept = new HashSet<>();
        if (column.isOwnORM()) { // join rows of their own: a listed row stays (and keeps its POS link), the others go
            // Ids are resolved first; each stored join row is then kept if its target is listed
            // and deleted otherwise, and kept targets are not inserted again below.
            List<Integer> relLocalIds = new ArrayList<>();
            for (Object id : (List<?>) value) relLocalIds.add(linkedLocalId(model, column, java.util.Collections.singletonList(id)));
            try (android.database.Cursor c = db.query(relTable, new String[]{"_id", relCol}, base + "=?", new String[]{String.valueOf(localId)}, null, null, null)) {
                while (c.moveToNext()) {
                    if (relLocalIds.contains(c.getInt(1))) kept.add(c.getInt(1));
                    else db.delete(relTable, "_id=?", new String[]{c.getString(0)});
                }
            }
        } else {
            // Without own join rows, every join row of this record is deleted and the list is
            // rebuilt from scratch.
            db.delete(relTable, base + "=?", new String[]{String.valueOf(localId)});
        }
        for (Object id : (List<?>) value) {
            int relLocalId = linkedLocalId(model, column, java.util.Collections.singletonList(id));
            if (kept.contains(relLocalId)) continue;
            ContentValues cv = new ContentValues();
            cv.put(base, localId);
            cv.put(relCol, relLocalId);
            db.insert(relTable, null, cv);
        }
    }

    private void backupPref(OColumn column, int serverId, Object value) {
        // Only the column's configured record is mirrored into preferences: booleans by their text
        // "true", integer columns as int when numeric, anything else as its text or null.
        if (column.getBackupPrefKey() == null || column.getBackupRecordId() != serverId) return;
        OPreferenceManager pref = new OPreferenceManager(mContext.getApplicationContext(), true);
        if (column.isBoolean()) pref.setBoolean(column.getBackupPrefKey(), "true".equals(String.valueOf(value)));
        else if (column.getType() == OInteger.class && value instanceof Number) pref.putInt(column.getBackupPrefKey(), ((Number) value).intValue());
        else pref.putString(column.getBackupPrefKey(), value == null ? null : value.toString());
    }

    private void push(OModel model, ServerDataHelper server, SyncResult result) throws Exception {
        if (!mPush) return;
        SQLiteDatabase db = model.getWritableDatabase();
        if (model.allowCreateRecordOnServer()) {
            // New local rows are active ones without a server id; after create the server id is
            // stored and the row marked clean, so the update pass skips it. A failing create stops
            // the push, and rows created before it keep their ids.
            for (ODataRow row : model.select(null, "_is_active='true' AND (id IS NULL OR id=0)", null)) {
                int id = server.create(serverValues(model, row));
                ContentValues cv = new ContentValues();
                cv.put("id", id);
                cv.put("_is_dirty", "false");
                db.update(model.getTableName(), cv, "_id=?", new String[]{String.valueOf(row.getId())});
                result.stats.numInserts++;
            }
        }
        if (model.allowUpdateRecordOnServer()) {
            // Only active, dirty rows already on the server are written, then marked clean.
            for (ODataRow row : model.select(null, "_is_active='true' AND _is_dirty='true' AND id>0", null)) {
                server.write(row.getInt("id"), serverValues(model, row));
                ContentValues cv = new ContentValues();
                cv.put("_is_dirty", "false");
                db.update(model.getTableName(), cv, "_id=?", new String[]{String.valueOf(row.getId())});
                result.stats.numUpdates++;
            }
        }
        if (model.allowDeleteRecordOnServer()) {
            // Deactivated rows with a server id are unlinked there; a row kept locally with id 0
            // drops out of this query and, being inactive, out of the create query too.
            for (ODataRow row : model.select(new String[]{"_id", "id"}, "_is_active='false' AND id>0", null)) {
                server.unlink(row.getInt("id"));
                if (model.allowDeleteRecordInLocal()) {
                    model.delete("_id=?", new String[]{String.valueOf(row.getId())});
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("id", 0);
                    db.update(model.getTableName(), cv, "_id=?", new String[]{String.valueOf(row.getId())});
                }
                result.stats.numDeletes++;
            }
        }
    }

    /** A local row as server values: flags as booleans, links as server ids. */
    private JSONObject serverValues(OModel model, ODataRow row) throws Exception {
        JSONObject values = new JSONObject();
        for (OColumn column : model.getColumns()) {
            String name = column.getName();
            if (column.getRelationType() == OColumn.RelationType.OneToMany) continue;
            // Many-to-many goes as the command [6, 0, ids], replacing the server's whole set with
            // the linked records' server ids; columns with own join rows are left out.
            if (column.getRelationType() == OColumn.RelationType.ManyToMany) {
                if (column.isOwnORM()) continue;
                JSONArray ids = new JSONArray();
                for (ODataRow rel : model.selectManyToManyRecords(new String[]{"id"}, name, row.getId(), false)) {
                    ids.put(rel.getInt("id"));
                }
                values.put(name, new JSONArray().put(new JSONArray().put(6).put(0).put(ids)));
                continue;
            }
            // Columns the row lacks are left out; a null value goes as false, and Boolean columns
            // go true only for the stored text "true".
            if (!row.containsKey(name)) continue;
            Object value = row.get(name);
            if (column.getRelationType() == OColumn.RelationType.ManyToOne) {
                // A local _id is turned into the target's server id; 0, null or a target not yet
                // on the server goes as false.
                Integer localId = row.getInt(name);
                int serverId = localId == null || localId == 0 ? 0
                        : model.createInstance(column.getType()).selectServerId(localId);
                values.put(name, serverId > 0 ? serverId : false);
            } else if (column.getType() == OBoolean.class) {
                values.put(name, "true".equals(String.valueOf(value)));
            } else {
                values.put(name, value == null ? false : value);
            }
        }
        return values;
    }
}
