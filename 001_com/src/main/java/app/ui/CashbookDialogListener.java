/*
 * Handles the confirmation of the cashbook's two dialogs, told apart by tag. For "CashbookDialog"
 * it either books the entered value directly, after checking it would not drive the running total
 * below zero, or hands it to the POS service's close-payment dialog. In that second case it
 * registers the fragment for the payment broadcasts and keeps the bundle in pendingArgs until the
 * booking can be processed. For "PrintDialog" it reprints checked receipts, calls the drawer, or
 * creates an external booking, depending on the printer mode. A null bundle is only logged.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import app.dialogs.ConfirmListener;
import app.ipc.IpcHub;
import app.log.AppLog;
import app.toast.ToastHelper;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;

public final class CashbookDialogListener implements ConfirmListener {
    public final CashbookFragment fragment;

    public CashbookDialogListener(CashbookFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onDlgConfirm(String tag, Bundle bundle) {
        AppLog.info("KassenbuchFragment", "onDlgConfirm, Tag: ".concat(tag));
        if(bundle != null) {
            if (tag.equals("CashbookDialog")) {
                float value = bundle.getFloat("value_arg");
                long billId = bundle.getLong("bezahlart_id_arg", 0L);

                int closePaymentIndex = bundle.getInt("payment_type_index_arg", 0);
                // without payment type and index the entry is booked directly
                boolean printReceipt = billId == 0L || closePaymentIndex == 0;
                // A direct booking while totalPvk still equals Double.MIN_NORMAL goes to the else
                // branch and only shows a toast; a non-direct booking always passes this check.
                if (!printReceipt || fragment.totalPvk != Double.MIN_NORMAL) {
                    if (printReceipt) {
                        // The value is added to the current total: with totalPvk 20.0 and value
                        // -25.0 the diff is -5.0, which is below the -0.001 tolerance, so the
                        // booking is refused and the dialog closed.
                        double diff = fragment.totalPvk + (double) value;
                        AppLog.info("KassenbuchFragment", "onDlgConfirm, Tag: " + tag + ", diff: " + diff);
                        if (diff < -0.001f) {
                            ToastHelper.makeText(fragment.activity, fragment.getResources().getString(R.string.txt_Toast_Rechnungen_db_legacy), Toast.LENGTH_LONG).show();
                            CashbookFragment.dismissDialog(fragment, "CashbookDialog");
                            return;
                        }
                    }
                    if (!printReceipt) {

                        Context context = fragment.activity.getApplicationContext();
                        // The bundle is kept on the fragment so that the broadcast callbacks can
                        // finish the booking later.
                        fragment.pendingArgs = bundle;
                        try {
                            // Receivers are registered before the service call so the open, close
                            // and cancel broadcasts can reach the fragment; a registration failure
                            // is only logged and the call still goes ahead.
                            IpcHub.broadcastBus.register(context, "com.velralor.pos.ipc.open_payment", fragment);
                            IpcHub.broadcastBus.register(context, "com.velralor.pos.ipc.close_payment", fragment);
                            IpcHub.broadcastBus.register(context, "com.velralor.pos.ipc.close_cancel_payment_dlg", fragment);
                        } catch (Exception e) {
                            AppLog.error("KassenbuchFragment", e);
                        }
                        boolean ret = POSService.callClosePaymentDlgListener(context, new ClosePaymentDlgData(billId, value, closePaymentIndex, 0L, 0.0F, 0, 0.0F, false, null, null));

                        // When the call returns true the booking is processed at once, so the
                        // receivers are dropped and pendingArgs is cleared first.
                        if (ret) {
                            fragment.unregisterReceivers();
                            fragment.pendingArgs = null;
                            fragment.processBookingArgs(bundle);
                        }
                    } else {
                        fragment.processBookingArgs(bundle);
                    }
                } else {
                    ToastHelper.makeText(fragment.activity, fragment.getResources().getString(2131953257), Toast.LENGTH_LONG).show();
                }

                // Every CashbookDialog path reaches this line except the refused booking above,
                // which dismisses and returns on its own.
                CashbookFragment.dismissDialog(fragment, "CashbookDialog");
            } else if(tag.equals("PrintDialog")) {
                long printerId = bundle.getLong("printer_arg");
                int printerMode = bundle.getInt("printer_mode_arg");
                // Mode 3 reprints the checked receipts, mode 1 calls printerDrawer for the chosen
                // printer, and any other mode creates a booking from the nested external bundle.
                if(printerMode == 3) {
                    boolean bonsPrinted = false;
                    for (int i = 0; i < fragment.adapter.getGroupCount(); i++) {
                        // Only groups with check status 1 are handled; the bill id, the hash or
                        // TSE data and the value in column 1 are read from the adapter cursor's
                        // current row.
                        if(fragment.adapter.getGroupCheckStatus(i) == 1) {
                            History history = new History();
                            Cursor cursor = fragment.adapter.getCursor();
                            long billId = cursor.getLong(0);

                            int hashIndex = cursor.getColumnIndex("b_hash");
                            int tseIndex = cursor.getColumnIndex("tse_data");
                            // When tse_data exists and is not null it replaces the b_hash blob,
                            // converted to bytes with the platform default charset.
                            byte[] tse = hashIndex != -1 ? cursor.getBlob(hashIndex) : null;
                            if (tseIndex != -1 && !cursor.isNull(tseIndex)) {
                                tse = cursor.getString(tseIndex).getBytes();
                            }

                            long arberterId = cursor.getLong(1);

                            Cursor bonsCursor = fragment.db.getBestellteProdukteFromBon(billId, fragment.openDb, null);
                            // A receipt with no ordered products is skipped and leaves bonsPrinted
                            // unchanged; a value above 0 in column 2 marks it as a reverse
                            // receipt.
                            if(bonsCursor.moveToFirst()) {
                                boolean reverseReceipt = bonsCursor.getInt(2) > 0;
                                bonsPrinted = true;

                                ArrayList<HistorySubElement> bookings = new ArrayList<>();
                                do {
                                    long produktId = bonsCursor.getLong(0);
                                    bookings.add(new HistorySubElement(produktId, 0));
                                } while (bonsCursor.moveToNext());

                                // A copy of this history is passed to printBon, and the original
                                // is cleared once all its print jobs have been sent.
                                history.NewHistory(bookings, 2,
                                            arberterId,  (int) billId, 0, true, 0L, null, tse, false);

                                ArrayList<PrintData> printData;
                                // With an opened older database, both the printed flag and the
                                // print data use openDbName; otherwise the current database is
                                // used and null is passed as the name.
                                if(fragment.openDb != null) {
                                    fragment.db.setBonPrintedOldDB(billId, fragment.openDbName);
                                    printData = Datenbankzugriff.printBon(printerId, History.copy(history).getHistory(), fragment.openDbName, reverseReceipt, true);
                                } else {
                                    fragment.db.setBonPrinted(billId);
                                    printData = Datenbankzugriff.printBon(printerId, History.copy(history).getHistory(), null, reverseReceipt, true);
                                }
                                if(printData != null) {
                                    for (PrintData data : printData) {
                                        AppLog.info("KassenbuchFragment", "Send Print Bon");

                                        // Each returned PrintData is sent separately to the bound
                                        // print service; a null list sends nothing.
                                        ServiceSupporter.getinstance(fragment.fragment.getActivity().getApplicationContext()).mBoundService.print(data);
                                    }
                                }

                                history.clearHistory();
                            }
                            // The product cursor is closed for every checked group, including one
                            // that had no products.
                            bonsCursor.close();
                        }
                    }
                    // The checks are cleared and a confirmation is shown only if at least one
                    // receipt was printed.
                    if(bonsPrinted) {
                        if(fragment.adapter.mCheckedGroups != null) {
                            fragment.adapter.mCheckedGroups.clear();
                            fragment.adapter.notifyDataSetChanged();
                        }
                        ToastHelper.makeText(fragment.activity, fragment.getResources().getString(2131953221), Toast.LENGTH_SHORT).show();
                    }
                } else if(printerMode == 1) {
                    Datenbankzugriff.printerDrawer(printerId, null);
                } else {
                    Bundle additionalBundle = bundle.getBundle("printer_external_bundle_arg");
                    int type = additionalBundle.getInt("sub_type_arg");
                    float value = additionalBundle.getFloat("value_arg");
                    float tax = additionalBundle.getFloat("tax_arg");
                    String info = additionalBundle.getString("info_arg");
                    long billId = additionalBundle.getLong("bezahlart_id_arg", 0L);

                    // A false result only shows a toast; the PrintDialog is dismissed either way.
                    boolean success = CashbookFragment.createBooking(fragment.db, fragment.activity, value, printerId, info, type, tax, billId);
                    if(!success) {
                        ToastHelper.makeText(fragment.activity, fragment.getResources().getString(2131953255), Toast.LENGTH_LONG).show();
                    }
                }
                CashbookFragment.dismissDialog(fragment, "PrintDialog");
            }
        } else {
            AppLog.info("KassenbuchFragment", "onDlgConfirm, Tag: " + tag + ", bundle == null");
        }
    }
}
