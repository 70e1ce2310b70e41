/*
 * Decides what happens when the payment-cancel fragment asks for its history to be submitted. It
 * scans the entries, then submits to an external target, shows a print dialog, asks for
 * confirmation, or submits straight away. Entries with metaInfo 0 are skipped. Values 2 and 1 are
 * counted separately, and any non-zero entry marks that a list exists.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.PrintDialogFragment;
import app.dialog.DialogClickListener;

import com.velralor.pos.R;
import com.velralor.pos.common.History;

public final class HistoryMessageHandler extends Handler {
    public final PaymentCancelFragment owner;

    public HistoryMessageHandler(PaymentCancelFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void handleMessage(Message msg) {
        int hasTransfer = 0;
        int hasCredit = 0;
        PaymentCancelFragment fragment = this.owner;
        int hasList = 0;
        if (fragment.hist != null && fragment.hist.HistorySize() != 0) {
            // View type 3 skips the scan, so hasList stays 0 and no print dialog is offered.
            if (fragment.ansichtart != 3) {
                for (History.HistoryElement entry : fragment.hist.getHistory())
                    if (entry.metaInfo == 0) {
                        continue;
                    } else {
                        if (entry.metaInfo == 2) {
                            hasTransfer++;
                        } else if (entry.metaInfo == 1) {
                            hasCredit++;
                        }
                        hasList = 1;
                        // An entry with metaInfo6 above zero or a non-null obj3 clears both counts
                        // and ends the scan, so summary mode stays off while hasList remains set.
                        if (entry.metaInfo6 > 0L || entry.obj3 != null) {
                            hasTransfer = 0;
                            hasCredit = 0;
                            break;
                        }
                    }
            }
            // A positive externAusgabe takes precedence over the print dialog whenever the history
            // is non-empty.
            if (fragment.externAusgabe > 0L) {
                fragment.submitHistory(fragment.externAusgabe, false);
                return;
            }
            if (hasList != 0) {
                PrintDialogFragment printDialogFragment = PrintDialogFragment.newInstance(fragment.druckerauswahlverfuegbar, false);
                PrintDialogFragment.callback = fragment.mZahlen;
                PrintDialogFragment.dismissListener = fragment.mZurueckHoler;
                // Summary mode turns on when either count exceeds one. For example, two metaInfo-2
                // entries and one metaInfo-1 entry give true, while one of each gives false.
                if (((hasTransfer > 1 ? 1 : 0) | (hasCredit > 1 ? 1 : 0)) != 0) {
                    PrintDialogFragment.summaryMode = true;
                } else
                    PrintDialogFragment.summaryMode = false;
                fragment.showDialog(printDialogFragment, "PrintDialog", null);
                return;
            }
        }
        // Reached with a missing or empty history, or when no entry called for a list. forceDlg
        // then decides between asking first and submitting at once.
        if (msg.getData().getBoolean("forceDlg")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity, R.style.myTranslucentTheme);
            builder.setTitle(R.string.next_system_exception);
            builder.setPositiveButton(R.string.next_system_continue, (d, which) -> fragment.submitHistory(0L, false));
            builder.setNegativeButton(R.string.next_system_stop, new DialogClickListener(17));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            fragment.submitHistory(0L, false);
        }
    }
}
