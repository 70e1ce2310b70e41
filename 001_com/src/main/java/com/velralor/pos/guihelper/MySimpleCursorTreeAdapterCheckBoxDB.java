/*
 * Binds cursor columns to the views of an expandable list whose groups and children come from
 * cursors, and writes each checkbox click straight back through the abstract SaveCheckboxstatus.
 * Column names given to init are resolved to indexes lazily on the first group or child bind.
 * bindView then copies each row into the views named by the to arrays, using column 0 as the row
 * id for checkboxes. Subclasses supply SaveCheckboxstatus and the child cursors.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * ist (fast) der gleiche CursorTreeAdapter, wie der MySimpleCursorTreeAdapteCheckBox,
 * nur, das die Statusveränderungen der Checkboxen direkt in die Datenbank geschrieben werden
 * deshalb gibt es keine get und set Methoden für den Status der Checkboxen.
 */
abstract public class MySimpleCursorTreeAdapterCheckBoxDB extends MyResourceCursorTreeAdapter {

    /**
     * Column indexes resolved from mGroupFromNames; null until the first group bind fills it.
     */
    private int[] mGroupFrom;
    private String[] mGroupFromNames;
    private int[] mGroupTo;

    private int[] mChildFrom;
    private String[] mChildFromNames;
    private int[] mChildTo;
    

    /**
     * Called from a checkbox click with the row id read from column 0 and the checkbox state after
     * the click.
     */
    abstract public void SaveCheckboxstatus(long id, boolean status);

    public MySimpleCursorTreeAdapterCheckBoxDB(Context context, Cursor cursor, int groupLayout,
            String[] groupFrom, int[] groupTo, int childLayout, String[] childFrom, int[] childTo) {
        super(context, cursor,
                groupLayout, childLayout);

        init(groupFrom, groupTo, childFrom, childTo);
    }
    /**
     * from and to are parallel: to[i] is a view id inside view and from[i] a column index. Ids not
     * found in the row are skipped, and any found view that is neither a CheckBox nor a TextView
     * aborts binding.
     */
    private void bindView(View view, Context context, Cursor cursor, int[] from, int[] to){
        if (cursor != null) {
            final int count = to.length;

            for (int i = 0; i < count; i++) {
                final View v = view.findViewById(to[i]);
                if (v != null) {
                    // CheckBox is a subclass of TextView, so this test has to come before the
                    // TextView one, or checkboxes would get text instead of a checked state.
                    if (v instanceof CheckBox) {
                        setViewCheckBox((CheckBox) v, cursor.getInt(from[i]), cursor.getInt(0));
                    } else if (v instanceof TextView) {
                        String text = cursor.getString(from[i]);
                        if (text == null) {
                            text = "";
                        }
                        setViewText((TextView) v, text);
                    } else {
                        throw new IllegalStateException(
                                "MySimpleCursorTreeAdapterCheckBox can bind values only to TextView and CheckBox!");
                    }
                }
            }
        }
    }
    private void initChildrenFromColumns(String[] from,Cursor c) {
        mChildFrom = new int[from.length];
        initFromColumns(c, from, mChildFrom);
    }
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a name the cursor lacks, so a
     * wrong name fails on the first bind.
     */
    private void initFromColumns(Cursor cursor, String[] mFrom, int[] colFrom){
        if (cursor != null) {
            int i = mFrom.length-1;

            while (i >= 0) {
            	colFrom[i] = cursor.getColumnIndexOrThrow(mFrom[i]);

                i--;
            }
        }
    }

    private void initGroupFromColumns( String[] from) {
        mGroupFrom = new int[from.length];
        // Group columns are looked up on the adapter's own group cursor, while child columns use
        // the child cursor passed to bindChildView.
        initFromColumns(getCursor(), from, mGroupFrom);
    }   

    @Override
    public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild, int groupPos, int childPos) {
        if (mChildFrom == null) {
            initChildrenFromColumns(mChildFromNames, cursor);
        }
        bindView(view, context, cursor, mChildFrom, mChildTo);
    }
    @Override
    public void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded, int groupPos) {
        if (mGroupFrom == null) {
            initGroupFromColumns(mGroupFromNames);
        }
        bindView(view, context, cursor, mGroupFrom, mGroupTo);
    }
    
    /**
     * Stores names and view ids only; column indexes are resolved later from a cursor.
     */
    public void init( String[] groupFrom, int[] groupTo, String[] childFrom, int[] childTo) {
    	mGroupTo = groupTo;
    	mChildTo = childTo;

    	mChildFromNames = childFrom;
    	mGroupFromNames = groupFrom;
    }
    public void setViewCheckBox(CheckBox v, int val, long childid) {

    	// Row views are reused, so the id is kept as a tag and the listener is set again on every
    	// bind; the listener reads the tag when clicked.
    	v.setTag(Long.valueOf(childid));

    	v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	CheckBox checkbox = ((CheckBox) v);
            	Long id = (Long)checkbox.getTag();
            	boolean checkstatus = checkbox.isChecked();
            	SaveCheckboxstatus(id, checkstatus);
            }
        });
    		
        // setChecked does not fire the OnClickListener, so restoring the state here writes nothing
        // back; for example, a column value of 5 shows as checked.
        if (val != 0) {
        	v.setChecked(true);
        	
        } else {
        	v.setChecked(false);
        }
    }
    public void setViewText(TextView v, String text) {
        v.setText(text);
    }
    
}
