/*
 * Handles the buttons of the cash-close dialog, reached through a ConfirmDialogShowListener that
 * holds the dialog and a flag. With the flag set, code 0 validates the counted amount and compares
 * it with the expected cash stand. When the two differ by more than a cent outside incognito mode,
 * it shows a warning whose buttons hand off to SollStandSaveListener, CashBookConfirmListener or a
 * DialogClickListener. An editable amount or an incognito difference gets a lighter confirmation
 * instead. A matching amount with the field already disabled is encrypted and stored as the target
 * stand. Any other code either opens the cash book or closes the dialog.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogClickListener;
import app.logout.UserSession;
import app.toast.ToastHelper;

import com.velralor.exportlib.Encryption;
import com.velralor.pos.R;
import com.velralor.pos.gui.Kassenbuch;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;
    public final ConfirmDialogShowListener target;

    public ClickDispatcher(ConfirmDialogShowListener target, int typeCode) {
        this.type = typeCode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                CashCloseDialog dlg = this.target.holder;
                // Without the flag the amount checks are skipped and the click goes straight to
                // printing and closing.
                if (this.target.flag) {
                    if (!dlg.amountEdit.testValidity()) {
                        ToastHelper.makeText(dlg.activity, R.string.txt_Kassaschluss_et_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String amountText = dlg.amountEdit.getText().toString();
                    Float amount = null;
                    // testValidity passed, but parsing can still fail; the exception is swallowed,
                    // and the null amount then shows the same error toast.
                    try {
                        amount = Float.parseFloat(amountText);
                    } catch (Exception e) {
                    }

                    if (amount == null) {
                        ToastHelper.makeText(dlg.activity, R.string.txt_Kassaschluss_et_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Without an expected stand the click does nothing: no print dialog and no
                    // dismissal.
                    if (dlg.expectedStand == null) {
                        return;
                    }
                    // Example: expected 100.00 and counted 99.50 give diff 0.5, above the one-cent
                    // tolerance, so a user who is not incognito sees the warning.
                    float diff = Math.abs(dlg.expectedStand.floatValue() - amount.floatValue());
                    if (diff > 0.01d && !dlg.incognito) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(dlg.activity, R.style.MyAlertDialogTheme);
                        builder.setCancelable(false);
                        builder.setTitle(R.string.txt_Kassaschluss_Warnung);
                        int logType = 10;
                        // A shortfall picks the other message and log type 111 and negates diff,
                        // so the 0.5 example is passed on as -0.5; a surplus keeps log type 10 and
                        // a positive diff.
                        if (dlg.expectedStand > amount) {
                            builder.setMessage(R.string.txt_Kassaschluss_diff_nok_positiv_msg);
                            logType = 111;
                            diff *= -1.0f;
                        } else {
                            builder.setMessage(2131953041);
                        }

                        float finalDiff = diff;
                        int finalLogType = logType;
                        int posButtonText = dlg.amountEdit.isEnabled() ? 2131953042 : 2131953039;
                        UserSession session = UserSession.getInstance(dlg.activity.getApplicationContext());
                        builder.setPositiveButton(posButtonText, new SollStandSaveListener(dlg, finalDiff, finalLogType, amountText, session, amount));

                        // The neutral cash-book button is offered only when the session user holds
                        // the u_per_kassenbuch permission.
                        boolean isCashBookActive = UserSession.hasPermission(session.userId, "u_per_kassenbuch");
                        if (isCashBookActive) {
                            builder.setNeutralButton(R.string.txt_Kassaschluss_diff_neutral_negativ, new CashBookConfirmListener(dlg, amountText, session, amount, finalDiff));
                        }

                        builder.setNegativeButton(R.string.txt_Kassaschluss_diff_nok_negativ, new DialogClickListener(8));

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // Returning here leaves the cash-close dialog open; the chosen alert
                        // button's listener decides what follows.
                        return;
                    }

                    // Reached only when the difference is within a cent, or in incognito mode. An
                    // incognito diff of 0.5 always lands here; a difference within a cent lands
                    // here only while the field is still editable.
                    if (dlg.amountEdit.isEnabled() || (diff > 0.01d && dlg.incognito)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(dlg.activity, R.style.MyAlertDialogTheme);
                        builder.setCancelable(false);
                        builder.setTitle(R.string.txt_Kassaschluss_Warnung);
                        builder.setMessage(R.string.txt_Kassaschluss_diff_ok_msg);

                        float finalDiff = diff;
                        builder.setPositiveButton(R.string.txt_Kassaschluss_diff_ok_positiv, new StandConfirmListener(dlg, finalDiff, amount, amountText));
                        builder.setNegativeButton(2131953045, new DialogClickListener(9));

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return;
                    } else {
                        // The field is disabled and the amount matches within a cent: the typed
                        // text, not the parsed float, is stored encrypted as the sollStand config
                        // value, and the field stays disabled.
                        Encryption crypto = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                        String encryptedAmount = crypto.encryptOrNull(amountText);
                        dlg.dbAccess.setKonfigValue("sollStand", encryptedAmount, null, null);
                        dlg.amountEdit.setEnabled(false);
                    }
                }

                // Shared exit when the flag is unset and for the stored matching amount: show the
                // print dialog, drop loader 1001, then close the cash-close dialog.
                dlg.showPrintDialog(null);
                dlg.activity.getSupportLoaderManager().destroyLoader(1001);
                this.target.holder.dialog.dismiss();
                return;
            default:
                dlg = this.target.holder;
                // initFlag chooses between opening the cash book, passing the activity's database
                // lock as the db_lock extra, and closing. Opening the cash book leaves this dialog
                // and its loader in place.
                boolean openCashBook = dlg.initFlag;
                CashCloseDialog holder = this.target.holder;
                if (openCashBook) {
                    Intent intent = new Intent(holder.activity, Kassenbuch.class);
                    intent.putExtra("db_lock", holder.activity.mLockDB);
                    holder.activity.startActivity(intent);
                } else {
                    dlg.activity.getSupportLoaderManager().destroyLoader(1001);
                    holder.dialog.dismiss();
                }
                return;
        }
    }
}
