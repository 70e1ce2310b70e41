/*
 * Routes long presses on a ProductListFragment's list to ProductListFragment.onProductLongClick;
 * every variant value, including unknown ones, takes the same path.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
		public final int variant;
		public final ProductListFragment owner;

		public ListItemLongClickListener(ProductListFragment fragment, int variant) {
			this.variant = variant;
			this.owner = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			// Each branch returns true, marking the long press as consumed, so the list does not
			// also report a normal item click for the same press.
			switch (variant) {
				case 0:
					ProductListFragment.onProductLongClick(this.owner, parent, view);
					return true;
				case 1:
					ProductListFragment.onProductLongClick(this.owner, parent, view);
					return true;
				case 2:
					ProductListFragment.onProductLongClick(this.owner, parent, view);
					return true;
				case 3:
					ProductListFragment.onProductLongClick(this.owner, parent, view);
					return true;
				case 4:
					ProductListFragment.onProductLongClick(this.owner, parent, view);
					return true;
				default:
					ProductListFragment.onProductLongClick(this.owner, parent, view);
					return true;
			}
		}
	}
