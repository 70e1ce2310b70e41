/*
 * Turns a drag-and-drop reorder into an OptionMove with the two positions and runs it in an
 * OptionTask of kind 1; a drop on the starting position does nothing.
 */
package app.menu;

import com.mobeta.android.dslv.DragSortListView;

public final class ProduktOptionDropListener implements DragSortListView.DropListener { public final OptionGroupFragment fragment; public ProduktOptionDropListener(OptionGroupFragment fragment) { this.fragment = fragment; }
@Override
public void drop(final int from, final int to) {
	if (from != to) {
		OptionMove change = new OptionMove();
		change.from = from;
		change.to = to;
		new OptionTask(fragment, 1).execute(change);
	}
}
}
