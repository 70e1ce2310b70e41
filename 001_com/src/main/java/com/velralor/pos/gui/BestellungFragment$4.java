/*
 * Holds the fragment, dialog, input fields, product info and flags that both button handlers read.
 * When the dialog is shown, it opens the keyboard on the price field if no price was given, or
 * else on the comment field. It then marks a dialog as running and installs the two button
 * handlers.
 */
package com.velralor.pos.gui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

class BestellungFragment$4 implements DialogInterface.OnShowListener {
    final BestellungFragment fragment;
    final EditText commentEt;
    final AlertDialog dlg;
    final boolean finalScaleInUse;
    final boolean hasGangFolgen;
    final boolean hinzufuegenAendern;
    final long id;
    final FormEditText preisEt;
    final CProduktNameTyp pInfo;
    /**
     * Null means no preset price. This selects the price field for the keyboard and the parsePrice
     * path on the positive button.
     */
    final Float price;

    BestellungFragment$4(final BestellungFragment fragment, final Float price, final FormEditText preisEt, final EditText commentEt, final AlertDialog dlg, final boolean finalScaleInUse, final boolean hinzufuegenAendern, final long id, final boolean hasGangFolgen, final CProduktNameTyp pInfo) {
        this.fragment = fragment;
        this.price = price;
        this.preisEt = preisEt;
        this.commentEt = commentEt;
        this.dlg = dlg;
        this.finalScaleInUse = finalScaleInUse;
        this.hinzufuegenAendern = hinzufuegenAendern;
        this.id = id;
        this.hasGangFolgen = hasGangFolgen;
        this.pInfo = pInfo;
    }

    public void onShow(final DialogInterface dialogInterface) {
        if (this.price == null) {
            KeyboardHelper.toggleKeyboard(this.fragment.getActivity(), this.preisEt, true);
        }
        else {
            KeyboardHelper.toggleKeyboard(this.fragment.getActivity(), this.commentEt, true);
        }
        try {
            ((MyFragmentActivityAuthentication)this.fragment.getActivity()).setDlgRunning(true);
        }
        catch (Exception ex) {}
        // Listeners set on the buttons after show replace AlertDialog's automatic dismiss. The
        // handlers close the dialog themselves, which lets the positive button keep it open on an
        // unstable scale reading.
        this.dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new BestellungFragment$4$1(this));
        this.dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new BestellungFragment$4$2(this));
    }
}
