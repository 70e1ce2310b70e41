/*
 * Ties a checkbox to the fragment's lowPriceEdit: checking enables the field and focuses it, and
 * unchecking disables it and clears its text.
 */
package app.menu;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SearchView;

public final class FirstFieldToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ProductFragment fragment;

    public FirstFieldToggleListener(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final ProductFragment fragment = this.fragment;
        if (isChecked) {
            fragment.lowPriceEdit.setEnabled(true);
            View currentFocus = fragment.getActivity().getCurrentFocus();
            // Focus moves only when a SearchView text field isn't focused, so an ongoing search
            // keeps focus; when nothing has focus, the field takes it.
            if (currentFocus == null || !(currentFocus instanceof SearchView.SearchAutoComplete)) {
                fragment.lowPriceEdit.requestFocus();
                return;
            }
            return;
        }
        fragment.lowPriceEdit.setEnabled(false);
        fragment.lowPriceEdit.setText("");
    }
}
