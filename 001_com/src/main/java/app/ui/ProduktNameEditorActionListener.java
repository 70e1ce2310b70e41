/*
 * On the Done key of a product dialog, passes the product id, two flags, the dialog, the edit
 * fields and the product's scale value to OrderFragment.parsePrice. It returns parsePrice's
 * result, which tells the editor whether the action was consumed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.common.CProduktNameTyp;

public final class ProduktNameEditorActionListener implements TextView.OnEditorActionListener {
    public final AlertDialog dialog;
    public final FormEditText editText;
    public final long productId;
    public final CProduktNameTyp produktName;
    public final boolean priceEnabled;
    public final boolean commentEnabled;
    public final EditText input;
    public final OrderFragment fragment;

    public ProduktNameEditorActionListener(OrderFragment fragment, long productId, boolean scaleOnlyFlag, boolean centerLabelFlag,
                                    AlertDialog dialog, FormEditText editText, CProduktNameTyp produktName, EditText input) {
        this.fragment = fragment;
        this.productId = productId;
        // The scale-only flag is stored as priceEnabled and the center-label flag as
        // commentEnabled. parsePrice receives them in that order.
        priceEnabled = scaleOnlyFlag;
        commentEnabled = centerLabelFlag;
        this.dialog = dialog;
        this.editText = editText;
        this.produktName = produktName;
        this.input = input;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // produktName.mScale is read when Done is pressed, not when the listener is built, so
            // a scale value updated meanwhile is used.
            return fragment.parsePrice(productId, priceEnabled, commentEnabled, dialog, editText,
                    produktName.mScale, input, produktName);
        }

        // Any other action returns false, so the editor's default handling still runs.
        return false;
    }
}
