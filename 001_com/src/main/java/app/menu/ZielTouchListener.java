/*
 * On a touch of one of ZielEingabeFragment's spinners, reselects the value stored for the current
 * entry (listAdapter.actID), read through dbAdmin.getZiel. Kind 0 restores Size into sizeSpinner;
 * any other kind restores Zielgruppe into zielgruppeSpinner. It also hides the keyboard of the
 * name field.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

import com.velralor.pos.common.CZielInfo;

public final class ZielTouchListener implements View.OnTouchListener
{
    public final ZielEingabeFragment owner;
    public final int kind;

    public ZielTouchListener(ZielEingabeFragment owner, int kind) // kind 0 for sizeSpinner, anything else for zielgruppeSpinner
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (kind)
        {
            case 0:
                CZielInfo zielinfo = new CZielInfo();
                zielinfo = owner.dbAdmin.getZiel(owner.listAdapter.actID);
                // No stored entry, for example a new row, means nothing to reselect, so the
                // spinner just gets its full adapter again.
                if (zielinfo != null)
                    BaseMenuListFragment.setSpinnerSelectionById(owner.sizeSpinner,owner.sizeAdapter, zielinfo.Size);
                else // if selected empty target show all available ids for size
                    owner.sizeSpinner.setAdapter(owner.sizeAdapter);
                owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
                // Returning false leaves the touch unconsumed, so the spinner still handles it and
                // opens as usual.
                result = false;
                break;
            default:
                CZielInfo zielinfo2 = new CZielInfo();
                zielinfo2 = owner.dbAdmin.getZiel(owner.listAdapter.actID);
                // Same fallback as for size: without a stored entry, the spinner gets its full
                // adapter again.
                if (zielinfo2 != null)
                    BaseMenuListFragment.setSpinnerSelectionById(owner.zielgruppeSpinner,owner.zielgruppeAdapter, zielinfo2.Zielgruppe);
                else // if selected empty target show all available ids
                    owner.zielgruppeSpinner.setAdapter(owner.zielgruppeAdapter);
                owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
                result = false;
                break;
        }
        return result;
    }
}
