package com.velralor.pos.closing;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import androidx.fragment.app.DialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.order.OrderEntryTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging out in Tische's drawer brings back the PIN prompt, and another waiter's PIN logs in. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void logoutShowsPinPromptAndOtherUserLogsIn() throws Exception {
        Day.twoPaidTables();
        UserSession.getInstance(PosTest.ctx).setUserId(0);
        Tische tische = Day.tische();
        pin(tische, 1234);
        assertEquals(Day.anna, UserSession.getInstance(PosTest.ctx).userId);

        tische.drawerFragment.getView().findViewById(R.id.drawer_btnChangeCloudConfig).performClick();
        settle();
        assertEquals(0, UserSession.getInstance(PosTest.ctx).userId);
        pin(tische, 5678);
        assertEquals(Day.bob, UserSession.getInstance(PosTest.ctx).userId);
    }

    /** Types the PIN on the PIN prompt, which must be showing, and waits until it closes. */
    private static void pin(Tische tische, int pin) {
        DialogFragment login = (DialogFragment) tische.getSupportFragmentManager().findFragmentByTag("AuthenticationDialog");
        await(() -> login.getDialog() != null && login.getDialog().isShowing());
        int[] keys = {R.id.dlg_pin_bt_0, R.id.dlg_pin_bt_1, R.id.dlg_pin_bt_2, R.id.dlg_pin_bt_3, R.id.dlg_pin_bt_4,
                R.id.dlg_pin_bt_5, R.id.dlg_pin_bt_6, R.id.dlg_pin_bt_7, R.id.dlg_pin_bt_8, R.id.dlg_pin_bt_9};
        for (char c : String.valueOf(pin).toCharArray()) OrderEntryTest.tap(login.getDialog().findViewById(keys[c - '0'])); // the keys as the pad shows them
        await(() -> login.getDialog() == null || !login.getDialog().isShowing());
    }
}
