/*
 * Pairs an SQLite database handle with a date; the constructor stores both references as given.
 */
package com.velralor.pos.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class SQLiteDatabaseInfo
{
	public SQLiteDatabase mDb;
	public Date mDbDate;

    public SQLiteDatabaseInfo(SQLiteDatabase db, Date dbDate) {
        this.mDb   = db;
        this.mDbDate = dbDate;
    }
}
