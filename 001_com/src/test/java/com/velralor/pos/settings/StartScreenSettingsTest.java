/*
 * Robolectric tests drive the start screen (OrderUpActivity) through the rows of its
 * StartScreenEinstellungenFragment, answer the dialogs those rows open, and check what ends up in
 * the default shared preferences, in row summaries and in started service intents. The helpers are
 * meant to be chained: open taps a row and returns the list of the screen or dialog it opened, a
 * second open taps a row inside that list, and choose picks a labelled entry. find digs the
 * dialogs' lists out of their view trees. Tests that build the activity directly first set
 * ANDROID_ID and register a bound OrderUpService.
 */
package com.velralor.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import app.dialogs.PasswordDialog;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.einstellungen.StartScreenEinstellungenFragment;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.pos.gui.StartPath;
import com.velralor.shareddb.fiscal.rksv.RKSVSignatureService;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import app.logout.UserSession;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start screen shows its settings; a backup folder picked there is stored for the backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenSettingsTest {
    @Test
    public void startScreenShowsItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID is put in place before the start screen is built.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ComponentName svc = new ComponentName(app, OrderUpService.class);
        // Binding OrderUpService hands back the binder of a really created service, so the
        // activity's bindService connects as it does on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(svc,
                Robolectric.buildService(OrderUpService.class).create().get().onBind(new Intent().setComponent(svc)));

        OrderUpActivity start = Robolectric.buildActivity(OrderUpActivity.class).setup().get();
        // Lets posted work finish before the fragment and its list are read.
        PosTest.settle();
        PreferenceFragment settings = (PreferenceFragment) start.getFragmentManager().findFragmentById(R.id.startscreen_settings);
        assertTrue(settings instanceof StartScreenEinstellungenFragment);
        ListView list = settings.getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Only adapter items that are Preferences give a title. The assertion message is the
        // collected list, so a failure shows which rows were present.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Preference) rows.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
        assertTrue(rows.toString(), rows.contains("Filesystem location") && rows.contains("Server / client"));

        // the backup folder is picked in the directory chooser and kept as the setting backup and restore read
        File backup = new File(Environment.getExternalStorageDirectory(), "backup");
        // mkdirs returns false for an existing folder, so this needs a fresh sandbox storage.
        assertTrue(backup.mkdirs());
        Preference location = settings.findPreference("pref_FilesystemLocation");
        // Items are matched by identity with the preference object; the tap opens the directory
        // chooser, which is then the latest dialog.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == location) list.performItemClick(null, i, i);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's folder list is the first ListView found in its decor view.
        ListView folders = (ListView) find(chooser.getWindow().getDecorView(), ListView.class);
        // The folder entry whose item equals "backup" is clicked, then OK confirms it.
        for (int i = 0; i < folders.getAdapter().getCount(); i++)
            if ("backup".equals(folders.getAdapter().getItem(i))) folders.performItemClick(null, i, i);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PosTest.settle();
        // Both the stored setting and the row summary must hold the absolute path.
        assertEquals(backup.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(app).getString("pref_FilesystemLocation", null));
        assertEquals(backup.getAbsolutePath(), location.getSummary());
    }

    /** With demo mode switched off in its config screen, the settings open anew and their RKSV signature unit and TSE device type are chosen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void demoModeOffRksvAndTseChosenOnPhone() {
        // The phone configuration's run of the shared flow.
        demoModeOffRksvAndTseChosen();
    }

    /**
     * The same flow at a tablet-sized mdpi configuration, so it is checked at both screen sizes.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void demoModeOffRksvAndTseChosenOnTablet() {
        demoModeOffRksvAndTseChosen();
    }

    private static void demoModeOffRksvAndTseChosen() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigFile.getInstance(app).set(ConfigFile.CONFIG_CLOUD_SUPPORT_DISABLED, "true"); // a till without the cloud sets its RKSV unit here
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ComponentName svc = new ComponentName(app, OrderUpService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(svc,
                Robolectric.buildService(OrderUpService.class).create().get().onBind(new Intent().setComponent(svc)));
        OrderUpActivity start = Robolectric.buildActivity(OrderUpActivity.class).setup().get();
        // With a null list the settings' own row is tapped; the returned list is the config
        // screen's, used once the password is accepted.
        ListView config = open(start, null, "pref_Config");
        PasswordDialog password = (PasswordDialog) start.getFragmentManager().findFragmentByTag("SystemFunctionPWDDialog");
        password.passwordField.setText("7AjcWN");
        ((androidx.appcompat.app.AlertDialog) password.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping the checkbox row inside the config screen switches it on; open returns null here
        // and the value is ignored.
        open(start, config, "pref_DisableDemoMode");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_DisableDemoMode", false));

        // the next start: the RKSV screen's signature unit A-Trust online opens its access data; the TSE's device type Swissbit WORM
        start = Robolectric.buildActivity(OrderUpActivity.class).setup().get();
        // The new activity's fragment; its preferences are checked below, after the restart.
        PreferenceFragment settings = (PreferenceFragment) start.getFragmentManager().findFragmentById(R.id.startscreen_settings);
        // The access data row starts disabled; choosing A-Trust online stores "2" and enables it.
        assertTrue(!settings.findPreference("pref_ConfigRKSV_Signaturerstellungseinheit_Zugang").isEnabled());
        // Inner open returns the RKSV screen's list, outer open taps the list preference inside it
        // and returns its dialog's entries.
        choose(open(start, open(start, null, "pref_RKSV"), "pref_ConfigRKSV_Signaturerstellungseinheit"), "A-Trust online");
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_ConfigRKSV_Signaturerstellungseinheit", null));
        assertTrue(settings.findPreference("pref_ConfigRKSV_Signaturerstellungseinheit_Zugang").isEnabled());
        ((PreferenceScreen) settings.findPreference("pref_RKSV")).getDialog().dismiss();
        // With the RKSV screen dismissed, the TSE screen is opened from the main list in the same
        // way.
        choose(open(start, open(start, null, "pref_TSE"), "pref_TSE_DeviceType"), "Swissbit WORM");
        PosTest.settle();
        // The chosen device type is read back through OdooLogin and also shown as the row summary.
        assertEquals("1", OdooLogin.getTSEDeviceType(app));
        assertEquals("1", settings.findPreference("pref_TSE_DeviceType").getSummary());
    }

    /** RKSV screen -> AES key: a key of the wrong length is refused with its message; a generated one is stored and handed to the signature service with the next start's receipts. */
    @Test
    public void generatedAesKeyReachesTheSignatureService() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigFile.getInstance(app).set(ConfigFile.CONFIG_CLOUD_SUPPORT_DISABLED, "true"); // a till without the cloud sets its RKSV key here
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_DisableDemoMode", true).putBoolean("pref_RKSVActivate", true).commit();
        // The demo mode and RKSV flags are committed before launch, so the RKSV screen opens in
        // that state.
        OrderUpActivity start = StartPath.launch();
        open(start, open(start, null, "pref_RKSV"), "pref_ConfigRKSV_AES");
        Dialog dlg = ((DialogPreference) ((PreferenceFragment) start.getFragmentManager().findFragmentById(R.id.startscreen_settings)).findPreference("pref_ConfigRKSV_AES")).getDialog();
        FormEditText key = dlg.findViewById(R.id.et_aes);
        // A seven-character key: OK leaves the dialog showing, with the length error on the field.
        key.setText("zu-kurz");
        ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.pref_rksv_error_message_generate_aes_key_invalid_length), String.valueOf(key.getError()));
        assertTrue(dlg.isShowing());
        // The generate button fills the field; that text is what must reach the signature service.
        dlg.findViewById(R.id.btn_generate_aes).performClick();
        String generated = key.getText().toString();
        ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(generated.length() == 44 && !dlg.isShowing());
        // the next start, a receipt paid: the signature service is started with the key
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(app);
        // The product, the payment type "Bar" and the discount "Normal" are inserted into the
        // reset admin data before Tische is entered.
        long suppe = PosTest.product(admin, "Suppe", 4.5f), bar = admin.InsertBezahlart("Bar"), normal = admin.InsertRabatte("Normal", 0f);
        StartPath.toTische(start, 1234);
        PosTest.helper = OrderUpService.m_sdhlpr; // the journal the start opened
        Datenbankzugriff db = Datenbankzugriff.getInstance(app);
        db.HinzufuegenProdukte(suppe, null, null, 0, null, false, null, bar, normal, 1, null, 0, 0);
        // The order goes to the first ziel row, booked for the session's user.
        db.NeueBestellTransaktionAbschliessen(Long.parseLong(PosTest.query("SELECT _id FROM ziel").get(0)), 0, 0, new History(), false, false, 0L, UserSession.getInstance(app).userId, null, null, false, true, null, 0L);
        Intent[] sign = new Intent[1];
        // Started service intents are drained until the RKSVSignatureService one turns up; the
        // one-element array carries it out of the lambda.
        PosTest.await(() -> {
            for (Intent i; sign[0] == null && (i = shadowOf(app).getNextStartedService()) != null; )
                if (RKSVSignatureService.class.getName().equals(i.getComponent().getClassName())) sign[0] = i;
            return sign[0] != null;
        });
        // The intent's SigAESKey extra must equal the generated key.
        assertEquals(generated, sign[0].getStringExtra("SigAESKey"));
    }

    /** Taps the preference's row in the list (the settings' own when null), scrolled to; the list of the screen or dialog it opens. */
    private static ListView open(OrderUpActivity start, ListView list, String key) {
        PosTest.settle();
        PreferenceFragment settings = (PreferenceFragment) start.getFragmentManager().findFragmentById(R.id.startscreen_settings);
        // A null list falls back to the settings fragment's own list.
        if (list == null) list = settings.getView().findViewById(android.R.id.list);
        Preference p = settings.findPreference(key);
        // Rows are matched by identity; setSelection scrolls to the row before it is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == p) {
                list.setSelection(i);
                list.performItemClick(null, i, i);
            }
        PosTest.settle();
        // Only PreferenceScreen and ListPreference rows give a dialog here; any other row type
        // yields null.
        Dialog shown = p instanceof PreferenceScreen ? ((PreferenceScreen) p).getDialog() : p instanceof ListPreference ? ((ListPreference) p).getDialog() : null;
        return shown == null ? null : (ListView) find(shown.getWindow().getDecorView(), ListView.class);
    }

    /** Taps the entry with the label in a list preference's dialog. */
    private static void choose(ListView entries, String label) {
        // Every entry whose String.valueOf equals the label is clicked, so duplicate labels are
        // each tapped.
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(entries.getAdapter().getItem(i)))) entries.performItemClick(null, i, i);
        PosTest.settle();
    }

    /**
     * Depth-first search that returns v itself when it matches, otherwise the first match among
     * its children in order.
     */
    private static View find(View v, Class<?> type) {
        // The loop runs only while v doesn't match and is a ViewGroup. A plain view that doesn't
        // match falls straight through to null.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) ? v : null;
    }
}
