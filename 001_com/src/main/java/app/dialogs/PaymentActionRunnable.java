package app.dialogs;

import androidx.appcompat.app.AlertDialog;

/**
 * Runs one PaymentDialog action chosen by index. Every index except 0 clears the processing state
 * first.
 */
public final class PaymentActionRunnable implements Runnable {
    public final int index;
    public final PaymentDialog owner;

    public PaymentActionRunnable(PaymentDialog paymentDialog, int n) {
        this.index = n;
        this.owner = paymentDialog;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0: {
                // Restore the selected print mode in the list
                PaymentDialog paymentDialog = this.owner;
                int position = paymentDialog.printModeToIndex(paymentDialog.printMode);
                paymentDialog.printModeList.setItemChecked(position, true);
                PaymentDialog.scrollToPosition(paymentDialog.printModeList, position);
                return;
            }
            case 1: {
                // Cancel the dialog
                this.owner.setUiBlocked(false);
                // performClick runs the same button listener as a tap would, and only when the
                // dialog is an AlertDialog.
                if (this.owner.getDialog() instanceof AlertDialog) {
                    ((AlertDialog) this.owner.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                }
                return;
            }
            case 2: {
                // Confirm the dialog with the total and tip written back into the fields
                this.owner.setUiBlocked(false);
                // Written back in cents: 10.00 plus a 1.50 tip gives 1150. Given is set equal to
                // the total, so no change remains.
                long total = Math.round((this.owner.totalAmount + this.owner.tipAmount) * 100.0f);
                long tip = Math.round(this.owner.tipAmount * 100.0f);
                this.owner.tipTotalEdit.setValue(total);
                this.owner.givenEdit.setValue(total);
                this.owner.tipEdit.setValue(tip);
                if (this.owner.getDialog() instanceof AlertDialog) {
                    ((AlertDialog) this.owner.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return;
            }
            default:
                this.owner.setUiBlocked(false);
                return;
        }
    }
}
