package tasks;

import android.content.ContentValues;

import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;

/**
 * Steps of a station choice in PairingActivity. Mode 0 (background): the server device takes the
 * station. Mode 1 (main thread): the server starts with it. Mode 2 (background): a known client
 * takes the station and its pairing is confirmed.
 */
public final class TimeRunnable implements Runnable {
    private final PairingActivity activity;
    private final long ausgabestelleID;
    private final int mode;

    public TimeRunnable(PairingActivity activity, long ausgabestelleID, int mode) {
        this.activity = activity;
        this.ausgabestelleID = ausgabestelleID;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                assign(activity, ausgabestelleID,
                        activity.database.AddGeraet(activity.identifier, activity.deviceName, null, null, null, null, null));
                break;
            case 1:
                activity.startServer(ausgabestelleID, activity.deviceName);
                break;
            default:
                assign(activity, ausgabestelleID, activity.database.AddGeraet(activity.identifier, null, null, null, null, null, null));
                pairingOk(activity);
                break;
        }
    }

    /** Writes the device as the one of the station; ids of 0 or below change nothing. */
    static void assign(PairingActivity activity, long ausgabestelleID, long geraetId) {
        if (ausgabestelleID <= 0 || geraetId <= 0) return;
        try {
            SharedSQLiteDatabase db = activity.database.getSharedDB();
            db.startcommandsequence();
            ContentValues cv = new ContentValues();
            cv.put("_e_geraete_id", geraetId);
            db.update("erzeugerstandort", cv, "_id=?", new String[]{String.valueOf(ausgabestelleID)});
            db.closecomandsequence(null, new ArrayList<>());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void pairingOk(PairingActivity activity) {
        ServiceSupporter.getinstance(activity.getApplicationContext()).mBoundService.m_serverknoten.pairingok(activity.identifier);
    }
}
