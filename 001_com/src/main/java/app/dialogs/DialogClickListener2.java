/*
 * Handles clicks for several dialogs in one class: kind picks the branch, and target is cast to
 * the type that branch expects, so a kind paired with the wrong target throws ClassCastException.
 * Some branches pass the dialog's selection or input to a listener as a code and a Bundle. Others
 * dismiss the dialog, release the orientation lock, stop printer searches, or store settings and
 * restart the activity.
 */
package app.dialogs;

import com.velralor.pos.dialogs.XZBonSelectorDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.log.AppLog;
import app.menu.MenuProduktOptionenDialog;
import app.menu.PaymentTypeChooser;
import app.toast.ToastHelper;
import app.ui.HistoryMessageHandler;
import app.ui.PairingCallback;
import app.ui.TischeFragment;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.gui.OrderUpActivity;
import com.sunmi.externalprinterlibrary2.SunmiPrinterManager;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;

public final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {
    // selects which dialog this listener serves
    public final int kind;
    /**
     * Dialog, fragment or helper whose state the chosen branch reads; its type must match kind.
     */
    public final Object target;

    public DialogClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(kind) {
            case 0:
                // Dismisses first, then reports confirmation with code 0x1B34 only if the fragment
                // still has a listener.
                dialog.dismiss();
                NoticeDialogFragment fragment = (NoticeDialogFragment) target;
                DialogClickListener3 fragmentListener = fragment.mListener;
                if(fragmentListener != null)
                    fragmentListener.onDialogClick(0x1B34, true, null);
                break;

            case 1: {
                PaymentMethodDialog method = (PaymentMethodDialog) target;
                // The name comes from column 1 of the row at selectedIndex, and the id comes from
                // selectedId. Nothing is sent if the static callback or the row is null.
                Cursor cursor = (Cursor) method.adapter.getItem(method.selectedIndex);
                if(PaymentMethodDialog.paymentCallback != null && cursor != null) {
                    Bundle arguments = new Bundle();
                    arguments.putLong("bezahlart_arg", method.selectedId);
                    arguments.putString("bezahlart_name_arg", cursor.getString(1));
                    arguments.putLong("printer_arg", method.printerId);
                    arguments.putBoolean("printer_zusammenfassen_arg", method.combineReceipts);
                    PaymentMethodDialog.paymentCallback.onDlgConfirm("BezahlartDialog", arguments);
                }
                break;
            }

            case 2:
                PrinterSearchDialog pDialog = (PrinterSearchDialog) target;
                try {
                    // Epson discovery is stopped first; its failures are logged and do not block
                    // stopping the Sunmi search.
                    Discovery.stop();
                } catch (Epos2Exception e) {
                    AppLog.logMessage("PrinterSearchDialog", "stop");
                    AppLog.logException("PrinterSearchDialog", e);
                } catch (Exception e) {
                    AppLog.logMessage("PrinterSearchDialog", "stop Exception");
                    AppLog.logException("PrinterSearchDialog", e);
                }
                try {
                    // stopSearch is called with three values; a SearchException from one skips the
                    // calls after it.
                    SunmiPrinterManager.getInstance().stopSearch(pDialog.getContext(), 2000);
                    SunmiPrinterManager.getInstance().stopSearch(pDialog.getContext(), 1000);
                    SunmiPrinterManager.getInstance().stopSearch(pDialog.getContext(), 3000);
                    break;
                } catch (SearchException e) {
                    e.printStackTrace();
                }
                break;

            case 3: {
                if(StornoDialog.listener != null) {
                    StornoDialog stornoDialog = (StornoDialog) target;
                    long[] selection = stornoDialog.listView.getCheckedItemIds();
                    // Exactly one checked row gives its id; no rows or several rows give 0.
                    long orderId = selection.length == 1 ? selection[0] : 0;
                    stornoDialog.selected = 0;
                    Bundle arguments = new Bundle();
                    arguments.putLong("storno_arg", orderId);
                    StornoDialog.listener.onDlgConfirm("StornoDialog", arguments);
                }
                break;
            }

            case 4:
                if(PasswordDialog.listener != null) {
                    PasswordDialog passwordDialog = (PasswordDialog) target;
                    String password = passwordDialog.passwordField.getText().toString();
                    // The typed text must equal the expected password exactly. The listener gets
                    // code 823731 with true or false, and a mismatch also shows a toast.
                    if(passwordDialog.password.equals(password)) {
                        PasswordDialog.listener.onDialogClick(823731, true, null);
                    } else {
                        PasswordDialog.listener.onDialogClick(823731, false, null);
                        ToastHelper.makeText(passwordDialog.activity, 2131953398, Toast.LENGTH_SHORT).show();
                    }
                    // Cleared after use so the static listener fires only once; the dialog is
                    // dismissed even when no listener was set.
                    PasswordDialog.listener = null;
                }
                dialog.dismiss();
                break;

            case 5:
                dialog.dismiss();
                OrientationLockHelper.doOrientationLock(((XZBonSelectorDialog) target).getActivity(), false);
                break;

            case 6:
                HistoryMessageHandler handler = (HistoryMessageHandler) target;
                handler.owner.submitHistory(0L, false);
                break;

            case 7:
                PairingCallback pairingCallback = (PairingCallback) target;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pairingCallback.activity.getApplicationContext()).edit();
                editor.putBoolean("pref_ConfigActivation", true);
                editor.putBoolean("pref_DisableDemoMode", true);
                editor.putString("pref_ConfigServerClient", "2");
                // commit writes synchronously, so the restarted activity reads the new values.
                editor.commit();
                OrderUpActivity activity = pairingCallback.activity;
                ToastHelper.makeText(activity.activityContext, 2131954565, Toast.LENGTH_SHORT).show();
                Intent intent = activity.getIntent();
                // Finishing and then starting the same intent recreates the activity with the
                // stored settings.
                activity.finish();
                activity.startActivity(intent);
                break;

            case 8:
                OrientationLockHelper.doOrientationLock(((TischeFragment) target).getActivity(), false);
                dialog.dismiss();
                break;

            case 9:
                PaymentTypeChooser chooser = (PaymentTypeChooser) target;
                String[] paymentNames = chooser.getResources().getStringArray(2130903050);
                int[] paymentIds = chooser.getResources().getIntArray(2130903051);
                // which is the tapped row's index into the parallel name and id arrays. Negative
                // values, which dialog buttons use, are ignored, and so is a missing listener.
                if(which >= 0 && which < paymentIds.length && chooser.listener != null) {
                    int paymentType = paymentIds[which];
                    Bundle result = new Bundle();
                    result.putString("bezahlart_name", paymentNames[which]);
                    result.putInt("bezahlart_value", paymentType);
                    chooser.listener.onDialogClick(85296, true, result);
                }
                break;

            default:
                // Any kind not listed above is treated as the product options dialog: all options
                // of its master option are cleared, then the dialog is cancelled.
                MenuProduktOptionenDialog options = (MenuProduktOptionenDialog) target;
                options.dbAdmin.cleanAllProduktOptionen(options.masterOptions.mpoId);
                options.getDialog().cancel();
                break;
        }
    }
}
