/*
 * Loads more entries as the list reaches its end. When the last completely visible position is the
 * final item and that item has view type 1, loader 600 restarts with max_entries 25 above the
 * current count. Example: 40 items with that item fully visible request 65. Each scroll event in
 * that state restarts the loader again.
 */
package app.dialogs;

import com.velralor.pos.dialogs.XZBonSelectorDialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class PagingScrollListener extends RecyclerView.OnScrollListener {
    public final XZBonSelectorDialog owner;
    public final XZBonSelectorDialog loaderCallbacks;

    public PagingScrollListener(XZBonSelectorDialog owner, XZBonSelectorDialog loaderCallbacks) {
        this.owner = owner;
        this.loaderCallbacks = loaderCallbacks;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        XZBonSelectorDialog dlg = this.owner;
        // The item count is read before the layout manager check, so the adapter must already be
        // set.
        int totalItems = rv.getAdapter().getItemCount();
        if (lm == null) {
            return;
        }
        int lastVisible = lm.findLastCompletelyVisibleItemPosition();
        int lastIndex = totalItems - 1;
        if (lastVisible == lastIndex && rv.getAdapter().getItemViewType(lastIndex) == 1) {
            Bundle args = new Bundle();
            args.putInt("max_entries", totalItems + 25);

            dlg.getActivity().getSupportLoaderManager().restartLoader(600, args, this.loaderCallbacks);
            return;
        }
    }
}
