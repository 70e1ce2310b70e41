/*
 * Dismiss callback for a dialog shown by a TischeFragment: it tells the hosting activity that no
 * dialog is running any more, and type 0 also clears the fragment's session panel. The activity
 * cast is wrapped in a catch-all, so a detached fragment or another activity type does not stop
 * the rest of the dismiss handling.
 */
package app.ui;

import android.content.DialogInterface;

import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

public final class AuthDialogDismissListener
implements DialogInterface.OnDismissListener {
    public final int dismissType;
    public final TischeFragment owner;

    public AuthDialogDismissListener(TischeFragment tischeFragment, int type) {
        this.dismissType = type;
        this.owner = tischeFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Any type other than 0 only resets the running flag and leaves the session panel as it
        // is.
        switch (this.dismissType) {
            case 0: {
                TischeFragment fragment = this.owner;
                try {
                    ((MyFragmentActivityAuthentication)fragment.getActivity()).setDlgRunning(false);
                }
                catch (Exception exception) {
                }
                fragment.clearSessionPanel();
                return;
            }
            default: {
                try {
                    ((MyFragmentActivityAuthentication)this.owner.getActivity()).setDlgRunning(false);
                }
                catch (Exception exception) {
                }
                return;
            }
        }
    }
}
