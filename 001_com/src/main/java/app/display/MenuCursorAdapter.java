/*
 * Binds menu rows from a cursor into list items, formats price columns with PreisRunden.PRunden
 * and shades every other row. newView looks up each target view once and stores them in a ViewTag,
 * so bindView can fill views[i] by index, in the same order as mTo, without searching the layout
 * again.
 */
package app.display;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.log.AppLog;

import com.velralor.pos.common.PreisRunden;

public final class MenuCursorAdapter extends SimpleCursorAdapter {

    /**
     * Fixed cursor column index. When its integer value is above zero, bindView shows that
     * column's value in every price slot instead of the slot's own column.
     */
    public final int mQuantityColumnIndex = 6;
    public final boolean[] mIsPrice;

    public MenuCursorAdapter(Context context, int layout, String[] from, int[] to, boolean[] isPrice) {

        super(context, layout, null, from, to, 0);
        mIsPrice = isPrice;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int quantityColumn = mQuantityColumnIndex;

        ViewTag tag = (ViewTag) view.getTag();

        try {
            View[] views = tag.views;

            for (int i = 0; i < mTo.length; i++) {
                String columnVal = "";
                // Target views beyond the source columns get an empty string; a LinearLayout there
                // is used only for row shading.
                if (i < mFrom.length) {
                    if (mIsPrice[i]) {
                        if (cursor.getInt(quantityColumn) > 0) {
                            float amount = cursor.getFloat(quantityColumn);
                            columnVal = PreisRunden.PRunden(amount);
                        } else {
                            float amount = cursor.getFloat(mFrom[i]);
                            columnVal = PreisRunden.PRunden(amount);
                        }
                    } else {
                        columnVal = cursor.getString(mFrom[i]);
                    }
                }
                View v = views[i];
                if (v instanceof TextView) {
                    ((TextView) v).setText(columnVal);
                } else if (v instanceof LinearLayout) {
                    // Shading alternates by cursor position: position 0 gives (0+1)%2 = 1, so it
                    // gets the second colour; position 1 gives 0 and gets the first.
                    if ((cursor.getPosition() + 1) % 2 == 0) {
                        ((LinearLayout) v).setBackgroundColor(Color.parseColor("#F1F5F6"));
                    } else {
                        ((LinearLayout) v).setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }

        } catch (Exception e) {

            // Any failure, such as a wrong column type, is logged and leaves the rest of this
            // row's views unbound.
            AppLog.logExceptionWithTag("PresentMenusAdapter", e);

        }
    }

    @Override
    public View newView(Context context, Cursor cr, ViewGroup parent) {
        View view = super.newView(context, cr, parent);
        // Store all views in the tag, so we are faster in bindview
        int[] to = mTo;
        int length = to.length;
        ViewTag tag = new ViewTag();
        View[] holder = new View[length];
        int i = 0;
        for (int id : to) {
            holder[i] = view.findViewById(id);
            ++i;
        }
        tag.views = holder;

        view.setTag(tag);
        return view;
    }


}
