/*
 * Routes dialog key events by type code. Code 0 forwards to the authentication dialog's activity
 * callback, code 1 closes the product options dialog when the back key is released, and any other
 * code forwards to the base dialog's host. A null callback or host returns false, so the key is
 * not consumed.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import app.menu.BaseDialogFragment;

public final class KeyDispatcher implements DialogInterface.OnKeyListener {
    public final int type;
    public final DialogFragment target;

    public KeyDispatcher(DialogFragment target, int typeCode) {
        this.type = typeCode;
        this.target = target;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (type) {
            case 0:
                AuthenticationDialog dlg = (AuthenticationDialog) target;
                return dlg.activityCallback != null
                        && dlg.activityCallback.onKey(event);
            case 1:
                // Only ACTION_UP matches, so one back press dismisses once while its ACTION_DOWN
                // still returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ((ProduktOptionenSetDialog) target).dismiss();
                    return true;
                }
                return false;
            default:
                BaseDialogFragment base = (BaseDialogFragment) target;
                return base.host != null
                        && base.host.onKey(event);
        }
    }
}
