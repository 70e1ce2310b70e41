package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;

/**
 * Watches the voucher dialog's amount field: keeps the entered value and its difference to the
 * price, and shows the change list (difference above 0), the payment types for the rest (below 0)
 * or neither (exactly 0). The lists are rebuilt and the selection reset only when the sign of the
 * difference changes or it enters or leaves zero.
 */
public final class VoucherAmountWatcher implements TextWatcher {
  public final VoucherDialog dialog;

  public VoucherAmountWatcher(VoucherDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    VoucherDialog d = dialog;
    Float v;
    try {
      v = Float.valueOf(s.toString());
    } catch (NumberFormatException e) {
      AppLog.info("GutscheinDialog", "VALUE == NULL");
      v = null;
    }
    if (v == null) {
      d.titleLabel.setText("");
      return;
    }
    d.pendingAmount = v;
    boolean wasPositive = d.difference >= 0;
    boolean wasZero = d.difference == 0;
    d.difference = v - d.amount;
    boolean isZero = d.difference == 0;
    int green = d.getResources().getColor(R.color.textfarbe_gruen);
    if (d.difference > 0) {
      if (!wasPositive || wasZero || isZero) {
        d.secondaryList.setAdapter(d.secondaryAdapter);
        d.titleLabel.setTextColor(green);
        // defaultVoucherOptionPositive: 0 preselects nothing, 1 row 0 (id -3), 2 row 1 (id -2).
        if (d.defaultVoucherOption == 0) {
          d.secondaryList.clearChoices();
          d.selectedId = -1;
        } else if (d.defaultVoucherOption == 1 || d.defaultVoucherOption == 2) {
          d.selectedId = d.defaultVoucherOption == 1 ? -3 : -2;
          d.secondaryList.setItemChecked(d.defaultVoucherOption - 1, true);
          KeyboardHelper.toggleKeyboard(d.getActivity(), d.amountInput, false);
        }
        d.primaryList.setVisibility(View.GONE);
        d.secondaryList.setVisibility(View.VISIBLE);
      }
    } else if (isZero) {
      // An exact match needs no further payment type; -3 sends a difference of 0.
      d.primaryList.setAdapter(null);
      d.primaryList.clearChoices();
      d.selectedId = -3;
      d.secondaryList.setVisibility(View.GONE);
      d.primaryList.setVisibility(View.GONE);
    } else if (wasPositive || wasZero) {
      d.primaryList.setAdapter(d.primaryAdapter);
      d.titleLabel.setTextColor(d.getResources().getColor(R.color.rot));
      d.primaryList.clearChoices();
      d.selectedId = -1;
      d.secondaryList.setVisibility(View.GONE);
      d.primaryList.setVisibility(View.VISIBLE);
    }
    d.titleLabel.setText(PreisRunden.PRunden(d.difference));
    if (isZero) {
      d.titleLabel.setTextColor(green);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
