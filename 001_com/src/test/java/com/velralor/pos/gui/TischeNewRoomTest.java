package com.velralor.pos.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.menu.BaseMenuListFragment;
import app.menu.ZielEingabeFragment;

import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.backoffice.BackOffice;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.guimenu.MenuGeraeteEingabeActivity;
import com.velralor.pos.guimenu.MenuZielEingabeActivity;
import com.velralor.pos.guimenu.MenuZielgruppenEingabeActivity;
import com.velralor.pos.order.OrderEntryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** On a phone, a room with two tables made in the back office and connected while Tische runs: Tische stays, the room's page is reached by a swipe and its table opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TischeNewRoomTest {
    @Test
    public void roomConnectedWhileTischeRunsIsReachedByASwipe() throws Exception {
        OrderUpActivity act = StartPath.launch();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(act.getApplicationContext());
        PosTest.user(admin, "Anna", 1234); // may open the back office
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        admin.setKonfigValue("UID", "ATU12345678", null); // what Connect asks for besides the device's name
        admin.InsertRabatte("Normal", 0f);
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        admin.InsertStornogrund("Irrtum");
        StartPath.toPairing(act, null);
        Intent start = StartPath.await("Tische started", () -> StartPath.started(Tische.class));
        StartPath.settle(0);
        ActivityController<Tische> tische = Robolectric.buildActivity(Tische.class, start).setup();
        DialogFragment login = StartPath.await("PIN dialog", () -> {
            DialogFragment d = (DialogFragment) tische.get().getSupportFragmentManager().findFragmentByTag("AuthenticationDialog");
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        });
        for (int key : new int[]{R.id.dlg_pin_bt_1, R.id.dlg_pin_bt_2, R.id.dlg_pin_bt_3, R.id.dlg_pin_bt_4})
            login.getDialog().findViewById(key).performClick();
        StartPath.settle(500);
        PosTest.ctx = (android.app.Application) act.getApplicationContext();

        // the back office over Tische, which stops behind it as on a device
        ActivityController<MenuActivity> menu = BackOffice.menu(tische.get());
        tische.pause().stop();
        ActivityController<MenuGeraeteEingabeActivity> devices = BackOffice.editor(menu, R.id.buttonGeraeteEingabe, MenuGeraeteEingabeActivity.class);
        save(devices, "Kasse"); // this device, written at the pairing without a name
        BackOffice.close(devices, menu);
        ActivityController<MenuZielgruppenEingabeActivity> rooms = BackOffice.editor(menu, R.id.buttonGruppenEingabe, MenuZielgruppenEingabeActivity.class);
        shadowOf(rooms.get()).clickMenuItem(BackOffice.ADD);
        save(rooms, "Terrasse");
        BackOffice.close(rooms, menu);
        ActivityController<MenuZielEingabeActivity> tables = BackOffice.editor(menu, R.id.buttonZielEingabe, MenuZielEingabeActivity.class);
        for (String table : new String[]{"Tisch 8", "Tisch 9"}) {
            shadowOf(tables.get()).clickMenuItem(BackOffice.ADD);
            PosTest.settle();
            pick(((ZielEingabeFragment) tables.get().contentFragment).zielgruppeSpinner, "Terrasse");
            save(tables, table);
        }
        BackOffice.close(tables, menu);
        BackOffice.transfer(menu);
        menu.pause().stop().destroy();
        tische.restart().resume();
        StartPath.settle(1000);

        // Tische runs on: the new room's page after a swipe, its table opens the order screen
        ViewPager pager = tische.get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        BackOffice.tap(OrderEntryTest.find(tische.get().getWindow().getDecorView(), "Tisch 8"));
        assertEquals("Tisch 8", StartPath.started(Bestellung.class).getBundleExtra("ziel").getString("ziel_name"));
    }

    /** The editor's form named and saved. */
    private static void save(ActivityController<? extends app.menu.SubMenuActivity> editor, String name) {
        ((BaseMenuListFragment) editor.get().contentFragment).nameEdit.setText(name);
        shadowOf(editor.get()).clickMenuItem(BackOffice.SAVE);
        PosTest.settle();
    }

    /** Touches a spinner (its list is filled on touch) and selects the row showing text. */
    private static void pick(Spinner spinner, String text) {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++)
            if (PosTest.texts(spinner.getAdapter().getView(i, null, spinner)).contains(text)) { spinner.setSelection(i); PosTest.settle(); return; }
        throw new AssertionError(text + " not offered");
    }

    /** A finger's swipe to the left across the view, through the window's touch dispatch. */
    private static void swipeLeft(View v) {
        Rect seen = new Rect();
        v.getGlobalVisibleRect(seen);
        for (int i = 0; i <= 4; i++)
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, seen.right - seen.width() * (0.1f + 0.2f * i), seen.exactCenterY(), 0));
        StartPath.settle(500);
    }
}
