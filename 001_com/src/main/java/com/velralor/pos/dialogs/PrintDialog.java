/*
 * A non-cancelable dialog lets the user pick a printer from a loader-filled list, optionally save
 * it as the default by name, and optionally choose whether print jobs are combined. The result
 * goes to the confirm listener as a Bundle. newInstance and the setters write static fields, so
 * they must run before onCreateDialog reads them. onCreateDialog may instead confirm at once with
 * the first or the saved printer and return a plain dialog. Otherwise it builds the view and
 * starts the loader, onLoadFinished checks a row, and the positive button collects the choice.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;

import java.lang.ref.WeakReference;

import me.drakeet.support.toast.ToastCompat;

/* Konfigurationsdialog des Druckers */

/**
 * Der PrintDialog ist für das Einbinden des Druckers zuständig, bietet die
 * Möglichkeit den Drucker auszuwählen und bei Bedarf als Standard Drucker zu
 * setzen.
 */
public class PrintDialog extends MyDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "PrintDialog";
	
	/**
	 * Static and set in onAttach; every mActivity.get() call below assumes the fragment has been
	 * attached.
	 */
	private static WeakReference<MyFragmentActivity> mActivity = null;
	/**
	 * Loader ID matched by the switch in onCreateLoader, onLoadFinished and onLoaderReset.
	 */
	private static final int LOADER_PRINTER_ID = 300;

	public static final String PRINTER_ARG = "printer_arg"; // OnDlgConfirm -	liefert die ID des Druckers
	public static final String PRINTER_MODE_ARG = "printer_mode_arg"; // OnDlgConfirm - liefert den gesetzten Modus zurueck
	public static final String PRINTER_EXTERNAL_BUNDLE_ARG = "printer_external_bundle_arg"; // OnDlgConfirm - liefert ein Bundle zurueck, das anderweitig noetig werden kann
	public static final String PRINTER_ZUSAMMENFASSEN_ARG = "printer_zusammenfassen_arg"; // OnDlgConfirm - liefert Informationen ueber die Zusammenfassung der Druckauftraege
	public static final String PRINTER_HOSPITALITY_INFO_ARG = "hospitality_info_arg"; // OnDlgConfirm - liefert das gesetzte Hospitality-Info Flag zurueck

	/**
	 * Binds column pr_name of each printer row to the text view R.id.text1.
	 */
	private static final String[] mPrinterFrom = { "pr_name" };
	private static final int[] mPrinterTo = { R.id.text1 };
	
	private CheckBox mPrinterCb;
	private ListView mPrinterList;
	/**
	 * List position of the chosen printer, persisted as "lastPrinter" and in the instance state.
	 */
	private int mPrinterSelected = 0;
	/**
	 * Row ID of the saved default printer; 0 means none, and onLoadFinished then falls back to
	 * mPrinterSelected.
	 */
	private long mPrinterSelectedID = 0;
	private View mView;
	private SimpleCursorAdapter mPrinterAdapter;
	private Datenbankzugriff DB;
	private Bundle mExtBundle;
	private static boolean mShowZusammenfassung = false;
	private static boolean mZusammenfassenDefault = false;
	/**
	 * Row of the combine list: 0 means separate jobs, and mZusammenfassenDefault forces 1.
	 */
	private int mPrintModeSelected = 0;
	/**
	 * Passed through unchanged as PRINTER_MODE_ARG in every confirm bundle.
	 */
	private static int mMode = 0;
	
	private OnDlgConfirmListener mOnDlgConfirmListener = null;
	private OnDlgCancelListener mOnDlgCancelListener = null;

	/**
	 * When false and the combine list is hidden, the dialog confirms with the first printer
	 * without showing a choice.
	 */
	private static boolean mPrinterEnabled;
	private static boolean mHospitalityInfo = false;

	/**
	 * Erzeugt eine neue Instanz des PrintDialog's
	 * @param act Instanz der Klasse MyFragmentActivity
	 * @param yesno wahr = anzeigen, false = nicht anzeigen
	 * @return neue Objektinstanz
	 */
	public static PrintDialog newInstance(MyFragmentActivity act, boolean yesno, boolean zusammenfassenDefault) {
		// These statics apply to whichever instance is created next; only the hospitality flag is
		// reset, while mMode and mShowZusammenfassung keep the values of the previous dialog.
		FileLogger.d( TAG, "newInstance()" );
		PrintDialog frag = new PrintDialog();
		mPrinterEnabled = yesno;
		mZusammenfassenDefault = zusammenfassenDefault;
		mHospitalityInfo = false;
		return frag;
	}
	
	/**
	 * Wird nach dem Verbinden mit der Activity aufgerufen und merkt sich eine
	 * Referenz auf die Activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a MyFragmentActivity.
		mActivity = new WeakReference<MyFragmentActivity>( (MyFragmentActivity) activity );
	}

	/**
	 * Zeigt den Dialog über eine FragmentTransaction an, die auch nach dem
	 * Speichern des Zustands ausgeführt werden darf.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// commitAllowingStateLoss lets the dialog appear after state was saved; if the manager
		// still rejects it, the exception is only logged and nothing is shown.
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag).addToBackStack(null);
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			FileLogger.d( TAG, "Exception", new Object[] { e } );
		}
	}
	
	/**
	 * These write statics, so they must be called before the dialog is created to take effect.
	 */
	public void showZusammenfassung( boolean fShowIt ) { mShowZusammenfassung = fShowIt; }
	public void setMode( int iMode ) { mMode = iMode; }
	public void setHospitalityInfo( boolean bHosp ) { mHospitalityInfo = bHosp; } 

	/**
	 * Wird beim Verbergen des Dialoges aufgerufen und setzt ein Flag, das
	 * anzeigt, dass der Dialog verborgen wurde.
	 */
	@Override
	public void onStop() {
		FileLogger.d( TAG, "onStop()" );
		// Activities of another type make the cast fail, and the exception is swallowed, so the
		// flag is simply not set.
		try {
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning( false );
		} catch (Exception e) { }
		super.onStop();
		
		// Releases the orientation lock taken in onStart.
		OrientationLockHelper.doOrientationLock( getActivity(), false);
	}
	
	/**
	 * Wird beim Anzeigen des Dialoges aufgerufen und setzt ein Flag, das
	 * anzeigt, dass der Dialog angezeigt wird.
	 */
	@Override
	public void onStart() {
		FileLogger.d( TAG, "onStart()" );
		try {
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning( true );
		} catch (Exception e) { }
		super.onStart();
		// Runs after super.onStart because the dialog window exists only from then on.
		adjustDlg( getDialog() );
		
		OrientationLockHelper.doOrientationLock( getActivity(), true);
	}
	
	/**
	 * Liest einen String aus den Standard-Einstellungen.
	 */
	private String getStringPref( String sKey ) {
		// Returns null both when the key is missing and when the activity is gone, since any
		// exception is swallowed.
		String sValue = null;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( mActivity.get().getApplicationContext() );
			sValue = sp.getString( sKey, null );
		} catch ( Exception e ) { }
		return sValue;
	}
	
	private void setStringPref( String sKey, String sValue ) {
		try {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( mActivity.get().getApplicationContext() ).edit();
			editor.putString( sKey, sValue );
			editor.commit();
		} catch ( Exception e ) { }
	}

	@Override
	public void onDestroy() {
		FileLogger.d( TAG, "onDestroy()" );
		// Detaches the list and the adapter from the cursor so the destroyed fragment holds no
		// views or data.
		if ( mPrinterList != null ) {
			mPrinterList.setAdapter( null );
			mPrinterList = null;
		}
		
		if ( mPrinterAdapter != null ) {
			mPrinterAdapter.swapCursor( null );
			mPrinterAdapter = null;
		}
	
		mView = null;
		super.onDestroy();
	}
	
	@Override
	public void forceClose() {
		// Only reports a cancel to the listener; the dialog does not dismiss itself here.
		if ( mOnDlgCancelListener != null ) mOnDlgCancelListener.onDlgCancel(TAG);
	}
	
	/**
	 * Returns column 0 of the first printer row, or 0 for an empty or null cursor; the cursor is
	 * always closed.
	 */
	public static long getFirstItem(Datenbankzugriff db)
	{
		long nPrinterID = 0;
		Cursor c = db.getPrinters();
		if ( c != null ) {
			if ( c.moveToFirst() ) {
				nPrinterID = c.getLong( 0 );
			}
			c.close();
		}
		
		return nPrinterID;
	}
	
	private long getItem(String name)
	{
		// Depends on DB, which is set only in onCreateDialog.
		return DB.getPrinterByName(name);
	}
	
	/**
	 * An dieser Stelle wird der Dialog erzeugt und mit Inhalt gefüllt.
	 * Die Checkbox "Als Standard Drucker speichern" wird als Footer an die
	 * Druckerliste angehängt.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		FileLogger.d( TAG, "onCreateDialog()" );
		// The back key cannot close the dialog, so it ends only through the OK button or
		// forceClose.
		setCancelable( false );
		DB = Datenbankzugriff.getInstance( mActivity.get().getApplicationContext() );
		Bundle args = getArguments();
		mExtBundle = null;
		if ( args != null ) mExtBundle = args.getBundle( PRINTER_EXTERNAL_BUNDLE_ARG );
		// No printer choice and no combine list: confirm with the first printer and return an
		// empty default dialog; without a listener the full dialog is built instead.
		if ((mPrinterEnabled==false)&&(mShowZusammenfassung==false))
		{
			if ( mOnDlgConfirmListener != null )
			{
				Bundle bundle = new Bundle();
				bundle.putLong( PRINTER_ARG, getFirstItem(DB) );
				bundle.putInt( PRINTER_MODE_ARG, mMode );
				bundle.putBoolean( PRINTER_HOSPITALITY_INFO_ARG, mHospitalityInfo );
				if ( mExtBundle != null ) bundle.putBundle( PRINTER_EXTERNAL_BUNDLE_ARG , mExtBundle );
				mOnDlgConfirmListener.onDlgConfirm( TAG, bundle );
				return super.onCreateDialog(savedInstanceState);
			}
		}
		{
			// Starts with a null cursor; onLoadFinished supplies the printer rows.
			mPrinterAdapter = new SimpleCursorAdapter(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, null, mPrinterFrom, mPrinterTo, 0);
			LayoutInflater inflater = mActivity.get().getLayoutInflater();
			mView = inflater.inflate(R.layout.dialog_printer, null);
			
			// Checkbox "Als Standard Drucker speichern"
			View v = inflater.inflate(R.layout.dialog_printer_zusammenfassen, mPrinterList, false);
			mPrinterCb = (CheckBox) v.findViewById(R.id.dlg_print_printer_cb);
			mPrinterCb.setOnClickListener(new View.OnClickListener() { // printer_cb Click Listener
				@Override
				public void onClick(View v) {
					if ( ((CheckBox) v).isChecked() )
						ToastCompat.makeText((Context) mActivity.get(), getResources().getString(R.string.txt_dlg_Bezahlung_Printersave_Toast), Toast.LENGTH_LONG).show();
				}
			});
	
			// A saved name resolves to a printer ID, e.g. "Bar" to 7; with the combine list hidden
			// and a listener set, 7 is confirmed at once, otherwise it is kept for preselection.
			String sPrinterName = getStringPref( "PrinterNameSave" );
			if ( sPrinterName != null ) {
				long nPrinterID = getItem( sPrinterName );
				// Zusammenfassen muss Vorrang haben
				if ((mShowZusammenfassung==false) && (mOnDlgConfirmListener != null)) {
					
					Bundle bundle = new Bundle();
					bundle.putLong( PRINTER_ARG, nPrinterID );
					bundle.putInt( PRINTER_MODE_ARG, mMode );
					bundle.putBoolean( PRINTER_HOSPITALITY_INFO_ARG, mHospitalityInfo );
					if ( mExtBundle != null ) bundle.putBundle( PRINTER_EXTERNAL_BUNDLE_ARG, mExtBundle );
					
					mOnDlgConfirmListener.onDlgConfirm( TAG, bundle );
					
					return super.onCreateDialog(savedInstanceState);
				} else {
					mPrinterSelectedID = nPrinterID;
				}	
			}
			try {
				// The checkbox is checked exactly when a default name exists, so confirming keeps
				// it saved.
				mPrinterCb.setChecked(sPrinterName != null);
			} catch ( Exception e ) { FileLogger.e( TAG, e ); }
	
			mPrinterList = (ListView) mView.findViewById(R.id.dlg_print_printer_list);
			// A footer must be added before setAdapter on older platforms; it sits after the last
			// printer row.
			mPrinterList.addFooterView(v);
			mPrinterList.setAdapter(mPrinterAdapter);
			mPrinterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mPrinterSelected = position;
				}
			});
	
			// A restored instance state wins; the "lastPrinter" preference is used only when it
			// lacks a saved position.
			if ( (savedInstanceState != null) ) {
				if ( savedInstanceState.containsKey( "PRINTER_ENABLED" ) ) mPrinterEnabled = savedInstanceState.getBoolean( "PRINTER_ENABLED", true );
				if ( savedInstanceState.containsKey( "LAST_PRINTER" ) ) mPrinterSelected = savedInstanceState.getInt( "LAST_PRINTER", 0 );
				else mPrinterSelected = PreferenceManager.getDefaultSharedPreferences( mActivity.get().getApplicationContext() ).getInt( "lastPrinter", 0 );
				if ( savedInstanceState.containsKey( "PRINTMODE_SELECTED" ) ) mPrintModeSelected = savedInstanceState.getInt( "PRINTMODE_SELECTED", 0 );
			} else {
				mPrinterSelected = PreferenceManager.getDefaultSharedPreferences( mActivity.get().getApplicationContext() ).getInt( "lastPrinter", 0 );
			}

			// A combine default overrides any restored mode and selects row 1.
			if ( mZusammenfassenDefault ) mPrintModeSelected = 1;
			// This list is looked up even when its layout stays hidden, and setItemChecked below
			// runs on it either way.
			ListView ListModeList = (ListView) mView.findViewById(R.id.dlg_print_zusammenfassen_list);
			if ( mShowZusammenfassung ) {
				RelativeLayout rlLayout = (RelativeLayout) mView.findViewById(R.id.dlg_print_zusammenfassen_lay);
				rlLayout.setVisibility(View.VISIBLE);
				String[] entries = mActivity.get().getResources().getStringArray(R.array.dialog_print_zusammenfassen_entries);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, entries);
				ListModeList.setAdapter(adapter);
				ListModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mPrintModeSelected = position;
					}
				});
			}
			
			ListModeList.setItemChecked( mPrintModeSelected, true );
			
			// initLoader reuses an existing loader after recreation; the list is filled and its
			// row checked in onLoadFinished.
			LoaderManager.getInstance( this ).initLoader( LOADER_PRINTER_ID, null, this );
	
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get(), R.style.MyAlertDialogTheme);
			builder.setView(mView);
			builder.setPositiveButton(R.string.txt_dlg_print_antwort_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mOnDlgConfirmListener != null) {
						// Gewaehlten Drucker ggf. als Standard speichern
						try {
							// Reads the name from column 1 of the checked row; any failure, such
							// as no checked row, is swallowed and nothing is saved. Unchecking
							// never removes a name saved earlier.
							if (mPrinterCb.isChecked() == true) {
								int selected = mPrinterList.getCheckedItemPosition();
								Cursor c = (Cursor) mPrinterAdapter.getItem(selected);
								String sPrinterName = c.getString(1);
								setStringPref( "PrinterNameSave", sPrinterName );
							}
						} catch (Exception e) { }
	
						// Exactly one checked ID becomes the result; none or several give 0.
						long[] tmp = mPrinterList.getCheckedItemIds();
						long printerId = 0;
						if (tmp.length == 1)
							printerId = tmp[0];
	
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( ( (MyFragmentActivity) mActivity.get()).getApplicationContext() );
						SharedPreferences.Editor editor = sp.edit();
						// Stores the list position, not the printer ID, for the next dialog.
						editor.putInt("lastPrinter", mPrinterSelected);
						editor.commit();
	
						Bundle bundle = new Bundle();
						if ( mShowZusammenfassung ) {
							// Position 0 means no combining; any other value, including -1 when
							// nothing is checked, yields true.
							bundle.putBoolean( PRINTER_ZUSAMMENFASSEN_ARG, ( ( ListModeList.getCheckedItemPosition() == 0 ) ? false : true ) );
						} else {
							bundle.putBoolean( PRINTER_ZUSAMMENFASSEN_ARG, false );
						}					
						// Resets the mode so a later saved state does not carry this choice.
						mPrintModeSelected = 0;					
						bundle.putLong( PRINTER_ARG, printerId );
						bundle.putInt( PRINTER_MODE_ARG, mMode );
						bundle.putBoolean( PRINTER_HOSPITALITY_INFO_ARG, mHospitalityInfo );
						if ( mExtBundle != null ) bundle.putBundle( PRINTER_EXTERNAL_BUNDLE_ARG , mExtBundle );
						mOnDlgConfirmListener.onDlgConfirm( TAG, bundle );
					}
				}
			});
			return builder.create();
		}
	}
	
	/**
	 * Setzt den OnDlgConfirmListener.
	 * @param listener Aktivity, die den auslösenden Dialog anzeigt
	 */
	public void setOnDlgConfirmListener(OnDlgConfirmListener listener) {
		mOnDlgConfirmListener = listener;
	}
	
	/**
	 * Setzt den OnDlgCancelListener.
	 * @param listener Aktivity, die den auslösenden Dialog anzeigt
	 */
	public void setOnDlgCancelListener(OnDlgCancelListener listener) {
		mOnDlgCancelListener = listener;
	}
	
	/**
	 * Widens the dialog only when the combine list is shown on a large or xlarge screen in
	 * landscape.
	 */
	public void adjustDlg( Dialog d ) {
		Configuration config = this.getResources().getConfiguration();
		DisplayMetrics dm = new DisplayMetrics();  
		mActivity.get().getWindowManager().getDefaultDisplay().getMetrics( dm );

		// mShowZusammenfassung ==> nur Tablet
		int nSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		int orientation = config.orientation;						
		if (( mShowZusammenfassung ) && ( (nSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) || (nSize == Configuration.SCREENLAYOUT_SIZE_LARGE ) ) && ( orientation == Configuration.ORIENTATION_LANDSCAPE ) ) { // Tablet
			double width = dm.widthPixels;
			WindowManager.LayoutParams parameter = new WindowManager.LayoutParams();
			// Copies the current attributes so only the width changes; for example, 1920 px gives
			// (int)(1920 * 0.85) = 1632.
			parameter.copyFrom( d.getWindow().getAttributes() );
			parameter.width = (int) (width * 0.85);
			d.getWindow().setAttributes( parameter );
		}
	}

	/**
	 * Speichert den Druckerstatus, den zuletzt gewählten Drucker und den
	 * gewählten Druckmodus, damit sie nach einer Neuerzeugung wieder
	 * hergestellt werden können.
	 */
	@Override
	public void onSaveInstanceState(Bundle inBundle) {
		FileLogger.d( TAG, "onSaveInstanceState()" );
		// Read back in onCreateDialog, where the restored position takes precedence over the
		// "lastPrinter" preference.
		inBundle.putBoolean("PRINTER_ENABLED", mPrinterEnabled);
		inBundle.putInt( "LAST_PRINTER", mPrinterSelected );
		inBundle.putInt( "PRINTMODE_SELECTED", mPrintModeSelected );
		super.onSaveInstanceState(inBundle);
	}
	
	/**
	 * Wird für den Loader benötigt damit die Liste mit den Druckern gefüllt
	 * wird.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Unknown IDs return null.
		SimpleCursorLoader scl = null;
		try {
			FileLogger.d( TAG, "onCreateLoader: " + String.valueOf( id ) );
			switch ( id ) {
			case LOADER_PRINTER_ID:
				// Each load queries DB, which onCreateDialog sets before it calls initLoader.
				scl = new SimpleCursorLoader( mActivity.get(), Datenbankzugriff.CONTENT_URI_PRINTER ) {
					@Override
					public Cursor loadCursor() { return DB.getPrinters(); }
				};
				break;
			}
		} catch ( Exception e ) { FileLogger.e( TAG, e ); }
		return scl;
	}

	/**
	 * Füllt die Liste mit den Daten.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		try {
			int id = loader.getId();
			FileLogger.d( TAG, "onLoadFinished: " + String.valueOf(id) );
	
			switch ( id ) {
			case LOADER_PRINTER_ID:
				// Looks the list up again from mView if the field was cleared.
				if ( mPrinterList == null ) {
					mPrinterList = (ListView) mView.findViewById(R.id.dlg_print_printer_list);
				}
				mPrinterAdapter.swapCursor( cursor );
				
				// Without a default printer, the last chosen position is checked.
				if ( mPrinterSelectedID == 0 ) {
					// Ohne gespeicherten Standarddrucker die zuletzt gewählte Position markieren
					mPrinterList.setItemChecked( mPrinterSelected, true );
				} else {
					// ansonsten den gespeicherten Drucker suchen
					try {
						// Walks the cursor in list order; with IDs 5, 9, 12 and a saved ID of 9,
						// the match is found at i = 1 and that row is checked. If nothing matches,
						// no row is checked.
						if ( cursor.moveToFirst() ) { // Durchsuche Liste nach dem richtigen Printer
							int i = 0;
							do {
								if ( cursor.getLong( 0 ) == mPrinterSelectedID ) {
									mPrinterList.setItemChecked( i, true );
									break;
								}
								i++;
							} while ( cursor.moveToNext() );
						}
					} catch ( Exception e ) { }
				}
				break;
			}
		} catch ( Exception e ) { FileLogger.e( TAG, e ); }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		try {
			int id = loader.getId();
			FileLogger.d( TAG, "onLoaderReset: " + String.valueOf( id ) );
	
			switch ( id ) {
			case LOADER_PRINTER_ID:
				// Drops the cursor so the adapter no longer reads from a reset loader.
				if ( mPrinterAdapter != null )
					mPrinterAdapter.swapCursor( null );
				break;
			}
		} catch ( Exception e ) { FileLogger.e( TAG, e ); }

	}

}
