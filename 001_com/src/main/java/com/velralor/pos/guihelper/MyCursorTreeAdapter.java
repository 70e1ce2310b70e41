/*
 * Adapts CursorTreeAdapter so subclasses bind with the group and child positions: getGroupView and
 * getChildView call the position-taking bind methods, while the base ones are left empty. Child
 * cursors are requested with the group position read from the group cursor. When mNumberColumns is
 * above one, getChildrenCount reports rows rather than cursor rows. The original count stays
 * available through getChildrenMemberCount.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;

/**
 * CursorTreeAdapter whose bind methods also get the group and child positions.
 * mNumberColumns cursor rows share one child row: getChildrenCount counts rows,
 * getChildrenMemberCount counts cursor rows.
 */
public abstract class MyCursorTreeAdapter extends CursorTreeAdapter {

    protected final Context mContext;
    /**
     * Number of cursor rows per child row; it must be at least 1, since getChildrenCount divides
     * by it.
     */
    public int mNumberColumns = 1;

    public MyCursorTreeAdapter(Cursor cursor, Context context) {
        super(cursor, context);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded, int groupPos);

    public abstract void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild, int groupPos, int childPos);

    /** Children of the group at groupPosition; groupCursor stands on that group. */
    protected abstract Cursor getChildrenCursor(int groupPosition, Cursor groupCursor);

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The base passes only the group cursor, which stands on the group, so its position is the
        // group position.
        return getChildrenCursor(groupCursor.getPosition(), groupCursor);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Cursor cursor = getGroup(groupPosition);
        if (cursor == null) throw new IllegalStateException("this should only be called when the cursor is valid");
        // A recycled view is rebound as is; a new view is created only when none is given.
        View v = convertView != null ? convertView : newGroupView(mContext, cursor, isExpanded, parent);
        bindGroupView(v, mContext, cursor, isExpanded, groupPosition);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Cursor cursor = getChild(groupPosition, childPosition);
        if (cursor == null) throw new IllegalStateException("this should only be called when the cursor is valid");
        View v = convertView != null ? convertView : newChildView(mContext, cursor, isLastChild, parent);
        bindChildView(v, mContext, cursor, isLastChild, groupPosition, childPosition);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = getChildrenMemberCount(groupPosition);
        // Rounds up: 7 members with 3 columns give (7 + 2) / 3 = 3 rows, the last one partly
        // filled; 0 members give 0.
        return (count + mNumberColumns - 1) / mNumberColumns;
    }

    public int getChildrenMemberCount(int groupPosition) {
        // Reads the base count directly, skipping the division done in getChildrenCount.
        return super.getChildrenCount(groupPosition);
    }

    /** With releaseCursors false the old cursors stay open (a loader owns them). */
    public void changeCursor(Cursor cursor, boolean releaseCursors) {
        // The base changeCursor closes the old group cursor, while setGroupCursor only swaps the
        // new one in.
        if (releaseCursors) changeCursor(cursor);
        else setGroupCursor(cursor);
    }
}
