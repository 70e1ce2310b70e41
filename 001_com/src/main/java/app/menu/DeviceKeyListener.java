/*
 * Restores one spinner of the device entry form to the value stored for the selected device
 * whenever a key event reaches it, then hides the soft keyboard. The owner fragment supplies the
 * database, the selected id in listAdapter.actID, and three spinner/adapter pairs. mode picks the
 * pair and its matching stored field: Type, Table or Mode.
 */
package app.menu;

import android.view.KeyEvent;
import android.view.View;

import com.velralor.pos.common.CGeraeteInfo;

public final class DeviceKeyListener implements View.OnKeyListener
{
    /** Legt fest, welcher Spinner behandelt wird (0 = Typ, 1 = Tisch, sonst Modus). */
    public final int mode;

    /**
     * Fragment whose db, listAdapter.actID, spinners, adapters and nameEdit are read on each key
     * event; the listener keeps no state besides this and mode.
     */
    public final DeviceEntryFragment owner;


    // ************************************************************************
    // Constructors

    public DeviceKeyListener(DeviceEntryFragment pOwner, int pMode)
    { mode = pMode; owner = pOwner; }


    // ************************************************************************
    // Implementation of View.OnKeyListener

    /** Setzt die Auswahl des Spinners auf den gespeicherten Wert des aktuellen Geräts zurück und blendet die Tastatur aus. */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event)
    {
        switch (mode)
        {
            case 0:
            {
                CGeraeteInfo currentItem = new CGeraeteInfo();
                // The record is read fresh on every key event, so the spinner snaps back to the
                // saved value and an unsaved spinner change is dropped.
                currentItem = owner.db.getGeraete(owner.listAdapter.actID);

                // When no record exists for actID, the adapter is assigned again instead of
                // selecting an id.
                if (currentItem != null)
                    BaseMenuListFragment.setSpinnerSelectionById(owner.typeSpinner2, owner.typeAdapter2, currentItem.Type);
                else
                    owner.typeSpinner2.setAdapter(owner.typeAdapter2);

                owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
                break;
            }
            case 1:
            {
                CGeraeteInfo currentItem = new CGeraeteInfo();
                currentItem = owner.db.getGeraete(owner.listAdapter.actID);

                if (currentItem != null)
                    BaseMenuListFragment.setSpinnerSelectionById(owner.tableSpinner, owner.tableAdapter, currentItem.Table);
                else
                    owner.tableSpinner.setAdapter(owner.tableAdapter);

                owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
                break;
            }
            default:
            {
                CGeraeteInfo currentItem = new CGeraeteInfo();
                currentItem = owner.db.getGeraete(owner.listAdapter.actID);

                if (currentItem != null)
                    BaseMenuListFragment.setSpinnerSelectionById(owner.modeSpinner, owner.modeAdapter, currentItem.Mode);
                else
                    owner.modeSpinner.setAdapter(owner.modeAdapter);

                owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
                break;
            }
        }

        // Returning false leaves the event unconsumed, so the spinner still handles the key
        // itself.
        return false;
    }

}
