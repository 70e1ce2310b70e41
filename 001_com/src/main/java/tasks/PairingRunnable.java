package tasks;

import com.velralor.pos.guiservice.PairingActivity;

/**
 * Main-thread end of a client pairing (0: known device, 1: new device): closes the pairing screen
 * and its notification.
 */
public final class PairingRunnable implements Runnable {
    private final PairingActivity activity;
    private final int variant;

    public PairingRunnable(PairingActivity activity, int variant) {
        this.activity = activity;
        this.variant = variant;
    }

    @Override
    public void run() {
        activity.leaveActivity(true);
    }
}
