/*
 * Handles the two buttons of a cashbook booking dialog, with mode choosing which one. Mode 0
 * confirms: it validates the owner's value and tax fields and maps the chosen sub type to a
 * booking value. It then parses amount and tax, reads the optional payment type from the owner's
 * cursor, and hands everything as a Bundle to the static CashbookDialog.callback before
 * dismissing. Any other mode cancels: it notifies the static dismissListener, hides the keyboard
 * and dismisses. The listener only reads the owner's widgets and fields, so these must be set up
 * before a click arrives.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velralor.pos.R;
import com.velralor.pos.dialogs.CashbookDialog;
import com.velralor.pos.common.KeyboardHelper;

import app.log.AppLog;
import app.toast.ToastHelper;

public final class CashbookConfirmListener implements View.OnClickListener {
    public final Dialog dialog;
    public final CashbookDialog owner;
    public final int mode;

    public CashbookConfirmListener(CashbookDialog _owner, Dialog _dialog, int _mode) {
        mode = _mode;
        owner = _owner;
        dialog = _dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // Without a registered callback the confirm click does nothing and the dialog
                // stays open.
                if (CashbookDialog.callback != null) {
                    if (owner.mValueEt.testValidity() && owner.mTaxEt.testValidity()) {
                        int j = owner.mSubTypeSp.getSelectedItemPosition();
                        // Spinner position 0 counts as no choice: the user is told the input is
                        // empty, focus returns to the spinner and the dialog stays open.
                        if (j == 0) {
                            ToastHelper.makeToast(owner.getActivity(), R.string.dialog_cashbook_message_empty_input, Toast.LENGTH_SHORT).show();
                            owner.mSubTypeSp.requestFocus();
                        } else {
                            Bundle bundle = new Bundle();
                            // Type 1 uses the incoming value table and any other type the outgoing
                            // one. The table has no entry for spinner position 0, so the position
                            // is shifted by one: position 3 picks resources[2].
                            int[] resources = (owner.mType == 1) ? owner.getActivity().getResources().getIntArray(R.array.cashbook_booking_values_in) :
                                    owner.getActivity().getResources().getIntArray(R.array.cashbook_booking_values_out);
                            j = resources[j - 1];
                            bundle.putInt("sub_type_arg", j);
                            bundle.putInt("type_arg", owner.mType);
                            float value;
                            try {
                                // Commas become dots, so "12,50" parses as 12.5, and for type 1 it
                                // is stored as -12.5. Text that still fails to parse becomes 0
                                // instead of stopping the booking.
                                value = Float.parseFloat(owner.mValueEt.getText().toString().replace(",", "."));
                                if (owner.mType == 1) value *= -1;
                            } catch (NumberFormatException ex) {
                                AppLog.debug("CashbookDialog", "VALUE == NULL");
                                value = 0;
                            }
                            float tax;
                            try {
                                tax = Float.parseFloat(owner.mTaxEt.getText().toString().replace(",", "."));
                            } catch (NumberFormatException ex) {
                                AppLog.debug("CashbookDialog", "TAX == NULL");
                                tax = 0;
                            }
                            bundle.putFloat("value_arg", value);
                            bundle.putFloat("tax_arg", tax);
                            bundle.putString("info_arg", owner.mInfoEt.getText().toString());
                            // Both payment values stay 0 unless payment types are in use, the
                            // payment spinner is visible and a cursor exists. A missing column
                            // also leaves its value at 0.
                            long bezahlartId = 0;
                            int bezahlartIndex = 0;
                            if (owner.usePaymentType
                                    && (owner.paymentView != null)
                                    && (owner.paymentView.getVisibility() == View.VISIBLE)
                                    && (owner.paymentCursor != null)) {
                                int position = owner.paymentView.getSelectedItemPosition();
                                if ((position >= 0) && owner.paymentCursor.moveToPosition(position)) {
                                    final int idColumn = owner.paymentCursor.getColumnIndex("_id");
                                    final int bezahlartIndexColumn = owner.paymentCursor.getColumnIndex("ba_fp_paymentTypeIndex");
                                    if (idColumn != -1) bezahlartId = owner.paymentCursor.getLong(idColumn);
                                    if (bezahlartIndexColumn != -1)
                                        bezahlartIndex = owner.paymentCursor.getInt(bezahlartIndexColumn);
                                }
                            }
                            bundle.putLong("bezahlart_id_arg", bezahlartId);
                            bundle.putInt("payment_type_index_arg", bezahlartIndex);
                            CashbookDialog.callback.onDlgConfirm("CashbookDialog", bundle);
                            // The dialog closes only after the callback has received the bundle.
                            dialog.dismiss();
                        }
                    }
                }
                break;
            }
            default: {
                CashbookDialog.dismissListener.onValueSelected("CashbookDialog");
                KeyboardHelper.toggleKeyboard(owner.getActivity(), owner.mValueEt, false);
                dialog.dismiss();
                break;
            }
        }
    }
}
