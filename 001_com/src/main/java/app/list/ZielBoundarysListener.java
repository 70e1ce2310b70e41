package app.list;

import android.database.Cursor;

import com.mobeta.android.dslv.Bounds;

import app.log.AppLog;
import app.menu.ZielEingabeFragment;

/**
 * Drag bounds of the Ziel list: the rows that share the split value (column 3) of the dragged row
 * form one block. The cursor is left on the dragged row.
 */
public final class ZielBoundarysListener implements BoundedDragSortListView.BoundarysListener {
    public final ZielEingabeFragment fragment;

    public ZielBoundarysListener(ZielEingabeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public synchronized Bounds getBounds(int from) {
        Bounds bounds = new Bounds();
        Cursor c = fragment.listAdapter.getCursor();
        c.moveToPosition(from);
        bounds.begin = from;
        bounds.end = from;
        long fromSplit = c.getLong(3);
        while (c.moveToPrevious() && c.getLong(3) == fromSplit) {
            bounds.begin--;
        }
        c.moveToPosition(from);
        while (c.moveToNext() && c.getLong(3) == fromSplit) {
            bounds.end++;
        }
        c.moveToPosition(from);
        AppLog.debug("MenuZielEingabeFragment", "getBounds from: " + from + ", begin: " + bounds.begin + ", end: " + bounds.end);
        return bounds;
    }
}
