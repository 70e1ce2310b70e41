/*
 * Updates a device spinner when it is touched. It reads the selected device record from the
 * fragment's database and selects the spinner entry matching the stored table (mode 0), mode (mode
 * 1) or type (any other mode). It then hides the keyboard for the name field.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

import com.velralor.pos.common.CGeraeteInfo;

public final class DeviceTouchListener implements View.OnTouchListener
{
   public final int t_listener;
   public final DeviceEntryFragment mFrag;

   public DeviceTouchListener(DeviceEntryFragment frag, int listener)
   {
      t_listener = listener;
      mFrag = frag;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event)
   {
      CGeraeteInfo item;
      switch (t_listener)
      {
         case 0:
            item = new CGeraeteInfo();
            // The row comes from listAdapter.actID; when no record exists, setting the adapter
            // again resets the spinner instead of selecting a stored value.
            item = mFrag.db.getGeraete(mFrag.listAdapter.actID);
            if (item != null)
            {
               BaseMenuListFragment.setSpinnerSelectionById(mFrag.tableSpinner, mFrag.tableAdapter, item.Table);
            } else
            {
               mFrag.tableSpinner.setAdapter(mFrag.tableAdapter);
            }
            mFrag.toggleKeyboard(mFrag.getActivity(), mFrag.nameEdit, false);
            break;
         case 1:
            item = new CGeraeteInfo();
            item = mFrag.db.getGeraete(mFrag.listAdapter.actID);
            if (item != null)
            {
               BaseMenuListFragment.setSpinnerSelectionById(mFrag.modeSpinner, mFrag.modeAdapter, item.Mode);
            } else
            {
               mFrag.modeSpinner.setAdapter(mFrag.modeAdapter);
            }
            mFrag.toggleKeyboard(mFrag.getActivity(), mFrag.nameEdit, false);
            break;
         case 2:
         default:
            item = new CGeraeteInfo();
            item = mFrag.db.getGeraete(mFrag.listAdapter.actID);
            if (item != null)
            {
               BaseMenuListFragment.setSpinnerSelectionById(mFrag.typeSpinner2, mFrag.typeAdapter2, item.Type);
            } else
            {
               mFrag.typeSpinner2.setAdapter(mFrag.typeAdapter2);
            }
            mFrag.toggleKeyboard(mFrag.getActivity(), mFrag.nameEdit, false);
      }
      // Returning false leaves the touch unconsumed, so the spinner still handles it and opens as
      // usual.
      return false;
   }
}
