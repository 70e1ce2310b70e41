/*
 * Edits happy-hour entries: a list loaded from the local admin database on the left, and fields
 * for a name, two from/to time ranges and seven weekday check boxes. A cursor loader fills the
 * adapter, and each finished load enables or disables the inputs and reselects the row in
 * mAdapter.actID. newItem inserts a blank row, commitItem writes the fields back with
 * UpdateHappyHour, and delItem removes the row. The adapter's getStatus marks rows with an empty
 * name or an invalid time range, and a filter typed into the list restarts the loader with that
 * text.
 */
package com.velralor.pos.guimenu;

import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CHappyHourInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

public class MenuHappyhourEingabeFragment extends SubMenuListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "MenuHappyhourEingabeFragment";

	// Loader IDs
	private static final int HAPPYHOUR_LOADER_ID = -12;

	private DatenbankzugriffLokalAdmin mLokalDB;

	private TextView mFromTv;
	private TextView mToTv;
	private TextView mFromSecTv;
	private TextView mToSecTv;

	private static final int MAX_HH_CB = 7;

	/**
	 * Index 0 is Monday through index 6 for Sunday; onCreateView, setListSelection and commitItem
	 * all rely on this order.
	 */
	private CheckBox[] mHHCb = new CheckBox[MAX_HH_CB];

	// LV Settings
	private static final String[] lv_from = new String[] {
			"hh_name",
			"hh_from",
			"hh_to",
			"hh_from_sec",
			"hh_to_sec",
			"hh_day_mon",
			"hh_day_tue",
			"hh_day_wed",
			"hh_day_thu",
			"hh_day_fri",
			"hh_day_sat",
			"hh_day_sun" };
	/**
	 * Parallel to lv_from: only hh_name is marked true here; all other columns are false.
	 */
	private static final boolean[] lv_from_search = new boolean[] { true,
			false, false, false, false, false, false, false, false, false, false, false };
	/**
	 * Parallel to lv_from: 1 for the five text columns whose validity getStatus decides, 0 for the
	 * seven day flags.
	 */
	private static final int[] lv_from_check = new int[] { 1, 1, 1, 1, 1, 0, 0,
			0, 0, 0, 0, 0 };
	private static final int[] lv_to = new int[] { R.id.hh_konf_item_name,
			R.id.hh_konf_item_from, R.id.hh_konf_item_to,
			R.id.hh_konf_item_from_sec, R.id.hh_konf_item_to_sec,
			R.id.hh_konf_item_day_monday, R.id.hh_konf_item_day_tuesday,
			R.id.hh_konf_item_day_wednesday, R.id.hh_konf_item_day_thursday,
			R.id.hh_konf_item_day_friday, R.id.hh_konf_item_day_saturday,
			R.id.hh_konf_item_day_sunday };
	private static final boolean[] lv_isCurrency = new boolean[] { false,
			false, false, false, false, false, false, false, false, false, false, false };

	/**
	 * Cursor column indices, -1 until the first onLoadFinished resolves them; getStatus compares
	 * the adapter's mapping index against these.
	 */
	private int mNameCol = -1;
	private int mFromCol = -1;
	private int mToCol = -1;
	private int mFromSecCol = -1;
	private int mToSecCol = -1;

	// Prüft, ob die Happy Hour in einem Produkt verwendet wird, und meldet dann eine Statusänderung
	private void checkHappyHour(long item_id) {
		// Only a result of exactly 1 from checkHappyHourInProdukt triggers a notice, and only when
		// a listener is registered; the status sent is calcCombStatus applied to a zero base.
		if (mLokalDB.checkHappyhourInProdukt(item_id) == 1 && mStatusChangeListener != null) {
			BigInteger BI_internal_status = BigInteger.valueOf(0);
			BigInteger BI_External_status = StatusCheck.calcCombStatus(
					BI_internal_status, 1, 3);
			mStatusChangeListener.onStatusChange(BI_External_status);
		}
	}

	public static MenuHappyhourEingabeFragment newInstance() {
		MenuHappyhourEingabeFragment f = new MenuHappyhourEingabeFragment();
		return f;
	}

	@Override
	protected boolean isInputEmpty() {
		// The second time range (from_sec / to_sec) is optional, so only the name and the first
		// range count here.
		return (mNameEt.getText().toString().length() == 0)
				|| (mFromTv.length() == 0) || (mToTv.length() == 0);
	}

	@Override
	public void onResume() {
		// Setzt den OnCheckForChange Listener
		setCheckForChangeListener(new OnCheckForChangeListener() {
			@Override
			public BigInteger onCheckForChange() {
				return StatusCheck.checkForChangesHappyhour();
			}
		});

		super.onResume();
	}

	private void setInputsEnabled(boolean enabled) {
		mNameEt.setEnabled(enabled);

		for (int i = 0; i < MAX_HH_CB; i++) {
			mHHCb[i].setEnabled(enabled);
		}
	}

	private void ClearInputs() {

		// Called from restartLoader and refreshData, which can run before onCreateView has bound
		// the views, so it does nothing until they exist.
		if (mNameEt == null || mFromTv == null || mToTv == null
				|| mFromSecTv == null || mToSecTv == null) {
			return;
		}

		mNameEt.setText("");

		mFromTv.setText("");
		mToTv.setText("");
		mFromSecTv.setText("");
		mToSecTv.setText("");

		for (int i = 0; i < MAX_HH_CB; i++) {
			mHHCb[i].setChecked(false);
		}
	}

	@Override
	protected void setListSelection(long value) {
		// Ignore, if adapter is null
		if (mAdapter == null) {
			return;
		}

		CHappyHourInfo HHinfo = new CHappyHourInfo();

		// value != -1 ==> Selection has been set before => take it
		// value == -1 ==> no Selection has been set, take 1st item
		if (value == -1 && mAdapter.getCount() != 0) {
			mAdapter.actID = mAdapter.getItemId(0);
		} else {
			mAdapter.actID = value;
		}

		HHinfo = mLokalDB.getHappyHour(mAdapter.actID);

		if (HHinfo != null) {
			mNameEt.setText(HHinfo.Name);

			mFromTv.setText(HHinfo.From);
			mToTv.setText(HHinfo.To);
			mFromSecTv.setText(HHinfo.FromSec);
			mToSecTv.setText(HHinfo.ToSec);

			mHHCb[0].setChecked(HHinfo.Monday);
			mHHCb[1].setChecked(HHinfo.Tuesday);
			mHHCb[2].setChecked(HHinfo.Wednesday);
			mHHCb[3].setChecked(HHinfo.Thursday);
			mHHCb[4].setChecked(HHinfo.Friday);
			mHHCb[5].setChecked(HHinfo.Saturday);
			mHHCb[6].setChecked(HHinfo.Sunday);
		}
		else {
			// Über die Funktion newItem() wurde noch kein Eintrag angelegt,
			// deshalb wird hier der Datenkram gelöscht
			mNameEt.setText("");

			mFromTv.setText("");
			mToTv.setText("");
			mFromSecTv.setText("");
			mToSecTv.setText("");

			// Alle Tage standardmäßig anhaken
			mHHCb[0].setChecked(true);
			mHHCb[1].setChecked(true);
			mHHCb[2].setChecked(true);
			mHHCb[3].setChecked(true);
			mHHCb[4].setChecked(true);
			mHHCb[5].setChecked(true);
			mHHCb[6].setChecked(true);
		}
	}

	@Override
	protected void delItem() {
		// Löscht die ausgewählte Happy Hour
		mLokalDB.DeleteHappyHour(mAdapter.actID);
		checkHappyHour(mAdapter.actID);
		keyboardOn(getActivity(), mNameEt, false);
	}

	@Override
	protected void newItem() {
		// A blank row is inserted right away, so its id exists before the user types a name;
		// commitItem later fills that row by id.
		long NewHappyHourId = mLokalDB.InsertHappyHour("");
		mAdapter.actID = NewHappyHourId;

		setInputsEnabled(true);
		mNameEt.requestFocus();

		ClearInputs();
		keyboardOn(getActivity(), mNameEt, true);
	}

	@Override
	protected void commitItem(long newId, boolean hasBeenInserted) {
		// Auslesen der TextViews und speichern in die DB
		long actID = mAdapter.actID;
		String hh_name = mNameEt.getText().toString();

		String hh_from = mFromTv.getText().toString();
		String hh_to = mToTv.getText().toString();
		String hh_from_sec = mFromSecTv.getText().toString();
		String hh_to_sec = mToSecTv.getText().toString();

		mAdapter.actID = newId;

		// Es wird versucht, die Daten in die DB zu schreiben. Dortige Checks
		// sorgen dafür, dass
		// bei nicht erfolgreicher Operation (z.B. Name bereits vorhanden) eine
		// Fehlermeldung kommt
		if (!mLokalDB.UpdateHappyHour(actID, hh_name, hh_from, hh_to, hh_from_sec, hh_to_sec,
								mHHCb[0].isChecked(), mHHCb[1].isChecked(),
								mHHCb[2].isChecked(), mHHCb[3].isChecked(),
								mHHCb[4].isChecked(), mHHCb[5].isChecked(),
								mHHCb[6].isChecked(), mAdapter, hasBeenInserted)) {
			ToastCompat.makeText(getActivity(),
					R.string.txt_srv_hh_konf_name_wrong, Toast.LENGTH_SHORT).show();
		}
		keyboardOn(getActivity(), mNameEt, false);
	}

	private void showTimePicker(final TextView tv, boolean withSeconds) {
		Date today = null;
		Locale locale = getResources().getConfiguration().locale;
		// Only hours and minutes are parsed; text that is empty or not in HH:mm form falls back to
		// 00:00 for the picker's start value.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", locale);

		try {
			today = format.parse(tv.getText().toString());
		} catch (Exception e) {
			try {
				today = format.parse("00:00");
			} catch (ParseException e1) {
			}
		}

		try {
			// The parsed Date carries only the time of day, so only HOUR_OF_DAY and MINUTE are
			// read from it.
			Calendar calendar = Calendar.getInstance(locale);
			calendar.setTime(today);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int h, int m) {
							// Both parts are padded to two digits, e.g. h=7, m=5 becomes "07:05",
							// the same HH:mm form that is parsed above.
							String str = String.format("%02d", h) + ":"
									+ String.format("%02d", m);

							tv.setText(str);
						}
					}, hour, minute, true).show();
		} catch (Exception e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateView()");

		View v = inflater.inflate(R.layout.menu_happyhour_eingabe, container, false);

		mNameEt = (FormEditText) v.findViewById(R.id.hh_konf_name_eingabe);

		mFromTv = (TextView) v.findViewById(R.id.hh_konf_from_eingabe);
		mToTv = (TextView) v.findViewById(R.id.hh_konf_to_eingabe);
		mFromSecTv = (TextView) v.findViewById(R.id.hh_konf_from_sec_eingabe);
		mToSecTv = (TextView) v.findViewById(R.id.hh_konf_to_sec_eingabe);

		mHHCb[0] = (CheckBox) v.findViewById(R.id.hh_konf_day_monday);
		mHHCb[1] = (CheckBox) v.findViewById(R.id.hh_konf_day_tuesday);
		mHHCb[2] = (CheckBox) v.findViewById(R.id.hh_konf_day_wednesday);
		mHHCb[3] = (CheckBox) v.findViewById(R.id.hh_konf_day_thursday);
		mHHCb[4] = (CheckBox) v.findViewById(R.id.hh_konf_day_friday);
		mHHCb[5] = (CheckBox) v.findViewById(R.id.hh_konf_day_saturday);
		mHHCb[6] = (CheckBox) v.findViewById(R.id.hh_konf_day_sunday);

		Button from_bt = (Button) v.findViewById(R.id.hh_konf_from_bt);
		from_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker(mFromTv, false);
			}
		});

		Button to_bt = (Button) v.findViewById(R.id.hh_konf_to_bt);
		to_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker(mToTv, false);
			}
		});

		Button from_sec_bt = (Button) v.findViewById(R.id.hh_konf_from_sec_bt);
		from_sec_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker(mFromSecTv, true);
			}
		});

		Button to_sec_bt = (Button) v.findViewById(R.id.hh_konf_to_sec_bt);
		to_sec_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker(mToSecTv, true);
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		FileLogger.d(TAG, "onActivityCreated()");

		super.onActivityCreated(savedInstanceState);

		// Für das Einstellungsfenster
		lv.setDragEnabled(false);

		mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity()
				.getApplicationContext());

		// Create an empty adapter we will use to display the loaded data.
		// We pass null for the cursor, then update it in
		// onLoadFinished()
		mAdapter = new MyKonfigurationsListAdapter(getActivity(),
				R.layout.menu_happyhour_eingabe_items, null, lv_from,
				lv_from_search, lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor) {

			@Override
			protected boolean getStatus(int mapping_idx, Cursor cursor) {
				// A row fails this check when hh_name is empty.
				if (mapping_idx == mNameCol) {
					int len = cursor.getString(mapping_idx).length();
					return (len == 0) ? false : true;
				}
				else if ((mapping_idx == mFromCol) || (mapping_idx == mToCol)) {
					// Check fuer Von- und Bis-Uhrzeit
					return !cursor.getString(mFromCol).equals(
							cursor.getString(mToCol));
				}
				else if ((mapping_idx == mFromSecCol)
						|| (mapping_idx == mToSecCol)) {
					// Check fuer Von- und Bis-Uhrzeit
					boolean bEmptyFrom = cursor.getString(mFromSecCol)
							.length() == 0;
					boolean bEmptyTo = cursor.getString(mToSecCol).length() == 0;

					// The second range is optional. Exactly one empty side is invalid ("10:00" and
					// ""). Both empty is valid. Otherwise the two must differ, so "10:00" and
					// "10:00" is invalid.
					if (bEmptyFrom ^ bEmptyTo) {
						return false;
					}
					else {
						return bEmptyFrom || bEmptyTo
								|| !cursor.getString(mFromSecCol).equals(
										cursor.getString(mToSecCol));
					}
				}

				return true;
			}

			@Override
			protected String getValue(int mapping_idx, Cursor cursor) {
				return "";
			}

			@Override
			protected void notiyFilterChanged(String filter) {
				Bundle args = null;
				// An empty filter sends null args, so loadCursor passes a null filter to
				// getHappyHour.
				if (filter.length() > 0) {
					args = new Bundle();
					args.putString("filter", filter);
				}
				MenuHappyhourEingabeFragment.this.restartLoader(args);
			}
		};

		setListAdapter(mAdapter);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getActivity().getSupportLoaderManager().initLoader(
				HAPPYHOUR_LOADER_ID, null, this);
	}

	@Override
	public void restartLoader(Bundle args) {
		// The selection and the fields are reset right away; onLoadFinished reselects
		// mAdapter.actID once the new cursor arrives.
		getActivity().getSupportLoaderManager().restartLoader(
				HAPPYHOUR_LOADER_ID, args, this);

		setListSelection(-1);
		ClearInputs();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		Loader<Cursor> loader = null;
		try {
			FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
			if (id == HAPPYHOUR_LOADER_ID) {
				loader = new SimpleCursorLoader(getActivity(),
						DatenbankzugriffLokalAdmin.CONTENT_URI) {
					@Override
					public Cursor loadCursor() {
						// args is the Bundle given to restartLoader; it is null for initLoader and
						// refreshData, which means no filter.
						String filter = null;
						if (args != null) {
							filter = args.getString("filter");
						}

						return mLokalDB.getHappyHour(filter);
					}
				};
			}
		} catch (Exception exc) {
			FileLogger.e(TAG, exc);
		}

		return loader;
	}

	@Override
	public synchronized void onLoadFinished(Loader<Cursor> loader,
			Cursor cursor) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));
			if (id == HAPPYHOUR_LOADER_ID) {
				// The indices are resolved only while any of them is still -1; after that every
				// later cursor is assumed to have the same column layout.
				if ((mNameCol == -1) || (mFromCol == -1) || (mToCol == -1)
						|| (mFromSecCol == -1) || (mToSecCol == -1)) {
					// Einmaliges ermitteln der Spaltenindizes fuer alle
					// benoetigten Spalten
					mNameCol = cursor
							.getColumnIndex("hh_name");
					mFromCol = cursor
							.getColumnIndex("hh_from");
					mToCol = cursor
							.getColumnIndex("hh_to");
					mFromSecCol = cursor
							.getColumnIndex("hh_from_sec");
					mToSecCol = cursor
							.getColumnIndex("hh_to_sec");
				}

				// Swap the new cursor in. (The framework will take care of
				// closing the
				// old cursor once we return.)
				mAdapter.swapCursor(cursor);

				// With no rows the form is cleared and locked and the list's empty view is shown;
				// otherwise editing is enabled and the empty view is hidden.
				if (cursor.getCount() == 0) {
					// Keine Happy Hour eingetragen
					ClearInputs();
					setInputsEnabled(false);

					View v = lv.getEmptyView();
					v.setVisibility(View.VISIBLE);
				}
				else {
					setInputsEnabled(true);

					View v = lv.getEmptyView();
					v.setVisibility(View.INVISIBLE);
				}

				// Einmal die Prüfung auf Veränderungen starten
				intCheckForChanges();
				// The previous actID is restored; if it is -1, setListSelection picks the first
				// row.
				setListSelection(mAdapter.actID);
			}
		} catch (Exception exc) {
			FileLogger.e(TAG, exc);
		}
	}

	@Override
	public synchronized void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));
			if (id == HAPPYHOUR_LOADER_ID) {
				// This is called when the last Cursor provided to onLoadFinished()
				// above is about to be closed. We need to make sure we are no
				// longer using it.
				mAdapter.swapCursor(null);

				View v = lv.getEmptyView();
				v.setVisibility(View.INVISIBLE);
			}
		} catch (Exception exc) {
			FileLogger.e(TAG, exc);
		}
	}

	@Override
	public void refreshData() {
		FileLogger.d(TAG, "refreshData()");
		// Restarts with null args, which drops any active filter, then resets the selection to the
		// first row.
		getActivity().getSupportLoaderManager().restartLoader(
				HAPPYHOUR_LOADER_ID, null, this);

		switchMenu();
		setListSelection(-1);
		ClearInputs();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The loader and its cursor are released on pause; a later initLoader or restartLoader
		// with this ID builds a new one.
		getActivity().getSupportLoaderManager().destroyLoader(
				HAPPYHOUR_LOADER_ID);
	}

	@Override
	protected SortPref getListSortPrefs() {
		// No sort preferences are supplied for this list.
		return null;
	}
}
