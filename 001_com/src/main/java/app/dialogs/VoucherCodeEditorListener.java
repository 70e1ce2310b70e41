/*
 * Handles Enter or Done on the voucher code field and looks the typed code up with
 * Datenbankzugriff.checkVoucher. Unknown codes and existing vouchers with a date are added at
 * once, as a tag plus an entry in the fragment's selected items. An existing voucher without a
 * date first needs confirmation, through an alert whose OK button hands the work to
 * TagConfirmListener. Only one voucher may be selected at a time.
 */
package app.dialogs;

import android.text.Html;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogClickListener;
import app.log.AppLog;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;

import java.util.Arrays;

public final class VoucherCodeEditorListener implements TextView.OnEditorActionListener {
  public final VoucherInputDialog fragment;

  public VoucherCodeEditorListener(VoucherInputDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // A null event counts as not Enter, so only Done passes then; returning false lets the field
    // handle any other action as usual.
    if ((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) {
      return false;
    } else {
      String codeString = fragment.codeInput.getText().toString();
      if (codeString.length() > 0) {
        String[] tags = this.fragment.tagGroup.getTags();
        // Any selected voucher blocks adding another, and the typed code stays in the field.
        if (this.fragment.selectedItems.size() >= 1) {
          ToastHelper.makeText(this.fragment.getActivity(), R.string.gutschein_dialog_select_only_one, Toast.LENGTH_SHORT).show();
          return false;
        } else {
          // A null result adds nothing but still clears the field and returns true below.
          CVoucherCheck check = Datenbankzugriff.checkVoucher(codeString, -1);
          if (check != null) {
            String[] newTags;
            Float amount;
            AlertDialog.Builder dialog;
            if (!check.mEntryExists) {
              // Unknown voucher code
              newTags = Arrays.copyOf(tags, tags.length + 1);
              newTags[newTags.length - 1] = codeString;
              this.fragment.tagGroup.setTags(newTags);
              check.mCode = codeString;
              this.fragment.selectedItems.add(check);
            } else {
              amount = null;
              if (check.mEntryExists && check.mDate != null) {
                // Existing voucher with a date
                if (!this.fragment.amountInput.testValidity()) {
                  return false;
                }

                // A parse failure is only logged, so the amount stored on the check may be null.
                try {
                  amount = Float.valueOf(this.fragment.amountInput.getText().toString());
                } catch (NumberFormatException e) {
                  AppLog.info("GutscheinInputDialog", "VALUE == NULL");
                }
                newTags = Arrays.copyOf(tags, tags.length + 1);
                newTags[newTags.length - 1] = codeString;
                this.fragment.tagGroup.setTags(newTags);
                check.mCode = codeString;
                check.mAmount = amount;
                this.fragment.selectedItems.add(check);
                ToastHelper.makeText(this.fragment.getActivity(), R.string.gutschein_added_successfully, Toast.LENGTH_SHORT).show();
              } else {
                // Existing voucher without a date: ask for confirmation first
                dialog = new AlertDialog.Builder(this.fragment.getActivity(), R.style.AppCompatAlertDialogStyle);
                if (!this.fragment.amountInput.testValidity()) {
                  return false;
                }

                try {
                  amount = Float.valueOf(this.fragment.amountInput.getText().toString());
                } catch (NumberFormatException e) {
                  AppLog.info("GutscheinInputDialog", "VALUE == NULL");
                }
                // This branch refuses a missing amount because the totals below add it to the
                // voucher's existing amount.
                if (amount == null) {
                  ToastHelper.makeText(this.fragment.getActivity(), R.string.txt_dlg_gutschein_input_price, Toast.LENGTH_SHORT).show();
                  return false;
                }
                dialog.setTitle(R.string.need_confirmation);
                // The message lists the already paid amount, the new amount and their sum, each
                // formatted by PreisRunden.PRunden; a paid 10 and a new 5 give a total of 15.
                String message = this.fragment.getString(R.string.gutschein_hint_before_add_amount_paid)
                    + " <b>" + PreisRunden.PRunden(check.mAmount)
                    + "</b><br>" + this.fragment.getString(R.string.gutschein_hint_before_add_amount_new)
                    + " <b>" + PreisRunden.PRunden(amount)
                    + "</b><br>" + this.fragment.getString(R.string.gutschein_hint_before_add_amount_total)
                    + " <b>" + PreisRunden.PRunden(amount + check.mAmount) + "</b><br>";
                dialog.setMessage(Html.fromHtml(this.fragment.getString(R.string.gutschein_hint_before_add_1) + "<br><br>" + message));
                // The tag and check are added only if the user confirms; the negative button adds
                // nothing.
                dialog.setPositiveButton(R.string.txt_dlg_voucher_existing_voucher_ok, new TagConfirmListener(this, tags, codeString, check));
                dialog.setNegativeButton(R.string.txt_dlg_voucher_existing_voucher_cancel, new DialogClickListener(7));
                dialog.create().show();
              }
            }
          }

          // The field is cleared right after the lookup, even while the confirmation alert is
          // still open.
          this.fragment.codeInput.setText("");
        }

        return true;
      } else {
        return false;
      }
    }
  }
}
