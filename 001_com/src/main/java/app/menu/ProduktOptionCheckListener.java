/*
 * Couples the optional second tax field of ProduktOptionEingabeFragment to its checkbox: checking
 * enables the field, unchecking empties and disables it.
 */
package app.menu;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SearchView;

public final class ProduktOptionCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final ProduktOptionEingabeFragment owner;


    // ************************************************************************
    // Constructors

    public ProduktOptionCheckListener(ProduktOptionEingabeFragment pOwner)
    { owner = pOwner; }


    // ************************************************************************
    // Implementation of CompoundButton.OnCheckedChangeListener

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(isChecked)
        {
            owner.secondTaxInput.setEnabled(true);

            // Wenn kein Suchfeld den Fokus hat...
            View focus = owner.getActivity().getCurrentFocus();
            // Focus moves to the field only when the current focus is not a search view's text
            // box, so checking the box does not pull focus away from a search in progress.
            if(focus == null || !(focus instanceof SearchView.SearchAutoComplete))
                owner.secondTaxInput.requestFocus();
        }
        else
        {
            // Eingabefeld für optionalen Steuersatz löschen und deaktivieren
            owner.secondTaxInput.setText("");
            owner.secondTaxInput.setEnabled(false);
        }
    }

}
