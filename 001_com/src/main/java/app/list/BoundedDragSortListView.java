package app.list;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.Bounds;
import com.mobeta.android.dslv.DragSortListView;

/**
 * DragSortListView whose drops stay inside the bounds that the BoundarysListener gives for the
 * dragged row: a drop beyond them lands on the nearest bound.
 */
public class BoundedDragSortListView extends DragSortListView {

    /** Gives the region of positions the row at position may be dropped in. */
    public interface BoundarysListener {
        Bounds getBounds(int position);
    }

    private BoundarysListener boundarysListener;

    public BoundedDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundarysListener(BoundarysListener listener) {
        boundarysListener = listener;
    }

    // setAdapter hands a DropListener adapter to this method too
    @Override
    public void setDropListener(final DropListener listener) {
        super.setDropListener(listener == null ? null : new DropListener() {
            @Override
            public void drop(int from, int to) {
                if (boundarysListener != null) {
                    Bounds bounds = boundarysListener.getBounds(from);
                    to = Math.max(bounds.begin, Math.min(bounds.end, to));
                }
                listener.drop(from, to);
            }
        });
    }
}
