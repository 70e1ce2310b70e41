/*
 * Handles both buttons of a PaymentDialog, choosing its action by index. Index 0 confirms a
 * payment: it checks the inputs in a fixed order (debitor text in receipt mode, given amount,
 * total with tip, payment method, discount, card-type restriction) and then either opens a
 * customer-selection or voucher child dialog, hands the payment to an external service through
 * POSService, or reports the built argument bundle to the static payment listener. The boolean ok
 * decides whether the payment dialog is dismissed, and the labelled block lets the
 * external-payment branch leave early with the dialog still open. Any other index finishes and
 * prints, dismisses, and releases the orientation lock.
 */
package app.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.display.CustomerDisplayManager;
import app.ipc.IpcHub;
import app.log.AppLog;
import app.dispatch.AppContextHolder;
import app.toast.ToastHelper;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.billing.util.BroadcastBus;
import com.velralor.pos.common.CIdType;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PaymentConnectorState;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.BezahlartViewPager;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.ShopCartDataItems;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;

public final class PayButtonClickListener implements View.OnClickListener {
    /**
     * 0 selects the confirm path; every other value selects the finish-and-print path.
     */
    public final int index;
    /**
     * Dismissed by this listener only when the confirm path ends with ok true, and always on the
     * other path.
     */
    public final AlertDialog dialog;
    public final PaymentDialog owner;

    public PayButtonClickListener(PaymentDialog paymentDialog, AlertDialog alertDialog, int n) {
        this.index = n;
        this.owner = paymentDialog;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0: {
                PaymentDialog owner = this.owner;
                String msg = "positiveButtonClick, autoConfirm: " + owner.autoConfirm;
                // Every validation failure leaves ok false, which keeps the payment dialog open so
                // the user can correct the input.
                boolean ok = false;
                AppLog.log("BezahlenDialog", msg);
                // A break from this block skips all remaining steps and goes straight to the log
                // line and the ok check below.
                confirm: {
                    // Without a static payment listener nothing is checked and ok becomes true, so
                    // the dialog simply closes.
                    if (PaymentDialog.paymentListener != null) {
                        owner.bezahlartList.requestFocus();
                        String debitorText = owner.debitorTextEdit.getText().toString();
                        // In receipt mode an empty debitor text stops the flow, moves focus to
                        // that field and shows a toast.
                        if (owner.receiptMode && debitorText.length() == 0) {
                            owner.debitorTextEdit.requestFocus();
                            ToastHelper.makeText(PaymentDialog.activityRef.get(), R.string.txt_dlg_info_error_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            // Edit values are raw cents; dividing by 100 gives currency units, so
                            // a raw 1150 becomes 11.50.
                            float tipAmount = (float) owner.tipEdit.getRawValue() / 100.0f;
                            long totalRaw = owner.tipTotalEdit.getRawValue();
                            float totalWithTip = (float) owner.tipTotalEdit.getRawValue() / 100.0f;
                            long givenRaw = owner.givenEdit.getRawValue();
                            float given = (float) owner.givenEdit.getRawValue() / 100.0f;
                            AppLog.log("BezahlenDialog", "tip: " + tipAmount + ", tipTotal: " + totalWithTip + ", given: " + given);
                            // Uses the owner's tipAmount field, not the local tipAmount read from
                            // the edit. Example: totalAmount 10.00 and tip 1.50 give 1150; a given
                            // of 1100 fails the first check, and a given of 1200 with a total of
                            // 1000 fails the second.
                            long minimum = Math.round((owner.totalAmount + owner.tipAmount) * 100.0f);
                            if (givenRaw < minimum) {
                                owner.givenEdit.requestFocus();
                                ToastHelper.makeText(PaymentDialog.activityRef.get(), R.string.txt_dlg_given_error_toast, Toast.LENGTH_SHORT).show();
                            } else if (totalRaw < minimum) {
                                owner.tipTotalEdit.requestFocus();
                                ToastHelper.makeText(PaymentDialog.activityRef.get(), R.string.txt_dlg_tip_total_error_toast, Toast.LENGTH_SHORT).show();
                            } else {
                                // Example: given 20.00 and total with tip 11.50 give change 8.50.
                                float change = given - totalWithTip;
                                float bezahlart2Preis;
                                long bezahlart2Id;
                                CIdType type;
                                long bezahlartId;
                                // With the method list enabled, a method counts only when exactly
                                // one id is checked, otherwise the id is 0; the second method's
                                // amount comes from amountInput and falls back to 0 when the text
                                // does not parse as a float.
                                if (PaymentDialog.bezahlartEnabled) {
                                    long[] checked = owner.bezahlartList.getCheckedItemIds();
                                    bezahlartId = checked.length == 1 ? checked[0] : 0L;
                                    long[] bezahlartItems2 = owner.bezahlart2List.getCheckedItemIds();
                                    if (bezahlartItems2.length == 1) {
                                        bezahlart2Id = bezahlartItems2[0];
                                        bezahlart2Preis = 0.0f;
                                        try {
                                            bezahlart2Preis = Float.parseFloat(owner.amountInput.getText().toString());
                                        }
                                        catch (NumberFormatException ignored) {
                                            // Ignored.
                                        }
                                    } else {
                                        bezahlart2Preis = 0.0f;
                                        bezahlart2Id = 0L;
                                    }
                                    type = null;
                                } else {
                                    // Without the list, the preset type from loadBezahlartType
                                    // supplies the method id, and no second method is used.
                                    type = owner.loadBezahlartType();
                                    bezahlartId = type.mId;
                                    bezahlart2Preis = 0.0f;
                                    bezahlart2Id = 0L;
                                }
                                // An id of 0 means no method was chosen, so a long toast is shown
                                // and the dialog stays open.
                                if (bezahlartId == 0L) {
                                    ToastHelper.makeText(PaymentDialog.activityRef.get(), R.string.txt_dlg_Bezahlung_no_payment_method_error_Toast, Toast.LENGTH_LONG).show();
                                } else {
                                    int modePos = owner.indexToPrintMode(owner.printModeList.getCheckedItemPosition());
                                    boolean hospitality = owner.hospitalitySwitch.isChecked();
                                    long rabattId;
                                    // When neither rabattEnabled nor isGutschrift is set, the
                                    // debitor's discount is used, falling back to loadRabattId
                                    // when it is 0 or less; otherwise exactly one checked id in
                                    // rabattList is needed, or the id is 0.
                                    if (!PaymentDialog.rabattEnabled && !PaymentDialog.isGutschrift) {
                                        rabattId = owner.debitorRabatteId;
                                        if (rabattId <= 0L) {
                                            rabattId = owner.loadRabattId();
                                        }
                                    } else {
                                        long[] rabattIds = owner.rabattList.getCheckedItemIds();
                                        rabattId = rabattIds.length == 1 ? rabattIds[0] : 0L;
                                    }
                                    if (rabattId == 0L) {
                                        ToastHelper.makeText(PaymentDialog.activityRef.get(), R.string.txt_dlg_Bezahlung_no_discount_error_Toast, Toast.LENGTH_LONG).show();
                                    } else {
                                        int bezahlartPos = owner.bezahlartList.getCheckedItemPosition();
                                        int paymentType;
                                        // The payment type comes from the selected list row unless the preset type supplies it
                                        if (bezahlartPos != -1 || type == null || (paymentType = type.mType) <= 0) {
                                            Cursor bezahlartCursor = (Cursor) owner.bezahlartAdapter.getItem(bezahlartPos);
                                            if (bezahlartCursor != null) {
                                                int columnIndex = bezahlartCursor.getColumnIndex("ba_fp_paymentTypeIndex");
                                                if (columnIndex != -1) {
                                                    paymentType = bezahlartCursor.getInt(columnIndex);
                                                } else {
                                                    paymentType = -1;
                                                }
                                            } else {
                                                paymentType = -1;
                                            }
                                        }
                                        // Payment type 60 is refused with a long toast unless
                                        // autoConfirm or cardPaymentRequested is set.
                                        if (paymentType == 60 && !owner.autoConfirm && !owner.cardPaymentRequested) {
                                            ToastHelper.makeText(PaymentDialog.activityRef.get(), 2131953368, Toast.LENGTH_LONG).show();
                                        } else {
                                            long debitorId = owner.debitorId;
                                            // Because && binds tighter than ||, the inner test is
                                            // true for type 30 with customer selection shown, for
                                            // any type 31, or for print mode 3. Example:
                                            // hideCustomerSelect true, type 31 and debitorId -1
                                            // still open the customer dialog, unless skipConfirm
                                            // is set.
                                            if (debitorId == -1L && !PaymentDialog.skipConfirm
                                                    && (!owner.hideCustomerSelect && paymentType == 30 || paymentType == 31 || modePos == 3)) {
                                                // The customer dialog receives the prepared payment
                                                // args, the amount including the local tip, the
                                                // order item ids and the discount id, while its own
                                                // arguments carry only the payment type.
                                                Bundle paymentArgs = owner.buildArguments(modePos, bezahlartId, bezahlart2Id, bezahlart2Preis, rabattId, owner.totalAmount, debitorId, tipAmount, change, debitorText, hospitality);
                                                CustomerSelectDialog childDialog = owner.childDialog;
                                                childDialog.additionalArgs = paymentArgs;
                                                childDialog.amount = owner.totalAmount + tipAmount;
                                                childDialog.itemIds = owner.orderItemIds;
                                                childDialog.orderDiscount = rabattId;
                                                Bundle selectArgs = new Bundle();
                                                selectArgs.putInt("customer_payment_method_args", paymentType);
                                                // ok true dismisses the payment dialog after the
                                                // customer dialog has been shown.
                                                ok = true;
                                                owner.skipDetachRemoval = true;
                                                owner.showDialog(owner.childDialog, "CustomerSelectDialog", selectArgs);
                                            } else if (!owner.hideCustomerSelect && paymentType == 40) {
                                                // When hasVoucherinBestellungenTmp reports true, the
                                                // voucher dialog is not opened; a toast is shown and
                                                // the payment dialog stays open.
                                                if (!owner.database.hasVoucherinBestellungenTmp()) {
                                                    Bundle paymentArgs = owner.buildArguments(modePos, bezahlartId, bezahlart2Id, bezahlart2Preis, rabattId, owner.totalAmount, owner.debitorId, tipAmount, change, debitorText, hospitality);
                                                    VoucherDialog secondaryDialog = owner.secondaryDialog;
                                                    secondaryDialog.savedState = paymentArgs;
                                                    secondaryDialog.amount = owner.totalAmount + tipAmount;
                                                    secondaryDialog.selectedItems = owner.orderItemIds;
                                                    // The discount id is stored in the voucher dialog's
                                                    // timestamp field.
                                                    secondaryDialog.timestamp = rabattId;
                                                    Cursor voucherCursor = (Cursor) owner.bezahlartAdapter.getItem(bezahlartPos);
                                                    if (voucherCursor != null) {
                                                        // voucherJson is set only when the selected row
                                                        // exists and has a ba_generic_config column;
                                                        // otherwise the voucher dialog keeps its previous
                                                        // value.
                                                        int columnIndex = voucherCursor.getColumnIndex("ba_generic_config");
                                                        if (columnIndex != -1) {
                                                            owner.secondaryDialog.voucherJson = voucherCursor.getString(columnIndex);
                                                        }
                                                    }
                                                    owner.skipDetachRemoval = true;
                                                    owner.showDialog(owner.secondaryDialog, "GutscheinDialog", null);
                                                    ok = true;
                                                } else {
                                                    ToastHelper.makeText(PaymentDialog.activityRef.get(), R.string.txt_dlg_Bezahlung_no_voucher_items_Toast, Toast.LENGTH_LONG).show();
                                                    ok = false;
                                                }
                                            } else {
                                                FormEditText amountInput = owner.amountInput;
                                                // The flow continues when there is no amount input,
                                                // no second method is selected, or the amount input
                                                // passes its validators; otherwise the view pager
                                                // switches to page 1 and the dialog stays open.
                                                if (amountInput == null || bezahlart2Id <= 0L || amountInput.testValidity()) {
                                                    float baseTotal = owner.totalAmount;
                                                    long debitorId1 = owner.debitorId;
                                                    // Stays -1 unless a second method row with a
                                                    // ba_fp_paymentTypeIndex column is checked.
                                                    int bezahlart2PaymentType = -1;
                                                    Bundle paymentArgs = owner.buildArguments(modePos, bezahlartId, bezahlart2Id, bezahlart2Preis, rabattId, baseTotal, debitorId1, tipAmount, change, debitorText, hospitality);
                                                    // Only when neither autoConfirm nor skipPrintCheck
                                                    // is set is the payment offered to the external
                                                    // service; with either flag set the flow goes
                                                    // straight to the confirmation below.
                                                    if (!owner.autoConfirm && !owner.skipPrintCheck) {
                                                        int bezahlart2Pos = owner.bezahlart2List.getCheckedItemPosition();
                                                        if (bezahlart2Pos != -1) {
                                                            Cursor bezahlart2Cursor = (Cursor) owner.bezahlart2Adapter.getItem(bezahlart2Pos);
                                                            if (bezahlart2Cursor != null) {
                                                                int columnIndex = bezahlart2Cursor.getColumnIndex("ba_fp_paymentTypeIndex");
                                                                if (columnIndex != -1) {
                                                                    bezahlart2PaymentType = bezahlart2Cursor.getInt(columnIndex);
                                                                }
                                                            }
                                                        }
                                                        // The owner is registered for the open, close and
                                                        // cancel payment actions; a registration error is
                                                        // only logged and the flow goes on.
                                                        try {
                                                            Context applicationContext = PaymentDialog.activityRef.get()
                                                                    .getApplicationContext();
                                                            BroadcastBus bus = IpcHub.bus;
                                                            bus.register(applicationContext, "com.velralor.pos.ipc.open_payment", owner);
                                                            bus.register(applicationContext, "com.velralor.pos.ipc.close_payment", owner);
                                                            bus.register(applicationContext, "com.velralor.pos.ipc.close_cancel_payment_dlg", owner);
                                                        } catch (Exception e) {
                                                            AppLog.logException("BezahlenDialog", e);
                                                        }
                                                        AppContextHolder pendingCallback = PaymentDialog.pendingCallback;
                                                        // When a table dialog is waiting, the ids and
                                                        // second-method amount are read back from the built
                                                        // args, TransaktionVerwerfen(false) runs, the
                                                        // temporary rows are copied with flag 1 through that
                                                        // table's database, and the table is marked as
                                                        // transactionDone.
                                                        if (pendingCallback != null) {
                                                            long bezahlartArg = paymentArgs.getLong("bezahlart_arg");
                                                            long bezahlart2Arg = paymentArgs.getLong("bezahlart2_arg");
                                                            float bezahlart2Price = paymentArgs.getFloat("bezahlart2_price_factor_arg");
                                                            long rabattArg = paymentArgs.getLong("rabatt_arg");
                                                            Datenbankzugriff.TransaktionVerwerfen(false);
                                                            TableDialogFragment table = (TableDialogFragment) pendingCallback.context;
                                                            table.db.copy_modified_tmp(table.targetId, table.splitIndex, table.splitMax, table.showOnlyMine, 1,
                                                                    rabattArg, bezahlartArg, bezahlart2Arg, bezahlart2Price);
                                                            table.transactionDone = true;
                                                        }
                                                        // These items are passed with the close-payment data
                                                        // in both branches below.
                                                        ArrayList<ShopCartDataItems> gutscheinItems = owner.database.getBestellungenTmpItems(owner.orderItemIds,
                                                                rabattId, owner.tmpSuffix);
                                                        long closeBezahlartId;
                                                        // The voucher method is used when gutscheinPrice is
                                                        // positive and gutscheinBezahlartId is above 0;
                                                        // otherwise the chosen method. Example:
                                                        // gutscheinPrice 5.0 with id 7 gives 7.
                                                        if (!(owner.gutscheinPrice > 0.0f) || (closeBezahlartId = owner.gutscheinBezahlartId) <= 0L) {
                                                            closeBezahlartId = bezahlartId;
                                                        }
                                                        // A method type above 100 counts as a connector
                                                        // payment, and the connector state is set active
                                                        // before the call.
                                                        boolean connectorPayment = owner.database.getBezahlartType(closeBezahlartId) > 100;
                                                        if (connectorPayment) {
                                                            PaymentConnectorState.setActive("BezahlenDialog.callClosePaymentDlg.bezahlArtId="
                                                                    + closeBezahlartId);
                                                        }
                                                        long gutscheinBezahlartId;
                                                        boolean closeDlgFailed;
                                                        // The voucher branch sends gutscheinPrice with no
                                                        // second method. The other branch sends totalAmount
                                                        // minus the second amount for the first method:
                                                        // totalAmount 20.00 with a second amount 5.00 sends
                                                        // 15.00 and 5.00.
                                                        if (owner.gutscheinPrice > 0.0f && (gutscheinBezahlartId = owner.gutscheinBezahlartId) > 0L) {
                                                            int bezahlartType = owner.database.getBezahlartType(gutscheinBezahlartId);
                                                            closeDlgFailed = POSService.callClosePaymentDlgListener(PaymentDialog.activityRef.get()
                                                                    .getApplicationContext(),
                                                                    new ClosePaymentDlgData(owner.gutscheinBezahlartId, owner.gutscheinPrice,
                                                                    bezahlartType, 0L, 0.0f, 0, tipAmount, PaymentDialog.isGutschrift, owner.paymentProviderInput,
                                                                    gutscheinItems));
                                                        } else {
                                                            closeDlgFailed = POSService.callClosePaymentDlgListener(PaymentDialog.activityRef.get()
                                                                    .getApplicationContext(),
                                                                    new ClosePaymentDlgData(bezahlartId, owner.totalAmount - bezahlart2Preis, paymentType, bezahlart2Id,
                                                                    bezahlart2Preis, bezahlart2PaymentType, tipAmount, PaymentDialog.isGutschrift, owner.paymentProviderInput, gutscheinItems));
                                                        }
                                                        // A true return clears the connector state that was
                                                        // set active before the call.
                                                        if (closeDlgFailed && connectorPayment) {
                                                            PaymentConnectorState.setInactive("BezahlenDialog.callClosePaymentDlg.failed");
                                                        }
                                                        // A false return keeps the dialog open with ok
                                                        // false; the customer display shows the rounded
                                                        // total only when it is enabled, the payment is not
                                                        // a credit note, and a display exists.
                                                        if (!closeDlgFailed) {
                                                            // Payment is handled externally: show the amount and wait for the result
                                                            CustomerDisplayManager display = CustomerDisplayManager.initialise(owner.getActivity());
                                                            if (!owner.skipCustomerDisplay && !PaymentDialog.isGutschrift && display != null) {
                                                                display.updateTextDisplay(3, PreisRunden.PRunden(owner.totalAmount), null);
                                                            }
                                                            owner.setUiBlocked(true);
                                                            ok = false;
                                                            break confirm;
                                                        }
                                                        // After a true return, a first method of connector
                                                        // type (above 100) is rejected with a toast; other
                                                        // methods continue to the normal confirmation.
                                                        if (owner.database.getBezahlartType(bezahlartId) > 100) {
                                                            ToastHelper.makeText(PaymentDialog.activityRef.get(), R.string.txt_dlg_Bezahlung_payment_connector_error_Toast, Toast.LENGTH_LONG).show();
                                                            ok = false;
                                                            break confirm;
                                                        }
                                                    }
                                                    // Resets the selections and hides the keyboard before
                                                    // the listener receives the payment args.
                                                    owner.resetSelections();
                                                    KeyboardHelper.toggleKeyboard(owner.getActivity(), null, false);
                                                    // The listener receives the argument bundle under
                                                    // the tag "BezahlenDialog".
                                                    PaymentDialog.paymentListener.onDlgConfirm("BezahlenDialog", paymentArgs);
                                                    // Text is sent to the line display only when a line
                                                    // printer exists, bestellungProdukteId is 0,
                                                    // lineDisplayMode3 is 1 and lineDisplayMode1 is not
                                                    // 2, and only if DisplayText returns data.
                                                    if (owner.linePrinter != null && owner.bestellungProdukteId == 0L) {
                                                        Context applicationContext = PaymentDialog.activityRef.get()
                                                                .getApplicationContext();
                                                        ConfigFile config = ConfigFile.getInstance(applicationContext);
                                                        int displayMode1 = config.getIntValue("lineDisplayMode1");
                                                        if (config.getIntValue("lineDisplayMode3") == 1
                                                                && displayMode1 != 2) {
                                                            PrintData displayData = owner.linePrinter.DisplayText(null, null, null);
                                                            if (displayData != null) {
                                                                ServiceSupporter.getinstance(applicationContext).mBoundService
                                                                        .print(displayData);
                                                            }
                                                        }
                                                    }
                                                    // Reaching this line means the payment was confirmed
                                                    // locally, so the dialog is dismissed below.
                                                    ok = true;
                                                } else {
                                                    ((BezahlartViewPager) owner.dialogView.findViewById(2131362443))
                                                            .setCurrentItem(1);
                                                    ok = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a payment listener nothing is validated and the dialog is simply
                        // closed.
                        ok = true;
                    }
                }
                AppLog.log("BezahlenDialog", "positiveButtonClick(), ret: " + ok);
                // Dismissal happens only here, so every branch that left ok false keeps the dialog
                // visible.
                if (ok) {
                    this.dialog.dismiss();
                }
                return;
            }
            default: {
                PaymentDialog owner = this.owner;
                // finishAndPrint runs before the dialog is dismissed, and the orientation lock is
                // released last.
                owner.finishAndPrint();
                this.dialog.dismiss();
                OrientationLockHelper.doOrientationLock(owner.getActivity(), false);
                return;
            }
        }
    }
}
