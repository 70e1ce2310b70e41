/*
 * Starts the host dialog's payment flow for the tapped order when its cancel-payment entry is
 * used, passing the host's showOnlyMine flag, the fixed arguments 3, 1 and 0, and the order id.
 */
package app.dialogs;

import com.velralor.pos.guihelper.MyTischDialogCursorAdapter;

// Cancel payment button of a table dialog entry
public final class CancelPaymentClickListener implements MyTischDialogCursorAdapter.onTischDlgBezahlenStornierenClickListener {

  public final TableDialogFragment host;

  public CancelPaymentClickListener(TableDialogFragment host) {
    this.host = host;
  }

  @Override
  public void onTischDialogBezahlenStornierenClick(long orderId) {
    TableDialogFragment theDialog = host;
    theDialog.startPayment(theDialog.showOnlyMine, 3, 1, 0, orderId);
  }
}
