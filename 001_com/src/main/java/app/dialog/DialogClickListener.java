/*
 * Handles dialog button presses, with the kind fixed at construction choosing the effect. Many
 * kinds just dismiss or cancel the dialog, several do nothing, and a few first notify a listener
 * held in a static field of another dialog class. Kinds 0 and 2 do nothing, which suits positive
 * buttons whose handler a show listener replaces; kinds 1 and 3 dismiss, as the cancel buttons of
 * the scale dialogs use them.
 */
package app.dialog;

import android.content.DialogInterface;

import com.velralor.pos.application.orderup;

import app.storage.OnDialogClickListener;
import app.storage.PasswordDialogFragment;

import app.dialogs.StornoDialog;
import app.dialogs.PasswordDialog;
import app.dialogs.PaymentMethodDialog;
import app.dialogs.DialogClickListener3;

import app.ui.GroupCheckBoxListener;
import app.ui.GroupCheckAllListener;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;

	public DialogClickListener(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0:
				break;
			case 1:
				dialog.dismiss();
				break;
			// Case 3 dismisses and then falls into case 2's break, so it acts exactly like case 1.
			case 3:
				dialog.dismiss();
				// falls through
			case 2:
				break;
			case 4: {
				// The static listener is told of a negative result and then cleared, so a second
				// press finds null and only dismisses.
				OnDialogClickListener listener = PasswordDialogFragment.listener;
				if (listener != null) {
					listener.onDialogClick(823731, false, null);
				}
				PasswordDialogFragment.listener = null;
				dialog.dismiss();
				break;
			}
			case 5: {
				GroupCheckBoxListener checkBoxListener = PaymentMethodDialog.dismissListener;
				if (checkBoxListener != null) {
					checkBoxListener.onValueSelected("BezahlartDialog");
				}
				break;
			}
			case 11: {
				GroupCheckAllListener checkAllListener = StornoDialog.callback;
				if (checkAllListener != null) {
					checkAllListener.onValueSelected("StornoDialog");
				}
				break;
			}
			case 6:
				// Resets the static running flag on the application class before the dialog
				// closes.
				orderup.mCreateNullReceiptRunning = false;
				dialog.dismiss();
				break;
			case 7:
				dialog.dismiss();
				break;
			case 8:
				dialog.dismiss();
				break;
			case 9:
				dialog.dismiss();
				break;
			case 10:
				dialog.dismiss();
				break;
			case 13:
			case 19:
			case 20:
				dialog.cancel();
				break;
			case 21:
			case 25:
				dialog.dismiss();
				break;
			case 12: {
				DialogClickListener3 listener = PasswordDialog.listener;
				if (listener != null) {
					listener.onDialogClick(823731, false, null);
				}
				PasswordDialog.listener = null;
				dialog.dismiss();
				break;
			}
			// These kinds, like any value not listed, leave the dialog open and untouched.
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 22:
			case 23:
			case 24:
				break;
		}
	}
}
