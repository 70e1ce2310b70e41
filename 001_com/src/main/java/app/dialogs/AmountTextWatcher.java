package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * One watcher class for two PaymentDialog fields. Index 0 watches tipTotalEdit, and any other
 * index watches tipEdit. Raw field values are in cents.
 */
public final class AmountTextWatcher implements TextWatcher {
    public final int index;
    public final PaymentDialog owner;

    public AmountTextWatcher(PaymentDialog paymentDialog, int n) {
        this.index = n;
        this.owner = paymentDialog;
    }

    private final void beforeTotalTextChanged(int start, int count, int after, CharSequence charSequence) {
    }

    private final void beforeTipTextChanged(int start, int count, int after, CharSequence charSequence) {
    }

    private final void onTotalTextChanged(int start, int before, int count, CharSequence charSequence) {
    }

    private final void onTipTextChanged(int start, int before, int count, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.index) {
            case 0: {
                // The total including tip was edited: derive the tip from it
                PaymentDialog paymentDialog = this.owner;
                // Reacts only while its own field has focus. The setValue on the other field
                // therefore does not trigger that field's watcher back, so the two watchers cannot
                // loop.
                if (paymentDialog.tipTotalEdit.hasFocus()) {
                    long totalCents = paymentDialog.tipTotalEdit.getRawValue();
                    float total = (float) totalCents / 100.0f;
                    float totalAmount = paymentDialog.totalAmount;
                    // Example: totalAmount 10.00 and a typed total of 12.50 give raw 1250 ≥ 1000, so
                    // the tip is 2.50 and tipEdit gets 250. A total below the base sets the tip to
                    // 0.
                    if (totalCents >= (long) (totalAmount * 100.0f)) {
                        paymentDialog.tipAmount = total - totalAmount;
                        paymentDialog.tipEdit.setValue(Math.round(paymentDialog.tipAmount * 100.0f));
                        // Raises the given amount to at least the new total. It never lowers it.
                        if (paymentDialog.givenEdit.getRawValue() < totalCents) {
                            paymentDialog.givenEdit.setValue(totalCents);
                        }
                    } else {
                        paymentDialog.tipAmount = 0.0f;
                        paymentDialog.tipEdit.setValue(Math.round(0.0f * 100.0f));
                    }
                }
                return;
            }
            default: {
                // The tip was edited: derive the total including tip from it
                PaymentDialog paymentDialog = this.owner;
                if (paymentDialog.tipEdit.hasFocus()) {
                    paymentDialog.tipAmount = (float) paymentDialog.tipEdit.getRawValue() / 100.0f;
                    // Example: totalAmount 10.00 and tip 1.50 give 1150 cents for the total.
                    long totalCents = Math.round((paymentDialog.totalAmount + paymentDialog.tipAmount) * 100.0f);
                    paymentDialog.tipTotalEdit.setValue(totalCents);
                    if (paymentDialog.givenEdit.getRawValue() < totalCents) {
                        paymentDialog.givenEdit.setValue(totalCents);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Nothing to do before the change.
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Changes are handled in afterTextChanged.
    }
}
