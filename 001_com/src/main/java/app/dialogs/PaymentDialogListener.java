/*
 * Handles confirmations from the payment dialog (tag "BezahlenDialog") and the print dialog that
 * may follow it (tag "PrintDialog") for the TableDialogFragment it was built with. On a payment
 * confirmation it reads the payment options from the bundle. It then copies the modified order
 * rows into the temp tables once per transaction and sums those rows into a History. If the bundle
 * already names a printer, the order transaction is written at once. Otherwise the print dialog is
 * shown, and the History, activity and change amount kept in fields are reused when that dialog
 * confirms. Without a logged-in user id the write is skipped and a toast is shown instead.
 */
package app.dialogs;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;

import java.util.ArrayList;

public final class PaymentDialogListener implements ConfirmListener {

    public final TableDialogFragment dialog;
    /**
     * Built on a payment confirmation and read again when the print dialog confirms; a
     * "PrintDialog" confirmation does nothing while this is still null.
     */
    public History history;
    /**
     * Captured in the payment branch; the print branch reads the user session and shows its toasts
     * through it, so it must have been set by an earlier payment confirmation.
     */
    public FragmentActivity activity;
    /**
     * Kept from the payment bundle so the later print confirmation can show the same change-money
     * box.
     */
    public float changeMoney = 0f;

    public PaymentDialogListener(TableDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDlgConfirm(String tag, Bundle arg) {
        final TableDialogFragment f = dialog;
        if (arg != null && tag.equals("BezahlenDialog")) {
            activity = f.getActivity();
            int printmode = arg.getInt("printmode_arg");
            long bezahlart = arg.getLong("bezahlart_arg");
            long bezahlart2 = arg.getLong("bezahlart2_arg");
            float bezahlart2_price_factor = arg.getFloat("bezahlart2_price_factor_arg");
            long rabatt = arg.getLong("rabatt_arg");
            long debitor = arg.getLong("debitort_arg");
            long printer = arg.getLong("printer_arg");
            float trinkgeld = arg.getFloat("output_tip_arg");
            changeMoney = arg.getFloat("output_change_money_arg");
            ArrayList printer_addline = arg.getParcelableArrayList("printer_add_line_arg");
            String payment_provider_data = arg.getString("payment_provider_data_arg");
            f.infoText = arg.getString("info_arg");
            boolean hospitality_receipt = arg.getBoolean("hospitality_receipt");
            com.velralor.pos.common.CGutscheinInfo gutscheinInfo = null;

            // Voucher info is built only when the difference, the value and the payment-type id
            // are all present; otherwise null goes to NewHistory. The discount id from the bundle
            // and the session user id are passed along with them.
            if (arg.containsKey("gutschein_diff")
                     && (arg.containsKey("gutschein_value") && arg.containsKey("gutschein_bezahlart_id"))) {
                float diff = arg.getFloat("gutschein_diff");
                float value = arg.getFloat("gutschein_value");
                long id = arg.getLong("gutschein_bezahlart_id");
                String extra = arg.getString("gutschein_extra");
                ArrayList voucherList = arg.getParcelableArrayList("gutschein_voucher_list");
                app.logout.UserSession userSession = app.logout.UserSession.getInstance(f.getActivity().getApplicationContext());
                gutscheinInfo = new com.velralor.pos.common.CGutscheinInfo(diff, value, id, rabatt, userSession.userId, extra, voucherList);
            }

            // The flag makes repeated confirmations in the same table dialog reuse the temp rows
            // rather than discarding and copying them again; it is cleared below when no user is
            // logged in, so the next attempt rebuilds them.
            if (!f.transactionDone) {
                Datenbankzugriff.TransaktionVerwerfen(false);
                f.db.copy_modified_tmp(f.targetId, f.splitIndex, f.splitMax, f.showOnlyMine, 1, rabatt, bezahlart, bezahlart2, bezahlart2_price_factor);
                f.transactionDone = true;
            }
            // Each temp row gives a product id (column 0), a price added to the total (column 1)
            // and a count (column 2); for example, rows priced 3.50 and 2.00 give gesamt 5.50.
            Cursor c = f.db.getBestellungProdukteTmp();
            // With no temp rows, no History is built and nothing is printed; only the cursor close
            // and the removal of the table dialog below still run.
            if (c.moveToFirst()) {
                history = new History();
                float gesamt = 0f;
                java.util.ArrayList<com.velralor.pos.common.HistorySubElement> elements = new java.util.ArrayList<com.velralor.pos.common.HistorySubElement>();
                do {
                    long id = c.getLong(0);
                    gesamt += c.getFloat(1);
                    long count = c.getLong(2);
                    com.velralor.pos.common.HistorySubElement sub = new com.velralor.pos.common.HistorySubElement(id, 0, count);
                    elements.add(sub);
                } while (c.moveToNext());
                c.close();
                history.NewHistory(elements, printmode, gesamt, debitor, gutscheinInfo, printer_addline, payment_provider_data, trinkgeld, changeMoney, hospitality_receipt);

                // A printer id above zero means one was already chosen in the payment dialog, so
                // the order is written immediately; otherwise the print dialog asks for one and
                // re-enters this method with tag "PrintDialog".
                if (printer > 0) {
                    app.logout.UserSession userSession = app.logout.UserSession.getInstance(activity.getApplicationContext());
                    long currentUserId = userSession.userId;
                    if (currentUserId > 0) {
                        // The write gets History.copy(history) while the field itself is cleared a
                        // few lines later, and infoText is cleared so it is not attached to the
                        // next order.
                        f.db.NeueBestellTransaktionUpdaten(printer, History.copy(history), f.targetId, currentUserId, null, false, f.infoText);
                        f.infoText = null; // clear
                        com.velralor.pos.guihelper.MyFragmentActivity parent = (com.velralor.pos.guihelper.MyFragmentActivity) f.getActivity();
                        com.velralor.pos.guihelper.MyFragmentActivity.showChangeMoneyBox(f.getActivity(), changeMoney, 0, false);
                        // activity was read from the fragment at the top of this branch; it is
                        // read again here only if that gave null.
                        if (activity == null) {
                            activity = f.getActivity();
                        }
                        if (activity != null) {
                            String txt = activity.getResources().getString(R.string.bestellung_wird_gedruckt);
                            app.toast.ToastHelper.makeText(activity, txt, Toast.LENGTH_SHORT).show();
                        }
                        history.clearHistory();
                        TableDialogFragment.removeFragmentByTag(f, "PrintDialog");
                    } else {
                        app.toast.ToastHelper.makeText(f.getActivity(), f.getResources().getString(R.string.no_user_logout_sync), Toast.LENGTH_SHORT).show();
                        TableDialogFragment.removeFragmentByTag(f, "PrintDialog");
                        // The table dialog stays open, so its next payment rebuilds the tmp rows.
                        f.transactionDone = false;
                        // Returning here also skips the removal of the "TischDialog" fragment at
                        // the end of this branch.
                        return;
                    }

                } else {
                    // PrintDialogFragment takes its callbacks through static fields, so its
                    // confirm and dismiss events are routed back to this fragment's listeners
                    // before it is shown.
                    PrintDialogFragment.summaryMode = false;
                    PrintDialogFragment.callback = f.printListener;
                    PrintDialogFragment.dismissListener = f.sensorListener;
                    f.showDialog(f.printDialogHelper, "PrintDialog", null);
                }
            }
            // Covers the path where the cursor had no rows; on the other path it was already
            // closed after the loop.
            c.close();
            TableDialogFragment.removeFragmentByTag(f, "TischDialog");
        } else if (tag.equals("PrintDialog") && history != null) {
            long printer = arg.getLong("printer_arg");
            app.logout.UserSession userSession = app.logout.UserSession.getInstance(activity.getApplicationContext());
            long currentUserId = userSession.userId;
            if (currentUserId > 0) {
                f.db.NeueBestellTransaktionUpdaten(printer, History.copy(history), f.targetId, currentUserId, null, false, f.infoText);
                f.infoText = null; // clear
                com.velralor.pos.guihelper.MyFragmentActivity parent = (com.velralor.pos.guihelper.MyFragmentActivity) f.getActivity();
                com.velralor.pos.guihelper.MyFragmentActivity.showChangeMoneyBox(activity, changeMoney, 0, false);
                if (activity == null) {
                    activity = f.getActivity();
                }
                if (activity != null) {
                    String txt = activity.getResources().getString(R.string.bestellung_wird_gedruckt);
                    app.toast.ToastHelper.makeText(activity, txt, Toast.LENGTH_SHORT).show();
                }
                history.clearHistory();
                TableDialogFragment.removeFragmentByTag(f, "PrintDialog");
            } else {
                // Without a user id only the print dialog is removed, and the History is kept.
                app.toast.ToastHelper.makeText(activity, activity.getResources().getString(R.string.no_user_logout_sync), Toast.LENGTH_SHORT).show();
                TableDialogFragment.removeFragmentByTag(f, "PrintDialog");
            }
        }
    }
}
