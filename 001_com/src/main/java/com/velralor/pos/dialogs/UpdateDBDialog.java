/*
 * Runs a background task behind a non-cancelable progress dialog that copies master-data tables
 * between the running database and a temporary database, in one of two directions. Loading first
 * checks that each table pair ends in the same column name, then empties each tmp table and copies
 * the run rows whose aktiv value is at least 2. Committing attaches both files to one connection,
 * finds changed rows per table with UNION ALL / GROUP BY / HAVING COUNT(*) = 1 diff queries,
 * applies updates and inserts through SharedSQLiteDatabase command sequences, and records each tmp
 * id against its new run id in per-table maps for a later foreign-key pass. The static table array
 * is the shared state: each table named as a foreign key's primary table appears before the tables
 * that reference it, so its id map is filled first. POSService.mDBLock is set when loading starts,
 * and the result reaches the hosting activity through OnDialogClickListener.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.CloudSupporter;
import com.velralor.pos.R;
import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CPrinterAddress;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.CreateTable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MultiSelectListPreference;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.UpdateTableData;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.drakeet.support.toast.ToastCompat;

public class UpdateDBDialog extends DialogFragment
{
	public static final String TAG = "UpdateDBDialog";
	/**
	 * Dialog id handed to the host's onDialogClick, so the host can tell this dialog's result from
	 * others.
	 */
	public static final int TAG_INT = 4935;
	
	/**
	 * Mode values travel through the fragment arguments and then as the task's Integer parameter.
	 */
	public static final int COPY_MODE_REAL_TO_TMP = 1;
	public static final int COPY_MODE_TMP_TO_REAL = 2;
	
	public static final String BUNDLE_COPY_MODE = "copy_mode";
	
	/**
	 * Literal labels written into a TableName column by the diff queries, marking which attached
	 * database a row came from.
	 */
	private static final String RUN_TABLE_IDENTIFIER = "runTable";
	private static final String TMP_TABLE_IDENTIFIER = "tmpTable";
	
	/**
	 * Both views are bound in onCreateDialog and written only by updateProgress.
	 */
	private ProgressBar	mProgressBar;
	
	private TextView	mProgressMsg;
	
	/**
	 * Set in onAttach and cleared in onDetach and taskFinished, so a result is delivered at most
	 * once.
	 */
	private OnDialogClickListener mListener;
	
	/**
	 * Describes one tmp/run table pair and how the commit treats it; every instance lives in the
	 * static array below, so the id map is shared between runs.
	 */
	private static class TableInfo
	{
		public final String mTmpTableName;
		public final String mRunTableName;
		public final String mAktivColumn;
		/**
		 * Columns that the update diff compares; the insert diff leaves them out of its GROUP BY,
		 * so a change only here updates the run row in place.
		 */
		public final Set<String> mUpdateColumns;
		public final Uri mUri;
		/**
		 * Passed as SQLArgs.info when the table's command sequence is closed; the value -1 means
		 * no SQLArgs are sent.
		 */
		public final int mActionInfo;
		/**
		 * Maps a tmp row id to the id its copy got when inserted into the run table; null when the
		 * constructor was told not to keep the mapping.
		 */
		public Hashtable<Long, Long> mPrimaryKeyMap;
		public final ForeignKey[] mForeignKeys;
		public final String mCircularColumn; //self reference column of the table
		/**
		 * A change to this table cancels the HH alarms once and sets them again after the commit.
		 */
		public final boolean mTriggerHH;
		/**
		 * When above zero, run rows with this aktiv value are set to 2 before loading and are left
		 * out of the insert diff.
		 */
		public final int mAktivColumnModifyValue;
		/**
		 * Extra SQL condition appended to the copy and diff queries on the run side.
		 */
		public final String mFilter;
		
		public TableInfo(String mTmpTableName, String mRunTableName, String mAktivColumn, Set<String> mUpdateColumns, Uri uri, int actionInfo, boolean savePrimaryIdMapping, ForeignKey[] fk, String circularColumn, boolean triggerHH, int aktivColumnModifyValue, String filter )
		{
			this.mTmpTableName = mTmpTableName;
			this.mRunTableName = mRunTableName;
			this.mAktivColumn = mAktivColumn;
			this.mUpdateColumns = mUpdateColumns;
			this.mUri = uri;
			this.mActionInfo = actionInfo;
			
			// Only tables with a map can have their new ids looked up by foreign keys or collected
			// into SQLArgs.idArray.
			if(savePrimaryIdMapping)
			{
				this.mPrimaryKeyMap = new Hashtable<>();
			}
			else
			{
				this.mPrimaryKeyMap = null;
			}
			
			this.mForeignKeys = fk;
			this.mCircularColumn = circularColumn;
			this.mTriggerHH = triggerHH;
			this.mAktivColumnModifyValue = aktivColumnModifyValue;
			this.mFilter = filter;
		}
	}
	
	/**
	 * Order is significant: for example erzeugerstandort (index 7) follows printer and geraete,
	 * and produkte (index 10) follows all five of its referenced tables, so referenced rows are
	 * inserted and mapped before referencing rows are adjusted. There are 21 entries, which sets
	 * the progress steps.
	 */
	private static final TableInfo[] mTableInfo =
	{
		new TableInfo("printer_tmp","printer","pr_aktiv",CreateTable.printerNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRINTER,104, true, null, null, false, 0, null),
		new TableInfo("geraete_tmp","geraete","g_aktiv",CreateTable.geraeteNotUpdateCol, null,113, true, null, null, false, 0, null),
		new TableInfo("stornogrund_tmp","stornogrund","sg_aktiv",CreateTable.stornogrundNotUpdateCol, Datenbankzugriff.CONTENT_URI_STORNOGRUND,110, false, null, null, false, 0, null),
		new TableInfo("rabatte_tmp","rabatte","ra_aktiv",CreateTable.rabatteNotUpdateCol, Datenbankzugriff.CONTENT_URI_RABATTE,105, true, null, null, false, 0, null),
		new TableInfo("bezahlart_tmp","bezahlart","ba_aktiv",CreateTable.bezahlartNotUpdateCol, Datenbankzugriff.CONTENT_URI_BEZAHLART,106, false, null, null, false, 0, null),
		new TableInfo("gang_tmp","gang","g_aktiv",CreateTable.gangNotUpdateCol, Datenbankzugriff.CONTENT_URI_GANG,107, false, null, null, false, 0, null),
		new TableInfo("produktgruppen_tmp","produktgruppen","pg_aktiv",CreateTable.produktgruppenNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,101, true, null, null, false, 0, null),
		new TableInfo("erzeugerstandort_tmp","erzeugerstandort","e_aktiv",CreateTable.erzeugerstandortNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,102, true, new ForeignKey[]{new ForeignKey("printer_tmp","_e_printer_id",false),new ForeignKey("geraete_tmp", "_e_geraete_id", false)}, null, false, 0, null),
		new TableInfo("happyhour_tmp","happyhour","hh_aktiv",CreateTable.happyhourNotUpdateCol, null,114, true, null, null, true, 0, null),
		new TableInfo("master_produkt_optionen_tmp","master_produkt_optionen","mpo_aktiv",CreateTable.master_produkt_optionenNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,112, true, null, null, false, 0, null),
		new TableInfo("produkte_tmp","produkte","p_aktiv",CreateTable.produkteNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,100, true, new ForeignKey[]{new ForeignKey("produktgruppen_tmp", "_p_produktgruppe_id", false),new ForeignKey("master_produkt_optionen_tmp", "_p_master_produkt_optionen_id", false),new ForeignKey("erzeugerstandort_tmp", "_p_erzeugerstandort_id", false),new ForeignKey("erzeugerstandort_tmp", "_p_erzeugerstandort_sec_id", false),new ForeignKey("happyhour_tmp","_p_happyhour_id",false)}, "_p_happyhour_produkt_id", true, 0, null),
		new TableInfo("produkt_optionen_gruppe_tmp","produkt_optionen_gruppe","pog_aktiv",CreateTable.produkt_optionen_gruppeNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,112, true, new ForeignKey[]{new ForeignKey("master_produkt_optionen_tmp", "_pog_master_produkt_optionen_id", false)}, null, false, 0, null),
		new TableInfo("produkt_optionen_tmp","produkt_optionen","po_aktiv",CreateTable.produkt_optionenNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,112, true, new ForeignKey[]{new ForeignKey("erzeugerstandort_tmp", "_po_erzeugerstandort_id", false),new ForeignKey("produkte_tmp", "_po_hauptprodukt_id", false)}, null, false, 0, null),
		new TableInfo("produkt_optionen_produkt_optionen_gruppe_tmp","produkt_optionen_produkt_optionen_gruppe","popog_aktiv",CreateTable.produkt_optionen_produkt_optionen_gruppeNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,112, true, new ForeignKey[]{new ForeignKey("produkt_optionen_tmp", "_popog_produkt_optionen_id", false),new ForeignKey("produkt_optionen_gruppe_tmp", "_popog_produkt_optionen_gruppe_id", true)}, null, false, 0, null),
		new TableInfo("ziel_gruppen_tmp","ziel_gruppen","zg_aktiv",CreateTable.ziel_gruppenNotUpdateCol, Datenbankzugriff.CONTENT_URI_ZIEL, 109, true, new ForeignKey[]{new ForeignKey("erzeugerstandort_tmp", "_zg_erzeugerstandort_id", false)}, null, false, 0, null),
		new TableInfo("ziel_tmp","ziel","z_aktiv",CreateTable.zielNotUpdateCol, Datenbankzugriff.CONTENT_URI_ZIEL, 108, true, new ForeignKey[]{new ForeignKey("ziel_gruppen_tmp", "_z_ziel_gruppe", false)}, null, false, 0, null),
		new TableInfo("konfiguration_tmp","konfiguration", null, CreateTable.konfigurationNotUpdateCol, null,103, false, null, null, false, 0, null),
		new TableInfo("user_tmp","user", "u_aktiv", CreateTable.userNotUpdateCol, Datenbankzugriff.CONTENT_URI_USER, 111, false, null, null, false, 0, null),
		new TableInfo("kunden_tmp","kunden", "k_aktiv", CreateTable.kundenNotUpdateCol, Datenbankzugriff.CONTENT_URI_KUNDEN, 115, true, new ForeignKey[]{new ForeignKey("rabatte_tmp","_k_discount_id",false)}, null, false, 4, null),
		new TableInfo("produkt_variant_tmp","produkt_variant", "pv_aktiv", CreateTable.produkt_variantenNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 116, true, null, null, false, 0, null),
		new TableInfo("produkt_variant_produkt_tmp","produkt_variant_produkt", "pvp_aktiv", CreateTable.produkt_varianten_produktNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 116, true, new ForeignKey[]{new ForeignKey("produkt_variant_tmp","_pvp_produkt_variant_id",true),new ForeignKey("produkte_tmp", "_pvp_produkt_id", false)}, null, false, 0, null),
	};
	
	private static class ForeignKey
	{
		/**
		 * Matched against TableInfo.mTmpTableName to find the referenced table and its id map.
		 */
		public final String mPrimaryTable;
		public final String mForeignKeyName;
		/**
		 * When true, adjustForeignKeys also writes the referenced run row's _id back with the same
		 * value, which puts an update of the primary table into the current command sequence.
		 */
		public final boolean mM2MPrimaryTableUpdate;
		
		public ForeignKey(String mPrimaryTable, String mForeignKeyName, boolean mM2MPrimaryTableUpdate) {
			this.mPrimaryTable = mPrimaryTable;
			this.mForeignKeyName = mForeignKeyName;
			this.mM2MPrimaryTableUpdate = mM2MPrimaryTableUpdate;
		}
	}
	
	/**
	 * Receives a percentage from the background thread; the task turns it into a progress
	 * publication.
	 */
	public interface OnUpdateDBProgressListener
    {
        void OnUpdateDBProgress(int progress);
    }
	
	/**
	 * Takes the copy mode and returns whether the copy succeeded; it holds its fragment until
	 * onPostExecute.
	 */
	public static class UpdateDBTask extends AdvancedAsyncTask<Integer, Void, Boolean>
	{
		private UpdateDBDialog mFragment;
		
		/**
		 * Written on the background thread before publishing and read on the UI thread in
		 * onProgress, because the progress publication carries no payload.
		 */
		int mProgress=0;
		
		private OnUpdateDBProgressListener mUpdateProgressListener = new OnUpdateDBProgressListener()
		{
			@Override
			public void OnUpdateDBProgress(int progress)
			{
				mProgress=progress;
				publishProgress(null);
			}
		};

        /**
         * Background exceptions are only logged here.
         */
        @Override
        protected void onBackgroundError(Exception e)
        {
            FileLogger.d(TAG,"onBackgroundError",e);
        }

        void setFragment(UpdateDBDialog frag)
		{
			mFragment = frag;
		}
		
		@Override
		protected Boolean doInBackground(Integer param)
		{
			FileLogger.d(TAG,"UpdateDBTask doInBackground()",new Object[0]);
			
			boolean result = false;
			int mode = param.intValue();
			boolean isCloudServer = orderup.isCloudSupported(mFragment.getActivity());
			
			if(mode == COPY_MODE_REAL_TO_TMP)
			{
				result = copyRealToTmp();
			}
			else if(mode == COPY_MODE_TMP_TO_REAL)
			{
				result = copyTmpToReal(isCloudServer);
				// The lock taken when loading started is cleared after a commit whatever its
				// result.
				POSService.mDBLock=0;//release the DB lock
			}

			return Boolean.valueOf(result);
		}
		
		/**
		 * Builds a one-off TableInfo that compares only pr_addr and asks for rows from both sides,
		 * so a printer whose address changed yields two rows with the same _id. Either order ends
		 * with old = run address and new = tmp address; for example run A and tmp B for printer 5
		 * gives CPrinterAddress(A, B). A printer present on one side only ends with a null old
		 * address. Every collected pair is then passed to changeAddressEntirePrinterQueue.
		 * Exceptions are logged and not reported as failure.
		 */
		private void checkPrinterAddressChanges(SQLiteDatabase tmpDB)
		{
			try
			{
				TableInfo toCheck = new TableInfo("printer_tmp","printer","pr_aktiv",new HashSet<>(Arrays.asList(new String[] {"pr_addr"})), null,0,false, null, null, false, 0, null);

				Cursor cursor = tableDiffForUpdate(tmpDB,toCheck,true);

				if(cursor.moveToFirst())
				{
					ContentValues cv;
					HashMap<Long,CPrinterAddress> pAddr = new HashMap<>();
					do
					{

						//create a ContentValues of the printer row
						cv = new ContentValues();
						cursorRowToContentValuesEx(cursor, cv);

						Long id = cv.getAsLong("_id");

						CPrinterAddress entry = pAddr.get(id);

						if(entry == null)
						{
							//first row of this printer -> entry to hashmap with the new address
							pAddr.put(id,new CPrinterAddress(null,cv.getAsString("pr_addr")));
						}
						else if(TMP_TABLE_IDENTIFIER.equals(cv.getAsString("TableName")))
						{
							//second row is the tmp row -> the first row held the old address
							pAddr.put(id,new CPrinterAddress(entry.mNewAddress,cv.getAsString("pr_addr")));
						}
						else
						{
							//second row of this printer -> set the old address
							entry.mOldAddress = cv.getAsString("pr_addr");
						}
					}while(cursor.moveToNext());

					for(Map.Entry<Long,CPrinterAddress> entry  : pAddr.entrySet())
					{
						CPrinterAddress value = entry.getValue();
						ServiceStatesDBOpenHelper.getinstance(mFragment.getActivity().getApplicationContext()).changeAddressEntirePrinterQueue(value.mOldAddress,value.mNewAddress);
					}
				}

				cursor.close();

			}
			catch(Exception e)
			{
				FileLogger.e(TAG, e);
			}


		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			FileLogger.d(TAG, "UpdateDBTask onPostExecute() result: " + result,	new Object[0]);

            mFragment.taskFinished(result.booleanValue());
            mUpdateProgressListener=null;
            mFragment=null;
		}

		@Override
		protected void onProgress(Void param)
		{
			if(mFragment != null)
			{
				mFragment.updateProgress(mProgress);
			}
			else
			{
				FileLogger.d(TAG,"onProgressUpdate() mFragment=null",new Object[0]);
			}
		}

		private boolean copyRealToTmp()
		{
			DatenbankzugriffLokalAdmin.destroySingleton();
			
			SQLiteDatabase tmpDB=null;
			
			try
			{
				tmpDB = SQLiteDatabase.openDatabase(orderup.DATENBANK_NAME_AND_PATH_TMP,null,SQLiteDatabase.OPEN_READWRITE);

                //wrong file size of tmpDB? -> tmpDB maybe corrupted
                File f = new File(orderup.DATENBANK_NAME_AND_PATH_TMP);
                long fs = f.length();

                FileLogger.d(TAG, "TMP DB file size: " + fs,new Object[0]);

                //create new TMP DB
                if( (fs <  50000) &&
                    (!PreferenceManager.getDefaultSharedPreferences(mFragment.getActivity().getApplicationContext()).getBoolean("pref_DisableDemoMode",false))
                  )
                {
                    FileLogger.d(TAG,"TMP DB created new",new Object[0]);

					DatenbankzugriffLokalAdmin.getInstance(mFragment.getActivity().getApplicationContext()).KonfigLoeschen();

					DatenbankzugriffLokalAdmin.destroySingleton();
                }

            }
			catch(Exception e)
			{
				// Only an open failure lands here; the second try block has its own finally.
				if(tmpDB != null)
				{
					tmpDB.close();
				}
				return false;
			}

			try
			{
				Datenbankzugriff instance = Datenbankzugriff.getInstance(mFragment.getActivity().getApplicationContext());
				String run_db_path = instance.getDBName();
				
	    		//compare the last column in both tables to avoid incompatible database structure 
				for(TableInfo info : mTableInfo)
	    		{
					Cursor runCursor = instance.getSharedReadableDB().rawQuery("SELECT * FROM " + info.mRunTableName + " LIMIT 1",null,null);
					Cursor tmpCursor = tmpDB.rawQuery("SELECT * FROM " + info.mTmpTableName + " LIMIT 1",null);
					
					int runCol = runCursor.getColumnCount();
					int tmpCol = tmpCursor.getColumnCount();
					String runName = runCursor.getColumnName(runCol - 1);
					String tmpName = tmpCursor.getColumnName(tmpCol - 1);
					
					if(!runName.equals(tmpName))
					{
						runCursor.close();
						tmpCursor.close();
						DatenbankzugriffLokalAdmin.getInstance(mFragment.getActivity().getApplicationContext()).KonfigLoeschen();
						return false;
					}
					
					runCursor.close();
					tmpCursor.close();
	    		}
				
	    		//attach tmp DB
				tmpDB.execSQL("attach database ? as tmpDB",new String[]{orderup.DATENBANK_NAME_AND_PATH_TMP});
				
				//attach run DB
				tmpDB.execSQL("attach database ? as runDB",new String[]{run_db_path});
				
				int counter = 0;
				
				for(TableInfo info : mTableInfo)
	    		{
	    			String sql;

                    //cleanup
					tmpDB.execSQL("delete from " + info.mTmpTableName);
	    			
	    			//import unchanged data
	    			if(info.mAktivColumn != null)
					{
						//set the aktiv value of rows with the modify value to 2
						if(info.mAktivColumnModifyValue > 0)
						{
							SharedSQLiteDatabase db = instance.getSharedDB();
							try
							{
                                db.startcommandsequence();

								ContentValues cv = new ContentValues();
								cv.put(info.mAktivColumn, 2);

								db.update(info.mRunTableName, cv, info.mAktivColumn + "=?", new String[] { String.valueOf(info.mAktivColumnModifyValue) });

                                db.closecomandsequence(null, null);
							}
							catch (Exception e)
							{
								FileLogger.e(TAG,e);
							}
						}
						
						// INSERT ... SELECT * matches columns by position, which relies on both
						// tables having the same column layout.
						sql = "INSERT INTO " + info.mTmpTableName + " SELECT * FROM runDB." + info.mRunTableName + " WHERE " + info.mAktivColumn + ">=" + 2
								+ ( ( info.mFilter != null) ? " AND " + info.mFilter : "");

						tmpDB.execSQL(sql);
	    			}
	    			else
	    			{
	    				// Tables without an aktiv column are copied whole.
	    				sql = "INSERT INTO " + info.mTmpTableName + " SELECT * FROM runDB." + info.mRunTableName
								+ ( (info.mFilter!=null) ? " WHERE " + info.mFilter : "");
	    				tmpDB.execSQL(sql);
	    			}
	    			
					// Reported before counter is incremented, so the first value is 0 and the last
					// is 20/21*100 = 95.
					mUpdateProgressListener.OnUpdateDBProgress((int) (((float)counter / (float)mTableInfo.length) * 100));
	    			
	    			counter++;
	    		}
				
	    		return true;
	    	}
			catch (Exception e)
			{
				FileLogger.e(TAG, e);
				// Clears the lock so a later load is not refused by onCreateDialog.
				POSService.mDBLock=0;//release the DB lock
				return false;
			}
			finally
	    	{
	    		if(tmpDB != null)
	    		{
	    			tmpDB.close();
	    		}
	    	}
		}
		
		/**
		 * Konfiguration types which are never taken over from the tmp table
		 */
		private static boolean isSkippedKonfigurationTyp(String typ)
		{
			// A null type is never skipped.
			return (typ != null) &&
					(typ.equals("ustCounter_prevReceipt") ||
					typ.equals("aes_cashid") ||
					typ.equals("devicetype_devicemac") ||
					typ.equals("tid") ||
					typ.equals("benid") ||
					typ.equals("timeout") ||
					typ.equals("pin") ||
					typ.equals("net_pwd_user") ||
					typ.equals("rksvEnabled") ||
					typ.equals("RechnungNr") ||
					typ.equals("BonNr") ||
					typ.equals("xzBonNr") ||
					typ.equals("StandNr"));
		}
		
		private boolean copyTmpToReal(boolean isCloudServer)
		{
			boolean success = true;
            FileLogger.d(TAG,"copyTmpToReal() Begin",new Object[0]);
			//open the tmp DB
			SQLiteDatabase tmpDB = SQLiteDatabase.openDatabase(orderup.DATENBANK_NAME_AND_PATH_TMP,null,SQLiteDatabase.OPEN_READWRITE);

			//collect db table information about the changed table rows
			ArrayList<UpdateTableData> updateTableDataAll = new ArrayList<>();
			// Tracks whether insideHH is held, so the finally block releases it only when the
			// normal path did not.
			boolean hhLocked = false;

			//start every commit with empty id mappings
			for(TableInfo info : mTableInfo)
			{
				if(info.mPrimaryKeyMap != null)
				{
					info.mPrimaryKeyMap.clear();
				}
			}

			try
			{
				//open the run DB
				Datenbankzugriff instance = Datenbankzugriff.getInstance(mFragment.getActivity().getApplicationContext());
				String run_db_path = instance.getDBName();

				// insideHH is held across the whole table loop and the backlink pass, and released
				// before the alarms are set again.
				if(Datenbankzugriff.insideHH!=null)
				{
					Datenbankzugriff.insideHH.acquire();
					hhLocked = true;
				}

				//attach tmp DB
				tmpDB.execSQL("attach database ? as tmpDB",new String[]{orderup.DATENBANK_NAME_AND_PATH_TMP});
				
				//attach run DB
				tmpDB.execSQL("attach database ? as runDB",new String[]{run_db_path});
	    		
				//compare the printer addresses of the TMP and RUN table to move the printer queue at an address change
				checkPrinterAddressChanges(tmpDB);
				
				boolean updateHH = false;

				int counter = 0;

				SharedSQLiteDatabase db = instance.getSharedDB();

				for (TableInfo info : mTableInfo)
				{
					SQLArgs sqlArgs = null;

					if (info.mActionInfo != -1)
					{
						sqlArgs = new SQLArgs();
						sqlArgs.info = info.mActionInfo;
					}
					//check the difference for updates between the real and tmp tables
					Cursor cursor = tableDiffForUpdate(tmpDB, info, false);

					// A table's updates and inserts share one command sequence, which is opened by
					// whichever comes first and closed once after both.
					boolean usesqdb_command_sequencing = false;

					if(cursor.moveToFirst())
					{
						try
						{
							FileLogger.d(TAG,"startcommandsequence",new Object[0]);
							db.startcommandsequence();
							usesqdb_command_sequencing = true;

							ContentValues cv;
							UpdateTableData updateTableData = new UpdateTableData();
							updateTableData.setTableName(info.mRunTableName);
							ArrayList<Long> updateIds = new ArrayList<>();

							do
							{
								// Column 1 is _id, because the update diff selects TableName, _id
								// and then the update columns.
								long id = cursor.getLong(1);
								String row = DatabaseUtils.dumpCurrentRowToString(cursor);

								if(info.mRunTableName.equals("konfiguration"))
								{
									//no konfiguration updates with cloud support
									if(isCloudServer)
									{
										// continue in a do-while jumps to the moveToNext
										// condition, so a skipped row still advances the cursor.
										continue;
									}

									int typIndex = cursor.getColumnIndex("k_konfigurations_typ");
									if(typIndex != -1)
									{
										String typ = cursor.getString(typIndex);
										if(isSkippedKonfigurationTyp(typ))
										{
											FileLogger.d(TAG, "skip data: " + typ, new Object[0]);
											continue;
										}
									}
								}

								FileLogger.d(TAG, "UPDATE: " + row, new Object[0]);

								updateIds.add(id);

								//count updates in HH
								if( info.mTriggerHH &&
										(updateHH == false) )
								{
									//at least one change must be checked against HH configurations so that the HH alarms are recreated by invoking "AlarmOperations.setAlarms(..)"
									updateHH = true;
									FileLogger.d(TAG,"Alte HH Alarme l\u00f6schen, Update",new Object[0]);
									(new AlarmOperations()).cancelAlarms(mFragment.getActivity().getApplicationContext());
								}

								//create a ContentValues of the TMP row
								cv = new ContentValues();
								cursorRowToContentValuesEx(cursor,cv);

								//remove special fields for local use
								cv.remove("_id");
								cv.remove("TableName");
								cv.remove("odoo_modified_date");

								//adjust foreign keys (excluding "_id" special field)
								adjustForeignKeys(db, cursor, cv, info);

								if(info.mAktivColumn != null)
								{
									//updates must not take over the "aktiv" field from tmp
									cv.remove(info.mAktivColumn);
								}

								//update real row from tmp row
								db.update(info.mRunTableName, cv, "_id=?", new String[] { String.valueOf(id) });
							}while(cursor.moveToNext());

							cursor.close();

							updateTableData.setUpdateData(updateIds);
							updateTableDataAll.add(updateTableData);
						}
						catch(Exception e)
						{
							FileLogger.e(TAG, e);
							success = false;
						}
					}

					cursor.close();

					//do inserts
					Cursor insertCursor = tableDiffForInsert(tmpDB, info);

					//tables without an aktiv column get no inserts
					if(insertCursor.moveToFirst() && (info.mAktivColumn != null))
					{
						try
						{
							if(!usesqdb_command_sequencing)
							{
								FileLogger.d(TAG,"startcommandsequence",new Object[0]);
								db.startcommandsequence();
								usesqdb_command_sequencing = true;
							}

							// Only a table with a self-reference column (here produkte) collects
							// pairs to fix after all its rows are inserted.
							Hashtable<Long, Long> circularTable = null;
							if(info.mCircularColumn != null)
							{
								circularTable = new Hashtable<>();
							}

							UpdateTableData insertTableData = new UpdateTableData();
							insertTableData.setTableName(info.mRunTableName);
							ArrayList<Long> insertIds = new ArrayList<>();

							do
							{
								String tableName = insertCursor.getString(0);
								long id = insertCursor.getLong(2);

								FileLogger.d(TAG,"INSERT: " + DatabaseUtils.dumpCurrentRowToString(insertCursor),new Object[0]);

								if(info.mRunTableName.equals("konfiguration"))
								{
									int typIndex = cursor.getColumnIndex("k_konfigurations_typ");
									if(typIndex != -1)
									{
										String typ = cursor.getString(typIndex);
										if(isSkippedKonfigurationTyp(typ))
										{
											FileLogger.d(TAG, "skip data: " + typ, new Object[0]);
											continue;
										}
									}
								}

								insertIds.add(id);

								//count inserts in HH
								if( info.mTriggerHH &&
									(updateHH == false) )
								{
									//at least one change must be checked against HH configurations so that the HH alarms are recreated by invoking "AlarmOperations.setAlarms(..)"
									updateHH = true;
									FileLogger.d(TAG,"Alte HH Alarme l\u00f6schen, Insert",new Object[0]);
									(new AlarmOperations()).cancelAlarms(mFragment.getActivity().getApplicationContext());
								}

								// A tmp-side row is new or changed outside the update columns, and
								// is inserted as a new run row with its own id.
								if(tableName.equals(TMP_TABLE_IDENTIFIER))
								{
									//create a ContentValues of the TMP table
									ContentValues cv = new ContentValues();
									cursorRowToContentValuesEx(insertCursor,cv);

									//remove special fields for local use
									cv.remove("_id");
									cv.remove("TableName");
									cv.remove("odoo_create_date");
									cv.remove("odoo_modified_date");

									//adjust foreign keys (excluding "_id" special field)
									adjustForeignKeys(db, insertCursor, cv, info);

									// A pk_auto_increment of 0 is dropped so the insert uses the
									// column default. When the column is missing or nonzero, the
									// run row with the same _id first gets a fresh value from
									// getNegSequence, and the tmp value is then inserted on the
									// new row.
									if( cv.containsKey("pk_auto_increment") && (cv.getAsLong("pk_auto_increment").longValue() == 0) )
									{
										cv.remove("pk_auto_increment");
									}
									else
									{
										//assign a new auto_increment value to the run row
										ContentValues cvtmp = new ContentValues();
										cvtmp.put("pk_auto_increment", Long.valueOf(db.getNegSequence()));
										db.update(info.mRunTableName, cvtmp, "_id=?", new String[] { String.valueOf(id) });
									}

									//insert new row into real table
									long newId = db.insert(info.mRunTableName, null, cv);

									//save inserted ID
									if(info.mPrimaryKeyMap != null)
									{
										info.mPrimaryKeyMap.put(id, newId);
									}

									//store circular table information
									if( (info.mCircularColumn != null) && cv.containsKey(info.mCircularColumn) )
									{
										Long circularId = cv.getAsLong(info.mCircularColumn);

										// A positive reference waits for the loop's end, because
										// the referenced row may not be inserted yet. Otherwise
										// the first existing run row whose self-reference equals
										// this tmp id is pointed at the new row.
										if(circularId > 0)
										{
											//save to hashtable as first step (updated later)
											circularTable.put(newId, circularId);
										}
										else
										{
											//point an existing row referencing this id to the new row
											long circularRowId = getCircularRowId(instance.getBackgroundDB(), id, info.mRunTableName, info.mCircularColumn);
											if(circularRowId != -1)
											{
												ContentValues circularCv = new ContentValues();
												circularCv.put(info.mCircularColumn, Long.valueOf(newId));
												db.update(info.mRunTableName, circularCv, "_id=?", new String[] { String.valueOf(circularRowId) });
											}
										}
									}
								}
								else if(tableName.equals(RUN_TABLE_IDENTIFIER))
								{
									//clear bit 2 of the aktiv value of the run row
									ContentValues cvtmp = new ContentValues();
									int value = insertCursor.getInt(insertCursor.getColumnIndex(info.mAktivColumn)) & ~2;
									cvtmp.put(info.mAktivColumn, value);
									db.update(info.mRunTableName, cvtmp, "_id=?", new String[] { String.valueOf(id) });

									adjustForeignKeys(db, insertCursor, null, info);
								}
							}
							while(insertCursor.moveToNext());
							insertCursor.close();

							insertTableData.setUpdateData(insertIds);
							updateTableDataAll.add(insertTableData);

							//update the circular table columns with given reference
							if(circularTable != null)
							{
								Long newCircularPrimaryId;
								ContentValues refId;
								for(Map.Entry<Long, Long> entry : circularTable.entrySet())
								{
									// The value is the tmp id of the referenced row, so this is that
									// row's new run id; the entry key is the new id of the
									// referencing row. Pairs where the referenced row was not
									// inserted in this run are skipped.
									newCircularPrimaryId = info.mPrimaryKeyMap.get(entry.getValue());

									FileLogger.d(TAG, "newCircularPrimaryId: " + newCircularPrimaryId, new Object[0]);

									Long originalCircularPrimaryId = entry.getKey();

									if(newCircularPrimaryId != null && originalCircularPrimaryId != null)
									{
										refId = new ContentValues();
										refId.put(info.mCircularColumn, newCircularPrimaryId);

										// Example: tmp products 10 and 11 are inserted as 50 and
										// 51, with 10 referencing 11. The table holds 50 -> 11 and
										// the map gives 11 -> 51. Row 51 gets a fresh
										// pk_auto_increment, then row 50's column is set to 51. A
										// row referencing itself skips the bump.
										if (newCircularPrimaryId.longValue() != originalCircularPrimaryId.longValue())
										{
											ContentValues bumpAutoIncrement = new ContentValues();
											bumpAutoIncrement.put("pk_auto_increment", Long.valueOf(db.getNegSequence()));

											db.update(info.mRunTableName, bumpAutoIncrement, "_id=?", new String[] { String.valueOf(newCircularPrimaryId) });
										}

										db.update(info.mRunTableName, refId, "_id=?", new String[] { String.valueOf(originalCircularPrimaryId) });
									}
								}
							}
						}
						catch(Exception e)
						{
							FileLogger.e(TAG, e);
							success = false;
						}
					}

					insertCursor.close();

					if(usesqdb_command_sequencing)
					{
						// idArray receives every new id of this table in the map's iteration
						// order, which is unordered.
						if( (sqlArgs != null) && (info.mPrimaryKeyMap != null))
						{
							//collect all new ids of this table
							sqlArgs.idArray = new long[info.mPrimaryKeyMap.size()];

							int pos = 0;
							Long value;
							for(Map.Entry<Long,Long> entry : info.mPrimaryKeyMap.entrySet())
							{
								value = entry.getValue();
								sqlArgs.idArray[pos] = value.longValue();
								pos += 1;
							}
						}

						//now invoke the command sequence
						success &= db.closecomandsequence(sqlArgs, new ArrayList<Uri>(Arrays.asList(info.mUri)));
						FileLogger.d(TAG,"closecomandsequence", new Object[0]);
					}
					
					mUpdateProgressListener.OnUpdateDBProgress((int) (((float)counter / (float)mTableInfo.length) * 100));
					counter++;
	    		}
				//adjust all foreign key links on a second pass, the "PrimaryKeyMap" of all tables must be filled
				adjustForeignKeysBacklink(db);
				
				if(Datenbankzugriff.insideHH!=null)
				{
					Datenbankzugriff.insideHH.release();
					hhLocked = false;
				}
				
				AlarmOperations operations = new AlarmOperations();
				
				// The HH alarms are set again only if a trigger table changed;
				// setKassaschlussAlarm is called on every path that reaches this point.
				if(updateHH)
				{
					FileLogger.d(TAG,"Neue HH Alarme setzten",new Object[0]);
					operations.setAlarms(mFragment.getActivity().getApplicationContext());
				}

				operations.setKassaschlussAlarm(mFragment.getActivity().getApplicationContext());

				//a completed run keeps the result of all tables
	    	}
			catch(Exception e)
			{
				FileLogger.e(TAG, e);
				success = false;
			}
			finally
			{
				if(tmpDB != null)
				{
					tmpDB.close();
				}

				if(Datenbankzugriff.insideHH!=null && hhLocked)
				{
					Datenbankzugriff.insideHH.release();
				}
			}

			// The broadcast is sent even after a failure, carrying the update and insert ids
			// collected so far, one UpdateTableData per table and kind.
			Bundle bndl = new Bundle();
			bndl.putParcelableArray("com.velralor.pos.ipc.db_update_local_service_arg_data", updateTableDataAll.toArray(new UpdateTableData[updateTableDataAll.size()]));
			LocalMessenger.getInstance().sendBlockingBroadcast(mFragment.getActivity().getApplicationContext(), "com.velralor.pos.ipc.db_update_local_service", bndl);

        	//cloud stuff
			try
			{
				if(orderup.isCloudSupported(mFragment.getActivity()))
				{
					(new CloudSupporter(mFragment.getActivity().getApplicationContext())).onCloudDBUpdateCallbackOffline();
				}
			}
			catch(Exception e)
			{
				FileLogger.e(TAG, e);
			}

        	FileLogger.d(TAG,"copyTmpToReal() End",new Object[0]);

    		return success;
		}
		
		/**
		 * For each foreign key present in the cursor, looks up the stored id in the referenced
		 * table's map, with -1 meaning no mapping. Example: a produkte row with
		 * _p_produktgruppe_id 7, where produktgruppen tmp row 7 was inserted as 42, gets 42 in cv.
		 * An unmapped 7 is left unchanged. cv may be null, in which case only the M2M update runs.
		 */
		private void adjustForeignKeys(SharedSQLiteDatabase db, Cursor cursor, ContentValues cv, TableInfo info)
		{
			if(info.mForeignKeys != null)
			{
	    		//adjust foreign keys (excluding "_id" special field)
				for(ForeignKey fk : info.mForeignKeys)
    			{
	    			int index = cursor.getColumnIndex(fk.mForeignKeyName);
	    			
	    			if(index != -1)
	    			{
	    				long fkId = cursor.getLong(index);
	    				Long newPrimary = Long.valueOf(-1);

	    				for(TableInfo tab : mTableInfo)
	    				{
	    					if(fk.mPrimaryTable.equals(tab.mTmpTableName))
	    					{
	    						newPrimary = tab.mPrimaryKeyMap.get(Long.valueOf(fkId));
								FileLogger.d(TAG, "newPrimaryTmp: " + newPrimary, new Object[0]);

								if(newPrimary == null)
								{
									newPrimary = Long.valueOf(-1);
								}

								// For an M2M key, _id is set to its own value on the referenced
								// run row, using the mapped id when there is one.
								if(fk.mM2MPrimaryTableUpdate)
								{
									//special case for M2M tables: update the row of the primary table
									if(newPrimary.longValue() != -1)
									{
										fkId = newPrimary.longValue();
									}

									ContentValues cvId = new ContentValues();
									cvId.put("_id", Long.valueOf(fkId));
									db.update(tab.mRunTableName, cvId, "_id=?", new String[] {String.valueOf(fkId)});
								}
	    						break;
	    					}
	    				}
						
						// The value in cv is replaced only for a mapped id and only when there is
						// a cv.
						if((newPrimary != null) && (newPrimary.longValue() != -1) && (cv != null) )
						{
							cv.remove(fk.mForeignKeyName);
							cv.put(fk.mForeignKeyName, newPrimary);
						}
	    			}
    			}
			}
		}
		
		/**
		 * Back link all tables with foreign key to this primary table
		 */
		private void adjustForeignKeysBacklink(SharedSQLiteDatabase db)
		{
			for(TableInfo primary : mTableInfo )
			{
				for(TableInfo mainTable : mTableInfo)
				{
					if(mainTable.mForeignKeys != null)
					{
						for(ForeignKey fk : mainTable.mForeignKeys)
						{
							if(primary.mTmpTableName.equals(fk.mPrimaryTable) &&
							   (primary.mPrimaryKeyMap != null) &&
							   (primary.mPrimaryKeyMap.size() > 0) )
							{
								Iterator<Map.Entry<Long, Long>> iterator;
								Map.Entry<Long, Long> entry;
								
								Long newId;
								Long id;
								
								try
								{
		    			        	FileLogger.d(TAG, "startcommandsequence", new Object[0]);
		    			        	db.startcommandsequence();
									
									iterator = primary.mPrimaryKeyMap.entrySet().iterator();
									while(iterator.hasNext())
									{
										entry = iterator.next();
										id = entry.getKey();
										newId = entry.getValue();
										FileLogger.d(TAG,"adjustForeignKeysBacklink(), id: " + id + ", newId: " + newId,new Object[0]);
						                
										ContentValues cv = new ContentValues();
										cv.put(fk.mForeignKeyName, newId);

										String condition = fk.mForeignKeyName + "=?";
										String[] args = new String[] {String.valueOf(id)};
										
										db.update(mainTable.mRunTableName, cv, condition, args);
									}
									
		    			        	db.closecomandsequence(null,new ArrayList<Uri>(Arrays.asList(primary.mUri)));
		    			        	FileLogger.d(TAG, "closecomandsequence", new Object[0]);
								}
								catch (Exception e)
								{
									FileLogger.e(TAG, e);
								}
							}
						}
					}
				}
			}
		}
		
		/**
		 * Returns the _id of the first row whose self-reference column equals id, or -1 when there
		 * is none.
		 */
		private long getCircularRowId(SQLiteDatabase db, long id, String table, String idColumn)
		{
			String dummy = "SELECT _id FROM " + table + " WHERE " + idColumn + "=?";
			Cursor cursor = db.rawQuery(dummy, new String[] { String.valueOf(id) } );
			
			if(cursor.moveToFirst())
			{
				long rval = cursor.getLong(0);
				
				cursor.close();
				
				return rval;
			}
			
			cursor.close();
				
			return -1;
		}
		
		/**
		 * Groups on every tmp column except the update columns and the aktiv column, _id included,
		 * so an unchanged pair collapses into a group of 2 and drops out. A change to any other
		 * column leaves a tmp row and a run row as two groups of 1. The run side is limited to
		 * aktiv >= 2 and excludes the modify value; the tmp side is not limited. The query on the
		 * tmp table is used only to read its column names.
		 */
		private Cursor tableDiffForInsert(SQLiteDatabase db, TableInfo info)
		{
			String sql;

			//get the column names of the tmp table
			Cursor cursor = db.query(info.mTmpTableName, null, null, null, null, null, null);
    		String[] colNames = cursor.getColumnNames();
    		ArrayList<String> colList = new ArrayList<>();
    		
    		{
	    		boolean currentColumn;
	    		for(String column : colNames)
	    		{
	    			currentColumn = false;
	    			
	    			for(String filter : info.mUpdateColumns)
	    			{
	    				if(column.equals(filter))
	    				{
	    					currentColumn = true;
	    					break;
	    				}
	    			}
	    			
	    			if(column.equals(info.mAktivColumn))
		        	{
	    				//the aktiv column may differ
	    				currentColumn = true;
		        	}
	    			
	    			if(!currentColumn)
	    			{
	    				colList.add(column);
	    			}
	    		}
    		}
    		
    		String sColName = MultiSelectListPreference.join(colList, ",", " ");
    		
    		String sIgnoreAktiv;
    		if(info.mAktivColumnModifyValue > 0)
    		{
    			sIgnoreAktiv = " AND " + info.mAktivColumn + "<>" + info.mAktivColumnModifyValue;
	    	}
    		else
    		{
    			sIgnoreAktiv = "";
    		}

			sql = "SELECT MIN(TableName) as TableName, * FROM " +
        			"(SELECT '" + TMP_TABLE_IDENTIFIER + "' as TableName, * FROM tmpDB." + info.mTmpTableName + " " +
        			"UNION ALL " + 
        			"SELECT '" + RUN_TABLE_IDENTIFIER + "' as TableName, * FROM runDB." + info.mRunTableName + " " +
        			"WHERE " + ((info.mAktivColumn != null) ? (info.mAktivColumn + ">=" + 2) : ("2>=2")) + sIgnoreAktiv +
					 (( info.mFilter != null) ? " AND " + info.mFilter : "") +
        			") tmp " +
        			"GROUP BY " + sColName +
        			"HAVING COUNT(*) = 1 " +
        			"ORDER BY _id";

        	cursor = db.rawQuery(sql,null);
        	
        	return cursor;
		}
		
		/**
		 * Compares only _id and the update columns, so a row differing only in other columns does
		 * not appear. Unless includeRunTable is set, only the tmp side of each differing pair is
		 * returned. Columns are TableName, _id and then the update columns.
		 */
		private Cursor tableDiffForUpdate(SQLiteDatabase db, TableInfo info, boolean includeRunTable)
		{
			String sql;
    		
    		String sColName = MultiSelectListPreference.join(info.mUpdateColumns, ",", " ");

			sql =   "SELECT * FROM " +
						"(SELECT TableName,_id," + sColName + "FROM "+
							"(SELECT '" + TMP_TABLE_IDENTIFIER + "' as TableName, _id," + sColName + "FROM tmpDB." + info.mTmpTableName + " " +
							"UNION ALL " + 
							"SELECT '" + RUN_TABLE_IDENTIFIER + "' as TableName, _id," + sColName + "FROM runDB." + info.mRunTableName + " " +
							"WHERE " + ((info.mAktivColumn != null) ? (info.mAktivColumn + ">=" + 2) : ("2>=2"))+
							( ( info.mFilter != null) ? " AND " + info.mFilter : "") +
        			") tmp1 "+
        			"GROUP BY _id," + sColName +
        			"HAVING COUNT(*) = 1 "+
        		") tmp2 "+
                ((!includeRunTable)?"WHERE TableName='"+TMP_TABLE_IDENTIFIER+"'":"");

        	Cursor cursor = db.rawQuery(sql,null);
        	
        	return cursor;
		}
	}
	
	/**
	 * Creates a new UpdateDBDialog.
	 * 
	 * @param mode - COPY_MODE_REAL_TO_TMP or COPY_MODE_TMP_TO_REAL
	 * 
	 * @return The new UpdateDBDialog instance.
	 */
	public static UpdateDBDialog newInstance(int mode)
	{
		UpdateDBDialog rval = new UpdateDBDialog();

		Bundle args = new Bundle();
		args.putInt(BUNDLE_COPY_MODE, mode);

		rval.setArguments(args);
        	
        return rval;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// The host activity must implement OnDialogClickListener, or attaching fails with a
		// ClassCastException.
		super.onAttach(activity);
		try
		{
			mListener = (OnDialogClickListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

    /**
     * Unlocks the orientation. For a retained instance the dismiss listener is cleared, so tearing
     * down the view does not dismiss the fragment.
     */
    @Override
    public void onDestroyView()
    {
        FileLogger.d(TAG,"onDestroyView()",new Object[0]);
        OrientationLockHelper.doOrientationLock(getActivity(), /*The lock mode: true=lock; false=disable*/ false);
        if(getDialog() != null && getRetainInstance())
        {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);        	
        FileLogger.d(TAG,"onCreate()",new Object[0]);
    
        // Retaining the instance keeps the fragment the running task points at alive across
        // activity recreation; the orientation stays locked until onDestroyView.
        setRetainInstance(true);
        OrientationLockHelper.doOrientationLock(getActivity(), /*The lock mode: true=lock; false=disable*/ true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        FileLogger.d(TAG,"onCreateDialog()",new Object[0]);
        
        // Without a cancel, the dialog stays up until taskFinished dismisses it.
        setCancelable(false);
        
        int mode = getArguments().getInt(BUNDLE_COPY_MODE);
        
        if(mode == COPY_MODE_REAL_TO_TMP)
        {
            // A held lock refuses the load: a toast is shown, the fragment is dismissed, and no
            // task starts, so the listener gets no result. Commit mode does not check the lock.
            if(POSService.mDBLock>0) //disallow the update while the DB is locked
            {
                // tell the user to wait for some time for this update
                ToastCompat.makeText(getActivity(), R.string.txt_dlg_update_db_locked, Toast.LENGTH_SHORT).show();
                dismiss();

                return super.onCreateDialog(savedInstanceState);
            }
            else
            {
                POSService.mDBLock=2; //lock the DB
            }

        }
        
        LayoutInflater inf = getActivity().getLayoutInflater();
        View dlgView = inf.inflate(R.layout.dialog_start_server, null);
        
        mProgressBar = (ProgressBar) dlgView.findViewById(R.id.dlgStartServerProgressBar);
        mProgressMsg = (TextView) dlgView.findViewById(R.id.dlgStartServerMsg);

        TextView title = (TextView)dlgView.findViewById(R.id.dlgStartServerTitle);
        
        if(mode == COPY_MODE_REAL_TO_TMP)
        {
        	title.setText(R.string.txt_dlg_update_load_msg);
        }
        else if(mode == COPY_MODE_TMP_TO_REAL)
        {
        	title.setText(R.string.txt_dlg_update_commit_msg);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setView(dlgView);
        builder.setTitle(getResources().getText(R.string.txt_progressdialog_warten));
        
        FileLogger.d(TAG, "onCreateDialog() create new Task", new Object[0]);
			
		// The task is started here with the mode from the arguments and reports back through
		// taskFinished and updateProgress.
		UpdateDBTask task = new UpdateDBTask();
		task.setFragment(this);
		task.execute(mode);
        
        return builder.create();
	}
	
	/**
	 * Nulls the listener after the call, so a later onCancel cannot report a second result.
	 */
	private void taskFinished(boolean result)
	{
		FileLogger.d(TAG, "taskFinished()", new Object[0]);
		
		if(mListener != null)
		{
			mListener.onDialogClick(TAG_INT, result, null);
		}

		mListener = null;

		dismiss();
	}

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Reports the cancel as a failed result before the default handling.
        taskFinished(false);
        super.onCancel(dialog);
    }

    /**
     * Values above 100 are clamped; for example 95 shows as 95%. Values below 0 are passed through
     * unchanged.
     */
    public void updateProgress(final int progres)
	{
		int tmp_progres = progres;

    	if(progres > 100)
    	{
    		tmp_progres = 100;
    	}
    	
    	mProgressBar.setProgress(tmp_progres);
    	mProgressMsg.setText(String.valueOf(tmp_progres) + "%");
	}

	/**
	 * Blob columns are copied as byte arrays only when the cursor is windowed; every other value
	 * is stored as a string, with SQL NULL kept as null. getAsLong on such a value parses the
	 * text, so "42" reads as 42. When two columns share a name, the later one overwrites the
	 * earlier in values.
	 */
	private static void cursorRowToContentValuesEx(Cursor cursor, ContentValues values)
	{
		final AbstractWindowedCursor mWindowedCursor = (cursor instanceof AbstractWindowedCursor) ? (AbstractWindowedCursor)cursor : null;
		final String[] columns = cursor.getColumnNames();
		final int length = columns.length;

		for (int i = 0; i < length; i++)
		{
			if ( (mWindowedCursor == null) || !mWindowedCursor.isBlob(i))
			{
				values.put(columns[i], cursor.isNull(i) ? null : cursor.getString(i));
			}
			else
			{
				values.put(columns[i], cursor.isNull(i) ? null : cursor.getBlob(i));
			}

		}

	}	
}
