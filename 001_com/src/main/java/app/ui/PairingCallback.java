/*
 * Receives the three pairing events of the order service and updates an OrderUpActivity to match.
 * A rejection tears down the pairing dialog and reports the reason, and for a version mismatch it
 * may ask whether to continue. A success shows a new progress message and hands the database
 * helper's events to a PairingDbListener. A found server is either paired at once or added to the
 * activity's selection lists, depending on the activity's staticCommunication flag.
 */
package app.ui;

import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogClickListener;
import app.dialogs.DialogClickListener2;
import app.log.AppLog;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.shareddb.fiscal.rksv.CRKSVCounterLastSig;
import com.velralor.shareddb.smartorderservice.PairingListener;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;

public final class PairingCallback implements PairingListener {
    public final ServicePreferencesNew preferences;
    public final boolean demoMode;
    public final OrderUpActivity activity;
    public final CRKSVCounterLastSig counter;

    public PairingCallback(OrderUpActivity act, ServicePreferencesNew preferences, boolean demoMode, CRKSVCounterLastSig counter) {
        activity = act;
        this.preferences = preferences;
        this.demoMode = demoMode;
        this.counter = counter;
    }

    @Override
    public void pairingabgelehnt(Object obj, int zaehler, String adrs) {
        OrderUpActivity actCont = activity;
        ServiceSupporter serviceSupport = ServiceSupporter.getinstance(activity.getApplicationContext());
        // The service is stopped only in static communication; dialog 1 is removed and orientation
        // unlocked for every rejection before the reason is checked.
        if (actCont.staticCommunication) {
            serviceSupport.stoppeservice();
        }
        activity.hostActivity.removeDialog(1);
        OrientationLockHelper.doOrientationLock(activity.hostActivity, false);
        // With a null obj nothing more happens, so no toast is shown and no address is recorded.
        if (obj != null) {
            Integer reason;
            try {
                reason = (Integer) obj;
            } catch (NumberFormatException nfe) {
                return;
            }
            // Reasons 1, 3 and 6 each get their own handling; any other value shows nothing.
            if (reason.equals(1)) {
                if (actCont.staticCommunication) {
                    final Toast toast = ToastHelper.makeText(actCont.activityContext, 2131953132, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (reason.equals(3)) {
                // interface version mismatch; a demo server may still be paired after confirmation
                String text = "falsche interface number: " + zaehler + ", my interface number: 170000244";
                AppLog.log("OrderUpActivity", text);
                // The preference is re-read here, so the comparison below uses the current setting
                // rather than a value cached on the activity.
                actCont.demoModeDisabled = PreferenceManager.getDefaultSharedPreferences(actCont.getApplicationContext()).getBoolean("pref_DisableDemoMode", false);
                text = "mDisableDemoMode: " + actCont.demoModeDisabled;
                AppLog.log("OrderUpActivity", text);
                // The reported number counts as compatible when it equals the local version, minus
                // 1000 unless demo mode is disabled; for example, a version of 5000 accepts 4000
                // with demo mode on and 5000 with it disabled.
                if (zaehler == this.preferences.getVersion(actCont.activityContext) - (actCont.demoModeDisabled ? 0 : 1000)) {
                    AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(actCont.activityContext, R.style.MyAlertDialogTheme);
                    // The dialog cannot be dismissed by back or outside touch, so one of the two
                    // buttons must be chosen.
                    alertDlgBuilder.setCancelable(false);
                    alertDlgBuilder.setTitle(2131953408);
                    alertDlgBuilder.setMessage(2131953406);
                    // The positive button is handed this callback with code 7, and the negative
                    // button uses DialogClickListener with code 20.
                    alertDlgBuilder.setPositiveButton(2131953407, new DialogClickListener2(this, 7));
                    alertDlgBuilder.setNegativeButton(2131953405, new DialogClickListener(20));
                    alertDlgBuilder.create().show();
                } else {
                    if (actCont.staticCommunication) {
                        final Toast toast = ToastHelper.makeText(actCont.activityContext, 2131953131, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (reason.equals(6)) {
                if (actCont.staticCommunication) {
                    final Toast toast = ToastHelper.makeText(actCont.activityContext, 2131953174, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            // Outside static communication the rejected address is marked true in dialogItemMap,
            // whatever the reason was.
            if (!actCont.staticCommunication) {
                if (adrs != null) {
                    actCont.dialogItemMap.put(adrs, true);
                }
            }
        }
    }

    @Override
    public void pairingok(int versinfo) {
        String nachricht = (String) activity.getResources().getText(2131953116);
        ProgressDialog progressDialog1 = activity.progressDialog;
        // The message is set only while a progress dialog exists on the activity.
        if (progressDialog1 != null) {
            progressDialog1.setMessage(nachricht);
        }
        // After pairing, database helper events go to a PairingDbListener that wraps this
        // callback.
        ServiceSupporter.getinstance(activity.getApplicationContext()).getdatabasehelper()
                .sethelpereventlistener(new PairingDbListener(this));
    }

    @Override
    public void servergefunden(String hostAddress, String localAddress) {
        int i = 0;
        OrderUpActivity actCont = activity;
        ArrayList<String> localAdapter = actCont.dialogItems;
        int count = localAdapter.size();
        // Linear scan for hostAddress in dialogItems; a server already listed is ignored, so
        // repeated discovery does not add duplicate rows.
        while (i < count) {
            String s = localAdapter.get(i);
            if (s.equals(hostAddress)) {
                return;
            }
            i = i + 1;
        }
        // A null localAddress discards the event, because there is no entry to show.
        if (localAddress != null) {
            // In static communication the first new server is paired at once if a client node
            // exists, dialog 2 is swapped for dialog 1, and the lists are never filled.
            if (actCont.staticCommunication) {
                ServiceSupporter serviceSupport = ServiceSupporter.getinstance(activity.getApplicationContext());
                if (serviceSupport.mBoundService.m_clientknoten != null) {
                    ServiceSupporter.getinstance(activity.getApplicationContext()).mBoundService.m_clientknoten
                            .serverpairen(hostAddress);

                    actCont.removeDialog(2);
                    actCont.showDialog(1, null);
                }
                return;
            }
            // Adding to both lists in the same step keeps the shown label and its host address at
            // the same index.
            actCont.dialogAdapter.add(localAddress);
            actCont.dialogItems.add(hostAddress);
        }
    }
}
