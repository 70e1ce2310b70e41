package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Attaches the real button handlers of CashCloseDialog once its buttons exist, so validation can
 * keep the dialog open: positive runs ClickDispatcher kind 0, negative kind 1. flag tells whether
 * the counted stand must be entered.
 */
public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {
    public final CashCloseDialog holder;
    public final boolean flag;

    public ConfirmDialogShowListener(CashCloseDialog holder, boolean flag) {
        this.holder = holder;
        this.flag = flag;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        holder.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickDispatcher(this, 0));
        holder.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ClickDispatcher(this, 1));
    }
}
