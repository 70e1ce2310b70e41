/*
 * Reacts to the closing of an order fragment dialog. It clears the activity's dialog-running flag
 * and, when built with notify set to true, disconnects the fragment's scale if one is attached.
 */
package app.ui;

import android.content.DialogInterface;

import com.velralor.sunmis2scalelib.SunmiS2Scale;

import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

/**
 * Handles dialog dismiss for the order fragment; optionally disconnects the scale.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final boolean notifyOnDismiss;
    public final OrderFragment fragment;

    public DialogDismissListener(OrderFragment orderFragment, boolean notify) {
        this.fragment = orderFragment;
        this.notifyOnDismiss = notify;
    }
    @Override
    public final void onDismiss(DialogInterface dlg) {
        OrderFragment fragment = this.fragment;
        // Any failure here, such as the activity not being a MyFragmentActivityAuthentication, is
        // swallowed so the scale step still runs.
        try {
            ((MyFragmentActivityAuthentication) fragment.getActivity()).setDlgRunning(false);
        } catch (Exception e) {
        }
        if (notifyOnDismiss) {
            SunmiS2Scale scale = fragment.mSunmiS2Scale;
            if (scale != null) {
                // disconnect for scale
                scale.disconnect();
            }
        }
    }
}
