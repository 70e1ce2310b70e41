/*
 * Opens a shared database through SharedDataBaseOpenHelper, either by name and version or by
 * version alone, and records in variant which constructor ran. onCreate calls createSchema for
 * either variant, and both createSchema and clearTables have empty bodies, so creation adds no
 * tables here.
 */
package app.dialogs;

import android.content.Context;

import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;

public final class SharedDbOpenHelper extends SharedDataBaseOpenHelper {
    // 0: opened by name, 1: opened by version only
    public final int variant;

    public SharedDbOpenHelper(Context context, String name, int version) {
        super(context, name, version);
        variant = 0;
    }

    public SharedDbOpenHelper(Context context, int version) {
        super(context, version);
        variant = 1;
    }

    @Override
    public final void onCreate(SharedSQLiteDatabase database) {
        if(variant == 1)
            createSchema(database);
        else
            createSchema(database);
    }

    private void createSchema(SharedSQLiteDatabase database) {
    }

    private void clearTables(SharedSQLiteDatabase database) {
    }
}
