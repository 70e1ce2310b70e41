/*
 * Drives the back office through Robolectric to check that a happy-hour window changes a product's
 * live price. The first test seeds a beer, creates a window in the happy-hour editor and gives the
 * beer a window price. It then transfers the data and fires the two alarms the window armed,
 * checking the price after each. The steps depend on their order: the window's id is read only
 * after it is saved, and the price query only reads transferred data. The second test checks the
 * product editor's refusal when its list holds no product.
 */
package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import app.menu.HappyHourFragment;
import app.menu.ProductFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.alarmmanager.ChangeHappyHourService;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.guimenu.MenuHappyhourEingabeActivity;
import com.velralor.pos.guimenu.MenuProduktEingabeActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** A happy-hour window set in the back office gives its price inside the window and the normal one after it. */
@RunWith(RobolectricTestRunner.class)
public class HappyHourTest {
    @Test
    public void windowChangesThePriceInsideItAndNotAfter() throws Exception {
        // One-element array, so the lambda passed to BackOffice.tische, which cannot assign a
        // local variable, can hand the new product id back out.
        long[] beer = new long[1];
        FragmentActivity tische = BackOffice.tische(admin -> {
            beer[0] = PosTest.product(admin, "Bier", 4.0f);
            // The update gives the beer a group and a producer; the remaining flags and nulls are
            // passed as the admin method's signature takes them.
            admin.UpdateProdukt(beer[0], "Bier", "Bier", 4.0f, admin.InsertProduktgruppe("Getraenke", 20f), admin.InsertErzeuger("Schank", 0, -1, null),
                    true, 20f, false, false, false, null, null, null, false, null, null, 0, null, false);
        });
        ActivityController<MenuActivity> menu = BackOffice.menu(tische);

        ActivityController<MenuHappyhourEingabeActivity> hours = BackOffice.editor(menu, R.id.buttonHappyHourStammdaten, MenuHappyhourEingabeActivity.class);
        HappyHourFragment h = (HappyHourFragment) hours.get().contentFragment;
        // ADD starts a new entry; the fields set next belong to it only because they come between
        // ADD and the SAVE click.
        shadowOf(hours.get()).clickMenuItem(BackOffice.ADD);
        h.nameEdit.setText("Abend");
        h.fromView.setText("10:00");
        h.toView.setText("11:00");
        // Every day box is checked so the window applies on whatever weekday the test runs.
        for (android.widget.CheckBox day : h.dayBoxes) day.setChecked(true);
        shadowOf(hours.get()).clickMenuItem(BackOffice.SAVE);
        // actID is read after SAVE and used as the window's id when the beer's happy-hour price is
        // linked to it below.
        long hh = h.listAdapter.actID;
        BackOffice.close(hours, menu);
        // the beer's happy-hour price, as the product editor's happy-hour dialog sets it
        DatenbankzugriffLokalAdmin.getInstance(PosTest.ctx).setProduktHappHour(beer[0], 2.5f, hh);
        // The offered query reads the transferred data, so the price checks come after the
        // transfer; before any alarm the beer shows its normal price.
        BackOffice.transfer(menu);
        String offered = "SELECT p_preis FROM produkte WHERE p_name='Bier' AND p_aktiv=3";
        // PosTest.query returns the stored 4.0 as "4" and 2.5 as "2.5", which is the form every
        // price assertion here uses.
        assertEquals(List.of("4"), PosTest.query(offered));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) PosTest.ctx.getSystemService(Context.ALARM_SERVICE));
        // the alarms armed for the window, delivered at their times
        fire(alarms.getNextScheduledAlarm()); // 10:00
        assertEquals(List.of("2.5"), PosTest.query(offered));
        fire(alarms.getNextScheduledAlarm()); // 11:00
        assertEquals(List.of("4"), PosTest.query(offered));
    }

    /** The product editor's happy-hour button with no product in its list shows the editor's message and no dialog. */
    @Test
    public void happyHourWithoutProductShowsTheMessage() throws Exception {
        // The blank back office has no products, so the happy-hour button has none to open its
        // dialog for.
        ActivityController<MenuActivity> menu = BackOffice.menu(BackOffice.tische());
        ActivityController<MenuProduktEingabeActivity> products = BackOffice.editor(menu, R.id.buttonProduktEingabe, MenuProduktEingabeActivity.class);
        BackOffice.tap(((ProductFragment) products.get().contentFragment).happyHourButton);
        assertEquals(products.get().getString(R.string.HHI_ErrorProdKey), ShadowToast.getTextOfLatestToast());
        // Looking up the dialog's tag shows that only the toast appeared and no dialog was added.
        assertNull(products.get().getSupportFragmentManager().findFragmentByTag("MenuHappyHourDlg"));
    }

    /** Delivers the alarm to its receiver and runs the service it starts. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent delivers the broadcast; settle lets the receiver run and queue
        // its service start.
        alarm.operation.send();
        PosTest.settle();
        Intent i;
        // Other services may have been started as well, so the loop takes started services off the
        // queue until it reaches the happy-hour service.
        do i = shadowOf(PosTest.ctx).getNextStartedService();
        while (!ChangeHappyHourService.class.getName().equals(i.getComponent().getClassName()));
        // The service is built and onHandleIntent is called directly on the test thread, so the
        // price change is done before the next settle returns.
        Robolectric.buildService(ChangeHappyHourService.class, i).create().get().onHandleIntent(i);
        PosTest.settle();
    }
}
