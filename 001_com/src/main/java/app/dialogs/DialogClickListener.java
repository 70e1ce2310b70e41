package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velralor.pos.common.KeyboardHelper;
import com.velralor.shareddb.printer.MessageHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import app.log.AppLog;
import app.ui.OrderFragment;

/**
 * One listener class serves three dialogs, selected by kind, and reflective and next mean
 * something different for each. For kind 0 they are a CashCloseDialog and a Dialog[] holder. For
 * kind 1 they are an OrderFragment and an EditText. Any other kind uses a ServiceSupporter and
 * SharedPreferences.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final boolean pref;
    public final Object next;
    public final Object reflective;

    /**
     * This constructor always produces the crash dialog's cancel branch.
     */
    public DialogClickListener(ServiceSupporter parent, boolean cancelAfterCrashParam, SharedPreferences s) {
        kind = 2;
        next = parent;
        pref = cancelAfterCrashParam;
        reflective = s;
    }

    public DialogClickListener(Fragment host, final Object template, boolean forward, int kind) {
        this.kind = kind;
        this.reflective = host;
        this.next = template;
        pref = forward;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The close dialog as a new fragment's own dialog: the warning's fragment goes with
                // the warning, the new one keeps the close managed and the orientation locked.
                CashCloseDialog close = new CashCloseDialog();
                Bundle args = new Bundle();
                args.putBoolean("unpaidConfirmed", true);
                close.setArguments(args);
                ((CashCloseDialog) reflective).showDialogFragment(close, "KassaschlussDialog");
                break;
            case 1:
                EditText text = (EditText)next;
                final String name = text.getText().toString();
                final OrderFragment fragment = ((OrderFragment) reflective);
                KeyboardHelper.toggleKeyboard(fragment.getActivity(), text, true);
                // When pref is set, an empty name shows a message and the order is not finished.
                if (pref && name.length() <= 0) {
                    MessageHelper.showMessage(fragment, 2131952959, fragment.getActivity(), 0);
                } else {
                    fragment.finishOrder(name, fragment.showAdditionalTabs);
                }
                break;
            // Cancel the dialog before stopping the service. If pref is set, the flag is also
            // stored, and commit writes it synchronously.
            default:
                AppLog.info("OrderUpActivity", "checkAppCrash() Dialog: Abbrechen geklickt -> stoppeservice");
                dialog.cancel();
                ((ServiceSupporter)next).stoppeservice();

                if (pref)
                {
                    ((SharedPreferences)reflective).edit().putBoolean("clientCancelAfterCrash", true).commit();
                }
                break;
        }
    }
}
