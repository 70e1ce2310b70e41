/*
 * Cancel listener driven by mode: mode 0 dismisses the cancelled dialog, and any other mode only
 * clears orderup.mAddimatRelease without dismissing anything.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.velralor.pos.application.orderup;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;

    public DialogCancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i = mode;
        switch (i) {
            default:
                orderup.mAddimatRelease = false;
                break;
            case 0:
                dialogInterface.dismiss();
        }

    }
}
