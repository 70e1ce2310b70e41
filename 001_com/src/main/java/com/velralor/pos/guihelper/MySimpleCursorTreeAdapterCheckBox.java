/*
 * Builds and binds expandable list rows from group and child cursors. newGroupView and
 * newChildView look up the target views once and keep them in a holder tag, and the bind methods
 * then fill each slot by the view's class, reading the column with the same index. Checkbox state
 * lives in two tables keyed by row id (column 0), not by position, and is reapplied on every bind,
 * so it follows the row through scrolling and view reuse. The position-based accessors first move
 * a cursor to the row to read its id. setFilter stores a search term that bold-marks matches in
 * searchable group columns.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralor.pos.common.PreisRunden;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Tree adapter binding cursor columns to TextViews (type 0 text, 1 price, 2 time "HH:mm"),
 * ImageViews (icons[n][value] for the n-th ImageView, -1 for none) and CheckBoxes, whose status
 * it keeps per group id and child id (0 unchecked, 1 checked; 2 done and 3 partly done for
 * subclasses). A child whose column subChildFrom is non-zero shows its sub-children in the
 * subChildTo views through bindSubChild.
 */
public abstract class MySimpleCursorTreeAdapterCheckBox extends MyResourceCursorTreeAdapter {

    public int[] mGroupFrom;
    public String[] mGroupFromNames;
    public int[] mGroupTo;
    public int[] mTypeGroup;
    public int[] mChildFrom;
    public String[] mChildFromNames;
    public int[] mChildTo;
    public int[] mTypeChild;
    public int[][] mIcons;
    public String mSubChildFromName;
    /**
     * Index of the sub-child column, -1 until initCheckSubChild finds it in a child cursor.
     */
    public int mSubChildFrom = -1;
    public int[] mSubChildTo;
    /**
     * Per group column: whether matches of mFilter are made bold there.
     */
    public boolean[] mSearch;
    /**
     * Per group column: text put in front of non-empty values.
     */
    public String[] mGroupPrefix;
    public String mFilter;

    /**
     * Keyed by the row id from column 0; an id absent from a table has status 0. Keys and values
     * are boxed from primitives, so the Hashtable never receives null.
     */
    public Hashtable<Long, Integer> mCheckedGroups = new Hashtable<Long, Integer>();
    public Hashtable<Long, Integer> mCheckedChilds = new Hashtable<Long, Integer>();

    public onGroupBindlistener mGroupBindListener;
    public onChildBindlistener mChildBindListener;
    public onFirstChildBindlistener mFirstChildBindListener;
    public onGroupCheckBoxClicklistener mGroupCheckBoxListener;
    public onChildCheckBoxClicklistener mChildCheckBoxListener;
    public onGroupButtonClicklistener mGroupButtonListener;
    public onChildClicklistener mChildClickListener;

    /**
     * Stored as the row's tag; vGroupTo[i] is the view for mGroupTo[i], or null where the layout
     * lacks that id.
     */
    public static class ViewHolderGroup {
        public View[] vGroupTo;
    }

    public static class ViewHolderChild {
        public View[] vChildTo;
        public TextView[] vSubChildTo;
    }

    public MySimpleCursorTreeAdapterCheckBox(Context context, Cursor cursor, int groupLayout, String[] groupFrom,
            int[] groupTo, int[] groupTypes, int childLayout, String[] childFrom, int[] childTo, int[] childTypes,
            int[][] icons, String subChildFrom, int[] subChildTo) {
        // With search and groupPrefix null, no prefixes are added and nothing is marked bold.
        this(context, cursor, groupLayout, groupFrom, groupTo, groupTypes, childLayout, childFrom, childTo, childTypes,
                icons, subChildFrom, subChildTo, null, null);
    }

    public MySimpleCursorTreeAdapterCheckBox(Context context, Cursor cursor, int groupLayout, String[] groupFrom,
            int[] groupTo, int[] groupTypes, int childLayout, String[] childFrom, int[] childTo, int[] childTypes,
            int[][] icons, String subChildFrom, int[] subChildTo, boolean[] search, String[] groupPrefix) {
        super(context, cursor, groupLayout, childLayout);
        mGroupFromNames = groupFrom;
        mGroupTo = groupTo;
        mTypeGroup = groupTypes;
        mChildFromNames = childFrom;
        mChildTo = childTo;
        mTypeChild = childTypes;
        mIcons = icons;
        mSubChildFromName = subChildFrom;
        mSubChildTo = subChildTo;
        mSearch = search;
        mGroupPrefix = groupPrefix;
    }

    public abstract void bindSubChild(long childId, long subChildId, TextView[] textViews);

    private static int[] columns(String[] names, Cursor cursor) {
        int[] from = new int[names.length];
        for (int i = 0; i < names.length; i++) from[i] = cursor.getColumnIndexOrThrow(names[i]);
        return from;
    }

    /**
     * Lets a caller set the indexes before the first bind; without that, the bind resolves them
     * from the stored names.
     */
    public void initGroupFromColumns(String[] from, Cursor cursor) {
        mGroupFrom = columns(from, cursor);
    }

    public void initChildrenFromColumns(String[] from, Cursor cursor) {
        mChildFrom = columns(from, cursor);
    }

    @Override
    public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        View view = super.newGroupView(context, cursor, isExpanded, parent);
        ViewHolderGroup holder = new ViewHolderGroup();
        holder.vGroupTo = new View[mGroupTo.length];
        for (int i = 0; i < mGroupTo.length; i++) holder.vGroupTo[i] = view.findViewById(mGroupTo[i]);
        view.setTag(holder);
        return view;
    }

    @Override
    public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = super.newChildView(context, cursor, isLastChild, parent);
        ViewHolderChild holder = new ViewHolderChild();
        holder.vChildTo = new View[mChildTo.length];
        for (int i = 0; i < mChildTo.length; i++) holder.vChildTo[i] = view.findViewById(mChildTo[i]);
        // vSubChildTo stays null when no sub-child views were given, which turns off the sub-child
        // step of bindChildView.
        if (mSubChildTo != null) {
            holder.vSubChildTo = new TextView[mSubChildTo.length];
            for (int i = 0; i < mSubChildTo.length; i++) holder.vSubChildTo[i] = (TextView) view.findViewById(mSubChildTo[i]);
        }
        view.setTag(holder);
        return view;
    }

    /** Text of column col by type: 0 as is, 1 rounded price, 2 the time "HH:mm" of "yyyy-MM-dd HH:mm:ss". */
    private static String text(Cursor cursor, int col, int type) {
        // A NULL cell is empty for every type. A time string that does not parse with the full
        // pattern also gives empty instead of throwing.
        if (cursor.isNull(col)) return "";
        if (type == 1) return PreisRunden.PRunden(cursor.getFloat(col));
        if (type == 2) {
            try {
                return new SimpleDateFormat("HH:mm", Locale.getDefault())
                        .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(cursor.getString(col)));
            } catch (ParseException e) {
                return "";
            }
        }
        return cursor.getString(col);
    }

    /**
     * row counts ImageViews in slot order. For example, value 2 in the first ImageView shows
     * mIcons[0][2]. A value outside that row, a missing row, or an entry of -1 clears the image.
     */
    private void setIcon(ImageView v, int row, int value) {
        int icon = -1;
        if (mIcons != null && row < mIcons.length && value >= 0 && value < mIcons[row].length) icon = mIcons[row][value];
        if (icon == -1) v.setImageDrawable(null);
        else v.setImageResource(icon);
    }

    @Override
    public void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded, int groupPos) {
        if (cursor == null) return;
        if (mGroupFrom == null) initGroupFromColumns(mGroupFromNames, cursor);
        ViewHolderGroup holder = (ViewHolderGroup) view.getTag();
        int images = 0;
        // CheckBox is tested before Button and Button before TextView because each is a subclass
        // of the next; reordering would bind a checkbox as text. Checkbox and button slots read no
        // column, but i still advances. groupFrom therefore needs a valid, unread column name at
        // such a slot whenever later slots follow it.
        for (int i = 0; i < mGroupTo.length; i++) {
            View v = holder.vGroupTo[i];
            if (v == null) continue;
            if (v instanceof CheckBox) {
                // The checkbox takes its state from the group id in column 0 and records the group
                // position for its click handler.
                setGroupViewCheckBox((CheckBox) v, cursor.getLong(0), groupPos);
            } else if (v instanceof Button) {
                setGroupViewButton((Button) v, cursor.getLong(0), groupPos);
            } else if (v instanceof TextView) {
                // A slot past the end of groupFrom keeps its old text; a missing type counts as 0.
                if (i < mGroupFrom.length)
                    setViewText((TextView) v, text(cursor, mGroupFrom[i], mTypeGroup != null && i < mTypeGroup.length ? mTypeGroup[i] : 0), i);
            } else if (v instanceof ImageView) {
                if (i < mGroupFrom.length) setIcon((ImageView) v, images, cursor.getInt(mGroupFrom[i]));
                // Counted even when no column is read, so later ImageViews keep their icon rows.
                images++;
            }
        }
        // Runs last, after every slot is filled.
        if (mGroupBindListener != null) mGroupBindListener.onGroupBind(cursor, view, groupPos);
    }

    @Override
    public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild, int groupPos, int childPos) {
        if (cursor == null) return;
        if (mChildFrom == null) initChildrenFromColumns(mChildFromNames, cursor);
        ViewHolderChild holder = (ViewHolderChild) view.getTag();
        int images = 0;
        for (int i = 0; i < mChildTo.length; i++) {
            View v = holder.vChildTo[i];
            if (v == null) continue;
            // There is no Button branch here, so a Button in a child row falls through to the
            // TextView branch and shows its column's text.
            if (v instanceof CheckBox) {
                setChildViewCheckBox((CheckBox) v, cursor.getLong(0), groupPos, childPos);
            } else if (v instanceof TextView) {
                if (i < mChildFrom.length)
                    setViewText((TextView) v, text(cursor, mChildFrom[i], mTypeChild != null && i < mTypeChild.length ? mTypeChild[i] : 0), -1);
            } else if (v instanceof ImageView) {
                if (i < mChildFrom.length) setIcon((ImageView) v, images, cursor.getInt(mChildFrom[i]));
                images++;
            }
        }
        if (mSubChildFromName != null && holder.vSubChildTo != null) {
            // A key of 0 or less hides every sub-child view; a positive key shows them and passes
            // the child id and the key to bindSubChild.
            long subChildId = initCheckSubChild(cursor);
            for (TextView tv : holder.vSubChildTo) if (tv != null) tv.setVisibility(subChildId > 0 ? View.VISIBLE : View.GONE);
            if (subChildId > 0) bindSubChild(cursor.getLong(0), subChildId, holder.vSubChildTo);
        }
        // The handler checks the field again in case the listener is cleared after binding.
        if (mChildClickListener != null) {
            final long childId = cursor.getLong(0);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mChildClickListener != null) mChildClickListener.onChildClick(v, childId);
                }
            });
        }
        // For the first child both listeners run, the first-child one before onChildBind.
        if (childPos == 0 && mFirstChildBindListener != null) mFirstChildBindListener.onFirstChildBind(view);
        if (mChildBindListener != null) mChildBindListener.onChildBind(cursor, view, groupPos, childPos);
    }

    /** The sub-child key of the child row (column subChildFrom), 0 if it has none. */
    public long initCheckSubChild(Cursor cursor) {
        // The index is cached after the first successful lookup. While the column is missing it
        // stays -1, and the lookup is repeated on each call.
        if (mSubChildFrom == -1) mSubChildFrom = cursor.getColumnIndex(mSubChildFromName);
        if (mSubChildFrom == -1 || cursor.isNull(mSubChildFrom)) return 0;
        return cursor.getLong(mSubChildFrom);
    }

    /** pos is the group column (for its prefix and filter mark), -1 for child columns. */
    public void setViewText(TextView v, String text, int pos) {
        if (text == null) text = "";
        // The prefix is added only to non-empty group text and before highlighting, so a filter
        // can also match inside the prefix.
        if (pos >= 0 && mGroupPrefix != null && pos < mGroupPrefix.length && mGroupPrefix[pos] != null && text.length() > 0)
            text = mGroupPrefix[pos] + text;
        if (pos >= 0 && mFilter != null && mFilter.length() > 0 && mSearch != null && pos < mSearch.length && mSearch[pos]) {
            SpannableString s = new SpannableString(text);
            // Matching ignores case through the default locale. Each match gets a bold span and
            // the search resumes after it, so matches never overlap: filter "ab" in "Abcab" bolds
            // 0 to 2 and 3 to 5.
            String lower = text.toLowerCase(Locale.getDefault()), f = mFilter.toLowerCase(Locale.getDefault());
            for (int k = lower.indexOf(f); k >= 0; k = lower.indexOf(f, k + f.length()))
                s.setSpan(new StyleSpan(Typeface.BOLD), k, k + f.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            v.setText(s);
        } else {
            v.setText(text);
        }
    }

    public void setFilter(String filter) {
        // The new term takes effect only as rows go through setViewText again.
        mFilter = filter;
        notifyDataSetChanged(false);
    }

    /**
     * Statuses 1 and 2 show as ticked; 0, 3 and any other value show as unticked.
     */
    private static boolean checked(int status) {
        return status == 1 || status == 2;
    }

    public void setGroupViewCheckBox(CheckBox v, long groupId, int groupPos) {
        // The tag holds the group position as an Integer, and the click handler reads it back from
        // the view instead of capturing it.
        v.setTag(Integer.valueOf(groupPos));
        v.setChecked(checked(getGroupCheckStatus(groupId)));
        v.setOnClickListener(new View.OnClickListener() {
            // CompoundButton toggles itself before calling the click listener, so isChecked
            // already gives the new state.
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                int pos = (Integer) cb.getTag();
                // pos unboxes to int, which picks the position overload; that overload moves the
                // group cursor to read the id. An int passed where a long id is meant would
                // likewise be taken as a position.
                putGroupCheckStatus(pos, cb.isChecked() ? 1 : 0);
                if (mGroupCheckBoxListener != null) mGroupCheckBoxListener.onGroupCheckBoxClick(cb, pos, cb.isChecked());
            }
        });
    }

    public void setChildViewCheckBox(CheckBox v, long childId, final int groupPos, final int childPos) {
        // Here the tag is the child row id as a Long. The cast back unboxes to long and picks the
        // id overload, so no cursor is moved.
        v.setTag(Long.valueOf(childId));
        v.setChecked(checked(getChildCheckStatus(childId)));
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                putChildCheckStatus((Long) cb.getTag(), cb.isChecked() ? 1 : 0);
                if (mChildCheckBoxListener != null) mChildCheckBoxListener.onChildCheckBoxClick(cb, groupPos, childPos, cb.isChecked());
            }
        });
    }

    public void setGroupViewButton(Button v, final long groupId, final int groupPos) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a listener the button does nothing.
                if (mGroupButtonListener != null) mGroupButtonListener.onGroupButtonClick(groupId, groupPos);
            }
        });
    }

    /** Row id (column 0) of the group at groupPosition; the group cursor is left on that row. */
    private long groupKey(int groupPosition) {
        Cursor c = getGroup(groupPosition);
        // -1 when getGroup returns null, so a status would then be read or stored under -1.
        return c == null ? -1 : c.getLong(0);
    }

    /** Row id (column 0) of the child; its cursor is left on that row. */
    private long childKey(int groupPosition, int childPosition) {
        Cursor c = getChild(groupPosition, childPosition);
        return c == null ? -1 : c.getLong(0);
    }

    public int getGroupCheckStatus(long groupId) {
        Integer status = mCheckedGroups.get(groupId);
        return status == null ? 0 : status;
    }

    /**
     * Position-based variants look the id up first, so the stored status stays with the id if rows
     * move.
     */
    public int getGroupCheckStatus(int groupPosition) {
        return getGroupCheckStatus(groupKey(groupPosition));
    }

    public void putGroupCheckStatus(long groupId, int status) {
        mCheckedGroups.put(groupId, status);
    }

    public void putGroupCheckStatus(int groupPosition, int status) {
        putGroupCheckStatus(groupKey(groupPosition), status);
    }

    /**
     * Also ticks or unticks the given box to match; setChecked does not run its click listener.
     */
    public void putGroupCheckStatus(CheckBox checkBox, int groupPosition, int status) {
        putGroupCheckStatus(groupPosition, status);
        checkBox.setChecked(checked(status));
    }

    public int getChildCheckStatus(long childId) {
        Integer status = mCheckedChilds.get(childId);
        return status == null ? 0 : status;
    }

    public int getChildCheckStatus(int groupPosition, int childPosition) {
        return getChildCheckStatus(childKey(groupPosition, childPosition));
    }

    public void putChildCheckStatus(long childId, int status) {
        mCheckedChilds.put(childId, status);
    }

    public void putChildCheckStatus(int groupPosition, int childPosition, int status) {
        putChildCheckStatus(childKey(groupPosition, childPosition), status);
    }

    public void putChildCheckStatus(CheckBox checkBox, int groupPosition, int childPosition, int status) {
        putChildCheckStatus(groupPosition, childPosition, status);
        checkBox.setChecked(checked(status));
    }

    /** True if some group is checked (status 1). */
    public boolean getGroupsCheckedSummary() {
        return getGroupsCheckedCount() > 0;
    }

    /**
     * Counts only entries equal to 1 across all stored ids, so statuses 2 and 3 are left out along
     * with unticked entries.
     */
    public int getGroupsCheckedCount() {
        int n = 0;
        for (Integer status : mCheckedGroups.values()) if (status == 1) n++;
        return n;
    }

    /** True if some child is checked (status 1). */
    public boolean getChildsCheckedSummary() {
        // containsValue boxes 1 and compares by equals, so it matches only status 1.
        return mCheckedChilds.containsValue(1);
    }

    public void setonGroupBindListener(onGroupBindlistener listener) {
        mGroupBindListener = listener;
    }

    public void setonChildBindListener(onChildBindlistener listener) {
        mChildBindListener = listener;
    }

    public void setonFirstChildBindListener(onFirstChildBindlistener listener) {
        mFirstChildBindListener = listener;
    }

    public void setonGroupCheckBoxClickListener(onGroupCheckBoxClicklistener listener) {
        mGroupCheckBoxListener = listener;
    }

    public void setonChildCheckBoxClickListener(onChildCheckBoxClicklistener listener) {
        mChildCheckBoxListener = listener;
    }

    public void setonChildClickListener(onChildClicklistener listener) {
        mChildClickListener = listener;
    }

    public void setonGroupButtonClickListener(onGroupButtonClicklistener listener) {
        mGroupButtonListener = listener;
    }
}
