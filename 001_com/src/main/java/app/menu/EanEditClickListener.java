/*
 * Opens the EAN edit dialog for the product selected in the fragment's list. The open item is
 * saved first, and then the product is loaded from database2 by actID, so its name and stored code
 * can fill the dialog. EanDialogClickListener handles the buttons and reaches back to the fragment
 * through this listener's field.
 */
package app.menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;

import com.velralor.pos.R;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

public final class EanEditClickListener implements View.OnClickListener {
    public final ProductFragment fragment;

    public EanEditClickListener(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        final ProductFragment fragment = this.fragment;
        MyKonfigurationsListAdapter myKonfigurationsListAdapter = fragment.listAdapter;
        // saveItem runs before getProdukt, so anything it writes is already in place when the
        // product is read.
        fragment.saveItem(myKonfigurationsListAdapter.actID, myKonfigurationsListAdapter.mWasDropped);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialogAlternative);
        CProduktInfo produkt = fragment.database2.getProdukt(fragment.listAdapter.actID);
        // If no product is found for actID, no dialog appears and the click does nothing beyond
        // the save.
        if (produkt != null) {
            builder.setTitle(produkt.Name);
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            View dialogView = inflater.inflate(R.layout.product_edit_ean_dlg, null);
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) dialogView.findViewById(R.id.eanEdit);
            autoCompleteTextView.selectAll();
            autoCompleteTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            String eanCode = produkt.eanCode;
            // With no stored code the field stays empty and the keyboard is not raised; with a
            // code, the text is preselected so that typing replaces it.
            if (eanCode != null && eanCode.length() > 0) {
                autoCompleteTextView.setText(produkt.eanCode);
                autoCompleteTextView.selectAll();
                KeyboardHelper.toggleKeyboard(fragment.getActivity(), autoCompleteTextView, true);
            }
            builder.setView(dialogView);
            // Mode 0 saves on the positive button, and mode 1 on cancel only hides the keyboard;
            // both buttons share the same text view.
            builder.setPositiveButton(R.string.set_ean_code, new EanDialogClickListener(this, autoCompleteTextView, 0));
            builder.setNegativeButton(R.string.cancel, new EanDialogClickListener(this, autoCompleteTextView, 1));
            builder.create().show();
        }
    }
}
