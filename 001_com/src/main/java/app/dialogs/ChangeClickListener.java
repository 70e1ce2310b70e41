/*
 * Starts the host dialog's payment flow for the tapped order. The call matches the cancel-payment
 * listener except that the second fixed argument is 3 instead of 1.
 */
package app.dialogs;

import com.velralor.pos.guihelper.MyTischDialogCursorAdapter;

// Change button of a table dialog entry
public final class ChangeClickListener implements MyTischDialogCursorAdapter.onTischDlgAendernClickListener {

  public final TableDialogFragment host;

  public ChangeClickListener(TableDialogFragment host) {
    this.host = host;
  }

  @Override
  public void onTischDialogAendernClick(long orderId) {
    TableDialogFragment theDialog = host;
    theDialog.startPayment(theDialog.showOnlyMine, 3, 3, 0, orderId);
  }
}
