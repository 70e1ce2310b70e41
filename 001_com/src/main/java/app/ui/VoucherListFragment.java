/*
 * Shows vouchers in a grid and filters them by a query typed in the action bar. The list is filled
 * by loader 950: applyFilter puts the filter and maxEntries into a bundle and starts or restarts
 * that loader, onCreateLoader builds a FragmentCursorLoader from it, and onLoadFinished and
 * onLoaderReset swap the cursor into or out of the GutscheinAdapter. The adapter and the
 * loaderCallbacks field are set in onCreateView and must exist before applyFilter runs;
 * onDestroyView destroys the loader and drops the adapter. The search view comes from
 * onCreateOptionsMenu and feeds applyFilter through the query listener and SearchExpandListener.
 */
package app.ui;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.FragmentCursorLoader;
import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.GutscheinAdapter;

public class VoucherListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener {

    /**
     * columnNames, columnLabelIds, columnNullable and columnTypes are parallel arrays of eight
     * entries, and index i in each describes the same column. Example: index 1 is "amount", shown
     * in GutscheinAmount, nullable and formatted as TMonetary.
     */
    public static final String[] columnNames = {"used", "amount", "code", "valid_from", "valid_until", "type", "produkt", "kunde"};

    public static final int[] columnLabelIds = {
            2131361924
            , R.id.GutscheinAmount
            , R.id.GutscheinCode
            , R.id.GutscheinFrom
            , R.id.GutscheinUntil
            , R.id.GutscheinType
            , R.id.GutscheinProdukt
            , 2131361920
    };

    /**
     * Only amount and code are marked nullable.
     */
    public static final boolean[] columnNullable = {false, true, true, false, false, false, false, false};

    public static final GutscheinAdapter.ColumnType[] columnTypes = {
            GutscheinAdapter.ColumnType.TDatetime
            , GutscheinAdapter.ColumnType.TMonetary
            , GutscheinAdapter.ColumnType.TString
            , GutscheinAdapter.ColumnType.TDate
            , GutscheinAdapter.ColumnType.TDate
            , GutscheinAdapter.ColumnType.TType
            , GutscheinAdapter.ColumnType.TString
            , GutscheinAdapter.ColumnType.TString
    };

    public RecyclerView recyclerView;
    public GutscheinAdapter adapter = null;
    public SearchView searchView;
    public MenuItem searchMenuItem;
    /**
     * Holds this fragment as the loader callbacks; onCreateView sets it before applyFilter first
     * uses it.
     */
    public VoucherListFragment loaderCallbacks;
    public Datenbankzugriff database;
    /**
     * Sent to the loader as "max_entries" on each applyFilter call and from there to the adapter.
     */
    public int maxEntries = 200;
    /**
     * onCreateView reapplies the stored value, so a filter set earlier in this fragment instance
     * is kept when its view is rebuilt.
     */
    public String filter = "";

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("GutscheineFragment", "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Returns null for any id other than 950, and also when building the loader throws, since
        // the exception is only logged.
        FragmentCursorLoader vL = null;
        try {
            AppLog.debug("GutscheineFragment", "onCreateLoader: " + id);
            switch (id){
                case 950:
                    // The entry limit is pushed to the adapter before the loader is built, so args
                    // must carry "max_entries"; applyFilter always puts it.
                    adapter.setMaxEntries(args.getInt("max_entries"));
                    vL = new FragmentCursorLoader(this,
                            getActivity(),
                            Datenbankzugriff.CONTENT_URI_GUTSCHEINE,
                            args,
                            3);
            }
        } catch (Exception e) {
            AppLog.error("GutscheineFragment", e);
        }
        return vL;
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater layoutInflater
            , @Nullable final ViewGroup vg
            , @Nullable final Bundle savedInstanceState) {
        AppLog.debug("GutscheineFragment", "onCreateView");
        loaderCallbacks = this;
        final View v = layoutInflater.inflate(R.layout.fragment_voucher_list, vg, false);
        database = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
        recyclerView = v.findViewById(R.id.recycler_view);
        final Context listContext = getContext();
        final Configuration cfg = getResources().getConfiguration();
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Column count depends on screen size and orientation
        final int size = cfg.screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        final int orient = cfg.orientation;
        // Stays 2 when the orientation is neither landscape nor portrait or the size class matches
        // no case. Example: a LARGE screen gets 2 columns in portrait and 3 in landscape, an
        // XLARGE one 3 and 4.
        int columnCount = 2;
        switch (orient) {
            case Configuration.ORIENTATION_LANDSCAPE:
                switch (size) {
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                        columnCount = 2;
                        break;
                    }
                    case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                        columnCount = 3;
                        break;
                    }
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                        columnCount = 4;
                    }
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                switch (size) {
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                        columnCount = 1;
                        break;
                    }
                    case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                        columnCount = 2;
                        break;
                    }
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                        columnCount = 3;
                    }
                }
        }
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(listContext, columnCount);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new GutscheinAdapter(getActivity(), R.layout.line_voucher, null, columnNames, columnLabelIds, columnTypes, columnNullable);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new InfiniteScrollListener(this, this));
        // With clear false, initLoader reuses loader 950 if it still exists instead of loading
        // again, so a rebuilt view gets the existing data.
        applyFilter(filter, false);
        return v;
    }

    @Override
    public final void onDestroyView() {
        AppLog.debug("GutscheineFragment", "onDestroyView()");
        try {
            // Destroying loader 950 here stops results from arriving after the adapter is set to
            // null on the next line.
            getActivity().getSupportLoaderManager().destroyLoader(950);
            adapter = null;
            searchMenuItem = null;
        } catch (Exception e) {
            AppLog.error("GutscheineFragment", e);
        }
        super.onDestroyView();
    }

    @Override
    public final void onLoadFinished(@NonNull final Loader<Cursor> cursorLoader, final Cursor cursor) {
        try {
            final int id = cursorLoader.getId();
            AppLog.debug("GutscheineFragment", "onLoadFinished: " + id);
            switch (id){
                case 950: {
                    // Results from loaders other than 950 are ignored; any exception is only
                    // logged.
                    adapter.swapCursor(cursor);
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.error("GutscheineFragment", e);
        }
    }

    @Override
    public final void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        try {
            final int id = loader.getId();
            AppLog.debug("GutscheineFragment", "onLoaderReset: " + id);
            switch (id){
                case 950: {
                    // On reset the adapter drops its cursor, so it keeps no reference to a cursor
                    // the loader is about to release.
                    adapter.swapCursor(null);
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.error("GutscheineFragment", e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (id == R.id.menu_settings) {
            final Intent activityIntent = new Intent(getActivity(), KellnerEinstellungen.class);
            startActivityForResult(activityIntent, 1);
            return true;
        } else if (id == R.id.search) {
            // The search item is made visible and enabled, then handling still falls through to
            // super, whose result is returned.
            searchMenuItem.setVisible(true);
            searchMenuItem.setEnabled(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onQueryTextChange(final String query) {
        applyFilter(query, true);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        applyFilter(query, true);
        return true;
    }

    @Override
    public final void onPause() {
        // Collapses an open search view when the fragment pauses; searchView is null until the
        // options menu has been created.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        }
        super.onPause();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.layout_buttons, menu);
        AppLog.debug("GutscheineFragment", "onCreateOptionsMenu");
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setEnabled(true);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // The item collapses to an icon, always shows in the action bar and shows its title when
        // there is room.
        int flags = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
        flags |= MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
        searchMenuItem.setShowAsActionFlags(flags);
        // Collapsing this item clears the filter through SearchExpandListener.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchExpandListener(this));
        // Each typed change and each submit goes to applyFilter with clear true, so every
        // keystroke reloads the list.
        searchView.setOnQueryTextListener(this);
        // Custom search field backgrounds; failures are ignored
        try {
            // If the lookup finds no view, the exception that follows is swallowed.
            final int id = R.id.search_src_text;
            final EditText txtSearch = searchView.findViewById(id);
            txtSearch.setBackgroundResource(R.drawable.text_border_search);
        } catch (Exception e) {}
        try {
            final int id = R.id.search_edit_frame;
            final LinearLayout search_edit_frame = searchView.findViewById(id);
            final int searchBg = R.drawable.text_border_search;
            search_edit_frame.setBackgroundResource(searchBg);
        } catch (Exception e) {}
    }

    public final void applyFilter(final String filter, final boolean clear) {
        final Bundle args = new Bundle();
        // Stored first so that the bundle's filter_arg and readers of the field, such as
        // SearchExpandListener, see the new value.
        this.filter = filter;
        adapter.setFilter(filter);
        args.putInt("max_entries", maxEntries);
        args.putString("filter_arg", this.filter);
        // Restart reloads with the new filter; otherwise an existing loader is reused
        if (clear) {
            // restartLoader drops any running loader 950 and builds a new one through
            // onCreateLoader with these args.
            getActivity().getSupportLoaderManager().restartLoader(950, args, loaderCallbacks);
        } else {
            // initLoader ignores these args when loader 950 already exists.
            getActivity().getSupportLoaderManager().initLoader(950, args, loaderCallbacks);
        }
    }
}
