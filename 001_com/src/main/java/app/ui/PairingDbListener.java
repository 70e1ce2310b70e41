package app.ui;

import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.shareddb.databasehelper.DBHelperEventListener;

import app.log.AppLog;

/**
 * Database helper events of a paired client: while the server's database is taken over the
 * progress dialog (dialog 1) stays; once it is usable the dialog goes and the orientation lock is
 * released.
 */
public final class PairingDbListener implements DBHelperEventListener {
    public final PairingCallback callback;

    public PairingDbListener(PairingCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean startdbcheck() {
        return true;
    }

    @Override
    public void onsqlcommandexecuted(Object obj) {
    }

    @Override
    public void dbisgettinglegal(boolean legal, String dbName) {
        AppLog.log("OrderUpActivity", "dbisgettinglegal: " + legal + ", db: " + dbName);
        final OrderUpActivity activity = callback.activity;
        activity.runOnUiThread(() -> {
            activity.removeDialog(1);
            OrientationLockHelper.doOrientationLock(activity, false);
        });
    }

    @Override
    public void dbisgettingillegal(String dbName) {
        AppLog.log("OrderUpActivity", "dbisgettingillegal, db: " + dbName);
    }
}
