/*
 * Holds one row's TextViews, in the same order as the ids in `to`, and keeps the row's cursor
 * position in the item view's tag.
 */
package com.velralor.pos.guihelper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the sub-views (Textviews) of a row in a RecyclerView.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public TextView[] views;

    public SimpleViewHolder(View v, int[] to) {
        super(v);
        views = new TextView[to.length];
        for (int i = 0; i < to.length; i++) {
            views[i] = v.findViewById(to[i]);
        }
    }

    public int getCursorPosition() {
        // setCursorPosition must have run first, because unboxing an unset (null) tag throws.
        return (int) itemView.getTag();
    }

    public void setCursorPosition(int pos) {
        itemView.setTag(pos);
    }

    /**
     * Disabled rows are dimmed to half opacity and stop taking clicks.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            itemView.setEnabled(true);
            itemView.setClickable(true);
            itemView.setAlpha(1f);
        } else {
            itemView.setEnabled(false);
            itemView.setClickable(false);
            itemView.setAlpha(0.5f);
        }
    }
}
