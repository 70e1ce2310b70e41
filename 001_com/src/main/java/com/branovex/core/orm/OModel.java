package com.branovex.core.orm;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branovex.core.orm.annotation.Odoo;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A local copy of one Odoo model: the OColumn fields of the subclass are the columns of its table
 * (named after the model, dots as underscores) in the user's database. Besides them each row has
 * _id (local key), id (server id, 0 until created there), create_date, write_date (server),
 * _write_date (local change), _is_dirty, _is_active, _is_deleted and ob_write_date (POS side).
 * Flags are kept as 'true'/'false'.
 */
public class OModel {
    public static final String TAG = OModel.class.getSimpleName();
    public static final String BASE_AUTHORITY = "com.branovex.core.provider.content";
    private static final String[][] BASE_COLUMNS = {{"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"},
            {"id", "INTEGER DEFAULT 0"}, {"create_date", "VARCHAR"}, {"write_date", "VARCHAR"},
            {"_write_date", "VARCHAR"}, {"_is_dirty", "VARCHAR DEFAULT 'false'"},
            {"_is_active", "VARCHAR DEFAULT 'true'"}, {"_is_deleted", "VARCHAR DEFAULT 'false'"},
            {"ob_write_date", "VARCHAR"}};

    private final Context mContext;
    private final String mModelName;
    private final OUser mUser;
    private boolean mHasMailChatter = true;
    private LinkedHashMap<String, OColumn> mColumns = null;
    private final LinkedHashMap<String, Odoo.Functional> mFunctional = new LinkedHashMap<>();

    public OModel(Context context, String model, OUser user) {
        mContext = context;
        mModelName = model;
        mUser = user != null ? user : OUser.current(context);
    }

    public Context getContext() { return mContext; }
    public OUser getUser() { return mUser; }
    public String getModelName() { return mModelName; }
    public String getTableName() { return mModelName.replace('.', '_'); }
    public void setHasMailChatter(boolean hasChatter) { mHasMailChatter = hasChatter; }
    public boolean hasMailChatter() { return mHasMailChatter; }

    // ---- behaviour the models override ----
    public boolean allowCreateRecordOnServer() { return false; }
    public boolean allowUpdateRecordOnServer() { return false; }
    public boolean allowDeleteRecordOnServer() { return false; }
    public boolean allowDeleteRecordInLocal() { return false; }
    /** Records from the server are not written over local ones. */
    public boolean skipUpdateOnLocal() { return false; }
    /** Server records are taken without comparing write dates. */
    public boolean notCheckForWriteDate() { return false; }
    /** Server records are neither created nor updated locally. */
    public boolean disallowCreateUpdateRecordOnLocal() { return false; }
    /** The model makes no table of its own. */
    public boolean skipModelCreation() { return false; }
    public boolean checkForWriteDate() { return true; }
    public boolean checkForCreateDate() { return true; }
    public ODomain defaultDomain() { return new ODomain(); }

    /** Called after a sync with the date of the sync before; the result is the sync's own. */
    public boolean onSyncFinished(String lastSyncDate) { return true; }

    /** Makes the table when it is missing; models add their new columns before calling this. */
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
    }

    // ---- columns ----
    public List<OColumn> getColumns() {
        if (mColumns == null) {
            LinkedHashMap<String, OColumn> columns = new LinkedHashMap<>();
            for (Class<?> cls = getClass(); cls != null && cls != OModel.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    if (field.getType() != OColumn.class) continue;
                    try {
                        field.setAccessible(true);
                        OColumn column = (OColumn) field.get(this);
                        if (column != null && !columns.containsKey(field.getName())) {
                            column.setName(field.getName());
                            columns.put(field.getName(), column);
                            Odoo.Functional functional = field.getAnnotation(Odoo.Functional.class);
                            if (functional != null && functional.store()) mFunctional.put(field.getName(), functional);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            mColumns = columns;
        }
        return new ArrayList<>(mColumns.values());
    }

    public OColumn getColumn(String name) {
        getColumns();
        return mColumns.get(name);
    }

    /** A model of the given class for the same user. */
    @SuppressWarnings("unchecked")
    public OModel createInstance(Class<?> cls) {
        try {
            return ((Class<? extends OModel>) cls).getConstructor(Context.class, OUser.class)
                    .newInstance(mContext, mUser);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- database ----
    public SQLiteDatabase getWritableDatabase() {
        OSQLite helper = OSQLite.get(mContext, mUser);
        SQLiteDatabase db = helper.mUpgradingDb != null ? helper.mUpgradingDb : helper.getWritableDatabase();
        synchronized (helper.mReadyTables) {
            if (!helper.mReadyTables.contains(getTableName())) {
                createTable(db);
                helper.mReadyTables.add(getTableName());
            }
        }
        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    protected void createTable(SQLiteDatabase db) {
        if (skipModelCreation()) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getTableName() + " (");
        List<String> names = new ArrayList<>();
        for (String[] base : BASE_COLUMNS) {
            names.add(base[0]);
            sql.append(base[0]).append(' ').append(base[1]).append(", ");
        }
        for (OColumn column : getColumns()) {
            if (column.getRelationType() == OColumn.RelationType.ManyToMany) {
                createRelTable(db, column);
                continue;
            }
            if (column.getRelationType() == OColumn.RelationType.OneToMany || names.contains(column.getName())) continue;
            names.add(column.getName());
            sql.append(column.getName()).append(' ').append(column.getSqlType()).append(", ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(")").toString());
    }

    /**
     * The join table of a many-to-many column. With its own ORM the join rows are records of their
     * own model (the *_rel helper models): they carry the sync columns and htspos_id, their POS link.
     */
    private void createRelTable(SQLiteDatabase db, OColumn column) {
        StringBuilder own = new StringBuilder();
        if (column.isOwnORM()) {
            for (String[] base : BASE_COLUMNS) own.append(base[0]).append(' ').append(base[1]).append(", ");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + relTableName(column) + " (" + own + relBaseColumn(column)
                + " INTEGER, " + relRelationColumn(column) + " INTEGER" + (column.isOwnORM() ? ", htspos_id INTEGER DEFAULT 0)" : ")"));
    }

    private String relTableName(OColumn column) {
        if (column.getRelTableName() != null) return column.getRelTableName();
        return getTableName() + "_" + createInstance(column.getType()).getTableName() + "_rel";
    }

    private String relBaseColumn(OColumn column) {
        return column.getRelBaseColumn() != null ? column.getRelBaseColumn() : getTableName() + "_id";
    }

    private String relRelationColumn(OColumn column) {
        return column.getRelRelationColumn() != null ? column.getRelRelationColumn()
                : createInstance(column.getType()).getTableName() + "_id";
    }

    /** Fills the stored computed columns whose inputs are among the values. */
    public void computeFunctionalValues(OValues values) {
        getColumns();
        for (Map.Entry<String, Odoo.Functional> entry : mFunctional.entrySet()) {
            for (String depend : entry.getValue().depends()) {
                if (!values.contains(depend)) continue;
                try {
                    values.put(entry.getKey(), getClass().getMethod(entry.getValue().method(), OValues.class).invoke(this, values));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
        }
    }

    // ---- reading ----
    public List<ODataRow> select(String[] projection, String where, String[] args) {
        return select(projection, where, args, null);
    }

    /** Rows of the table; a given projection always gets _id and id added. */
    public List<ODataRow> select(String[] projection, String where, String[] args, String orderBy) {
        if (projection != null) {
            List<String> columns = new ArrayList<>(java.util.Arrays.asList(projection));
            if (!columns.contains("_id")) columns.add("_id");
            if (!columns.contains("id")) columns.add("id");
            projection = columns.toArray(new String[0]);
        }
        Cursor cursor = getReadableDatabase().query(getTableName(), projection, where, args, null, null, orderBy);
        return readRows(cursor);
    }

    /** Rows of a raw SQL query. */
    public List<ODataRow> query(String sql) {
        return query(sql, null);
    }

    public List<ODataRow> query(String sql, String[] args) {
        return readRows(getReadableDatabase().rawQuery(sql, args));
    }

    private List<ODataRow> readRows(Cursor cursor) {
        List<ODataRow> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ODataRow row = new ODataRow();
                row.setModel(this);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row.put(cursor.getColumnName(i), cursor.getInt(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: row.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_BLOB: row.put(cursor.getColumnName(i), cursor.getBlob(i)); break;
                        case Cursor.FIELD_TYPE_NULL: row.put(cursor.getColumnName(i), null); break;
                        default: row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public ODataRow browse(int localId) {
        return browse(null, localId);
    }

    public ODataRow browse(String[] projection, int localId) {
        List<ODataRow> rows = select(projection, "_id=?", new String[]{String.valueOf(localId)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(String where, String[] args) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + getTableName()
                + (where != null ? " WHERE " + where : ""), args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean isEmptyTable() {
        return count(null, null) == 0;
    }

    /** The local _id of the record with this server id, 0 when there is none. */
    public int selectRowId(int serverId) {
        List<ODataRow> rows = select(new String[]{"_id"}, "id=?", new String[]{String.valueOf(serverId)});
        return rows.isEmpty() ? 0 : rows.get(0).getId();
    }

    /** The server id of the record with this local _id, 0 when it has none. */
    public int selectServerId(int localId) {
        ODataRow row = browse(new String[]{"id"}, localId);
        return row == null || row.getInt("id") == null ? 0 : row.getInt("id");
    }

    /** Records a many-to-many column of the local record id links to. */
    public List<ODataRow> selectManyToManyRecords(String[] projection, String column, int id, boolean modelRecords) {
        OColumn col = getColumn(column);
        OModel rel = createInstance(col.getType());
        getWritableDatabase();
        String where = "_id IN (SELECT " + relRelationColumn(col) + " FROM " + relTableName(col)
                + " WHERE " + relBaseColumn(col) + "=?)";
        if (modelRecords) where += " AND _is_active='true'";
        return rel.select(projection, where, new String[]{String.valueOf(id)});
    }

    // ---- writing ----
    /** Adds a local record; columns left out take their defaults. Returns the new _id. */
    public int insert(OValues values) {
        computeFunctionalValues(values);
        ContentValues cv = defaultValues(values);
        cv.putAll(localValues(values));
        if (!cv.containsKey("_is_dirty")) cv.put("_is_dirty", "true");
        if (!cv.containsKey("_write_date")) cv.put("_write_date", ODateUtils.getUTCDate());
        return (int) getWritableDatabase().insert(getTableName(), null, cv);
    }

    /** The defaults of the columns values leaves out (a many-to-one default as its local _id). */
    public ContentValues defaultValues(OValues values) {
        ContentValues cv = new ContentValues();
        for (OColumn column : getColumns()) {
            if (column.getDefaultValue() == null || values.contains(column.getName())) continue;
            Object value = column.getDefaultValue();
            if (column.getRelationType() == OColumn.RelationType.ManyToOne && value instanceof Integer) {
                value = createInstance(column.getType()).selectRowId((Integer) value);
            }
            OValues.putInto(cv, column.getName(), value);
        }
        return cv;
    }

    /** Changes one local record and marks it for the next sync. Returns the rows changed. */
    public int update(int localId, OValues values) {
        return update("_id=?", new String[]{String.valueOf(localId)}, values);
    }

    public int update(String where, String[] args, OValues values) {
        computeFunctionalValues(values);
        ContentValues cv = localValues(values);
        if (!cv.containsKey("_is_dirty")) cv.put("_is_dirty", "true");
        if (!cv.containsKey("_write_date")) cv.put("_write_date", ODateUtils.getUTCDate());
        return getWritableDatabase().update(getTableName(), cv, where, args);
    }

    /** Updates the matching records, or adds one when none matches. Returns the (first) _id. */
    public int insertOrUpdate(String where, String[] args, OValues values) {
        List<ODataRow> rows = select(new String[]{"_id"}, where, args);
        if (rows.isEmpty()) {
            return insert(values);
        }
        update(where, args, values);
        return rows.get(0).getId();
    }

    /** Removes local records for good. */
    public int delete(String where, String[] args) {
        return getWritableDatabase().delete(getTableName(), where, args);
    }

    private ContentValues localValues(OValues values) {
        ContentValues cv = new ContentValues();
        for (String key : values.keys()) {
            OValues.putInto(cv, key, values.get(key));
        }
        return cv;
    }

    // ---- server ----
    public ServerDataHelper getServerDataHelper() {
        return new ServerDataHelper(mContext, this, mUser);
    }

    /** Syncs this model alone with the server on the calling thread. */
    public void quickSyncRecords(ODomain domain, boolean checkWriteDate) {
        OSyncAdapter adapter = new OSyncAdapter(mContext, getClass(), null, true, null);
        adapter.setModel(this);
        adapter.setDomain(domain);
        adapter.checkForWriteCreateDate(checkWriteDate);
        adapter.onPerformSync(mUser.getAccount(), null, BASE_AUTHORITY, null, new SyncResult());
    }

    // ---- defaults of the POS models ----
    /** The server id of the machine set new records belong to (0 before it is known). */
    public int getDefaultPOSMachineID() {
        return new OPreferenceManager(mContext.getApplicationContext(), true).getInt("posMachineInsertID", 0);
    }

    /** A random number made once for this device and kept in the preferences. */
    public int getRandomDeviceID() {
        OPreferenceManager pref = new OPreferenceManager(mContext.getApplicationContext(), true);
        int id = pref.getInt("random_device_id", 0);
        if (id == 0) {
            id = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            pref.putInt("random_device_id", id);
        }
        return id;
    }

    /** The local column names, base columns first. */
    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>();
        for (String[] base : BASE_COLUMNS) names.add(base[0]);
        for (OColumn column : getColumns()) {
            if (column.getRelationType() == null || column.getRelationType() == OColumn.RelationType.ManyToOne) {
                if (!names.contains(column.getName())) names.add(column.getName());
            }
        }
        return names;
    }
}
