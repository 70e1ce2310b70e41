/*
 * Writes a picker result to the selected product group: mode 0 stores a color, and any other mode
 * stores an icon value.
 */
package app.menu;

import app.colorpicker.OnColorSelectedListener;

import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;

public final class ProduktgruppeColorListener implements OnColorSelectedListener
{
   public final int t_listener;
   public final ProduktgruppeEditFragment mFrag;

   public ProduktgruppeColorListener(ProduktgruppeEditFragment frag, int listener)
   {
      t_listener = listener;
      mFrag = frag;
   }

   @Override
   public void onColorSelected(int color)
   {
      switch (t_listener)
      {
         case 0:
            // Look up the palette index of the chosen color
            int colorindex = 0;
            // A linear search stores the palette index, not the color; a color absent from the
            // palette yields the palette length.
            while ((colorindex < MyProdukteCursorListAdapter.Produktgruppen_colors.length) && (MyProdukteCursorListAdapter.Produktgruppen_colors[colorindex] != color))
            {
               colorindex++;
            }
            mFrag.dbAdmin.UpdateProduktgruppe(mFrag.listAdapter.actID, null, null, colorindex, null, mFrag.listAdapter, false);
            break;
         case 1:
         default:
            // The icon picker returns an index, which is passed unchanged as the icon argument.
            mFrag.dbAdmin.UpdateProduktgruppe(mFrag.listAdapter.actID, null, null, null, color, mFrag.listAdapter, false);
      }
   }
}
