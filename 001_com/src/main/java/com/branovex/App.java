package com.branovex;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.orm.OSQLite;
import com.branovex.core.support.OUser;

/**
 * Base application of the Odoo cloud part: hands out the local database of an Odoo account.
 */
public class App extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /** The local database of the account with this android name, null when there is no such account. */
    public static SQLiteOpenHelper getSQLite(String androidName) {
        OUser user = OdooAccountManager.getDetails(sContext, androidName);
        return user != null ? OSQLite.get(sContext, user) : null;
    }

    /** Closes and forgets every open account database. */
    public static void clearSQLite() {
        OSQLite.clear();
    }
}
