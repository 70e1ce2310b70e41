/*
 * Resets the owner's list filter and search box when the search action collapses.
 */
package app.menu;

import androidx.core.view.MenuItemCompat;

/**
 * Clears the list filter and the search view when the search action is
 * collapsed.
 */
public final class MenuSearchCollapseListener implements MenuItemCompat.OnActionExpandListener {
	public final BaseMenuListFragment owner;

	public MenuSearchCollapseListener(final BaseMenuListFragment mlf) {
		this.owner = mlf;
	}

	@Override
    public final boolean onMenuItemActionCollapse(final android.view.MenuItem item) {

		// Returning false without a list adapter keeps the action view from collapsing; expansion
		// is always allowed.
		if(!(owner.listAdapter == null)) {

			owner.listAdapter.setFilter("");
			if(!(owner.searchView == null)) {
				owner.searchView.setQuery("", false);
				owner.searchView.clearFocus();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
    public final boolean onMenuItemActionExpand(final android.view.MenuItem item) {

		return true;
	}
}
