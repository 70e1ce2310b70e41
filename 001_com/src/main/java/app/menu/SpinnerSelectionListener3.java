/*
 * Enables or disables DeviceEntryFragment fields as a spinner's selection changes. Mode 0 ties the
 * timeout field to the selected position. Any other mode ties the table spinner to it.
 */
package app.menu;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener
{
   public final int t_listener;
   public final DeviceEntryFragment mFrag;

   public SpinnerSelectionListener3(DeviceEntryFragment frag, int listener)
   {
      t_listener = listener;
      mFrag = frag;
   }

   private void clearSelection(AdapterView<?> parent)
   {
   }

   private void resetSelection(AdapterView<?> parent)
   {
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
   {
      switch (t_listener)
      {
         case 0:
            // Position 0 blanks the timeout field, disables it and clears its error; any later
            // position enables it.
            if (pos == 0)
            {
               mFrag.timeoutField.setText("");
               mFrag.timeoutField.setEnabled(false);
               mFrag.timeoutField.setError(null);
            } else
            {
               mFrag.timeoutField.setEnabled(true);
            }
            break;
         case 2:
         default:
            // Positions 0 and 1 pass the table spinner to resetSpinner; from position 2 on it is
            // enabled.
            if (pos <= 1)
            {
               mFrag.resetSpinner(mFrag.tableSpinner);
            } else
            {
               mFrag.tableSpinner.setEnabled(true);
            }
      }
   }

   @Override
   public void onNothingSelected(AdapterView<?> arg0)
   {
      switch (t_listener)
      {
         case 0:
         default:
            break;
      }
   }
}
