/*
 * Handles the two buttons of the price entry dialog that a KeyboardOnShowListener holds, chosen by
 * mode. Mode 0 confirms. When flagOne is set and a scale is present, it stores the scale's price,
 * weights and factor, or else it parses the typed input or saves the typed text with no price. The
 * row is updated when flagTwo is set and added as a new product otherwise. The other mode closes
 * the dialog, hides the keyboard and disconnects the scale.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.sunmis2scalelib.CScaleData;

public final class PriceDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final KeyboardOnShowListener dialogHolder;

    public PriceDialogClickListener(KeyboardOnShowListener dialog, int mode) {
        this.mode = mode;
        dialogHolder = dialog;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            // flagOne selects the scale path, flagTwo selects an update of an existing row over a
            // new product, and flagThree makes the product take a target gang.
            boolean okClicked = dialogHolder.flagOne;
            long ziel = 0;
            boolean isDB = dialogHolder.flagTwo;
            boolean isCheckedScale = dialogHolder.flagThree;
            final AlertDialog myDialog = dialogHolder.dialog;
            final CProduktNameTyp nt = dialogHolder.nameType;
            final EditText txt = dialogHolder.textField;
            final OrderFragment p = dialogHolder.fragment;
            if (okClicked && (p.mSunmiS2Scale != null)) {
                // getData gives a reading only when the scale reports a stable weighing.
                CScaleData scaleData = p.mSunmiS2Scale.getData();

                // Without a reading, a toast is shown and the dialog stays open with the scale
                // still connected, so the user can try again.
                if (scaleData != null) {
                    int tara = scaleData.mTara;
                    int net = scaleData.mNet;
                    Float price = scaleData.mPrice;
                    if (isDB) {
                        // The row is found by the dialog's timestamp and gets the typed comment
                        // along with the scale's price, net weight, tare and factor.
                        p.db.ProduktPreisKommentarAendern(dialogHolder.timestamp, txt.getText().toString(), price, net, tara, scaleData.mFactor);
                    } else {
                        if (isCheckedScale) {
                            // The product's own default gang wins when positive, and the
                            // fragment's gangId is used otherwise; for example, mDefaultGang 0
                            // with gangId 3 gives 3, while mDefaultGang 2 gives 2. Without
                            // flagThree, ziel stays 0.
                            ziel = nt.mDefaultGang <= 0 ? p.gangId : nt.mDefaultGang;
                        }
                        p.addProduct(dialogHolder.timestamp, txt.getText().toString(), ziel, price, nt, net, tara, scaleData.mFactor, null);
                    }
                    // A tare value the scale reports for the product is saved as well, and the
                    // result is shown in a toast.
                    if (scaleData.mNewProductTara != null) {
                        if (p.db.ProduktSaveTara(dialogHolder.timestamp, scaleData.mNewProductTara)) {
                            final Toast toast = ToastHelper.makeText(p.getActivity(), R.string.txt_Bestellung_toast_ean_save_error, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            final Toast toast = ToastHelper.makeText(p.getActivity(), R.string.txt_Bestellung_toast_ean_just_set, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // The scale is disconnected and the dialog dismissed only after a reading has
                    // been stored.
                    p.mSunmiS2Scale.disconnect();
                    myDialog.dismiss();
                    return;
                }

                final Toast toast = ToastHelper.makeText(p.getActivity(), 2131954212, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            // Without priceOverride the typed input goes through parsePrice with nt.mScale.
            // With one, the product is stored with null price, weight, tare and factor.
            if (dialogHolder.priceOverride == null) {
                Float dval = nt.mScale;
                final EditText ntVat = dialogHolder.textField;
                // parsePrice receives the dialog and the fields, so it is left to decide whether
                // the typed value is accepted.
                p.parsePrice(dialogHolder.timestamp, isDB, isCheckedScale, myDialog, dialogHolder.formField, dval, ntVat, nt);
            } else {
                if (isDB) {
                    p.db.ProduktPreisKommentarAendern(dialogHolder.timestamp, txt.getText().toString(), null, null, null, null);
                } else {
                    if (isCheckedScale) {
                        ziel = nt.mDefaultGang <= 0 ? p.gangId : nt.mDefaultGang;
                    }
                    p.addProduct(dialogHolder.timestamp, txt.getText().toString(), ziel, null, nt, null, null, null, null);
                }
                // The keyboard is hidden before the dialog is dismissed, while the text field is
                // still attached.
                KeyboardHelper.toggleKeyboard(p.getActivity(), txt, false);
                myDialog.dismiss();
            }
        } else {
            KeyboardHelper.toggleKeyboard(dialogHolder.fragment.getActivity(), dialogHolder.textField, false);
            dialogHolder.dialog.dismiss();

            // The scale is disconnected only if the scale path was active and a scale object
            // exists.
            if (dialogHolder.flagOne) {
                if (dialogHolder.fragment.mSunmiS2Scale != null) {
                    dialogHolder.fragment.mSunmiS2Scale.disconnect();
                }
            }
        }
    }
}
