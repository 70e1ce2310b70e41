/*
 * Handles the continue button of the dialog shown after a crash is detected. It logs the click,
 * cancels the dialog and lets the activity resume with the stored service supporter and both
 * flags. When clientCancel is true, it then sets the clientCancelAfterCrash preference to false.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.shareddb.support.ServiceSupporter;

import app.log.AppLog;

public final class CrashContinueListener implements DialogInterface.OnClickListener {
    public final OrderUpActivity activity;
    public final boolean reopen;
    public final boolean clientCancel;
    public final ServiceSupporter supporter;
    public final SharedPreferences prefs;

    public CrashContinueListener(OrderUpActivity act, ServiceSupporter srvSup, boolean reopen, boolean clientCancel, SharedPreferences prefs) {
        activity = act;
        supporter = srvSup;
        this.reopen = reopen;
        this.clientCancel = clientCancel;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        AppLog.log("OrderUpActivity", "checkAppCrash() Dialog: Fortfahren geklickt");
        d.cancel();
        boolean processStarted = OrderUpActivity.processStarted;
        // Resuming comes before the preference is reset, so resumeAfterCrash still receives the
        // clientCancel value given at construction.
        activity.resumeAfterCrash(supporter, reopen, clientCancel);
        if (clientCancel) {
            // commit writes the change synchronously; the preference is touched only when
            // clientCancel was true.
            prefs.edit().putBoolean("clientCancelAfterCrash", false).commit();
        }
    }
}
