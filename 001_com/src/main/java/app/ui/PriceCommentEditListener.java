/*
 * Handles the Done key in a product input dialog of the order screen. Without a preset price, the
 * whole step goes to OrderFragment.parsePrice. With a preset price, the typed text is either saved
 * as the product's price comment in the database or passed with the product to addProduct,
 * together with the current gang id when price input is shown. Both preset-price paths then hide
 * the keyboard, close the dialog and, when closeAfterEdit is set, disconnect the scale.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.KeyboardHelper;

public final class PriceCommentEditListener implements TextView.OnEditorActionListener {
    public final OrderFragment fragment;
    public final Float price;
    public final long productId;
    public final boolean commentMode;
    public final boolean showPriceInput;
    public final AlertDialog dialog;
    public final FormEditText priceField;
    public final CProduktNameTyp produktName;
    public final EditText input;
    public final boolean closeAfterEdit;

    public PriceCommentEditListener(long productId, EditText input, AlertDialog dialog, FormEditText priceField,
                             CProduktNameTyp produktName, Float price, OrderFragment fragment, boolean commentMode,
                             boolean showPriceInput, boolean closeAfterEdit) {
        this.fragment = fragment;
        this.price = price;
        this.productId = productId;
        this.commentMode = commentMode;
        this.showPriceInput = showPriceInput;
        this.dialog = dialog;
        this.priceField = priceField;
        this.produktName = produktName;
        this.input = input;
        this.closeAfterEdit = closeAfterEdit;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action returns false, so the editor's default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }

        // With no preset price, the typed value is handled by parsePrice, which also decides
        // the return value.
        if (price == null) {
            return fragment.parsePrice(productId, commentMode, showPriceInput, dialog, priceField,
                    produktName.mScale, input, produktName);
        }

        // comment mode
        if (commentMode) {
            // In comment mode only the text is stored; the remaining four arguments are passed as
            // null.
            fragment.db.ProduktPreisKommentarAendern(productId, input.getText().toString(), null, null, null,
                    null);
        } else {
            // The group id stays 0 unless price input is shown.
            long groupId = 0;
            if (showPriceInput) {
                groupId = fragment.gangId;
            }
            fragment.addProduct(productId, input.getText().toString(), groupId, null, produktName, null, null,
                    null, null);
        }
        KeyboardHelper.toggleKeyboard(fragment.getActivity(), input, false);
        dialog.dismiss();
        // The null check lets the listener work on setups where no scale connection was created.
        if (closeAfterEdit && fragment.mSunmiS2Scale != null) {
            fragment.mSunmiS2Scale.disconnect();
        }
        return true;
    }

}
