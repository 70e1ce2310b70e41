/*
 * Handles item taps in a ProductListFragment's list, with the variant fixed at construction
 * picking the behaviour. Every variant except 2, including unknown values, hands the tap to
 * ProductListFragment.onProductClick. Variant 2 opens the tapped row's products, either by
 * reloading the owner in place or by swapping a new ProductListFragment into the main dock.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.gui.Bestellung;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Selects the branch in onItemClick; only the value 2 behaves differently from the rest.
		 */
		public final int variant;
		public final ProductListFragment owner;

		public ListItemClickListener(ProductListFragment fragment, int variant) {
			this.variant = variant;
			this.owner = fragment;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			switch (variant) {
				case 0:
					ProductListFragment.onProductClick(this.owner, parent, view);
					break;
				case 1:
					ProductListFragment.onProductClick(this.owner, parent, view);
					break;
				case 2:
					// The host activity must be a Bestellung, or this cast throws. With
					// inlineNavigation on, the owner restarts its loader with number position + 1,
					// so the first row (position 0) loads number 1.
					if (((Bestellung) this.owner.getActivity()).inlineNavigation) {
						this.owner.startLoader(position + 1, null);
					} else {
						AppLog.info("BestellungListFragment", "Produkt Fragment einh\u00e4ngen");
						// The new fragment's arguments copy the owner's display, sort and search
						// settings, with num as the 1-based row number and mStatus fixed at 2.
						Bundle args = new Bundle();
						args.putInt("num", position + 1);
						args.putInt("mShowHistoryPaddingVal", this.owner.showHistoryPadding);
						args.putBoolean("mMode", this.owner.modemMode);
						args.putBoolean("mColumnMode", this.owner.columnMode);
						args.putInt("mColumnProductMode", this.owner.columnProductMode);
						args.putBoolean("mAutoSize", this.owner.autoSize);
						args.putInt("mSize", this.owner.size);
						args.putBoolean("mFavMode", this.owner.favMode);
						args.putInt("mStatus", 2);
						args.putBoolean("mSort", this.owner.sorting);
						args.putBoolean("mSpacing", this.owner.spacing);
						args.putBoolean("mModeNavigationHandheld", this.owner.modeNavigationHandheld);
						args.putBoolean("mSearchOnlyNumberFormat", this.owner.searchOnlyNumberFormat);
						Context context = this.owner.getActivity().getApplicationContext();
						String targetFragmentClassName = ProductListFragment.class.getName();
						Fragment newFragment = Fragment.instantiate(context, targetFragmentClassName, args);
						// The new list replaces whatever sits in dock_main and is registered under
						// STATUS_SHOW_PRODUKTE_TAG so it can be looked up by that tag; the
						// animations slide it in from the right.
						FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
						transaction.replace(R.id.dock_main, newFragment, "STATUS_SHOW_PRODUKTE_TAG");
						transaction.commit();
					}
					break;
				case 3:
					ProductListFragment.onProductClick(this.owner, parent, view);
					break;
				case 4:
					ProductListFragment.onProductClick(this.owner, parent, view);
					break;
				case 5:
					ProductListFragment.onProductClick(this.owner, parent, view);
					break;
				default:
					ProductListFragment.onProductClick(this.owner, parent, view);
			}
		}
	}
