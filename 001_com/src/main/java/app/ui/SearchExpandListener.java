/*
 * Keeps the voucher list search in step with its collapsible menu item, so collapsing it clears
 * the filter and reloads the full list.
 */
package app.ui;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

public final class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

    public final VoucherListFragment fragment;

    public SearchExpandListener(final VoucherListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(final MenuItem item) {
        // Returning true lets the item expand.
        return true;
    }

    // Clears the filter and resets the search view when the search item collapses.
    @Override
    public boolean onMenuItemActionCollapse(final MenuItem item) {
        // clear is true, so the voucher loader restarts with an empty filter.
        fragment.applyFilter("", true);
        fragment.searchView.setQuery(fragment.filter, false);
        fragment.searchView.clearFocus();
        return true;
    }
}
