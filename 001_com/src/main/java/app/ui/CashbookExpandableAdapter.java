/*
 * Checkbox-enabled cursor tree adapter for the cashbook that passes all its column and view
 * mappings to its base class and supplies no child rows.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;

public final class CashbookExpandableAdapter extends MySimpleCursorTreeAdapterCheckBox {
        public CashbookExpandableAdapter(Context context, Cursor cursor, int groupLayout, String[] groupFrom, int[] groupTo, int[] groupCheckTo, int childLayout, String[] childFrom, int[] childTo, int[] childCheckTo, int[][] fromToIds, String checkFrom, int[] addIds, boolean[] addFrom, String[] checkFromA) {
            super(context, cursor, groupLayout, groupFrom, groupTo, groupCheckTo, childLayout, childFrom, childTo, childCheckTo, fromToIds, checkFrom, addIds, addFrom, checkFromA);
        }

        /**
         * Returning null gives each group no children cursor, so the list shows group rows only.
         */
        @Override
        public Cursor getChildrenCursor(int groupPosition, Cursor groupCursor) {
            return null;
        }

        /**
         * Left empty, so the sub-child text views are never filled.
         */
        @Override
        public void bindSubChild(long groupId, long childId, TextView[] subViews) {
        }
    }
