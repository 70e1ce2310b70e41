package app.ui;

import android.widget.SearchView;

import com.velralor.pos.common.KeyboardHelper;

/**
 * Handles search query text changes on the Products screen. Applies the
 * query as filter and hides the keyboard on submit.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final ProductListFragment fragment;
    public final SearchView searchView;

    public SearchQueryListener(ProductListFragment fragment, SearchView sv) {
        this.fragment = fragment;
        this.searchView = sv;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Filters on every text change. Returning true marks the change as handled.
        ProductListFragment.applyFilter(fragment, newText, fragment.listAdapter);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String submittedText) {
        // Submit applies the same filter as typing, and also hides the keyboard.
        ProductListFragment.applyFilter(fragment, submittedText, fragment.listAdapter);
        KeyboardHelper.toggleKeyboard(fragment.getActivity(), searchView, false);
        return true;
    }
}
