/*
 * Handles the negative button: hides the keyboard on the comment field, closes the dialog, and
 * disconnects the scale if it was in use.
 */
package com.velralor.pos.gui;

import android.view.View;

import com.velralor.pos.common.KeyboardHelper;

class BestellungFragment$4$2 implements View.OnClickListener {
    final BestellungFragment$4 showListener;

    BestellungFragment$4$2(final BestellungFragment$4 showListener) {
        this.showListener = showListener;
    }

    public void onClick(final View view) {
        KeyboardHelper.toggleKeyboard(this.showListener.fragment.getActivity(), this.showListener.commentEt, false);
        this.showListener.dlg.dismiss();
        if (this.showListener.finalScaleInUse && this.showListener.fragment.mSunmiS2Scale != null) {
            this.showListener.fragment.mSunmiS2Scale.disconnect();
        }
    }
}
