/*
 * Handles both buttons of the EAN dialog that EanEditClickListener builds. Mode 0, the positive
 * button, writes the typed code to the product selected in the fragment's list adapter and shows a
 * toast when the update returns false. Any other mode only hides the keyboard. Both paths close
 * the soft keyboard on the dialog's text view.
 */
package app.menu;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;

public final class EanDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EanEditClickListener owner;
    public final AutoCompleteTextView view;

    public EanDialogClickListener(EanEditClickListener owner, AutoCompleteTextView view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0: {
                final AutoCompleteTextView view = this.view;
                String eanCode = view.getText().toString();
                boolean updateProductEANCode;
                final EanEditClickListener owner = this.owner;
                // an empty input clears the stored code
                if (eanCode.length() > 0) {
                    final ProductFragment fragment = owner.fragment;
                    // actID is read at click time, so the code goes to whichever row is current
                    // when the button is pressed.
                    updateProductEANCode = fragment.database2.updateProductEANCode(fragment.listAdapter.actID, eanCode);
                } else {
                    final ProductFragment fragment = owner.fragment;
                    updateProductEANCode = fragment.database2.updateProductEANCode(fragment.listAdapter.actID, null);
                }
                if (!updateProductEANCode) {
                    ToastHelper.makeText(owner.fragment.getActivity(), R.string.cannot_save_product_nr, Toast.LENGTH_SHORT).show();
                }
                KeyboardHelper.toggleKeyboard(owner.fragment.getActivity(), view, false);
                return;
            }
            default:
                KeyboardHelper.toggleKeyboard(this.owner.fragment.getActivity(), this.view, false);
                return;
        }
    }
}
