package app.ui;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

/**
 * Handles search collapse on the Receipts screen. Clears the database filter
 * and the query text.
 */
public final class SearchCollapseListener2 implements MenuItemCompat.OnActionExpandListener {

    public final ReceiptsFragment fragment;

    public SearchCollapseListener2(ReceiptsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search view expand.
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        // A null path clears the database filter, which closes the archive databases and reloads
        // both lists.
        new LoadDatabasesTask(fragment, null).execute();
        fragment.searchView.setQuery("", false);
        fragment.searchView.clearFocus();
        return true;
    }
}
