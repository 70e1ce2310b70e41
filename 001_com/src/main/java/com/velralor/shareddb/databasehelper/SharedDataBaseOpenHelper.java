/*
 * Wraps an Android SQLite database so that writes can be replayed on other nodes: writes made
 * through writablesqlinterface become SQLCommandSequence objects. executecommandsequence runs each
 * sequence locally in one transaction and, on success, hands it to the DBHelperCommandListener;
 * sequences from other nodes arrive through incomingcommandsequence and run with remote set.
 * Primary keys come from per-node id clusters of IDS_PER_CLUSTER ids kept in
 * id_cluster_assignment_table. Tables built by createTable get sync columns, a per-table sequence
 * column and optional triggers that raise on conflicting updates; on clients, stored Rollback
 * records let a conflicting sequence be undone, replayed and later records reapplied. Batches are
 * opened by startcommandsequence, which takes a one-permit semaphore, and closed by a close method
 * that runs or forwards them.
 */
package com.velralor.shareddb.databasehelper;

import app.log.AppLog;
import app.log.DeviceHelper;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.LongSparseArray;

import com.google.gson.internal.LinkedTreeMap;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.fiscal.FiscalData;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

/**
 * Subclasses supply onCreate(SharedSQLiteDatabase) to build their schema through the shared
 * interface. The DispatcherSQLCommandListener methods further down are the entry points the
 * sharing layer calls for incoming sequences, full database transfer, SFTP upload and simple
 * lookups.
 */
public abstract class SharedDataBaseOpenHelper implements DispatcherSQLCommandListener {

    /**
     * Yields one row holding the highest cluster number handed out so far; assignnewcluster adds
     * one to it to get the next cluster.
     */
    public static final String HOECHSTEN_RESERVIERTEN_CLUSTER_AUSLESEN = "SELECT MAX(p_clusternummer) AS hoechster_cluster FROM id_cluster_assignment_table";

    /**
     * The p_next_usable_id column read here holds the last id handed out to the node, because
     * getnextusableid adds one before use and lastusedidsetzen stores the id it returned.
     */
    public static final String SQL_SELECT_USERNAME = "SELECT  _id, p_next_usable_id FROM id_cluster_assignment_table WHERE p_username = ?";

    /**
     * One row per node name; _id is the cluster base plus one and p_clusternummer the cluster
     * index, both written by assignnewcluster.
     */
    public static final String SQL_CREATE_ID_CLUSTER_ASSIGNMENT_TABLE= "CREATE TABLE id_cluster_assignment_table (_id                   INTEGER PRIMARY KEY AUTOINCREMENT," +
            "p_username            TEXT," +
            "p_clusternummer  \t\tINTEGER," +
            "p_next_usable_id\t\tINTEGER)";

    public static final String SQL_DROP_ID_CLUSTER_ASSIGNMENT_TABLE= "DROP TABLE IF EXISTS id_cluster_assignment_table";

    /**
     * Size of one id cluster, 2^24; cluster n starts at n * 16777216, so cluster 3 starts at
     * 50331648 and ends before 67108864.
     */
    public static final long IDS_PER_CLUSTER = 16777216;

    public static final boolean deepDebug = true;

    /**
     * Used as a column name: createTable appends a pk_auto_increment INTEGER PRIMARY KEY
     * AUTOINCREMENT column to every table it builds.
     */
    public static final String AUTO_INCREMENT_TABLE = "pk_auto_increment";
    /**
     * Suffixes: table name plus _sequence is the per-table sequence column, column name plus
     * _timestamp holds the transaction time of the last local change to a conflict column, and
     * _trigger ends every trigger name.
     */
    public static final String SEQUENCE_PREFIX = "_sequence";
    public static final String TIMESTAMP_PREFIX = "_timestamp";
    private static final String TRIGGER_PREFIX = "_trigger";
    /**
     * Delimiter around the fields of a trigger's RAISE message, giving #identifier#table#column#,
     * which extractTriggerInfo splits again.
     */
    public static final String TRIGGER_HASH = "#";

    /**
     * Modes accepted per conflict column by createTable; any other value makes createTable return
     * false.
     */
    public static final int CONFLICT_MODE_SERVER_FIRST_VALID = 1;
    public static final int CONFLICT_MODE_LAST_VALID = 2;

    /**
     * Markers searched in SQLiteConstraintException messages: any message containing TRIGGER_FV
     * counts as a server-first conflict, which matches all three TRIGGER_SV identifiers; one
     * containing TRIGGER_LV counts as a last-valid conflict.
     */
    public static final CharSequence TRIGGER_FV = "sv";
    public static final CharSequence TRIGGER_SV_1 = "sv_O_smaller_N";
    public static final CharSequence TRIGGER_SV_2 = "sv_O_greater_N";
    public static final CharSequence TRIGGER_SV_3 = "sv_O_equal_N";
    public static final CharSequence TRIGGER_LV = "lv_O_greater_N";

    /**
     * Sync bookkeeping columns that createTable adds to each table; the create and modified dates
     * are filled on the server as UTC text in SYNC_DATE_FORMAT.
     */
    public static final String SYNC_COL_ID = "odoo_id";
    public static final String SYNC_COL_CREATE_DATE = "odoo_create_date";
    public static final String SYNC_COL_MODIFIED_DATE = "odoo_modified_date";
    public static final String SYNC_COL_NEG_SEQUENCES = "neg_seq";
    public static final boolean SYNC_COLUMNS_ENABLED = true;
    /**
     * Node name used for the id cluster when no sharing listener is set, so unshared databases
     * still get cluster ids.
     */
    private static final String UNSHARED_INSERT_USERNAME = "unshared_insert";
    /**
     * Sentinel: when a caller puts this string as the modified date, the update removes the key so
     * the stored modified date stays unchanged instead of being stamped.
     */
    public static final String SYNC_COL_KEY_REMOVE_MODIFIED_DATE = "remove_odoo_modified_date";
    public static final String SYNC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Milliseconds startcommandsequence waits for the batch semaphore before giving up with an
     * exception.
     */
    private static final int START_COMMAND_SEQUENCE_LOCK_TIME = 10000;

    /**
     * Column that executeInsert fills with a random UUID when the table declares it and the caller
     * gave no value.
     */
    public static final String UUID_COLUMN = "auto_uuid";

    /**
     * Fields parsed from a trigger RAISE message by extractTriggerInfo; any field stays null when
     * the message has too few delimiters.
     */
    public class TriggerInfo {
        public String mTriggerIdentifier;
        public String mTriggerTable;
        public String mTriggerColumn;

        public TriggerInfo(String identifier, String trigger_table, String trigger_column) {
            mTriggerIdentifier = identifier;
            mTriggerTable = trigger_table;
            mTriggerColumn = trigger_column;
        }
    }

    static final String TAG = "SharedDataBaseOpenHelp";
    public static final String TAG_SFTP = "SFTP";

    /**
     * Normally null; set to the database being created only while the inner onCreate runs, so
     * getbackgroundwritabledb hands that instance to subclass code instead of asking the helper
     * again.
     */
    protected SQLiteDatabase backgroundwritedb=null;
    protected SQLiteDatabase backgroundreaddb=null;
    /**
     * Replaced by createnewbackgroundhelper whenever the database file is swapped, so callers must
     * not keep their own reference across onsetkomplettedb.
     */
    public SQLiteOpenHelper backgroundhelper=null;
    /**
     * Sharing layer that supplies this node's name and sync time and receives executed sequences
     * to pass on; null means the database runs unshared and nothing is forwarded.
     */
    protected DBHelperCommandListener sharinglistener =null;
    protected DBHelperEventListener eventlistener=null;

    /**
     * One fair permit guarding a batch: taken by startcommandsequence and given back by
     * closecomandsequence, closecomandsequenceWithPrint2 or manualReleaseCommandSequenceLock;
     * closecomandsequenceWithPrint1 keeps it.
     */
    private final Semaphore insideCommandSequence =  new Semaphore(1, true);

    private Context ctx;
    private int m_dbversion;

    /**
     * Builds a log string by appending each element plus "; " and cutting the last two characters,
     * so {"5", "abc"} becomes "5; abc"; a null array becomes NULL.
     */
    private String StringArrayToString(String[] args)
    {
       String ret;

       if (args != null)
       {
          ret = "";
          for (String arg : args) {
             ret += arg + "; ";
          }
          ret = ret.substring(0, ret.length() - 2);
       }
       else
       {
          ret = new String("NULL");
       }

       return ret;
    }
    /**
     * Formats the date with the given pattern in GMT when utc is true, otherwise in the device's
     * default time zone.
     */
    private static String createDate(Date date, String format, Boolean utc) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(format);
        sdf.setTimeZone(utc ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        return sdf.format(date);
    }
    /**
     * Current time in UTC as SYNC_DATE_FORMAT text, used as create and modified date on server
     * inserts.
     */
    public static String getUTCDate() {
        return createDate(new Date(),SYNC_DATE_FORMAT, true);
    }
    /**
     * UTC time two seconds ahead of now; Calendar normalises the overflowing seconds, so 10:15:59
     * becomes 10:16:01. Used as the modified date on updates.
     */
    public static String getUTCDate2Seconds() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND,cal.get(Calendar.SECOND)+2);
        return createDate(cal.getTime(),SYNC_DATE_FORMAT, true);
    }
    /**
     * Write-ahead logging is used only when the device model string contains the tested text; on
     * all other devices the helper switches it off on configure, create and open.
     */
    public static final boolean WRITE_AHEAD = Build.MODEL.contains( "T3 PRO" );
    /**
     * Timeout in milliseconds for both the SFTP session connect and the channel connect.
     */
    private int SFTP_CONNECTION_TIMEOUT = 5000;
    /**
     * Session, channel and its sftp view are kept between sFTPCopy calls and reused until the
     * settings change or sFTPClose drops them.
     */
    private Session mSTFPSession = null;
    private Channel mSTFPChannel = null;
    private ChannelSftp mSTFPChannelSftp = null;
    /**
     * Password the current SFTP session was created with, compared on each sFTPCopy to decide
     * whether the session must be rebuilt.
     */
    private String mCurrentPWD = null;
    /**
     * Set after every successful executecommandsequence and cleared by sFTPCopy, so an upload only
     * happens when the database changed since the last one.
     */
    private AtomicBoolean mDBChange = new AtomicBoolean(false);

    /**
     * Non-null only between startcommandsequence and a close; while set, insert, update, delete
     * and execSQL only queue commands here instead of running them.
     */
    private SQLCommandSequence multiplyCommandSequence =null;

    /**
     * Follow-up updates built by executeInsert for remote inserts; whoever ran the sequence
     * forwards it to the sharing listener and sets it back to null.
     */
    protected SQLCommandSequence additionalCommandSequence = null;

    /**
     * Implementation handed to subclasses: each write becomes an SQLCommand that either runs at
     * once through handleinternsqlcommand or is queued in the open batch.
     */
    protected SharedSQLiteDatabase writablesqlinterface = new SharedSQLiteDatabase() {
        // Takes the next id from this node's cluster and records it as used within one
        // transaction, then writes it into cv as _id. Returns -1 when recording fails or anything
        // throws; the transaction then ends without being marked successful, so the id record is
        // not kept.
        private long interninsertcommandzusammenstellen(ContentValues cv) {

            String usernameaktiv;
            long ret;
            if (sharinglistener != null) {
                usernameaktiv = sharinglistener.getknotenname();
            } else {
                usernameaktiv = UNSHARED_INSERT_USERNAME;
            }

            getbackgroundwritabledb().beginTransaction();

            try
            {
                ret = getnextusableid(usernameaktiv);
                // Zero rows updated means there is no cluster row for this node name, so the id
                // cannot be recorded.
                if (lastusedidsetzen(usernameaktiv, ret) == 0) {
                    return -1;
                }

                getbackgroundwritabledb().setTransactionSuccessful();
                // Removing and putting replaces any _id the caller supplied, so row ids always
                // come from the cluster.
                cv.remove("_id");
                cv.put("_id", ret);
            }
            catch (Exception e)
            {
                return -1;
            }
            finally {
                getbackgroundwritabledb().endTransaction();
            }

            return ret;
        }

        // Returns the new row id or -1. Null values still need a row to carry _id, so a
        // placeholder of -1 is created and later replaced by interninsertcommandzusammenstellen.
        @Override
        public long insert(String ptable, String nullColumnHack, ContentValues values)
        {
            long ret;

            if(values==null)
            {
                values = new ContentValues();
                values.put("_id", (long) -1);
            }

            // Outside a batch the insert runs and is forwarded at once, and the id is returned
            // only if that succeeded.
            if (multiplyCommandSequence == null) {
                long endergebnis;

                endergebnis=interninsertcommandzusammenstellen(values);

                if (endergebnis == -1) {
                    ret = -1;
                } else {
                    // 1 = insert
                    SQLCommand newcommand = new SQLCommand(1, ptable, null, values, null, null);
                    SQLCommandSequence newsequence;
                    newsequence = new SQLCommandSequence();
                    newsequence.addcommand(newcommand);

                    if (handleinternsqlcommand(newsequence)) {
                        ret = endergebnis;
                    } else {
                        ret = -1;
                    }
                }
            }
            else
            {
                // Inside a batch the id is reserved and committed now and returned before the
                // command runs; it stays reserved even if the batch later fails.
                long endergebnis;

                endergebnis=interninsertcommandzusammenstellen(values);
                if(endergebnis!=-1)
                {
                    SQLCommand newcommand = new SQLCommand(1, ptable, null, values, null, null);
                    multiplyCommandSequence.addcommand(newcommand);
                }

                ret=endergebnis;
            }

            return ret;
        }

        // Returns 0 on success and -1 on failure, not a row count; inside a batch it always
        // returns 0 because nothing has run yet.
        @Override
        public int update(String ptable, ContentValues values, String pwhereClause, String[] pwhere)
        {
            int ret;
            if(multiplyCommandSequence ==null )
            {
                // 3 = update
                SQLCommand newcommand = new SQLCommand(3,ptable,null,values,pwhereClause,pwhere);
                SQLCommandSequence newsequence;
                newsequence=new SQLCommandSequence();
                newsequence.addcommand(newcommand);

                if(handleinternsqlcommand(newsequence))
                {
                    ret=0;
                }
                else
                {
                    ret=-1;
                }
            }
            else {
                SQLCommand newcommand = new SQLCommand(3, ptable, null, values, pwhereClause, pwhere);
                multiplyCommandSequence.addcommand(newcommand);

                ret = 0;
            }

            return ret;
        }

        // Same return rule as update: 0 or -1, and always 0 while a batch is open.
        @Override
        public int delete(String ptable, String pwhereClause, String[] pwhere)
        {
            int ret;
            if(multiplyCommandSequence ==null )
            {
                // 2 = delete
                SQLCommand newcommand = new SQLCommand(2,ptable,null,null,pwhereClause,pwhere);
                SQLCommandSequence newsequence;
                newsequence=new SQLCommandSequence();
                newsequence.addcommand(newcommand);

                if(handleinternsqlcommand(newsequence))
                {
                    ret=0;
                }
                else
                {
                    ret=-1;
                }
            }
            else
            {
                SQLCommand newcommand = new SQLCommand(2,ptable,null,null,pwhereClause,pwhere);
                multiplyCommandSequence.addcommand(newcommand);

                ret=0;
            }

            return ret;
        }

        // The SQL text travels in the table field of the command, and executeExecSQL runs it as
        // given; inside a batch the result is always true.
        @Override
        public boolean execSQL(String sql) {
            boolean ret;
            if(multiplyCommandSequence == null) {
                // 6 = raw SQL
                SQLCommand newcommand = new SQLCommand(6, sql, null, null, null, null);
                SQLCommandSequence newsequence;
                newsequence=new SQLCommandSequence();
                newsequence.addcommand(newcommand);
                ret=handleinternsqlcommand(newsequence);
            }
            else {
                SQLCommand newcommand = new SQLCommand(6,sql,null,null,null,null);
                multiplyCommandSequence.addcommand(newcommand);
                ret=true;
            }
            return ret;
        }

        // Runs the queued batch with the caller's arg0, content URIs and the current sync time
        // attached, then drops the batch. An empty batch counts as success, and calling it without
        // an open batch returns false. The semaphore is released in every case.
        @Override
        public boolean closecomandsequence(Object arg0,ArrayList<Uri> ContentUris)
        {
            boolean ret;
            if(multiplyCommandSequence!=null)
            {
                if(multiplyCommandSequence.size()>0)
                {
                    multiplyCommandSequence.m_arg0=arg0;
                    multiplyCommandSequence.m_ContentUri=ContentUris;
                    multiplyCommandSequence.m_FiscalData = null;
                    multiplyCommandSequence.m_DirectPrintData = null;
                    multiplyCommandSequence.m_transaction_time = getDBSyncTime();
                    ret=handleinternsqlcommand(multiplyCommandSequence);
                }
                else
                {
                    ret=true;
                }
                multiplyCommandSequence=null;
            }
            else
            {
                ret=false;
            }

            // Releasing only when no permit is free keeps the count at one at most if a close is
            // called without a matching start.
            if(insideCommandSequence.availablePermits()<=0)
            {
                insideCommandSequence.release();
            }
            AppLog.logInfo(TAG, "Release Semaphore");

            return ret;
        }

        // Second half of a two-step close: it does not run the batch locally, it only forwards it.
        // On the server fiscal data is signed and all print jobs are printed here and neither goes
        // along; on a client both ride along in the batch, and only jobs with mControl set are
        // printed locally.
        @Override
        public boolean closecomandsequenceWithPrint2(ArrayList<PrintData> DirectPrintData, FiscalData fiscalData)
        {
            boolean ret = true;
            if (multiplyCommandSequence != null) {
                if(multiplyCommandSequence.size()>0) {
                    try {
                        if(mIsServerStatic) {
                            if (fiscalData != null)
                                ServiceSupporter.getinstance(ctx).mBoundService.fiscalSignature(fiscalData);
                            multiplyCommandSequence.m_FiscalData = null;

                            if (DirectPrintData != null) {
                                for (PrintData pd : DirectPrintData) {
                                    ServiceSupporter.getinstance(ctx).mBoundService.print(pd);
                                }
                            }
                            multiplyCommandSequence.m_DirectPrintData = null;
                        }
                        else {
                            multiplyCommandSequence.m_FiscalData = fiscalData;
                            multiplyCommandSequence.m_DirectPrintData = DirectPrintData;
                            if (DirectPrintData != null) {
                                for (PrintData pd : DirectPrintData) {
                                    if (pd.mControl) {
                                        ServiceSupporter.getinstance(ctx).mBoundService.print(pd);
                                    }
                                }
                            }

                        }
                        // The additional sequence is sent after the batch, so receivers get the
                        // rows before the sequence-number updates that address them by _id.
                        if(sharinglistener!=null)
                        {
                            sharinglistener.execcommand(multiplyCommandSequence);
                            if(additionalCommandSequence!=null)
                            {
                                additionalCommandSequence.m_transaction_time = getDBSyncTime();
                                sharinglistener.execcommand(additionalCommandSequence);
                                additionalCommandSequence = null;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        AppLog.logException(null, e);
                        AppLog.logInfo(TAG, "Error");
                        ret = false;
                    }
                }

                // The batch is dropped even when forwarding threw, so a failed close cannot be
                // retried with the same commands.
                multiplyCommandSequence=null;
            }
            else
            {
                ret=false;
            }

            if(insideCommandSequence.availablePermits()<=0)
            {
                insideCommandSequence.release();
            }
            AppLog.logInfo(TAG, "Release Semaphore");

            return ret;

        }

        // First half of a two-step close: runs the batch locally under this node's name but leaves
        // multiplyCommandSequence set and the semaphore held, so closecomandsequenceWithPrint2
        // must follow to forward the batch and release both. Returns false without an open batch
        // and true for an empty one.
        @Override
        public boolean closecomandsequenceWithPrint1(Object arg0, ArrayList<Uri> ContentUris)
        {
            boolean ret;
            if(multiplyCommandSequence!=null)
            {
                if(multiplyCommandSequence.size()>0) {
                    multiplyCommandSequence.m_arg0 = arg0;
                    multiplyCommandSequence.m_ContentUri = ContentUris;
                    multiplyCommandSequence.m_transaction_time = getDBSyncTime();
                    try {
                        if (sharinglistener != null) {
                            if (!executecommandsequence(sharinglistener.getknotenname(), multiplyCommandSequence, false)) {
                                ret = false;
                                return ret;
                            }
                        } else {
                            if (!executecommandsequence(null, multiplyCommandSequence, false)) {
                                ret = false;
                                return ret;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        AppLog.logInfo(TAG, "closecomandsequenceWithPrint1() Exception");
                        AppLog.logException(null, e);
                        ret = false;
                        return ret;
                    }
                }
                ret=true;
            }
            else
            {
                ret=false;
            }

            return ret;

        }

        // Opens a batch: waits up to START_COMMAND_SEQUENCE_LOCK_TIME ms for the semaphore and
        // throws a plain Exception on timeout or interrupt, or when a batch is already open.
        @Override
        public void startcommandsequence() throws  Exception
        {
            boolean ret;
            try {
                AppLog.logInfo(TAG, "Aquiring Semaphore, permits: " + insideCommandSequence.availablePermits());
                long curTime = System.currentTimeMillis();
                ret = insideCommandSequence.tryAcquire(START_COMMAND_SEQUENCE_LOCK_TIME, TimeUnit.MILLISECONDS);
                if(ret == false)
                {
                    AppLog.logInfo(TAG, "ERROR Semaphore aquiring, ret == false, time: " + (System.currentTimeMillis() - curTime) + "ms");
                    throw new Exception();
                }
                AppLog.logInfo(TAG, "Aquiring Semaphore, time: " + (System.currentTimeMillis() - curTime) + "ms");
            } catch (InterruptedException e) {
                AppLog.logInfo(TAG, "ERROR Semaphore aquiring");
                throw new Exception();
            }

            if(multiplyCommandSequence!=null)
            {
                AppLog.logInfo(TAG, "Release Semaphore because multiplyCommandSequence != null");
                throw new Exception();
            }
            multiplyCommandSequence = new SQLCommandSequence();
        }

        // True while the batch permit is taken, from a start until its release.
        @Override
        public boolean insideCommandSequence() {
            int permits = insideCommandSequence.availablePermits();
            AppLog.logInfo(TAG, "insideCommandSequence(), permits: " + permits);
            return permits <= 0;
        }

        // Drops any queued commands without running them and frees the batch permit if it is held.
        @Override
        public void manualReleaseCommandSequenceLock() {
            AppLog.logInfo(TAG, "manualReleaseCommandSequenceLock()");
            multiplyCommandSequence = null;
            if(insideCommandSequence.availablePermits()<=0)
            {
                insideCommandSequence.release();
            }
        }

        // For a table that already exists: stores its start sequence and the conflict columns,
        // each mapped to false, without changing the schema. Returns false if either store fails
        // or anything throws.
        @Override
        public boolean setupTable(String table_name, String[] conflictColumns, Long start_sequence) {
            try {
                if(start_sequence != null) {
                    String timestampColumn = table_name + SEQUENCE_PREFIX;
                    try {
                        ServiceStatesDBOpenHelper.getinstance(ctx).setSeq(table_name, start_sequence);
                        AppLog.logInfo(TAG, "setupTable(), Column: " + timestampColumn + " added to table: " + table_name);
                    } catch (SQLException e) {
                        AppLog.logInfo(TAG, "setupTable(), Column: " + timestampColumn + " cannot added to table: " + table_name);
                        return false;
                    }
                }
                if (conflictColumns != null) {
                    LinkedTreeMap<String, Boolean> conflict_table = new LinkedTreeMap<>();
                    for (String column_name : conflictColumns) {
                        conflict_table.put(column_name, false);
                    }
                    if (!ServicePreferencesNew.getinstance(ctx).putConflictTable(ctx, table_name, conflict_table)) {
                        AppLog.logInfo(TAG, "setupTable(), failed to add Conflict Columns: " + conflict_table.toString());
                        return false;
                    } else {
                        AppLog.logInfo(TAG, "setupTable(), Added Conflict Columns: " + conflict_table.toString());
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        // Checks that the statement is a CREATE TABLE naming table_name, then creates it with the
        // extra columns and triggers, one statement at a time directly on the local database,
        // without forwarding. Any failed step returns false and leaves what was created up to that
        // point.
        @Override
        public boolean createTable(String table_create_statement, String table_name, String[] conflictColumns, int[] conflictModes, Long start_sequence) {
            if (table_create_statement == null)
                return false;
            try {
                // Both checks are plain substring tests; the table name only has to appear
                // somewhere in the statement.
                if (!(table_create_statement.toUpperCase().contains("CREATE TABLE") && table_name != null && table_create_statement.contains(table_name))) {
                    DeviceHelper.logFormatted(TAG, "createTable(), Wrong CREATE TABLE SQL Statement");
                    return false;
                }
                // The last closing parenthesis marks the end of the column list; a statement
                // without one is rejected.
                int sqlnamelinke1stelle = table_create_statement.lastIndexOf(")");
                int foreignpos = table_create_statement.indexOf("FOREIGN");

                if (sqlnamelinke1stelle != -1) {
                    String newTableStatemnt = "";
                    if (foreignpos == -1) {
                        try {
                            newTableStatemnt = table_create_statement.substring(0, sqlnamelinke1stelle);
                        } catch (Exception e) {
                            return false;
                        }
                        // Example: CREATE TABLE items (name TEXT) becomes CREATE TABLE items (name
                        // TEXT,pk_auto_increment INTEGER PRIMARY KEY AUTOINCREMENT).
                        newTableStatemnt += ",pk_auto_increment INTEGER PRIMARY KEY AUTOINCREMENT)";
                    } else {
                        // the auto increment column has to come before the FOREIGN KEY clauses
                        newTableStatemnt = table_create_statement.substring(0, foreignpos) + "" + "pk_auto_increment INTEGER PRIMARY KEY AUTOINCREMENT," + table_create_statement.substring(foreignpos, table_create_statement.length());
                    }

                    // Everything before this only builds text; this is the first statement that
                    // touches the database.
                    getbackgroundwritabledb().execSQL(newTableStatemnt);

                    if (SYNC_COLUMNS_ENABLED) {
                        //Add columns create and modified date
                        try {
                            // The sync columns are added by ALTER TABLE after creation, so they
                            // follow pk_auto_increment in column order.
                            getbackgroundwritabledb().execSQL("ALTER TABLE " + table_name + " ADD COLUMN " + SYNC_COL_CREATE_DATE + " VARCHAR");
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + SYNC_COL_CREATE_DATE + " added to table: " + table_name);
                        } catch (SQLException e) {
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + SYNC_COL_CREATE_DATE + " cannot added to table: " + table_name);
                            return false;
                        }
                        try {
                            getbackgroundwritabledb().execSQL("ALTER TABLE " + table_name + " ADD COLUMN " + SYNC_COL_MODIFIED_DATE + " VARCHAR");
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + SYNC_COL_MODIFIED_DATE + " added to table: " + table_name);
                        } catch (SQLException e) {
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + SYNC_COL_MODIFIED_DATE + " cannot added to table: " + table_name);
                            return false;
                        }
                        try {
                            getbackgroundwritabledb().execSQL("ALTER TABLE " + table_name + " ADD COLUMN " + SYNC_COL_ID + " INTEGER DEFAULT 0");
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + SYNC_COL_ID + " added to table: " + table_name);
                        } catch (SQLException e) {
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + SYNC_COL_ID + " cannot added to table: " + table_name);
                            return false;
                        }
                    }

                    // The sequence column is named table plus _sequence, e.g. items_sequence, and
                    // the counter that executeInsert draws from starts at start_sequence.
                    if (start_sequence != null) {
                        String timestampColumn = table_name + SEQUENCE_PREFIX;
                        try {
                            getbackgroundwritabledb().execSQL("ALTER TABLE " + table_name + " ADD COLUMN " + timestampColumn + " INTEGER");
                            ServiceStatesDBOpenHelper.getinstance(ctx).setSeq(table_name, start_sequence);
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + timestampColumn + " added to table: " + table_name);
                        } catch (SQLException e) {
                            DeviceHelper.logFormatted(TAG, "createTable(), Column: " + timestampColumn + " cannot added to table: " + table_name);
                            return false;
                        }
                    }

                    if (conflictColumns != null && conflictModes != null) {
                        // Each conflict column needs exactly one mode at the same index.
                        if (conflictColumns.length != conflictModes.length) {
                            DeviceHelper.logFormatted(TAG, "createTable(), Size of Parameters conflictColumns and mode must be equal");
                            return false;
                        }

                        try {
                            // Single-row switch read by every conflict trigger; the INSERT adds
                            // its one row only when the table is empty, and the switch starts
                            // disabled.
                            getbackgroundwritabledb().execSQL("CREATE TABLE IF NOT EXISTS trigger_control (enabled BOOLEAN DEFAULT 0)");
                            getbackgroundwritabledb().execSQL("INSERT INTO trigger_control (enabled) SELECT 0 WHERE NOT EXISTS (SELECT 1 FROM trigger_control)");
                        } catch (SQLException e) {
                            DeviceHelper.logFormatted(TAG, "createTable(), Cannot install trigger_control");
                            return false;
                        }

                        LinkedTreeMap<String, Boolean> conflict_table = new LinkedTreeMap<>();

                        for (int i = 0; i < conflictColumns.length; i++) {
                            String column_name = conflictColumns[i];
                            // Substring test on the statement, so any column name that appears
                            // anywhere in it passes.
                            if (newTableStatemnt.contains(column_name)) {
                                // Each conflict column gets a timestamp column, e.g.
                                // qty_timestamp, which excuteUpdate sets to the transaction time
                                // on local changes.
                                String timestampColumn = column_name + TIMESTAMP_PREFIX;
                                try {
                                    getbackgroundwritabledb().execSQL("ALTER TABLE " + table_name + " ADD COLUMN " + timestampColumn + " INTEGER");
                                    DeviceHelper.logFormatted(TAG, "createTable(), Column: " + timestampColumn + " added to table: " + table_name);
                                } catch (SQLException e) {
                                    DeviceHelper.logFormatted(TAG, "createTable(), Column: " + timestampColumn + " cannot added to table: " + table_name);
                                    return false;
                                }
                                String triggerName;
                                switch (conflictModes[i]) {
                                    case CONFLICT_MODE_SERVER_FIRST_VALID:
                                        // Server-first trigger: after an update of the column
                                        // while trigger_control is enabled, it raises FAIL
                                        // whenever the old timestamp is set and non-zero. The
                                        // identifier tells whether the old timestamp was smaller,
                                        // greater or equal to the new one, followed by table and
                                        // column, e.g. #sv_O_smaller_N#items#qty#.
                                        triggerName = table_name + "_" + column_name + "_" + SharedDataBaseOpenHelper.TRIGGER_FV + TRIGGER_PREFIX;
                                        try {
                                            getbackgroundwritabledb().execSQL(
                                                    "CREATE TRIGGER " + triggerName + " AFTER UPDATE OF " + column_name + " ON " + table_name + " " +
                                                    "WHEN (SELECT enabled FROM trigger_control) " +
                                                    "BEGIN SELECT RAISE(FAIL, '" + TRIGGER_HASH + SharedDataBaseOpenHelper.TRIGGER_SV_1 + TRIGGER_HASH + table_name + TRIGGER_HASH + column_name + TRIGGER_HASH + "') WHERE OLD." + timestampColumn + " IS NOT NULL AND OLD." + timestampColumn + " <> 0 AND OLD." + timestampColumn + " < NEW." + timestampColumn + ";" +
                                                    "SELECT RAISE(FAIL, '" + TRIGGER_HASH + SharedDataBaseOpenHelper.TRIGGER_SV_2 + TRIGGER_HASH + table_name + TRIGGER_HASH + column_name + TRIGGER_HASH + "') WHERE OLD." + timestampColumn + " IS NOT NULL AND OLD." + timestampColumn + " <> 0 AND OLD." + timestampColumn + " > NEW." + timestampColumn + ";" +
                                                    "SELECT RAISE(FAIL, '" + TRIGGER_HASH + SharedDataBaseOpenHelper.TRIGGER_SV_3 + TRIGGER_HASH + table_name + TRIGGER_HASH + column_name + TRIGGER_HASH + "') WHERE OLD." + timestampColumn + " IS NOT NULL AND OLD." + timestampColumn + " <> 0 AND OLD." + timestampColumn + " = NEW." + timestampColumn + ";" +
                                                    "END"
                                            );
                                            DeviceHelper.logFormatted(TAG, "createTable(), Trigger: " + triggerName + " installed to table: " + table_name);
                                        } catch (SQLException e) {
                                            DeviceHelper.logFormatted(TAG, "createTable(), Trigger: " + triggerName + " cannot installed to table: " + table_name);
                                            return false;
                                        }
                                        break;
                                    case CONFLICT_MODE_LAST_VALID:
                                        // Last-valid trigger: raises only when the stored
                                        // timestamp is newer than the incoming one, and its
                                        // message carries just the identifier, so
                                        // extractTriggerInfo leaves table and column null.
                                        triggerName = table_name + "_" + column_name + "_" + SharedDataBaseOpenHelper.TRIGGER_LV + TRIGGER_PREFIX;
                                        try {
                                            getbackgroundwritabledb().execSQL(
                                                    "CREATE TRIGGER " + triggerName + " AFTER UPDATE OF " + column_name + " ON " + table_name + " " +
                                                    "WHEN (SELECT enabled FROM trigger_control) BEGIN SELECT RAISE(FAIL, '" + TRIGGER_HASH + SharedDataBaseOpenHelper.TRIGGER_LV + TRIGGER_HASH + "') WHERE OLD." + timestampColumn + " IS NOT NULL AND OLD." + timestampColumn + " <> 0 AND OLD." + timestampColumn + " > NEW." + timestampColumn + ";" +
                                                    "END"
                                            );
                                            DeviceHelper.logFormatted(TAG, "createTable(), Trigger: " + triggerName + " installed to table: " + table_name);
                                        } catch (SQLException e) {
                                            DeviceHelper.logFormatted(TAG, "createTable(), Trigger: " + triggerName + " cannot installed to table: " + table_name);
                                            return false;
                                        }
                                        break;
                                    default:
                                        DeviceHelper.logFormatted(TAG, "createTable(), Wrong Mode");
                                        return false;
                                }
                                // Each accepted column goes into the conflict map with false, and
                                // the map is stored through ServicePreferencesNew after the loop.
                                conflict_table.put(column_name, false);
                            } else {
                                DeviceHelper.logFormatted(TAG, "createTable(), Column: " + column_name + " not exisists");
                                return false;
                            }
                        }
                        if (!ServicePreferencesNew.getinstance(ctx).putConflictTable(ctx, table_name, conflict_table)) {
                            DeviceHelper.logFormatted(TAG, "createTable(), failed to add Conflict Columns: " + conflict_table.toString());
                            return false;
                        } else {
                            DeviceHelper.logFormatted(TAG, "createTable(), Added Conflict Columns: " + conflict_table.toString());
                        }
                    }
                } else {
                    // Reached when the statement has no closing parenthesis to place
                    // pk_auto_increment before.
                    DeviceHelper.logFormatted(TAG, "createTable(), Column: " + AUTO_INCREMENT_TABLE + " cannot added to table: " + table_name);
                    return false;
                }
            } catch (Exception err2) {
                return false;
            }

            return true;
        }

        @Override
        public long getDBSyncTime()
        {
            return SharedDataBaseOpenHelper.this.getSyncTime();
        }

        // Decrements the single counter in neg_sqlite_sequence and returns the new value, so from
        // the initial 0 successive calls give -1, -2, -3. The update and the read are separate
        // statements outside a transaction; any failure returns 0.
        @Override
        public long getNegSequence()
        {
            long sequence = 0;
            try {
                SQLiteDatabase db = SharedDataBaseOpenHelper.this.backgroundhelper.getWritableDatabase();
                db.execSQL("UPDATE neg_sqlite_sequence SET neg_seq=neg_seq-1");
                Cursor c = db.rawQuery("SELECT neg_seq FROM neg_sqlite_sequence", null);
                if(c.moveToNext())
                {
                    sequence = c.getLong(0);
                }
                c.close();
            } catch (Exception e) {
                AppLog.logException(null, e);
            }
            return sequence;
        }

        @Override
        public int getVersion()
        {
            return SharedDataBaseOpenHelper.this.getbackgroundwritabledb().getVersion();
        }

        @Override
        public boolean setEnableTrigger(boolean activate) {
            return SharedDataBaseOpenHelper.this.setEnableTriggerInt(activate);
        }
    };

    /**
     * File name, or external path, of the database; null leaves the helper unbuilt.
     */
    protected String datenbankname=null;

    /**
     * Builds the helper right away; SQLiteOpenHelper only opens or creates the file on first
     * access.
     */
    public SharedDataBaseOpenHelper(Context ctx, String datenbankname, int version)
    {
        this.ctx=ctx;
        this.datenbankname=datenbankname;
        this.m_dbversion=version;
        createnewbackgroundhelper();
    }

    /**
     * Closes the current helper, forgets the cached database handles and builds a new
     * SQLiteOpenHelper for datenbankname; onsetkomplettedb calls it after replacing the file so
     * later access opens the new file.
     */
    public void createnewbackgroundhelper()
    {
        AppLog.logInfo("SharedDataBaseOpenHelp", "createnewbackgroundhelper()");

        if(backgroundhelper!=null)
        {
            backgroundhelper.close();
        }
        backgroundhelper=null;
        backgroundwritedb=null;
        backgroundreaddb=null;
        if(datenbankname==null)
        {
            return;
        }

        System.gc();

        backgroundhelper= new  SQLiteOpenHelper(ctx, datenbankname, null, m_dbversion)
        {
            // Runs on every open before the database is used and sets the journal mode from
            // WRITE_AHEAD, logging rather than failing if switching is refused.
            @Override
            public void onConfigure(SQLiteDatabase db) {
                AppLog.logInfo(TAG, "onConfigure");
                AppLog.logInfo(TAG, "onConfigure 1" + ", isOpen: " + db.isOpen() + ", inTransaction: " + db.inTransaction() + ", isWriteAheadLoggingEnabled: " + db.isWriteAheadLoggingEnabled());
                if(SharedDataBaseOpenHelper.WRITE_AHEAD)
                {
                    try {
                        setWriteAheadLoggingEnabled(true);
                        db.enableWriteAheadLogging();
                    }
                    catch(Exception e)
                    {
                        AppLog.logWarning(TAG, "onConfigure", e);
                    }
                }
                else
                {
                    try {
                        setWriteAheadLoggingEnabled(false);
                        db.disableWriteAheadLogging();
                    }
                    catch(Exception e)
                    {
                        AppLog.logWarning(TAG, "onConfigure", e);
                    }
                }
                AppLog.logInfo(TAG, "onConfigure 2" + ", isOpen: " + db.isOpen() + ", inTransaction: " + db.inTransaction() + ", isWriteAheadLoggingEnabled: " + db.isWriteAheadLoggingEnabled());
                super.onConfigure(db);
            }
            @Override
            public void onOpen(SQLiteDatabase db)
            {
                // Switched off again on each open for devices without write-ahead logging.
                if(!SharedDataBaseOpenHelper.WRITE_AHEAD)
                    db.disableWriteAheadLogging();

                super.onOpen(db);
            }
            // First creation of the file: on the server the id cluster table is rebuilt empty, the
            // negative sequence table is seeded with 0, and then the subclass creates its schema.
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                AppLog.logInfo(TAG, "OnCreate");
                if(SharedDataBaseOpenHelper.WRITE_AHEAD)
                {
                    try {
                        setWriteAheadLoggingEnabled(true);
                        AppLog.logInfo(TAG, "OnCreate" + ", isOpen: " + db.isOpen() + ", inTransaction: " + db.inTransaction() + ", isWriteAheadLoggingEnabled: " + db.isWriteAheadLoggingEnabled());
                        db.enableWriteAheadLogging();
                    }
                    catch(Exception e)
                    {
                        AppLog.logWarning(TAG, "OnCreate", e);
                    }
                }
                else
                {
                    setWriteAheadLoggingEnabled(false);
                    db.disableWriteAheadLogging();
                }

                // The server role is read from preferences here and cached in mIsServerStatic.
                mIsServerStatic = ServicePreferencesNew.getinstance(ctx).isIstserver(ctx);
                if(mIsServerStatic)
                {
                    AppLog.logInfo("SharedDataBaseOpenHelp", "clear cluster assignment table");
                    db.execSQL(SQL_DROP_ID_CLUSTER_ASSIGNMENT_TABLE);
                    db.execSQL(SQL_CREATE_ID_CLUSTER_ASSIGNMENT_TABLE);
                }

                try {
                    // A failure to create or seed the negative sequence table is only logged.
                    db.execSQL("CREATE TABLE neg_sqlite_sequence (neg_seq INTEGER)");
                    db.execSQL("INSERT INTO neg_sqlite_sequence VALUES (0)");
                    AppLog.logInfo(TAG, "createTable(), Column: " + "neg_seq" + " created to table: " + "neg_sqlite_sequence");
                } catch (SQLException e) {
                    AppLog.logInfo(TAG, "createTable(), Column: " + "neg_seq" + " created to table: " + "neg_sqlite_sequence");
                }

                // let the subclass create its tables through the shared interface on this database
                backgroundwritedb=db;
                // SQLiteOpenHelper rejects getWritableDatabase while it is still inside onCreate,
                // so subclass calls reach db through backgroundwritedb, which is cleared again
                // right after.
                SharedDataBaseOpenHelper.this.onCreate(SharedDataBaseOpenHelper.this.getWritableDatabase());
                backgroundwritedb=null;
            }

            // Upgrades only log the old and new version; no schema change is made here.
            @Override
            public void onUpgrade(SQLiteDatabase db, int old, int nnew)
            {
                AppLog.logInfo(TAG, "****** onUpgrade DB start *******" + ", oldVersion: " + old + ", newVersion: " + nnew);
                AppLog.logInfo(TAG, "****** onUpgrade DB end ******");
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int old, int nnew)
            {
                AppLog.logInfo(TAG,"onDowngrade() background DB");
            }


        };

    }
    /**
     * Without a name no helper is built, getbackgroundwritabledb returns null, and
     * executecommandsequence then returns true without doing anything.
     */
    public SharedDataBaseOpenHelper(Context ctx,int version)
    {
        this(ctx,null,version);
    }

    /**
     * Runs a whole sequence in one transaction; knotenname is the node whose cluster row remote
     * inserts update, and remote is true for sequences from other nodes. Returns true on success
     * or when there is no database. On a trigger conflict the changes are discarded and, on a
     * client in server-first mode, stored history is undone and replayed. After success it
     * notifies content URIs, the event listener and a broadcast, saves the rollback record and
     * marks the database changed.
     */
    public synchronized boolean executecommandsequence(String knotenname,SQLCommandSequence commands, boolean remote)
    {
        long startZeit = System.currentTimeMillis();
        DeviceHelper.logFormatted(TAG, "***** executecommandsequence() - begin ***** Remote Action: " + remote);
        if(knotenname==null)
        {
            knotenname=UNSHARED_INSERT_USERNAME;
        }

        boolean hasError = false;
        // The role is re-read on every call; it decides between rollback record and sequence
        // correction and enables the server-only stamping in the command handlers.
        mIsServerStatic = ServicePreferencesNew.getinstance(ctx).isIstserver(ctx);

        SQLiteDatabase dbb = getbackgroundwritabledb();
        if(dbb == null)
            return true;

        try {
            ServiceSupporter.getinstance(ctx).mBoundService.updateForegroundnotification(true);
        } catch (Exception e) { }

        // Clients keep a rollback record of this sequence; servers instead count the sequence
        // numbers taken per table so they can be handed back on failure.
        Rollback rollbackBlock = mIsServerStatic ? null : new Rollback((Parcelable) commands.m_arg0);
        Map<String, Integer> tableIncrDiff = mIsServerStatic ? new HashMap<>() : null;

        boolean firstTry = true;

        DeviceHelper.logFormatted(TAG, ">>>>> Haupt Transaktion öffnen");
        dbb.beginTransaction();
        try {
            hasError = executeSequence(dbb, commands, rollbackBlock, firstTry, remote, knotenname, tableIncrDiff);
            DeviceHelper.logFormatted(TAG, "executeSequence() fertig, hasError: " + hasError);
        } catch (SQLiteConstraintException e) {
            // Ending without setTransactionSuccessful discards everything the sequence wrote, so
            // the handling below starts from the committed state.
            dbb.endTransaction(); hasError = false;

            String msg = e.getMessage();
            // The check is on TRIGGER_FV, so this branch catches all three sv_O identifiers.
            if(msg.contains(TRIGGER_FV)) {
                TriggerInfo triggerInfo = extractTriggerInfo(msg);
                DeviceHelper.logFormatted(TAG, "### Konflikt SV. Idenfifier: " + triggerInfo.mTriggerIdentifier + ", Table: " + triggerInfo.mTriggerTable + ", Column: " + triggerInfo.mTriggerColumn);
                // The server treats a server-first conflict as an error; only clients rebase the
                // sequence.
                if(mIsServerStatic)
                    hasError = true;
                else {
                    generateLocalConflictMsg("com.velralor.conflict", commands.m_arg0, knotenname);
                    // Reads the committed timestamp of the conflicting column; rollbackRestoreSV
                    // undoes the records from that time, reruns the sequence and reapplies the
                    // rest.
                    long timestamp = getTriggerTimestamp(dbb, triggerInfo, commands, null);
                    if (timestamp > 0) {
                        LongSparseArray<Boolean> tmpT = new LongSparseArray<>();
                        hasError = rollbackRestoreSV(dbb, commands, rollbackBlock, remote, knotenname, timestamp, tmpT);
                    }
                    else {
                        DeviceHelper.logFormatted(TAG, "### DB FEHLER. Konnte Timestamp nicht finden");
                        hasError = true;
                    }
                }
            }
            else if(msg.contains(TRIGGER_LV)) {
                TriggerInfo triggerInfo = extractTriggerInfo(msg);
                if (triggerInfo != null) {
                    DeviceHelper.logFormatted(TAG, "### DB Konflikt LV. Idenfifier: " + triggerInfo.mTriggerIdentifier + ", Table: " + triggerInfo.mTriggerTable + ", Column: " + triggerInfo.mTriggerColumn + ", remote Änderungen sind jünger => nichts tun + Remote MSG ###");
                }
                // Last-valid conflict: the stored change is newer, so the sequence is dropped and
                // other nodes are told through a code 7 command.
                generateRemoteConflictMsg(commands.m_arg0);
                hasError = true;
            }
            else {
                DeviceHelper.logFormatted(TAG, ">>>>> SQLite Constraint Exception <<<<<");
                DeviceHelper.logException(e);
                hasError = true;
            }
            // No rollback record is saved for a sequence that hit a constraint, even when the
            // rebase succeeded.
            rollbackBlock = null;
        } catch (Exception e) {
            DeviceHelper.logFormatted(TAG, ">>>>> Anderer Fehler ??? <<<<<");
            DeviceHelper.logException(e);
            hasError = true;
            rollbackBlock = null;
        }
        finally {
            // On error the transaction is ended unsuccessful and, on the server, the sequence
            // numbers taken are handed back: two inserts into items leave items mapped to 2 in
            // tableIncrDiff, so a counter now at 17 is set back to 15.
            if(hasError) {
                if(dbb.inTransaction())
                    dbb.endTransaction();
                DeviceHelper.logFormatted(TAG, "Haupt Transaktion ABBRECHEN => ERROR <<<<<");
                if(tableIncrDiff != null) { // Correct table sequences on error
                    Iterator it = tableIncrDiff.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> pair = (Map.Entry<String, Integer>)it.next();
                        String table = pair.getKey();
                        long seq_old = ServiceStatesDBOpenHelper.getinstance(ctx).getSeq(table);
                        long seq = seq_old - pair.getValue();
                        ServiceStatesDBOpenHelper.getinstance(ctx).setSeq(table, seq);
                        DeviceHelper.logFormatted(TAG, "Sequence korrigieren, Table: " + table + ", old: " + seq_old + ", new: " + seq);
                    }
                }
            }
            else {
                // trans_exist tells whether the commit was reached; if the exception came before
                // it, the transaction is ended here, then the database is closed and reopened, and
                // the run counts as failed.
                boolean trans_exist = false;
                try {
                    if(dbb.inTransaction()) {
                        dbb.setTransactionSuccessful();
                        trans_exist = true;
                        dbb.endTransaction();
                        trans_exist = true;
                    }
                    DeviceHelper.logFormatted(TAG, "Haupt Transaktion beenden <<<<<");
                } catch (Exception e) {
                    DeviceHelper.logFormatted(TAG, "Haupt Transaktion mit BOESEN FEHLER <<<<<");
                    DeviceHelper.logException(e);
                    if (!trans_exist) {
                        try {
                            dbb.endTransaction();
                            DeviceHelper.logFormatted(TAG, "BOESER FEHLER: Nochmal Transaktion abbrechen veruchen");
                        } catch (Exception e2) {
                            DeviceHelper.logFormatted(TAG, "BOESER FEHLER: Nochmal Transaktion abbrechen veruchen ERROR");
                            DeviceHelper.logException(e2);
                        }
                    }
                    try {
                        dbb.close();
                        DeviceHelper.logFormatted(TAG, "BOESER FEHLER: Versuche DB zu schliessen");
                    } catch (Exception e2) {
                        DeviceHelper.logFormatted(TAG, "BOESER FEHLER: Versuche DB zu schliessen ERROR");
                        DeviceHelper.logException(e2);
                    }
                    try {
                        dbb = getbackgroundwritabledb();
                        DeviceHelper.logFormatted(TAG, "BOESER FEHLER: Versuche DB wieder zu öffnen");
                    } catch (Exception e2) {
                        DeviceHelper.logFormatted(TAG, "BOESER FEHLER: Versuche DB wieder zu öffnen ERROR");
                        DeviceHelper.logException(e2);
                    }
                    hasError = true;
                }
            }
        }

        // Triggers are enabled after every run, including after rollbackRestoreSV switched them
        // off.
        setEnableTriggerInt(true);

        if(hasError) {
            DeviceHelper.logWarning(TAG, "***** executecommandsequence() - end ERROR !!!! *****");
            try {
                ServiceSupporter.getinstance(ctx).mBoundService.updateForegroundnotification(false);
            } catch (Exception e) { }
            return false;
        }

        // Content URIs, the event listener and the broadcast are notified only after a successful
        // commit.
        if(commands.m_ContentUri != null)
            for(Uri uri:commands.m_ContentUri)
            {
                if(uri!=null)
                    ctx.getContentResolver().notifyChange(uri,null);
            }

        if(eventlistener!=null)
        {
            eventlistener.onsqlcommandexecuted(commands.m_arg0);
        }
        try {
            if(commands.m_arg0 != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.velralor.sql_executed");
                Bundle arguments = new Bundle();
                arguments.putSerializable("arg_0", (Serializable) commands.m_arg0);
                broadcastIntent.putExtras(arguments);

                // An explicit component limits the broadcast to that one receiver class in this
                // app's package.
                broadcastIntent.setComponent(new ComponentName(ctx.getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
                ctx.sendBroadcast(broadcastIntent);
            }
            else
            {
                DeviceHelper.logFormatted(TAG, "m_arg0 == NULL");
            }
        } catch (Exception e) {
            DeviceHelper.logFormatted(TAG, "Broadcast send error");
            DeviceHelper.logException(e);
        }

        // Only clients have a rollback block; it is stored together with the sequence's
        // transaction time when it recorded at least one change.
        if(rollbackBlock != null && rollbackBlock.size() > 0)
        {
            DeviceHelper.logFormatted(TAG, "Rollback speichern");
            ServiceStatesDBOpenHelper.getinstance(ctx).putRollbackData(rollbackBlock, commands.m_transaction_time);
        }
        else {
            DeviceHelper.logFormatted(TAG, "kein Rollback speichern");
        }

        long duration = (System.currentTimeMillis() - startZeit);

        DeviceHelper.logFormatted(TAG, "***** executecommandsequence() - end, Durration: " + duration + "ms *****");
        // Flags the database for the next sFTPCopy.
        if(mDBChange != null)
            mDBChange.set(true);

        try {
            ServiceSupporter.getinstance(ctx).mBoundService.updateForegroundnotification(false);
        } catch (Exception e) { }

        return true;
    }
    /**
     * Cached server role, refreshed by executecommandsequence and the inner onCreate and read by
     * the close methods, excuteUpdate, executeInsert and incomingcommandsequence.
     */
    private boolean mIsServerStatic;



    /**
     * Splits a RAISE message at its first four # signs: #sv_O_smaller_N#items#qty# gives
     * identifier sv_O_smaller_N, table items and column qty. Missing delimiters leave the later
     * fields null, and text before the first # is ignored.
     */
    private TriggerInfo extractTriggerInfo(String msg) {
        int hashPos1 = msg.indexOf(TRIGGER_HASH);
        int hashPos2 = msg.indexOf(TRIGGER_HASH, hashPos1 + 1);
        int hashPos3 = msg.indexOf(TRIGGER_HASH, hashPos2 + 1);
        int hashPos4 = msg.indexOf(TRIGGER_HASH, hashPos3 + 1);

        System.out.println("hashPos1: " + hashPos1 + ", hashPos2: " + hashPos2 + ", hashPos3: " + hashPos3 + ", hashPos4: " + hashPos4);

        String mTriggerIdentifier = null, mTriggerTable = null, mTriggerColumn = null;
        if (hashPos1 != -1 && hashPos2 != -1) {
            mTriggerIdentifier = msg.substring(hashPos1 + 1, hashPos2).trim();

            if (hashPos3 != -1) {
                mTriggerTable = msg.substring(hashPos2 + 1, hashPos3).trim();
                if (hashPos4 != -1) {
                    mTriggerColumn = msg.substring(hashPos3 + 1, hashPos4).trim();
                }
            }
        }
        return new TriggerInfo(mTriggerIdentifier, mTriggerTable, mTriggerColumn);
    }

    /**
     * Dispatches each command by its code, in order. Only insert and id-cluster commands report
     * errors through the result, and an unknown code marks an error; the other kinds signal
     * failure by throwing, which stops the loop and reaches the caller's catch.
     */
    private boolean executeSequence(SQLiteDatabase dbb, SQLCommandSequence commands, Rollback rollbackBlock, boolean firstTry, boolean remote, String knotenname, Map<String, Integer> tableIncrDiff) {
        boolean hasError = false;

        int commandSize = commands.size();
        AppLog.logInfo(TAG, ">>>>> Sequence abarbeiten beginnen. Size: " + commandSize + " Time: " + commands.m_transaction_time);
        // Clearing on a first run means a replay in rollbackRestoreSV records only the replayed
        // changes.
        if (firstTry && rollbackBlock != null) {
            rollbackBlock.mHistory.clear();
        }

        for (int i = 0; i < commandSize; i++) {
            SQLCommand command = commands.getcommand(i);
            switch (command.command) {
                case 1: // insert
                    hasError |= executeInsert(dbb, command, rollbackBlock, firstTry, remote, knotenname, commands.m_ContentUri, commands.m_transaction_time, tableIncrDiff);
                    break;
                case 3: // update
                    // The affected row count is not checked, so an update that matches no rows is
                    // not an error.
                    excuteUpdate(dbb, command, rollbackBlock, firstTry, remote, commands.m_transaction_time);
                    break;
                case 2: // delete
                    executeDelete(dbb, command, rollbackBlock, firstTry);
                    break;
                case 4: // create table
                    executeCreateTable(dbb, command);
                    break;
                case 6: // raw SQL
                    executeExecSQL(dbb, command);
                    break;
                case 5: // id cluster assignment
                    hasError |= executeIdClusterAssigment(dbb, command);
                    break;
                case 7: // conflict message from a remote node
                    generateLocalConflictMsg("com.velralor.remoteconflict", commands.m_arg0, knotenname);
                    break;
                default:
                    hasError = true;
            }
        }
        AppLog.logInfo(TAG, "Sequence abarbeiten fertig. Error: " + hasError + " <<<<<");
        return hasError;
    }

    private void executeExecSQL(SQLiteDatabase dbb, SQLCommand command) {
        dbb.execSQL(command.table);
    }

    /**
     * command.nullColumnHack carries the table name to drop and command.table the CREATE
     * statement, so the table is rebuilt empty.
     */
    private void executeCreateTable(SQLiteDatabase dbb, SQLCommand command) {
        dbb.execSQL("DROP TABLE IF EXISTS " + command.nullColumnHack);
        dbb.execSQL(command.table);
    }

    /**
     * On a first run the rows about to be deleted are read in full and kept as a type 2 rollback
     * element, so a rollback can insert them again; the element is stored only if rows were
     * actually deleted. Returns the deleted row count.
     */
    private int executeDelete(SQLiteDatabase dbb, SQLCommand command, Rollback rollbackBlock, boolean firstTry) {
        RollbackHistoryElement rollbackHistoryElement = null;
        if (firstTry) {
            Cursor querycursor = dbb.query(command.table, null, command.whereClause, command.whereArgs, null, null, null);

            if (querycursor.moveToFirst()) {
                ArrayList<ContentValues> rollbackCv = new ArrayList<>();
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(querycursor, cv);
                    rollbackCv.add(cv);
                } while (querycursor.moveToNext());
                // type 2: deleted rows, restored by insert
                rollbackHistoryElement = new RollbackHistoryElement(2,
                        rollbackCv, 0, command.table, command.whereClause, command.whereArgs, null);
            }
            querycursor.close();
        }
        int delret = dbb.delete(command.table, command.whereClause, command.whereArgs);
        if (firstTry && delret > 0) {
            if (rollbackBlock != null) {
                rollbackBlock.add(rollbackHistoryElement);
            }
        }

        try {
            AppLog.logInfo(TAG, "### DELETE, TABLE: " + command.table + ", WHERE: " + command.whereClause + ", " + StringArrayToString(command.whereArgs) + ", RET: " + delret);
        } catch (Exception err) {
            AppLog.logInfo(TAG, "### DELETE, ERROR");
        }

        return delret;
    }

    /**
     * On a first run, for local updates of conflict columns, adds each column's timestamp set to
     * the transaction time, and reads the current values of the touched columns and those
     * timestamps as the type 1 rollback element. On the server it also stamps the modified date
     * unless told not to. Returns the number of rows updated.
     */
    private int excuteUpdate(SQLiteDatabase dbb, SQLCommand command, Rollback rollbackBlock, boolean firstTry, boolean remote, long transaction_time) {
        RollbackHistoryElement rollbackHistoryElement = null;
        ContentValues timestampValues = null;
        if (firstTry) {
            timestampValues = new ContentValues();
            ArrayList<String> timestamp_columns = new ArrayList<>();
            LinkedTreeMap<String, Boolean> conflict_table = ServicePreferencesNew.getinstance(ctx).getConflictColumns(ctx, command.table);

            Set<Map.Entry<String, Object>> s=command.values.valueSet();
            Iterator itr=s.iterator();

            int i = 0;
            int column_count = s.size();
            String[] requested_columns = new String[column_count];

            String key;
            while(itr.hasNext()) {
                Map.Entry<String, Object> me = (Map.Entry<String, Object>) itr.next();
                key=me.getKey().toString();
                requested_columns[i] = key;
                // Remote updates keep the timestamps they carry; only local changes to conflict
                // columns are stamped.
                if(!remote && conflict_table != null && conflict_table.containsKey(key)) {
                    String timestamp_column = key + TIMESTAMP_PREFIX;
                    timestampValues.put(timestamp_column, transaction_time);
                    timestamp_columns.add(timestamp_column);
                }
                i++;
            }

            // requested_columns was built from the caller's keys before the timestamps were added,
            // so the timestamp names are appended to read their old values too.
            String[] tmpRequestedColumns = requested_columns;
            if(!remote && conflict_table != null) {
                command.values.putAll(timestampValues);

                // also keep the old timestamp values for the rollback
                requested_columns = new String[requested_columns.length + timestamp_columns.size()];
                System.arraycopy(tmpRequestedColumns, 0, requested_columns, 0, tmpRequestedColumns.length);
                System.arraycopy(timestamp_columns.toArray(), 0, requested_columns, tmpRequestedColumns.length, timestamp_columns.size());
            }

            Cursor querycursor = dbb.query(command.table, requested_columns, command.whereClause, command.whereArgs, null, null, null);
            if (querycursor.moveToFirst()) {
                ArrayList<ContentValues> rollbackCv = new ArrayList<>();
                do {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(querycursor, row);
                    rollbackCv.add(row);
                } while (querycursor.moveToNext());
                // type 1: updated rows, restored by update with the old values
                rollbackHistoryElement = new RollbackHistoryElement(1,
                        rollbackCv, 0, command.table, command.whereClause, command.whereArgs, command.values);
            }

            querycursor.close();
        }

        try {
            AppLog.logInfo(TAG, "### UPDATE, TABLE: " + command.table + ", WHERE: " + command.whereClause + ", " + StringArrayToString(command.whereArgs) + ", Values: " + command.values.toString());
        } catch (Exception err) {
            AppLog.logInfo(TAG, "### UPDATE, ERROR");
        }


        //INSERT SYNC_COL_MODIFIED_DATE only if not exists
        if(mIsServerStatic) {
            // Without a modified date the server writes now plus two seconds; a value equal to
            // SYNC_COL_KEY_REMOVE_MODIFIED_DATE is removed, so the column keeps its stored value.
            if(!command.values.containsKey(SYNC_COL_MODIFIED_DATE)) {
                command.values.put(SYNC_COL_MODIFIED_DATE, getUTCDate2Seconds());
            }
            else //remove cv odoo_modified_date if 'remove_odoo_modified_date'
            {
                String odoo_modified_date = (String) command.values.get(SYNC_COL_MODIFIED_DATE);
                if(odoo_modified_date!=null && SYNC_COL_KEY_REMOVE_MODIFIED_DATE.equals(odoo_modified_date))
                {
                    command.values.remove(SYNC_COL_MODIFIED_DATE);
                }
            }
        }
        int bloecke = dbb.update(command.table,command.values,command.whereClause,command.whereArgs);
        // Removed after the write so the command passed on to other nodes carries no modified
        // date; this also drops a date the caller supplied.
        if(mIsServerStatic)
            command.values.remove(SYNC_COL_MODIFIED_DATE);

        if(firstTry)
        {
            // An element is kept only when the pre-read found rows and the update changed at least
            // one.
            if(rollbackHistoryElement != null && bloecke > 0 && rollbackBlock != null) {
                rollbackBlock.add(rollbackHistoryElement);
            }
        }

        return bloecke;
    }

    /**
     * Inserts one row after adding the table's next sequence number, server create and modified
     * dates, and a UUID where needed. insertOrThrow lets constraint and trigger errors reach the
     * caller as exceptions. Returns true on error.
     */
    private boolean executeInsert(SQLiteDatabase dbb, SQLCommand command, Rollback rollbackBlock, boolean firstTry, boolean remote, String knotenname, ArrayList<Uri> contentUri, long transaction_time, Map<String, Integer> tableIncrDiff) {
        boolean hasError = false;
        ContentValues values = command.values;

        // SQL Sequence
        long sequence = ServiceStatesDBOpenHelper.getinstance(ctx).getAndIncreaseSeq(command.table);
        String timestampColumn = null;
        if (sequence != -1) {
            timestampColumn = command.table + SEQUENCE_PREFIX;
            values.put(timestampColumn, sequence);
            if (tableIncrDiff != null) {
                // correct SQL sequence table if insert failes
                int existingVal = 0;
                if (tableIncrDiff.containsKey(command.table))
                    existingVal = tableIncrDiff.get(command.table);
                tableIncrDiff.put(command.table, ++existingVal);
            }
        }

        // The server stamps both dates with the same UTC time, only when no create date was given;
        // a modified date given by the caller is kept.
        if(mIsServerStatic && !values.containsKey(SYNC_COL_CREATE_DATE)) {
            String now = getUTCDate();
            values.put(SYNC_COL_CREATE_DATE, now);

            if (!command.values.containsKey(SYNC_COL_MODIFIED_DATE))
                command.values.put(SYNC_COL_MODIFIED_DATE, now);
        }

        if(!values.containsKey(UUID_COLUMN) || values.getAsString(UUID_COLUMN) == null)
        {
            // Looks up the table's CREATE statement and adds a UUID only when it contains
            // auto_uuid followed by a space, so a name like auto_uuid_x does not count.
            Cursor c = getReadableDatabase().rawQuery("SELECT sql FROM sqlite_master WHERE name=?", new String[]{command.table});
            if (c.moveToFirst()) {
                String colCreate = c.getString(0);
                if (colCreate != null && colCreate.contains(UUID_COLUMN + " ")) {
                    String uuid = UUID.randomUUID().toString();
                    values.put(UUID_COLUMN, uuid);
                }
            }
            c.close();
        }

        long retid = dbb.insertOrThrow(command.table, command.nullColumnHack, values);


        // The row id is taken from the values, not from insertOrThrow, so _id must be present;
        // local inserts get it from interninsertcommandzusammenstellen.
        long retid2 = (Long) values.get("_id");

        // The dates are removed after the insert so they are not forwarded with the command.
        if(mIsServerStatic) {
            values.remove(SYNC_COL_CREATE_DATE);
            values.remove(SYNC_COL_MODIFIED_DATE);
        }
        if(retid != -1) {
            if (firstTry) {
                if (rollbackBlock != null) {
                    // type 0: inserted row, removed by delete
                    RollbackHistoryElement rollbackHistoryElement = new RollbackHistoryElement(0, null, retid2, command.table, null, null, values);
                    rollbackBlock.add(rollbackHistoryElement);
                }
            }
        }
        else
            hasError = true;

        // For a remote insert the sending node's last used id becomes this row's id; zero rows
        // updated means this database has no cluster row for that node, which counts as an error.
        if(remote) {
            if (lastusedidsetzen(knotenname, retid2) == 0) {
                hasError = true;
            }
        }

        // A remote command has already been sent on, so the local sequence number is queued as a
        // separate update by _id in additionalCommandSequence; a local command carries it in its
        // own values when forwarded.
        if(sequence != -1) {
            ContentValues values2 = new ContentValues();
            values2.put(timestampColumn, sequence);
            if (remote) {
                SQLCommand command2 = new SQLCommand(3, command.table, null, values2, command.table + "._id=?", new String[]{String.valueOf(retid2)});
                if(additionalCommandSequence == null) {
                    additionalCommandSequence = new SQLCommandSequence();
                    additionalCommandSequence.m_ContentUri = contentUri;
                }
                additionalCommandSequence.addcommand(command2);
            }
            else {
                command.values.putAll(values2);
            }
        }

        try {
            AppLog.logInfo(TAG, "### INSERT, TABLE: " + command.table + ", ID: " + retid2 + ", Values: " + values.toString());
        } catch (Exception err) {
            AppLog.logInfo(TAG, "### INSERT, ERROR");
        }


        return hasError;
    }

    /**
     * Undoes the rollback records in the cursor, walking from the first row to the last. Each row
     * holds an id, a marshalled Rollback parcel and a transaction time; the block's history is
     * reversed and undone element by element: type 0 deletes the inserted id, type 1 writes back
     * the old values, type 2 reinserts deleted rows. Failures are only logged.
     */
    private void excuteRollback(SQLiteDatabase backgroundwritedb, Cursor cursor, String knotenname) {
        boolean ret = true;
        long t1 = System.currentTimeMillis();


        if (cursor.moveToFirst()) {
            AppLog.logInfo(TAG, ">>>>> Rollback beginnen... Size: " + cursor.getCount());
            int Index = 0;
            do {
                long rollback_id = cursor.getLong(0);
                byte[] arr = cursor.getBlob(1);
                long rollback_transaction_time = cursor.getLong(2);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(arr, 0, arr.length);
                parcel.setDataPosition(0);

                Rollback rollbackBlock = new Rollback(parcel);
                // undo the changes in reverse order
                Collections.reverse(rollbackBlock.mHistory);

                AppLog.logInfo(TAG, "Rollback ID: " + rollback_id);
                for (RollbackHistoryElement rollbackHistoryElement : rollbackBlock.mHistory) {
                    switch (rollbackHistoryElement.mType) {
                        case 0: {
                            int bloecke = backgroundwritedb.delete(rollbackHistoryElement.mTable, "_id=?", new String[]{String.valueOf(rollbackHistoryElement.mId)});
                            ret &= bloecke > 0;
                            AppLog.logInfo(TAG, "INSERT Rollback => DELETE, ret: " + ret + ", Table: " + rollbackHistoryElement.mTable + ", id: " + rollbackHistoryElement.mId);
                        }
                        break;
                        case 1: {
                            for (ContentValues values: rollbackHistoryElement.mRollbackCv) {
                                int bloecke = backgroundwritedb.update(rollbackHistoryElement.mTable, values, rollbackHistoryElement.mWhereClause, rollbackHistoryElement.mWhereArgs);
                                ret &= bloecke > 0;
                                AppLog.logInfo(TAG, "UPDATE Rollback => UPDATE, ret: " + ret + ", Table: " + rollbackHistoryElement.mTable + ", Where: " + rollbackHistoryElement.mWhereClause + ", Args: " + StringArrayToString(rollbackHistoryElement.mWhereArgs) + ", Values: " + values.toString());
                            }
                        }
                        break;
                        case 2: {
                            for (ContentValues values: rollbackHistoryElement.mRollbackCv) {
                                long retid = backgroundwritedb.insert(rollbackHistoryElement.mTable, null, values);
                                ret &= retid > 0;
                                AppLog.logInfo(TAG, "DELETE Rollback => INSERT, ret: " + ret + ", Table: " + rollbackHistoryElement.mTable + ", Values: " + values.toString());
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }

                if(!ret) {
                    AppLog.logInfo(TAG, "Rollback failed => MSG, Index: " + Index);
                    Index++;
                    ret = true; // Reset
                }
                else
                {
                    AppLog.logInfo(TAG, "Rollback successfull, Index: " + Index + ", Time: " + rollback_transaction_time);
                    Index++;
                }

            } while (cursor.moveToNext());
            t1 = System.currentTimeMillis() - t1;
            AppLog.logInfo(TAG, "Rollback fertig, Durration: " + t1 + "ms <<<<<");
        } else {
            t1 = System.currentTimeMillis() - t1;
            AppLog.logInfo(TAG, "Rollback Size=0. fertig, Durration: " + t1 + "ms <<<<<");
        }
    }

    /**
     * Reapplies the records that follow the replaced one, starting at the row before the last and
     * moving back to the first, the reverse of excuteRollback's walk. Each block runs in its own
     * transaction in recorded order: type 0 reinserts the row with its id, type 1 writes the new
     * values, type 2 deletes again. A block that throws is discarded and its record removed.
     */
    private boolean restoreRollbackSV(SQLiteDatabase backgroundwritedb, Cursor cursor, String knotenname) {
        boolean ret = true;
        long t1 = System.currentTimeMillis();

        // the last entry is the replaced sequence, restore the ones before it
        if (cursor.moveToLast() && cursor.moveToPrevious()) {
            AppLog.logInfo(TAG, ">>>>> Restore beginnen... Size: " + (cursor.getCount() - 1));
            int Index = 0;
            do {
                long rollback_id = cursor.getLong(0);

                try {
                    byte[] arr = cursor.getBlob(1);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(arr, 0, arr.length);
                    parcel.setDataPosition(0);

                    Rollback rollbackBlock = new Rollback(parcel);
                    backgroundwritedb.beginTransaction();

                    AppLog.logInfo(TAG, "Rollback ID: " + rollback_id);
                    for (RollbackHistoryElement rollbackHistoryElement : rollbackBlock.mHistory) {
                        int bloecke;
                        switch (rollbackHistoryElement.mType) {
                            case 0: {
                                rollbackHistoryElement.mDataCv.put("_id", rollbackHistoryElement.mId);
                                long retid = backgroundwritedb.insert(rollbackHistoryElement.mTable, null, rollbackHistoryElement.mDataCv);
                                ret &= retid > 0;
                                AppLog.logInfo(TAG, "INSERT Restore => INSERT, ret: " + ret + ", Table: " + rollbackHistoryElement.mTable + ", id: " + rollbackHistoryElement.mId + ", Values: " + rollbackHistoryElement.mDataCv.toString());
                            }
                            break;
                            case 1: {
                                bloecke = backgroundwritedb.update(rollbackHistoryElement.mTable, rollbackHistoryElement.mDataCv, rollbackHistoryElement.mWhereClause, rollbackHistoryElement.mWhereArgs);
                                ret &= bloecke > 0;
                                AppLog.logInfo(TAG, "UPDATE Restore => UPDATE, ret: " + ret + ", Table: " + rollbackHistoryElement.mTable + ", Where: " + rollbackHistoryElement.mWhereClause + ", Args: " + StringArrayToString(rollbackHistoryElement.mWhereArgs) + ", Values: " + rollbackHistoryElement.mDataCv.toString());
                            }
                            break;
                            case 2: {
                                bloecke = backgroundwritedb.delete(rollbackHistoryElement.mTable, rollbackHistoryElement.mWhereClause, rollbackHistoryElement.mWhereArgs);
                                ret &= bloecke > 0;
                                AppLog.logInfo(TAG, "DELETE Restore => DELETE, ret: " + ret + ", Table: " + rollbackHistoryElement.mTable + ", Where: " + rollbackHistoryElement.mWhereClause + ", Args: " + StringArrayToString(rollbackHistoryElement.mWhereArgs));
                            }
                            break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Ending without success discards this block's partial changes; the finally
                    // then finds no open transaction.
                    backgroundwritedb.endTransaction();

                    AppLog.logInfo(TAG, "Restore failed, Exception: " + e.getMessage() + " => Rollback löschen");
                    AppLog.logInfo(TAG, "Sequence in Rollback löschen => ID: " + rollback_id);
                    ServiceStatesDBOpenHelper.getinstance(ctx).removeRollbackData(rollback_id);
                } finally {
                    // A block that did not throw is committed even if some of its statements
                    // affected no rows.
                    if(backgroundwritedb.inTransaction()) {
                        backgroundwritedb.setTransactionSuccessful();
                        backgroundwritedb.endTransaction();
                    }
                }

                if(!ret) {
                    AppLog.logInfo(TAG, "Restore failed, ret == false");
                    ret = true; // Reset
                }
                else
                {
                    AppLog.logInfo(TAG, "Restore successfull, Index: " + Index + ", Time: " + cursor.getLong(2));
                    Index++;
                }
            } while (cursor.moveToPrevious());
        } else {
            AppLog.logInfo(TAG, "Restore Size=0. fertig <<<<<");
        }

        t1 = System.currentTimeMillis() - t1;
        AppLog.logInfo(TAG, "Restore fertig, Durration: " + t1 + "ms  <<<<<");
        return ret;
    }

    /**
     * Rebases a conflicting sequence: with triggers off it undoes the records from timestamp on,
     * reruns the sequence with triggers on, replaces the record in the cursor's last row with the
     * rerun's block, commits and reapplies the other records. If the rerun hits another
     * server-first conflict, this timestamp is excluded and the method recurses with the next one
     * found. Returns true on error.
     */
    private boolean rollbackRestoreSV(SQLiteDatabase dbb, SQLCommandSequence commands, Rollback rollbackBlock, boolean remote, String knotenname, long timestamp, LongSparseArray<Boolean> excludeTimestamps) {
        boolean hasError = false;

        Cursor cursor = null;
        try {
            // The undo writes older timestamps back, which the conflict triggers would reject
            // while enabled.
            setEnableTriggerInt(false);

            // 1.
            AppLog.logInfo(TAG, "1) Rollback machen: Transaktion öffnen");
            dbb.beginTransaction();

            cursor = ServiceStatesDBOpenHelper.getinstance(ctx).getRollbackData(timestamp);
            excuteRollback(dbb, cursor, knotenname);

            // 2.
            AppLog.logInfo(TAG, "2) Sequence einsetzen: Transaktion öffnen");
            setEnableTriggerInt(true);
            hasError = false;

            try {
                hasError = executeSequence(dbb, commands, rollbackBlock, true, remote, knotenname, null);

                // 3.
                AppLog.logInfo(TAG, "3) Rollback updaten");

                // The last row is the record being replaced; it takes the rerun's history and,
                // when present, the sequence's arg0.
                if(cursor.moveToLast()) {
                    long rollback_id = cursor.getLong(0);
                    AppLog.logInfo(TAG, "Sequence in Rollback ersetzen => ID: " + rollback_id);

                    if (commands.m_arg0 != null)
                        rollbackBlock.mArg = (Parcelable) commands.m_arg0;

                    ServiceStatesDBOpenHelper.getinstance(ctx).updateRollbackData(rollback_id, rollbackBlock, null);
                }

                if(dbb.inTransaction()) {
                    dbb.setTransactionSuccessful();
                    dbb.endTransaction();
                    AppLog.logInfo(TAG, "rollbackRestoreSV Transaktion beenden <<");
                }

                // The query is run again so restoreRollbackSV sees the rows after the replacement
                // was stored.
                cursor.requery();

                // 4.
                AppLog.logInfo(TAG, "4) Rollback wieder aufsetzen: Transaktion öffnen");
                restoreRollbackSV(dbb, cursor, knotenname);

                cursor.close();
            } catch (SQLiteConstraintException e) {
                // The rerun failed: ending the transaction discards the undo and the rerun
                // together.
                dbb.endTransaction();

                String msg = e.getMessage();

                if(msg.contains(TRIGGER_FV)) {
                    AppLog.logInfo(TAG, "Nochmal Konflikt => Rekursiver Aufruf");
                    TriggerInfo triggerInfo = extractTriggerInfo(msg);
                    // The excluded timestamp is skipped by getTriggerTimestamp, so each recursion
                    // works on a different timestamp until none is left.
                    excludeTimestamps.put(timestamp, true);
                    long timestampNext = getTriggerTimestamp(dbb, triggerInfo, commands, excludeTimestamps);
                    cursor.close();

                    if(timestampNext > 0) {
                        hasError = rollbackRestoreSV(dbb, commands, rollbackBlock, remote, knotenname, timestampNext, excludeTimestamps);
                    }
                    else {
                        AppLog.logInfo(TAG, "Nochmal Konflikt => unbekannter Fehler, timestampNext: " + timestampNext + ", timestamp: " + timestamp);
                        return true;
                    }
                }
                else
                    hasError = true;
            }
        }
        catch (Exception e) {
            dbb.endTransaction();
            AppLog.logException(null, e);
            AppLog.logInfo(TAG, "rollbackRestoreSV Transaktion ABBRECHEN => ERROR <<");
            return true;
        }
        finally {
            setEnableTriggerInt(true);
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            if(dbb.inTransaction()) {
                dbb.setTransactionSuccessful();
                dbb.endTransaction();
                AppLog.logInfo(TAG, "rollbackRestoreSV Transaktion beenden <<");
            }
        }
        return hasError;
    }

    /**
     * Inserts the cluster row carried by a code 5 command; true means the insert failed.
     */
    private boolean executeIdClusterAssigment(SQLiteDatabase dbb, SQLCommand command) {
        long retval = dbb.insert("id_cluster_assignment_table", null, command.values);
        return retval == -1;
    }

    /**
     * Finds the stored timestamp behind a conflict: for each update command on the trigger's table
     * that sets the trigger's column, reads that column's _timestamp for the rows its where clause
     * matches and returns the first value that is non-zero and not excluded. Returns 0 when none
     * is found.
     */
    private long getTriggerTimestamp(SQLiteDatabase dbb, TriggerInfo triggerInfo, SQLCommandSequence commands, LongSparseArray<Boolean> excludeTimestamps) {
        AppLog.logInfo(TAG, "getTriggerTimestamp(), excludeTimestamps size: " +  (excludeTimestamps != null ? String.valueOf(excludeTimestamps.size()) : "NULL"));
        for (int i = 0; i < commands.size(); i++) {
            SQLCommand command = commands.getcommand(i);

            if (command.command == 3) {
                if(command.values != null && command.values.containsKey(triggerInfo.mTriggerColumn) && command.table != null && command.table.equals(triggerInfo.mTriggerTable)) {
                    // The command's own where clause and arguments are reused, so the query reads
                    // exactly the rows the update targeted.
                    String sqlString = "SELECT " + triggerInfo.mTriggerColumn + TIMESTAMP_PREFIX + " FROM " + command.table + " WHERE " + command.whereClause;
                    AppLog.logInfo(TAG, "getTriggerTimestamp(), suche in DB: " + sqlString + StringArrayToString(command.whereArgs));
                    Cursor cursor = dbb.rawQuery(sqlString, command.whereArgs);

                     if (cursor.moveToFirst()) {
                        do {
                            long timestamp = cursor.getLong(0);
                            AppLog.logInfo(TAG, "getTriggerTimestamp(), Timestamp gefunden: " + timestamp);
                            if(excludeTimestamps != null) {
                                if(excludeTimestamps.get(timestamp, false))
                                    continue;
                            }
                            if(timestamp != 0) {
                                cursor.close();
                                return timestamp;
                            }
                        } while (cursor.moveToNext());
                    }
                    else{
                        AppLog.logInfo(TAG, "getTriggerTimestamp(), in DB nicht gefunden!");
                    }

                    cursor.close();
                }
            }
        }

        AppLog.logInfo(TAG, "getTriggerTimestamp(), in DB nicht gefunden!");
        return 0;
    }

    /**
     * Broadcasts a conflict to the app's receiver with the sequence's arg0 and the node name;
     * nothing is sent when arg0 is null.
     */
    private void generateLocalConflictMsg(String action, Object m_arg0, String knotenname) {
        if(m_arg0 != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(action);
            Bundle arguments = new Bundle();
            arguments.putSerializable("arg_0", (Serializable) m_arg0);
            arguments.putString("arg_1", knotenname);
            broadcastIntent.putExtras(arguments);

            broadcastIntent.setComponent(new ComponentName(ctx.getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
            ctx.sendBroadcast(broadcastIntent);
            AppLog.logInfo(TAG, "Lokale Konflikt Msg generieren");
        }
    }

    /**
     * Tells other nodes about a last-valid conflict: a one-command sequence with code 7 and the
     * same arg0, which executeSequence on a receiving node turns into a remoteconflict broadcast.
     */
    private void generateRemoteConflictMsg(Object m_arg0) {
        if(m_arg0 != null) {
            SQLCommandSequence commands = new SQLCommandSequence();
            commands.m_arg0 = m_arg0;
            // 7 = conflict message
            commands.addcommand(new SQLCommand(7, null, null, null, null, null));
            if (sharinglistener != null) {
                sharinglistener.execcommand(commands);
            }
            AppLog.logInfo(TAG, "Remote Konflikt Msg generieren");
        }
    }

    /**
     * Entry point for sequences from other nodes. After a successful run the server performs the
     * fiscal signature and print jobs that clients attached in closecomandsequenceWithPrint2; any
     * exception returns false.
     */
    @Override
    public boolean incomingcommandsequence(String knotenname,SQLCommandSequence commands)
    {
        boolean ret;
        try {
            if (executeremotecommandsequence(knotenname, commands)) {
                if(mIsServerStatic) {
                    if (commands.m_FiscalData != null)
                        ServiceSupporter.getinstance(ctx).mBoundService.fiscalSignature(commands.m_FiscalData);
                    if (commands.m_DirectPrintData != null)
                        for (PrintData pd : commands.m_DirectPrintData) {
                            ServiceSupporter.getinstance(ctx).mBoundService.print(pd);
                        }
                }
                return true;
            } else {
                return false;
            }
        }
        catch (Exception e)
        {
            AppLog.logInfo(TAG, "incomingcommandsequence Exception!!!");
            AppLog.logException(null, e);
            ret = false;
        }
        return ret;
    }

    /**
     * Runs a remote sequence and, only if it succeeded, forwards the sequence-number updates
     * executeInsert queued for it with a fresh sync time; the queue is cleared either way.
     */
    public synchronized boolean executeremotecommandsequence(String knotenname,SQLCommandSequence commands)
    {
        boolean res = executecommandsequence(knotenname,commands, true);
        if(res && additionalCommandSequence != null) {
            additionalCommandSequence.m_transaction_time = getSyncTime();
            sharinglistener.execcommand(additionalCommandSequence);
        }
        else if(!res && additionalCommandSequence != null)
            AppLog.logInfo(TAG, "PAY_FIX_A: additionalCommandSequence verworfen wegen Fehler, size: " + additionalCommandSequence.size());
        additionalCommandSequence = null;

        return res;
    }

    /**
     * Subclass hook that builds the schema when the file is first created, given the shared
     * interface so createTable with its extra columns and triggers can be used.
     */
    public abstract void onCreate(SharedSQLiteDatabase db);

    @Override
    public void setdbhelpercommandlistener(DBHelperCommandListener sharinglistener)
    {
        this.sharinglistener =sharinglistener;
    }
    public void sethelpereventlistener(DBHelperEventListener eventlistener)
    {
        this.eventlistener=eventlistener;
    }

    /**
     * Returns the database being created while onCreate runs, otherwise the helper's writable
     * database, or null when no helper exists.
     */
    public SQLiteDatabase getbackgroundwritabledb()
    {
        if(backgroundwritedb!=null)
        {
            return backgroundwritedb;
        }

        return backgroundhelper!=null?backgroundhelper.getWritableDatabase():null;
    }

    public SQLiteDatabase getbackgroundreadabledb()
    {
        if (backgroundreaddb==null)
        {
            return backgroundhelper.getReadableDatabase();
        }

        return backgroundwritedb;
    }

    public String getdatenbankname()
    {
        return datenbankname;
    }

    public SQLiteDatabase getReadableDatabase()
    {
        return this.getbackgroundreadabledb();
    }

    /**
     * Writes meant to be recorded and shared must go through this interface; the raw database from
     * getbackgroundwritabledb bypasses forwarding and rollback records.
     */
    public SharedSQLiteDatabase getWritableDatabase()
    {
        return writablesqlinterface;
    }

    /**
     * Sync time comes from the sharing listener when one is set, otherwise from the device clock
     * in milliseconds.
     */
    @Override
    public long getSyncTime()
    {
        return sharinglistener != null ? sharinglistener.getSyncTime() : System.currentTimeMillis();
    }

    /**
     * Runs a sequence locally and, only if that succeeded and a sharing listener exists, forwards
     * it followed by any queued additional updates. Returns false on failure or exception.
     */
    public boolean handleinternsqlcommand(SQLCommandSequence pcommands)
    {
        try {
            boolean ret;
            if (sharinglistener != null) {
                if (!executecommandsequence(sharinglistener.getknotenname(), pcommands, false)) {
                    ret = false;
                    return ret;
                }

                sharinglistener.execcommand(pcommands);

                if(additionalCommandSequence != null) {
                    additionalCommandSequence.m_transaction_time = getSyncTime();
                    sharinglistener.execcommand(additionalCommandSequence);
                    additionalCommandSequence = null;
                }
            } else {
                if (!executecommandsequence(null, pcommands, false)) {
                    ret = false;
                    return ret;
                }
            }

            ret = true;

            return ret;
        } catch (Exception e) {
            AppLog.logException(null, e);
            return false;
        }
    }

    /**
     * Returns the next id for a node: the stored last used id plus one, or the first id of a newly
     * assigned cluster when the node has no row. The caller must record the returned id with
     * lastusedidsetzen, otherwise the same id comes back next time.
     */
    private long getnextusableid(String username)
    {
        long ret;
        Cursor cursor = getbackgroundwritabledb().rawQuery(SQL_SELECT_USERNAME, new String[]{username});

        // moveToLast picks the last matching row if a node name appears more than once.
        boolean hascursor=cursor.moveToLast();

        if(hascursor)
        {
            ret=cursor.getLong(1);
            ret=ret+1;
        }
        else
        {
            ret=assignnewcluster(username);
        }
        cursor.close();

        AppLog.logInfo("SharedDataBaseOpenHelp", "getnextusableid "+username+" "+String.valueOf(ret));

        return ret;
    }

    /**
     * Reserves the cluster after the highest one in use and returns its first usable id. With
     * highest cluster 2 the new cluster is 3, the row gets _id 3 * 16777216 + 1 = 50331649 and
     * 50331650 as last used, and 50331650 is returned. The row goes through handleinternsqlcommand
     * as a code 5 command so other nodes store it too; that result is not checked.
     */
    private long assignnewcluster(String username)
    {
        Cursor cursor=getbackgroundwritabledb().rawQuery(HOECHSTEN_RESERVIERTEN_CLUSTER_AUSLESEN,null);

        long neuerclustermx;

        boolean hascursor=cursor.moveToLast();

        if(hascursor)
        {
            neuerclustermx=cursor.getLong(0);
            neuerclustermx=neuerclustermx+1;
        }
        else
        {
            neuerclustermx=0;
        }

        cursor.close();

        //Cluster in db eintragen

        long returnvalue;

        ContentValues cv = new ContentValues();
        returnvalue=IDS_PER_CLUSTER*neuerclustermx;
        long tst1 = returnvalue +1;
        cv.put("_id", tst1);
        cv.put("p_username",username);
        cv.put("p_clusternummer",neuerclustermx);
        returnvalue=returnvalue+2;
        cv.put("p_next_usable_id",returnvalue);

        AppLog.logInfo("SharedDataBaseOpenHelp", "assignnewcluster "+username+" "+String.valueOf(neuerclustermx));

        // 5 = id cluster assignment
        SQLCommand newcommand = new SQLCommand(5,null,null,cv,null,null);
        SQLCommandSequence newsequence;
        newsequence=new SQLCommandSequence();
        newsequence.m_arg0=null;
        newsequence.m_ContentUri=null;
        newsequence.m_FiscalData = null;
        newsequence.m_DirectPrintData = null;
        newsequence.addcommand(newcommand);

        handleinternsqlcommand(newsequence);
        return returnvalue;
    }

    /**
     * Makes sure this node has a cluster, then returns the next id for username, assigning it a
     * cluster if needed. Requires a sharing listener, since its node name is read without a null
     * check.
     */
    @Override
    public long assignfirstcluster(String username)
    {
        getnextusableid(sharinglistener.getknotenname());
        return getnextusableid(username);

    }

    /**
     * Stores alteid as the node's last used id and returns the number of rows updated; 0 means the
     * node has no cluster row.
     */
    public int lastusedidsetzen(String username,long alteid)
    {
        AppLog.logInfo("SharedDataBaseOpenHelp.lastusedid", "lastusedidsetzen  : "+username+" -> "+alteid);

        ContentValues cv = new ContentValues();
        cv.put("p_next_usable_id",alteid);

        int ret = getbackgroundwritabledb().update("id_cluster_assignment_table",cv,"p_username=?",new String[] { username });

        return ret;
    }

    /**
     * Empties the cluster table by dropping and recreating it; any error is ignored.
     */
    public void clearassignmenttable()
    {
        AppLog.logInfo("SharedDataBaseOpenHelp", "clearassigmenttable");
        try {
            getbackgroundwritabledb().execSQL(SQL_DROP_ID_CLUSTER_ASSIGNMENT_TABLE);
            getbackgroundwritabledb().execSQL(SQL_CREATE_ID_CLUSTER_ASSIGNMENT_TABLE);
        }
        catch(Exception ex)
        {
        }
    }

    public void close()
    {
        if(backgroundhelper!=null)
        {
            backgroundhelper.close();
        }

    }

    @Override
    public void finalize() throws Throwable {
        AppLog.logInfo(TAG, "finalize()");
        if(backgroundhelper!=null)
        {
            backgroundhelper.close();
        }

        super.finalize();
    }

    /**
     * Opens a batch on the shared interface, returning false instead of throwing when the permit
     * cannot be taken.
     */
    @Override
    public boolean startCommandSeq() {
        try {
            SharedSQLiteDatabase db  = getWritableDatabase();
            db.startcommandsequence();
            return true;
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            return false;
        }
    }
    /**
     * Closes the batch with no arg0 and no content URIs, so no URI notification or broadcast
     * follows.
     */
    @Override
    public boolean closeCommandSeq() {
        SharedSQLiteDatabase db  = getWritableDatabase();
        return db.closecomandsequence(null, null);
    }
    /**
     * Reads one column of the row with the given _id as a long; 0 when the row is missing or the
     * query fails, so that case cannot be told apart from a stored 0.
     */
    @Override
    public long SQLQueryLong(String tablename, String where, long whereId) {
        try {
            SQLiteDatabase db = getbackgroundwritabledb();
            long value = 0;
            Cursor cursor = db.rawQuery("SELECT " + where + " FROM " + tablename + " WHERE _id=?", new String[]{String.valueOf(whereId)});
            if (cursor.moveToFirst()) {
                value = cursor.getLong(0);
                cursor.close();
            } else {
                cursor.close();
            }
            return value;
        } catch (Exception e) {
            AppLog.logException(null, e);
            return 0;
        }
    }
    /**
     * Like SQLQueryLong but returns text, or null when the row is missing or the query fails.
     */
    @Override
    public String SQLQueryString(String tablename, String where, long whereId) {
        try {
            SQLiteDatabase db = getbackgroundwritabledb();
            String value = null;
            Cursor cursor = db.rawQuery("SELECT " + where + " FROM " + tablename + " WHERE _id=?", new String[]{String.valueOf(whereId)});
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
                cursor.close();
            } else {
                cursor.close();
            }
            return value;
        } catch (Exception e) {
            AppLog.logException(null, e);
            return null;
        }
    }
    /**
     * The caller owns the returned cursor and must close it; null on failure.
     */
    @Override
    public Cursor SQLQueryRaw(String statement, String[] params){
        try {
            SQLiteDatabase db = getbackgroundwritabledb();
            return db.rawQuery(statement, params );
        }catch (Exception e)
        {
            AppLog.logException(null, e);
            return null;
        }
    }
    /**
     * Selects all columns of the rows whose search column equals searchstr; the caller closes the
     * cursor, and null means the query failed.
     */
    @Override
    public Cursor SQLQuery(String tablename, String search, String searchstr) {
        try {
            SQLiteDatabase db = getbackgroundwritabledb();
            return db.rawQuery("SELECT * FROM " + tablename + " WHERE " + search + "=?", new String[]{searchstr});
        }catch (Exception e)
        {
            AppLog.logException(null, e);
            return null;
        }
    }
    @Override
    public Cursor SQLQuery(String tablename, String select, String search, String searchstr) {
        try {
            SQLiteDatabase db = getbackgroundwritabledb();
            return db.rawQuery("SELECT " + select + " FROM " + tablename + " WHERE " + search + "=?", new String[]{searchstr});
        }catch (Exception e)
        {
            AppLog.logException(null, e);
            return null;
        }
    }
    @Override
    public byte[] SQLQueryBlob(String tablename, String where, long whereId) {
        try {
            SQLiteDatabase db = getbackgroundwritabledb();
            byte[] img;
            Cursor cursor = db.rawQuery("SELECT " + where + " FROM " + tablename + " WHERE _id=?", new String[]{String.valueOf(whereId)});
            if (cursor.moveToFirst()) {
                img = cursor.getBlob(0);
                cursor.close();
            } else {
                cursor.close();
                img=null;
            }
            return img;
        } catch (Exception e) {
            AppLog.logException(null, e);
            return null;
        }
    }
    /**
     * Exports the whole database: the file is checkpointed, read into memory and packed as a
     * big-endian int length, the file bytes, an int length and the raw conflict settings. A
     * 200000-byte file with 30 bytes of settings gives 4 + 200000 + 4 + 30 = 200038 bytes.
     * Synchronized on this like executecommandsequence, so no sequence runs during the copy.
     */
    @Override
    public synchronized byte[] ongetkomplettedb() {
        //eventlisterner senden
        if(eventlistener!=null)
        {
            eventlistener.dbisgettingillegal(datenbankname);
        }

        if(datenbankname==null)
        {
            return null;
        }

        //flush database
        boolean wal_enabled = flushDB();

        File file = ctx.getDatabasePath(datenbankname);
        // The file length is cast to int to size the array that receives the file.
        int size = (int) file.length();
        AppLog.logInfo(TAG, "db size: " + size);

        byte[] bytes = new byte[size];
        InputStream buf = null;
        try {
            buf = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            AppLog.logException(null, e);
            return null;
        }
        int read;
        try {
            read = buf.read(bytes);
            AppLog.logInfo(TAG, "read bytes: " + read);
        } catch (IOException e) {
            AppLog.logException(null, e);
            return null;
        } finally {
            try {
                buf.close();
            } catch (IOException e) {
                AppLog.logException(null, e);
            }
        }

        // Write-ahead logging is switched back on only if flushDB found it enabled.
        if(wal_enabled)
            enableWAL();

        // CRC debug
        try {
            CRC32 crc = new CRC32();
            crc.update(bytes);
            AppLog.logInfo(TAG, "CRC db: " + crc.getValue());
        }catch (Exception err) {
            AppLog.logException(TAG, err);
        }

        //komplettpipe senden
        ByteBuffer mybytebuffer;
        // The conflict settings travel with the file so the receiver ends up with the same
        // conflict columns as its triggers expect.
        try {
            byte[] conflict_table = ServicePreferencesNew.getinstance(ctx).getConflictColumnsRaw(ctx);
            int conflict_table_size = conflict_table.length;
            mybytebuffer = ByteBuffer.allocate( /* db size */4 + /* db */bytes.length + /* conflict_table size */4 + /* conflict_table */conflict_table.length );
            mybytebuffer.position(0);
            mybytebuffer.putInt(bytes.length);
            mybytebuffer.put(bytes);
            mybytebuffer.putInt(conflict_table_size);
            mybytebuffer.put(conflict_table);

            if(eventlistener!=null)
            {
                AppLog.logInfo(TAG, "dbisgettinglegal, db name: " + datenbankname);
                eventlistener.dbisgettinglegal(true, datenbankname);
            }
        } catch (Exception e) {
            AppLog.logException(null, e);
            return null;
        }

        byte[] ret = mybytebuffer.array();
        AppLog.logInfo(TAG, "ret length: " + ret.length);
        return ret;
    }

    /**
     * Imports a database packed by ongetkomplettedb: closes the helper, writes the file under the
     * plain name from dbname, inside the configured external folder when that option is set,
     * stores the conflict settings and builds a new helper. The listener receives true only when
     * the file was written, is at least 100000 bytes, and the settings block was read.
     */
    @Override
    public synchronized void onsetkomplettedb(String dbname, byte[] dbbytes) {
        boolean ret = true;
        boolean result = false;

        if(eventlistener!=null)
        {
            eventlistener.dbisgettingillegal(dbname);
        }

        if(backgroundhelper!=null)
        {
            backgroundhelper.close();
        }

        ByteBuffer mybytefuffer= ByteBuffer.wrap(dbbytes);
        mybytefuffer.position(0);
        int myDBIntsize = mybytefuffer.getInt();

        AppLog.logInfo(TAG, "dbname: " + dbname + ", get db size: " + myDBIntsize);

        byte[] db = new byte[myDBIntsize];
        mybytefuffer.get(db);

        OutputStream out = null;
        try {
            File file = new File(dbname);
            String plainName = file.getName();

            // Only the last path segment of dbname is kept as the database name.
            datenbankname=plainName;

            boolean dbExt = ServicePreferencesNew.getinstance(ctx).getdbExt(ctx);

            if(dbExt) {
                String dbPath = VariantHelper.getExternalPath(ctx) + ServicePreferencesNew.getinstance(ctx).getDbPath(ctx);
                File fFile = new File(dbPath);
                if (!fFile.exists()) {
                    // mkdir creates only the last folder of the path.
                    fFile.mkdir();
                }
                datenbankname = dbPath + "/" + plainName;
            }

            AppLog.logInfo(TAG, "Neue DB: " + datenbankname);

            out = new FileOutputStream(ctx.getDatabasePath(datenbankname));
        } catch (FileNotFoundException exer) {
            AppLog.logException(null, exer);
            ret = false;
        }
        if(out != null) {
            try {
                out.write(db, 0, myDBIntsize);
                out.flush();
            } catch (IOException exer) {
                AppLog.logException(null, exer);
                ret = false;
            } finally {
                try {
                    out.close();
                } catch (IOException exer) {
                    AppLog.logException(null, exer);
                }
            }
        }
        else {
            ret = false;
        }

        // CRC debug
        try {
            CRC32 crc = new CRC32();
            crc.update(db);
            AppLog.logInfo(TAG, "CRC db: " + crc.getValue());
        }catch (Exception err) {
            AppLog.logException(TAG, err);
        }

        File file3 = ctx.getDatabasePath(datenbankname);
        long file_length = file3.length();
        AppLog.logInfo(TAG, "File len: " + file_length);

        // A written file below 100000 bytes makes the import count as failed; the file stays in
        // place and the new helper still opens it.
        if(file_length < 100000) {
            AppLog.logWarning(TAG, "Size to small: " + file_length);
            ret = false;
        }

        try {
            //get conflict table size
            int conflict_table_size = mybytefuffer.getInt();
            byte[] conflict_table = new byte[conflict_table_size];
            mybytefuffer.get(conflict_table);
            ServicePreferencesNew.getinstance(ctx).putConflictTableRaw(ctx, conflict_table);
            // result becomes true only here, so a broken settings block also reports failure.
            result = ret;
        }catch (Exception e) {
            AppLog.logException(null, e);
        }

        createnewbackgroundhelper();

        ServiceStatesDBOpenHelper.getinstance(ctx).storeSDBHstat(OrderUpService.m_sdhlpr);

        if (eventlistener != null)
        {
            eventlistener.dbisgettinglegal(result, datenbankname);
        }
    }
    /**
     * Updates the rows whose field equals where through the shared interface, so the change is
     * also forwarded, stamping the modified date unless the sentinel asks to keep it. Returns true
     * on success, because the interface's update returns 0 for success.
     */
    @Override
    public boolean SQLSharedUpdate(String table, String field, String where, ContentValues cv) {
        try {
            //INSERT SYNC_COL_MODIFIED_DATE only if not exists
            if(!cv.containsKey(SYNC_COL_MODIFIED_DATE)) {
                cv.put(SYNC_COL_MODIFIED_DATE, SharedDataBaseOpenHelper.getUTCDate2Seconds());
            }
            else //remove cv odoo_modified_date if 'remove_odoo_modified_date'
            {
                String odoo_modified_date = (String) cv.get(SYNC_COL_MODIFIED_DATE);
                if(odoo_modified_date!=null && SYNC_COL_KEY_REMOVE_MODIFIED_DATE.equals(odoo_modified_date))
                {
                    cv.remove(SYNC_COL_MODIFIED_DATE);
                }
            }

            int ret = getWritableDatabase().update(table, cv, field + "=?", new String[]{where});
            AppLog.logInfo(TAG, "SQLSharedUpdate(), table: " + table + ", cv: " + cv.toString() + ", field: " + field + ", where: " + where);
            return ret == 0;
        } catch (Exception e) {
            AppLog.logException(null, e);
            return false;
        }
    }

    /**
     * Uploads the database file over SFTP, only when a sequence has run since the last upload. The
     * flag is cleared before the transfer and set again on any failure, so the next call retries;
     * a failure also closes the session. The session is reused and rebuilt when host, port, user
     * or password differ from the last call.
     */
    @Override
    public void sFTPCopy(String ip, int port, String username, String password, String remotedir) {
        try {
            long T1,T2;

            if(!mDBChange.get())
            {
                AppLog.logInfo(TAG_SFTP, "sFTPCopy(): No DB Change since last transfer => abort");
                return;
            }

            mDBChange.set(false);

            if(datenbankname == null || (datenbankname != null && datenbankname.length() == 0))
            {
                AppLog.logInfo(TAG_SFTP, "sFTPCopy(): No valid DB to transferr => abort");
                return;
            }

            AppLog.logInfo(TAG_SFTP, "sFTPCopy(): Start");
            T1 = System.currentTimeMillis();

            JSch jsch = new JSch();

            if(mSTFPSession == null)
            {
                AppLog.logInfo(TAG_SFTP, "create mSTFPSession, IP: " + ip + ", Port: " + port + ", UserName: " + username);
                mSTFPSession = jsch.getSession(username, ip, port);
                mSTFPSession.setPassword(password);
                Properties config = new Properties();
                config.put("StrictHostKeyChecking", "no");
                mSTFPSession.setConfig(config);
            }
            else
            {
                // check settings
                String mSTFPSessionIp = mSTFPSession.getHost();
                int mSTFPSessionPort = mSTFPSession.getPort();
                String mSTFPSessionUser = mSTFPSession.getUserName();

                // A missing stored password also forces a new session, so the first reuse after a
                // failed call reconnects.
                if(!(mSTFPSessionIp.equals(ip) && mSTFPSessionPort == port && mSTFPSessionUser.equals(username)) || mCurrentPWD == null || (mCurrentPWD != null && mCurrentPWD.equals(password) == false))
                {
                    AppLog.logInfo(TAG_SFTP, "Settings changed => recreate mSTFPSession, IP: " + ip + ", Port: " + port + ", UserName: " + username);
                    sFTPClose();

                    mSTFPSession = jsch.getSession(username, ip, port);
                    mSTFPSession.setPassword(password);
                    Properties config = new Properties();
                    config.put("StrictHostKeyChecking", "no");
                    mSTFPSession.setConfig(config);
                }
                else
                {
                    AppLog.logInfo(TAG_SFTP, "mSTFPSession already created");
                }
            }

            mCurrentPWD = password;

            // The channel is opened right after a fresh connect; on later calls the existing
            // channel is reused.
            if(!mSTFPSession.isConnected())
            {
                AppLog.logInfo(TAG_SFTP, "connect mSTFPSession");
                mSTFPSession.connect(SFTP_CONNECTION_TIMEOUT);
                mSTFPChannel = mSTFPSession.openChannel("sftp");
            }
            else
            {
                AppLog.logInfo(TAG_SFTP, "mSTFPSession already connected");
            }

            if(!mSTFPChannel.isConnected())
            {
                AppLog.logInfo(TAG_SFTP, "open mSTFPChannel");
                mSTFPChannel.connect(SFTP_CONNECTION_TIMEOUT);
                mSTFPChannelSftp = (ChannelSftp) mSTFPChannel;
                if(remotedir != null && remotedir.length() > 0) {
                    AppLog.logInfo(TAG_SFTP, "cd " + remotedir);
                    mSTFPChannelSftp.cd(remotedir);
                }
            }
            else
            {
                AppLog.logInfo(TAG_SFTP, "mSTFPChannel already open");
            }

            AppLog.logInfo(TAG_SFTP, "copy file: " + datenbankname);

            File file = ctx.getDatabasePath(datenbankname);

            FileInputStream fis = new FileInputStream(file);

            try {
                // The file is written under its own name in the current remote directory,
                // replacing an existing copy.
                mSTFPChannelSftp.put(fis, file.getName(), ChannelSftp.OVERWRITE);
            } finally {
                fis.close();
            }

            T2 = System.currentTimeMillis();

            AppLog.logInfo(TAG_SFTP, "sFTPCopy(): End, Time: " + (T2-T1) + "ms");
        } catch (Exception e) {
            AppLog.logException(null, e);
            if(mDBChange != null)
                mDBChange.set(true);
            sFTPClose();
        }
    }

    /**
     * Closes the sftp channel and session and forgets all three handles, so the next sFTPCopy
     * connects anew.
     */
    @Override
    public void sFTPClose() {
        try {
            AppLog.logInfo(TAG_SFTP, "sFTPClose()");
            if(mSTFPChannelSftp != null)
                mSTFPChannelSftp.exit();
            if(mSTFPSession != null)
                mSTFPSession.disconnect();
            mSTFPChannelSftp = null;
            mSTFPChannel = null;
            mSTFPSession = null;
        }catch (Exception e) {
            AppLog.logException(null, e);
        }
    }

    private static String getJournalMode(SQLiteDatabase db) {
        String ret;

        Cursor c = db.rawQuery("PRAGMA journal_mode;", null);
        if (c.moveToFirst()) {
            ret = c.getString(0).toUpperCase();
        }
        else
            ret = "DELETE";

        c.close();
        return ret;
    }
    /**
     * Only when the journal is WAL: runs a full checkpoint so the main file holds all committed
     * data, logs the three numbers it returns and closes the database. Returns true in that case
     * so the caller can turn WAL back on, false otherwise or on error.
     */
    private boolean flushDB() {
        try {
            SQLiteDatabase dbb = getbackgroundwritabledb();

            if ("WAL".equals(getJournalMode(dbb))) {
                AppLog.logInfo(TAG, "disable WAL modus");

                Cursor cursor = dbb.rawQuery("pragma wal_checkpoint(full)", null);
                if(cursor != null && cursor.moveToFirst())
                {
                    int a = cursor.getInt(0);
                    int b = cursor.getInt(1);
                    int c = cursor.getInt(2);
                    AppLog.logInfo(TAG, "a: " + a + ", b: " + b + ", c: " + c);
                }
                if(cursor != null)
                    cursor.close();
                dbb.close();
                AppLog.logInfo(TAG, "disable WAL modus completed");
                return true;
            }
        }catch (Exception e)
        {
            AppLog.logException(null, e);
        }

        return false;
    }

    private void enableWAL()
    {
        try {
            AppLog.logInfo(TAG, "enable WAL modus");
            getbackgroundwritabledb().execSQL("PRAGMA journal_mode=WAL;");
            AppLog.logInfo(TAG, "enable WAL modus completed");
        }catch (Exception e)
        {
            AppLog.logException(null, e);
        }
    }

    /**
     * Switches all conflict triggers at once through the single trigger_control row; returns false
     * when the statement fails, e.g. when trigger_control does not exist, which in this class only
     * createTable creates when conflict columns are given.
     */
    public boolean setEnableTriggerInt(boolean activate) {
        try {
            getbackgroundwritabledb().execSQL("UPDATE trigger_control SET enabled = " + (activate ? 1 : 0));
            if(activate)
                AppLog.logInfo(TAG, "Conflict Trigger activated");
            else
                AppLog.logInfo(TAG, "Conflict Trigger deactivated");
        }catch (SQLException e)
        {
            AppLog.logInfo(TAG, "Cannot switch Conflict Trigger, Value: " + (activate ? 1 : 0));
            return false;
        }
        return true;
    }
}
