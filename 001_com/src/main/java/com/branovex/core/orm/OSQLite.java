package com.branovex.core.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branovex.core.support.OUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The local database of one Odoo user; every model of that user keeps its table here. Creating the
 * database makes the table of every registered model; an upgrade hands each registered model to its
 * onModelUpgrade.
 */
public class OSQLite extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 48;
    private static final Map<String, OSQLite> sInstances = new HashMap<>();
    private final Context mContext;
    private final OUser mUser;
    final Set<String> mReadyTables = new HashSet<>();
    SQLiteDatabase mUpgradingDb = null;

    private OSQLite(Context context, OUser user) {
        super(context, databaseName(user), null, DATABASE_VERSION);
        mContext = context;
        mUser = user;
    }

    public static String databaseName(OUser user) {
        return user.getAndroidName().replaceAll("[^A-Za-z0-9_.@-]", "_") + ".db";
    }

    public static synchronized OSQLite get(Context context, OUser user) {
        String key = user.getAndroidName();
        OSQLite helper = sInstances.get(key);
        if (helper == null) {
            helper = new OSQLite(context.getApplicationContext(), user);
            sInstances.put(key, helper);
        }
        return helper;
    }

    /** Closes and forgets every open database. */
    public static synchronized void clear() {
        for (OSQLite helper : sInstances.values()) {
            helper.close();
        }
        sInstances.clear();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // every model's table at once, so a model's joins find the tables of the models it links to
        ModelRegistryUtils registry = new ModelRegistryUtils();
        registry.makeReady(mContext);
        mUpgradingDb = db; // a model built here that reads its settings (preference fallback) uses the database being made
        try {
            for (Class<? extends OModel> cls : registry.getModels().values()) {
                try {
                    cls.getConstructor(Context.class, OUser.class).newInstance(mContext, mUser).createTable(db);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        } finally {
            mUpgradingDb = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ModelRegistryUtils registry = new ModelRegistryUtils();
        registry.makeReady(mContext);
        mUpgradingDb = db;
        try {
            upgradeModels(registry, db, oldVersion, newVersion);
        } finally {
            mUpgradingDb = null;
        }
    }

    private void upgradeModels(ModelRegistryUtils registry, SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<? extends OModel> cls : registry.getModels().values()) {
            try {
                OModel model = cls.getConstructor(Context.class, OUser.class).newInstance(mContext, mUser);
                model.onModelUpgrade(db, oldVersion, newVersion);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
