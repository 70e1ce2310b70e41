/*
 * Prepares a point-of-sale database file and the background service that serves it, shows the
 * progress in a dialog that cannot be dismissed by the user, and reports the outcome to the
 * hosting activity. newInstance stores every parameter in static fields, and onCreateDialog either
 * starts a static LoadDBTask or hands the new fragment to the task that is already running. The
 * task's pre-execute step writes the service preferences and picks the database path. Its
 * background step copies or sets up the database and publishes progress, and its post-execute step
 * runs consistency checks and then calls taskFinished. taskFinished passes the copy mode together
 * with the file name and lock state, or the init values, to OnDialogClickListener, then clears the
 * static state. Because all of this state is static, calling newInstance a second time overwrites
 * the settings of any task still running.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.branovex.core.account.OdooLogin;
import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.support.OUser;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.CreateTable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.einstellungen.StartScreenEinstellungenFragment;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.drakeet.support.toast.ToastCompat;

/**
 * The fragment retains its instance and keeps its working state in statics, so a running copy
 * survives rotation. The hosting activity must implement OnDialogClickListener, or onAttach
 * throws.
 */
public class LoadDBDialog extends DialogFragment {
	public final static String TAG = "loadDBDialog";		// Tag für Debug-Ausgaben
	/**
	 * The host's onDialogClick receives this value as its first argument on both success and
	 * failure, so it can tell which dialog answered.
	 */
	public final static int TAG_INT = 1010;				// Tag für die CallBack-Funktion

	/**
	 * The same key is used for the result bundle in taskFinished and for the saved instance state,
	 * so a restored dialog reads back the path it wrote.
	 */
	public final static String BUNDLE_DBNAME = "dbname";				// BundleKey für Dateiname
	public final static String BUNDLE_COPYMODE = "copymode";			// BundleKey für den Copy-Mode
	public final static String BUNDLE_LOCKDB = "lockDB";				// BundleKey für lockDB-Status

	private View mView;							// Der View dieses Dialogs
	private ProgressBar mProgressBar;           // Progress-Bar Objekt
	private TextView mProgressMsg;

	/**
	 * Set in onAttach and read through get() without a null check almost everywhere, including
	 * inside the task, so each caller assumes an activity has already been attached.
	 */
	private static WeakReference<Activity> mActivity;							// Activity
	private OnDialogClickListener mListener;	

	/**
	 * The code tells apart modes 0, 2, 3 and 4. Mode 3 skips all service and file work. Mode 4
	 * with a last name reopens that file. Modes 0, 2 and 4 return a file name. Mode 2 also prunes
	 * unpaid items when the last order is carried over.
	 */
	private static int 						mCopyMode;							// Mode welche DB kopiert werden soll
	private static String 					mLastDBName;						// DateiName der zuletzt benutzten Datenbank zum kopieren
	/**
	 * Full path of the database being prepared. It is null until the pre-execute step builds it,
	 * and it is cleared again by newInstance and taskFinished.
	 */
	private static String 					dbName;								// Result
	private static CDBInitValues 			mInitValue;							// InitValues, wird nur benötigt wenn Mode 3 (Neu-Init)
	private static boolean					mLockDB;							// Status der DB => gesperrt oder nicht
	/**
	 * Static so that a fragment recreated after rotation finds the running task in onCreateDialog
	 * and reattaches to it instead of starting a second copy.
	 */
	private static LoadDBTask	 			mTask;								// Task zum kopieren
	private static boolean					mCopyLastOrder;						// Status ob die letzte bestellung in die neue DB kopiert werden soll
	private static boolean	 				mCloudEnabled;						// Status: Cloud-Features freigeschalten
	private static boolean					mSkipSyncIdConnection;				// Connect mit SyncID ausführen

	/**
	 * Parameters go into static fields rather than an arguments bundle, so the returned fragment
	 * has no arguments of its own. dbName is cleared here so a path from an earlier run cannot be
	 * reported as this run's result.
	 */
	public static LoadDBDialog newInstance(int copyMode, String lastDBName, CDBInitValues initValues, boolean lockDB, boolean copyLastOrder, boolean skipSyncIdConnection){
		FileLogger.d(TAG, "newInstance(), copyMode: " + copyMode + ", lastDBName: " + lastDBName + ", lockDB: " + lockDB + ", copyLastOrder: " + copyLastOrder, new Object[0]);
		LoadDBDialog frag = new LoadDBDialog();
		mCopyMode = copyMode;
		mLastDBName = lastDBName;
		dbName = null;
		mInitValue = initValues;
		mLockDB = lockDB;
        mCopyLastOrder = copyLastOrder;
		mSkipSyncIdConnection = skipSyncIdConnection;

		return frag;
	}

	// Neue Instanz der Activity zuweisen
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);	

		try{
			// The cast enforces the listener contract. A host that does not implement
			// OnDialogClickListener gets a ClassCastException carrying the activity's description.
			mListener = (OnDialogClickListener)activity;
  
			// Replaced on every attach, so after a rotation the task's toasts and paths use the
			// new activity.
			mActivity = new WeakReference<Activity>(activity);
  
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}			
	}

	@Override
	public void onDetach(){
		super.onDetach();
		// With the listener cleared, a taskFinished that runs while no activity is attached skips
		// the callback and only resets state.
		mListener = null;
	}

	@Override
	public void onDestroy(){		
		FileLogger.d(TAG, "onDestroy()", new Object[0]);
		mView = null;						// View auf null setzen
		super.onDestroy();
	}

	@Override
	public void onDestroyView(){
		FileLogger.d(TAG, "onDestroyView()", new Object[0]);
		// Releases the orientation lock taken in onCreate. This happens whenever the view is
		// destroyed, including during a configuration change.
		OrientationLockHelper.doOrientationLock(mActivity.get(), false);		// OrientationLock aufheben
		// For a retained fragment, clearing the dismiss listener keeps the dialog's teardown
		// during a configuration change from dismissing the fragment itself.
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}				
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		FileLogger.d(TAG, "onCreate()", new Object[0]);
		// Keeps this fragment object, and with it the task's reference to it, alive across
		// configuration changes.
		setRetainInstance(true);
		// Locks the orientation while the database is being prepared. onDestroyView lifts the
		// lock.
		OrientationLockHelper.doOrientationLock(mActivity.get(), true);			// OrientationLock setzen
	}

	// Wird aufgerufen wenn der Task fertig ist (onPostExecute)
	private void taskFinished(boolean successfull){
		FileLogger.d(TAG, "taskFinished(), successfull: " + successfull + ", mCopyMode: " + mCopyMode, new Object[0]);
  
		// CallbackFunktion
		if (mListener != null) {
			if (successfull){
				Bundle argument = new Bundle();
				argument.putInt(LoadDBDialog.BUNDLE_COPYMODE, mCopyMode);				// CopyMode weitergeben
				// Modes 0, 2 and 4 produce a database file, so the host receives its path and the
				// lock flag. Mode 3 returns the init values instead.
				if (mCopyMode == 2 || 
				    mCopyMode == 0 || 
				    mCopyMode == 4){					
					argument.putString(LoadDBDialog.BUNDLE_DBNAME, dbName);			// Dateiname weitergeben
					argument.putBoolean(LoadDBDialog.BUNDLE_LOCKDB, mLockDB);		// Status von lockDB weitergeben
					mListener.onDialogClick(TAG_INT, true, argument);					
				} else if (mCopyMode == 3){
					argument.putSerializable("init_values", mInitValue);
					mListener.onDialogClick(TAG_INT, true, argument);						
				} else {
					mListener.onDialogClick(TAG_INT, false, null);
				}
			} else {
				mListener.onDialogClick(TAG_INT, false, null);
			}
		}
  
		// The per-run fields are reset so the next newInstance starts clean. mCopyMode and
		// mInitValue stay set until they are overwritten.
		mLastDBName = null;			// LastDBName zurücksetzen
		dbName = null;				// DB-Name zurücksetzen
		mListener = null;			// Listener auf null setzen
		mTask = null;				// Task auf null setzen, er ist zu Ende
		mCopyLastOrder = false;		// CopyLastOrder
		try{
			// dismissAllowingStateLoss is used because this can run after the activity has saved
			// its state. Any exception from the dismiss is logged and swallowed.
			this.dismissAllowingStateLoss();		// Dialog schließen
		} catch (Exception e){
			FileLogger.e(TAG, e);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog){
		FileLogger.d(TAG, "onCancel()", new Object[0]);
		// For modes other than 3, the new file is deleted unless mode 4 is reusing an existing
		// file or the last order is being carried over, and the service is stopped. In every mode,
		// failure is then reported through taskFinished.
		if(mCopyMode != 3){			// Bei Mode 3 (Neu-Init) ist die DB bereits eingelesen => auf normale weise beenden
			if (mCopyMode != 4 &&
				!mCopyLastOrder)
				deleteDB(dbName);						// Lösche bereits bestehende DB
			ServiceSupporter.getinstance(mActivity.get().getApplicationContext()).stoppeservice();		// Service beenden
		}		
		taskFinished(false);
		super.onCancel(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		FileLogger.d(TAG, "onCreateDialog()", new Object[0]);
		// Not cancelable, so back presses and outside touches cannot interrupt a copy that is in
		// progress.
		setCancelable(false);		// Dialog darf nicht "weggeklickt" werden
  
		mView = mActivity.get().getLayoutInflater().inflate(R.layout.dialog_start_server, null);
  
		mProgressBar = (ProgressBar)mView.findViewById(R.id.dlgStartServerProgressBar);			// ProgressBar holen
		mProgressMsg = (TextView)mView.findViewById(R.id.dlgStartServerMsg);
  
		// Den letzten DBName holen, falls vorhanden
		if (savedInstanceState != null){
			if (savedInstanceState.containsKey(BUNDLE_DBNAME))
				dbName = savedInstanceState.getString(BUNDLE_DBNAME);				// Wiederherstellen des letzten DBName
			if (savedInstanceState.containsKey("init_values"))
				mInitValue = (CDBInitValues)savedInstanceState.getSerializable("init_values");			// Init-Values holen			
		}
  
		// Dialog erzeugen
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get());
		builder.setView(mView);
		builder.setTitle(getResources().getText(R.string.txt_progressdialog_warten));
  
		// Task erzeugen / neu starten
		if (mTask == null){
			FileLogger.d(TAG, "onCreateDialog() create new Task", new Object[0]);
			mTask = new LoadDBTask();
			mTask.setFragment(this);
			mTask.execute();
		}else{
			FileLogger.d(TAG, "onCreateDialog() resume old Task", new Object[0]);
			mTask.setFragment(this);
		}
  
		return builder.create();
	}
 
	@Override
	public void onSaveInstanceState (Bundle outState){
		FileLogger.d(TAG, "onSaveInstanceState()", new Object[0]);
		// The path is stored only when it is known. The init values are stored even when they are
		// null.
		if (dbName != null)
			outState.putString(BUNDLE_DBNAME, dbName);					// DBName im Bundle speichern 
		outState.putSerializable("init_values", mInitValue);				// InitValues im Bundle speichern

		super.onSaveInstanceState(outState);
	}

	/**
	 * Values above 100 are clamped. For example, 130 shows a full bar and "100%". Values below 0
	 * are passed through unchanged.
	 */
	public void updateProgress(int progress){
		if (progress > 100)
			progress = 100;
		mProgressBar.setProgress(progress);			// Progress auf ProgressBar setzen
		mProgressMsg.setText(String.valueOf(progress) + "%");
	}
 
	/**
	 * Static nested class, so it reaches the dialog only through mFragment, which setFragment
	 * replaces whenever the dialog is recreated. mProgress carries the value from the background
	 * step to onProgress, because publishProgress is called with null. mOpenDb marks reuse of an
	 * existing file, and mAborted lets the pre-execute checks skip the background work.
	 */
	public static class LoadDBTask extends AdvancedAsyncTask<Void,Void,Boolean> {
		private LoadDBDialog	mFragment;
		/**
		 * Assigned in the background step for modes other than 3, used there to stop the service
		 * on failure, and cleared in onPostExecute.
		 */
		private ServiceSupporter servhelp;
		int mProgress = 0;
		boolean mOpenDb = false;
		boolean mAborted = false;
  
		void setFragment(LoadDBDialog fragment){
			mFragment = fragment;
		}

		@Override
		protected void onPreExecute () {
			FileLogger.d(TAG, "LoadDBTask onPreExecute()", new Object[0]);
			// Mode 3 needs neither service preferences nor a file, so the whole preparation is
			// skipped and the background step works only with the init values.
			if (mCopyMode != 3){
				Context context = mFragment.getActivity().getApplicationContext();
				final ServiceSupporter servhelp = ServiceSupporter.getinstance(mActivity.get().getApplicationContext());					// Service initialisieren
				SharedPreferences spp = PreferenceManager.getDefaultSharedPreferences(context);							// Allgemeine Preferences holen
				
				// If the service is already running, it is stopped, the user is notified, and the
				// run is aborted. A new service therefore never starts on top of a running one.
				if (servhelp.isknotengeRunning()){
					servhelp.stoppeservice();
					ToastCompat.makeText(mActivity.get(), mActivity.get().getResources().getString(R.string.txt_srv_m_konf_fehler), Toast.LENGTH_SHORT).show();
					mAborted = true;
					return;
				}
  
				// This installation id is written to the service preferences here and compared
				// against them again in onPostExecute as the first cross-check.
				String identifier = Installation.id(context);		// Eindeutiger Identifier für die Installtion				
				ServicePreferencesNew pref = ServicePreferencesNew.newinstance(context);
				pref.setIstserver(context, true);
				pref.setIdentifier(context, identifier);
				pref.setClassvonhomeactivity(context, OrderUpActivity.class);
				pref.setNotificationTitle(context, (String)mActivity.get().getResources().getText(R.string.app_name));
				pref.setNotificationText(context, (String)mActivity.get().getResources().getText(R.string.txt_Service_Notify_Server_Text));
				pref.setNotificationScrollText(context, (String)mActivity.get().getResources().getText(R.string.txt_Service_Notify_Server_Scroll_Text));
				pref.setdbExt(context, true);
  
				// Einstellungen des Knoteninitialisierungsskript holen und in den Pref speichern
				int notificationwlantimeout = 60000;			// Standard 60 Sekunden 
				int knot_pc_cport_udp = 5001;					// Standard
				int knot_pc_sport_udp = 5002;					// Standard
				int knot_pc_cport_tcp = 6001;					// Standard
				int knot_pc_sport_tcp = 6002;					// Standard
				boolean knot_pc_lockssid = true;
				String 	knot_pc_staticssid = "";
				boolean knot_pc_udptcp = true;					// Standard
				boolean syncEnable = false;
				int syncServerIp = -1062731676;
				int syncServerPort = 22;
				int syncServerInterval = 300;
				String syncServerUserName = "";
				String syncServerPassword = "";
				String syncWorkingDir = "/";
				boolean demoDisable = false;

				// Schlägt ein Wert fehl, bleiben alle folgenden Werte auf Standard
				try {
					String s = spp.getString("pref_BenachrichtigungWLANTimeout_Value",  "60000");
					notificationwlantimeout = Integer.valueOf(s);
					knot_pc_cport_udp = Integer.valueOf(spp.getString("pref_Communication_ClientPort", String.valueOf(5001)));
					knot_pc_sport_udp = Integer.valueOf(spp.getString("pref_Communication_ServerPort", String.valueOf(5002)));
					knot_pc_cport_tcp = Integer.valueOf(spp.getString("pref_Communication_TCPClientPort", String.valueOf(6001)));
					knot_pc_sport_tcp = Integer.valueOf(spp.getString("pref_Communication_TCPServerPort", String.valueOf(6002)));
					knot_pc_lockssid = spp.getBoolean("pref_CommunicationStaticSSID_Enable", true);
					knot_pc_staticssid = spp.getString("pref_CommunicationStaticSSID", "");
					knot_pc_udptcp = spp.getBoolean("pref_Communication_UDP_TCP", true);
					syncEnable = spp.getBoolean("pref_ExtSync_Enable", false);
					syncServerIp = StartScreenEinstellungenFragment.parseIp(spp.getString("pref_ExtSync_ServerIP", String.valueOf(-1062731676)));
					syncServerPort = Integer.valueOf(spp.getString("pref_ExtSync_ServerPort", String.valueOf(22)));
					syncServerInterval = Integer.valueOf(spp.getString("pref_ExtSync_Interval", String.valueOf(300))); 
					syncServerUserName = spp.getString("pref_ExtSync_Username", "");
					syncServerPassword = spp.getString("pref_ExtSync_Pwd", "");
					syncWorkingDir = spp.getString("pref_ExtSync_WorkingDir","/");
					demoDisable = spp.getBoolean("pref_DisableDemoMode", false);
				} catch (Exception e) {						
				}

				pref.setMaxbriefdelay(context, notificationwlantimeout);					// Werte in den Preferences setzen
				pref.setUDPClientPort(context, knot_pc_cport_udp);	
				pref.setUDPServerPort(context, knot_pc_sport_udp);
				pref.setTCPClientPort(context, knot_pc_cport_tcp);	
				pref.setTCPServerPort(context, knot_pc_sport_tcp);
				pref.setLockSSID(context, knot_pc_lockssid);	
				pref.setStaticSSID(context, knot_pc_staticssid);
				pref.setTCPoverUDP(context, knot_pc_udptcp);	
				pref.setWIFILockType(context, true);
				// The base value is raised by 1000 when demo mode is not disabled and by 10000
				// when TCP over UDP is on. With both, for example, it becomes 170011243.
				int version = 170000243;
				if(!demoDisable)
					version = version + 1000;				// Demo-Mode aktiviert
				if(knot_pc_udptcp)
					version = version + 10000;				// Patch für die TCP over UDP Datenübertragung
				pref.setVersion(context, version);
  
				// Pfad für DB
				String temppath = "/micropos/" + orderup.ORDERUP_DB_PATH;
				pref.setDbPath(context, temppath);

				pref.setSyncEnable(context, syncEnable);
				pref.setSyncServerIP(context, syncServerIp);
				pref.setSyncServerPort(context, syncServerPort);
				pref.setSyncServerInterval(context, syncServerInterval);
				pref.setSyncServerUserName(context, syncServerUserName);
				pref.setSyncServerPWD(context, syncServerPassword);
				pref.setSyncWorkingDir(context, syncWorkingDir);
				FileLogger.d(TAG, "Identifier Server: " + identifier, new Object[0]);

				// Each value fetched from the cloud overwrites the matching default preference
				// only when the value is present. The editor is committed before the preferences
				// are read back below, so the service receives the cloud values.
				if(orderup.isCloudSupported(mActivity.get().getApplicationContext())){
					SharedPreferences.Editor spe = spp.edit();

					// Hole Daten aus Cloud
					OUser oUser = OdooAccountManager.getActiveUser(mActivity.get().getApplicationContext());
					String[] dataVals = null;			// [0]=Wert, [1]=Wert, Value wird als String retourniert

					// RKSV aktiviert					
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "rksvEnabled");
					if (dataVals[0] != null){
						try{
							boolean rksvEnabled = Boolean.parseBoolean(dataVals[0]);
							spe.putBoolean("pref_RKSVActivate", rksvEnabled);
						} catch (Exception e){
						}
					}

					// AES-Key aus CASHID
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "aes_cashid");
					// The AES key and cash id are stored only as a pair. The key is stored after
					// passing through Cryption.decryptGlobal.
					if ((dataVals[0] != null) && (dataVals[1] != null)){
						spe.putString("pref_ConfigRKSV_AES", Cryption.decryptGlobal(dataVals[0]));
						spe.putString("pref_ConfigCashID", dataVals[1]);
					}

					// Signaturerstellungseinheit
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "devicetype_devicemac");
					if ((dataVals[0] != null) && (dataVals[1] != null)){
						spe.putString("pref_ConfigRKSV_Signaturerstellungseinheit", dataVals[0]);
						spe.putString("pref_ConfigRKSV_DeviceAddress", dataVals[1]);
					}

					// Webservice TID
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "tid");
					if (dataVals[0] != null){
						spe.putString("pref_ConfigRKSV_webservice_tid", dataVals[0]);
					}

					// Webservice BENID  
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "benid");
					if (dataVals[0] != null){
						spe.putString("pref_ConfigRKSV_webservice_benid", dataVals[0]);
					}

					// Webservice PIN
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "pin");
					if (dataVals[0] != null){
						spe.putString("pref_ConfigRKSV_webservice_pin", Cryption.decryptGlobal(dataVals[0]));
					}

					// Timeout
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "timeout");
					if (dataVals[0] != null){
						spe.putString("pref_ConfigRKSV_Timeout", dataVals[0]);
					}

					// Netzwerk Username/Passwort
					dataVals = OdooLogin.getCommonDataValue(mActivity.get().getApplicationContext(), oUser, "net_pwd_user");
					if ((dataVals[0] != null)){
						spe.putString("pref_ConfigRKSV_Signaturerstellungseinheit_Passwort", Cryption.decryptGlobal(dataVals[1]));
						spe.putString("pref_ConfigRKSV_Signaturerstellungseinheit_User", dataVals[0]);
					}
					spe.commit();
				}

				// Read from the default preferences whether or not the cloud block ran, so locally
				// entered values are used when cloud support is off.
				boolean rksvEnabled = spp.getBoolean("pref_RKSVActivate", false);
				FileLogger.d(TAG, "rksvEnabled: " + rksvEnabled, new Object[0]);
				pref.setRKSVEnable(context, rksvEnabled);
				String rksvaeskey = spp.getString("pref_ConfigRKSV_AES", "");
				pref.setRKSVAESKey(context, rksvaeskey);
				String cashId = spp.getString("pref_ConfigCashID", "0");
				pref.setRKSVCashId(context, cashId);
  
				int port = 0;
				// The signature-unit setting is parsed as a port number. "9100" gives 9100, while
				// an empty string or a non-numeric value gives 0; a non-numeric value is also
				// logged.
				String portS = spp.getString("pref_ConfigRKSV_Signaturerstellungseinheit", "0");
				try{
					if (portS.length() > 0){
						port = Integer.valueOf(portS);
						pref.setRKSVSignatureDevicePort(context, port);
					} else {
						pref.setRKSVSignatureDevicePort(context, 0);
					}
				} catch(Exception e){
					FileLogger.e(TAG, e);
					pref.setRKSVSignatureDevicePort(context, 0);
				}
  
				int timeout = 2000;
				String timeoutS = spp.getString("pref_ConfigRKSV_Timeout", "2000");
				try{
					if (timeoutS.length() > 0){
						timeout = Integer.valueOf(timeoutS);
						pref.setRKSVSignatureDeviceTimeout(context, timeout);
					} else {
						pref.setRKSVSignatureDeviceTimeout(context, 2000);
					}
				} catch(Exception e){
					FileLogger.e(TAG, e);
					pref.setRKSVSignatureDeviceTimeout(context, 2000);
				}
  
				// Unlike the port and timeout above, there is no empty-string branch. An empty
				// value throws and falls back to 0 through the catch.
				String QRSizeS = spp.getString("pref_ConfigRKSV_QRCodeSize", "0");
				try{
					int QRSize = Integer.valueOf(QRSizeS);
					pref.setRKSVSignatureQRSize(context, QRSize);
				} catch(Exception e){
					FileLogger.e(TAG, e);
					pref.setRKSVSignatureQRSize(context, 0);
				}
				String deviceAddress = spp.getString("pref_ConfigRKSV_DeviceAddress", "");
				pref.setRKSVDeviceAddress(context, deviceAddress);
				boolean signatureStandby = spp.getBoolean("pref_ConfigRKSV_SignaturerstellungseinheitStandby", false);
				pref.setRKSVSignatureDeviceStandby(context, signatureStandby);
  
				// Tells the service which table and columns hold the turnover counter and previous
				// receipt: the configuration table, its type column with the counter's key, and
				// the two value columns.
				pref.setRKSVTurnoverPreviuosReceiptTable(context, "konfiguration");
				pref.setRKSVTurnoverPreviuosReceiptField(context, "k_konfigurations_typ");
				pref.setRKSVTurnoverPreviuosReceiptKey(context, "ustCounter_prevReceipt");
				pref.setRKSVTurnoverValue(context, "k_konfigurations_wert");
				pref.setRKSVPreviuosReceiptValue(context, "k_konfigurations_wert_opt");
 
				String netPwd = spp.getString("pref_ConfigRKSV_Signaturerstellungseinheit_Passwort", "");
				pref.setRKSVNetPwd(context, netPwd);

				String netUser = spp.getString("pref_ConfigRKSV_Signaturerstellungseinheit_User", "");
				pref.setRKSVNetUser(context, netUser);

				// TSE-Daten holen und in Preferences speichern
				boolean tseEnabled = OdooLogin.getTSEEnabled(context);
				String tseId = OdooLogin.getTSEId(context);
				String tseDeviceType = OdooLogin.getTSEDeviceType(context);
				String tseApiKey = OdooLogin.getTSEApiKey(context);
				String tseApiSecret = OdooLogin.getTSEApiSecret(context);
				String tseApiPUK = OdooLogin.getTSEApiPUK(context);
				String tseApiPIN = OdooLogin.getTSEApiPIN(context);
				int tseApiModel = OdooLogin.getTSEApiModel(context);

				pref.setTSEEnable(context, tseEnabled);
				pref.setTSEId(context, tseId);
				pref.setTSEDeviceType(context, tseDeviceType);
				pref.setTSEApiKey(context, tseApiKey);
				pref.setTSEApiSecret(context, tseApiSecret);
				pref.setTSEApiPUK(context, tseApiPUK);
				pref.setTSEApiPIN(context, tseApiPIN);
				pref.setTSEApiModel(context, tseApiModel);

				// === Weitere Init-Values holen ===
				ConfigFile pconfigFile = ConfigFile.getInstance(context);
				int printServiceConnectTimeout = pconfigFile.getIntValue("printServiceConnectTimeout");
				int printServiceStatusTimeout = pconfigFile.getIntValue("printServiceStatusTimeout");
				boolean printServiceFastConnectMode = pconfigFile.getBooleanValue("printServiceFastConnectMode");
				pref.setPrintConnectTimeout(context, printServiceConnectTimeout);
				pref.setPrintStatusTimeout(context, printServiceStatusTimeout);
				pref.setPrintFastConnectMode(context, printServiceFastConnectMode);
				// === Ende: Weitere Init-Values holen ===
				
  
				Date dt = new Date();
  
				// Mode 4 with a known last file reuses that file. Setting mOpenDb makes the
				// background step call setupDB instead of copyDB, and on failure the file is kept.
				// Mode 4 without a last name falls through and creates a new file.
				if (mCopyMode == 4 && mLastDBName != null){			// Öffnen und verwenden der letzten DB
					dbName = VariantHelper.getExternalPath(mActivity.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + mLastDBName;		
					mOpenDb = true;
				} else {		
					// Builds a path of the form
					// <external>/micropos/<ORDERUP_DB_PATH>/yyyy-MM-dd_HH-mm-ss__pos.db, whose
					// prefix before "__" is parsed again by the date check on the next run.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");					// Erzeuge neue DB
					dbName = df.format(dt);					
					dbName = dbName + "__pos";	
					dbName = VariantHelper.getExternalPath(mActivity.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + dbName;				
					dbName = dbName + ".db";
	
					// Start - Prüfen ob das aktuelle Datum vor dem Datum der letzten DB liegt
					if(mLastDBName != null){
						int idx = mLastDBName.indexOf("__", 0);
						if(idx != -1){
							String lastDBDateStr = mLastDBName.substring(0 , idx);
							SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
							try {
								Date lastDBDate = parser.parse(lastDBDateStr);
	
								if(dt.before(lastDBDate)){							
									FileLogger.e(TAG, "Date check(), wrong Time!!!, actual Time: " + dt + ", old Time: " + lastDBDate, new Object[0]);
									ToastCompat.makeText(mActivity.get(), R.string.txt_copy_datetime_error, Toast.LENGTH_LONG).show();
									servhelp.stoppeservice();		// Service beenden
									mAborted = true;
									return;
								} else {
									FileLogger.d(TAG, "Date check() OK", new Object[0]);
								}
							} catch(Exception e){
								FileLogger.e(TAG, "Date check()", new Object[]{e});
							}
						}
					}
					// Ende - Prüfen ob das aktuelle Datum vor dem Datum der letzten DB liegt
					
					
					
					// Start - Cross-Check vor dem Schreiben & Archivieren der aktuellen (alten) DB
					if(mLastDBName != null && mLastDBName.length() > 1){
						String oldLastDBName = mLastDBName;
						oldLastDBName = VariantHelper.getExternalPath(mActivity.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + mLastDBName;		// Volle DB-Bezeichnung bilden inkl. Pfad
						File checkDB = new File(oldLastDBName);
						long fileSize = checkDB.length();
						FileLogger.d(TAG, "LoadDBTask before cross check, DB file: " + oldLastDBName, new Object[0]);
						FileLogger.d(TAG, "LoadDBTask before cross check, DB file size: " + fileSize, new Object[0]);
						if(fileSize < 100000){		// 100 KB
							FileLogger.d(TAG, "LoadDBTask before cross check FAILED => ABORT", new Object[0]);
							servhelp.stoppeservice();		// Service beenden
							
							try{			// Datenbank wieder löschen
								checkDB.delete();
							} catch(Exception e){
								FileLogger.e(TAG, e);
							}
							
							ToastCompat.makeText(mActivity.get(), mActivity.get().getResources().getString(R.string.txt_srv_m_konf_fehler_DB_crosscheck), Toast.LENGTH_SHORT).show();
							mAborted = true;
							return;
						} else {
							FileLogger.d(TAG, "LoadDBTask before cross check OK => CONTINUE", new Object[0]);
						}
					} else {
						FileLogger.d(TAG, "LoadDBTask before cross check, mLastDBName = NULL", new Object[0]);
					}
					// Ende - Cross-Check vor dem Schreiben & Archivieren der aktuellen (alten) DB
				}
  
				FileLogger.d(TAG, "DB Last Name: " + mLastDBName, new Object[0]);
				FileLogger.d(TAG, "DB Name: " + dbName, new Object[0]);
  
				if (mCopyMode != 3){					// Nur wenn nicht neu initialisiert wird
					// Starte Service mit Datenbank und Identifier
					
					// Start - Journal Files säubern
					try {
						FileLogger.d(TAG, "Journal Files säubern", new Object[0]);
						String path = VariantHelper.getExternalPath(mActivity.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH;
						File dir = new File(path);		// Im Verzeichnis anmelden
						File[] files = dir.listFiles(new FilenameFilter() {
				            public boolean accept(File dir, String name) {
				                return name.contains("__pos.db-journal");
				            }
						});
				    
						int resultFalse = 0;
						int resultTrue = 0;
						for(int i = 0; i < files.length; i++){
							boolean result = files[i].delete();				// Alle gefundenen .journal-Files löschen
							if(!result)
								resultFalse++;
							else
								resultTrue++;
						}
						FileLogger.d(TAG, "Journal Files säubern, Anzahl erfolgreich: " + resultTrue + ", Anzahl nicht erfolgreich: " + resultFalse, new Object[0]);
					} catch(Exception e){
						FileLogger.e(TAG, e);
					}				
					// Ende - Journal Files säubern
					
					
					
					
					servhelp.prepareservice(pref, new SharedDataBaseOpenHelper(mActivity.get().getApplicationContext(), dbName, 252) {
	
							@Override
							public void onCreate(SharedSQLiteDatabase db) {						
							}
					}, !mOpenDb);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void params) {
			FileLogger.d(TAG, "LoadDBTask doInBackground()", new Object[0]);
			if (mAborted)
				return false;
			Boolean result = true;
			Context context = mActivity.get().getApplicationContext();
			if (mCopyMode != 3)
				servhelp = ServiceSupporter.getinstance(context);

			try {			
				// The cloud feature flags are refreshed before the copy. Without cloud support,
				// the basic retail, table planner and product filter flags are all forced off.
				DatenbankzugriffLokalAdmin dba = DatenbankzugriffLokalAdmin.getInstanceAndReset(context);

				// Cloud Stati abrufen (Basic Retail Version, Tischplaner, Filterfunktion Produkte)
				if(orderup.isCloudSupported(mActivity.get().getApplicationContext())){
					OdooLogin.retrieveBasicRetailVersion(context);
					OdooLogin.retrieveTablePlanner(context);
					OdooLogin.retrieveFilterProduct(context);
				} else {
					OdooLogin.setBasicRetailVersion(context, false);
					OdooLogin.setTablePlanner(context, false);
					OdooLogin.setFilterProduct(context, false);
				}
				
				// New file: copyDB fills it from the last database according to the copy mode. The
				// progress listener stores each value in mProgress and publishes null, so
				// onProgress shows the stored value.
				if(!mOpenDb){
					// Services muss initialisiert sein
					SharedDataBaseOpenHelper dbHelper = ServiceSupporter.getinstance(context).getdatabasehelper();
					FileLogger.d(TAG, "mCopyLastOrder: " + mCopyLastOrder, new Object[0]);
					result = dba.copyDB(mActivity.get(), dbHelper, mCopyMode, mLastDBName, mInitValue, mCopyLastOrder, mSkipSyncIdConnection, 
							new DatenbankzugriffLokalAdmin.OnCopyDBProgressListener(){
						@Override
						public void OnCopyDBProgress(int progress){
							mProgress = progress;
							publishProgress(null);
						}			
					});									// Kopiere originale DB
				} else {
					// Services muss initialisiert sein
					SharedDataBaseOpenHelper dbHelper = ServiceSupporter.getinstance(context).getdatabasehelper();
					result = dba.setupDB(dbHelper, mInitValue);
					
					// onUpgrade manuell starten
					SQLiteDatabase db = dbHelper.getbackgroundreadabledb();
					int currentDBVersion = db.getVersion();
					FileLogger.d(TAG, "DB Versions, currentDBVersion: " + currentDBVersion  + ", DB Version: 252", new Object[0]);
					if(currentDBVersion != 252){						// DB ist eine alte Version, OnUpdate starten!
						CreateTable.onUpgradeDB(context, db, currentDBVersion, 252, false);
					}
					mProgress = 100;
					publishProgress(null);
				}
			} catch (Exception e){
				result = false;
			}

			// In mode 3 no service was started, so there is nothing to stop. Otherwise the service
			// is stopped when the copy failed or when no fragment is attached to receive the
			// result.
			if(mCopyMode != 3){			// Bei Mode 3 (Neu-Init) ist der Server (=> handler) noch nicht gestartet
				if (mFragment == null) {
					servhelp.stoppeservice();
					return false;
				}
				if (!result)
					servhelp.stoppeservice();
			}
			
			return result;
		}

		@Override
		protected void onBackgroundError(Exception e) {
			// Only logs. The failure itself reaches onPostExecute through the returned result.
			FileLogger.d(TAG, "onBackgroundError", new Object[]{e});
		}

		@Override
		protected void onProgress(Void progress) {				// UI-Thread
			// Progress arriving while no fragment is attached is dropped. The next update or the
			// final callback shows the current state.
			if (mFragment == null){
				FileLogger.d(TAG, "onProgressUpdate() mFragment=null", new Object[0]);
				return;
			}
			mFragment.updateProgress(mProgress);
		}

		@Override
		protected void  onPostExecute(Boolean ret){
			FileLogger.d(TAG, "LoadDBTask onPostExecute() result: " + ret, new Object[0]);
			servhelp = null;				// Server auf null setzen
			boolean crossCheckFailed = false;
			
			// Wenn nicht neu initialisiert wird, einige CrossChecks durchführen
			if(mCopyMode != 3){
				try{
					FileLogger.d(TAG, "LoadDBTask start cross check...", new Object[0]);					
					Context context = mFragment.getActivity().getApplicationContext();
					
					// Cross-Check: Identifier
					String identifier = Installation.id(context);
					
					FileLogger.d(TAG, "LoadDBTask cross check, identifier: " + identifier, new Object[0]);
					ServicePreferencesNew pref = ServicePreferencesNew.getinstance(context);
					String savedIdentifier = pref.getIdentifier(context);
					FileLogger.d(TAG, "LoadDBTask cross check, savedIdentifier: " + savedIdentifier, new Object[0]);
					
					if(!identifier.equals(savedIdentifier)){
						ret = false;
						crossCheckFailed = true;
						FileLogger.d(TAG, "LoadDBTask cross check 1 FAILED => ABORT", new Object[0]);
					} else {
						FileLogger.d(TAG, "LoadDBTask cross check 1 OK => CONTINUE", new Object[0]);
					}
					
					// Cross-Check: RKSV CashID
					SharedPreferences spp = PreferenceManager.getDefaultSharedPreferences(context);
					String cashId = spp.getString("pref_ConfigCashID", "0");			// Standard 0
					FileLogger.d(TAG, "LoadDBTask cross check, cashId: " + cashId, new Object[0]);
					String savedCashId = pref.getRKSVCashId(context);
					FileLogger.d(TAG, "LoadDBTask cross check, savedCashId: " + savedCashId, new Object[0]);
					// The default "0" disables this check. For example, a local "12" against a
					// saved "13" fails, while a local "0" passes whatever is saved.
					if((!cashId.equals("0")) && (!cashId.equals(savedCashId))){		// cashId == 0 => nicht überprüfen
						ret = false;
						crossCheckFailed = true;
						FileLogger.d(TAG, "LoadDBTask cross check 2 FAILED => ABORT", new Object[0]);
					} else {
						FileLogger.d(TAG, "LoadDBTask cross check 2 OK => CONTINUE", new Object[0]);
					}	
					
					// Start - Cross-Check, DB file größe
					File checkDB = new File(dbName);
					long fileSize = checkDB.length();
					FileLogger.d(TAG, "LoadDBTask cross check, DB file: " + dbName, new Object[0]);
					FileLogger.d(TAG, "LoadDBTask cross check, DB file size: " + fileSize, new Object[0]);
					if(fileSize < 100000){		// 100 KB
						ret = false;
						crossCheckFailed = true;
						FileLogger.d(TAG, "LoadDBTask cross check 3 FAILED => ABORT", new Object[0]);
					} else {
						FileLogger.d(TAG, "LoadDBTask cross check 3 OK => CONTINUE", new Object[0]);
					}									
					// Ende - Cross-Check, DB file größe
				} catch(Exception e){
					// An exception during the checks counts as a failed cross-check, so the user
					// sees the cross-check message rather than the general one.
					FileLogger.e(TAG, e);
					ret = false;
					crossCheckFailed = true;
				}
			}
			
			Context context = mActivity.get().getApplicationContext();							
			if (ret != null) {
				// On failure a newly created file is deleted, but a reused file is kept. The
				// message shown depends on whether a cross-check or the copy itself failed.
				if (!ret){							// Fehlgeschlagen => lösche bestehende DB
					if (!mOpenDb)
						deleteDB(dbName);			// DB Löschen, kann bereits bestehen
					if(crossCheckFailed)
						ToastCompat.makeText(mActivity.get(), mActivity.get().getResources().getString(R.string.txt_srv_m_konf_fehler_DB_crosscheck), Toast.LENGTH_LONG).show();
					else
						ToastCompat.makeText(mActivity.get(), mActivity.get().getResources().getString(R.string.txt_srv_m_konf_fehler_DB), Toast.LENGTH_SHORT).show();
				} else {
					// The open order is carried over by editing the previous file directly. In
					// mode 2, a backup copy is written first, which allows the order to be reset
					// later.
					if (mCopyLastOrder){													// Es war eine Bestellung im Bearbeitungsstatus vorhanden, diese wird nun in die neue DB kopiert
						ToastCompat.makeText(mActivity.get(), mActivity.get().getResources().getString(R.string.txt_srv_m_konf_copy_order_DB), Toast.LENGTH_LONG).show();
						String lastDBName = VariantHelper.getExternalPath(mActivity.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + mLastDBName;		// Dateipfad und Dateinamen erstellen
						SQLiteDatabase dbBackup = SQLiteDatabase.openDatabase(lastDBName, null, SQLiteDatabase.OPEN_READWRITE);								// Datenbank öffnen
						if (dbBackup != null){
							if (mCopyMode == 2){			// Bei diesem Mode muss innerhalb der DB gelöscht werden
								// Zuvor wird die Datenbank als Backup (für den Reset der Bestellung) kopiert
								String nameBackup = VariantHelper.getExternalPath(mActivity.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + orderup.OPEN_ORDER_BACKUP_FILE + ".db";		// Dateipfad und Dateinamen erstellen
								File srcFile = new File(lastDBName);
								File dstFile = new File(nameBackup);
								try{
									copyFile(srcFile, dstFile);
								} catch(IOException ex){
									FileLogger.e(TAG, ex);
								}
								// The order of these deletes matters. The first two find option
								// rows by joining on unpaid order items, so the items can only be
								// removed after their options and option links are gone.
								dbBackup.execSQL("DELETE FROM bestellungen_produkte_optionen WHERE _id IN " +
										 	 	"(" +
												   "SELECT bestellungen_produkte_optionen._id " +
												     "AS _id " +
												     "FROM bestellungen_produkte " +
												     "JOIN bestellungen_produkte_optionen " +
												       "ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen " +
												     "WHERE bestellungen_produkte.bp_bezahlt=0" +
												")");
								dbBackup.execSQL("DELETE FROM bestellungen_produkte_produkte_optionen WHERE _id IN " +
										 	 	 "(" +
										 				"SELECT bestellungen_produkte_produkte_optionen._id  " +
										 				  "AS _id " +
										 				"FROM bestellungen_produkte " +
										 				"JOIN bestellungen_produkte_produkte_optionen " +
										 				  "ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id " +
										 				"WHERE bestellungen_produkte.bp_bezahlt=0" +
										 		")");
								dbBackup.execSQL("DELETE FROM bestellungen_produkte " +
											 	 "WHERE _id IN " +
											 	 "(" +
											 	 	"SELECT _id " +
											 			"FROM bestellungen_produkte " +
											 			"WHERE bp_bezahlt=0" +
											 	 ")");
							}
							dbBackup.close();
						}
					}
				}
				
				// Nullbeleg-Flags setzen, falls ein Jahres-/Monatssprung seit der letzten Datenbank passiert ist
				if (ret) {
					try{				
						boolean rksjEnabled = Datenbankzugriff.isRKSVEnabledDB();				
						if(ret && rksjEnabled){
							Date dtLastDB = SearchDBDialog.fileCheckInt(mLastDBName);
							Date dtActualDB = new Date();
							FileLogger.d(TAG, "RKSV Nullbeleg check, lastDBDate: " + dtLastDB + ", actualDBDate: " + dtActualDB, new Object[0]);
							if(dtLastDB != null){
								Calendar cl = Calendar.getInstance();  
								cl.setTime(dtLastDB); 
								// Year and month are compared separately. A last file from
								// December and a current date in January sets only the year
								// counter, because month 0 is not greater than month 11.
								int oldYear = cl.get(Calendar.YEAR); 
								int oldMonth = cl.get(Calendar.MONTH);
								cl.setTime(dtActualDB); 
								int actualYear = cl.get(Calendar.YEAR); 
								int actualMonth = cl.get(Calendar.MONTH);
								
								SharedPreferences spp = PreferenceManager.getDefaultSharedPreferences(context);
		                        if(actualYear > oldYear){						// Neues Jahr
		                        	SharedPreferences.Editor edit = spp.edit();
		                        	edit.putInt("pref_rksv_new_year_cnt", 3);
		                        	edit.commit();
		                        	FileLogger.d(TAG, "RKSV Nullbeleg check, NEW YEAR", new Object[0]);
		                        }
		                        if(actualMonth > oldMonth){						// Neuer Monat
		                        	SharedPreferences.Editor edit = spp.edit();
		                        	edit.putInt("pref_rksv_new_month_cnt", 3);
		                        	edit.commit();
		                        	FileLogger.d(TAG, "RKSV Nullbeleg check, NEW MONTH", new Object[0]);
		                        }
	                        }
						}
					} catch(Exception e){
						FileLogger.e(TAG, "RKSV Nullbeleg check error", new Object[]{e});
					}
				}
				
				// The result goes back through the fragment, and the reference is then cleared so
				// late progress calls are ignored.
				mFragment.taskFinished(ret);		// Dialog schließen und DB-Namen weitergeben
				mFragment = null;						// Fragment auf null setzen (neuerstellung) 
			} else {
				// A null result is treated as a failure.
				mFragment.taskFinished(false);		// Dialog schließen und DB-Namen weitergeben
				mFragment = null;					// Fragment auf null setzen (neuerstellung)
			}
		}
  
		// Kopiert die Datei src nach dst
		public void copyFile(File src, File dst) throws IOException {
		    FileInputStream inStream = new FileInputStream(src);
		    try {
		        FileOutputStream outStream = new FileOutputStream(dst);
		        try {
		            byte[] buffer = new byte[1024];
		            while (true) {
		                int read = inStream.read(buffer);
		                if (read <= 0)
		                    break;
		                outStream.write(buffer, 0, read);
		            }
		        } finally {
		            outStream.close();
		        }
		    } finally {
		        inStream.close();
		    }
		}
	}
  

 
	// Gibt die DB wieder frei
	private static void deleteDB(String dbName){
		if (dbName != null){
			try{			// Datenbank wieder löschen
				mActivity.get().getApplicationContext().deleteDatabase(dbName);
			} catch(Exception e){
			}
			FileLogger.d(TAG, "Datenbank wieder gelöscht: " + dbName, new Object[0]);
		}
		try{
			// Errors while stopping the service are ignored, so cleanup never throws back into
			// onCancel or onPostExecute.
			ServiceSupporter.getinstance(mActivity.get().getApplicationContext()).stoppeservice();
		} catch (Exception e){
		}
	}
}
