/*
 * Declares the operations of a shared SQLite database: versioned table setup and creation, raw SQL
 * and insert, delete and update calls shaped like Android's SQLiteDatabase, trigger switching,
 * sync time and sequence numbers, and a command sequence that is started and then closed,
 * optionally with print and fiscal data.
 */
package com.velralor.shareddb.databasehelper;

import android.content.ContentValues;
import android.net.Uri;

import com.velralor.shareddb.fiscal.FiscalData;
import com.velralor.shareddb.printer.PrintData;

import java.util.ArrayList;

public interface SharedSQLiteDatabase {
  boolean closecomandsequenceWithPrint1(Object o, ArrayList<Uri> invalidateUris);

  void manualReleaseCommandSequenceLock();

  boolean setupTable(String tablename, String[] columnnames, Long version);

  boolean createTable(String tablename, String constraints, String[] columnnames, int[] columncodestypes, Long version);

  boolean closecomandsequenceWithPrint2(ArrayList<PrintData> pda, FiscalData fd);

  long getDBSyncTime();

  long getNegSequence();

  boolean insideCommandSequence();

  /**
   * Declared to throw a checked Exception, so every caller must handle a sequence that cannot be
   * started.
   */
  void startcommandsequence() throws Exception;

  boolean setEnableTrigger(boolean value);

  boolean execSQL(String runsql);

  boolean closecomandsequence(Object pass, ArrayList<Uri> invalidateUris);

  long insert(String table, String defaultString3, ContentValues values);

  int delete(String table, String where, String[] args);

  int update(String table, ContentValues values, String where, String[] args);

  int getVersion();
}
