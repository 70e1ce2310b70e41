/*
 * Builds the start screen in code: a title, the main button, an optional demo button and the
 * start-screen settings fragment. It then asks for runtime permissions and checks whether the
 * order service is still running from before. The main button branches on the configured function.
 * The client path writes the service preferences, starts the service and polls until it is bound
 * so a PairingCallback can be attached; the found servers are kept in dialogAdapter, dialogItems
 * and dialogItemMap. The server path goes through the licence check and then the dialog answers
 * 3030 and 1010 in onDialogClick. Managed dialogs 1, 2 and 4 are built in onCreateDialog, and
 * static helpers copy bundled assets and seed settings for a demo installation.
 */
package com.velralor.pos.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branovex.core.utils.OExtraDomainFilter;
import com.velralor.pos.BuildConfig;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.einstellungen.StartScreenEinstellungenFragment;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialogs.DialogClickListener;
import app.dialogs.DialogClickListener3;
import app.dialogs.LoadDbDialog;
import app.dialogs.SearchDbDialog;
import app.dialogs.SharedDbOpenHelper;
import app.log.AppLog;
import app.ui.CancelListener;
import app.ui.CrashContinueListener;
import app.ui.ExternalMemoryTransferListener;
import app.ui.KeyHandler;
import app.ui.LicenseCheckListener;
import app.ui.PairingCallback;
import app.ui.PermissionResultListener;
import app.ui.SecretComboClickListener;

/**
 * Launcher and home screen. A server (function 0 or 1) passes the licence check, picks the
 * journal (SearchDbDialog), loads it (LoadDbDialog) and hands over to PairingActivity, which
 * starts the order service and opens the main screen. A client (function 2) starts the service as
 * client and pairs with a server.
 */
public class OrderUpActivity extends MyFragmentActivity implements DialogClickListener3 {
    private static final String TAG = "OrderUpActivity";
    /**
     * Request code used by requestAppPermissions; onRequestPermissionsResult ignores any result
     * that carries a different code.
     */
    private static final int REQUEST_PERMISSIONS = 4711;

    /** Set by the first onCreate of this process. */
    public static boolean processStarted;

    public OrderUpActivity hostActivity;
    public Context activityContext;
    public boolean demoModeDisabled;
    public boolean staticCommunication;
    public boolean allFilesAccess;
    public boolean externalMemoryTransferred;
    /**
     * Set each time managed dialog 1 is built, and public so code holding this activity can reach
     * the progress dialog.
     */
    public ProgressDialog progressDialog;
    /** Found servers: addresses shown (dialogAdapter) and their identifiers (dialogItems). */
    public ArrayAdapter<String> dialogAdapter;
    /**
     * The list dialog's click handler reads dialogItems at the clicked row, so each identifier
     * here must sit at the same index as its address in dialogAdapter.
     */
    public final ArrayList<String> dialogItems = new ArrayList<>();
    /** Addresses of servers that refused the pairing. */
    public final HashMap<String, Boolean> dialogItemMap = new HashMap<>();

    private Button mainButton;
    /**
     * Tied to the main looper, so the service poll in startClientMode runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(TAG, "onCreate()");
        // processStarted is static and outlives recreated activities of the same process.
        // firstStart is therefore true only for the first onCreate in a new process and false, for
        // example, after a rotation.
        boolean firstStart = !processStarted;
        processStarted = true;
        hostActivity = this;
        activityContext = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Demo mode is on unless this preference disables it; the build supplies the default.
        // isDemoMode combines this with the application's forced demo.
        demoModeDisabled = prefs.getBoolean("pref_DisableDemoMode", BuildConfig.orderup_disable_demomode_default);
        staticCommunication = prefs.getBoolean("pref_CommunicationStatic_Enable", false);
        // Starts empty; startClientMode clears it before each search, and dialog 2 uses it as its
        // list.
        dialogAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setGravity(Gravity.CENTER);
        title.setOnClickListener(new SecretComboClickListener(this));
        layout.addView(title);
        mainButton = new Button(this);
        mainButton.setText(R.string.app_name);
        mainButton.setOnClickListener(v -> onMainButton());
        layout.addView(mainButton);
        // The demo button exists only in demo mode. Its click disables the main button and opens
        // the choice dialog 4.
        if (isDemoMode()) {
            Button demoButton = new Button(this);
            demoButton.setText(2131951728);
            demoButton.setOnClickListener(v -> {
                setMainButtonEnabled(false);
                showDialog(4, null);
            });
            layout.addView(demoButton);
        }
        // the start-screen settings below the buttons
        FrameLayout settings = new FrameLayout(this);
        settings.setId(R.id.startscreen_settings);
        layout.addView(settings, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        // Only on a fresh start, because after recreation the framework restores the settings
        // fragment itself and replacing it would discard that state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.startscreen_settings, new StartScreenEinstellungenFragment()).commit();
        }

        if (VariantHelper.checkForTransfer(getApplicationContext())) {
            externalMemoryTransferred = VariantHelper.transferExternalMemory(this, new ExternalMemoryTransferListener(this));
        }
        requestAppPermissions();
        // Runs last, with firstStart captured before processStarted was set.
        checkAppCrash(firstStart);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((orderup) getApplicationContext()).orderUpActivity = true;
    }

    @Override
    public void onPause() {
        ((orderup) getApplicationContext()).orderUpActivity = false;
        super.onPause();
    }

    /** Asks for the runtime permissions of this variant; the answer goes to PermissionResultListener. */
    public void requestAppPermissions() {
        // The permission list depends on demo mode, so the same call may ask for different
        // permissions in demo and normal use.
        ActivityCompat.requestPermissions(this, VariantHelper.getPermissionList(isDemoMode()), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean showRationale = false;
        // Bounded by both arrays. Empty result arrays leave denied empty and so end in
        // onPermissionGranted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // True as soon as any one denied permission would get a rationale. For example,
                // two denied permissions where only one has a rationale still give true.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        PermissionResultListener listener = new PermissionResultListener(this, showRationale);
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }

    public boolean isDemoMode() {
        // Example: demoModeDisabled true and no forced demo gives false, and forced demo gives
        // true even when demo mode is disabled.
        return !demoModeDisabled || ((orderup) getApplicationContext()).getForceDemo();
    }

    public void setMainButtonEnabled(boolean enabled) {
        // Null until onCreate creates the button, so calls made before then are ignored.
        if (mainButton != null) {
            mainButton.setEnabled(enabled);
        }
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // A dialog still registered under the same tag is removed first, so each tag has at most
        // one dialog and show then adds the new one under that tag.
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }
        dialog.show(fm, tag);
    }

    private void onMainButton() {
        // Only function 2 is the client; every other value takes the server path.
        if (orderup.getOrderUpFunction(getApplicationContext()) == 2) {
            startClientMode();
        } else {
            // The licence check calls startServerMode only for an active licence.
            new OExtraDomainFilter(this, 0).onStartShow(new LicenseCheckListener(this));
        }
    }

    // ---------------------------------------------------------------- server

    /** Lets the user pick the journal to start with; the answer comes back as 3030. */
    public void startServerMode() {
        AppLog.log(TAG, "startServerMode()");
        setMainButtonEnabled(false);
        dbFolder(getApplicationContext()).mkdirs(); // the journal folder; a first start has none yet
        showDialogFragment(new SearchDbDialog(), "SearchDBDialog");
    }

    @Override
    public void onDialogClick(int dialogId, boolean ok, Bundle args) {
        AppLog.log(TAG, "onDialogClick(), id: " + dialogId + ", ok: " + ok);
        if (dialogId == 3030) {
            // Missing args count as state 3. Like a negative answer, this re-enables the main
            // button and stops.
            int state = args != null ? args.getInt("state") : 3;
            if (!ok || args == null || state == 3) {
                setMainButtonEnabled(true);
                return;
            }
            CDBInitValues initValues = (CDBInitValues) args.getSerializable("init_values");
            boolean lockDB = args.getBoolean("lockDB");
            // The empty-name test comes first, so state 1 without a journal name still gets copy
            // mode 0.
            if (args.getString("dbname", "").isEmpty()) {
                // no journal yet: the first one is made from the back-office data (copy mode 0)
                showDialogFragment(LoadDbDialog.newInstance(0, null, initValues, lockDB, false, args.getBoolean("skipIdSync")), "loadDBDialog");
            } else if (state == 1) {
                // new journal, copied from the last one
                showDialogFragment(LoadDbDialog.newInstance(2, args.getString("dbname"), initValues, lockDB,
                        args.getBoolean("copyLastDBOrder"), args.getBoolean("skipIdSync")), "loadDBDialog");
            } else {
                // resume the last journal
                showDialogFragment(LoadDbDialog.newInstance(4, args.getString("dbname"), initValues, lockDB,
                        false, args.getBoolean("skipIdSync")), "loadDBDialog");
            }
        } else if (dialogId == 1010) {
            // A negative answer or missing args re-enable the main button so the user can start
            // again.
            if (ok && args != null) {
                Intent intent = new Intent(this, PairingActivity.class);
                intent.putExtra("identifier", Installation.id(getApplicationContext()));
                intent.putExtra("is_server", true);
                intent.putExtra("db_lock", args.getBoolean("lockDB"));
                // Every copymode other than 4 passes the journal name as db_file; mode 4 sends no
                // file.
                if (args.getInt("copymode") != 4) {
                    intent.putExtra("db_file", args.getString("dbname"));
                }
                // NO_HISTORY keeps PairingActivity off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } else {
                setMainButtonEnabled(true);
            }
        }
    }

    // ---------------------------------------------------------------- client

    /** Starts the service as client and waits for the servers it finds (PairingCallback). */
    private void startClientMode() {
        AppLog.log(TAG, "startClientMode()");
        setMainButtonEnabled(false);
        Context ctx = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        ServicePreferencesNew servicePrefs = ServicePreferencesNew.newinstance(ctx);
        // All client settings are written into the service preferences before prepareservice
        // receives them.
        servicePrefs.setIstserver(ctx, false);
        servicePrefs.setIdentifier(ctx, Installation.id(ctx));
        servicePrefs.setClassvonhomeactivity(ctx, OrderUpActivity.class);
        servicePrefs.setNotificationTitle(ctx, getString(R.string.app_name));
        boolean tcpOverUdp = prefs.getBoolean("pref_Communication_UDP_TCP", BuildConfig.orderup_udp_over_tcp_default);
        // Each port goes through port(); for example, a stored "abc" for the client port gives
        // 5001.
        servicePrefs.setUDPClientPort(ctx, port(prefs, "pref_Communication_ClientPort", 5001));
        servicePrefs.setUDPServerPort(ctx, port(prefs, "pref_Communication_ServerPort", 5002));
        servicePrefs.setTCPClientPort(ctx, port(prefs, "pref_Communication_TCPClientPort", 6001));
        servicePrefs.setTCPServerPort(ctx, port(prefs, "pref_Communication_TCPServerPort", 6002));
        servicePrefs.setTCPoverUDP(ctx, tcpOverUdp);
        // same version rule as the server: demo mode and TCP over UDP are part of it
        servicePrefs.setVersion(ctx, 170000244 + (demoModeDisabled ? 0 : 1000) + (tcpOverUdp ? 10000 : 0));
        ServiceSupporter sup = ServiceSupporter.getinstance(ctx);
        sup.prepareservice(servicePrefs, new SharedDbOpenHelper(ctx, BuildConfig.DATENBANK_NAME, 254), true);
        sup.starteservice();
        // Results of an earlier search are dropped from all three collections together, so their
        // indexes start again in step.
        dialogAdapter.clear();
        dialogItems.clear();
        dialogItemMap.clear();
        OrientationLockHelper.doOrientationLock(this, true);
        // Static communication shows the progress dialog 1; otherwise the server list dialog 2 is
        // shown.
        showDialog(staticCommunication ? 1 : 2, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ServiceSupporter s = ServiceSupporter.getinstance(getApplicationContext());
                // The service binds asynchronously, so this runnable reposts itself every 200 ms
                // until mBoundService is set.
                if (s.mBoundService == null) {
                    handler.postDelayed(this, 200);
                    return;
                }
                // isDemoMode is read once, when the listener is attached.
                s.mBoundService.setpairinglistener(new PairingCallback(OrderUpActivity.this, servicePrefs, isDemoMode(), null));
            }
        });
    }

    /** A port setting; one that is no number gives its default (as the server's start does), so the others are still set. */
    private static int port(SharedPreferences prefs, String key, int defaultPort) {
        try {
            // A missing key yields the default as text; a stored value that is not a number throws
            // and falls to the catch.
            return Integer.parseInt(prefs.getString(key, String.valueOf(defaultPort)));
        } catch (NumberFormatException e) {
            AppLog.logException(TAG, e);
            return defaultPort;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 1: {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(R.string.app_name);
                progressDialog.setIndeterminate(true);
                // Cancelling is handled by CancelListener, which receives this dialog's id 1.
                progressDialog.setOnCancelListener(new CancelListener(this, 1));
                return progressDialog;
            }
            case 2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setAdapter(dialogAdapter, (dialog, which) -> {
                    ServiceSupporter s = ServiceSupporter.getinstance(getApplicationContext());
                    // Pairing starts only when the bound service and its client node both exist;
                    // otherwise the click changes nothing here.
                    if (s.mBoundService != null && s.mBoundService.m_clientknoten != null) {
                        s.mBoundService.m_clientknoten.serverpairen(dialogItems.get(which));
                        // Managed dialogs are cached after their first build, so removeDialog
                        // makes the next showDialog(2) build the list again.
                        removeDialog(2);
                        showDialog(1, null);
                    }
                });
                builder.setOnCancelListener(new CancelListener(this, 2));
                return builder.create();
            }
            case 4: {
                // Five entries; the chosen index goes to KeyHandler.
                String[] items = {getString(2131951728), getString(2131951729), getString(2131951730),
                        getString(2131951731), getString(2131951727)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setItems(items, new KeyHandler(this, 1));
                builder.setOnCancelListener(new CancelListener(this, 0));
                return builder.create();
            }
            default:
                return super.onCreateDialog(id, args);
        }
    }

    // ---------------------------------------------------------------- crash

    /**
     * The order service still counts as running: after a crash (first start of this process) the
     * user decides whether to continue; otherwise (e.g. from the service notification) the main
     * screen is opened again.
     */
    private void checkAppCrash(boolean firstStart) {
        ServiceSupporter sup = ServiceSupporter.getinstance(getApplicationContext());
        // When the order service is not running there is nothing to resume, and the screen stays
        // as it is.
        if (!sup.isknotengeRunning()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean clientCancel = prefs.getBoolean("clientCancelAfterCrash", false);
        // Any later onCreate in the same process reopens the running service directly, without the
        // question.
        if (!firstStart) {
            resumeAfterCrash(sup, true, clientCancel);
            return;
        }
        AppLog.log(TAG, "checkAppCrash(), server: " + sup.isServer());
        // The dialog cannot be cancelled, so the user has to press one of its two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new CrashContinueListener(this, sup, true, clientCancel, prefs))
                .setNegativeButton(android.R.string.cancel, new DialogClickListener(sup, sup.isClient(), prefs))
                .show();
    }

    /** Opens the main screen of the running service again: server through PairingActivity. */
    public void resumeAfterCrash(ServiceSupporter sup, boolean reopen, boolean clientCancel) {
        AppLog.log(TAG, "resumeAfterCrash(), reopen: " + reopen + ", clientCancel: " + clientCancel);
        // Nothing happens when reopen is false; the direct call from checkAppCrash passes true.
        if (!reopen) {
            return;
        }
        Intent intent;
        // A server reopens through PairingActivity without db_file or db_lock. A client goes
        // straight to Tische, where NEW_TASK with CLEAR_TASK makes it the only activity of a fresh
        // task.
        if (sup.isServer()) {
            intent = new Intent(this, PairingActivity.class);
            intent.putExtra("identifier", Installation.id(getApplicationContext()));
            intent.putExtra("is_server", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent = new Intent(this, Tische.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    // ---------------------------------------------------------------- demo database

    private static File dbFolder(Context ctx) {
        // The journal folder lies below the main folder on the variant's external path; both
        // startServerMode and prepareInitialDatabase create it.
        return new File(VariantHelper.getExternalPath(ctx), BuildConfig.ORDERUP_MAIN_PATH + File.separator + orderup.ORDERUP_DB_PATH);
    }

    /**
     * Copies the bundled database asset into the journal folder as the journal of 2016-01-01, from
     * which the demo journal is then created.
     */
    public static boolean prepareInitialDatabase(OrderUpActivity act, String assetName) {
        File folder = dbFolder(act.getApplicationContext());
        folder.mkdirs();
        // The target has a fixed journal file name, so a second call overwrites the earlier copy.
        return copyAsset(act.getApplicationContext(), assetName, new File(folder, "2016-01-01_00-00-00__pos.db"));
    }

    /** Copies an asset file into the main folder ("<external>/micropos"). */
    public static boolean copyAssetFile(Context ctx, String assetName) {
        File folder = new File(VariantHelper.getExternalPath(ctx), BuildConfig.ORDERUP_MAIN_PATH);
        folder.mkdirs();
        // The target keeps the asset's own name, and FileOutputStream truncates an existing file
        // of that name.
        return copyAsset(ctx, assetName, new File(folder, assetName));
    }

    private static boolean copyAsset(Context ctx, String assetName, File target) {
        // try-with-resources closes both streams, on success as well as on failure.
        try (InputStream in = ctx.getAssets().open(assetName); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the asset, which ends the loop; each pass writes only
            // the n bytes just read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            AppLog.logException(TAG, e);
            return false;
        }
    }

    /** Device settings of a demo installation: this device is an activated server. */
    public static boolean seedDefaultDeviceConfig(OrderUpActivity act, boolean isDemo2016) {
        AppLog.log(TAG, "seedDefaultDeviceConfig(), demo 2016: " + isDemo2016);
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).edit();
        // Function 0 is one of the server values, since onMainButton treats only 2 as the client.
        ed.putString("pref_ConfigServerClient", "0");
        ed.putBoolean("pref_ConfigActivation", true);
        // commit writes synchronously and returns whether the preferences were stored.
        return ed.commit();
    }
}
