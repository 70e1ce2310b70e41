/*
 * Long-press handler for an OrderFragment. Action 0 shows the fragment's input dialog with false,
 * and every other action opens payment with true, the counterpart of the short click's
 * openPayment(false). Both branches return true to consume the event.
 */
package app.ui;

import android.view.View;

import app.log.AppLog;

public final class OrderFragment_LongClickListener implements View.OnLongClickListener {

    public final int action;
    public final OrderFragment that;

    public OrderFragment_LongClickListener(OrderFragment that, int action) {
        this.action = action;
        this.that = that;
    }

    @Override
    public final boolean onLongClick(View v) {

        switch (action) {
            case 0:
                AppLog.info("BestellungFragment", "BT abschicken() long");
                OrderFragment.showInputDialog(that, false);
                return true;
            default:
                AppLog.info("BestellungFragment", "BT bezahlen() long");
                that.openPayment(true);
                return true;
        }
    }
}
