/*
 * Sends the search text to the dialog's applyFilter on every change and on submit. Returning true
 * marks both events as handled by this listener.
 */
package app.dialogs;

import android.widget.SearchView;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {

  public final CustomerSelectDialog dialog;

  public SearchQueryListener(CustomerSelectDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean onQueryTextChange(final String queryText) {
    dialog.applyFilter(queryText);

    return true;
  }

  @Override
  public boolean onQueryTextSubmit(final String queryText) {
    dialog.applyFilter(queryText);

    return true;
  }
}
