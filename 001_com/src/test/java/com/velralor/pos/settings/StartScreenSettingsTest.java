package com.velralor.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.einstellungen.StartScreenEinstellungenFragment;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start screen shows its settings; a backup folder picked there is stored for the backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenSettingsTest {
    @Test
    public void startScreenShowsItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ComponentName svc = new ComponentName(app, OrderUpService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(svc,
                Robolectric.buildService(OrderUpService.class).create().get().onBind(new Intent().setComponent(svc)));

        OrderUpActivity start = Robolectric.buildActivity(OrderUpActivity.class).setup().get();
        PosTest.settle();
        PreferenceFragment settings = (PreferenceFragment) start.getFragmentManager().findFragmentById(R.id.startscreen_settings);
        assertTrue(settings instanceof StartScreenEinstellungenFragment);
        ListView list = settings.getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Preference) rows.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
        assertTrue(rows.toString(), rows.contains("Filesystem location") && rows.contains("Server / client"));

        // the backup folder is picked in the directory chooser and kept as the setting backup and restore read
        File backup = new File(Environment.getExternalStorageDirectory(), "backup");
        assertTrue(backup.mkdirs());
        Preference location = settings.findPreference("pref_FilesystemLocation");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == location) list.performItemClick(null, i, i);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = (ListView) find(chooser.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < folders.getAdapter().getCount(); i++)
            if ("backup".equals(folders.getAdapter().getItem(i))) folders.performItemClick(null, i, i);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PosTest.settle();
        assertEquals(backup.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(app).getString("pref_FilesystemLocation", null));
        assertEquals(backup.getAbsolutePath(), location.getSummary());
    }

    private static View find(View v, Class<?> type) {
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) ? v : null;
    }
}
