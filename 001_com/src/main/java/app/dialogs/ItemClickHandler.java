/*
 * Reacts to clicks in the lists of a PaymentDialog, with mode telling which list was clicked: 0 is
 * the print mode list, 1 the second payment list, 2 the first payment list, and anything else the
 * discount list. Each case writes the new choice into the owner's fields and keeps dependent
 * controls in step, such as the hospitality switch, the amount and given fields and the customer
 * display. It then refocuses the list and hides the keyboard. The two payment cases share one
 * rule: a paymentTypeIndex of 40 in the first list is not kept together with a selection in the
 * second list.
 */
package app.dialogs;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velralor.pos.R;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.KeyboardHelper;

import app.display.CustomerDisplayManager;
import app.toast.ToastHelper;
import app.ui.handlers.ActionRunnable;

/**
 * ItemClickListener
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final PaymentDialog owner;
    public final int mode;

    public ItemClickHandler(final PaymentDialog _owner, int _mode) {
        owner = _owner;
        mode = _mode;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                // A print mode is accepted only if both the first and the second payment selection
                // allow it. Otherwise print mode 2 is forced, an ActionRunnable with code 11 is
                // posted to the list and a message is shown.
                boolean disablePrologue = PaymentDialog.isPaymentTypeAllowed(owner, owner.bezahlartAdapter, owner.bezahlartIndex, owner.indexToPrintMode(position));
                boolean disableSepa = PaymentDialog.isPaymentTypeAllowed(owner, owner.bezahlart2Adapter, owner.bezahlart2Index, owner.indexToPrintMode(position));
                if (disablePrologue && disableSepa) {
                    owner.printMode = owner.indexToPrintMode(position);
                } else {
                    owner.printMode = 2;
                    owner.printModeList.post(new ActionRunnable(this, 11));
                    ToastHelper.makeToast(PaymentDialog.activityRef.get(), R.string.dialog_payment_message_printoption_not_allowed, Toast.LENGTH_SHORT).show();
                }
                // Print mode 0 also unchecks and locks the hospitality switch; any other mode
                // unlocks it but leaves its state unchanged.
                if (owner.printMode == 0) {
                    owner.hospitalitySwitch.setChecked(false);
                    owner.hospitalitySwitch.setEnabled(false);
                } else {
                    owner.hospitalitySwitch.setEnabled(true);
                }
                owner.printModeList.requestFocus();
                KeyboardHelper.toggleKeyboard(owner.getActivity(), owner.printModeList, false);
                break;
            }
            case 1: {
                int paymentId = -1;
                // Reads the paymentTypeIndex of the row already chosen in the first list; it stays
                // -1 if nothing is chosen or the column is missing.
                if (owner.bezahlartIndex >= 0) {
                    Cursor item = (Cursor) owner.bezahlartAdapter.getItem(owner.bezahlartIndex);
                    if (item != null) {
                        final int column = item.getColumnIndex("ba_fp_paymentTypeIndex");
                        if (column != -1) paymentId = item.getInt(column);
                    }
                }
                owner.bezahlart2Index = owner.applyDebitorSelection(owner.bezahlart2Adapter, owner.bezahlart2List, position);
                owner.updateExternalControl(owner.bezahlartAdapter, owner.bezahlartIndex, owner.bezahlart2Adapter, owner.bezahlart2Index);
                // When the first list's type is 40, the new second selection is undone at once.
                // The amount field is editable only while a second selection remains.
                if (owner.bezahlart2Index >= 0) {
                    if (paymentId == 40) {
                        ToastHelper.makeToast(PaymentDialog.activityRef.get(), R.string.dialog_payment_message_sepa_not_allowed, Toast.LENGTH_SHORT).show();
                        owner.bezahlart2List.setItemChecked(owner.bezahlart2Index, false);
                        owner.bezahlart2Index = -1;
                        owner.amountInput.setEnabled(false);
                    } else {
                        owner.amountInput.setEnabled(true);
                    }
                } else {
                    owner.amountInput.setEnabled(false);
                }
                owner.bezahlart2List.requestFocus();
                KeyboardHelper.toggleKeyboard(owner.getActivity(), owner.bezahlart2List, false);
                break;
            }
            case 2: {
                int selectedBezahlartIndex = -1;
                // Reads paymentTypeIndex from the clicked row, not from the index that
                // applyDebitorSelection returns.
                if (position >= 0) {
                    final Cursor item = (Cursor) owner.bezahlartAdapter.getItem(position);
                    if (item != null) {
                        final int column = item.getColumnIndex("ba_fp_paymentTypeIndex");
                        if (column != -1) selectedBezahlartIndex = item.getInt(column);
                    }
                }
                int bezahlartIndex = owner.bezahlartIndex = owner.applyDebitorSelection(owner.bezahlartAdapter, owner.bezahlartList, position);
                owner.updateExternalControl(owner.bezahlartAdapter, bezahlartIndex, owner.bezahlart2Adapter, owner.bezahlart2Index);
                // Choosing type 40 here clears any existing second selection, undoing that
                // combination from the other side.
                if (owner.bezahlart2Index >= 0) {
                    if (selectedBezahlartIndex == 40) {
                        owner.bezahlart2List.setItemChecked(owner.bezahlart2Index, false);
                        owner.bezahlart2Index = -1;
                        ToastHelper.makeToast(PaymentDialog.activityRef.get(), R.string.dialog_payment_message_sepa_not_allowed, Toast.LENGTH_SHORT).show();
                    }
                }
                // Any index other than 0 fills the given field with totalAmount plus tipAmount in cents
                // and locks it. For example, 12.50 plus 0.00 gives 1250. Only index 0 leaves the
                // field editable.
                if (selectedBezahlartIndex != 0) {
                    long value = Math.round((owner.totalAmount + owner.tipAmount) * 100.0F);
                    owner.givenEdit.setValue(value);
                    owner.givenEdit.setEnabled(false);
                } else {
                    owner.givenEdit.setEnabled(true);
                }
                ConfigFile config = ConfigFile.getInstance(PaymentDialog.activityRef.get().getApplicationContext());
                int displayMode1Mandant = config.getIntValue("lineDisplayMode1");
                int displayMode2Mandant = config.getIntValue("lineDisplayMode2");
                // The discount is applied again only when line display mode 1 is above 0 and mode
                // 2 is 1 or 3. When isGutschrift is set, null is passed instead of the discount
                // index.
                if (displayMode1Mandant > 0 && (displayMode2Mandant == 1 || displayMode2Mandant == 3)) {
                    owner.applyRabatt(PaymentDialog.isGutschrift ? null : Integer.valueOf(owner.rabattIndex));
                }
                CustomerDisplayManager line = CustomerDisplayManager.initialise(owner.getActivity());
                // The customer display shows the new selection unless it is skipped, isGutschrift
                // is set or no display could be initialised.
                if (!owner.skipCustomerDisplay && !PaymentDialog.isGutschrift && line != null) {
                    line.setTextSelection(owner.bezahlartIndex);
                }
                owner.bezahlartList.requestFocus();
                KeyboardHelper.toggleKeyboard(owner.getActivity(), owner.bezahlartList, false);
                break;
            }
            default: {
                // The clicked position is kept as rabattIndex so that mode 2 can apply the same
                // discount again later.
                owner.rabattIndex = position;
                owner.applyRabatt(PaymentDialog.isGutschrift ? null : Integer.valueOf(position));
                owner.rabattList.requestFocus();
                KeyboardHelper.toggleKeyboard(owner.getActivity(), owner.rabattList, false);
                break;
            }
        }
    }
}
