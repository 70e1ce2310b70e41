/*
 * Handles the two buttons of the voucher input dialog, with buttonId choosing the branch. The OK
 * path checks the amount field, the chosen option and the entered codes. It then packs the
 * dialog's state and a JSON-serialized CVoucherCheck into a Bundle, hands that to the static
 * onDlgConfirm callback and dismisses. Any failed check shows a toast and leaves the dialog open,
 * and every other id cancels.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velralor.pos.R;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.KeyboardHelper;

import app.log.AppLog;
import app.toast.ToastHelper;

public final class InputDialogButtonListener implements View.OnClickListener {
  public final VoucherInputDialog fragment;
  public final Dialog dialog;
  /**
   * 0 selects the OK branch; any other value takes the cancel branch.
   */
  public final int buttonId;

  public InputDialogButtonListener(VoucherInputDialog fragment, Dialog dialog, int buttonId) {
    this.buttonId = buttonId;
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    switch (buttonId) {
      case 0:
        // OK
        VoucherInputDialog fx = this.fragment;
        if (fx.amountInput.testValidity()) {
          // -1 means no option has been chosen yet, and option 0 also needs at least one code tag.
          if (fx.selectedOption == -1L) {
            ToastHelper.makeText(fx.getActivity(), R.string.gutschein_dialog_select_bezahlart, Toast.LENGTH_SHORT).show();
          } else {
            if (fx.selectedOption == 0L && fx.tagGroup.getTags().length == 0) {
              ToastHelper.makeText(fx.getActivity(), R.string.gutschein_dialog_select_code, Toast.LENGTH_SHORT).show();
            } else {
              Float value = null;
              try {
                // Text such as "12.5" gives 12.5f; unparsable text is only logged, which leaves
                // value null and ends in the amount toast.
                value = Float.valueOf(fx.amountInput.getText().toString());
              } catch (NumberFormatException e) {
                AppLog.info("GutscheinInputDialog", "VALUE == NULL");
              }

              if (value == null) {
                ToastHelper.makeText(fx.getActivity(), R.string.gutschein_dialog_select_amount, Toast.LENGTH_SHORT).show();
              } else {
                Bundle bundle = new Bundle();
                bundle.putFloat("args_voucher_input_price", value);
                // True when the dialog has no fixed price.
                bundle.putBoolean("args_voucher_input_freeprice", fx.fixedPrice == null);
                bundle.putBoolean("args_voucher_input_longclick", fx.pendingFlag);
                bundle.putLong("args_voucher_input_product_id", fx.lastTime);
                bundle.putLong("args_voucher_input_mode", fx.selectedOption);
                bundle.putInt("args_voucher_input_product_type", fx.selectedPosition);

                CVoucherCheck gutscheinCheck;
                // The first voucher already checked is reused and its amount is overwritten with
                // the typed value; without one, a new CVoucherCheck is built around the value.
                if (!fx.selectedItems.isEmpty()) {
                  gutscheinCheck = (CVoucherCheck) fx.selectedItems.get(0);
                  gutscheinCheck.mAmount = value;
                } else {
                  gutscheinCheck = new CVoucherCheck(null, null, false, 0L, value, null, null, 0L, -1);
                }

                Gson gson = new Gson();
                bundle.putString("args_voucher_input_info", gson.toJson(gutscheinCheck));
                VoucherInputDialog.sPrinterHelper.onDlgConfirm("GutscheinInputDialog", bundle);
                this.dialog.dismiss();
              }
            }
          }
        }
        break;
      default:
        // Cancel
        fx = this.fragment;
        // Cancel reports the dialog tag through the static log hook, hides the keyboard of the
        // amount field, then dismisses without confirming anything.
        VoucherInputDialog.log.onValueSelected("GutscheinInputDialog");
        KeyboardHelper.toggleKeyboard(fx.getActivity(), fx.amountInput, false);
        this.dialog.dismiss();
    }
  }
}
