/*
 * Stores the entered target cash stand encrypted in the config under "sollStand", locks the amount
 * field, then branches on the user's cash-book permission. With the permission, the dialog's
 * negative button is relabelled and owner.initFlag is set without confirming the close. Without
 * it, CashCloseDialog.confirmClose runs with the stand and difference. Both paths then open the
 * cash book screen, passing the activity's database lock.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.velralor.exportlib.Encryption;
import com.velralor.pos.R;
import com.velralor.pos.gui.Kassenbuch;

import app.logout.UserSession;

public final class CashBookConfirmListener
  implements DialogInterface.OnClickListener
{
  public final CashCloseDialog owner;

  public final float diffAmount;

  public final Float standValue;

  public final String plainStand;

  public final UserSession session;

  public CashBookConfirmListener(CashCloseDialog owner, String plainStand, UserSession session, Float standValue, float diffAmount)
  {
    this.owner = owner;
    this.diffAmount = diffAmount;
    this.standValue = standValue;
    this.plainStand = plainStand;
    this.session = session;
  }

  @Override
  public final void onClick(DialogInterface dialog, int index)
  {
    String encrypted = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]).encryptOrNull(plainStand);
    owner.dbAccess.setKonfigValue("sollStand", encrypted, null, null);
    owner.amountEdit.setEnabled(false);
    // Only users without the "u_per_kassenbuch" permission get the close confirmed here; for the
    // others it stays open with initFlag set.
    if (UserSession.hasPermission(session.userId, "u_per_kassenbuch")) {
      owner.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.txt_Kassaschluss_diff_neutral_negativ);
      owner.initFlag = true;
    } else {
      CashCloseDialog.confirmClose(owner, standValue, diffAmount);
    }

    // Runs after either branch, so the cash book opens even when the close was just confirmed.
    Intent intent = new Intent(owner.activity, Kassenbuch.class);
    intent.putExtra("db_lock", owner.activity.mLockDB);
    owner.activity.startActivity(intent);
  }
}
