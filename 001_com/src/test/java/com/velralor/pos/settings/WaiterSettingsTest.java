package com.velralor.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceFragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import app.logout.UserSession;
import app.tutorial.TapTutorials;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.gui.Tische;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The table plan mode chosen in the waiter settings (opened from Tische) changes how Tische shows the table groups. */
@RunWith(RobolectricTestRunner.class)
public class WaiterSettingsTest {
    @Test
    public void tableModeChosenInSettingsChangesTische() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        admin.InsertZiel("Tisch 9", 4, admin.InsertZielgruppen("Terrasse"), 0);
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        for (int i = 1; i <= 13; i++) TapTutorials.markShown(PosTest.ctx, i, true);
        PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putString("pref_TischeModus", "0").commit();

        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        PosTest.settle();
        assertEquals("all groups on one page: no group tabs", View.GONE, tische.findViewById(R.id.titles).getVisibility());

        // Tische's menu opens the waiter settings; there "Tische modus" is set to one page per group;
        // back in Tische with the settings' result: Tische starts anew and shows a tab per group
        Tische rebuilt = choose(tische, "pref_TischeModus", "1");
        PosTest.settle();
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.titles).getVisibility());
        List<String> texts = PosTest.texts(rebuilt.findViewById(R.id.titles));
        assertTrue(texts.toString(), texts.contains("Saal"));
        PosTest.service.get().stoppeknotenundservice(); // the server node's threads end with the test
    }

    /** Tische's menu -> waiter settings: the list setting's row tapped, the entry of the value chosen in its dialog;
     *  back in Tische with the settings' result, Tische finishes and starts anew (returned). */
    public static Tische choose(Tische tische, String key, String value) {
        PosTest.menu(tische, R.id.action_kellnereinstellungen);
        ShadowActivity.IntentForResult request = shadowOf(tische).getNextStartedActivityForResult();
        KellnerEinstellungen settings = Robolectric.buildActivity(KellnerEinstellungen.class, request.intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference pref = (ListPreference) fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == pref) {
                list.setSelection(i);
                list.performItemClick(null, i, i);
            }
        AlertDialog choice = (AlertDialog) pref.getDialog();
        int entry = pref.findIndexOfValue(value);
        choice.getListView().performItemClick(null, entry, entry);
        choice.dismiss(); // the dismiss the list preference posts to the dialog's window
        PosTest.settle();
        int result = shadowOf(settings).getResultCode();
        settings.finish();
        shadowOf(tische).receiveResult(request.intent, result, null);
        Intent again;
        do again = shadowOf(tische).getNextStartedActivity(); while (!Tische.class.getName().equals(again.getComponent().getClassName()));
        assertTrue(tische.isFinishing());
        return Robolectric.buildActivity(Tische.class, again).setup().get();
    }
}
