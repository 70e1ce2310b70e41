/*
 * Maps content-resolver calls onto a model's SQLite table. Each call first resolves the model from
 * the URI's first path segment and its optional user parameter, then narrows the caller's
 * selection with the row id from a second segment. Query builds one raw SELECT with joins, the
 * active-row filter, ordering and paging. Insert, update and delete either go through the model's
 * own methods or write the table directly, depending on the URI flags. Each write notifies
 * observers of the request URI, and query registers that URI on its cursor so the notifications
 * reach it.
 */
package com.branovex.core.orm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.orm.ModelRegistryUtils;
import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OValues;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.ODateUtils;

import java.util.List;

/**
 * Content provider over the models' tables. URIs are content://authority/model[/_id]?user=name
 * (see buildURI). Query parameters: raw=true reads and writes rows as they are (plain reads
 * show only active rows, plain writes and raw updates mark rows for the next sync, inserts take the model's defaults); raw_update=true updates every
 * row the selection matches; permDel=true deletes for good (else a row is only deactivated);
 * limit, offset, and join (one SQL join clause each).
 */
public abstract class BaseModelProvider extends ContentProvider {
    public static final String TAG = BaseModelProvider.class.getSimpleName();

    public static Uri buildURI(String authority, String model, String username) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(model)
                .appendQueryParameter("user", username).build();
    }

    /** The authority this provider answers. */
    public String authority() {
        return OModel.BASE_AUTHORITY;
    }

    /** The authority this provider answers for a model. */
    public String authority(OModel model) {
        return authority();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Resolves the model anew on each call: a fresh registry is made ready, the class is found by
     * name, and an instance is built through its (Context, OUser) constructor; a class without
     * that constructor surfaces as IllegalStateException.
     */
    private OModel model(Uri uri) {
        String name = uri.getPathSegments().get(0);
        ModelRegistryUtils registry = new ModelRegistryUtils();
        registry.makeReady(getContext());
        Class<? extends OModel> cls = registry.getModel(name);
        if (cls == null) throw new IllegalArgumentException("Unknown model: " + uri);
        String username = uri.getQueryParameter("user");
        OUser user = username != null ? OdooAccountManager.getDetails(getContext(), username) : null;
        try {
            return cls.getConstructor(android.content.Context.class, OUser.class).newInstance(getContext(), user);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the exact lowercase text "true" counts; "TRUE", "1" or a missing parameter read as
     * false.
     */
    private static boolean flag(Uri uri, String name) {
        return "true".equals(uri.getQueryParameter(name));
    }

    private static String rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : null;
    }

    /**
     * Wraps the existing selection in parentheses so an OR inside it cannot bypass the added
     * condition: "a=1 OR b=2" plus "_id = 7" gives "(a=1 OR b=2) AND _id = 7"; a null or empty
     * selection yields the new condition alone.
     */
    private static String and(String where, String more) {
        return where == null || where.isEmpty() ? more : "(" + where + ") AND " + more;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        OModel model = model(uri);
        String table = model.getTableName();
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null ? table + ".*" : String.join(", ", projection));
        sql.append(" FROM ").append(table);
        for (String join : uri.getQueryParameters("join")) {
            sql.append(' ').append(join);
        }
        String where = selection;
        // The id is qualified with the table because joined tables may have their own _id; a
        // non-numeric segment throws NumberFormatException before any SQL runs.
        if (rowId(uri) != null) where = and(where, table + "._id = " + Long.parseLong(rowId(uri)));
        // Plain reads hide rows deactivated by delete; raw reads see them.
        if (!flag(uri, "raw")) where = and(where, table + "._is_active = 'true'");
        if (where != null && !where.isEmpty()) sql.append(" WHERE ").append(where);
        if (sortOrder != null) sql.append(" ORDER BY ").append(sortOrder);
        String limit = uri.getQueryParameter("limit");
        // An offset is read only together with a limit, since SQLite accepts OFFSET only after
        // LIMIT; non-numeric values throw NumberFormatException.
        if (limit != null) {
            sql.append(" LIMIT ").append(Integer.parseInt(limit));
            String offset = uri.getQueryParameter("offset");
            if (offset != null) sql.append(" OFFSET ").append(Integer.parseInt(offset));
        }
        Cursor cursor = model.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return (rowId(uri) != null ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        OModel model = model(uri);
        long id;
        // Raw insert: defaults are computed from the values, then putAll lets every key the caller
        // gave win over its default, and the row is written directly.
        if (flag(uri, "raw")) {
            ContentValues cv = model.defaultValues(toValues(values));
            cv.putAll(values);
            id = model.getWritableDatabase().insert(model.getTableName(), null, cv);
        } else {
            id = model.insert(toValues(values));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        OModel model = model(uri);
        String where = selection;
        if (rowId(uri) != null) where = and(where, "_id = " + Long.parseLong(rowId(uri)));
        int count;
        // Both flags write straight to the table and touch every row the selection matches; the
        // dirty mark is added to the caller's own ContentValues object.
        if (flag(uri, "raw") || flag(uri, "raw_update")) {
            if (!values.containsKey("_is_dirty")) values.put("_is_dirty", "true"); // the changed row goes to the server at the next sync
            count = model.getWritableDatabase().update(model.getTableName(), values, where, selectionArgs);
        } else {
            count = model.update(where, selectionArgs, toValues(values));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        OModel model = model(uri);
        String where = selection;
        if (rowId(uri) != null) where = and(where, "_id = " + Long.parseLong(rowId(uri)));
        int count;
        // Only permDel removes rows; otherwise they stay, inactive and dirty with a fresh UTC
        // write date, so a later sync can push the deletion and plain queries stop showing them.
        if (flag(uri, "permDel")) {
            count = model.delete(where, selectionArgs);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("_is_active", "false");
            cv.put("_is_dirty", "true");
            cv.put("_write_date", ODateUtils.getUTCDate());
            count = model.getWritableDatabase().update(model.getTableName(), cv, where, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static OValues toValues(ContentValues values) {
        OValues result = new OValues();
        if (values != null) {
            for (String key : values.keySet()) result.put(key, values.get(key));
        }
        return result;
    }
}
