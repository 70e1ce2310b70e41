/*
 * Opens the color or icon picker for the product group selected in ProduktgruppeEditFragment. Mode
 * 0 preselects the group's palette color and sends the choice to the fragment's colorPickListener.
 * Any other mode preselects the group's icon index and sends the choice to iconPickListener. Both
 * modes use one dialog tag and size the grid by screen class.
 */
package app.menu;

import android.content.res.Configuration;
import android.view.View;

import com.velralor.pos.R;
import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;

import app.colorpicker.ColorPickerDialogFragment;

public final class ColorIconButtonListener implements View.OnClickListener
{
   public final int t_listener;
   public final ProduktgruppeEditFragment mFrag;

   public ColorIconButtonListener(ProduktgruppeEditFragment frag, int listener)
   {
      t_listener = listener;
      mFrag = frag;
   }

   @Override
   public void onClick(View v)
   {
      // Stores the pending name and tax edits first, keeping the same id selected, before the
      // dialog takes over.
      mFrag.saveItem(mFrag.listAdapter.actID, true);
      ColorPickerDialogFragment colorCalendar = null;
      switch (t_listener)
      {
         case 0:
            CProduktgruppeInfo item = new CProduktgruppeInfo();
            int selectedColor = 0;
            item = mFrag.dbAdmin.getProduktgruppe(mFrag.listAdapter.actID);
            if ((item != null) && (item.color >= 0))
            {
               // The stored value is a palette index wrapped by the palette length, so with 12
               // colors index 14 maps to entry 2; a missing group or a negative index leaves 0 as
               // the preselection.
               selectedColor = MyProdukteCursorListAdapter.Produktgruppen_colors[(item.color % MyProdukteCursorListAdapter.Produktgruppen_colors.length)];
            }
            // Screens of size large or above get size 1 with 5 columns; smaller screens get size 2
            // with 4 columns.
            boolean isTablet = (mFrag.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            int size = isTablet ? 1 : 2;
            int columns = size == 2 ? 4 : 5;

            colorCalendar = ColorPickerDialogFragment.newInstance(R.string.txt_srv_pg_konf_dlg_color_title, selectedColor, columns, size, false, MyProdukteCursorListAdapter.Produktgruppen_colors);

            colorCalendar.listener = mFrag.colorPickListener;
            colorCalendar.show(mFrag.getActivity().getSupportFragmentManager(), "ColorPickerDialog");
            break;
         case 1:
         default:
            CProduktgruppeInfo item2 = new CProduktgruppeInfo();
            int selectedIcon = 0;
            item2 = mFrag.dbAdmin.getProduktgruppe(mFrag.listAdapter.actID);
            if ((item2 != null) && (item2.icon >= 0))
            {
               selectedIcon = item2.icon;
            }
            boolean isTablet2 = (mFrag.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            int size2 = isTablet2 ? 1 : 2;
            int columns2 = size2 == 2 ? 4 : 5;
            // Icons are picked by their index
            int[] iconcolors = new int[86];
            // The picker is given the numbers 0 to 85 instead of colors, so the value it returns
            // is the icon index itself.
            for (int i = 0; i < 86; i++)
            {
               iconcolors[i] = i;
            }
            colorCalendar = ColorPickerDialogFragment.newInstance(R.string.txt_srv_pg_konf_dlg_icon_title, selectedIcon, columns2, size2, true, iconcolors);
            colorCalendar.listener = mFrag.iconPickListener;

            colorCalendar.show(mFrag.getActivity().getSupportFragmentManager(), "ColorPickerDialog");
      }
   }
}
