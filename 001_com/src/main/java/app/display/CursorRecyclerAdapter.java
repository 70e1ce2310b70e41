/*
 * Recycler adapter base that reads its rows from a Cursor. A null or closed cursor counts as an
 * empty list, and finding one clears dataValid. Binding assumes the subclass is ItemCursorAdapter
 * and the holder is a TextHolder. It moves the cursor to the row, shows the nameColumn text and
 * marks the row selected when its position equals selectedPosition.
 */
package app.display;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;


public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter {
    public boolean dataValid;
    public Cursor cursor;
    public int rowIdColumn;

    @Override
    public final int getItemCount() {
        // Once a cursor is found null or closed, dataValid stays false; nothing in this class sets
        // it back to true.
        if (dataValid && this.cursor != null && !this.cursor.isClosed()) {
            return this.cursor.getCount();
        } else { this.dataValid = false; return 0; }
    }

    @Override
    public final long getItemId(int position) {
        // Every failure, including both thrown IllegalStateExceptions, is swallowed, so callers
        // get 0 and never an exception; a rowIdColumn of -1 also yields 0.
        try {
            if (!this.dataValid) { throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
            } else if (this.cursor != null && !this.cursor.isClosed()) {
                if (!this.cursor.moveToPosition(position)) { throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get an item id");
                } else if (this.rowIdColumn > -1) { return this.cursor.getLong(this.rowIdColumn); }
            } else { this.dataValid = false; }
        } catch (Exception e) {}
        return 0;
    }

    @Override
    public final void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // Unlike getItemId, these exceptions reach the caller.
        if (!this.dataValid) { throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        } else if (this.cursor != null && !this.cursor.isClosed()) {
            if (!this.cursor.moveToPosition(position)) { throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
            } else {
                Cursor current = this.cursor;
                ItemCursorAdapter adapter = (ItemCursorAdapter) this;
                TextHolder textHolder = (TextHolder) holder;
                if (!current.isClosed()) {
                    String text = current.getString(current.getColumnIndex(adapter.nameColumn));
                    textHolder.textView.setText(text);
                    // After the successful move this equals position, so the row at
                    // selectedPosition, and only that row, is drawn selected.
                    int rowPosition = current.getPosition();
                    // highlight the selected row
                    textHolder.textView.setSelected(adapter.selectedPosition == rowPosition);
                }
            }
        } else { dataValid = false; }
    }
}
