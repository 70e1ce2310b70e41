/*
 * Shows vouchers from the database as a grid of cards. The list loads more rows as the user
 * scrolls and is filtered from a search box in the action bar. setFilter is the main way a load
 * starts: it stores the filter in mFilter, passes it to the adapter, and starts or restarts loader
 * 950 with a bundle holding the filter and the current row limit mMaxEntries. onCreateLoader
 * builds a SimpleCursorLoader that calls DB.getGutscheine with that bundle, and onLoadFinished
 * swaps the result into the adapter. The scroll listener raises mMaxEntries and restarts the same
 * loader, so paging and searching share one loader and one limit.
 */
package com.velralor.pos.gui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.GutscheinAdapter;

public class GutscheineFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
	
	public static final String TAG = "GutscheineFragment";
	
	private static final String MAX_ENTRIES_ARG = "max_entries";
	private static final String FILTER_ARG = "filter_arg";
	private static final int LOADER_GUTSCHEINE_ID = 950;

	/**
	 * Column names, view ids, per-column flags and display types are parallel arrays: entry i of
	 * each describes the same voucher field, so all four must keep eight entries in the same order
	 * when a column is added or removed.
	 */
	private static final String[] mFrom = new String[] {"used", "amount", "code", "valid_from", "valid_until", "type", "produkt", "kunde" };
	private static final int[] mTo = new int[] { R.id.GutscheinUsed, R.id.GutscheinAmount, R.id.GutscheinCode, R.id.GutscheinFrom, R.id.GutscheinUntil, R.id.GutscheinType, R.id.GutscheinProdukt, R.id.GutscheinKunde};
	/**
	 * Only amount and code are flagged true; the flags are handed to the adapter together with the
	 * columns.
	 */
	private static final boolean[] mSearch = new boolean[] { false, true, true, false, false, false, false, false};
	private static final GutscheinAdapter.ColumnType[] mType = new GutscheinAdapter.ColumnType[] { GutscheinAdapter.ColumnType.TDatetime, GutscheinAdapter.ColumnType.TMonetary, GutscheinAdapter.ColumnType.TString, GutscheinAdapter.ColumnType.TDate, GutscheinAdapter.ColumnType.TDate, GutscheinAdapter.ColumnType.TType, GutscheinAdapter.ColumnType.TString, GutscheinAdapter.ColumnType.TString}; 
	
	private GutscheinAdapter mAdapter;
	private RecyclerView mRecyclerView;

	/**
	 * Page size for loading more; the first request asks for twice this, 200 rows.
	 */
	private static final int MAX_ENTRIES = 100;
	private static final int MAX_ENTRIES_INIT = MAX_ENTRIES * 2;
	
	/**
	 * Current row limit sent with every loader request; setFilter keeps it as it is, so a search
	 * after paging still uses the raised limit.
	 */
	private int mMaxEntries = MAX_ENTRIES_INIT;
	private String mFilter = "";
	private MenuItem mSearchItem;
	private SearchView mSearchView;
	private Datenbankzugriff DB;
	/**
	 * Set in onCreateView and passed as the loader callback in setFilter.
	 */
	private GutscheineFragment mCtx;
	
	public GutscheineFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FileLogger.d(TAG, "onCreate");
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPause() {
	    // Collapses an open search view before pausing, so it is not left expanded when the
	    // fragment comes back.
	    if (mSearchView != null && !mSearchView.isIconified()) mSearchView.setIconified(true);
	    super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		FileLogger.d(TAG, "onCreateView");
		mCtx = this;
		
		View v = inflater.inflate(R.layout.gutscheine_fragment, container, false);
		
		// DB must be set before the first load, because loadCursor reads it when the query runs.
		DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
		
		mRecyclerView = (RecyclerView)v.findViewById(R.id.recyclerViewGutschein);
		// GridLayoutManager is a subclass of LinearLayoutManager, which the cast in the scroll
		// listener relies on.
		mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), getCardColumns()));
		
		// The adapter starts without a cursor; rows arrive only through onLoadFinished.
		mAdapter = new GutscheinAdapter(getActivity(), R.layout.gutscheine_items, null, mFrom, mTo, mType, mSearch);
		mRecyclerView.setAdapter(mAdapter);
		
		initScrollListener();

		// Must come after the adapter is created, because setFilter calls mAdapter.setFilter. With
		// reload false it uses initLoader, so an existing loader 950 is reattached and keeps its
		// earlier bundle instead of being rebuilt.
		setFilter(mFilter, false);
		
		return v;
	}

	/**
	 * Picks 1 to 4 grid columns from the screen size class and orientation. In landscape: 2 for
	 * small or normal, 3 for large, 4 for xlarge. In portrait: 1, 2 and 3 for the same classes.
	 * Any other size class or orientation gets 2. For example, a large screen in portrait shows 2
	 * columns.
	 */
	private int getCardColumns() {
		Configuration configuration;
		DisplayMetrics displaymetrics;
		int numColumns;
		
		configuration = getResources().getConfiguration();
		displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenSizeType = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		switch (configuration.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				// Landscape
				numColumns = 2;
				if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSizeType == Configuration.SCREENLAYOUT_SIZE_SMALL) {
					numColumns = 2;
				} else if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					numColumns = 3;
				} else if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					numColumns = 4;
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				// Portrait
				numColumns = 2;
				if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSizeType == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					numColumns = 1;
				} else if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					numColumns = 2;
				} else if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					numColumns = 3;
				}
				break;
			default:
				numColumns = 2;
		}
		return numColumns;
	}
	
	// Loads further entries when the end of the list is reached
	private void initScrollListener() {
		// Inside the anonymous listener, this refers to the listener, so the fragment is captured
		// here for restartLoader.
		final GutscheineFragment ctx = this;
		
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int lastVisiblePosition;
				
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				
				int totalItemCount = mAdapter.getItemCount();
				
				lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
				// Loads more only when the last item is completely visible and the adapter reports
				// view type 1 for it. The new limit is the item count plus 100: with 200 items
				// shown, mMaxEntries becomes 300, and the loader restarts with the current filter.
				if (linearLayoutManager!= null &&
					lastVisiblePosition >= totalItemCount-1 && 
					mAdapter.getItemViewType(totalItemCount-1) == 1) {
					
					Bundle bundle = new Bundle();
					mMaxEntries = totalItemCount + MAX_ENTRIES;

					bundle.putString(FILTER_ARG, mFilter);
					bundle.putInt(MAX_ENTRIES_ARG, mMaxEntries);

					getActivity().getSupportLoaderManager().restartLoader(LOADER_GUTSCHEINE_ID, bundle, ctx);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		FileLogger.d(TAG, "onDestroyView()");
	    try {
	    	// Destroying the loader stops results from being delivered for a view that is gone.
	    	// Any failure is logged, and the teardown still reaches super.
	    	getActivity().getSupportLoaderManager().destroyLoader(LOADER_GUTSCHEINE_ID);
	    	mAdapter = null;
	    	mSearchItem = null;
	    } catch (Exception e) {	FileLogger.e(TAG, e); }
		super.onDestroyView();
	}
	
	/**
	 * Empty hook, called at the end of onCreateOptionsMenu.
	 */
	public void setMenuItems() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.gutscheinemenue, menu);
		
		FileLogger.d(TAG, "onCreateOptionsMenu");
		
		mSearchItem = menu.findItem(R.id.opt_GutscheineSearch);
		mSearchItem.setEnabled(true);

		mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
		mSearchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Closing the search resets the filter
				setFilter("", true);
				// mFilter is empty at this point, so this clears the search text without
				// submitting a query.
				mSearchView.setQuery(mFilter, false);
				mSearchView.clearFocus();
			
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
		});
		mSearchView.setOnQueryTextListener(this);
		
	    try {
	    	// Looks up the platform search text field by resource name. If it or the search plate
	    	// cannot be found, the exception is swallowed and the default background stays.
	    	int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
	        EditText searchEditText = ( EditText ) mSearchView.findViewById(id);
	        searchEditText.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
	    } catch (Exception e) { }
	    
	    try {
	        LinearLayout searchPlate = ( LinearLayout ) mSearchView.findViewById(com.velralor.pos.R.id.search_plate);
	        searchPlate.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
	    } catch (Exception e) { }		
	    
	    setMenuItems();
	}

	/**
	 * reload true restarts the loader, so a new SimpleCursorLoader reads the new bundle; reload
	 * false only initialises it. The limit is not reset, so after paging to 300 a new search still
	 * asks for up to 300 rows.
	 */
	private void setFilter(String filter, boolean reload) {
		Bundle bundle = new Bundle();
		mFilter = filter;

		mAdapter.setFilter(filter);
		bundle.putInt(MAX_ENTRIES_ARG, mMaxEntries);
		bundle.putString(FILTER_ARG, mFilter);

		if (reload)
			getActivity().getSupportLoaderManager().restartLoader(LOADER_GUTSCHEINE_ID, bundle, mCtx);
		else
			getActivity().getSupportLoaderManager().initLoader(LOADER_GUTSCHEINE_ID, bundle, mCtx);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The home button closes the hosting activity rather than popping the fragment.
		if (id == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		if (id == R.id.opt_GutscheineEinstellungen) {
			Intent i = new Intent(getActivity(), KellnerEinstellungen.class);
			startActivityForResult(i, 1);
			return true;
		}
		// The search item is not consumed here; it falls through to super.
		if (id == R.id.opt_GutscheineSearch) {
			mSearchItem.setVisible(true);
			mSearchItem.setEnabled(true);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		try {
			FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
			switch (id) {
			case LOADER_GUTSCHEINE_ID:
				// The adapter is told the requested limit before the query runs.
				mAdapter.setMaxEntries(bundle.getInt(MAX_ENTRIES_ARG));
				// The loader reads only the bundle it was built with, so a new filter or limit
				// takes effect only through restartLoader. Any exception is logged, and null is
				// returned.
				loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_GUTSCHEINE) {
					@Override
					public Cursor loadCursor() {
						// Reads the bundle captured when the loader was created.
						int max = bundle.getInt(MAX_ENTRIES_ARG);
						String filter = bundle.getString(FILTER_ARG);
						return DB.getGutscheine(max, filter);
					}
				};
				break;
			}
		} catch (Exception e) { FileLogger.e(TAG, e); }
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));
			switch (id) {
			// Only loader 950 is handled; results for other ids are ignored.
			case LOADER_GUTSCHEINE_ID:
				mAdapter.swapCursor(cursor);
				break;
			}
		} catch (Exception e) { FileLogger.e(TAG, e); }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));
			switch (id) {
			case LOADER_GUTSCHEINE_ID:
				// Drops the adapter's cursor when the loader releases its data, so the list does
				// not hold a cursor that is about to be closed.
				mAdapter.swapCursor(null);
				break;
			}
		} catch (Exception e) { FileLogger.e(TAG, e); }
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		setFilter(query, true);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Every keystroke takes the same path as submit and restarts the loader with the new text.
		setFilter(s, true);
		return true;
	}
		
}
