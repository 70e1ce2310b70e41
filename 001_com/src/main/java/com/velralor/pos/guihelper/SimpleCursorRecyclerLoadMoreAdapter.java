/*
 * A RecyclerView adapter over a Cursor that fills the TextViews of each row from named columns and
 * shows a progress row instead for placeholder rows. The column names are resolved to indexes by
 * findColumns, once in the constructor and again in swapCursor before the new cursor is handed to
 * the base class. Binding stores each row's cursor position in the item view's tag. The one shared
 * click listener reads that tag, so clicks are reported as cursor positions.
 */
package com.velralor.pos.guihelper;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleCursorRecyclerLoadMoreAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LOADING = 1;
    private final OnItemClickListener mItemClickListener;
    /**
     * Shared by every item row. The tag is the position written by setCursorPosition during
     * binding. With a null listener, clicks are ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (int) view.getTag();
            if (mItemClickListener != null) {
                mItemClickListener.onItemClickListener(tag);
            }
        }
    };
    protected int[] mFrom;
    protected int[] mTo;
    private int mLayout;
    private int mProgressLayout;
    private String[] mOriginalFrom;
    private int mProgressView;

    public SimpleCursorRecyclerLoadMoreAdapter(int layout, int loading_layout, Cursor c, String[] from, int[] to, int progressview, OnItemClickListener clickListener) {
        super(c);
        mLayout = layout;
        mProgressLayout = loading_layout;
        mTo = to;
        mOriginalFrom = from;
        mProgressView = progressview;
        mItemClickListener = clickListener;
        findColumns(c, from);
    }

    /**
     * Reuses mFrom when the name count is unchanged. getColumnIndexOrThrow throws
     * IllegalArgumentException for a name that the cursor lacks. A null cursor leaves mFrom null.
     */
    private void findColumns(Cursor c, String[] from) {
        int i;
        int count;
        if (c != null) {
            count = from.length;
            if (mFrom == null || mFrom.length != count) {
                mFrom = new int[count];
            }
            for (i = 0; i < count; i++) {
                mFrom[i] = c.getColumnIndexOrThrow(from[i]);
            }
        } else {
            mFrom = null;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Adapter positions map directly to cursor rows, and a value of -1 in column 0 marks a
        // placeholder row. For example, 20 data rows followed by a -1 row give a loading view at
        // position 20. A position that the cursor cannot move to also gets a loading view.
        if (mCursor.moveToPosition(position)) {
            long id = mCursor.getLong(0);
            if (id == -1) {
                return VIEW_TYPE_LOADING;
            } else {
                return VIEW_TYPE_ITEM;
            }
        } else {
            return VIEW_TYPE_LOADING;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        if (viewHolder instanceof SimpleViewHolder) {
            // The loop count comes from mTo, so mFrom needs at least as many entries as mTo.
            // views[i] was found from to[i], so column from[i] goes into the view with id to[i].
            final int count = mTo.length;
            final int[] from = mFrom;

            for (int i = 0; i < count; i++) {
                ((SimpleViewHolder) viewHolder).views[i].setText(cursor.getString(from[i]));
            }
            ((SimpleViewHolder) viewHolder).setCursorPosition(cursor.getPosition());
            // Comes after setCursorPosition, so the tag is set before any click can read it.
            viewHolder.itemView.setOnClickListener(mOnClickListener);
        } else if (viewHolder instanceof LoadingViewHolder) {
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM inflates the progress layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
            return new SimpleViewHolder(v, mTo);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(mProgressLayout, parent, false);
            return new LoadingViewHolder(v);
        }

    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Uses the names kept from construction, so the indexes match the new cursor before the
        // base class starts using it.
        findColumns(c, mOriginalFrom);

        return super.swapCursor(c);
    }


    public interface OnItemClickListener {
        void onItemClickListener(int pos);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            // mProgressView is an id looked up inside the inflated loading layout.
            progressBar = itemView.findViewById(mProgressView);
        }
    }


}
