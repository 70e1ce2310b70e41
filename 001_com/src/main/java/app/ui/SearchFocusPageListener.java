/*
 * Page-change listener for the view pager of the order fragment. It records the selected page on
 * the fragment and in lastPage. It also turns paging on or off depending on whether the product
 * status fragment is attached in the current tab. It manages the keyboard as well: moving away
 * from page 0 hides it, and coming to rest on page 0 focuses the search view, forces the keyboard
 * up and selects the search text.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.gui.Bestellung;

public final class SearchFocusPageListener
implements ViewPager.OnPageChangeListener {
    /**
     * Page selected most recently; onPageScrollStateChanged reads it once scrolling stops, and
     * onPageSelected updates it as its last step.
     */
    public int lastPage = 0;
    public final OrderFragment fragment;

    public SearchFocusPageListener(OrderFragment orderFragment) {
        this.fragment = orderFragment;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Back on the first page: focus the search field and select its text
        if (state == 0) {
            if (this.lastPage == 0) {
                try {
                    SearchView searchView = (SearchView)this.fragment.viewPager.findViewById(R.id.produkt_search);
                    searchView.requestFocus();
                    ((InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    ((EditText)searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null))).selectAll();
                }
                catch (Exception exception) {
                    return;
                }
            }
            return;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        boolean pagingEnabled;
        // Stored before any check, so the fragment knows the current tab even when the paging
        // branch is skipped.
        this.fragment.selectedGroupTab = position;
        if (!this.fragment.groupMode && !this.fragment.groupNavigation && this.fragment.viewPager != null) {
            // The check is skipped when the activity is a Bestellung with skipPagingCheck set;
            // otherwise it runs only when shouldDisablePaging returns true.
            boolean checkProducts = (!(this.fragment.getActivity() instanceof Bestellung) || !((Bestellung)this.fragment.getActivity()).skipPagingCheck) && this.fragment.shouldDisablePaging();
            boolean productsShown = false;
            if (checkProducts) {
                try {
                    // Tab 1 is tried first, then loaderIdGroupStatus. A failed cast or a missing
                    // fragment counts as no products shown.
                    String tabTag = ((Bestellung)this.fragment.getActivity()).getTabFragment(1);
                    if (tabTag == null) {
                        tabTag = ((Bestellung)this.fragment.getActivity()).getTabFragment(OrderFragment.loaderIdGroupStatus);
                    }
                    Fragment tabFragment = (ProductListFragment)this.fragment.getChildFragmentManager().findFragmentByTag(tabTag);
                    if (tabFragment != null) {
                        Fragment statusFragment = (ProductListFragment)tabFragment.getChildFragmentManager().findFragmentByTag("STATUS_SHOW_PRODUKTE_TAG");
                        productsShown = statusFragment != null && statusFragment.isAdded();
                    }
                }
                catch (Exception exception) {
                    productsShown = false;
                }
            }
            // Example: when the status fragment is added, productsShown is true and paging is
            // switched off; in every other case paging is enabled.
            pagingEnabled = !productsShown;
            if (this.fragment.viewPager != null) {
                this.fragment.viewPager.setPagingEnabled(pagingEnabled);
            }
        }
        try {
            // Only a move away from page 0 hides the keyboard, and any exception from the helper
            // is ignored.
            if (this.lastPage == 0 && position != 0) {
                KeyboardHelper.toggleKeyboard(this.fragment.getActivity(), this.fragment.viewPager, false);
            }
        }
        catch (Exception exception) {
        }
        this.lastPage = position;
    }
}
