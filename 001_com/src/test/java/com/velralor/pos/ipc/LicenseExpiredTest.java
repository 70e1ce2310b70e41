package com.velralor.pos.ipc;

import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.KeyEvent;
import com.velralor.pos.PosTest;
import com.velralor.pos.guiservice.LicenseExpiredActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence stop broadcast (as orderup sends it when the licence time runs out) opens LicenseExpiredActivity through LicenseExpired. */
@RunWith(RobolectricTestRunner.class)
public class LicenseExpiredTest {

    @Test
    public void licenceStopOpensExpiredScreen() throws Exception {
        PosTest.startServer(); // the node runs, no licence menu and no order screen shown
        PosTest.ctx.sendBroadcast(new Intent("com.velralor.license_expired").setPackage(PosTest.ctx.getPackageName()).putExtra("stop", true));
        settle();
        Intent started = shadowOf(PosTest.ctx).getNextStartedActivity();
        assertEquals(LicenseExpiredActivity.class.getName(), started.getComponent().getClassName());
        LicenseExpiredActivity screen = Robolectric.buildActivity(LicenseExpiredActivity.class, started).setup().get();
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null)); // back is swallowed: only its OK leaves it
    }
}
