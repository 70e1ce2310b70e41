/*
 * Routes a dialog click to one action on the owning payment-cancel fragment, chosen by the code
 * given at construction. The index the dialog passes in is used only as the picked sort order for
 * code 0.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final PaymentCancelFragment owner;
    public DialogClickListener(PaymentCancelFragment owner, int which) {
        this.which = which;
        this.owner = owner;
    }
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        switch (this.which) {
            case 0:
                PaymentCancelFragment fragment = this.owner;
                // Only a different choice is saved, so picking the current sort order again just
                // closes the dialog.
                if (which != fragment.sortieren) {
                    fragment.saveSortOrder(which);
                }
                dlg.dismiss();
                break;
            case 1:
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // A false forceDlg flag tells the handler to submit the history at once, instead
                // of asking first, when no print dialog is needed.
                bundle.putBoolean("forceDlg", false);
                msg.setData(bundle);
                this.owner.messageHandler.sendMessage(msg);
                break;
            case 2:
                fragment = this.owner;
                // Calls resetChecked until the history reports no entries, then reports a
                // cancelled result and closes the activity.
                while (fragment.hist.HistorySize() != 0)
                    fragment.resetChecked();
                Intent resultIntent = new Intent();
                fragment.activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                fragment.activity.finish();
                break;
            case 3:
                fragment = this.owner;
                fragment.saveFilter(fragment.dauswahl);
                dlg.dismiss();
                break;
            default:
                this.owner.resetChecked();
                break;
        }
    }
}
