/*
 * Binds the rows of an expandable order list from a group cursor and its child cursors. Column
 * names are turned into indexes on the first bind and cached, and bindTexts copies the values into
 * TextViews. Each bind wires fresh handlers that capture the row id from column 0 and the group
 * position. Some handlers are installed only when their listener is already set, so a listener set
 * later reaches those rows only after they are bound again. Subclasses supply bindSubChild.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;

/**
 * Tree adapter of the order list: binds group and child columns to TextViews (prices rounded
 * where the currency flag is set), shows a child's sub-items (column subChildFrom non-zero)
 * through bindSubChild (with the child's sub-child key) and its secondary-tax marker, and reports clicks on
 * children to the listeners set. The group's delete / add / expand buttons go to the button listener when one is
 * set; otherwise the adapter takes one unit of the line off, adds one, or expands / collapses the line itself.
 */
public abstract class MySimpleCursorTreeAdapter extends MyResourceCursorTreeAdapter {

    /**
     * Column names for the group views, paired by index with mGroupTo; mGroupFrom holds their
     * indexes once the first group cursor is bound.
     */
    private final String[] mGroupFromNames;
    private final int[] mGroupTo;
    private final boolean[] mGroupCurrency;
    private final String[] mChildFromNames;
    private final int[] mChildTo;
    /**
     * Boxed flags, where a null entry counts as no currency.
     */
    private final Boolean[] mChildCurrency;
    /**
     * Resolved lazily from the name arrays on the first bind and kept afterwards, so every later
     * cursor is read with those same indexes.
     */
    private int[] mGroupFrom;
    private int[] mChildFrom;
    /**
     * Column whose non-zero value marks a child with sub-items; mSubChildTo are the views handed
     * to bindSubChild for them.
     */
    private final String mSubChildFromName;
    private final int[] mSubChildTo;
    private final int mValuesLayoutId;
    private final int mDeleteButtonId;
    private final int mAddButtonId;
    private final int mExpandButtonId;
    /**
     * A column index, not a name; an index outside the cursor's columns leaves the marker view
     * untouched.
     */
    private final int mSecTaxColumn;
    private final int mSecTaxViewId;
    private final Context mContext;

    private onGroupBindlistener mGroupBindListener;
    private onFirstChildBindlistener mFirstChildBindListener;
    private onMySimpleCursorTreeChildClicklistener mChildClickListener;
    private onMySimpleCursorTreeGroupButtonsClicklistener mGroupButtonListener;
    private onMySimpleCursorTreeGroupClicklistener mGroupClickListener;
    private onMySimpleCursorTreeGroupLongClicklistener mGroupLongClickListener;
    private onMySimpleCursorTreeChildImageClicklistener mChildButtonClickListener;
    private onSwipeListener mSwipeListener;

    /**
     * value4 is the child column holding the secondary-tax selection, shown in secTaxViewId. The other three plain
     * ints (after childCurrency) and the display metrics are taken as the callers give them; nothing here reads them.
     */
    public MySimpleCursorTreeAdapter(Context context, Cursor cursor, int groupLayout, String[] groupFrom, int[] groupTo,
            boolean[] groupCurrency, int childLayout, String[] childFrom, int[] childTo, Boolean[] childCurrency,
            int value1, int value2, int value3, DisplayMetrics displayMetrics, String subChildFrom, int[] subChildTo,
            int valuesLayoutId, int deleteButtonId, int addButtonId, int expandButtonId, int value4, int secTaxViewId) {
        super(context, cursor, groupLayout, childLayout);
        mGroupFromNames = groupFrom;
        mGroupTo = groupTo;
        mGroupCurrency = groupCurrency;
        mChildFromNames = childFrom;
        mChildTo = childTo;
        mChildCurrency = childCurrency;
        mSubChildFromName = subChildFrom;
        mSubChildTo = subChildTo;
        mValuesLayoutId = valuesLayoutId;
        mDeleteButtonId = deleteButtonId;
        mAddButtonId = addButtonId;
        mExpandButtonId = expandButtonId;
        mSecTaxColumn = value4;
        mSecTaxViewId = secTaxViewId;
        mContext = context;
    }

    /** Shows the sub-items with the sub-child key id (column subChildFrom of the child row) in textViews (the subChildTo views). */
    public abstract void bindSubChild(long id, TextView[] textViews);

    /**
     * getColumnIndexOrThrow makes a misspelt or absent column name fail at the first bind with
     * IllegalArgumentException rather than show blank.
     */
    private static int[] columns(String[] names, Cursor cursor) {
        int[] from = new int[names.length];
        for (int i = 0; i < names.length; i++) from[i] = cursor.getColumnIndexOrThrow(names[i]);
        return from;
    }

    /**
     * Walks only as far as the shorter of from and to. A target that is missing or not a TextView
     * is skipped but still uses up its index, keeping names, views and flags aligned.
     */
    private static void bindTexts(View view, Cursor cursor, int[] from, int[] to, Object flags) {
        for (int i = 0; i < from.length && i < to.length; i++) {
            View v = view.findViewById(to[i]);
            if (!(v instanceof TextView)) continue;
            // flags is either the group's boolean[] or the child's Boolean[]; an index past its
            // end, or a null Boolean, means plain text.
            boolean currency = flags instanceof boolean[] ? i < ((boolean[]) flags).length && ((boolean[]) flags)[i]
                    : flags instanceof Boolean[] && i < ((Boolean[]) flags).length && Boolean.TRUE.equals(((Boolean[]) flags)[i]);
            // A NULL cell shows as empty; a currency cell is read as a float and passed through
            // PreisRunden.PRunden; others use the cursor's string.
            String text = cursor.isNull(from[i]) ? "" : currency ? PreisRunden.PRunden(cursor.getFloat(from[i])) : cursor.getString(from[i]);
            ((TextView) v).setText(text);
        }
    }

    @Override
    public void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded, final int groupPos) {
        // A null cursor leaves the recycled view as it was.
        if (cursor == null) return;
        if (mGroupFrom == null) mGroupFrom = columns(mGroupFromNames, cursor);
        bindTexts(view, cursor, mGroupFrom, mGroupTo, mGroupCurrency);
        // Column 0 is taken as the group row id. The handlers below capture it together with
        // groupPos, so each bind replaces those of the row the view showed before.
        final long groupId = cursor.getLong(0);
        setGroupButton(view.findViewById(mDeleteButtonId), groupId, 0);
        setGroupButton(view.findViewById(mAddButtonId), groupId, 1);
        View expand = view.findViewById(mExpandButtonId);
        if (expand != null) expand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a button listener set, expanding and collapsing are left entirely to it.
                if (mGroupButtonListener != null) {
                    mGroupButtonListener.onExpandCollapseClick(groupId, groupPos);
                    return;
                }
                // The row's own ancestors are searched for the ExpandableListView, so the adapter
                // needs no reference to the list; a row that is not inside one ignores the click.
                ViewParent list = v.getParent();
                while (list != null && !(list instanceof ExpandableListView)) list = list.getParent();
                if (list == null) return;
                if (((ExpandableListView) list).isGroupExpanded(groupPos)) ((ExpandableListView) list).collapseGroup(groupPos);
                else ((ExpandableListView) list).expandGroup(groupPos);
            }
        });
        View values = view.findViewById(mValuesLayoutId);
        if (values != null) {
            // With no group-click listener the handler is removed, so a recycled row drops the
            // previous one; the null check inside covers a listener cleared after binding.
            values.setOnClickListener(mGroupClickListener == null ? null : new View.OnClickListener() {
                public void onClick(View v) {
                    if (mGroupClickListener != null) mGroupClickListener.onGroupClick(groupId, groupPos);
                }
            });
            // The long press counts as handled only when the listener returns true; otherwise the
            // press can still end as a normal click.
            values.setOnLongClickListener(mGroupLongClickListener == null ? null : new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return mGroupLongClickListener != null && mGroupLongClickListener.onGroupLongClick(groupId, groupPos);
                }
            });
        }
        // Runs last, so the bind listener sees everything set above and may override it.
        if (mGroupBindListener != null) mGroupBindListener.onGroupBind(cursor, view, groupPos);
    }

    /** field 0 = delete button, 1 = add button; a long press is reported as such. */
    private void setGroupButton(View button, final long groupId, final int field) {
        // A layout without this button simply gets no handlers.
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a button listener the row is changed straight in the database through
                // Datenbankzugriff: deleteProductTmp for field 0, copyLastProduct with 1 and true
                // for field 1.
                if (mGroupButtonListener != null) mGroupButtonListener.onGroupButtonClick(groupId, field, false);
                else if (field == 0) Datenbankzugriff.getInstance(mContext).deleteProductTmp(groupId);
                else Datenbankzugriff.getInstance(mContext).copyLastProduct(mContext, groupId, 1, true);
            }
        });
        // Returning true consumes the long press, so the click handler does not fire as well; with
        // no button listener, long presses are not handled here.
        button.setOnLongClickListener(mGroupButtonListener == null ? null : new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (mGroupButtonListener != null) mGroupButtonListener.onGroupButtonClick(groupId, field, true);
                return true;
            }
        });
    }

    @Override
    public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild, int groupPos, int childPos) {
        if (cursor == null) return;
        // Resolved from the first child cursor bound; the children of every other group are read
        // with the same indexes.
        if (mChildFrom == null) mChildFrom = columns(mChildFromNames, cursor);
        bindTexts(view, cursor, mChildFrom, mChildTo, mChildCurrency);
        final long childId = cursor.getLong(0);
        if (mSubChildFromName != null && mSubChildTo != null) {
            // getColumnIndex gives -1 for a missing column, so a child cursor without the
            // sub-child column skips this step.
            int col = cursor.getColumnIndex(mSubChildFromName);
            // Only a non-null, non-zero key reaches bindSubChild; a key of 0 or NULL does nothing
            // here.
            if (col != -1 && !cursor.isNull(col) && cursor.getLong(col) != 0) {
                TextView[] views = new TextView[mSubChildTo.length];
                // A subChildTo id absent from the row leaves a null entry in the array.
                for (int i = 0; i < views.length; i++) views[i] = (TextView) view.findViewById(mSubChildTo[i]);
                bindSubChild(cursor.getLong(col), views);
            }
        }
        View secTax = view.findViewById(mSecTaxViewId);
        // The marker shows only for the exact value 1; any other value, for example 0 or 2, sets
        // GONE so it takes no space.
        if (secTax != null && mSecTaxColumn >= 0 && mSecTaxColumn < cursor.getColumnCount())
            secTax.setVisibility(cursor.getInt(mSecTaxColumn) == 1 ? View.VISIBLE : View.GONE);
        // The group id comes from the inherited getGroupId, not from this child cursor.
        final long groupId = getGroupId(groupPos);
        if (mChildClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mChildClickListener != null) mChildClickListener.onChildClick(groupId, childId);
                }
            });
        } else {
            // setOnClickListener(null) alone leaves the view clickable, so clickability is reset
            // as well and the row stops consuming taps.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        // Called for the first child of each group, after that row is fully bound.
        if (childPos == 0 && mFirstChildBindListener != null) mFirstChildBindListener.onFirstChildBind(view);
    }

    public void setonGroupBindListener(onGroupBindlistener listener) {
        mGroupBindListener = listener;
    }

    public void setonFirstChildBindListener(onFirstChildBindlistener listener) {
        mFirstChildBindListener = listener;
    }

    public void setonChildClickListener(onMySimpleCursorTreeChildClicklistener listener) {
        mChildClickListener = listener;
    }

    public void setonGroupButtonListener(onMySimpleCursorTreeGroupButtonsClicklistener listener) {
        mGroupButtonListener = listener;
    }

    public void setonGroupClickListener(onMySimpleCursorTreeGroupClicklistener listener) {
        mGroupClickListener = listener;
    }

    public void setonGroupLongClickListener(onMySimpleCursorTreeGroupLongClicklistener listener) {
        mGroupLongClickListener = listener;
    }

    public void setonChildButtonClickListener(onMySimpleCursorTreeChildImageClicklistener listener) {
        mChildButtonClickListener = listener;
    }

    public void setonSwipeListener(onSwipeListener listener) {
        mSwipeListener = listener;
    }
}
