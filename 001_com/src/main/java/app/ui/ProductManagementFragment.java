/*
 * Lets the user browse product groups in an expandable list, narrow them with a search query and
 * open or shut all groups, then store edits when leaving. onCreate captures the host activity,
 * which onCreateView needs to reach the database and launching intent before it wires the adapter
 * and starts a ProduktgruppenLoadTask. Search text flows through filterProducts into the adapter's
 * filterText, and every filter or toggle ends in applyExpandState. anyChanges and expandAll
 * survive recreation through the saved-state bundle.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.logout.UserSession;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ProductManagementFragment extends Fragment implements SearchView.OnQueryTextListener {

	private static final String TAG = "ProduktverwaltungFragment";

	public MyFragmentActivity activity;
	public Datenbankzugriff database;
	/**
	 * Decides whether saveAndClose writes to the database; saved and restored under ANY_CHANGES,
	 * defaulting to false.
	 */
	public boolean anyChanges = false;
	public ExpandableListView listView;
	public BestellungExpandableAdapter adapter;
	public String filterText;
	public ProduktgruppenLoadTask loadTask;

	public boolean expandAll = true;

	private static final String ANY_CHANGES = "ANY_CHANGES";
	private static final String EXPAND = "EXPAND";

	public SearchView searchView;
	public MenuItem searchMenuItem;

	/**
	 * Returns one ProduktEntry per cursor row for the given filter id and never null: a null
	 * cursor gives an empty list, a failure midway gives the rows read so far, and the cursor is
	 * closed in every case.
	 */
	public static ArrayList getProducts(Datenbankzugriff db, long filterEbenenId) {
		Cursor c = null;
		ArrayList list = new ArrayList();
		ProduktEntry temp;
		String produkt;
		boolean b;
		try {
			c = db.ladeProduktVerwaltung(filterEbenenId);
			if (c != null) {
				// Columns are looked up by name; a missing _id falls back to column 0, a missing
				// or null p_name becomes an empty string, and a missing p_verfuegbarkeit counts as
				// unavailable.
				int idx = c.getColumnIndex("_id");
				int idx_p_name = c.getColumnIndex("p_name");
				int idx_p_verf = c.getColumnIndex("p_verfuegbarkeit");
				while (c.moveToNext()) {
					long id = idx >= 0 ? c.getLong(idx) : c.getLong(0);
					produkt = idx_p_name >= 0 ? c.getString(idx_p_name) : null;
					if (produkt == null) {
						produkt = "";
					}
					// Any nonzero value marks the product available, so 1 or -1 gives true and 0
					// gives false.
					b = idx_p_verf >= 0 ? c.getInt(idx_p_verf) != 0 : false;
					temp = new ProduktEntry(b, id, produkt);
					list.add(temp);
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
		return list;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(TAG, "onCreate");
		activity = (MyFragmentActivity) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		if (menu instanceof MenuBuilder) {
			MenuBuilder m = (MenuBuilder) menu;
			m.setOptionalIconsVisible(true);
		}
		searchMenuItem = menu.findItem(R.id.action_search);
		if (searchMenuItem != null) {
			searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
			searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchCollapseListener(this));
			if (searchView != null) {
				searchView.setOnQueryTextListener(this);
				// Restyling the search field is best effort: if a view is absent or of another
				// type, the exception is swallowed and the default look stays.
				try {
					EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
					searchPlate.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_dark);
				} catch (Exception e) {
				}
				try {
					LinearLayout searchPlate = searchView.findViewById(R.id.search_plate);
					searchPlate.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_dark);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.info(TAG, "onCreateView");
		View ret = inflater.inflate(R.layout.activity_produktverwaltung, container, false);
		listView = (ExpandableListView) ret.findViewById(R.id.expandableListView);
		// Missing keys fall back to the field defaults: no changes and all groups expanded.
		if (savedInstanceState != null) {
			anyChanges = savedInstanceState.containsKey(ANY_CHANGES) ? savedInstanceState.getBoolean(ANY_CHANGES) : false;
			expandAll = savedInstanceState.containsKey(EXPAND) ? savedInstanceState.getBoolean(EXPAND) : true;
		}
		// init members
		database = Datenbankzugriff.getInstance(activity.getApplicationContext());
		// The database, fetched just above through activity, and this filterText are both needed
		// by the load task created below.
		filterText = database.getFilterEbenenStr();
		TaskDispatcher dispatcher = new TaskDispatcher(this, 27);
		adapter = new BestellungExpandableAdapter(inflater, dispatcher);
		listView.setOnGroupClickListener(new GroupClickListener2(1));
		listView.setOnChildClickListener(new ExpandableChildClickListener());
		listView.setAdapter(adapter);
		Intent intent = activity.getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent's alle extra goes to the load task; no extras or no such key means
		// false.
		boolean bool = extras != null ? extras.getBoolean("alle") : false;
		// Any earlier load is cancelled first, so only one task feeds this adapter.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		loadTask = new ProduktgruppenLoadTask(this, database, filterText, bool);
		loadTask.execute();
		return ret;
	}

	/**
	 * Group positions 0 to visibleGroups.size() - 1 are used as list indices, e.g. three visible
	 * groups means positions 0, 1 and 2 are expanded or collapsed. Returns at once after
	 * onDestroyView has nulled listView.
	 */
	public final synchronized void applyExpandState() {
		if (adapter == null || listView == null) return;
		long grpId;
		for (int i = 0; i < adapter.visibleGroups.size(); i++) {
			grpId = i;
			if (expandAll) {
				listView.expandGroup((int) grpId);
			} else {
				listView.collapseGroup((int) grpId);
			}
		}
	}

	public final void filterProducts(String query) {
		if (adapter == null) {
			return;
		}
		boolean changed = false;
		// Empty input means no filter (null); otherwise the query is lowercased in the default
		// locale, so Cola and cola give the same filter.
		if (query != null && !query.isEmpty()) {
			query = query.toLowerCase(Locale.getDefault());
		} else {
			query = null;
		}
		// Null-safe comparison: the filter is reapplied only when the normalised query differs,
		// e.g. going from cola to Cola changes nothing, while clearing the field turns a non-null
		// filter back to null.
		if (query == null ? adapter.filterText != null : !query.equals(adapter.filterText)) {
			changed = true;
			adapter.filterText = query;
		}
		if (changed) {
			adapter.applyFilter();
			adapter.notifyDataSetChanged();
		}
		applyExpandState();
	}

	@Override
	public final void onDestroyView() {
		// Cancelling before the view goes keeps the load task from filling a list that no longer
		// exists, and nulling listView makes applyExpandState a no-op.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		try {
			if (listView != null) {
				listView.setAdapter((ExpandableListAdapter) null);
				listView.setOnGroupClickListener(null);
				listView.setOnChildClickListener(null);
				listView = null;
			}
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	public final void saveAndClose() {
		// Writes through ProduktverwaltungUpdaten and shows a toast only when anyChanges is set;
		// the activity is finished either way.
		if (anyChanges) {
			database.ProduktverwaltungUpdaten();
			ToastHelper.makeText(activity, getResources().getString(R.string.produktverwaltung_changed_info), Toast.LENGTH_SHORT).show();
		}
		activity.finish();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		UserSession userSession = UserSession.getInstance(getActivity().getApplicationContext());
		AppLog.info(TAG, "onOptionsItemSelected(), Item Title: " + item.getTitle() + ", User: " + userSession.getUserName());

		if (itemId == R.id.action_expand) {
			// The icon and title switch to the opposite action, so while groups are expanded the
			// item offers collapse_all and while collapsed it offers expand_all.
			if (expandAll) {
				expandAll = false;
				item.setIcon(2131231302);
				item.setTitle(R.string.expand_all);
			} else {
				expandAll = true;
				item.setIcon(2131231303);
				item.setTitle(R.string.collapse_all);
			}
			applyExpandState();
		} else if (itemId == android.R.id.home) {
			// Home saves, closes and consumes the event; the expand toggle instead falls through
			// to the superclass call below.
			saveAndClose();
			return true; // consume the event
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onQueryTextSubmit(String newText) {
		filterProducts(newText);
		if (searchView != null) {
			searchView.clearFocus();
		}
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		filterProducts(newText);
		return true;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		try {
			outState.putBoolean(ANY_CHANGES, anyChanges);
			outState.putBoolean(EXPAND, expandAll);
		} catch (Exception e) {
			anyChanges = false;
			expandAll = true;
		}
		super.onSaveInstanceState(outState);
	}


}
