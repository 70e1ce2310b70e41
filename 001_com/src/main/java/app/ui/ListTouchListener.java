/*
 * Forwards every touch on a ProductListFragment's list to ProductListFragment.onListTouch,
 * whatever the variant.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ListTouchListener implements View.OnTouchListener {
		public final int variant;
		public final ProductListFragment owner;

		public ListTouchListener(ProductListFragment fragment, int variant) {
			this.variant = variant;
			this.owner = fragment;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The delegate's result is passed straight back; true keeps the view's own touch
			// handling, such as scrolling, from seeing that event.
			switch (variant) {
				case 0:
					return ProductListFragment.onListTouch(this.owner, view, event);
				case 1:
					return ProductListFragment.onListTouch(this.owner, view, event);
				case 2:
					return ProductListFragment.onListTouch(this.owner, view, event);
				default:
					return ProductListFragment.onListTouch(this.owner, view, event);
			}
		}
	}
