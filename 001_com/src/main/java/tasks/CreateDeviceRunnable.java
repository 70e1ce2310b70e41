/*
 * Runs three steps in order on the calling thread. AddGeraet stores the device and returns its id,
 * TimeRunnable.assign writes that id to the station row, and TimeRunnable.pairingOk reports the
 * pairing to the server node.
 */
package tasks;

import com.velralor.pos.guiservice.PairingActivity;

/**
 * Background step after the new-device dialog: stores the client device with the chosen values,
 * gives it the station and confirms its pairing.
 */
public final class CreateDeviceRunnable implements Runnable {
    private final PairingActivity activity;
    private final long ausgabestelleID;
    private final String deviceName;
    private final int mode;
    private final int timeout;
    private final boolean lagerort;
    private final int deviceType;
    private final long zielID;

    public CreateDeviceRunnable(PairingActivity activity, long ausgabestelleID, String deviceName, int mode, int timeout,
                                boolean lagerort, int deviceType, long zielID) {
        this.activity = activity;
        this.ausgabestelleID = ausgabestelleID;
        this.deviceName = deviceName;
        this.mode = mode;
        this.timeout = timeout;
        this.lagerort = lagerort;
        this.deviceType = deviceType;
        this.zielID = zielID;
    }

    @Override
    public void run() {
        // All the dialog values are stored here, whereas TimeRunnable's client path passes only
        // the identifier.
        long geraetId = activity.database.AddGeraet(activity.identifier, deviceName, mode, timeout, lagerort, deviceType, zielID);
        // Nothing is written when the station id or the returned device id is 0 or below, but
        // pairingOk still runs.
        TimeRunnable.assign(activity, ausgabestelleID, geraetId);
        TimeRunnable.pairingOk(activity);
    }
}
