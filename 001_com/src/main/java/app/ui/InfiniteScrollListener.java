/*
 * Scroll listener for the voucher list that widens the query window when the user reaches the end.
 * When the last item is completely visible and has view type 1, the maximum entry count becomes
 * the current item count plus 100. Loader 950 is then restarted with the current filter and the
 * new limit, so the list reloads with more rows.
 */
package app.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class InfiniteScrollListener
        extends RecyclerView.OnScrollListener {
    public final VoucherListFragment callbacks;
    public final VoucherListFragment fragment;

    public InfiniteScrollListener(VoucherListFragment voucherListFragment, VoucherListFragment voucherListFragment2) {
        this.fragment = voucherListFragment;
        this.callbacks = voucherListFragment2;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int itemCount = this.fragment.adapter.getItemCount();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        // The last item (view type 1) is fully visible: reload with 100 more entries
        if (lastVisible >= itemCount - 1 && this.fragment.adapter.getItemViewType(itemCount - 1) == 1) {
            Bundle bundle = new Bundle();
            // Example: 40 items on screen give a new limit of 140.
            this.fragment.maxEntries = itemCount + 100;
            bundle.putString("filter_arg", this.fragment.filter);
            bundle.putInt("max_entries", this.fragment.maxEntries);
            this.fragment.getActivity().getSupportLoaderManager().restartLoader(950, bundle, this.callbacks);
        }
    }
}
