package com.velralor.pos.backoffice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import app.menu.GangInputFragment;
import androidx.fragment.app.FragmentActivity;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.guimenu.MenuGangEingabeActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

/** The back-office tests' way in: a server with a PIN user and a table, Tische after the PIN. */
public final class BackOffice {
    /** The editors' menu items: add, save (menu 2131689479). */
    public static final int ADD = 2131363175, SAVE = 2131363177;
    static final int[] KEYS = {R.id.dlg_pin_bt_0, R.id.dlg_pin_bt_1, R.id.dlg_pin_bt_2, R.id.dlg_pin_bt_3, R.id.dlg_pin_bt_4,
            R.id.dlg_pin_bt_5, R.id.dlg_pin_bt_6, R.id.dlg_pin_bt_7, R.id.dlg_pin_bt_8, R.id.dlg_pin_bt_9};

    private BackOffice() { }

    /** Server, back office with user Anna (PIN 1234) and Tisch 7, transferred; Tische opened and logged in. */
    static FragmentActivity tische() throws Exception {
        return tische(admin -> { });
    }

    /** The same with more back-office rows made before the start. */
    public static FragmentActivity tische(java.util.function.Consumer<DatenbankzugriffLokalAdmin> more) throws Exception {
        PosTest.startServer(org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("test_pos.db").getPath());
        shadowOf(PosTest.ctx).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        admin.setKonfigValue("UID", "ATU12345678", null);
        admin.InsertRabatte("Normal", 0f);
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        admin.InsertStornogrund("Irrtum");
        admin.InsertErzeuger("Theke", 0, -1, null);
        more.accept(admin);
        PosTest.transfer(admin);
        FragmentActivity screen = Robolectric.buildActivity(Tische.class).setup().get();
        login(screen, 1234);
        return screen;
    }

    /** Tische's menu entry Einstellungen: the live data copied into the back office, then the menu. */
    public static ActivityController<MenuActivity> menu(FragmentActivity tische) {
        PosTest.menu(tische, R.id.action_einstellungen);
        Intent[] menu = new Intent[1];
        PosTest.await(() -> (menu[0] = started(MenuActivity.class)) != null);
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class, menu[0]).setup();
        PosTest.settle();
        return c;
    }

    /** Taps a menu button; single-pane, its editor activity starts over the menu. */
    public static <T extends Activity> ActivityController<T> editor(ActivityController<MenuActivity> menu, int button, Class<T> cls) {
        tap(menu, button);
        Intent i = started(cls);
        assertTrue(cls.getSimpleName(), i != null);
        menu.pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        PosTest.settle();
        return c;
    }

    /** A finger on the menu: it drags the list (up for lower entries, down for higher ones) until the button shows whole, then taps it. */
    public static void tap(ActivityController<MenuActivity> menu, int button) {
        tap(menu.get().findViewById(button));
    }

    /** The same for a view in a scrolling list (its parent's parent). */
    public static void tap(android.view.View b) {
        android.view.View list = (android.view.View) b.getParent().getParent();
        android.graphics.Rect seen = new android.graphics.Rect();
        for (long t = 0; !b.getGlobalVisibleRect(seen) || seen.height() < b.getHeight(); t += 2000) {
            int before = list.getScrollY();
            list.getGlobalVisibleRect(seen);
            float x = seen.exactCenterX(), y = seen.exactCenterY(), dy = (b.getTop() < before ? -1 : 1) * seen.height() / 3f;
            int[] act = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE,
                    android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
            float[] at = {y, y - dy / 4, y - dy / 2, y - dy, y - dy, y - dy}; // held still at the end: no fling
            for (int k = 0; k < 6; k++)
                list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300 * k, act[k], x, at[k], 0));
            PosTest.settle();
            assertTrue("list scrolls on", list.getScrollY() != before);
        }
        com.velralor.pos.order.OrderEntryTest.tap(b);
    }

    /** Courses made in the course editor, in this order; back to the menu. */
    public static void courses(ActivityController<MenuActivity> menu, String... names) {
        ActivityController<MenuGangEingabeActivity> courses = editor(menu, R.id.buttonGangEingabe, MenuGangEingabeActivity.class);
        for (String name : names) {
            shadowOf(courses.get()).clickMenuItem(ADD);
            ((GangInputFragment) courses.get().contentFragment).nameEdit.setText(name);
            shadowOf(courses.get()).clickMenuItem(SAVE);
        }
        close(courses, menu);
    }

    /** Leaves an editor: back to the menu. */
    public static void close(ActivityController<?> editor, ActivityController<MenuActivity> menu) {
        editor.pause().stop().destroy();
        menu.resume();
        PosTest.settle();
    }

    /** The menu's connect button: the back office goes into the live data and the menu closes. */
    public static void transfer(ActivityController<MenuActivity> menu) {
        tap(menu, R.id.buttonRefresh);
        PosTest.await(() -> menu.get().isFinishing());
    }

    /** A click on the table on Tische opens its order screen. */
    static com.velralor.pos.gui.Bestellung order(FragmentActivity tische, String table) {
        android.view.View button = tableButton(tische.getWindow().getDecorView(), table);
        assertTrue(table, button != null);
        ((android.view.ViewGroup) button).getChildAt(0).performClick();
        PosTest.settle();
        Intent i = started(com.velralor.pos.gui.Bestellung.class);
        assertTrue("order screen", i != null);
        return Robolectric.buildActivity(com.velralor.pos.gui.Bestellung.class, i).setup().get();
    }

    static android.view.View tableButton(android.view.View v, String table) {
        if (v instanceof com.velralor.pos.guihelper.TableButton && PosTest.texts(v).contains(table)) return v;
        for (int k = 0; v instanceof android.view.ViewGroup && k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            android.view.View b = tableButton(((android.view.ViewGroup) v).getChildAt(k), table);
            if (b != null) return b;
        }
        return null;
    }

    /** The products the order screen's product grids offer. */
    static java.util.List<String> offered(com.velralor.pos.gui.Bestellung screen) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (android.view.View v : PosTest.views(screen.getWindow().getDecorView(), R.id.Produktauswahl_Produktgruppe_list))
            if (v instanceof android.widget.GridView && ((android.widget.GridView) v).getAdapter() instanceof com.velralor.pos.guihelper.MyProdukteCursorListAdapter)
                for (int k = 0; k < ((android.widget.GridView) v).getCount(); k++)
                    out.addAll(PosTest.texts(((android.widget.GridView) v).getAdapter().getView(k, null, (android.widget.GridView) v)));
        return out;
    }

    /** Touches a spinner (its list is filled on touch) and selects the row showing text. */
    static void pick(android.widget.Spinner spinner, String text) {
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            android.view.View row = spinner.getAdapter().getView(i, null, spinner);
            if (PosTest.texts(row).contains(text)) { spinner.setSelection(i); PosTest.settle(); return; }
        }
        throw new AssertionError(text + " not offered");
    }

    /** Types the PIN into the screen's PIN dialog. */
    static void login(FragmentActivity screen, int pin) {
        PosTest.await(() -> dialog(screen, "AuthenticationDialog") != null);
        Dialog d = dialog(screen, "AuthenticationDialog");
        for (char c : String.format("%04d", pin).toCharArray()) d.findViewById(KEYS[c - '0']).performClick();
        PosTest.settle();
    }

    /** The showing dialog of the fragment with this tag, or null. */
    static Dialog dialog(FragmentActivity screen, String tag) {
        DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
    }

    /** The next activity started of this class (others started before it are passed over). */
    static Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(PosTest.ctx).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }
}
