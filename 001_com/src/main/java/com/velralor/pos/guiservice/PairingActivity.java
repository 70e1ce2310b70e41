/*
 * Assigns a device to an output station (Ausgabestelle) during pairing, either for this server
 * itself or for a client identified by the intent extras. onCreate loads the unassigned stations
 * into two parallel lists and either starts a server straight away (it already has a station, or
 * the station query counts no rows) or shows a list to choose from. A list click or the new-device
 * dialog result calls runInBackground. That method disables input, shows a progress dialog and
 * queues a BackgroundTask with two runnables on a single-thread executor; busy blocks further
 * requests. startServer sets up the service, user session, preferences and alarms, then replaces
 * the task with the next screen. onDestroy deletes a server's database file if startServer never
 * ran.
 */
package com.velralor.pos.guiservice;

import app.dialogs.DialogClickListener3;
import app.dialogs.NewDeviceDialog;
import tasks.CreateDeviceRunnable;
import tasks.PairingClickListener;
import tasks.PairingRunnable;
import tasks.TimeRunnable;
import app.toast.ToastHelper;
import app.logout.UserSession;

import app.log.AppLog;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.application.orderup;
import com.velralor.pos.billing.util.BackgroundTask;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.print.USBBTPrinterCheck;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PairingActivity extends FragmentActivity implements DialogClickListener3, AdapterView.OnItemClickListener {
	
	public Datenbankzugriff database;
	/**
	 * Result of AusgabestellenNotAssigned. It is closed in onCreate after being read, and
	 * leaveActivity(true) closes it again.
	 */
	public Cursor cursor;
	/**
	 * Parallel to ausgabestelleIds: index i in both lists is the same station, and it is also
	 * position i in the list adapter.
	 */
	public ArrayList<String> ausgabestelleNames;
	public ArrayList<Long> ausgabestelleIds;
	public PairingActivity self;
	public ProgressDialog progressDialog;
	public String deviceName;
	public String identifier;
	public String dbFile;
	public ListView listView;
	public Button positiveButton;
	public Button negativeButton;
	/**
	 * Taken from the extras and later used as the id of the notification that leaveActivity(true)
	 * cancels.
	 */
	public int pairingCounter;
	public boolean isServer;
	/**
	 * Passed on unchanged as the "db_lock" extra to the activity that startServer opens.
	 */
	public boolean dbLock;
	/**
	 * Set at the start of startServer. onDestroy keeps dbFile only when this is true.
	 */
	public boolean serverStarted = false;
	/**
	 * A single worker thread runs the queued BackgroundTasks one at a time, in the order they were
	 * submitted. It is shut down in onDestroy.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by runInBackground. onItemClick and onDialogClick return early while it is true, so a
	 * second pairing cannot be queued.
	 */
	public boolean busy = false;
	

	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppLog.log("PairingActivity", "onCreate()");
		self = this;
		try {
			Bundle extras = getIntent().getExtras();
			// Without extras, onCreate returns before any layout is set, so the activity shows no
			// content.
			if (extras == null) return;
			deviceName = extras.getString("deviceName");
			identifier = extras.getString("identifier");
			pairingCounter = extras.getInt("pairing_counter");
			isServer = extras.getBoolean("is_server", false);
			dbFile = extras.getString("db_file");
			dbLock = extras.getBoolean("db_lock");
			database = Datenbankzugriff.getInstance(getApplicationContext());
			cursor = database.AusgabestellenNotAssigned();
			ausgabestelleNames = new ArrayList<String>();
			ausgabestelleIds = new ArrayList<Long>();
			long id;
			String name;
			// Column 0 is read as the station id and column 1 as its name. Both lists stay empty
			// when the query returns no rows.
			if (cursor.moveToFirst()) {
				AppLog.log("PairingActivity", "ausgabestellenCount moveToFirst()");
				do {
					id = cursor.getLong(0);
					name = cursor.getString(1);
					ausgabestelleNames.add(name);
					ausgabestelleIds.add(id);
				} while (cursor.moveToNext());
			}
			int ausgabestellenCount = ausgabestelleNames.size();
			String cString = DatabaseUtils.dumpCursorToString(cursor);
			AppLog.log("PairingActivity", "ausgabestellenCount: " + ausgabestellenCount + " Data: " + cString);
			cursor.close();	
			// When the extras carry no name, the name stored in the database for this identifier
			// is used.
			if (deviceName == null)
				deviceName = database.getGeraetName(identifier);
			if (isServer) {
				// A non-null result means this server is already assigned; element 0 is taken as
				// its station id.
				long[] ausgabestelle = Datenbankzugriff.isAusgabestelle(identifier);
				if (ausgabestelle != null) {
					AppLog.log("PairingActivity", "Server schon Ausgabestelle zugewiesen, Identifier: " + identifier);
					long ausgabestelleID = ausgabestelle[0];
					String message = getResources().getString(R.string.device_available) + ": " + deviceName 
							+ " -> " + Datenbankzugriff.getAusgabestelleName(identifier);
					ToastHelper.makeText(self, message, Toast.LENGTH_LONG).show();
					startServer(ausgabestelleID, deviceName);
					return;
				}
				else if (cursor.getCount()==0) {
					long ausgabestelleID = 0;
					// The server's own device row, as a server choosing a station gets it (TimeRunnable mode 0).
					database.AddGeraet(identifier, deviceName, null, null, null, null, null);
					startServer(ausgabestelleID, deviceName);
					return;
				}
			}
			AppLog.log("PairingActivity", "Client Identifier: " + identifier + " Counter: " + String.valueOf(pairingCounter));
			// Marks the pairing UI as visible on the application object; leaveActivity resets the
			// flag.
			orderup appl = (orderup)getApplicationContext();
			appl.pairingActivityVisible = true;
			setContentView(R.layout.pairing_device_dialog);
			Button okButton = (Button) findViewById(R.id.pairingdialogOKbutton);
			Button cancelButton = (Button) findViewById(R.id.pairingdialogCancelbutton);
			ListView ausgabestellenListView = (ListView) findViewById(R.id.ausgabestelle_listview);
			TextView emptyListView = (TextView) findViewById(R.id.ausgabestelle_listview_empty);
			positiveButton = okButton;
			negativeButton = cancelButton;
			listView = ausgabestellenListView;
			// A server gets no cancel button or divider, so it can only leave the screen by
			// choosing a station.
			if (isServer) {
				cancelButton.setVisibility(View.GONE);
				View cutVerticalView = findViewById(R.id.pairingdialogCutVertical);
				cutVerticalView.setVisibility(View.GONE);
			}
			// The "empty" text stays visible only when no unassigned station was loaded.
			if (ausgabestellenCount>0)
				emptyListView.setVisibility(View.GONE);
			setTitle(deviceName + " " + getResources().getText(R.string.dialog_choose_outputstation));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(self, R.layout.dialog_item, R.id.text1, ausgabestelleNames);

			ausgabestellenListView.setAdapter(adapter);	
			ausgabestellenListView.setOnItemClickListener(this);
			// The same listener class handles both buttons; the second argument selects OK (0) or
			// Cancel (1).
			okButton.setOnClickListener(new PairingClickListener(this, 0)); 
			cancelButton.setOnClickListener(new PairingClickListener(this, 1));
		} 
		catch (Exception e) { 
			finish();
		}
	}
	
	@Override
	public final void onDestroy() {
		AppLog.log("PairingActivity", "onDestroy()");
		// A server whose pairing was abandoned before startServer deletes the database file it was
		// given. A failed delete is ignored, but the line is still logged.
		if (isServer && !serverStarted) {
			if (dbFile != null) {
				try {
					getApplicationContext().deleteDatabase(dbFile);
				}
				catch (Exception e) {}
				AppLog.log("PairingActivity", "Datenbank wieder gelöscht: " + dbFile);
			}
		}
		// The dialog is dismissed before the activity is destroyed so its window does not outlive
		// the activity.
		dismissProgressDialog();
		handler.removeCallbacksAndMessages(null);
		// shutdown accepts no new tasks but lets an already running BackgroundTask finish.
		executor.shutdown();
        super.onDestroy();
    }

	/**
	 * Clears the visibility flag, destroys the local admin database singleton and requests garbage
	 * collection. Only when finished is true does it also cancel the pairing notification, close
	 * the cursor and finish. startServer passes false because it finishes the activity itself
	 * after starting the next screen. Exceptions are only logged.
	 */
	public final void leaveActivity(boolean finished) {
		try {
			orderup appl = (orderup)getApplicationContext();
			appl.pairingActivityVisible = false;
			DatenbankzugriffLokalAdmin.destroySingleton();
			System.gc();	
			if (finished) {
				((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(pairingCounter);
				cursor.close();			
				finish();
			}
		}
		catch (Exception e) {
			AppLog.logException("PairingActivity", e);
		}
	}
	
	public final void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		finally {
			// The field is nulled even when dismiss throws, so the next runInBackground builds a
			// fresh dialog.
			progressDialog = null;
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (busy) return;
		// The list position indexes ausgabestelleIds directly; this relies on the adapter and the
		// id list having the same order.
		long ausgabestelleID = ausgabestelleIds.get(position);
		AppLog.log("PairingActivity", "selected id: " + ausgabestelleID);		
		// Ids of 0 or less are ignored. A server runs TimeRunnable modes 0 and 1. A client with no
		// device row first gets the new-device dialog. A known client runs TimeRunnable mode 2
		// followed by PairingRunnable mode 0.
		if (ausgabestelleID > 0) {
			if (isServer)
				runInBackground(new TimeRunnable(self, ausgabestelleID, 0), 
						new TimeRunnable(self, ausgabestelleID, 1));
			else if (database.existGeraet(identifier)==null)
				showNewDeviceDialog(ausgabestelleID);
			else // Geraet existiert
				runInBackground(new TimeRunnable(self, ausgabestelleID, 2), 
						new PairingRunnable(self, 0));
		}
	}

	public final void runInBackground(Runnable action, Runnable run) {
		// Input is locked before the dialog is shown, so even if showing the dialog fails, no
		// second click can queue another task.
		busy = true;
		setButtonsEnabled(false);
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getResources().getString(R.string.dialog_progressdialog_wait));
			}
			// The dialog is reused if it still exists, and it is shown only when the activity is
			// not finishing and the dialog is not already visible.
			if (!isFinishing() && !progressDialog.isShowing())
				progressDialog.show();
		}
		catch (Exception e) {
			AppLog.logException("PairingActivity", e);
		}		
		// BackgroundTask receives this activity, both runnables and the value 5. It runs on the
		// executor, not on the UI thread.
		BackgroundTask backgroundThread = new BackgroundTask(self, action, run, 5);
		executor.execute(backgroundThread);
	}

	public final void setButtonsEnabled(boolean enabled) {
		if (listView != null) listView.setEnabled(enabled);
		if (positiveButton != null) positiveButton.setEnabled(enabled);
		if (negativeButton != null) negativeButton.setEnabled(enabled);
	}
	
 	public final void showNewDeviceDialog(long ausgabestelleID) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			// Any earlier dialog with the same tag is removed first, so at most one new-device
			// dialog is attached.
			Fragment prev = fm.findFragmentByTag("NeuesGeraetDialog");
			if (prev != null) {
				androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
				ft.remove(prev);
				ft.commit();
			}
			String deviceName = this.deviceName;
			AppLog.log("NeuesGeraetDialog", "newInstance()");
			NewDeviceDialog dialog = new NewDeviceDialog();
			Bundle args = new Bundle();
			// The station id goes in under "args" and the device name under "name". onDialogClick
			// reads the results back under different keys.
			args.putLong("args", ausgabestelleID);
			args.putString("name", deviceName);
			dialog.setArguments(args);
			dialog.show(fm, "NeuesGeraetDialog");	
		}
		catch (Exception e) {
			AppLog.logException("PairingActivity", e);
		}
	}

	@Override
	public final void onDialogClick(int whichDialog, boolean result, Bundle args) {
		// Only dialog code 489152 with a positive result is handled; any other code or a cancel
		// does nothing.
		if (whichDialog == 489152)
			if (result) {
				String deviceName = args.getString("name_arg");
				// The bundle keys map to locals as they stand: "timeout_arg" to useRobot320,
				// "mode_arg" to layaway, and "lagerort_arg" to addToPrinterList. They are passed
				// in the order station, name, layaway, useRobot320, addToPrinterList, type, target
				// id.
				int useRobot320 = args.getInt("timeout_arg");
				int layaway = args.getInt("mode_arg");
				long ausgabestelleID = args.getLong("arg");
				boolean addToPrinterList = args.getBoolean("lagerort_arg");
				int deviceType = args.getInt("type_arg");
				long zielID = args.getLong("ziel_id_arg");
				// The values are read before the busy check, but nothing is queued while another
				// task is running.
				if (busy) return;
				runInBackground(new CreateDeviceRunnable(self, ausgabestelleID, deviceName, layaway, useRobot320, addToPrinterList, deviceType, zielID), new PairingRunnable(self, 1));
			}
	}

	public final void startServer(long ausgabestelleID, String deviceName) {
		// Set first so that the finish() below, which leads to onDestroy, does not delete the
		// database file.
		serverStarted = true;
		AppLog.log("PairingActivity", "start(), erzeugerID: " + ausgabestelleID + " isServer: " + true);
		ServicePreferencesNew.getinstance(getApplicationContext()).setDeviceName(getApplicationContext(), deviceName);
		//Auf jeden Fall Servicessturtstarten.
		ServiceSupporter sup = ServiceSupporter.getinstance(getApplicationContext());
		sup.starteservice();
		UserSession userSession = UserSession.getInstance(getApplicationContext()); 
		// In the basic retail version the session gets the database's default user; otherwise the
		// user id is 0.
		if (OdooLogin.getBasicRetailVersion(getApplicationContext())) {
			AppLog.log("Authentication", "setUserDefault()");
			userSession.setUserId(Datenbankzugriff.getInstance(UserSession.appContext).getUserDefault());
		}
		else {
			userSession.setUserId(0L);
		}
		sup.setAusgabestelleId(ausgabestelleID);
		//start server
		try {
            SharedPreferences pref;
			pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("isServer", true);
			// commit writes the flag synchronously, so it is stored before the next screen starts.
			editor.commit();
		} catch (Exception e) {
		}
		
		leaveActivity(false);

		new AlarmOperations();
		// Both alarm calls are static and use the application context.
		AlarmOperations.scheduleAlarmsManual(getApplicationContext());	
		AlarmOperations.setAutoCloseAlarm(getApplicationContext());
		
		Intent intent;
		// Trace of the choice of screen: a station id above 0 opens Ausgabestelle. Otherwise
		// Bestellung opens when device info of type 2 exists, or the default table is above 0, or
		// systemType is 1; for example, no device info, table 0 and systemType 1 gives Bestellung.
		// Everything else opens Tische.
		if (ausgabestelleID > 0) {
			intent = new Intent(self, Ausgabestelle.class);
		}
		else {
			Datenbankzugriff dz = Datenbankzugriff.getInstance(self.getApplicationContext());
			String geraeteId = Installation.id(self);
            SharedPreferences pref;
			pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			long defaultTable = pref.getLong("pref_Retail_default_Table", 0);
			int systemType = pref.getInt("pref_systemType", 0);
			CGeraeteInfo geraeteInfo = dz.getGeraetInfo(geraeteId);
			// && binds tighter than ||, so the null check guards only the Type test. The other two
			// conditions apply even when geraeteInfo is null.
			if (geraeteInfo != null && geraeteInfo.Type == 2 || defaultTable > 0 || systemType == 1) {
				Datenbankzugriff.TransaktionVerwerfen(false);
				intent = new Intent(self, Bestellung.class);
			}
			else {
				intent = new Intent(self, Tische.class);
			}
		}
		// NEW_TASK together with CLEAR_TASK empties the current task, so the chosen screen becomes
		// its root and Back cannot return to pairing.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("db_lock", dbLock);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		// The printer check is started after finish() with a flag that marks it as a manual call.
		Intent intentPrinter = new Intent(self, USBBTPrinterCheck.class);
		intentPrinter.putExtra("USBPrinterCheck_Manual_call", true);
		startActivity(intentPrinter);
	}
}
