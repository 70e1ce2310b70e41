/*
 * Edits the payment kinds stored in the local database. A loader fills the list, selecting a row
 * shows its name in the edit field, and the list actions insert, rename or delete rows. Each load
 * runs through onCreateLoader and onLoadFinished, which swaps the adapter cursor, toggles the
 * empty view and counts fixed rows, then reselects the current id. New entries start from
 * MenuBezahlartDialog, and onDlgClick turns its result into an inserted row. mAdapter.actID is the
 * shared current-row id that each edit step reads or sets before writing.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CBezahlartInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

import java.math.BigInteger;

import me.drakeet.support.toast.ToastCompat;

public class MenuBezahlartEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "MenuBezahlartEingabeFragment";	
	
	/**
	 * This id is used with the activity's loader manager, so it must differ from every other
	 * loader id used in that activity.
	 */
	private static final int LOADER_ID = -6;
	
	/**
	 * These adapter settings are parallel arrays with one entry per shown column, so they must
	 * keep the same length; only ba_name is shown here.
	 */
	private static final String[] lv_from = new String[] {"ba_name"};
	private static final boolean[] lv_from_search = new boolean[] {true};
	private static final int[] lv_from_check = new int[] {1};
	private static final int[] lv_to = new int[] {R.id.ba_konf_item_name};
	private static final boolean[] lv_isCurrency = new boolean[] {false};
	
	/**
	 * Cached index of the ba_fp_paymentTypeIndex column, looked up on the first load only; -1
	 * means it has not been read yet.
	 */
	private int mIndexCol = -1;
	private DatenbankzugriffLokalAdmin mLokalDB;
	/**
	 * Number of loaded rows whose third column holds 0 or 60, recounted on every load that returns
	 * rows.
	 */
	private int mFixedPositionCount = 0;
	
	public static MenuBezahlartEingabeFragment newInstance() {
		return new MenuBezahlartEingabeFragment();
	}
	
    @Override
    protected boolean isInputEmpty() {
		Editable vartext = mNameEt.getText();
		// Only zero characters count as empty, so a name made of spaces counts as input.
		return vartext.toString().length() == 0;
	}

	@Override
	public void onResume() {
		// The change check is installed before the base class resumes, so it is in place by then.
		setCheckForChangeListener(new OnCheckForChangeListener() {
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesBezahlart();
            }
		});
		super.onResume();
	}

	private void ClearInputs() {
	}
	
	private void setInputsEnabled(boolean varEnabled) {
		mNameEt.setEnabled(varEnabled);
	}
	
	@Override
	protected void setListSelection(long varActID) {
		if (mAdapter != null) {
			CBezahlartInfo vartemp;
			vartemp = new CBezahlartInfo();
			
			// -1 means no choice: the first row becomes current when the list has rows, and with
			// an empty list actID stays -1.
			if ((varActID == -1) && (mAdapter.getCount() != 0)) {
				mAdapter.actID = mAdapter.getItemId(0);
			} else {
				mAdapter.actID = varActID;
			}
			
			vartemp = mLokalDB.getBezahlart(mAdapter.actID);
			
			if (vartemp != null) {
				mNameEt.setText(vartemp.Name);
				// Only a positive Type keeps the name editable; Type 0 or below locks the field
				// for that row.
				if (vartemp.Type > 0) {
					setInputsEnabled(true);
				} else {
					setInputsEnabled(false);
				}
			} else {
				// When no row matches the id, the field is emptied but keeps its current enabled
				// state.
				mNameEt.setText("");
			}
			
		}
	}

	@Override
	protected void delItem() {
		mLokalDB.DeleteBezahlart(mAdapter.actID);
		keyboardOn(getActivity(), mNameEt, false);
	}

	@Override
	protected void newItem() {
		// A row with an empty name is inserted first and becomes current, so the commit that
		// follows updates this row rather than creating another.
		long newID = mLokalDB.InsertBezahlart("");
		
		// neues item auf aktuelles Input setzen
		mAdapter.actID = newID;
			
		// stelle sicher, dass mNameEt-Feld den focus besitzt
		mNameEt.requestFocus();
		
		ClearInputs();
		
		// show keyboard
		keyboardOn(getActivity(), mNameEt, true);
	}

    @Override
    protected void commitItem(long newID, boolean varSorted) {
		// oldID must be read before actID is replaced, because it names the row that
		// UpdateBezahlart changes.
		long oldID = mAdapter.actID;
		String varName = mNameEt.getText().toString();
		
    	// setzen bevor gespeichert wird
		mAdapter.actID = newID;
		mLokalDB.UpdateBezahlart(oldID,	varName, null, mAdapter, varSorted);
		
		// hide keyboard
		keyboardOn(getActivity(), mNameEt, false);
    }

	/**
	 * Same as the two-argument commit but also passes a type; onDlgClick uses it to store the type
	 * chosen in the dialog.
	 */
	protected void commitItem(long newID, int newType, boolean varSorted) {
		long oldID = mAdapter.actID;
		String varName = mNameEt.getText().toString();
		
    	// setzen bevor gespeichert wird
		mAdapter.actID = newID;
		mLokalDB.UpdateBezahlart(oldID,	varName, newType, mAdapter, varSorted);
		
		// hide keyboard
		keyboardOn(getActivity(), mNameEt, false);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateView()", new Object[0]);
		View view = inflater.inflate(R.layout.menu_bezahlart_eingabe, container, false);
		
		mNameEt = (FormEditText) view.findViewById(R.id.ba_konf_name_eingabe);
		// The field stays disabled until a load with rows or a row selection enables it.
		mNameEt.setEnabled(false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		FileLogger.d(TAG, "onActivityCreated()", new Object[0]);
		super.onActivityCreated(savedInstanceState);

		// mLokalDB must be set before initLoader below, since the loader's loadCursor and
		// setListSelection both read it.
		mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

		// mAdapter erstellen
		mAdapter = new MyKonfigurationsListAdapter(  
				getActivity(), // Context
				R.layout.menu_bezahlart_eingabe_items, // row layout ressource
				null, 
				lv_from,
				lv_from_search,
				lv_to,
				lv_isCurrency,
				lv_from_check,
				mNormalColor,
				mErrorColor) {
		@Override
		protected void notiyFilterChanged(String filterString) {
			Bundle varBundle = null;
			// An empty filter passes a null bundle, so the loader then queries without any filter.
			if (filterString.length() > 0) {
				// create String:Filter bundle for loader
				varBundle = new Bundle();
				varBundle.putString("filter", filterString);
			}
	    	restartLoader(varBundle);
		}
		
            @Override
            protected String getValue(int colIndex, Cursor cursor) {
                return "";
            }

            @Override
            protected boolean getStatus(int colIndex, Cursor cursor) {
                return cursor.getString(colIndex).length() != 0;
            }
		};
		
		// ListAdapter setzen
		setListAdapter(mAdapter);

		// init loader
		Bundle bundle = null;
		// initLoader reuses an existing loader with this id instead of creating a new one.
		getActivity().getSupportLoaderManager().initLoader(LOADER_ID, bundle, this);
		return;
	}
	
	@Override
	public void restartLoader(Bundle filterString) {
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, filterString, this);

    	// The selection is reset to -1 right after the restart. Rows may not be loaded yet, so
    	// onLoadFinished selects again once they arrive.
    	setListSelection(-1);
    	ClearInputs();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(final int loaderID, final Bundle bundle) {
		// wird im UI thread ausgefuehrt
		SimpleCursorLoader cursorLoader = null;
		try {
			FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(loaderID), new Object[0]);
			switch(loaderID) {
			case LOADER_ID:
				// The anonymous loader captures this bundle, so each restart with a new bundle
				// builds a loader holding its own filter.
				cursorLoader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
					@Override
					public Cursor loadCursor() {
						String filter = null;
						if (bundle != null) {
							filter = bundle.getString("filter");
						}
						return mLokalDB.getBezahlart(filter);
					}
				};
			}
		} catch (Exception ex) {
    		// On failure the error is only logged and null is returned as the loader.
    		FileLogger.e(TAG, ex);
		}
		return cursorLoader;
	}
	
	@Override
	public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			int loaderID = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(loaderID), new Object[0]);
			
			switch (loaderID) {
			case LOADER_ID:
				if (mIndexCol == -1) {
					// nur einmal holen!!
					mIndexCol = cursor.getColumnIndex("ba_fp_paymentTypeIndex");
				}
				
				mAdapter.swapCursor(cursor);
				
				if (cursor.getCount() == 0) {
					ClearInputs();
					setInputsEnabled(false);
                    lv.getEmptyView().setVisibility(View.VISIBLE);
				} else {
					setInputsEnabled(true);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
					if (cursor.moveToFirst()) {
						mFixedPositionCount = 0;
						do {
							// Column 2 is read by position, so the query must keep that column at
							// index 2. Example: rows with values 0, 60 and 7 give a count of 2.
							long varID = cursor.getLong(2);
							
							// feste Bezahlarten (Wert 0 oder 60) zaehlen
							if (varID == 0 || varID == 60) {
								mFixedPositionCount++;
							}

						} while (cursor.moveToNext());
						
					}
					
				} 
				intCheckForChanges();
				// Restores the row that was current before the reload, or the first row when actID
				// is -1.
				setListSelection(mAdapter.actID);
			}
		} catch (Exception ex) {
    		FileLogger.e(TAG, ex);
		}
	}
	
	@Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
		try {
			// This is called when the last Cursor provided to onLoadFinished() above is about to be closed. We need to make sure we are no longer using it.
			int loaderID = loader.getId();
			
			FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(loaderID), new Object[0]);

			switch (loaderID) {
			case LOADER_ID:
				mAdapter.swapCursor(null);
				// With the cursor gone the list is empty, but the empty view is hidden, not shown.
				lv.getEmptyView().setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
    		FileLogger.e(TAG, ex);
		}
    }
	
	@Override
	public void refreshData() {
		FileLogger.d(TAG, "refreshData()", new Object[0]);
		// restart loader
		Bundle bundle = null;
		// Unlike restartLoader, this always passes no filter and also calls switchMenu before
		// resetting the selection.
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, bundle, this);
				
		switchMenu();
    	setListSelection(-1);
    	ClearInputs();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The loader is destroyed on every pause; once it has delivered data this runs
		// onLoaderReset, which clears the adapter cursor.
		getActivity().getSupportLoaderManager().destroyLoader(LOADER_ID);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem vmenuitem) {
        switch (vmenuitem.getItemId()) {
            case R.id.opt_KonfigurationAdd: {
                // The dialog sends its choice to the hosting activity through
                // OnDialogClickListener, not directly to this fragment.
                new MenuBezahlartDialog().show(getActivity().getSupportFragmentManager(), MenuBezahlartDialog.TAG);
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(vmenuitem);
            }
        }
    }
	
	@Override
	public void onDlgClick(final int dlgTag, final boolean dlgSuccess, final Bundle dlgBundle) {
		switch(dlgTag) {
		case MenuBezahlartDialog.TAG_INT: 
		if ((dlgSuccess == true) && (dlgBundle != null)) { 
			String varBezahlartName = dlgBundle.getString(MenuBezahlartDialog.BUNDLE_BEZAHLART_NAME);
			int varTyp = dlgBundle.getInt(MenuBezahlartDialog.BUNDLE_BEZAHLART_VALUE);
			
			CBezahlartInfo vartemp = mLokalDB.getBezahlart(varTyp);
	        // A value of 0 or below is added only when getBezahlart finds nothing for it and
	        // otherwise shows a toast. A positive value is added even when a match is found.
	        if ((vartemp != null) && (varTyp <= 0)) {
	        	// item-typ bereits vorhanden, notification
				ToastCompat.makeText(getActivity(), R.string.txt_srv_ba_konf_toast_bezahlart_exists, Toast.LENGTH_SHORT).show();
	        } else {

	    		// NEUE Bezahlart erstellen, focus wird auf edittext gesetzt
				newItem();
				
				// NEUE bezahlart order setzen
				mNameEt.setText(varBezahlartName);
				
				// NEUE bezahlart abspeichern
				commitItem(mAdapter.actID, varTyp, mAdapter.mWasDropped);
	        }
	
		}
		break;
		}

	}

	@Override
	protected SortPref getListSortPrefs() {
        return new SortPref("bezahlart_tmp", "ba_name", "ba_order");
	}
}
