package com.branovex.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.branovex.core.support.OUser;

/**
 * The service the Android SyncManager binds for one authority; it hands out the sync adapter of
 * the subclass and lets it adjust each run in performDataSync.
 */
public abstract class OSyncService extends Service {
    private static final Object sLock = new Object();
    private OSyncAdapter mAdapter = null;

    public abstract OSyncAdapter getSyncAdapter(OSyncService service, android.content.Context context);

    /** Called at the start of each run, before the records are synced. */
    public abstract void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user);

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sLock) {
            if (mAdapter == null) {
                mAdapter = getSyncAdapter(this, getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAdapter.getSyncAdapterBinder();
    }
}
