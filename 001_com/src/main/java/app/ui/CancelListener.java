/*
 * Runs one of four actions when a dialog is cancelled, chosen by the mode given at construction,
 * with the stored target cast to the type that action needs. Mode 0 re-enables the activity's main
 * button. Modes 1 and 2 stop the shared service, remove dialog 1 or 2 and release the orientation
 * lock. Any other mode reloads the filter of a PaymentCancelFragment into its dauswahl field.
 */
package app.ui;

import android.content.DialogInterface;

import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.shareddb.support.ServiceSupporter;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final int mode;
    /**
     * Must be an OrderUpActivity for modes 0 to 2 and a PaymentCancelFragment for any other mode,
     * or the cast in onCancel throws ClassCastException.
     */
    public final Object target;

    public CancelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface d) {
        final boolean isDialog = mode == 0;
        Object obj = target;

        if (isDialog) {
            boolean processStarted = OrderUpActivity.processStarted;
            ((OrderUpActivity) obj).setMainButtonEnabled(true);
        } else if (mode == 1) {
            OrderUpActivity outer = (OrderUpActivity) obj;
            ServiceSupporter.getinstance(((OrderUpActivity) obj).getApplicationContext()).stoppeservice();
            outer.removeDialog(1);
            OrientationLockHelper.doOrientationLock(outer.hostActivity, false);
        } else if (mode == 2) {
            // Mode 2 does the same work as mode 1, but stops the service last instead of first.
            OrderUpActivity outer = (OrderUpActivity) obj;
            outer.removeDialog(2);
            OrientationLockHelper.doOrientationLock(outer.hostActivity, false);
            ServiceSupporter.getinstance(outer.getApplicationContext()).stoppeservice();
        } else {
            ((PaymentCancelFragment) obj).dauswahl = ((PaymentCancelFragment) obj).loadFilter();
        }
    }
}
