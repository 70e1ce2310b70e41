/*
 * Switches the product form between two price modes. Checked, priceEdit is cleared and locked
 * while the low and high price checkboxes, factor and tara become editable. Unchecked, priceEdit
 * reopens and the low and high boxes, their fields and factor are cleared and locked.
 */
package app.menu;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SearchView;

public final class ManualEntryToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ProductFragment fragment;

    public ManualEntryToggleListener(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final ProductFragment fragment = this.fragment;
        if (isChecked) {
            fragment.priceEdit.setText("");
            fragment.lowPriceCheck.setEnabled(true);
            fragment.highPriceCheck.setEnabled(true);
            // lowPriceEdit and highPriceEdit are left untouched here and are only enabled through
            // their own checkboxes.
            fragment.priceEdit.setEnabled(false);
            fragment.factorEdit.setEnabled(true);
            fragment.taraEdit.setEnabled(true);
            return;
        }
        fragment.priceEdit.setEnabled(true);
        // Unchecking these boxes fires their own checked-change listeners if the state changes,
        // and the edits are also cleared below, so the result doesn't rely on those listeners.
        fragment.lowPriceCheck.setChecked(false);
        fragment.highPriceCheck.setChecked(false);
        fragment.lowPriceCheck.setEnabled(false);
        fragment.highPriceCheck.setEnabled(false);
        fragment.lowPriceEdit.setText("");
        fragment.highPriceEdit.setText("");
        fragment.factorEdit.setText("");
        fragment.factorEdit.setEnabled(false);
        // Tara is locked with the factor, as for a loaded product with a fixed price.
        fragment.taraEdit.setEnabled(false);
        // don't steal focus from an active search field
        View currentFocus = fragment.getActivity().getCurrentFocus();
        if (currentFocus == null || !(currentFocus instanceof SearchView.SearchAutoComplete)) {
            fragment.priceEdit.requestFocus();
        }
    }
}
