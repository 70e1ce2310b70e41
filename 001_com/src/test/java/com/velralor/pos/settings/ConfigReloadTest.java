package com.velralor.pos.settings;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import com.velralor.pos.PosTest;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.VariantHelper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A config.cfg rewritten by the Odoo sync is announced to ConfigFileChanged, which takes it into the settings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigReloadTest {
    @Test
    public void changedConfigFileReachesTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: the config file of an earlier test in this sandbox is not this one's; it is given back at the end
        java.lang.reflect.Field instance = ConfigFile.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object earlier = instance.get(null);
        instance.set(null, null);
        File config = new File(VariantHelper.getExternalPath(app), "micropos/config.cfg");
        assertTrue(config.getParentFile().mkdirs());
        Files.writeString(config.toPath(), "enableQuickPayment=true\n");
        // the broadcast PosConfig sends after it rewrote the file
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app.getPackageName(), "com.velralor.pos.broadcastreceiver.ConfigFileChanged")));
        PosTest.settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_QuickCash", false));
        instance.set(null, earlier);
    }
}
