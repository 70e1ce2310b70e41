package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialog.ScaleController;
import app.dialog.ScaleLogger;
import app.dialog.ScaleReading;
import app.toast.ToastHelper;

import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.KeyboardHelper;

/**
 * Click handler for the price dialog. Mode 0 confirms the dialog. Any other mode hides the
 * keyboard, dismisses the dialog and disconnects the scale when flagOne is set.
 */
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
            ScaleReading scaleData = null;
            // flagOne selects the scale path. flagTwo chooses ProduktPreisKommentarAendern over
            // addProduct. flagThree decides whether ziel is filled in.
            boolean okClicked = dialogHolder.flagOne;
            long ziel = 0;
            boolean isDB = dialogHolder.flagTwo;
            boolean isCheckedScale = dialogHolder.flagThree;
            final AlertDialog myDialog = dialogHolder.dialog;
            final CProduktNameTyp nt = dialogHolder.nameType;
            final EditText txt = dialogHolder.textField;
            final OrderFragment p = dialogHolder.fragment;
            if (okClicked && (p.sunmiScale != null)) {
                ScaleController sunmi = p.sunmiScale;
                // only read a value when the scale reports a stable weighing
                if (sunmi.busy && !sunmi.ready) {
                    // The total is net weight times unit price divided by 1000, e.g. 250 * 12.0 /
                    // 1000 = 3.0. A negative total yields no reading.
                    float gTotalPrice1 = sunmi.netWeight * sunmi.price / 1000;
                    if (!(gTotalPrice1 < 0)) {
                        // The value is formatted, a decimal comma becomes a dot, and the int cast
                        // truncates to 2 decimals: 12.349 -> 1234 -> 12.34.
                        double pricePerKg = (int) (Double.parseDouble(String.valueOf(sunmi.priceFormat.format((double) sunmi.price)).replace(",", ".")) * 100);
                        pricePerKg = pricePerKg / 100;
                        // The edited tare is handled the same way with 3 decimals: 0.1257 -> 125
                        // -> 0.125.
                        double newProdTara = (int) (Double.parseDouble(String.valueOf(sunmi.weightFormat.format((double) sunmi.editValue)).replace(",", ".")) * 1000);
                        newProdTara = newProdTara / 1000;
                        double priceInDollars = (int) (gTotalPrice1 * 1000);
                        priceInDollars = priceInDollars / 1000;


                        // The total is first truncated to 3 decimals, then rounded to 2 by %.02f:
                        // 3.4567 -> 3.456 -> "3.46". The comma swap covers locales that format
                        // with one.
                        Float price = Float.parseFloat(String.format("%.02f", priceInDollars).replace(",", "."));
                        int weight = sunmi.netWeight;
                        int tara = sunmi.weight;
                        Double newProductTara = null;
                        // A new product tare is saved only when editValue differs from lastValue.
                        // Null keeps the stored tare.
                        if (sunmi.editValue != sunmi.lastValue) {
                            newProductTara = newProdTara;
                        }
                        scaleData = new ScaleReading();

                        scaleData.price = price;
                        scaleData.net = weight;
                        scaleData.tara = tara;
                        scaleData.newProductTara = newProductTara;
                        scaleData.factor = pricePerKg;
                        ScaleLogger logger1 = sunmi.logger;
                        if (logger1 != null) {
                            logger1.LogD("SunmiS2Scale", "getData(), scaleData: " + scaleData.toString());
                        }

                    }

                }

                if (scaleData != null) {
                    int tara = scaleData.tara;
                    int net = scaleData.net;
                    Float price = scaleData.price;
                    if (isDB) {
                        p.db.ProduktPreisKommentarAendern(dialogHolder.timestamp, txt.getText().toString(), price, net, tara, scaleData.factor);
                    } else {
                        if (isCheckedScale) {
                            // ziel stays 0 unless flagThree is set. Then mDefaultGang is used,
                            // falling back to p.gangId when mDefaultGang is 0 or negative.
                            ziel = nt.mDefaultGang <= 0 ? p.gangId : nt.mDefaultGang;
                        }
                        p.addProduct(dialogHolder.timestamp, txt.getText().toString(), ziel, price, nt, net, tara, scaleData.factor, null);
                    }
                    if (scaleData.newProductTara != null) {
                        if (p.db.ProduktSaveTara(dialogHolder.timestamp, scaleData.newProductTara)) {
                            final Toast toast = ToastHelper.makeText(p.getActivity(), 2131952979, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            final Toast toast = ToastHelper.makeText(p.getActivity(), 2131952978, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // The scale is disconnected only after a stored reading. Without a reading the
                    // dialog stays open with a toast.
                    p.sunmiScale.disconnect();
                    myDialog.dismiss();
                    return;
                }

                final Toast toast = ToastHelper.makeText(p.getActivity(), 2131954212, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            // Without priceOverride the typed input goes through applyPriceInput with nt.mScale.
            // With one, the product is stored with null price, weight, tare and factor.
            if (dialogHolder.priceOverride == null) {
                Float dval = nt.mScale;
                final EditText ntVat = dialogHolder.textField;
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
                KeyboardHelper.toggleKeyboard(p.getActivity(), txt, false);
                myDialog.dismiss();
            }
        } else {
            KeyboardHelper.toggleKeyboard(dialogHolder.fragment.getActivity(), dialogHolder.textField, false);
            dialogHolder.dialog.dismiss();

            if (dialogHolder.flagOne) {
                if (dialogHolder.fragment.sunmiScale != null) {
                    dialogHolder.fragment.sunmiScale.disconnect();
                }
            }
        }
    }
}
