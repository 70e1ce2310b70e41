/*
 * Wraps SimpleCursorAdapter so that a null, closed or otherwise failing cursor produces neutral
 * results instead of exceptions. Each override first checks that the cursor exists and is open,
 * then delegates to the base class inside a try block, answering with 0, null or a placeholder
 * view when the check fails or the call throws. Subclasses inherit this behaviour for count, ids,
 * items and row views.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.log.AppLog;

/*
 * SimpleCursorAdapter, der bei geschlossenem oder ungueltigem Cursor nicht abstuerzt.
 */
public class SafeSimpleCursorAdapter extends SimpleCursorAdapter {

    private static final String TAG = "SafeSimpleCursorAdapter";

    public SafeSimpleCursorAdapter(Context context, int layout, Cursor c,
                                   String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    private boolean isCursorAlive() {
        Cursor cursor = getCursor();
        // A cursor counts as alive only when it exists and is not closed; a position outside the
        // cursor is left to the try blocks of the callers.
        return cursor != null && !cursor.isClosed();
    }

    /** Fallback-View fuer getView/getDropDownView bei stale/closed Cursor.
     *  Bei convertView != null wird diese View wiederverwendet, sonst eine leere View mit Hoehe 1 erzeugt. */
    private View safeEmptyView(View convertView, ViewGroup parent) {
        // Reusing the recycled view keeps the list's view recycling intact; a new view is only 1
        // pixel high so the failed row is almost invisible.
        if (convertView != null) return convertView;
        View v = new View(parent.getContext());
        v.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    @Override
    public int getCount() {
        try {
            // Returning 0 makes the list show no rows while no usable cursor is attached.
            if(!isCursorAlive() ) return 0;
            return super.getCount();
        }catch (Exception e)
        {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (!isCursorAlive()) return safeEmptyView(convertView, parent);
            return super.getView(position, convertView, parent);
        } catch (Exception e) {
            AppLog.log(TAG, "getView: stale cursor at pos " + position + ": " + e);
            return safeEmptyView(convertView, parent);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            if (!isCursorAlive()) return safeEmptyView(convertView, parent);
            return super.getDropDownView(position, convertView, parent);
        } catch (Exception e) {
            AppLog.log(TAG, "getDropDownView: stale cursor at pos " + position + ": " + e);
            return safeEmptyView(convertView, parent);
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            // 0 is returned as the id when no usable cursor is attached or the lookup throws.
            if(!isCursorAlive() ) return 0;
            return super.getItemId(position);
        }catch (Exception e)
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            if(!isCursorAlive() ) return null;
            return super.getItem(position);
        }catch (Exception e)
        {
            return null;
        }
    }

}
