package app.dialogs;

import android.content.DialogInterface;
import android.widget.Toast;

import com.velralor.exportlib.Encryption;
import com.velralor.pos.R;

import app.logout.UserSession;
import app.toast.ToastHelper;
import app.ui.CashbookFragment;

/**
 * Books the difference between the expected and the counted stand, then saves the counted amount
 * as the new stand. If the booking fails only a toast is shown and nothing is saved. Users with
 * cash book access keep the close dialog open, whose cancel button then opens the cash book.
 */
public final class SollStandSaveListener implements DialogInterface.OnClickListener {
  public final CashCloseDialog owner;
  public final float diffAmount;
  public final int bookingType;
  public final String plainStand;
  public final UserSession session;
  public final Float standValue;

  public SollStandSaveListener(CashCloseDialog owner, float diffAmount, int bookingType, String plainStand, UserSession session, Float standValue) {
    this.owner = owner;
    this.diffAmount = diffAmount;
    this.bookingType = bookingType;
    this.plainStand = plainStand;
    this.session = session;
    this.standValue = standValue;
  }

  @Override
  public final void onClick(DialogInterface dialog, int index) {
    String note = owner.activity.getResources().getString(R.string.txt_Kassaschluss_diff_info);
    if (CashbookFragment.createBooking(owner.dbAccess, owner.activity, diffAmount, 0L, note, bookingType, 0.0F, 0L)) {
      String encrypted = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).encryptOrNull(plainStand);
      owner.dbAccess.setKonfigValue("sollStand", encrypted, null, null);
      owner.amountEdit.setEnabled(false);
      if (UserSession.hasPermission(session.userId, "u_per_kassenbuch")) {
        owner.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.txt_Kassaschluss_diff_neutral_negativ);
        owner.initFlag = true;
      } else {
        CashCloseDialog.confirmClose(owner, standValue, diffAmount);
      }
    } else {
      ToastHelper.fromString(owner.activity, owner.activity.getResources().getString(R.string.txt_Toast_special_product_missing), Toast.LENGTH_LONG).show();
    }
  }
}
