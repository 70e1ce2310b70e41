package com.velralor.pos.sync;

import android.view.View;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sync status in the toolbar (MyFragmentActivity, SyncStatusUtils over WorkManager as the manifest initialises it). */
@RunWith(RobolectricTestRunner.class)
public class SyncStatusTest {
    /** WorkManager keeps its instance in statics: the tests after this one start as in a new process again. */
    @After
    public void endProcess() throws Exception {
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void tischeShowsTheIdleSyncStatus() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        UserSession.getInstance(PosTest.ctx).setUserId(PosTest.user(admin, "Anna", 1234));
        PosTest.transfer(admin);
        // the manifest's startup provider, as the system creates it with the process (Robolectric leaves that to the test)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.micropos.pos.androidx-startup");
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        // no sync work runs: the busy indicator the toolbar starts with is put away
        PosTest.await(() -> tische.findViewById(R.id.syncspin).getVisibility() == View.GONE);
    }
}
