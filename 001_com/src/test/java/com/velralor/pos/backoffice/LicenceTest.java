package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.content.Intent;
import android.widget.TextView;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.guimenu.MenuLizensEingabeActivity;
import com.velralor.pos.guiservice.LicenseExpiredActivity;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: behind Tische the licence runs out, its screen leads to the licence menu, and no licence is granted there. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Test
    public void licenceMenuRefusesWithoutAPaidLicence() throws Exception {
        BackOffice.tische();
        PosTest.ctx.sendBroadcast(new Intent("com.velralor.license_expired").putExtra("stop", true).setPackage(PosTest.ctx.getPackageName()));
        PosTest.settle();
        Intent expired = BackOffice.started(LicenseExpiredActivity.class);
        assertTrue("licence expired screen", expired != null);
        LicenseExpiredActivity screen = Robolectric.buildActivity(LicenseExpiredActivity.class, expired).setup().get();
        screen.findViewById(R.id.btnOK).performClick();
        Intent menu = BackOffice.started(MenuLizensEingabeActivity.class);
        MenuLizensEingabeActivity act = Robolectric.buildActivity(MenuLizensEingabeActivity.class, menu).setup().get();
        // the licence time is asked of the time servers first (setting pref_SntpServers, none here): the menu refuses
        String refusal = act.getString(R.string.registration_http_error_1);
        PosTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().endsWith(": " + refusal));
        // no licence offered or granted
        assertEquals(null, act.lizensFragment.getListAdapter());
        assertEquals(0, ((orderup) PosTest.ctx).getLicenseTime());
        assertFalse(((orderup) PosTest.ctx).getIntLicenseStatus());
    }
}
