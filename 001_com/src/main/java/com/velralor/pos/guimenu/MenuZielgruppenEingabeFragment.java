/*
 * Edits target groups and assigns each a producer, for an admin menu that shows a filterable list
 * of groups above a name field and a producer spinner. Two loaders feed the screen: -9 fills the
 * list adapter and -3 fills the spinner adapter. mAdapter.actID holds the current record.
 * setListSelection, newItem, commitItem and delItem read or move it, and the spinner listeners
 * re-read that record before the drop-down opens. onLoadFinished enables or disables the form from
 * the list size and then reselects actID. onPause destroys both loaders and refreshData restarts
 * them.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.CZielgruppenInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

import java.math.BigInteger;

public class MenuZielgruppenEingabeFragment extends SubMenuListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "MenuZielgruppenEingabeFragment";


	// ListAdapter
	private static final String[] lv_from = { "zg_name", "_zg_erzeugerstandort_id" }; // DB-Spalten
	/**
	 * These arrays run in parallel with lv_from, so entry i of each describes the same list
	 * column, and all must keep the same length.
	 */
	private static final boolean[] lv_from_search = { true, false }; // kann Spalte in die Suche eingebunden werden?
	private static final int[] lv_from_check = { 1, 3 }; // Spalte in der das
															// Prüfkriterium
															// steht
															// (Ausgefüllt ja/nein)
	private static final int[] lv_to = { R.id.zg_konf_item_name,
			R.id.zg_konf_item_erzeuger }; // ListView-Spalten
	private static final boolean[] lv_isCurrency = { false, false };
	// Spinner-Adapter
	private static final String[] Erzeuger_from = { "e_name" };
	/**
	 * Only e_name is shown, bound to the platform's text1 view, which both spinner layouts set in
	 * onActivityCreated contain.
	 */
	private static final int[] Erzeuger_to = { android.R.id.text1 };


	// Variablen für die Verknüpfung mit der DB, Spinner und Adapter
	private DatenbankzugriffLokalAdmin mLokalDB;
	/**
	 * Created with no cursor; loader -3 later supplies the producer rows with a placeholder row in
	 * front.
	 */
	private SimpleCursorAdapter Erzeuger_ad;
	// Eingabeelemente
	private Spinner mErzeugerSp;
	// Sonstiges
	private int mErzeugerCol = -1;
	/**
	 * Label for the spinner placeholder row and for list rows whose producer lookup returns null;
	 * onCreateView reads it from resources.
	 */
	private String mErzeugerNichtZugewiesen;
	

	/**
	 * Queries the database for the given id after a delete. Only a result of 1 publishes a status,
	 * combined into a zero BigInteger, and only if a status listener is set.
	 */
	private void checkZielgruppeDeleted(long aZielgruppeId) {
		int lido = mLokalDB.checkZielgruppeInZiel(aZielgruppeId);
		if (lido == 1)
		{
			if (mStatusChangeListener != null){
				BigInteger newStatus = BigInteger.valueOf(0);
				newStatus = StatusCheck.calcCombStatus(newStatus, 8, 3);
				mStatusChangeListener.onStatusChange(newStatus);
			}
		}		
	}
	

	// ****************************************************************************************
	// Anlegen einer neuen Instanz
	// ****************************************************************************************
	public final static MenuZielgruppenEingabeFragment newInstance() {
		MenuZielgruppenEingabeFragment mMenuZielgruppenEingabeFragment = new MenuZielgruppenEingabeFragment();
		return mMenuZielgruppenEingabeFragment;
	}
	
	// ****************************************************************************************

	@Override
	protected boolean isInputEmpty() {
		// Empty only when the name is blank and the spinner has no selection at all; the
		// placeholder row has id 0, not INVALID_ROW_ID, so selecting it counts as input.
		boolean ret=false;
		
		String zielgruppe = mNameEt.getText().toString();		
		long erzeuger_id = mErzeugerSp.getSelectedItemId();
		if (zielgruppe.length() == 0 && erzeuger_id == Spinner.INVALID_ROW_ID) {
			ret=true;
		}		
		
		return ret;
	}
		
	@Override
	public void onResume() {
		// Each resume installs a checker that delegates to
		// StatusCheck.checkForChangesZielgruppen().
		setCheckForChangeListener(new OnCheckForChangeListener() {
	          @Override
	           public BigInteger onCheckForChange() {
	                return StatusCheck.checkForChangesZielgruppen();
	            }
	        });
		super.onResume();				
	}		

	
	@Override
	public void switchMenu() {
		super.switchMenu(); 
		
		// A start with the at_runtime extra keeps removal disabled, even after the base class has
		// set up the menu.
		if (((MyFragmentActivity)getActivity()).mRuntimeCall) {
		// bei Aufruf zur Laufzeit ist das Löschen deaktiviert
			if (menuRemoveItem != null) menuRemoveItem.setEnabled(false);
		}
	}	
	

	// ****************************************************************************************
	// Aktivieren/Deaktivieren der Eingabefelder
	// ****************************************************************************************
	private void setInputsEnabled(boolean enabled) {
		mNameEt.setEnabled(enabled);
		mErzeugerSp.setEnabled(enabled);
	}

	// ****************************************************************************************
	// Eingabefelder löschen
	// ****************************************************************************************
	private void ClearInputs() {
		// The views exist only after onCreateView, so an earlier call does nothing.
		if (mNameEt != null && mErzeugerSp != null) {
			mNameEt.setText("");
			clearSpinnerInput(mErzeugerSp);
		}
	}

	// ****************************************************************************************
	// Auswahl in der Liste setzen und Eingabefelder füllen
	// ****************************************************************************************
	protected void setListSelection(long actID) {
		if (mAdapter != null) {
			CZielgruppenInfo mCursorItems = new CZielgruppenInfo();
			// An actID of -1 means take the first row. With an empty adapter it falls through, and
			// -1 itself is looked up.
			if (actID == -1L && mAdapter.getCount() != 0){
				mCursorItems = mLokalDB
						.getZielgruppen(mAdapter.getItemId(0));
				mAdapter.actID = mAdapter.getItemId(0);
			}
			else {
				mCursorItems = mLokalDB
						.getZielgruppen(actID);
				mAdapter.actID = actID;
			}
			
			// Zielgruppe gefunden
			if (mCursorItems != null) {
				mNameEt.setText(mCursorItems.Name);
				setSPSelection(mErzeugerSp, Erzeuger_ad,
						mCursorItems.Erzeuger);
			}
			// Zielgruppe nicht gefunden
			else {
				// A null lookup blanks the form instead of leaving the previous record's values on
				// screen.
				mNameEt.setText("");
				clearSpinnerInput(mErzeugerSp);
			}
		}
	}

	// ****************************************************************************************
	// Löschen des markierten Datensatzes
	// ****************************************************************************************
	protected void delItem() {
		mLokalDB.DeleteZielgruppen(mAdapter.actID);		

		// actID is not changed by the delete, so the status check gets the id of the row just
		// removed.
		checkZielgruppeDeleted(mAdapter.actID);
		
		keyboardOn(getActivity(),mNameEt, false);		
	}

	// ****************************************************************************************
	// Anlegen eines neuen Datensatzes
	// ****************************************************************************************
	protected void newItem() {
		// The row is written at once with an empty name and becomes current, so the form edits it.
		// Inputs are enabled here because an empty list leaves them disabled.
		long itemID = mLokalDB.InsertZielgruppen("");
		mAdapter.actID = itemID;
		setInputsEnabled(true);
		mNameEt.requestFocus();
		ClearInputs();		
		keyboardOn(getActivity(), mNameEt,true);		
	}

	// ****************************************************************************************
	// ändern/speichern eines vorhandenen Datensatzes
	// ****************************************************************************************
	protected void commitItem(long itemID, boolean checkItem) {
		// oldID is read before actID moves to itemID. The typed values are therefore saved to the
		// record being left, while the selection passes to itemID.
		long oldID = mAdapter.actID;
		String Zielgruppe = mNameEt.getText().toString();
		mAdapter.actID = itemID;
		long Erzeuger_id = mErzeugerSp.getSelectedItemId();
		// No selection is stored as producer 0, the same id the placeholder row carries.
		if (Erzeuger_id == Spinner.INVALID_ROW_ID)
			Erzeuger_id = 0L;
		mLokalDB.UpdateZielgruppen(oldID, Zielgruppe, Erzeuger_id, mAdapter,
				checkItem);
		keyboardOn(getActivity(),mNameEt,false);
	}

	// ****************************************************************************************
	// Fragment aufrufen
	// ****************************************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateView()");

		View mContentView = inflater.inflate(
				R.layout.menu_zielgruppen_eingabe, container, false);
		mNameEt = (FormEditText) mContentView
				.findViewById(R.id.zg_konf_name_eingabe);

		mErzeugerSp = (Spinner) mContentView
				.findViewById(R.id.zg_konf_erzeuger_eingabe);
		mErzeugerNichtZugewiesen = (String) this.getActivity().getText(
				R.string.txt_ausgabestelle_keine);

		// Before the drop-down opens, the current record is re-read and restoreSelection gets its
		// stored producer; if the record is missing, the adapter is only set again. Returning
		// false lets the spinner still handle the touch.
		mErzeugerSp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// set adapter in onTouch()

				CZielgruppenInfo mCursorItems = new CZielgruppenInfo();
				mCursorItems = mLokalDB.getZielgruppen((long)mAdapter.actID);
				
				if (mCursorItems != null) { 
						restoreSelection(mErzeugerSp, Erzeuger_ad,
								mCursorItems.Erzeuger);
				} else mErzeugerSp.setAdapter(Erzeuger_ad);
				
				keyboardOn(getActivity(),mNameEt,false);
	
				return false;
			}

		});

		// Key presses get the same resync as touches, so opening the spinner by keyboard behaves
		// like a tap.
		mErzeugerSp.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// set adapter in onKey()

				CZielgruppenInfo mCursorItems = new CZielgruppenInfo();
				mCursorItems = mLokalDB.getZielgruppen((long)mAdapter.actID);
				
				if (mCursorItems != null) {
					restoreSelection(mErzeugerSp, Erzeuger_ad,
							mCursorItems.Erzeuger);
				} else mErzeugerSp.setAdapter(Erzeuger_ad);

				keyboardOn(getActivity(),mNameEt,false);
	
				return false;
			}

		});

		return mContentView;

	}

	// ****************************************************************************************
	// Activity wird aufgerufen
	// ****************************************************************************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		FileLogger.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		// The database singleton is fetched only here, so the spinner listeners and both loaders
		// need onActivityCreated to have run.
		mLokalDB = DatenbankzugriffLokalAdmin
				.getInstance(getActivity().getApplicationContext());

		// The adapter starts without a cursor; loader -9 supplies it.
		mAdapter = new MyKonfigurationsListAdapter(getActivity(),
				R.layout.menu_zielgruppen_eingabe_items, null, lv_from,
				lv_from_search, lv_to, lv_isCurrency, lv_from_check,
				mNormalColor, mErrorColor) {
			

			@Override
			protected boolean getStatus(int columnIndex, Cursor cursor) {
				boolean bRet = true;
				String sTmp = cursor.getString(columnIndex);
				// Only a non-null empty string marks the column as not filled. For example ""
				// gives false, while null or "abc" gives true.
				if (sTmp == null || sTmp.length() != 0) {
					bRet = true;
				} else {
					bRet = false;
				}
				return bRet;
			}

			@Override
			protected String getValue(int columnIndex, Cursor cursor) {
				// Only the producer column gets text: its stored id is replaced by the producer
				// name, or by the not-assigned label when getErzeuger returns null. Every other
				// column yields an empty string.
				long lTmp = cursor.getLong(columnIndex);
				String sRet = "";
				if (columnIndex == mErzeugerCol) {
					CErzeugerInfo mCE = mLokalDB.getErzeuger(lTmp);
					if(mCE != null) sRet = mCE.Name; else sRet = mErzeugerNichtZugewiesen;
				}
				return sRet;
			}

			@Override
			protected void notiyFilterChanged(String aFilterText) {
				Bundle args = null;
				// An empty filter sends null args, so loader -9 runs with a null selection and
				// loads all rows.
				if (aFilterText.length() > 0) {
					args = new Bundle();
					args.putString("filter", aFilterText);
				}
				restartLoader(args);
			}
			
		};

		Erzeuger_ad = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, null, Erzeuger_from,
				Erzeuger_to);
		Erzeuger_ad
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mErzeugerSp.setAdapter(Erzeuger_ad);
		mErzeugerSp.setPromptId(R.string.txt_ausgabestelle);

		setListAdapter(mAdapter);

		// -3: Erzeuger-Spinner, -9: Zielgruppen-Liste
		getActivity().getSupportLoaderManager().initLoader(-3, null,
				this);
		getActivity().getSupportLoaderManager().initLoader(-9, null, this);

	}
	
	/**
	 * Reloads the list with the given filter, moves actID to the first row of the adapter's
	 * current cursor, then blanks the form. onLoadFinished later reselects actID from the new
	 * data.
	 */
	public void restartLoader(Bundle args){
		getActivity().getSupportLoaderManager().restartLoader(-9, args, this);
		setListSelection(-1L);
		ClearInputs();
	};	

	// ********************************************************************************
	// Loader für Liste und Spinner erzeugen
	// ********************************************************************************
	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		Loader<Cursor> ret = null;
		try {
			FileLogger.d(TAG, "onCreateLoader: "+String.valueOf(id));
			switch (id) {
			case -9:
				ret = new SimpleCursorLoader(getActivity(),
						DatenbankzugriffLokalAdmin.CONTENT_URI) {
					@Override
					public Cursor loadCursor() {
						// The bundle's filter text is passed to getZielgruppen as the selection;
						// without args it stays null.
						String selection = null;
						if (args != null) {
							selection = args.getString("filter");
						}						
						return mLokalDB.getZielgruppen(selection);
					}
				};
				break;
			case -3:
				ret = new SimpleCursorLoader(getActivity(),
						DatenbankzugriffLokalAdmin.CONTENT_URI) {
					@Override
					public Cursor loadCursor() {
						// Producers are always loaded unfiltered.
						return mLokalDB.getErzeuger(null);
					}
				};
				break;

			default:
				ret = null;
				break;
			}

		} catch (Exception e) {
			// Errors are only logged; the method then returns null, as it also does for unknown
			// ids.
			FileLogger.e(TAG, e);
		}
		return ret;
	}

	// ********************************************************************************
	// Was passiert mit den Adaptern wenn die Daten zurückkommen
	// ********************************************************************************
	public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			final int id = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: "+String.valueOf(id));
			switch (id) {
			case -9:
				// The producer column index is taken once from the first list cursor and cached
				// for getValue. Later cursors are assumed to keep the same column layout.
				if(mErzeugerCol == -1)
				{
					mErzeugerCol = data.getColumnIndex("_zg_erzeugerstandort_id");
				}
				mAdapter.swapCursor(data);
				// An empty result clears and locks the form and shows the empty view. Any rows
				// unlock it again.
				if (data.getCount() == 0) {
					ClearInputs();
					setInputsEnabled(false);
					lv.getEmptyView().setVisibility(View.VISIBLE);
					}
				else {
					setInputsEnabled(true);
					lv.getEmptyView().setVisibility(View.INVISIBLE);
				}
				// The change check and the reselection run after the swap, so actID is resolved
				// against the new data.
				intCheckForChanges();
				setListSelection(mAdapter.actID);							
				break;  					
			case -3:
				// Eintrag "nicht zugewiesen" vor die Erzeuger setzen
				MatrixCursor mExc = new MatrixCursor(data.getColumnNames());
				mExc
						.addRow(new Object[] { Long.valueOf(0L),
								mErzeugerNichtZugewiesen, 0, 0, 0,0});
				Cursor[] cursors = new Cursor[] { mExc, data };
				MergeCursor startCursor = new MergeCursor(cursors);
				Erzeuger_ad.swapCursor(startCursor);
				break;
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}

	// ********************************************************************************
	// Was passiert mit den Adaptern wenn die Daten nicht vorhanden sind
	// ********************************************************************************
	public synchronized void onLoaderReset(Loader<Cursor> loader) {
		try {
			final int id = loader.getId();
			FileLogger.d(TAG, "onLoaderReset: "+String.valueOf(id));
			switch (id) {
			case -9:
				mAdapter.swapCursor(null);
				// On reset the empty view is hidden along with the list data.
				lv.getEmptyView().setVisibility(View.INVISIBLE);
				break;
			case -3:
				Erzeuger_ad.swapCursor(null);
				break;
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}

	// ****************************************************************************************
	// neu laden der Daten
	// ****************************************************************************************
	@Override
	public void refreshData() {
		FileLogger.d(TAG, "refreshData()");
		// Both loaders restart with null args, which drops any list filter. The menu is rebuilt
		// and the form blanked until the new list data reselects a row.
		getActivity().getSupportLoaderManager().restartLoader(-3, null,
				this);
		getActivity().getSupportLoaderManager().restartLoader(-9, null,
				this);
		switchMenu();
		setListSelection(-1L);
		ClearInputs();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Loaders are destroyed on every pause. SubMenuActivity.onResume calls refresh(), which
		// reaches refreshData() and starts them again.
		getActivity().getSupportLoaderManager().destroyLoader(-3);
		getActivity().getSupportLoaderManager().destroyLoader(-9);
	}	
	
	@Override
	protected SortPref getListSortPrefs() {
		// List sorting uses the ziel_gruppen_tmp table with name and order columns.
		return new SortPref("ziel_gruppen_tmp", "zg_name",
				"zg_order");
	}	

	
}
