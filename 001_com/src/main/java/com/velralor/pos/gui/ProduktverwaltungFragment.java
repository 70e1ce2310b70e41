/*
 * Lets the user switch product availability within product groups. An expandable list shows the
 * groups from DB.ladeProduktgruppen and, under each group, its products with a checkbox. Each
 * checkbox change is written to the database at once through SaveCheckboxstatus and sets
 * any_changes. Leaving through the home button, the back key forwarded to MyOnKeyDown, or
 * exitImmediatly all pass through finish(). finish() runs DB.ProduktverwaltungUpdaten and shows a
 * toast only if something changed, then closes the activity. The expand state and the change flag
 * survive recreation through the saved instance state.
 */
package com.velralor.pos.gui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBoxDB;

import me.drakeet.support.toast.ToastCompat;

public class ProduktverwaltungFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "ProduktverwaltungFragment";
	
	/**
	 * Cast in onCreate, so the host must be a MyFragmentActivity or onCreate throws
	 * ClassCastException.
	 */
	private MyFragmentActivity mActivity;
	private Datenbankzugriff DB;
	private ExpandableListView expLv;
	private ProduktverwaltungFragment ctx;
	/**
	 * Set by the first saved availability change; it decides whether finish() runs the database
	 * update.
	 */
	private boolean any_changes = false;
	/**
	 * true shows every group expanded. It is applied to all groups after each load and whenever
	 * the menu toggle is used.
	 */
	private boolean expand = true;
	/**
	 * Read once per view creation and passed to every group load.
	 */
	private String mFilterEbeneStr;
	
	private MySimpleCursorTreeAdapterCheckBoxDB Produkt_Gruppen_adapter;
	
	/* Produktverwaltung */
	public static final String BUNDLE_ALLE = "alle";
	
	/**
	 * Group rows bind pg_name to one view. Child rows bind the name and availability, index by
	 * index, to a text view and the checkbox.
	 */
	private static final String[] Produktverwaltung_ListSpalten = new String[] { 
		"pg_name" 
	};
	private static final int[] Produktverwaltung_ListSpalten_views = new int[] { 
		R.id.Produktverwaltung_SpalteProdukt 
	};
	private static final String[] Produktverwaltung_ListSpalten_Childs = new String[] { 
		"p_name", 
		"p_verfuegbarkeit" 
	};
	private static final int[] Produktverwaltung_ListSpalten_views_Childs = new int[] { 
		R.id.Produktverwaltung_ChildSpalteProdukte, 
		R.id.Produktverwaltung_ChildCheckbox 
	};

	private void ExpandCollapseGroup(int groupPosition) {
		if (expand)
			expLv.expandGroup(groupPosition);
		else
			expLv.collapseGroup(groupPosition);
	}

	/**
	 * Applies the current expand flag to every group the adapter holds at this moment.
	 */
	private synchronized void ExpandCollapseGroups() {
		for (int i = 0; i < Produkt_Gruppen_adapter.getGroupCount(); i++)
			ExpandCollapseGroup(i);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putBoolean("ANY_CHANGES", any_changes);
			outState.putBoolean("EXPAND", expand);
		} catch (Exception e) {
			any_changes = false;
			expand = true;
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FileLogger.d(TAG, "onCreate");
		mActivity = (MyFragmentActivity) getActivity();
		ctx = this;
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FileLogger.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.produktverwaltung_fragment, container, false);
		expLv = (ExpandableListView) v.findViewById(R.id.ProduktverwaltungList);
		
		// Restores the flags; a missing key falls back to no changes and expanded.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("ANY_CHANGES"))
				any_changes = savedInstanceState.getBoolean("ANY_CHANGES");
			else
				any_changes = false;

			if (savedInstanceState.containsKey("EXPAND"))
				expand = savedInstanceState.getBoolean("EXPAND");
			else
				expand = true;
		}
		
		DB = Datenbankzugriff.getInstance(mActivity.getApplicationContext());
		mFilterEbeneStr = DB.getFilterEbenenStr();

		// Adapter
		Produkt_Gruppen_adapter = new MySimpleCursorTreeAdapterCheckBoxDB(
				mActivity, null, 
				R.layout.produktverwaltung_items, Produktverwaltung_ListSpalten, Produktverwaltung_ListSpalten_views,
				R.layout.produktverwaltung_items_childs, Produktverwaltung_ListSpalten_Childs, Produktverwaltung_ListSpalten_views_Childs) {

			@Override
			protected Cursor getChildrenCursor(int groupPosition, Cursor cursor) {
				// Column 0 of the group cursor is used as the group id when loading that group's
				// products.
				long groupRowId = cursor.getLong(0);
				Cursor childCursor = DB.ladeProduktVerwaltung(groupRowId);
				return childCursor;
			}
			
			@Override
			protected void SaveCheckboxstatus(long ProdukteId, boolean verfuegbar) {
				DB.ProduktVerwaltungVerfuegbarkeit(ProdukteId, verfuegbar);
				any_changes = true;
			}
		};

		expLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				/* "true" unterdrueckt das Standard-Aufklappen/Zuklappen der Gruppen per Klick. */ 
				return true;
			}
		});

		expLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Forwarding the tap makes the whole product row act like a tap on the box; the
				// click is always consumed.
				CheckBox ckbox = (CheckBox) v.findViewById(R.id.Produktverwaltung_ChildCheckbox);
				if (ckbox != null) {
					ckbox.performClick();
				}
				return true;
			}
		});
		
		expLv.setAdapter(Produkt_Gruppen_adapter);
		
		// The activity's intent extras become the loader bundle. Its alle boolean is passed to
		// ladeProduktgruppen, and without extras it stays false.
		Bundle bundle = mActivity.getIntent().getExtras();
		mActivity.getSupportLoaderManager().initLoader(0, bundle, ctx);
		
		return v;
	}

	@Override
	public void onDestroyView() {
	    try {
	    	if (expLv != null) {
	    		// Detaching the adapter and listeners lets the list view be released while the
	    		// fragment instance lives on.
	    		expLv.setAdapter((ExpandableListAdapter) null);
	    		expLv.setOnGroupClickListener(null);
	    		expLv.setOnChildClickListener(null);
	    		expLv = null;
	    	}
	    } catch (Exception e) {	}
		super.onDestroyView();
	}

	public void setMenuItems() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.produktverwaltungmenue, menu);
		// Makes icons visible in the overflow menu as well.
		if (menu instanceof MenuBuilder) ((MenuBuilder) menu).setOptionalIconsVisible(true);
		setMenuItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		Authentication authentication = Authentication.getInstance(this.getActivity().getApplicationContext());
		FileLogger.d(TAG, "onOptionsItemSelected(), Item Title: "+item.getTitle()+", User: " + authentication.getUserName());

		if (id == R.id.opt_ProduktverwaltungExpandCollapse) {
			// Flips the flag, then shows the icon and title of the opposite action: after
			// collapsing, the item offers to expand.
			if (expand) {
				expand = false;
				item.setIcon(R.drawable.ic_av_full_screen);
				item.setTitle(R.string.men_BezahlenExpand);
			} else {
				expand = true;
				item.setIcon(R.drawable.ic_av_return_from_full_screen);
				item.setTitle(R.string.men_BezahlenCollapse);
			}
			ExpandCollapseGroups();
		} else if (id == android.R.id.home) {
			// Closing through the home button goes through the private finish, so pending changes
			// are committed first.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Changes are already stored one checkbox at a time; this step runs the follow-up update once
	 * for the whole session.
	 */
	private void finish() {
		if (any_changes) {	
			DB.ProduktverwaltungUpdaten();
			
			ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Produktverwaltung_uebernommen), Toast.LENGTH_SHORT).show();
		}
		mActivity.finish();
	}
	
	/* Muss von der FragmentActivity aus deren onKeyDown() aufgerufen werden. */
	public boolean MyOnKeyDown(int keyCode, KeyEvent event) {
		// Returns false even after finishing, so the key event is not reported as consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			finish();
		}
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		try {
			FileLogger.d(TAG, "onCreateLoader");
			loader = new SimpleCursorLoader(mActivity, Datenbankzugriff.CONTENT_URI_LOKAL) {
				@Override
				public Cursor loadCursor() {
					boolean alle = false;
					if (bundle != null)
						alle = bundle.getBoolean(BUNDLE_ALLE);
					return DB.ladeProduktgruppen(alle, mFilterEbeneStr);
				}
			};
		} catch (Exception e) { FileLogger.e(TAG, e); }
		return loader;
	}
	
	@Override
	public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			FileLogger.d(TAG, "onLoadFinished");
			Produkt_Gruppen_adapter.changeCursor(cursor);
			// Reapplies the expand flag, so newly loaded groups match the current menu state.
			ExpandCollapseGroups();
		} catch (Exception e) { FileLogger.e(TAG, e); }
	}

	@Override
	public synchronized void onLoaderReset(Loader<Cursor> loader) {
		try {
			FileLogger.d(TAG, "onLoaderReset");
			Produkt_Gruppen_adapter.changeCursor(null);
		} catch (Exception e) { FileLogger.e(TAG, e); }
	}

	/**
	 * Public exit for callers outside the fragment; like the other exits, it commits pending
	 * changes before closing.
	 */
	public void exitImmediatly() {
		// Beendet ohne Nachfrage
		finish();
	}
}
