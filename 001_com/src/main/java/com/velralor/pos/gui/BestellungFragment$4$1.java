/*
 * Handles the positive button of the product price and comment dialog, using the state held by
 * BestellungFragment$4. When the scale is in use, it reads the weighed data. It then changes the
 * existing entry or adds a new product with the scale's price, net, tara and factor, saves a newly
 * reported tara, and disconnects the scale. Without scale data and without a preset price, it
 * delegates to parsePrice. Otherwise it changes or adds the product without a price.
 */
package com.velralor.pos.gui;

import android.view.View;
import android.widget.Toast;

import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.sunmis2scalelib.CScaleData;

import me.drakeet.support.toast.ToastCompat;

class BestellungFragment$4$1 implements View.OnClickListener {
    final BestellungFragment$4 showListener;

    BestellungFragment$4$1(final BestellungFragment$4 showListener) {
        this.showListener = showListener;
    }

    public void onClick(final View view) {
        // gangId stays 0 unless hasGangFolgen is true. In that case it is the product's default
        // gang if that is positive, or else the fragment's current gang. For example, a default of
        // 3 gives 3, and a default of 0 gives mGangId.
        long gangId = 0L;
        if (this.showListener.finalScaleInUse && this.showListener.fragment.mSunmiS2Scale != null) {
            final CScaleData data = this.showListener.fragment.mSunmiS2Scale.getData();
            // Null scale data shows the unstable-reading toast and leaves the dialog open, so the
            // user can try again.
            if (data != null) {
                // True changes the existing entry with this id. False adds a new product.
                if (this.showListener.hinzufuegenAendern) {
                    this.showListener.fragment.DB.ProduktPreisKommentarAendern(this.showListener.id, this.showListener.commentEt.getText().toString(), data.mPrice, data.mNet, data.mTara, data.mFactor);
                }
                else {
                    final BestellungFragment fragment = this.showListener.fragment;
                    final long id = this.showListener.id;
                    final String comment = this.showListener.commentEt.getText().toString();
                    if (this.showListener.hasGangFolgen) {
                        final long mDefaultGang = this.showListener.pInfo.mDefaultGang;
                        if (mDefaultGang > 0L) {
                            gangId = this.showListener.pInfo.mDefaultGang;
                        }
                        else {
                            gangId = this.showListener.fragment.mGangId;
                        }
                    }
                    fragment.AddProduct(id, comment, null, gangId, data.mPrice, false, null, 0L, 0L, 0, null, this.showListener.pInfo, data.mNet, data.mTara, data.mFactor);
                }
                // A new tara is saved on the product, and a toast reports whether the save
                // succeeded.
                if (data.mNewProductTara != null) {
                    if (this.showListener.fragment.DB.ProduktSaveTara(this.showListener.id, data.mNewProductTara)) {
                        ToastCompat.makeText(this.showListener.fragment.getActivity(), R.string.txt_Bestellung_toast_tara_save_ok, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ToastCompat.makeText(this.showListener.fragment.getActivity(), R.string.txt_Bestellung_toast_tara_save_error, Toast.LENGTH_SHORT).show();
                    }
                }
                // Disconnect and dismiss happen only after usable scale data was applied.
                this.showListener.fragment.mSunmiS2Scale.disconnect();
                this.showListener.dlg.dismiss();
            }
            else {
                ToastCompat.makeText(this.showListener.fragment.getActivity(), R.string.txt_scale_data_unstable, Toast.LENGTH_SHORT).show();
            }
        }
        else if (this.showListener.price == null) {
            // The price field is parsed by parsePrice. It receives the dialog and decides itself
            // whether to close it.
            this.showListener.fragment.parsePrice(this.showListener.id, this.showListener.hinzufuegenAendern, this.showListener.hasGangFolgen, this.showListener.dlg, this.showListener.preisEt, this.showListener.pInfo.mScale, this.showListener.commentEt, this.showListener.pInfo);
        }
        else {
            if (this.showListener.hinzufuegenAendern) {
                this.showListener.fragment.DB.ProduktPreisKommentarAendern(this.showListener.id, this.showListener.commentEt.getText().toString(), null, null, null, null);
            }
            else {
                final BestellungFragment fragment = this.showListener.fragment;
                final long id = this.showListener.id;
                final String comment = this.showListener.commentEt.getText().toString();
                if (this.showListener.hasGangFolgen) {
                    if (this.showListener.pInfo.mDefaultGang > 0L) {
                        gangId = this.showListener.pInfo.mDefaultGang;
                    }
                    else {
                        gangId = this.showListener.fragment.mGangId;
                    }
                }
                fragment.AddProduct(id, comment, null, gangId, null, false, null, 0L, 0L, 0, null, this.showListener.pInfo, null, null, null);
            }
            // The keyboard is hidden only on this path. The scale path dismisses without toggling
            // it.
            KeyboardHelper.toggleKeyboard(this.showListener.fragment.getActivity(), this.showListener.commentEt, false);
            this.showListener.dlg.dismiss();
        }
    }
}
