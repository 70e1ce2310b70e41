/*
 * Ties a checkbox to the fragment's secondTaxInput: checking enables the field and focuses it
 * unless a SearchView text box holds focus, and unchecking empties the field and then disables it.
 */
package app.menu;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SearchView;

public final class ThirdFieldToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ProductFragment fragment;

    public ThirdFieldToggleListener(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final ProductFragment fragment = this.fragment;
        if (isChecked) {
            fragment.secondTaxInput.setEnabled(true);
            View currentFocus = fragment.getActivity().getCurrentFocus();
            if (currentFocus == null || !(currentFocus instanceof SearchView.SearchAutoComplete)) {
                fragment.secondTaxInput.requestFocus();
                return;
            }
            return;
        }
        // Clearing the text together with disabling the field means no old value is left while the
        // box is unticked.
        fragment.secondTaxInput.setText("");
        fragment.secondTaxInput.setEnabled(false);
    }
}
