/*
 * Confirms the counted cash stand. Unless the difference exceeds 0.01 with the owner in incognito
 * mode, it stores the encrypted target stand, locks the amount field and confirms the close with a
 * difference of zero. Otherwise it first books the difference in the cash book, and stores and
 * confirms only if that booking succeeds.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.Toast;

import com.velralor.exportlib.Encryption;

import app.ui.CashbookFragment;
import app.toast.ToastHelper;

public final class StandConfirmListener
  implements DialogInterface.OnClickListener
{
  public final float amount;

  public final Float expected;

  public final CashCloseDialog owner;

  public final String plainStandValue;

  public StandConfirmListener(CashCloseDialog owner, float amount, Float expected, String plainStandValue)
  {
    this.owner = owner;
    this.amount = amount;
    this.expected = expected;
    this.plainStandValue = plainStandValue;
  }

  @Override
  public final void onClick(DialogInterface dialog, int index)
  {
    float difference = amount;
    String encrypted = plainStandValue;
    Float expected = this.expected;
    // For example an amount of 0.005, or any amount when not incognito, takes this path: no
    // booking, recorded difference 0.
    if (!(difference > 0.01 && owner.incognito)) {
      String finalEncrypted = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).encryptOrNull(encrypted);
      owner.dbAccess.setKonfigValue("sollStand", finalEncrypted, null, null);
      owner.amountEdit.setEnabled(false);
      CashCloseDialog.confirmClose(owner, expected, 0.0F);
      return;
    }

    int bookingType = 10;
    // If owner.expectedStand is above expected, the booking is negative with type 111 (5.0 becomes
    // -5.0); otherwise it stays positive with type 10.
    if (owner.expectedStand > expected) {
      difference *= -1.0F;
      bookingType = 111;
    }

    String note = owner.activity.getResources().getString(2131953037);
    boolean showToast = CashbookFragment.createBooking(owner.dbAccess, owner.activity, difference, 0L, note, bookingType, 0.0F, 0L);
    // A failed booking shows an error toast and returns before the stand is stored or the close
    // confirmed.
    if (!showToast) {
      ToastHelper.fromString(owner.activity, owner.activity.getResources().getString(2131953255), Toast.LENGTH_LONG).show();
      return;
    }

    String confirmedEncrypted = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).encryptOrNull(this.plainStandValue);
    owner.dbAccess.setKonfigValue("sollStand", confirmedEncrypted, null, null);
    owner.amountEdit.setEnabled(false);
    // The signed difference is passed on, matching the booking just made.
    CashCloseDialog.confirmClose(owner, expected, difference);
  }
}
