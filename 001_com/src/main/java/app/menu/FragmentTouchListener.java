/*
 * Keeps a ProductFragment spinner in step with the selected product whenever the view is touched.
 * Mode 0 refills the warehouse spinner and selects the product's Erzeuger; any other mode refills
 * the group spinner, selects its Produktgruppe and sets updating. Both hide the keyboard; without
 * a stored product the spinner just gets its adapter back.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

import com.velralor.pos.common.CProduktInfo;

public final class FragmentTouchListener implements View.OnTouchListener
{
	public final ProductFragment mParent;
	public final int mMode;
	
	public FragmentTouchListener(ProductFragment parent, int mode)
	{
		this.mMode = mode;
		this.mParent = parent;
	}

	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch(mMode)
		{
		case 0:
		{
			CProduktInfo produktEntry = mParent.database2.getProdukt(mParent.listAdapter.actID);
			
			// select the producer of the current product
			if(produktEntry != null)
				BaseMenuListFragment.setSpinnerSelectionById(mParent.warehouseSpinner, mParent.warehouseAdapter, produktEntry.Erzeuger);
			else
				mParent.warehouseSpinner.setAdapter(mParent.warehouseAdapter);
			
			// hide the keyboard
			mParent.toggleKeyboard(mParent.getActivity(), mParent.nameEdit, false);
			break;
		}

		default:
		{
			CProduktInfo produktEntry = mParent.database2.getProdukt(mParent.listAdapter.actID);
			
			// select the product group of the current product
			if(produktEntry != null)
				BaseMenuListFragment.setSpinnerSelectionById(mParent.groupSpinner, mParent.groupAdapter, produktEntry.Produktgruppe);
			else
				mParent.groupSpinner.setAdapter(mParent.groupAdapter);
			
			mParent.updating = true;
			
			// hide the keyboard
			mParent.toggleKeyboard(mParent.getActivity(), mParent.nameEdit, false);

			break;
		}
		}

		// False lets the spinner process the touch itself so it still opens; each touch event,
		// from down to up, repeats the refill.
		return false;
	}
}
