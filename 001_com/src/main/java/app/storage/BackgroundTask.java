/*
 * Runs one of several background jobs, chosen by the integer taskType, and routes each job's
 * result and errors back to the object in target. The jobs are: opening a cloud POS session,
 * waiting for database work before logout, searching the stored POS database files, restoring
 * files from a backup folder, checking menu fragments for changes, and copying product options.
 * doInBackground does the work. onPreExecute, onProgress, onPostExecute and onBackgroundError
 * apply the UI side for the same taskType, casting target to the class that type expects. For type
 * 4, onPreExecute must store appContext before doInBackground reads it, and restore progress
 * reaches onProgress as file names.
 */
package app.storage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.branovex.base.addons.res.PosSession;
import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OValues;
import com.branovex.core.support.sync.SyncUtils;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBFileInfo;
import com.velralor.pos.common.CDBFileInfoList;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CFileInfo;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.NavigationDrawerFragment;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import app.log.AppLog;
import app.dialogs.ExportDbDialog;
import app.dialogs.IntermediateStandDialog;
import app.dialogs.LogoutDialog;
import app.dialogs.LogoutTask;
import app.dialogs.DialogTask;
import app.dialogs.SearchDbDialog;
import app.dialogs.StorageRestoreDialog;
import app.installation.SyncStatusTracker;
import app.logout.UserSession;
import app.menu.CashBookFragment;
import app.menu.ConfigurationFragment;
import app.menu.CustomerEntryFragment;
import app.menu.DeviceEntryFragment;
import app.menu.DiscountEntryFragment;
import app.menu.FragmentHolder;
import app.menu.GangInputFragment;
import app.menu.HappyHourFragment;
import app.menu.LicenseMenuFragment;
import app.menu.MaskedFieldFragment;
import app.menu.MenuFragment;
import app.menu.MenuProduktOptionenDialog;
import app.menu.PaymentTypeFragment;
import app.menu.PrinterEditFragment;
import app.menu.ProducerInputFragment;
import app.menu.ProductFragment;
import app.menu.ProduktOptionEingabeFragment;
import app.menu.ProduktgruppeEditFragment;
import app.menu.StornogrundEditFragment;
import app.menu.ZielEingabeFragment;
import app.menu.ZielgruppenEingabeFragment;
import app.ui.CashbookFragment;
import app.toast.ToastHelper;

/**
 * One instance serves a single job kind, fixed in taskType at construction. Every hook below
 * switches on that value, so target and params must have the classes that the matching case casts
 * them to.
 */
public final class BackgroundTask extends app.task.BackgroundTask
{
	/**
	 * The callback object. Its runtime class depends on taskType: 0 CloudSupporter, 1
	 * LogoutDialog, 2 ExportDbDialog, 3 SearchDbDialog, 4 StorageRestoreDialog, 5
	 * IntermediateStandDialog, 6 CashbookFragment, 7 NavigationDrawerFragment, 8 MenuActivity,
	 * anything else MenuProduktOptionenDialog. A mismatch throws ClassCastException in the hook
	 * that casts it.
	 */
	public Object target;

	/**
	 * Type 4: the application context, taken in onPreExecute while the dialog is attached, so the
	 * restore does not depend on the dialog's activity while it runs.
	 */
	private volatile Context appContext;

    //*********************************************************************************
    private void clearState()
    {

    }

    //*********************************************************************************
    private static boolean isInsideDir(File base, File file) throws IOException
    {
        // Canonical paths resolve "..", "." and symbolic links. A path such as base/sub/../../x is
        // therefore compared by where it really points, not by how it is spelled.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator makes the check work on whole directory names. Without it, base
        // "/a/micropos" would wrongly accept "/a/micropos2/file" as a plain string prefix.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base directory itself counts as inside. The restore relies on this when the target
        // directory is micropos itself (savepath "").
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

   //*********************************************************************************
    public synchronized void setTarget(StorageRestoreDialog target)
    {
        // Replaces the callback object. The parameter type limits this setter to
        // StorageRestoreDialog targets, which the type 4 hooks use. Other types set target through
        // the constructor or the public field.
        this.target = target;
    }

    /**
     * Fixed per instance. Values 0 to 8 have their own cases in doInBackground and onPostExecute.
     * Any other value takes the default branches there: the product-option copy, and case 9 in
     * onPreExecute.
     */
    public final int taskType;

	/*********************************************************************************
    Konstruktor
	@param taskType - Art des Tasks
	*/
	public BackgroundTask(int taskType)
	{
	    // target stays null here. Any type whose hooks dereference target needs it set afterwards
	    // through the field or setTarget, or those hooks throw.
	    super();
		this.taskType = taskType;
	}

	/*********************************************************************************
    Konstruktor
	@param target - Ziel für Callbacks
	@param taskType - Art des Tasks
	*/
	public BackgroundTask(Object target, int taskType)
	{
	    super();
		// Both fields are set before the task can run, so every hook sees the final type and its
		// target.
		this.taskType = taskType;
	    this.target = target;
	}

	/**********************************************************************************
	doInBackground
	@param params : die Parameter
	@return das Ergebnis
	*/
    @Override
	public final Object doInBackground(
			Object params)
	{
	    //-------------------
        switch (taskType)
        {
        // Type 0: params must be a FloatRange whose low holds the opening balance and whose high
        // holds the closing balance. The previous session is closed if still open, then a new one
        // is inserted. The method always returns null.
        case 0:     // CloudSupporter.startSession
            CloudSupporter cloudSupporter = (CloudSupporter) this.target;
            // -------------------------------
            float startBalance = ((FloatRange)params).low;
            float endBalance = ((FloatRange)params).high;
            Context mContext = cloudSupporter.context;
            // Start time for the duration logged at the end of this case.
            long t0 = System.currentTimeMillis();
            AppLog.info("CloudSupporter", "startSession(), start, endBalance: " + endBalance + ", startBalance: " + startBalance);
            //--------------------
            try
            {
                // Two different preference keys are read: "__posConfigID" is passed to the close
                // RPC, while "posConfigID" below becomes the new session's config_id and gates its
                // creation.
                OPreferenceManager prefManager = new OPreferenceManager(mContext, true);
                int configId = prefManager.getInt("__posConfigID", 0);

                PosSession session = new PosSession(mContext, null);
                // One UTC timestamp serves as both the old session's stop_at and the new session's
                // start_at, so the two sessions meet without a gap.
                String closeTime = ODateUtils.getUTCDate();
                //----------Close previous session if open
                int prevSessId = CloudSupporter.getMaxId(session);
                // The previous session counts as still open when its stop_at is null or the text
                // "false" in any letter case, or when its row cannot be browsed at all. A real
                // timestamp leaves it alone.
                boolean bDoClose = false;
                if (prevSessId > 0)
                {
                    // Only the stop_at column is fetched, since that is all the open check needs.
                    ODataRow r = session.browse(new String[]{"stop_at" }, prevSessId);
                    if (r != null)
                    {
                        String ss = r.getString("stop_at");
                        if ((ss == null) || ss.toLowerCase().equals("false"))
                            bDoClose = true;
                    } else
                        bDoClose = true;
                    //----------
                    if (bDoClose)
                    {
                        AppLog.info("CloudSupporter", "Closing previous Session");
                        OValues val = new OValues();
                        val.put("stop_at", closeTime);
                        val.put("htspos_close_balance", endBalance);
                        // The local row is updated with the stop time and the closing balance
                        // before the close RPC runs, so both use the same closing data.
                        session.update(prevSessId, val);
                        CloudSupporter.closeSessionRpc(session, configId);
                    }
                }
                //-------------
                int posId = prefManager.getInt("posConfigID", 0);
                // With no POS config (0, the default) no session is created; only a warning is
                // logged.
                if (posId > 0) {
                    //-----------Create Session in POS
                    OValues values = new OValues();
                    values.put("start_at", closeTime);
                    values.put("config_id", posId);
                    String version = "";
                    try
                    {
                        PackageManager pm = mContext.getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                        // If the package lookup fails, pos_version is stored as an empty string
                        // rather than aborting the session.
                        version = pi.versionName;
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        AppLog.error(null, e);
                    }
                    values.put("pos_version", version);
                    //---------------
                    values.put("htspos_open_balance", startBalance);
                    //set default htspos_id:
                    values.put("htspos_id", 1);

                    // The local insert id is handed to transferSession and then kept under
                    // "_posSessionInsertID" for later use.
                    int newId = session.insert(values);
                    cloudSupporter.transferSession(newId);
                    AppLog.info("CloudSupporter", "Session created at: " + closeTime + ", _id: " + newId + ", POS config ID: " + posId);
                    prefManager.putInt("_posSessionInsertID", newId);
                } else
                    AppLog.warn("CloudSupporter", "Session cannot created because no POS config found");
            }
            catch (Exception e)
            {
                // Any failure is only logged. The case still returns null, so onPostExecute
                // switches sync on even when no session was created.
                AppLog.error(null, e);
            }
            AppLog.info("CloudSupporter","startSession() end, time: " + (System.currentTimeMillis() - t0) + "ms");
            //--------------------------
            return null;

        // Type 1: runs before logout. It ends a running stress test if the preference is on. Then,
        // only when loaders are running, it retitles the dialog and waits for the database and the
        // loaders. It always returns null.
        case 1: // AwaitDBTask in AbmeldenDialog
            {
                // -------------------------------
                AppLog.info("AbmeldenDialog", "AwaitDBTask: doInBackground()");
                try
                {
                    //----------- stresstest -----------
                    if (PreferenceManager.getDefaultSharedPreferences(((LogoutDialog) target).context).getBoolean("pref_StresstestEnabled", false))
                    {
                        // The stress test is stopped only through a MyFragmentActivity. Errors
                        // there are ignored, and the reference is cleared either way so it cannot
                        // be stopped twice.
                        if (orderup.stressTest != null)
                        {
                            try
                            {
                                Activity a = ((LogoutDialog) target).getActivity();
                                if (a instanceof MyFragmentActivity)
                                    orderup.stressTest.stopStress((MyFragmentActivity) a);
                            }
                            catch (Exception e)
                            {
                            }
                            //-------
                            orderup.stressTest = null;
                        }
                    }
                    // getActivity is wrapped because the dialog may already be detached. Any
                    // failure leaves mActivity null.
                    MyFragmentActivity mActivity = null;
                    try
                    {
                        Activity a = ((LogoutDialog) target).getActivity();
                        if (a instanceof MyFragmentActivity)
                            mActivity = (MyFragmentActivity) a;
                    }
                    catch (Exception e)
                    {
                    }
                    // Without a MyFragmentActivity there is no loader manager to poll, so nothing
                    // is waited for.
                    if (mActivity == null) return null;

                    // -------------------------------
                    if (mActivity.getSupportLoaderManager().hasRunningLoaders())
                    {
                        // -------------------------------
                        mActivity.runOnUiThread(() -> {
                            // View changes must run on the UI thread, so they are posted. The wait
                            // loops below do not wait for this to be applied.
                            Dialog D = ((LogoutDialog) target).getDialog();
                            if (D != null)
                                D.setTitle(R.string.waitfordb_title);
                            //-------------
                            if (((LogoutDialog) target).messageView != null)
                                ((LogoutDialog) target).messageView.setText(R.string.waitfordb_msg);
                        });
                        //--------------
                        long start = System.currentTimeMillis();
                        // The empty loop polls without sleeping. It ends as soon as
                        // Datenbankzugriff.DBBusy() is false, or after 2000 ms.
                        while ((Datenbankzugriff.DBBusy()) && (System.currentTimeMillis() < start + 2000))
                        {
                        }
                        //----------------
                        start = System.currentTimeMillis();
                        // This timer restarts after the database wait, so the whole wait can last
                        // about 4 seconds: 2 s for the database plus 2 s for the loaders.
                        while ((mActivity.getSupportLoaderManager().hasRunningLoaders()) && (System.currentTimeMillis() < start + 2000))
                        {
                        } //  max 2 Sekunden auf Loader warten
                        //----------------------
                    }
                }
                catch (Exception e)
                {
                    AppLog.error("AbmeldenDialog", e);
                }
                //--------------------
                return null;
            }

        case 2: // SearchDBTask in ExportDBDialog
			//----------------------------------
			AppLog.info("ExportDBDialog", "SearchDBTask doInBackground()");
			//----------------------------------
			// read once: onDetach may clear it meanwhile; the search needs no context for these flags
			java.lang.ref.WeakReference<Activity> exportRef = ExportDbDialog.activityRef;
			// The result list is handed to onPostExecute type 2. When the weak reference or its
			// activity is gone, null is passed as the context.
			return CSearchDBFiles.search(exportRef != null ? (Context) exportRef.get() : null, false, false, false, null, 0, 0);

	    //-------------------
		case 3: // SearchDBTask in SearchDBDialog
			//----------------------------------
			AppLog.info("SearchDBDialog", "SearchDBTask doInBackground()");
			//----------------------------------
			Context appC2 = ((Activity) SearchDbDialog.activityRef.get()).getApplicationContext();
			//----------------------------------
			Date rechnungenDb = new Date(0);
			// All three "newest source" dates start at epoch 0, so the first readable file that
			// passes a check becomes the first candidate for each.
			Date bonsDb = new Date(0);
			Date zwischenstandDb = new Date(0);
			//-----------------------
			CDBInitValues initValues = new CDBInitValues();
			// Sequence values from the service state database. They seed initValues only when all
			// three are positive, and any number still 0 after the file scan falls back to them.
			ServiceStatesDBOpenHelper statesDB = ServiceStatesDBOpenHelper.getinstance(appC2);
			long nextRechnungNummer = statesDB.getSeq("rechnungen");
			long nextBonsNummer = statesDB.getSeq("bons");
			long zwischenstandNummer = statesDB.getSeq("zwischenstand");
			//------------------------
			if ((zwischenstandNummer > 0) && (nextRechnungNummer > 0) && (nextBonsNummer > 0))
			{
			    // Example: sequences bons 45, rechnungen 120, zwischenstand 7 seed all three.
			    // Because zwischenstandNummer is then positive, the MAX(zwischenstand_sequence)
			    // query below is skipped for every file. The other two numbers can still be
			    // overwritten from the files.
			    initValues.bonsNummer = nextBonsNummer;
                initValues.rechnungsNummer = nextRechnungNummer;
                initValues.zwischenstandNummer = zwischenstandNummer;
            }
            //------------------------
			ConfigFile.getInstance(((SearchDbDialog)target).getActivity().getApplicationContext()).getBooleanValue("forceSequenceNumberSearch");
			//------------------------
			String rechnungDb = null;
			String bonDb = null;
			String standDb = null;
			//------------------------
			ArrayList<CFileInfo> fileinfos = new ArrayList<>();
			//------------------------
			long ts1 = System.currentTimeMillis();
			AppLog.info("SearchDBDialog", "filelist begin");
			// The directory is the external path + "micropos/" + ORDERUP_DB_PATH. list() returns
			// null when the directory is missing or unreadable; the task then returns null
			// (below), not a CDBNameInfo.
			File dbpath = new File(VariantHelper.getExternalPath(((SearchDbDialog)target).getActivity().getApplicationContext()), "micropos/" + orderup.ORDERUP_DB_PATH);
			String[] files = dbpath.list();
			if(files != null)
			{
				for (String file : files)
				{
					// Names that parseDbDate rejects, including a null date that fails on
					// getTime(), are caught and skipped, so only dated files are searched.
					CFileInfo f = null;
					try
					{
						// rohes Datum aus Dateinamen holen
						Date fdt = SearchDbDialog.parseDbDate(file);
						//---------------
						f = new CFileInfo(fdt.getTime(), file);
					}
					catch (Exception e)
					{
                    }

					if (f != null)
					{
						fileinfos.add(f);
					}
				}
				// Dateiangaben sortieren -------------------------------------------------------------------------------
				Collections.sort(fileinfos);
				//-----------
				//------------------------
				AppLog.info("SearchDBDialog", "filelist end, time: " + (System.currentTimeMillis() - ts1) + "ms");
				//------------------------
				ts1 = System.currentTimeMillis();
				//------------------------
				for (CFileInfo mDBfile : fileinfos)
				{
					// ---------------------------
					if (isCancelled())
					{
						// Cancellation is checked once per file. A cancelled search leaves the
						// loop and still returns what it has gathered so far, after the fallbacks
						// below.
						AppLog.info("SearchDBDialog", "Task canceled");
						break;
					}
					//--------------------
					String filename = mDBfile.mName;
					long mDate = mDBfile.mDate;
                    // The file date decides whether this file can replace the current source of
                    // each number.
                    Date dateX = new Date(mDate);
                    // aktualisieren ?
                    if (dateX.getTime() > zwischenstandDb.getTime())
                    {
                        // pruefen, ob die DB die Kerntabellen enthaelt
                        SQLiteDatabase Database = null; Cursor cursor = null;
                        // ok becomes true only when both named tables exist. The query matches at
                        // most those two names, so a count of 2 means both produktgruppen and
                        // produkte are present.
                        boolean ok = false;
                        try         // bei Fehler die Datenbank nicht nehmen !
                        {
                            //...................................
                            Database = SQLiteDatabase.openDatabase(VariantHelper.getExternalPath(appC2) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + filename, null, SQLiteDatabase.OPEN_READONLY);
                            // Opened read-only, so checking a file never changes it.
                            cursor = Database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('produktgruppen','produkte')", null);
                            int cnt = 0;
                            if (cursor != null)
                            {
                                while (cursor.moveToNext()) cnt++;
                                ok = (cnt >= 2);
                            }
                        }
                        catch (Exception e)
                        {
                            // A file that cannot be opened or queried is not taken as the stand
                            // database. It is still opened again below for the number queries.
                            AppLog.warnWithError("SearchDBDialog", "isValidPosDb() Pruefung fehlgeschlagen: " + filename, e);
                        } finally
                        {
                            // Cursor and database are closed separately, each with its own catch,
                            // so a failing close of one does not skip closing the other.
                            if (cursor != null && !cursor.isClosed())
                            {
                                try {
                                    cursor.close();
                                } catch (Exception ignore) {
                                }
                            }
                            if (Database != null && Database.isOpen())
                            {
                                try {
                                    Database.close();
                                } catch (Exception ignore) {
                                }
                            }
                        }
                        if (ok)
                        {
                            // The stand database changes only to a strictly newer valid file, so
                            // after the loop it names the newest valid file seen.
                            standDb = filename;
                            zwischenstandDb = dateX;
                        } else
                            AppLog.info("SearchDBDialog", "LoadDB: ueberspringe ungueltige DB (keine Kerntabellen): " + filename);
                    }
					//---------------
					SQLiteDatabase Database2 = null;
					// A second, independent read-only open serves the three number queries,
					// whether or not the table check above passed.
					try
					{
						//------------------
						Database2 = SQLiteDatabase.openDatabase(VariantHelper.getExternalPath(appC2) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + filename, null, SQLiteDatabase.OPEN_READONLY);

						if (dateX.getTime() > rechnungenDb.getTime())
						{
							Cursor csr = null;
							try
							{
								// A file is queried only if it is newer than the current invoice
								// source. It becomes that source only when its maximum is
								// positive; a zero or failed read leaves rechnungDb and its date
								// unchanged.
								csr = Database2.rawQuery("SELECT MAX(rechnungen_sequence) FROM rechnungen", null);
								if (csr.moveToFirst())
								{
									// Die größte Rechnungsnummer
									initValues.rechnungsNummer = csr.getLong(0);
								}
								// Closed right after use. The finally only closes it again if the
								// close here was skipped by an exception.
								csr.close();
								//...........................................
								if (initValues.rechnungsNummer > 0)
								{
									rechnungDb = filename;
									rechnungenDb = dateX;
								}
							}
							catch (Exception e)
							{
								// A file without this table throws here. That is only logged, and
								// the bons and zwischenstand queries for the same file still run.
								AppLog.error("SearchDBDialog",  e);
							}
							finally
							{
								if (csr != null && !csr.isClosed())
									csr.close();
							}

						}
						//------------------------------
						if (dateX.getTime() > bonsDb.getTime())
						{
							Cursor csr = null;
							try
							{
								// Same rule as for invoices: only a newer file is queried, and
								// only a positive maximum records it as the bons source.
								csr = Database2.rawQuery("SELECT MAX(bons_sequence) FROM bons", null);
								if (csr.moveToFirst())
								{
									// Die größte Bonsnummer
									initValues.bonsNummer = csr.getLong(0);
								}
								csr.close();
								//...........................................
								if (initValues.bonsNummer > 0)
								{
									bonDb = filename;
									bonsDb = dateX;
								}
							}
							catch (Exception e)
							{
								AppLog.error("SearchDBDialog",  e);
							}
							finally
							{
								if (csr != null && !csr.isClosed())
									csr.close();
							}

						}
						//------------------------------
						if (initValues.zwischenstandNummer <= 0)
						{
							Cursor csr = null;
							try
							{
								// Unlike the other two numbers, this one is taken from the first
								// file that yields a positive maximum. After that the query is
								// skipped, whatever the dates of later files.
								csr = Database2.rawQuery("SELECT MAX(zwischenstand_sequence) FROM zwischenstand", null);
								long standNummer = 0;
								if (csr.moveToFirst())
								{
									// Die größte Zwischenstandsnummer
									standNummer = csr.getLong(0);
								}
								csr.close();
								//...........................................
								if (standNummer > 0)
								{
									initValues.zwischenstandNummer = standNummer;
								}
							}
							catch (Exception e)
							{
								AppLog.error("SearchDBDialog", e);
							}
							finally
							{
								if (csr != null && !csr.isClosed())
									csr.close();
							}

						}
					}
					catch (Exception e)
					{
						AppLog.error("SearchDBDialog", e);
                        // Only logs whether the failing database was locked by this thread, to
                        // help diagnose the error; the file is then skipped.
                        if (Database2 != null) // nur aus Diagnose-Zwecken mit isDbLockedByCurrentThread()
                            AppLog.info("SearchDBDialog", "DB problem, isDbLockedByCurrentThread: " + Database2.isDbLockedByCurrentThread());
					}
                    finally
					{
						// Closed in finally, so each opened file is released even when a query
						// throws.
						if (Database2 != null)
							Database2.close();
					}
                    // Stops early once all three sources are known, so the remaining files are
                    // never opened.
                    if ((standDb != null) && (rechnungDb != null) && (bonDb != null))
                        break;
				}
				// Afterwards, any number still 0 is taken from the sequences read at the start;
				// for example, with no bons found in any file, bonsNummer becomes nextBonsNummer.
				// The result always carries initValues, with an empty name when no valid stand
				// database was found.
				fileinfos.clear();
				// fehlende Nummern aus der Sequence übernehmen
				//----
				if (initValues.bonsNummer == 0)
					initValues.bonsNummer = nextBonsNummer;
				//-----
				if (initValues.rechnungsNummer == 0)
					initValues.rechnungsNummer = nextRechnungNummer;
				//-----
				if (initValues.zwischenstandNummer == 0)
					initValues.zwischenstandNummer = zwischenstandNummer;
				//------------------------
				AppLog.info("SearchDBDialog", "search end, time: " + (System.currentTimeMillis() - ts1) + "ms");
                //------------------------
				return (standDb != null) ? new CDBNameInfo(initValues, 0, standDb, false) : new CDBNameInfo(initValues, 0, "", false);
				//------------------------
			}
			// Reached only when the database directory could not be listed.
			return null;

		//-------------------
		case 4: // BackupTask in StorageRestoreDialog
			//----------------------------------
			// -------------------------------
			AppLog.info("StorageRestoreDialog", "BackupTask: doInBackground()");
			// -------------------------------
			String resultMsg = null;
			//-----------
			try
			{
				// The application context stored by onPreExecute. All file and preference access
				// in this case goes through it rather than through the dialog.
				Context ctx = appContext;
				SharedPreferences configFile = PreferenceManager.getDefaultSharedPreferences(ctx);
				// The backup folder comes from the preference "pref_FilesystemLocation", default
				// "/". Its fileinfo.json lists the files that can be restored.
				String filespath = configFile.getString("pref_FilesystemLocation", "/");
				// ----------
				CDBFileInfoList strFile = null;
				//---------
				try
				{
					// If the list cannot be opened or parsed, strFile stays null and the result is
					// the "file list" error message rather than an exception.
					FileInputStream inStream = new FileInputStream(
							new File(filespath+File.separator+"fileinfo.json"));
					//------
					strFile = new CDBFileInfoList(inStream);
				}
				catch (Exception e)
				{
					AppLog.info("StorageRestoreDialog", "StorageTask INFO: Couldn't read fileList file");
				}
				// ----------------------------------------------
				// Alle lokalen Files generieren
				CDBFileInfoList localFiles = new CDBFileInfoList();
				// 1 Fuelle lokale db dateien in die liste
				File localDbPath = new File(VariantHelper.getExternalPath(ctx), "micropos" + File.separator + orderup.ORDERUP_DB_PATH);
				// listFiles returns null when the folder is missing. There are then no local
				// database entries, so every listed database counts as missing locally.
				File[] dbfiles = localDbPath.listFiles();
				if(dbfiles != null)
				{

					for(File f2:dbfiles)
					{
						String fname = f2.getName();
						// Only names containing "__pos.db" are compared. Journal, wal, shm, demo
						// and pos_tmp variants are excluded: for example "x__pos.db-wal" is
						// skipped, while "x__pos.db" is kept.
						if(!fname.contains("__pos.db") || fname.contains("journal")
							|| fname.contains("wal")|| fname.contains("shm")
							|| fname.contains("demo")|| fname.contains("pos_tmp")) continue;
						// String name, String path, long length, long modified
						CDBFileInfo ff = new CDBFileInfo(fname, f2.getParent(), f2.length(), f2.lastModified());
						// Keyed by bare file name, the same key space as the backup list, so a
						// lookup by the backup key finds the local copy.
						localFiles.mFileList.put(fname,ff);
					}
				}
				// 2.1 Config.cfg
				File f2 = new File(VariantHelper.getExternalPath(ctx) + File.separator + "micropos" + File.separator + "config.cfg");
				// config.cfg and the two export templates are added under their file names, so
				// they take part in the same newer-than comparison.
				if(f2.exists())
				{
					CDBFileInfo ff = new CDBFileInfo(f2.getName(), f2.getParent(), f2.length(), f2.lastModified());
					localFiles.mFileList.put(f2.getName(), ff);
				}
				// 2.2 Template XLSX
				f2 = new File(VariantHelper.getExternalPath(ctx)+File.separator+"micropos/export"+File.separator+"template_xlsx.xlsm");
				if(f2.exists())
				{
					CDBFileInfo ff = new CDBFileInfo(f2.getName(), f2.getParent(), f2.length(), f2.lastModified());
					localFiles.mFileList.put(f2.getName(), ff);
				}
				// 2.3 Template XLS
				f2 = new File(VariantHelper.getExternalPath(ctx)+File.separator+"micropos/export"+File.separator+"template_xls.xls");
				if(f2.exists())
				{
					CDBFileInfo ff = new CDBFileInfo(f2.getName(), f2.getParent(), f2.length(), f2.lastModified());
					localFiles.mFileList.put(f2.getName(), ff);
				}
				// Counts entries actually copied and renamed. It makes up the success message and
				// chooses between "backed up" and "up to date".
				int idownloaded = 0;
				//------------
				if ((strFile != null) && (strFile.mFileList.size() > 0))
				{
					Set<Map.Entry<String, CDBFileInfo>> mapEntries = strFile.mFileList.entrySet();
					for (Map.Entry<String, CDBFileInfo> entrySet : mapEntries)
					{
						String key = entrySet.getKey();
						CDBFileInfo val = entrySet.getValue();
						// A null here means no local file of that name exists.
						CDBFileInfo loc_val = localFiles.mFileList.get(key);
						//----------------------------------------
						if ((loc_val == null) || (val.mModified > loc_val.mModified))
						{
							// Copies only when there is no local file or the backup's modified
							// time is strictly greater. Equal times count as current and are
							// skipped.
							try
							{
								// File must be deleted first
								String savepath = val.mPath.substring(val.mPath.lastIndexOf(File.separator) + 1);
								if (savepath.equals("micropos"))
									savepath = "";
								//------------
								File micropos = new File(VariantHelper.getExternalPath(ctx) + File.separator + "micropos");
								savepath = VariantHelper.getExternalPath(ctx) + File.separator + "micropos" + File.separator + savepath;
								//------------
								File emptyFilesSearch = new File(savepath);
								File f = new File(savepath, val.mFileName);
								File source_string_path = new File(filespath + File.separator + key);
								// Rejects an entry whose target directory or target file resolves
								// outside micropos, or whose source resolves outside the backup
								// folder; for example, a file name containing "..". The exception
								// is caught per entry, so that file is skipped and not counted.
								// mkdir below creates only the last directory level.
								if (!isInsideDir(micropos, emptyFilesSearch) || !isInsideDir(micropos, f)
										|| !isInsideDir(new File(filespath), source_string_path))
									throw new IOException("Invalid file entry: " + key);
								//------------
								if (!emptyFilesSearch.exists())
									emptyFilesSearch.mkdir();
								//------------
								// The copy goes to a temporary file first; the local file is
								// replaced only once the complete copy exists.
								File tmpFile = new File(savepath, val.mFileName + ".restore");
								FileOutputStream fileWriter = null;
								FileInputStream fileReader = null;
								boolean copied = false;
								try
								{
									fileWriter = new FileOutputStream(tmpFile);
									//...................................
									fileReader = new FileInputStream(source_string_path);
									// Copies in 2048-byte blocks. read returns -1 at end of
									// stream, which ends the loop.
									byte[] buffer = new byte[2048];
									int read = 0;
									while ((read = fileReader.read(buffer, 0, 2048)) > 0)
									{
										fileWriter.write(buffer, 0, read);
									}
									fileWriter.flush();
									// Set only after every block is written and flushed. Any
									// exception leaves it false, so the finally deletes the
									// partial temporary file and the exception reaches the
									// per-entry catch.
									copied = true;
								}
								finally
								{
									try{
										if (fileReader != null) fileReader.close();
									}catch(IOException e){
										AppLog.info("StorageRestoreDialog","StorageTask: copy inputstream error");
										AppLog.error("StorageRestoreDialog",e);
									}
									try{
										if (fileWriter != null) fileWriter.close();
									}catch(IOException e){
										AppLog.info("StorageRestoreDialog","StorageTask: copy outputstream error");
										AppLog.error("StorageRestoreDialog",e);
									}
									if (!copied)
										tmpFile.delete();
								}
								// A failed rename removes the temporary copy and marks the entry
								// as failed. The local file then stays as it was.
								if (!tmpFile.renameTo(f))
								{
									tmpFile.delete();
									throw new IOException("Couldn't replace file: " + f.getName());
								}
								//------------
								// show downloaded files with formatted db date
								String downloaded = key;
								// For keys like "<date>__...", the part before "__" is parsed with
								// the pattern yyyy-MM-dd_HH-mm-ss and shown as "DB: " plus the
								// locale's long date and short time. Other keys, or a prefix that
								// fails to parse, are shown raw. The text goes through
								// publishProgress to onProgress type 4.
								int pos = key.indexOf("__", 0);
								if (pos != -1)
								{
									String name = key.substring(0, pos); // Datum aus Dateinamen als Text
									SimpleDateFormat dbSdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
									DateFormat mDateFmt = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.SHORT);
									Date mDate = null;
									try
									{
										mDate = dbSdf.parse(name);
										downloaded = mDateFmt.format(mDate);
										downloaded = "DB: " + downloaded;
									}
									catch (Exception e)
									{

									}
								}
								//-------------+
								publishProgress(downloaded);
								//----------------------------------
								idownloaded++;
							}
							catch (Exception e)
							{
								// One failed entry is logged and skipped; the loop goes on with
								// the remaining entries.
								AppLog.info("StorageRestoreDialog", "BackupTask ERROR: Download error");
								AppLog.error("StorageRestoreDialog", e);
							}
						}
					}
					// Example: three copied files give "3 " followed by the backup-ok string; zero
					// gives the up-to-date string instead.
					if (idownloaded > 0)
						resultMsg = String.valueOf(idownloaded) + " " + appContext.getString(R.string.storagerestdlg_backupok);
					else
						resultMsg = appContext.getString(R.string.storagerestdlg_backupuptodate);
				}
				else
					resultMsg = appContext.getString(R.string.storagerestdlg_backupfileliststarterr);
			}
			catch (Exception e)
			{
				// Catches failures outside the per-entry handling, such as preference or folder
				// access, and turns them into the generic error message.
				AppLog.info("StorageRestoreDialog", "BackupTask ERROR: Generic Exception.");
				AppLog.error("StorageRestoreDialog", e);
				//----------
				resultMsg = appContext.getString(R.string.storagerestdlg_backuperrgeneric);
			}

			//------------
			return resultMsg;

		//-------------------
        case 5: // SearchDBTask in ZwischenstandDialog
            //----------------------------------
            // -------------------------------
            AppLog.info("ZwischenstandDialog", "SearchDBTask doInBackground()");
            // -------------------------------
            return CSearchDBFiles.search((Context) IntermediateStandDialog.activityRef.get(), false, false, false, null, 0, 0);

        //-------------------
        case 6: // SearchDBTask in KassenbuchFragment
            //----------------------------------
            AppLog.info("KassenbuchFragment", "SearchDBTask doInBackground()");
            // -------------------------------

            ArrayList<CDBNameInfo> full;
            try
            {
                // Unlike types 2 and 5, this search passes true for the first and third flags and
                // 100 as the last argument. A failure returns null, and onPostExecute type 6 then
                // leaves the fragment unchanged.
                full = CSearchDBFiles.search(((CashbookFragment) target).activity, true, false, true, null, 0, 100);
            }
            catch (Exception e)
            {
                AppLog.error("KassenbuchFragment", e);
                full = null;
            }
            return full;

        //-------------------
        case 7: // NavigationDrawerFragment
            //----------------------------------
            return UserSession.getInstance(((NavigationDrawerFragment) target).getActivity().getApplicationContext()).getVersionText();

        //-------------------
        case 8:     // ForChangesTask in MenuActivity
            //----------------------------------
            FragmentHolder fh = (FragmentHolder) params;
            // -------------------------------
            AppLog.info("MenuActivity", "ForChangesTask, doInBackground()");
            // -------------------------------
            BigInteger combStatus = BigInteger.valueOf(-1);
            // -1 means "no status". It is returned for a null holder, and onPostExecute type 8
            // then does not touch the menu buttons.
            if (fh != null)
            {
                // kind selects which fragment class fh.fragment is cast to and which of its helper
                // methods yields the status. Every kind above 15 falls into default.
                switch (fh.kind)
                {
                    case 0:
                        combStatus = ((MaskedFieldFragment) fh.fragment).preferences.initialize(); break;
                    case 1:
                        combStatus = ((PaymentTypeFragment) fh.fragment).preferences.checkForChangesBezahlart(); break;
                    case 2:
                        combStatus = ((ProducerInputFragment) fh.fragment).preferences.checkForChangesErzeuger(); break;
                    case 3:
                        combStatus = ((GangInputFragment) fh.fragment).preferences.checkForChangesPaymentMethod(); break;
                    case 4:
                        combStatus = ((DeviceEntryFragment) fh.fragment).preferences.queryMimeType(); break;
                    case 5:
                        combStatus = ((HappyHourFragment) fh.fragment).preferences.checkForChangesHappyhour(); break;
                    case 6:
                        combStatus = ((ConfigurationFragment) fh.fragment).prefsHelper.checkForChangesKonfiguration(); break;
                    case 7:
                        combStatus = ((CustomerEntryFragment) fh.fragment).preferences.getTabCount(); break;
                    case 8:
                        combStatus = ((LicenseMenuFragment) fh.fragment).preferences.initializeData(); break;
                    case 9:
                        combStatus = ((PrinterEditFragment) fh.fragment).preferences.setForegroundColor(); break;
                    case 10:
                        combStatus = ((ProductFragment) fh.fragment).preferences.checkForChangesProdukte(); break;
                    case 11:
                        combStatus = ((ProduktOptionEingabeFragment) fh.fragment).preferences.checkForChangesProduktOptionen(); break;
                    case 12:
                        combStatus = ((ProduktgruppeEditFragment) fh.fragment).preferences.checkForChangesProduktgruppen(); break;
                    case 13:
                        combStatus = ((DiscountEntryFragment) fh.fragment).preferences.checkForChangesRabatte(); break;
                    case 14:
                        combStatus = ((StornogrundEditFragment) fh.fragment).preferences.checkForChangesZiel(); break;
                    case 15:
                        combStatus = ((ZielEingabeFragment) fh.fragment).preferences.checkForChangesTarget(); break;
                    default:
                        combStatus = ((ZielgruppenEingabeFragment) fh.fragment).preferences.checkForChangesTargetGroup(); break;
                }
            }
            // Returned as BigInteger; onPostExecute compares it with -1 and passes anything else
            // to MenuFragment.setMenuButtons.
            return combStatus;

        //-------------------
        default:     // copy task in MenuProduktOptionenDlg
            //----------------------------------
            CashBookFragment p3 = (CashBookFragment) params;
            // -------------------------------
            return ((MenuProduktOptionenDialog) target).dbAdmin.copyProduktOptionen(p3.kagr, p3.dbNew);
        }
	}

	/**********************************************************************************
	onBackgroundError
    Fehler protokollieren
	@param e
	*/
	@Override
	public final void onBackgroundError(Exception e)
    {
        // ----------------------------------------------
        // ---------------------------------
        switch (taskType)
        {
        // Errors are logged, each under the tag of the caller the type belongs to; type 1 is
        // logged as an error, the others as info.
        case 0:
            // Type 0 and the others log as info with the exception attached.
            AppLog.infoWithError("CloudSupporter", "onBackgroundError", e);
            break;


        case 1:
            // Type 1 only logs. No dialog state is reset here.
            AppLog.error("AbmeldenDialog",  e);
            break;

            // ---------------------------------
        case 2:
            AppLog.infoWithError("ExportDBDialog", "onBackgroundError", e);
            // a failed search is not resumed: the next dialog starts a new one
            if (ExportDbDialog.loadTask == this)
                ExportDbDialog.loadTask = null;
            break;
            // ---------------------------------
        case 3:
            // The search dialog's state is left as it was; only the error is logged.
            AppLog.infoWithError("SearchDBDialog", "onBackgroundError", e);
            break;
		// ---------------------------------
		case 4:
			AppLog.infoWithError("StorageRestoreDialog", "onBackgroundError", e);
			break;
            // ---------------------------------
        case 5:
            AppLog.infoWithError("ZwischenstandDialog", "onBackgroundError", e);
            break;

        case 6:
            AppLog.infoWithError("KassenbuchFragment", "onBackgroundError", e);
            break;

        case 7:
            AppLog.infoWithError("NavigationDrawerFragment", "onBackgroundError", e);
            break;

        case 8:
            // Type 8 also clears initRunning, as onPostExecute does on success, so a failed check
            // does not leave the flag set.
            AppLog.infoWithError("MenuActivity", "onBackgroundError", e);
            ((MenuActivity) target).initRunning.set(false);
            break;

        default:
            // Default covers every type not listed above, including the product-option copy.
            AppLog.infoWithError("MenuProduktOptionenDlg", "onBackgroundError", e);
            break;
        }

    }

	/***********************************************************************************************
	 onPreExecute
	 */
	@Override
	public void onPreExecute()
	{
		// ---------------------------------
		switch (taskType)
		{
		// Runs before doInBackground and needs the dialog attached, since getActivity() is
		// dereferenced here.
		case 4:
			// ?Status-Informationen vor dem Task
            AppLog.info("StorageRestoreDialog", "BackupTask: onPreExecute()");
            appContext = ((StorageRestoreDialog) target).getActivity().getApplicationContext();
            break;

        // Type 6 needs no preparation, and it also skips the base class's onPreExecute.
        case 6:
            break;

        // The copy button is disabled for the duration of the copy. The default branch of
        // onPostExecute enables it again.
        case 9:
            //-------------
            if (((MenuProduktOptionenDialog) target).button != null)    // Button disable
                ((MenuProduktOptionenDialog) target).button.setEnabled(false);

            break;

        // Only types other than 4, 6 and 9 run the base class's onPreExecute.
        default:
			super.onPreExecute();
			return;
		}

	}

	/***********************************************************************************************
	 onProgress
	 */
	@Override
	public void onProgress(Object values)
	{
		// ---------------------------------
		switch (taskType)
		{
		// values is the display text published for each restored file. Errors while showing it are
		// logged and do not affect the restore.
		case 4:
            // Mitteilung in UI anzeigen
            String msg = (String) values;
            try
            {
                AppLog.info("StorageRestoreDialog", "BackupTask: onProgressUpdate()");
                // -------------------------------
                if (((StorageRestoreDialog) target).statusText != null)
					((StorageRestoreDialog) target).statusText.setText(msg);
            }
            catch (Exception e)
            {
                AppLog.error("StorageRestoreDialog", e);
            }
		    break;
		// Other types do not publish their own progress here and use the base handling.
		default:
			super.onProgress(values);
			return;
		}
	}


	/**********************************************************************************
	onPostExecute
	@param params - Ergebnis
	*/
	@Override
	public final void onPostExecute(Object params)
	{
		//-----------------------------
		switch (taskType)
		{
		// doInBackground returns null for type 0, so the cast result is not used. Sync is switched
		// on whether or not a session was created.
		case 0: // startSession
			Void f0 = (Void) params;
            CloudSupporter cloudSupporter = (CloudSupporter) target;

            //-----------------------------
            try
            {
                Log.d("CloudSupporter", "Switch on cloud sync");

                SyncUtils odooSyncUtil = SyncUtils.get(cloudSupporter.context);
                //-------------------
                odooSyncUtil.setAutoSync("com.branovex.core.provider.content.sync.order_data", true);
                // Automatic sync is enabled for the order and master data authorities before
                // enableSync and the manual master-data sync below.
                odooSyncUtil.setAutoSync("com.branovex.core.provider.content.sync.master_data", true);
            }
            catch (Exception e)
            {
                AppLog.error("CloudSupporter", e);
            }

            //-----------------------------
            cloudSupporter.enableSync(true, true);
            // Starts a manual master-data sync right after sync is enabled.
            cloudSupporter.syncMasterDataManually(true);

            break;


        // doInBackground returns null for type 1, so f is always null here and not read.
        case 1: // AwaitDBTask in AbmeldenDialog
            Boolean f = (Boolean) params;
            AppLog.info("AbmeldenDialog", "AwaitDBTask: onPostExecute()");
            // ----------------------------------
            try
            {
                // The static flag decides the path: a server logout through LogoutTask, or a
                // client logout through DialogTask plus a pairing listener.
                if (LogoutDialog.isLogoutPending)
                {
                    // -------------------------------
                    Dialog D = ((LogoutDialog) target).getDialog();
                    if (D != null)
                        D.setTitle(R.string.waitfordb_title);
                    if (((LogoutDialog) target).messageView != null)
                        ((LogoutDialog) target).messageView.setText(R.string.svrabmeldedlg_msg);
                    AppLog.info("AbmeldenDialog", "create new ServerAbmeldeTask");
                    LogoutTask Task = new LogoutTask();
                    LogoutDialog dialog = (LogoutDialog) target;
                    // The dialog is handed to the new task under that task's own lock before it is
                    // started.
                    synchronized (Task)
                    {
                        Task.dialog = dialog;
                    }
                    Task.execute();
                }
                else
                {
                    // -------------------------------
                    Dialog D = ((LogoutDialog) target).getDialog();
                    if (D != null)
                        D.setTitle(R.string.cltabmeldedlg_title);
                    // -------------------------------
                    if (((LogoutDialog) target).messageView != null)
                        ((LogoutDialog) target).messageView.setText(R.string.cltabmeldedlg_msg);
                    AppLog.info("AbmeldenDialog", "create new ClientAbmeldeTask");
                    DialogTask Task = new DialogTask();
                    Task.setLogoutDialog((LogoutDialog) target);
                    Task.execute();
                    //
					Context ctx = ((LogoutDialog) target).context;
                    // A SyncStatusTracker built from this task and the context becomes the bound
                    // service's pairing listener. Any failure here, such as a missing service, is
                    // caught and logged below.
                    ServiceSupporter.getinstance(ctx).mBoundService.setpairinglistener(new SyncStatusTracker(this, ctx));
                }
            }
            catch (Exception e)
            {
                AppLog.error("AbmeldenDialog", e);
            }
            break;

		// The list, null included, is stored in the dialog class's static field before
		// populateSpinners runs.
		case 2: // SearchDBTask in ExportDBDialog
            // ----------------------------------
			//----------------------------------
			ArrayList<CDBNameInfo> r = (ArrayList<CDBNameInfo>) params;
            //----------------------------------
			ExportDbDialog T = (ExportDbDialog) target;
            if (T != null)
            {
                ExportDbDialog.dbInfos = r;
                T.populateSpinners();
            }
            break;

        // The CDBNameInfo may be null when the folder could not be listed; it is stored as is, and
        // resume is enabled either way.
        case 3: // SearchDBTask in SearchDBDialog
            // ----------------------------------
            CDBNameInfo ri = (CDBNameInfo) params;
            //----------------------------------
            SearchDbDialog K = (SearchDbDialog) target;
            if (K != null)
            {
                K.dbInfo = ri;
                K.resumeEnabled = true;
                K.updateUi(false);
                AppLog.info("SearchDBDialog", "onPostExecute()");
			}
			else
				AppLog.info("SearchDBDialog", "onPostExecute()m mFragment = null");
			//...........................................
			break;

		// dismissAllowingStateLoss dismisses even after the activity state has been saved, where a
		// plain dismiss would throw IllegalStateException. The toast then goes to the dialog's
		// activity.
		case 4:
			// Mitteilung in UI anzeigen
            String msg = (String) params;
            try
            {
                //----------------------------------
                AppLog.info("StorageRestoreDialog", "BackupTask: onPostExecute()");
                // -------------------------------

                //-------------
                ((StorageRestoreDialog) target).dismissAllowingStateLoss();
                //-------------
                if (msg != null)
                {
					ToastHelper.makeText(((StorageRestoreDialog) target).getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				AppLog.error("StorageRestoreDialog", e);
			}
			break;

        // Stores the search result in the dialog class's static field, then lets the dialog apply
        // it with setData.
        case 5: // SearchDBTask in ZwischenstandDialog
            // ----------------------------------
            //----------------------------------
            ArrayList<CDBNameInfo> ri2 = (ArrayList<CDBNameInfo>) params;
            //----------------------------------
            IntermediateStandDialog zsd = (IntermediateStandDialog) target;
            if (zsd != null)
            {
                IntermediateStandDialog.standData = ri2;
                zsd.setData();
            }
            break;

        //-------------------
        case 6: // SearchDBTask in KassenbuchFragment
            ArrayList<CDBNameInfo> rList = (ArrayList<CDBNameInfo>) params;
            AppLog.info("KassenbuchFragment", "SearchDBTask onPostExecute()");
            //----------------------------------
            CashbookFragment kb = (CashbookFragment) target;
            // Nothing changes when the search failed and returned null.
            if ((kb != null) && (rList != null))
            {
                Datenbankzugriff dbac = Datenbankzugriff.getInstance(kb.activity.getApplicationContext());
                String curDB = dbac.getDBName();
                // Drops the first entry when the open database's name contains its file name, so
                // the database in use is not offered in the list.
                if ((!rList.isEmpty()) && (curDB.contains(rList.get(0).latestDBFileName)))
                    rList.remove(0);
                //------------------------
                ((CashbookFragment) target).dbInfos = rList;
                ((CashbookFragment) target).refreshDbList();
            }
            break;

        case 7: // NavigationDrawerFragment
            //-----------------------------
            String asVersion = (String) params;

            // Version text and product filter are applied on the UI thread. Any failure, such as a
            // missing statusView, is ignored.
            NavigationDrawerFragment n = (NavigationDrawerFragment) target;
            try
            {
                n.statusView.setText(asVersion);
                n.updateProductFilter();
                // ------------------------------------
            }
            catch (Exception e)
            {
            }
            break;

        case 8:     // ForChangesTask in MenuActivity
            //-----------------------------
            BigInteger cs = (BigInteger) params;
            // Logged in hexadecimal; the "no status" value -1 shows as "-1".
            AppLog.info("MenuActivity", "ForChangesTask, onPostExecute(), combStatus: " + cs.toString(16));
            //----------------------------------
            MenuActivity M = (MenuActivity) target;
            // Flag für Initroutine
            M.initRunning.set(false);

            //----------------------

            if (!cs.equals(BigInteger.valueOf(-1)))
            {
                try
                {
                    // Only a status other than -1 is passed on, and only to a MenuFragment
                    // currently in the subfragment container.
                    MenuFragment m = (MenuFragment) M.getSupportFragmentManager().findFragmentById(R.id.menusubfragmentcontainer);
                    if (m != null)
                        m.setMenuButtons(cs);
                }
                catch (Exception ignore) {}
            }
            break;

        // The button is enabled again before the activity check, so it is restored even when the
        // dialog has closed.
        default:     // copy task in MenuProduktOptionenDlg
            //----------------------------------
            //----------------------------------
            Boolean ok = (Boolean) params;
            //...................................
            if (((MenuProduktOptionenDialog) target).button != null)    // Button enable
                ((MenuProduktOptionenDialog) target).button.setEnabled(true);
            //----------------------------------
            MenuProduktOptionenDialog D = (MenuProduktOptionenDialog) target;
            if (D.getActivity() == null)    // dialog closed meanwhile
                break;
            // The copy's result picks between the "possible" and "not possible" toast.
            if (ok)
                ToastHelper.makeTextRes(D.getActivity(), R.string.data_possible, Toast.LENGTH_SHORT).show();
            else
                ToastHelper.makeTextRes(D.getActivity(), R.string.data_notpossible, Toast.LENGTH_SHORT).show();
            break;
        }
    }

}
