/*
 * Runs the start-up dialog that decides whether to start a new journal or resume the latest
 * database found by a background task. The task is static and the fragment is retained, so a
 * re-created dialog reattaches to the running task instead of starting another. The task's results
 * arrive in dbInfo. updateUi then shows the date, fills the invoice and receipt numbers and
 * enables buttons from the unpaid-order check, the cash-close preference and cloud support. The
 * buttons get their handlers only when the dialog is shown. onTaskFinished sends a Bundle to the
 * hosting activity, cancels the task, unlocks the orientation and dismisses.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CFileInfo;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

import app.log.AppLog;
import app.storage.BackgroundTask;
import app.dialog.ShowListenerRegistrar;
import app.toast.ToastHelper;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchDbDialog extends DialogFragment {
	/**
	 * The hosting activity, cast in onAttach. It is cleared after the single onDialogClick call in
	 * onTaskFinished.
	 */
	public DialogClickListener3 listener;
	
	public FormEditText invoiceNumberField;
	public FormEditText receiptNumberField;
	public FormEditText cashbookInitField;
	public ImageButton restoreButton;		// themed ImageButton
	public TextView dateLabel;				// date return value

	/**
	 * Not assigned in this class. updateUi branches on whether it is set, and showDbDate writes
	 * the chosen name and date back into it.
	 */
	public CDBNameInfo dbInfo;		// return value name, date + init values
	public boolean cashbookEnabled;
	public boolean cloudSupported;
	/**
	 * Set from the lockDBParam of each showDbDate call and passed on as "lockDB" in the result
	 * bundle.
	 */
	public boolean lockDb = false;
	/**
	 * Overwritten by every hasUnpaidOrders call and sent as "copyLastDBOrder", so it reflects the
	 * last database checked.
	 */
	public boolean copyLastDbOrder = false;
	/**
	 * Only read in this class: when set, updateUi re-enables the positive button on any call not
	 * made from onStart.
	 */
	public boolean resumeEnabled = false;
	/**
	 * 1 means start a new journal and 2 means resume. showDbDate changes it only together with the
	 * positive button text, so the state always matches the button label, and proceed branches on
	 * it.
	 */
	public int dialogState;

	public RelativeLayout progressLayout;
	public RelativeLayout contentLayout;

	/**
	 * Static so the task outlives the fragment's dialog. onTaskFinished nulls it so the next
	 * dialog starts a fresh task.
	 */
	public static BackgroundTask task;

	/**
	 * Static weak reference to the activity, set in onAttach and cleared in onDetach; the
	 * lifecycle methods here read it without a null check.
	 */
	public static WeakReference activityRef;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement DialogClickListener3 fails here with a
			// ClassCastException carrying the activity name.
			listener = (DialogClickListener3) activity;
			activityRef = new WeakReference(activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		activityRef = null;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		AppLog.debug("SearchDBDialog", "onCreateDialog()");
		setCancelable(false);// disable back button

		LayoutInflater inflater = ((Activity) activityRef.get()).getLayoutInflater();
		View view = inflater.inflate(R.layout.simple_dropdown_db, null);

		Context context = (Context) activityRef.get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		progressLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_progress);
		contentLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_simple_dropdown_db);
		dateLabel = (TextView) view.findViewById(R.id.textView_DBPicker);

		invoiceNumberField = (FormEditText) view.findViewById(R.id.editText_rechnungsNummer);
		receiptNumberField = (FormEditText) view.findViewById(R.id.editText_bonsNummer);

		restoreButton = (ImageButton) view.findViewById(R.id.imageButtonRestoreDBPicker);

		// cashbook: our own header line
		RelativeLayout header = (RelativeLayout) view.findViewById(R.id.RelativeLayoutInitialize);
		cashbookInitField = (FormEditText) view.findViewById(R.id.editText_Umsatzinitialisierungswert);
		// The cashbook header is shown only when this preference (default true) and the
		// account-level cashbook flag are both on. The validator then applies the
		// MinMaxPriceValidator with 0.0f to the entered value.
		boolean cashbookForceInit = prefs.getBoolean("pref_CashbookForceInit", true);
		cashbookEnabled = cashbookForceInit && OdooLogin.getCashBookEnabled(getActivity().getApplicationContext());
		if (cashbookEnabled) {
			header.setVisibility(RelativeLayout.VISIBLE);
			cashbookInitField.setEnabled(true);
			cashbookInitField.addValidator(new MinMaxPriceValidator((getActivity().getResources().getString(R.string.alert_pos_cashbook_init_desc)), null, 0.0f));
			cashbookInitField.requestFocus();
		} else {
			header.setVisibility(RelativeLayout.GONE);
			cashbookInitField.setEnabled(false);
		}
		// disable after first set
		boolean cashbookForceInitReset = prefs.getBoolean("pref_CashbookForceInitReset", false);
		// Setting the field to "0" and hiding the header leaves cashbookEnabled unchanged, so
		// proceed still validates and stores this "0".
		if(cashbookForceInitReset) {
			cashbookInitField.setText("0");
			header.setVisibility(RelativeLayout.GONE);
		}

		// Hidden from the start; updateUi still toggles its enabled state.
		restoreButton.setVisibility(ImageButton.GONE);
		
		cloudSupported = orderup.isCloudSupported(getActivity());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BedienterDialog);
		builder.setView(view);
		builder.setTitle(getResources().getText(R.string.semi_welcome));
		builder.setCancelable(false);
		// Null listeners keep AlertDialog from dismissing automatically on a click.
		// ShowListenerRegistrar installs the real handlers once the dialog is shown, when the
		// buttons exist.
		builder.setPositiveButton(R.string.cashbook_selDB_startinput, null); // need to override!
		builder.setNegativeButton(R.string.abort, null); // need to override!
		// The database-selection button exists only without cloud support, so later lookups of the
		// neutral button can return null.
		if (!cloudSupported) {
			builder.setNeutralButton(R.string.semi_select_db, null); // need to override!
		}
		
		dialogState = 1;
		
		// instantly overwrite values instead of on-click of the buttons triggers...
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new ShowListenerRegistrar(this, dialog, prefs, 2));
		
		// resume Updater
		if(task == null) {
			AppLog.debug("SearchDBDialog", "onCreateDialog() create new Task");
			progressLayout.setVisibility(RelativeLayout.VISIBLE);
			contentLayout.setVisibility(RelativeLayout.GONE);
			restoreButton.setEnabled(false);
    		BackgroundTask updateTask = new BackgroundTask(3);
    		task = updateTask;
		    updateTask.target = this;
		    updateTask.execute(); // start the Thread
		} else {
			AppLog.debug("SearchDBDialog", "onCreateDialog() resume old Task");
			task.target = this;
		}

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("SearchDBDialog", "onCreate()");
        // Retaining the instance is what lets the static task and the field values survive a
        // configuration change. onAttach has already set activityRef, so the orientation lock can
        // use it here.
        setRetainInstance(true);
		OrientationLockHelper.doOrientationLock((Activity) activityRef.get(), true);
	}

	@Override
	public void onStart() {
		AppLog.debug("SearchDBDialog", "onStart()");
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		Configuration config = getResources().getConfiguration();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) activityRef.get()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth;
		// Only small or normal screens in landscape are widened to 95% of the display width. For
		// example, 1280 px gives (int)(1280 * 0.95) = 1216 px; every other layout keeps the
		// default width.
		int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		int orientation = config.orientation;
		if ((screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) && orientation ==Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = (int) ((metrics.widthPixels) * 0.95); // = 95%
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			params.width = screenWidth;
			dialog.getWindow().setAttributes(params);
		}
		contentLayout.setFocusable(true);
		contentLayout.setFocusableInTouchMode(true);
		contentLayout.requestFocus();
		// Runs on every start, including the one after re-creation. The true flag keeps the
		// positive button disabled until a later non-create update.
		updateUi(true);
	}
	
	/**
	 * finish the dialog, storing the cashbook init value first if it is required
	 */
	public static void proceed(SearchDbDialog target, SharedPreferences prefs, boolean skipIdSync) {
		if(target.dialogState == 2) {
			target.onTaskFinished(2, false);
		} else {
			if(target.cashbookEnabled) {
				if(!target.cashbookInitField.testValidity()) {
					ToastHelper.makeText(target.getActivity(), R.string.cashbook_initvalue_empty, Toast.LENGTH_LONG).show();
				} else {
					Float floatValue = null;
					try {
						floatValue = Float.parseFloat(target.cashbookInitField.getText().toString());
					} catch (Exception e) {}
					if(floatValue != null) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putFloat("pref_CashbookForceInitValue", floatValue);
						// commit() writes synchronously, so the value is stored before the
						// activity receives the result.
						editor.commit();
						target.onTaskFinished(1, skipIdSync);
					} else {
						ToastHelper.makeText(target.getActivity(), R.string.cashbook_initvalue_empty, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				target.onTaskFinished(1, skipIdSync);
			}
		}
	}

	/***
	 * try to parse date from DB file name
	 */
	public static Date parseDbDate(final String dbName) {
		Date dbDate = null;
		if(	(dbName.contains("db")) && (dbName.contains("pos")) &&
				(!dbName.contains("journal")) && (!dbName.contains("wal")) && 
				(!dbName.contains("shm")) && (!dbName.contains("demo")) ) {
			int separatorStart = dbName.indexOf("__", 0);
			if(separatorStart != -1) {
				String dbDateString = dbName.substring(0, separatorStart);
				SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				try {
					dbDate = dbDateFormat.parse(dbDateString);
				} catch (Exception e) {} // ignore;
			}
		}

		return dbDate;
	}
	
	/**
	 * check whether the given DB still contains unpaid order items
	 */
	public boolean hasUnpaidOrders(final Context context, String dbName){
        boolean result = false;
        boolean isManualDB = false;
        SQLiteDatabase db = null;
        String dbPrivatePath = "";
        
	    if(((String) getResources().getText(R.string.semi_extern_db)).equals(dbName)) {
	        isManualDB = true;
	    }
	     
	    if(isManualDB)
            dbName = dbInfo.latestDBFileName;
	    
        dbPrivatePath = VariantHelper.getExternalPath(context) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + dbName;
        
        try {
        	// catch SQLite: unable to open database file when format is wrong
            db = SQLiteDatabase.openDatabase(dbPrivatePath, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM bestellungen_produkte WHERE bestellungen_produkte.bp_bezahlt=0", null);
            
    		if(cursor.moveToFirst()) {
    			result = (cursor.getInt(0) > 0);
    		}
    		cursor.close();
        } catch (Exception e) {
        	AppLog.error("SearchDBDialog", e);
        } finally {
        	if (db != null) {
        		db.close();
        	}	
        }

        // This side effect means every update or warning check also decides whether the last order
        // is copied.
        copyLastDbOrder = result;

        return result;
	}
	
	/**
	 * show date label of the current DB
	 */
	public void showDbDate(Date date, String dbname, boolean lockDBParam, boolean skipWarning) {
		String dateText;
		lockDb = lockDBParam;
		if(dateLabel != null) {
			DateFormat prettyFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
			AlertDialog alert = (AlertDialog) getDialog();
			Button button = null;
			if(alert != null) {
				button = alert.getButton(Dialog.BUTTON_POSITIVE);
			}
			if(date.getTime() == 0L) {
				dateText = (String) getResources().getText(R.string.semi_extern_db);
				if(button != null) {
					button.setText(R.string.cashbook_selDB_startinput);
					dialogState = 1; // new journal
				}
				
				orderup.isCloudSupported((Context) activityRef.get());

					// updateUi always passes skipWarning true. A false value makes it read the
					// dialog's context and run the unpaid-order query on the latest file.
					if(!skipWarning) {
						Context context = alert.getContext();
					    // check for already selected DB if cashbook shall be applied
						if(hasUnpaidOrders(context, dbInfo.latestDBFileName)) {
							ToastHelper.makeText(getActivity(), R.string.cashbook_selDB_notallpaid, Toast.LENGTH_LONG).show();
						}
					}

			} else {
				dateText = prettyFormat.format(date);
				if(button != null) {
					button.setText(R.string.cashbook_selDB_nextDay);
					dialogState = 2; // resume journal
				}
			}
			dateLabel.setText(dateText);
			if((dbInfo != null) && (dbname.contains("pos.db"))) {
				dbInfo.latestDBFileName = dbname;
				dbInfo.DBDate = date;
			}
		}
	}
	/**
	 * trigger reaction on button press
	 * 
	 * @param dialogState [ 1 - start new journal, 2 - resume journal, 3 - cancel ]
	 */
	public void onTaskFinished(int dialogState, boolean skipIdSync) {
		AppLog.debug("SearchDBDialog", "taskFinished()");

		String rechnungsNummer = invoiceNumberField.getText().toString();
		String bonsNummer = receiptNumberField.getText().toString();
		Bundle dbInfoBundle = new Bundle();
		if(dbInfo != null) {
			if(dbInfo.mInitValues != null) {
				// transfer the entered values into the init values first
				try {
					dbInfo.mInitValues.rechnungsNummer = Long.valueOf(rechnungsNummer);
				} catch (NumberFormatException e) {}
				try {
					dbInfo.mInitValues.bonsNummer = Long.valueOf(bonsNummer);
				} catch (NumberFormatException e) {}
				dbInfoBundle.putSerializable("init_values", dbInfo.mInitValues);
				dbInfoBundle.putString("dbname", dbInfo.latestDBFileName);
				dbInfoBundle.putLong("dbDate", dbInfo.DBDate.getTime());
				dbInfoBundle.putBoolean("lockDB", lockDb); // lock db if set
				dbInfoBundle.putBoolean("copyLastDBOrder", copyLastDbOrder);
				dbInfoBundle.putBoolean("skipIdSync", skipIdSync); // add skipIdSync
			}
		}

		dbInfoBundle.putInt("state", dialogState);
		
		// The listener is nulled right after the call, so the result reaches the activity exactly
		// once per instance.
		listener.onDialogClick(3030, true, dbInfoBundle);
		listener = null;

		// The static task is cancelled and cleared before dismiss, so a later dialog creates a new
		// task instead of resuming this one.
		if(task != null) {
			task.cancel();
			AppLog.debug("SearchDBDialog", "cancel Task");
		}
		task = null;
		OrientationLockHelper.doOrientationLock((Activity) activityRef.get(), false);
		dismiss();
	}
	
	/**
	 * Builds the content from dbInfo when it is set, otherwise from the sequences in the service
	 * states database. The button rules are applied in order, so later rules override earlier
	 * ones; for example, unpaid orders always leave the neutral button disabled. Any exception,
	 * such as a missing dialog, is logged and the content layout is still shown so the spinner
	 * does not stay up.
	 */
	public void updateUi(boolean fromCreate) {
		try {
			AlertDialog alert = (AlertDialog) getDialog();
			Button buttonPos = null;
			Button buttonNeu = null;
			
			if(alert != null) {
				buttonPos = alert.getButton(Dialog.BUTTON_POSITIVE);
				buttonNeu = alert.getButton(Dialog.BUTTON_NEUTRAL);
			}
			// fill and update dbInfo.latestDBfilename + dbInfo.mDate
			if(dbInfo != null) {
				boolean hasUnpaidOrders = hasUnpaidOrders(alert.getContext(), dbInfo.latestDBFileName);

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((Activity)activityRef.get()).getApplicationContext());
				boolean prefCashClose = prefs.getBoolean("pref_CashClose", true); // by default true for ALL!

				AppLog.debug("SearchDBDialog", "prefCashClose: " + prefCashClose);
			    // With cash close on (the default), unpaid orders block the restore button. The
			    // second branch covers no unpaid orders or no cloud support. The last branch is
			    // reached only with cloud support and cash close off.
			    if((prefCashClose) && (hasUnpaidOrders)) {
					// Kassenabschluss muss erfolgt sein!
					restoreButton.setEnabled(false);
					
					// just overwrite it (update)!?
					CDBNameInfo dbInfoTemp = dbInfo;
					showDbDate(dbInfoTemp.DBDate, dbInfoTemp.latestDBFileName, lockDb, true);
				} else if(((!hasUnpaidOrders) && (prefCashClose)) || (!cloudSupported)) {
				    // show selected db and reset button
					CDBNameInfo dbInfoTemp = dbInfo;
					showDbDate(dbInfoTemp.DBDate, dbInfoTemp.latestDBFileName, lockDb, true);
					if(dbInfo.latestDBFileName.length() > 0) {
						restoreButton.setEnabled(true);
					} else {
						restoreButton.setEnabled(false);
					}
				} else {
					// restrict here for sync
				    // on button surface: next day
					buttonPos.setText(R.string.cashbook_selDB_nextDay);
					
					// related DB will not be selected!
					// and just parse out the DB timestamp
					Date dateObj = null;
					String dbFileName = dbInfo.latestDBFileName;
					CFileInfo cFileInfoTemp = null;
					try {
						dateObj = parseDbDate(dbFileName);
						cFileInfoTemp = new CFileInfo(dateObj.getTime(), dbFileName);
					} catch (Exception e) {}
					CFileInfo dbInfoFileInfo = cFileInfoTemp;
					
					showDbDate(dbInfoFileInfo != null ? new Date(dbInfoFileInfo.mDate) : dbInfo.DBDate, dbInfo.latestDBFileName, lockDb, true);
					
				    // The toast differs by case: with unpaid orders cleanup is prevented, without
				    // them it is recommended.
				    if(hasUnpaidOrders) {
						ToastHelper.makeText(getActivity(), R.string.cashbook_selDB_preventClean, Toast.LENGTH_LONG).show();
				    } else {
						ToastHelper.makeText(getActivity(), R.string.cashbook_selDB_recommendClean, Toast.LENGTH_LONG).show();
				    }
					
					restoreButton.setEnabled(false);
				}
				// Under cloud support the restore button ends disabled whatever branch ran above.
				if(cloudSupported) {
					restoreButton.setEnabled(false);
				}
				
				// enable both positive and neutral button in a non-cloud env
				if(dbInfo.latestDBFileName.length() > 0) {
					if(buttonPos != null) {
						buttonPos.setEnabled(true);
					}
					if((buttonNeu != null) && (!cloudSupported)) {
						buttonNeu.setEnabled(true);
					}
				} else {
					if(!cloudSupported) {
						if(buttonPos != null) {
							buttonPos.setEnabled(false);
						}
					}
				}

				// on unpaid orders notify the user about the required cleanup
				if(hasUnpaidOrders) {
					if(buttonNeu != null) {
						buttonNeu.setEnabled(false);
						ToastHelper.makeText(getActivity(), R.string.cashbook_selDB_notallpaid, Toast.LENGTH_LONG).show();
					}
				} else {
					if(buttonNeu != null) {
						buttonNeu.setEnabled(true);
					}
				}
				
				CDBInitValues initValues = dbInfo.mInitValues;
				if(initValues != null) {
					// restore last init values (autodetect)
					invoiceNumberField.setText(String.valueOf(initValues.rechnungsNummer));
					receiptNumberField.setText(String.valueOf(dbInfo.mInitValues.bonsNummer));					
				}
			} else {
				// read values from the service states DB
				// no DB selected!
				
				// only on non cloud environments
				if(buttonPos != null) {
					if(!cloudSupported) {
						buttonPos.setEnabled(false);
					}
				}
				
				// Missing or zero sequences show as "0". For example, a receipt sequence of 0
				// gives "0" and a sequence of 57 gives "57".
				long invoiceNumber = 0L;
				long receiptNumber = 0L;
				
				ServiceStatesDBOpenHelper dbHelper = ServiceStatesDBOpenHelper.getinstance(alert.getContext());

				invoiceNumber = dbHelper.getSeq("rechnungen");
				receiptNumber = dbHelper.getSeq("bons");
				
				if(invoiceNumber > 0L) {
					invoiceNumberField.setText(String.valueOf(invoiceNumber));
				} else {
					invoiceNumberField.setText("0");
				}
				if(receiptNumber > 0L) {
					receiptNumberField.setText(String.valueOf(receiptNumber));
				} else {
					receiptNumberField.setText("0");
				}
				
				restoreButton.setEnabled(false);
				// From onCreate the label keeps its layout text; later calls show the no-database
				// text.
				if(!fromCreate) {
					dateLabel.setText(((Activity) activityRef.get()).getResources().getText(R.string.txt_search_dlg_db_void_txt));
				}
			}
			
			progressLayout.setVisibility(RelativeLayout.GONE);
			contentLayout.setVisibility(RelativeLayout.VISIBLE);
			if(buttonPos != null) {
				// The create-time pass always disables the positive button. Only a later call with
				// resumeEnabled set turns it back on.
				if(fromCreate) {
					buttonPos.setEnabled(false); // initially disable this, later sync with cloud result
				} else {
					if(resumeEnabled) {
						buttonPos.setEnabled(true);
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("SearchDBDialog", e);
			progressLayout.setVisibility(RelativeLayout.GONE);
			contentLayout.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		AppLog.debug("SearchDBDialog", "onCancel()");
		
		// The listener receives state 3 before the framework cancel handling runs.
		onTaskFinished(3, false); // cancel without proceeding
		
		super.onCancel(dialog);
	}
	
	@Override
	public void onDestroyView() {
		AppLog.debug("SearchDBDialog", "onDestroyView()");
		// A retained fragment's dialog is destroyed on recreation, and with DialogFragment's
		// dismiss listener still attached this would dismiss and remove the fragment itself.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
}
