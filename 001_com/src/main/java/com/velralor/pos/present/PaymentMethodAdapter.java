/*
 * Binds one string column of a cursor to a single TextView in each RecyclerView row. One row can
 * be shown as selected through the view's selected state. The adapter starts with no cursor; rows
 * appear once swapCursor supplies one, and setSelectedPosition moves the highlight.
 */
package com.velralor.pos.present;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class PaymentMethodAdapter extends com.velralor.pos.guihelper.CursorRecyclerAdapter<PaymentMethodAdapter.PMViewHolder> {
    class PMViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;

        PMViewHolder(View view) {
            super(view);
            // mViewId belongs to the enclosing adapter and is set in its constructor before any
            // holder is created.
            nameTextView = view.findViewById(mViewId);
        }
    }

    private final int mLayout;
    private final String mColumnName;
    private final int mViewId;

    public PaymentMethodAdapter(int layout, String columnName, int viewId) {
        super(null);
        this.mLayout = layout;
        this.mColumnName = columnName;
        this.mViewId = viewId;
    }

    @Override
    public PMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new PMViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PMViewHolder holder, Cursor cursor) {
        // A closed cursor leaves the holder showing whatever text it was last bound with.
        if (!cursor.isClosed()) {
            String text = cursor.getString(cursor.getColumnIndex(mColumnName));
            holder.nameTextView.setText(text);
            int position = cursor.getPosition();
            // mSelectedPos starts at 0, so the first row shows as selected until another position
            // is set.
            holder.nameTextView.setSelected(mSelectedPos == position);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }

    private int mSelectedPos;

    /**
     * Rebinding every row is how the old highlight gets cleared, since each bind recomputes the
     * selected state.
     */
    public void setSelectedPosition(int position) {
        mSelectedPos = position;
        notifyDataSetChanged();
    }
}
