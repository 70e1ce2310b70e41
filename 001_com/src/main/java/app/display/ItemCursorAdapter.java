/*
 * Recycler adapter over a cursor whose rows are shown as single text items. swapCursor replaces or
 * clears the cursor and notifies the list, and onCreateViewHolder inflates the item layout and
 * hands its TextView to a TextHolder.
 */
package app.display;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velralor.pos.R;

public final class ItemCursorAdapter extends CursorRecyclerAdapter {

    public final int itemLayoutRes;

    public final String nameColumn;
    public final int textViewId;

    public int selectedPosition;

    public ItemCursorAdapter() {
        super();
        setHasStableIds(true);
        swapCursor(null);
        itemLayoutRes = R.layout.recycler_item_feeding;
        nameColumn = "ba_name";
        textViewId = R.id.tableText;
    }


    public void swapCursor(Cursor newCursor) {
        // Passing the current cursor again does nothing and sends no notification.
        if (newCursor != cursor) {

            if (newCursor != null) {
                cursor = newCursor;
                dataValid = true;
                notifyDataSetChanged();
            } else {
                // The removal range comes from getItemCount() while the old cursor is still set,
                // so this notify must come before the cursor is cleared.
                notifyItemRangeRemoved(0, getItemCount());
                cursor = null;
                rowIdColumn = -1;
                dataValid = false;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutRes, parent, false);
        TextHolder holder = new TextHolder(itemView);
        holder.textView = itemView.findViewById(textViewId);
        return holder;
    }
}
