/*
 * Resets the product search when the search menu item collapses. It filters the product list with
 * null, then clears the search view's query and focus.
 */
package app.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

public final class SearchCollapseListener implements MenuItemCompat.OnActionExpandListener {
    public final ProductManagementFragment owner;

    public SearchCollapseListener(ProductManagementFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        ProductManagementFragment fragment = owner;
        fragment.filterProducts(null);
        SearchView searchView = fragment.searchView;
        if (searchView != null) {
            // Passing false sets the text without submitting it as a new query.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        // Returning true from both callbacks lets the menu item collapse and expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
