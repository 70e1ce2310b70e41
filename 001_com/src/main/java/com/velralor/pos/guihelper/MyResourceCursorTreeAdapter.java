/*
 * Supplies the view-creation half of a cursor tree adapter. The constructor keeps one layout
 * resource for group rows and one for child rows, and newGroupView and newChildView inflate a new
 * row from them on each call, leaving all binding to subclasses.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** MyCursorTreeAdapter that inflates one layout for groups and one for children. */
public abstract class MyResourceCursorTreeAdapter extends MyCursorTreeAdapter {

    protected final int mGroupLayout;
    protected final int mChildLayout;
    protected final LayoutInflater mInflater;

    public MyResourceCursorTreeAdapter(Context context, Cursor cursor, int groupLayout, int childLayout) {
        super(cursor, context);
        mGroupLayout = groupLayout;
        mChildLayout = childLayout;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row root its parent-based layout
        // params, while the list itself attaches the row.
        return mInflater.inflate(mGroupLayout, parent, false);
    }

    @Override
    public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return mInflater.inflate(mChildLayout, parent, false);
    }
}
