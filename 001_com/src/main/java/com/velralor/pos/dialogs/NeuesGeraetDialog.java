package com.velralor.pos.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.validator.TimeoutValidator;

import java.lang.ref.WeakReference;

import me.drakeet.support.toast.ToastCompat;

/**
 * fragment,  um Gerät auf lokalen Geräte anzulegen (Einstellungen)
 */
public class NeuesGeraetDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	// für Debugausgaben
	public final static String TAG = "NeuesGeraetDialog";

	// ID des Fensters
	public final static int TAG_INT = 489152;

	// Bundle-Schlüssel für Parameter
	public final static String GERAETE_NAME_ARG = "name_arg";
	public final static String GERAETE_TIMEOUT_ARG = "timeout_arg";
	public final static String GERAETE_LAGERORT_ARG = "lagerort_arg";
	public final static String GERAETE_MODE_ARG = "mode_arg";
	public final static String GERAETE_TYPE_ARG = "type_arg";
	public final static String GERAETE_ZIEL_ID_ARG = "ziel_id_arg";
	public final static String GERAETE_ISAUSGABESTELLE_ARG = "isausgabestelle_arg";
	public final static String GERAETE_ARG = "arg";

	// Konstanten für internen Bundles
	private static final String INTERNAL_ARGS = "args";
	private static final String INTERNAL_NAME = "name";

	// ID der Loader
	public final static int LOADER_ZIEL_ID = 1;

	// Activity, wird für Interface-Referenz gebraucht
	private OnDialogClickListener mListener;

	// schwache Referenz auf die Activity
	private static WeakReference<Activity> mActivity = null;

	// Spinner für Geräte-Mode
	private Spinner mModeSp;

	// Spinner für Geräte-Type
	private Spinner mTypeSp;

	// Spinner für Geräte-Ziel
	private Spinner mZielSp;

	// Editfelder für Name
	private FormEditText mNameEt;

	// Editfelder für Timeout
	private FormEditText mTimeoutEt;

	// Variablen für DB-Zugriff
	private Datenbankzugriff mDB;

	// From-Felder SimpleCursorAdapter Ziel-Spinner
	// Datenspalten (aus dem Cursor, dritter Paramter des Adapters)
	private final static String[] Ziel_from = new String[]{"z_name"};

	// Anzeige (Layout, sechster Paramter des Adapters)
	// id auf Layoutäelement, in das Attribut geschrieben werden soll
	// Reihenfolge muss den Daten entsprechen!
	private final static int[] Ziel_to = new int[]{android.R.id.text1};

	// Adapter für Ziel-Spinner
	private SimpleCursorAdapter Ziel_ad;

	// Adapaterfür Mode-Spinner
	private ArrayAdapter<String> Mode_ad;

	// Adapterfürr Type-Spinner
	private ArrayAdapter<String> Type_ad;

	// Adapter als "Platzhalter" für Spinner
	private ArrayAdapter<Integer> empty_ad;

	/// Name des Geräts
	private String mName;

	// übergebenes Argument, wird unverändert zurückgegeben
	private long mArg;

	// factory-Methode
	public static NeuesGeraetDialog newInstance(long args, String name) {
		FileLogger.d(TAG, "newInstance()");
		NeuesGeraetDialog fragment = new NeuesGeraetDialog();
		// args is handed back unchanged under GERAETE_ARG on confirm; a null or empty name leaves
		// the name field blank.
		Bundle b = new Bundle();
		b.putLong(INTERNAL_ARGS, args);
		b.putString(INTERNAL_NAME, name);
		fragment.setArguments(b);
		return fragment;
	}

	// Attach - Callback
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// um sicherzustellen, das Interface implementiert zu haben
		// Activity muss Interface implementieren
		try {
			// Throws ClassCastException unless the activity implements OnDialogClickListener; the
			// weak reference is only set once the cast has succeeded.
			mListener = (OnDialogClickListener) activity;
			mActivity = new WeakReference<Activity>(activity);
		} catch (ClassCastException e) {
			// ... in die Wüste schicken
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}
	
	// Detach - Callback
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the OK handler's null check skips the callback once the activity is gone.
		mListener = null;
		mActivity = null;
	}

	// wurde Dialog beendet, ohne button-Drcuk (e.g., destroy)
	@Override
	public void onCancel(DialogInterface dialog) {
		taskFinished();
		super.onCancel(dialog);
	}

	// verlassen des Dialogs
	private void taskFinished() {
		FileLogger.d(TAG, "taskFinished()");
		dismiss();
	}

	@Override
	public void onStop() {
		FileLogger.d(TAG, "onStop()");
		super.onStop();
		// The lock is taken in onStart and released here, so orientation is fixed only while the
		// dialog is visible.
		OrientationLockHelper.doOrientationLock(getActivity(), false);
	}

	@Override
	public void onStart() {
		FileLogger.d(TAG, "onStart()");
		super.onStart();
		OrientationLockHelper.doOrientationLock(getActivity(), true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loader bleibt nur bei Konfig-Änderung für den neuen Dialog erhalten
		if (getActivity() != null && !getActivity().isChangingConfigurations()) {
			getActivity().getSupportLoaderManager().destroyLoader(LOADER_ZIEL_ID);
		}
	}

	// foundation method for dialog
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// UI anmelden
		LayoutInflater inflater = mActivity.get().getLayoutInflater();

		// Parameter holen und wieder ausspeichern (für Konfig-Änderung
		mArg = getArguments().getLong(INTERNAL_ARGS);
		mName = getArguments().getString(INTERNAL_NAME);

		// Datenbankhandle holen
		mDB = Datenbankzugriff.getInstance(mActivity.get().getApplicationContext());

		// Inflater generieren (und mParent ignorieren)
		View v = inflater.inflate(R.layout.dialog_geraete, null);

		// Name-Feld initialisieren, bei Änderung Wert gefüllt
		mNameEt = (FormEditText) v.findViewById(R.id.g_name_eingabe);

		// Only a non-empty name is prefilled; the whole text is selected so typing replaces it.
		if (mName != null && mName.length() > 0) {
			// .. und Feld gefüllt
			mNameEt.setText(mName);
			mNameEt.setSelection(0, mName.length());
		}

		// Spinner Mode initialisieren
		mModeSp = (Spinner) v.findViewById(R.id.g_mode_eingabe);

		// Timeout-Feld initialisieren, bei Änderung Wert gefüllt
		mTimeoutEt = (FormEditText) v.findViewById(R.id.g_timeout_eingabe);
		mTimeoutEt.addValidator(new TimeoutValidator(v.getResources().getString(R.string.txt_srv_g_konf_timeout_validator)));
		mModeSp.requestFocus();

		// Spinner Type initialisieren
		mTypeSp = (Spinner) v.findViewById(R.id.g_type_eingabe);

		// Spinner Zieltisch initialisieren
		mZielSp = (Spinner) v.findViewById(R.id.g_table_eingabe);

		// Adapter für Mode-Spinner
		String[] modes = getActivity().getResources().getStringArray(R.array.geraete_modes_entries);
		Mode_ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, modes);
		Mode_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mModeSp.setAdapter(Mode_ad);
		mModeSp.setPromptId(R.string.txt_Mode);

		// bei Rotieren
		if (savedInstanceState != null) {
			// After rotation mArg comes from the key GERAETE_MODE_ARG, which onSaveInstanceState
			// fills with mArg, not with the mode.
			mArg = savedInstanceState.getLong(GERAETE_MODE_ARG);
		}

		mModeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// es wurde ein Element erfolgreich ausgewählt
			// pos ist Position des Items in der Adapterliste
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Mode position 0 takes no timeout; emptying the field makes the parse on confirm
				// fail, so 0 is sent.
				if (pos == 0) {
					// Timeout finden keine Anwendung
					mTimeoutEt.setText("");
					mTimeoutEt.setEnabled(false);
				} else {
					// Eingabe sinnvoll
					mTimeoutEt.setEnabled(true);
				}
			}

			// es wurde nichts ausgewählt (zumindest nicht durch den Benutzer)
			public void onNothingSelected(AdapterView<?> parent) {
				// macht nichts
			}
		});

		// Adapter für Type-Spinner
		String[] types = getActivity().getResources().getStringArray(R.array.geraete_types_entries);
		Type_ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, types);
		Type_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTypeSp.setAdapter(Type_ad);
		mTypeSp.setPromptId(R.string.txt_Type);

		// Adapter als Platzhalter
		empty_ad = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_dropdown_item);

		// Adapter für ZielListspinner
		Ziel_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, Ziel_from, Ziel_to, 0);

		// specify the layout to use when the list of choices appears
		Ziel_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mZielSp.setAdapter(Ziel_ad);
		mZielSp.setPromptId(R.string.txt_Ziel);

		// Listener registrieren
		mTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// es wurde ein Element erfolgreich ausgewählt
			// pos ist Position des Items in der Adapterliste
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// bei den ersten beiden Typen ist keine Ziel-Eingabe sinnvoll
				if (pos <= 1) {
					// Types at positions 0 and 1 take no target; the empty adapter hides the list
					// and type 2 or above puts Ziel_ad back. This must match the type < 2 check on
					// confirm.
					clearSpinnerInput(mZielSp);
				} else {
					mZielSp.setAdapter(Ziel_ad);
				}
			}

			// es wurde nichts ausgewählt (zumindest nicht durch den Benutzer)
			public void onNothingSelected(AdapterView<?> parent) {
				// macht nichts
			}
		});

		// initLoader reuses an existing loader with this id, so a recreated dialog gets the last
		// cursor again through onLoadFinished.
		getActivity().getSupportLoaderManager().initLoader(LOADER_ZIEL_ID, null, this);

		// hier wechseln wir auf unser Theme
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get(),
				R.style.MyAlertDialogTheme);

		final DialogInterface.OnClickListener okListener = // für ok-Button
						new DialogInterface.OnClickListener() { // Interface generieren für die Antwort
							public void onClick(DialogInterface dialog, int id) {
								// Dialog war erfolgreich, Rückgabe übergeben
								if (mListener != null) {

									String name = mNameEt.getText().toString();
									Integer timeout = 0;
									try {
										// Empty or non-numeric input such as "abc" keeps timeout
										// at 0 instead of aborting the confirm.
										timeout = Integer.valueOf(mTimeoutEt.getText().toString());
									} catch (Exception e){
										// ungültige Eingabe, Timeout bleibt 0
									}
									// ArrayAdapter uses the position as item id, so mode is the
									// index into geraete_modes_entries; INVALID_ROW_ID (-1) means
									// nothing is selected.
									long mode = mModeSp.getSelectedItemId();
									int type = (int) mTypeSp.getSelectedItemPosition();

									// wenn alle Einheiten passen
									if (name.length() > 0
											&& mode != Spinner.INVALID_ROW_ID) {


										Bundle b = new Bundle();
										b.putString(GERAETE_NAME_ARG, name);
										b.putInt(GERAETE_TIMEOUT_ARG, timeout);
										b.putBoolean(GERAETE_LAGERORT_ARG, false);
										b.putInt(GERAETE_MODE_ARG, (int) mode);
										b.putLong(GERAETE_ARG, mArg);
										b.putInt(GERAETE_TYPE_ARG, type);

										// Target id 0 marks "no target"; otherwise it is the id of
										// the selected cursor row, or INVALID_ROW_ID if the list
										// is empty.
										if (type < 2) {
											b.putLong(GERAETE_ZIEL_ID_ARG, 0L);
										} else {
											b.putLong(GERAETE_ZIEL_ID_ARG, mZielSp.getSelectedItemId());
										}
										mListener.onDialogClick(TAG_INT, true, b);
										taskFinished();
									} else {
										ToastCompat.makeText((Context) mActivity.get(),
												getResources().getString(R.string.txt_dlg_neues_geraet_toast),
												Toast.LENGTH_SHORT).show();

									}
								}
							}
						};

		builder.setView(v)
				.setTitle(R.string.txt_dlg_neues_geraet_title)
				.setPositiveButton(R.string.txt_dlg_neues_geraet_antwort_ok, null)
				.setNegativeButton(R.string.txt_dlg_neues_geraet_antwort_abbrechen,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								taskFinished();
							}
						});

		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// Button selbst behandeln, damit der Dialog bei unvollständiger Eingabe offen bleibt
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						okListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
					}
				});
			}
		});
		return alertDialog;

	}

	// Hilfsfunktion - löschen einer entsprechenden Spinnereingabe
	protected void clearSpinnerInput(Spinner sp) {
		// Only the spinner's adapter is swapped; Ziel_ad keeps its cursor so it can be restored
		// without reloading.
		sp.setAdapter(empty_ad);
	}

	// es sind beim Drehen Variablen existent, ggf. zuweisen
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		// Read back in onCreateDialog to restore mArg after a configuration change.
		saveInstanceState.putLong(GERAETE_MODE_ARG, mArg);
		super.onSaveInstanceState(saveInstanceState);
	}

	// die Daten-Loader
	@SuppressLint("StaticFieldLeak")
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays null for an unknown id or if creating the loader throws; the exception is only
		// logged.
		Loader<Cursor> ret = null;
		try {
			FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
			if (id == LOADER_ZIEL_ID) {
				// lädt die Ziele
				ret = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
					@Override
					public Cursor loadCursor() {
						// mDB is set in onCreateDialog before initLoader is called, so it is
						// available here.
						return mDB.getZiel();
					}
				};
			}
		} catch (Exception ex) {
			FileLogger.e(TAG, ex);
		}
		return ret;
	}

	// Daten-Loader beendet, Cursor übernehmen
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG,"onLoadFinished: " + String.valueOf(id));
			// swapCursor leaves closing the old cursor to the loader that owns it.
			if (id == LOADER_ZIEL_ID) {
				// Adapter für ZielListspinner
				Ziel_ad.swapCursor(data);
			}
		} catch (Exception ex) {
			FileLogger.e(TAG, ex);
		}
	}

	// Daten-Loader
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();

			FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));
			// The cursor is detached before the loader closes it, so the adapter never reads a
			// closed cursor.
			if (id == LOADER_ZIEL_ID) {
				// Adapter für ZielListspinner
				Ziel_ad.swapCursor(null);
			}
		} catch (Exception ex) {
			FileLogger.e(TAG, ex);
		}
	}
}
