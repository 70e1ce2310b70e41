package com.velralor.pos.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import app.dialogs.SearchDbDialog;
import app.logout.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Drives the app from its launcher to Tische; shared by StartTest and StartApp. */
public final class StartPath {
    static final String TABLE = "Tisch 7";
    private static ServiceController<OrderUpService> service;
    private static int startId;
    /** The launcher activity's controller, from the last launch. */
    static ActivityController<OrderUpActivity> launched;

    /** Starts the activity the manifest names for MAIN/LAUNCHER, as the home screen would. */
    public static OrderUpActivity launch() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID; the app hashes it into its installation id
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // as on a device, unbinding calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // the app binds its order service; Robolectric hands out the real service's binder
        service = Robolectric.buildService(OrderUpService.class).create();
        ComponentName svc = new ComponentName(app, OrderUpService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(svc, service.get().onBind(new Intent().setComponent(svc)));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(OrderUpActivity.class.getName(), found.get(0).activityInfo.name);
        launcher.setClassName(app, found.get(0).activityInfo.name);
        launched = Robolectric.buildActivity(OrderUpActivity.class, launcher).setup();
        OrderUpActivity act = launched.get();
        // Robolectric lists bound services among the started ones; a bind is no start command
        while (shadowOf(app).getNextStartedService() != null) ;
        settle(500);
        return act;
    }

    /** Presses the start button, which runs the licence check. */
    static void pressStart(OrderUpActivity act) {
        List<View> buttons = views(act.getWindow().getDecorView(), Button.class);
        buttons.get(0).performClick();
        settle(500);
    }

    /** From behind the licence check to Tische, with a PIN user and a table made in the back office. */
    public static FragmentActivity toTische(OrderUpActivity act, int pin) {
        return toTische(act, pin, null);
    }

    /** The same, with the cash book's start amount typed in the journal dialog. */
    static FragmentActivity toTische(OrderUpActivity act, int pin, String startAmount) {
        return toTische(act, pin, startAmount, TABLE);
    }

    /** The same, with these tables in the back office's room Saal. */
    static FragmentActivity toTische(OrderUpActivity act, int pin, String startAmount, String... tables) {
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(act.getApplicationContext());
        long user = admin.InsertBenutzer("Anna");
        admin.UpdateBenutzer(user, "Anna", pin, true, true, true, true, false, true, false, true, true, false,
                true, true, false, true, true, false, true, false, false, false, false, false, false, null, false); // 15th: credit notes and reopening (u_per_gutschrift)
        long saal = admin.InsertZielgruppen("Saal");
        for (String table : tables) admin.InsertZiel(table, 4, saal, 0);
        toPairing(act, startAmount);
        Intent tische = await("Tische started", () -> started(Tische.class));
        settle(0); // as on a device, the order service's start command (the pairing's starteservice) runs before Tische is created
        FragmentActivity screen = Robolectric.buildActivity(Tische.class, tische).setup().get();
        DialogFragment login = await("PIN dialog", () -> {
            DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AuthenticationDialog");
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        });
        int[] keys = {R.id.dlg_pin_bt_0, R.id.dlg_pin_bt_1, R.id.dlg_pin_bt_2, R.id.dlg_pin_bt_3, R.id.dlg_pin_bt_4,
                R.id.dlg_pin_bt_5, R.id.dlg_pin_bt_6, R.id.dlg_pin_bt_7, R.id.dlg_pin_bt_8, R.id.dlg_pin_bt_9};
        for (char c : String.format("%04d", pin).toCharArray()) {
            login.getDialog().findViewById(keys[c - '0']).performClick();
        }
        await("PIN accepted", () -> login.getDialog() == null || !login.getDialog().isShowing() ? true : null);
        settle(500);
        return screen;
    }

    /** The start's journal dialog confirmed (with the cash book's start amount, if given): the pairing screen the start opens. */
    static PairingActivity toPairing(OrderUpActivity act, String startAmount) {
        Button start = journalStart(act);
        if (startAmount != null)
            ((SearchDbDialog) act.getSupportFragmentManager().findFragmentByTag("SearchDBDialog")).cashbookInitField.setText(startAmount);
        start.performClick();
        Intent pairing = await("PairingActivity started", () -> started(PairingActivity.class));
        return Robolectric.buildActivity(PairingActivity.class, pairing).setup().get();
    }

    /** The start's journal dialog, opened by the server start: its start button, once it is ready. */
    static Button journalStart(OrderUpActivity act) {
        act.startServerMode();
        return await("journal dialog ready", () -> {
            DialogFragment d = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("SearchDBDialog");
            Button b = d == null || d.getDialog() == null ? null : ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            return b != null && b.isEnabled() && b.isShown() ? b : null;
        });
    }

    /** The app's process singletons outlive a test under Robolectric, their files don't: start as a new process. */
    private static void newProcess() {
        Object[][] statics = {{ServiceSupporter.class, "m_instance"}, {ServicePreferencesNew.class, "mPref"},
                {ServicePreferencesNew.class, "m_instance"}, {ServiceStatesDBOpenHelper.class, "mInstance"},
                {OrderUpDBLokalAdmin.class, "mInstance"}, {DatenbankzugriffLokalAdmin.class, "instance"},
                {DatenbankzugriffLokalAdmin.class, "mDb"}, {OrderUpService.class, "m_sdhlpr"}, {UserSession.class, "instance"},
                {com.velralor.pos.common.ScreenDimensions.class, "instance"}};
        try {
            for (Object[] f : statics) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Datenbankzugriff.destroySingleton();
        OrderUpActivity.processStarted = false;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, TextView.class)) {
            CharSequence t = ((TextView) v).getText();
            if (v.isShown() && t != null && t.length() > 0) out.add(t.toString());
        }
        return out;
    }

    private static List<View> views(View v, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    static Intent started(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Runs the main looper and the order service's start commands while background threads work. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (OrderUpService.class.getName().equals(i.getComponent().getClassName())) {
                    service.withIntent(i).startCommand(0, ++startId);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    static <T> T await(String what, Supplier<T> probe) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            T t = probe.get();
            if (t != null) return t;
            settle(100);
        }
        fail("timed out waiting for: " + what);
        return null;
    }
}
