/*
 * Handles two dialogs on an OrderUpActivity, chosen by mode. Mode 0 opens the system settings page
 * for this app. Any other mode treats the clicked item as a choice of demo: it copies the matching
 * bundled database, then its config file and logos, seeds the default device config, and opens a
 * LoadDbDialog with all counters at zero. Any failure along the way ends with an error toast and a
 * re-enabled main button.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.gui.OrderUpActivity;

import app.dialogs.LoadDbDialog;
import app.toast.ToastHelper;
import app.util.AppUtils;

public final class KeyHandler implements DialogInterface.OnClickListener {

    public final int mode;
    public final OrderUpActivity activity;

    public KeyHandler(OrderUpActivity act, int mode) {
        this.mode = mode;
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (mode == 0) {
            dialog.cancel();

            // The package URI makes the settings intent open this app's details page rather than
            // the general settings list.
            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            myAppSettings.setData(uri);

            activity.startActivity(myAppSettings);
        } else {
            OrderUpActivity act = activity;

            int demoCase = item;
            String configSource = null;
            String dbName = null;
            boolean succeeded = false;
            boolean isDemo2016 = false;

            try {
                // the chosen item selects the bundled demo database and its config file
                switch (demoCase) {
                    // Each item pairs a database resource name with ".db" and a config resource
                    // name with ".cfg"; items 2 to 4 also set isDemo2016.
                    case 0:
                        dbName = act.getResources().getString(2131951728) + ".db";
                        configSource = act.getResources().getString(2131951723) + ".cfg";
                        break;
                    case 1:
                        dbName = act.getResources().getString(2131951729) + ".db";
                        configSource = act.getResources().getString(2131951724) + ".cfg";
                        break;
                    case 2:
                        dbName = act.getResources().getString(2131951730) + ".db";
                        configSource = act.getResources().getString(2131951725) + ".cfg";
                        isDemo2016 = true;
                        break;
                    case 3:
                        dbName = act.getResources().getString(2131951731) + ".db";
                        configSource = act.getResources().getString(2131951726) + ".cfg";
                        isDemo2016 = true;
                        break;
                    case 4:
                        dbName = act.getResources().getString(2131951727) + ".db";
                        configSource = act.getResources().getString(2131951722) + ".cfg";
                        isDemo2016 = true;
                        break;
                }

                // An item outside 0 to 4 leaves dbName null, so succeeded stays false and the
                // error toast is shown below.
                if (dbName != null) {
                    succeeded = OrderUpActivity.prepareInitialDatabase(act, dbName);
                }

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
                // The tour guide is reset only while the preference is still at its default true,
                // and it is set to false after every pick, so the reset happens once.
                if (settings.getBoolean("pref_TutorialInitFirstDemo", true)) {
                    AppUtils.resetTourGuide(act.hostActivity, false, false);
                }
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("pref_TutorialInitFirstDemo", false);
                editor.commit();

                // Dialog 4 is removed and the orientation unlocked whether or not the database was
                // prepared.
                act.removeDialog(4);
                OrientationLockHelper.doOrientationLock(act.hostActivity, false);

                // The config is copied and then loaded, so later readers see the demo settings
                // before the device config is seeded.
                if (succeeded) {
                    ConfigFile.copyConfigFile(act.getApplicationContext(), configSource);
                    ConfigFile.getInstance(act.getApplicationContext()).load(act.getApplicationContext());

                    OrderUpActivity.copyAssetFile(act.getApplicationContext(), "logo_demo.jpg");
                    OrderUpActivity.copyAssetFile(act.getApplicationContext(), "logo_demo_small.jpg");

                    // A false result here also leads to the error branch, even though the database
                    // and config have already been copied.
                    succeeded = OrderUpActivity.seedDefaultDeviceConfig(act, isDemo2016);
                }

                if (succeeded) {
                    // Invoice, receipt and interim counters all start at 0 for the loaded demo
                    // database.
                    CDBInitValues initValues = new CDBInitValues();
                    initValues.rechnungsNummer = 0;
                    initValues.bonsNummer = 0;
                    initValues.zwischenstandNummer = 0;
                    // The positional arguments are passed as they stand: mode 2, the fixed file
                    // name, the zeroed counters and three false flags.
                    act.showDialogFragment(LoadDbDialog.newInstance(2, "2016-01-01_00-00-00__pos.db", initValues, false, false, false), "loadDBDialog");
                } else {
                    ToastHelper.makeText(act.hostActivity, 2131953338, Toast.LENGTH_LONG).show();
                    act.setMainButtonEnabled(true);
                }
            } catch (Exception ex) {
                // Any exception, including one from resource lookup or file copying, gives the
                // same long error toast and lets the user press the main button again.
                ToastHelper.makeText(act.hostActivity, 2131953338, Toast.LENGTH_LONG).show();
                act.setMainButtonEnabled(true);
            }
        }
    }
}
