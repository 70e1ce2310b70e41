/*
 * Handles a click in the voucher dialog, choosing behaviour by the action code given at
 * construction. Action 0 checks the owner's selection, then fills the owner's restoredState bundle
 * with the difference, pending amount, selected id and extra arguments, plus either the voucher
 * list or the typed code. Any other action only calls owner.refresh(). For payment types above 100
 * the cart is first sent to POSService. The bundle reaches the shared helper's onDlgConfirm, and
 * the dialog is dismissed, only when that path is not taken.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.ShopCartDataItems;

import java.util.ArrayList;

public final class ActionClickListener2 implements View.OnClickListener {

	public final Dialog dialog;
	public final VoucherDialog owner;
	public final int action;

	public ActionClickListener2(final VoucherDialog owner, final Dialog dialog, final int action) {
		this.action = action;
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		switch (this.action) {
		case 0:
			// -1 means no item is selected. Voucher types above 1 also need at least one tag
			// before anything is built.
			if (owner.selectedId == -1L) {
				ToastHelper.makeTextRes(owner.getActivity(), R.string.p_err_select_item, Toast.LENGTH_SHORT).show();
			} else if (owner.voucherType > 1 && owner.tagGroup.getTags().length == 0) {
				ToastHelper.makeTextRes(owner.getActivity(), R.string.p_err_select_voucher, Toast.LENGTH_SHORT).show();
			} else {
				owner.restoredState = new Bundle();

				boolean closePaymentDlg = false;

				// With id -3 the difference is stored as 0 instead of the owner's value, and the
				// payment-type lookup is skipped.
				if (owner.selectedId == -3L) {
					owner.restoredState.putFloat("args_diff", 0.0f);
				} else {
					owner.restoredState.putFloat("args_diff", owner.difference);

					int iBezahlartTyp = owner.database.getBezahlartType(owner.selectedId);
					if (iBezahlartTyp > 100) {
						ArrayList<ShopCartDataItems> oArrayList = owner.database.getBestellungenTmpItems(owner.selectedItems, owner.timestamp);

						ClosePaymentDlgData oClosePaymentDlgData = new ClosePaymentDlgData(owner.selectedId, Math.abs(owner.difference), iBezahlartTyp, 0, 0.0f, 0, 0.0f, false, null, oArrayList);

						// A true result returns at once, so restoredState then holds only
						// args_diff and the dialog stays open. A false result sets
						// closePaymentDlg: the bundle is still filled, but the confirm and dismiss
						// steps below are skipped.
						if (POSService.callClosePaymentDlgListener(owner.getActivity(), oClosePaymentDlgData)) {
							ToastHelper.makeTextRes(owner.getActivity(), R.string.kartenzahlung_erfolgreich, Toast.LENGTH_LONG).show();
							return;
						}

						closePaymentDlg = true;
					}
				}

				owner.restoredState.putFloat("args_value", owner.pendingAmount);
				owner.restoredState.putLong("args_item_id", owner.selectedId);
				owner.restoredState.putBundle("gutschein_additional_args", owner.savedState);

				// Voucher types above 1 pass the collected voucher objects. Lower types pass the
				// typed code, and only when it is not empty.
				if (owner.voucherType > 1) {
					owner.restoredState.putParcelableArrayList("args_voucher_list", owner.tags);
				} else {
					final String tmp = owner.codeInput.getText().toString();
					if (tmp != null && tmp.length() > 0) {
						owner.restoredState.putString("args_extra", tmp);
					}
				}

				// Confirm, hide the keyboard, then dismiss. The helper gets the bundle while the
				// dialog still exists.
				if (!closePaymentDlg) {
					VoucherDialog.sharedHelper.onDlgConfirm("GutscheinDialog", owner.restoredState);
					KeyboardHelper.toggleKeyboard(owner.getActivity(), owner.amountInput, false);
					dialog.dismiss();
				}
			}
			break;
		default:
			owner.refresh();
			break;
		}
	}
}
