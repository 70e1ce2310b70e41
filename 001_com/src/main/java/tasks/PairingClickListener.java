package tasks;

import android.view.View;

import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.shareddb.support.ServiceSupporter;

/**
 * Buttons of the pairing screen. 0 (OK) goes on without a station: a server starts, a client is
 * paired (an unknown one after the new-device dialog). 1 (cancel) rejects the client and closes.
 */
public final class PairingClickListener implements View.OnClickListener {
    private final PairingActivity activity;
    private final int variant;

    public PairingClickListener(PairingActivity activity, int variant) {
        this.activity = activity;
        this.variant = variant;
    }

    @Override
    public void onClick(View view) {
        if (activity.busy) return;
        if (variant == 0) {
            if (activity.isServer)
                activity.startServer(0, activity.deviceName);
            else if (activity.database.existGeraet(activity.identifier) == null)
                activity.showNewDeviceDialog(0);
            else
                activity.runInBackground(new TimeRunnable(activity, 0, 2), new PairingRunnable(activity, 0));
        } else {
            ServiceSupporter.getinstance(activity.getApplicationContext()).mBoundService.m_serverknoten.pairingablehnen(activity.identifier, 0);
            activity.leaveActivity(true);
        }
    }
}
