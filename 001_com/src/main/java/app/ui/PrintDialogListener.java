/*
 * Reacts to a confirmed print dialog on the table screen: for the "PrintDialog" tag in mode 1 it
 * removes the dialog fragment and then opens the drawer of the chosen printer. Other tags and
 * modes are ignored.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.ConfirmListener;
import app.log.AppLog;

import com.velralor.pos.db.Datenbankzugriff;

public final class PrintDialogListener implements ConfirmListener {

    public final TischeFragment fragment;

    public PrintDialogListener(final TischeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDlgConfirm(final String tag, final Bundle arguments) {
        // 인쇄
        if (tag.equals("PrintDialog")) {
            // Bundle getters return 0 when a key is missing, so a missing printer gives id 0.
            final long printerId = arguments.getLong("printer_arg");
            final int mode = arguments.getInt("printer_mode_arg");
            if (mode == 1) {
                // Dismiss the print dialog before opening the drawer
                try {
                    AppLog.debug("TischeFragment", "dismissDlg(), Tag: PrintDialog");
                    final FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                    final Fragment dialog = fm.findFragmentByTag("PrintDialog");
                    if (dialog != null) {
                        final FragmentTransaction transaction = fm.beginTransaction();
                        transaction.remove(dialog);
                        // commitAllowingStateLoss lets the removal go ahead even after the
                        // activity has saved its state, where commit would throw.
                        transaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    AppLog.error("TischeFragment", e);
                }
                // Runs even when removing the dialog failed, because that exception is caught and
                // only logged above.
                Datenbankzugriff.printerDrawer(printerId, null);
            }
        }
    }
}
