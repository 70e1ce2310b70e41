package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import androidx.fragment.app.FragmentActivity;
import app.logout.UserSession;
import app.menu.MaskedFieldFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.guimenu.MenuBenutzerEingabeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A user made in the back office logs in on Tische with its PIN after the transfer; the form shows a picked user's stored rights. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Test
    public void userMadeInBackOfficeLogsInWithItsPin() throws Exception {
        FragmentActivity tische = BackOffice.tische();
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);

        ActivityController<MenuBenutzerEingabeActivity> users = BackOffice.editor(menu, R.id.buttonBenutzerStammdaten, MenuBenutzerEingabeActivity.class);
        MaskedFieldFragment u = (MaskedFieldFragment) users.get().contentFragment;
        shadowOf(users.get()).clickMenuItem(BackOffice.ADD);
        u.nameEdit.setText("Berta");
        u.pinField.setText("5678");
        u.permissionBoxes[3].setChecked(true); // ordering
        shadowOf(users.get()).clickMenuItem(BackOffice.SAVE);
        PosTest.settle();
        assertEquals("Anna 11111111111111111110000", pick(u, 0)); // the form shows the picked row's stored rights
        assertEquals("Berta 00010000000000000000000", pick(u, 1));
        BackOffice.close(users, menu);
        BackOffice.transfer(menu);

        UserSession.destroyInstance(PosTest.ctx); // logged off as the logout dialog does: Tische asks for a PIN
        FragmentActivity again = Robolectric.buildActivity(Tische.class).setup().get();
        BackOffice.login(again, 5678);
        assertEquals(PosTest.query("SELECT _id FROM user WHERE u_name='Berta'").get(0),
                String.valueOf(UserSession.getInstance(PosTest.ctx).userId));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Berta"));
    }

    /** Taps the list's row as the user does; the form's name and rights (ticked 1) in their order. */
    static String pick(MaskedFieldFragment u, int row) {
        u.listView.performItemClick(u.listView.getChildAt(row), row, u.listView.getItemIdAtPosition(row));
        PosTest.settle();
        StringBuilder s = new StringBuilder(u.nameEdit.getText() + " ");
        for (android.widget.CheckBox box : u.permissionBoxes) s.append(box.isChecked() ? '1' : '0');
        return s.toString();
    }
}
