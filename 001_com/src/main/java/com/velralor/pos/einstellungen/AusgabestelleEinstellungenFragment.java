/*
 * Builds the device settings screen from several XML preference resources and adds some parts only
 * when the device fits. The customer display entry needs a customer display, the pairing settings
 * need the server role, and the RKSV actions need the right function mode, demo mode off and RKSV
 * on. Most init helpers attach change listeners that keep an entry's summary in step with its
 * stored value, and every init helper sets the summary once for the current value. List changes OR
 * a flag into mResultCode and hand it to the activity as its result. A click on the sync state
 * entry starts a one-second refresh of sync and print status, which ends once onStop clears
 * mStateHandler.
 */
package com.velralor.pos.einstellungen;

import app.toast.ToastHelper;

import app.display.CustomerDisplayManager;

import changelog.ChangeLogDialog;

import app.log.DeviceHelper;

import app.log.AppLog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import app.logout.UserSession;

public class AusgabestelleEinstellungenFragment extends PreferenceFragment
{
    /**
     * Bit set of what changed. Each list change ORs its own flag in, and ResetAllPrefsListener ORs
     * another, so flags accumulate across edits; for example, 16 followed by 16384 gives 16400.
     */
    int             mResultCode             = 0;
    /**
     * Handler that drives the status refresh. onStop sets it to null, and that ends the refresh
     * loop.
     */
    private Handler mStateHandler           = null;
    private static final String TAG = "AusgabestelleEinstellungenFragment";

    /**
     * A nested PreferenceScreen shows its entries in its own dialog. When that dialog exists, it
     * gets a new copy of the activity's decor background so both screens look alike, and the null
     * check covers screens without a dialog.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        if ((preference != null) && (preference instanceof PreferenceScreen)) {
            PreferenceScreen ps = (PreferenceScreen) preference;
            Dialog dialog = ps.getDialog();
            if (dialog != null) {
                dialog.getWindow().getDecorView().setBackgroundDrawable(
                        getActivity().getWindow().getDecorView().getBackground().getConstantState().newDrawable());
            }
        }

        return false;
    }

    /**
     * Wires a ListPreference so each change shows the chosen entry as its summary and ORs
     * resultCode into mResultCode, which becomes the activity result at once. The initial summary
     * comes from the stored value, or from "5min" when nothing is stored.
     */
    private void initList(String XMLFieldName, final int resultCode)
    {
        SharedPreferences sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
        final ListPreference lp = (ListPreference) findPreference(XMLFieldName);

        lp.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                setListSummary((ListPreference) preference, newValue.toString());
                mResultCode |= resultCode;
                getActivity().setResult(mResultCode);
                return true;
            }
        });
        setListSummary(lp, sharedPreferences.getString(XMLFieldName, "5min"));
    }

    /**
     * Looks for the entry whose value equals newValue and shows its label. The loop always runs to
     * the end, so with duplicate values the last match wins, and with no match the summary is
     * empty.
     */
    private void setListSummary(ListPreference preference, String newValue)
    {
        int         index;
        CharSequence[] cvalues = preference.getEntryValues();
        CharSequence   summary = "";

        for (index = 0; index < cvalues.length; index++)
            if (newValue.equals(cvalues[index]))
                summary = preference.getEntries()[index];
        preference.setSummary(summary);
    }

    /**
     * Keeps a RingtonePreference's summary on the chosen ringtone's title. A value that was never
     * stored is read as empty and takes the fixed-text branch in setRingtoneSummary.
     */
    private void initRingtone(String XMLFieldName)
    {
        SharedPreferences sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
        final RingtonePreference rp = (RingtonePreference) findPreference(XMLFieldName);

        rp.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                setRingtoneSummary((RingtonePreference) preference, newValue.toString());
                return true;
            }
        });
        setRingtoneSummary(rp, sharedPreferences.getString(XMLFieldName, ""));
    }

    /**
     * An empty value maps to one fixed string resource. Otherwise the URI is resolved through
     * RingtoneManager and its title is shown, with a second fixed string when no ringtone can be
     * obtained for it.
     */
    private void setRingtoneSummary(RingtonePreference preference, String newValue)
    {
        String ringtoneString = null;

        if (newValue.equals(""))
            ringtoneString = (String) this.getResources().getText(2131953644);
        else
        {
            Uri myUri = Uri.parse(newValue);
            Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), myUri);
            if (rt != null)
                ringtoneString = rt.getTitle(getActivity());
            else
                ringtoneString = (String) this.getResources().getText(2131953645);
        }
        preference.setSummary(ringtoneString);
    }

    /**
     * BenachrichtigungPrefStr names a sub-screen whose summary mirrors the checkbox named by
     * BenachrichtigungsBoolPref. With a null checkbox key, the sub-screen just gets a fixed text
     * and no listener is set.
     */
    private void initBenachrichtigung(final String BenachrichtigungPrefStr, String BenachrichtigungsBoolPref)
    {
        // initialisiere Preference
        SharedPreferences  sharedPreferences = getPreferenceScreen().getSharedPreferences();
        PreferenceScreen   ps = (PreferenceScreen) findPreference(BenachrichtigungPrefStr);

        if (BenachrichtigungsBoolPref != null)
        {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(BenachrichtigungsBoolPref);

            pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    PreferenceScreen ps = (PreferenceScreen) AusgabestelleEinstellungenFragment.this.findPreference(BenachrichtigungPrefStr);
                    setBenachrichtigungSummary(ps, (Boolean) newValue);
                    return true;
                }
            });
            // A flag that was never stored counts as enabled.
            setBenachrichtigungSummary(ps, sharedPreferences.getBoolean(BenachrichtigungsBoolPref, true));
        }
        else
            ps.setSummary(R.string.ton_setting);
    }

    /**
     * The sub-screen's summary is drawn by the root list, so the root adapter is notified after
     * the text changes so that the row is redrawn.
     */
    private void setBenachrichtigungSummary(PreferenceScreen preference, Boolean newValue)
    {
        if (newValue)
            preference.setSummary(R.string.ton_enabled);
        else
            preference.setSummary(R.string.ton_disabled);
        ((BaseAdapter) this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }

    /**
     * The checkbox summary switches between on and off texts, and a value that was never stored
     * counts as on.
     */
    private void initBenachrichtigungScreen(String BenachrichtigungsBoolPref)
    {
        // initialisiere Preference
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        final CheckBoxPreference pref = (CheckBoxPreference) findPreference(BenachrichtigungsBoolPref);

        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                setBenachrichtigungSummaryScreen((CheckBoxPreference) preference, (Boolean) newValue);
                return true;
            }
        });
        setBenachrichtigungSummaryScreen(pref, sharedPreferences.getBoolean(BenachrichtigungsBoolPref, true));
    }

    private void setBenachrichtigungSummaryScreen(CheckBoxPreference preference, Boolean newValue)
    {
        if (newValue)
            preference.setSummary(R.string.action_on);
        else
            preference.setSummary(R.string.action_off);
    }

    /**
     * Besides updating the summary, a change acts on the customer display right away. Turning it
     * on stores the flag and rebuilds the display; turning it off hides the text, video and video
     * menu displays.
     */
    private void initBenachrichtigungCustomerScreen(String BenachrichtigungsBoolPref)
    {
        // initialisiere Preference
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(BenachrichtigungsBoolPref);

        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setBenachrichtigungSummaryCustomerScreen((CheckBoxPreference) preference, (Boolean) newValue);

                // The flag is committed here, ahead of the framework's own save that follows a
                // true return, so it is already stored when the display is rebuilt.
                if ((Boolean) newValue)
                {
                    // Änderung übernehmen
                    preference.getEditor().putBoolean("pref_CustomerScreenEnable", (Boolean) newValue).commit();

                    // CustomerDisplayFragment neu erstellen
                    CustomerDisplayManager cdm = CustomerDisplayManager.initialise(getActivity().getApplicationContext());
                    cdm.recreate(getActivity().getApplicationContext());
                }
                else
                {
                    // CustomerDisplayFragment löschen
                    CustomerDisplayManager cdm = CustomerDisplayManager.initialise(getActivity().getApplicationContext());
                    cdm.hideTextDisplay();
                    cdm.hideVideoDisplay();
                    cdm.hideVideoMenuDisplay();
                }
                return true;
            }
        });
        setBenachrichtigungSummaryCustomerScreen(pref, sharedPreferences.getBoolean(BenachrichtigungsBoolPref, true));
    }

    private void setBenachrichtigungSummaryCustomerScreen(CheckBoxPreference preference, Boolean newValue)
    {
        if (newValue)
            preference.setSummary(R.string.action_on_desc);
        else
            preference.setSummary(R.string.action_off_desc);
    }

    /**
     * Order matters here: entries can be found and wired only after the resource that holds them
     * has been added, so each addPreferencesFromResource comes before the init calls for its keys.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /* Ressource load */
        addPreferencesFromResource(R.xml.settings_screen);
        initBenachrichtigungScreen("pref_ScreenEnable");
        initBenachrichtigungCustomerScreen("pref_CustomerScreenEnable");

        // Customerscreen entfernen wenn nicht vorhanden
        Preference pref = findPreference("pref_CustomerScreenEnable");
        // Without a customer display, the checkbox is removed from the pref_KatScreen group, so
        // the listener set on it above never fires.
        if (DeviceHelper.hasCustomerDisplay(getActivity().getApplicationContext()))
        {
            /* Customerscreen gefunden */
            initBenachrichtigungCustomerScreen("pref_CustomerScreenEnable");
        }
        else
        {
            /* Customerscreen nicht gefunden */
            ((PreferenceGroup) findPreference("pref_KatScreen")).removePreference(pref);
        }

        // Auf Server oder Mobilgerät einschränken
        ServiceSupporter ss = ServiceSupporter.getinstance(getActivity().getApplicationContext());
        // Pairing settings exist only on a server. The pairing sub-screen has no on/off checkbox,
        // so it gets the fixed summary.
        if (ss.isServer())
        {
            /* Server Einstellungen*/
            addPreferencesFromResource(R.xml.settings_neuverbindung);
            //Benachrichtigen falls Gerät pairing möchte
            initBenachrichtigung("pref_BenachrichtigungPairing", null);
            initRingtone("pref_BenachrichtigungPairing_Ringtone");
        }

        // add setting for Verbindung
        addPreferencesFromResource(R.xml.benachrichtigungen);
        // Each of these sub-screens mirrors its own enable checkbox, and each ringtone picker
        // shows the current ringtone title.
        initBenachrichtigung("pref_BenachrichtigungWLANTimeout", "pref_BenachrichtigungWLANTimeout_Enable");
        initRingtone("pref_BenachrichtigungWLANTimeout_Ringtone");
        initBenachrichtigung("pref_BenachrichtigungNeueBestellung", "pref_BenachrichtigungNeueBestellung_Enable");
        initRingtone("pref_BenachrichtigungNeueBestellung_Ringtone");

        // Each list reports its own flag through the activity result when it changes.
        initList("pref_BenachrichtigungWLANTimeout_Value", 16);
        initList("pref_ScrollerMode", 16384);

        addPreferencesFromResource(R.xml.calc_one_off);

        final UserSession session  = UserSession.getInstance(this.getActivity().getApplicationContext());
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        // RKSV - Funktionen ausblenden, wenn Funktionsmodus 2, Demo-Modus aktiv oder RKSV nicht aktiviert
        boolean isRksvInit = !defaultSharedPreferences.getBoolean("pref_DisableDemoMode", false);
        // isRksvInit is true whenever demo mode is active, that is, when pref_DisableDemoMode is
        // false or unset.
        boolean isRksvEnabled = defaultSharedPreferences.getBoolean("pref_RKSVActivate", false);
        // Function mode 2, active demo mode or RKSV switched off each hide the whole RKSV group.
        // removeAll empties the group before it is taken out of pref_KatMore.
        if ((orderup.getOrderUpFunction(this.getActivity()) == 2) || isRksvInit || !isRksvEnabled)
        {
            PreferenceScreen ps = (PreferenceScreen) findPreference("pref_RKSV_functions");
            ps.removeAll();
            ((PreferenceGroup) findPreference("pref_KatMore")).removePreference(ps);
        }
        else
        {
            // The null receipt is created with false as its second argument, while the start
            // receipt below passes the user's admin state.
            findPreference("pref_RKSV_nullbeleg").setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    RKSVReceiptHelper.createNullReceipt((AppCompatActivity) getActivity(), false);
                    return true;
                }
            });

            // A user counts as admin only when they hold all three permissions. The check runs
            // once here, so a permission change while the screen is open is not seen by the
            // start-receipt click.
            final boolean isAdmin = UserSession.hasPermission(session.userId, "u_per_konfigaendern") && UserSession.hasPermission(session.userId, "u_per_kassaschluss") && UserSession.hasPermission(session.userId, "u_per_teilnehmerverwaltung");
            findPreference("pref_RKSV_startbeleg").setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    RKSVReceiptHelper.createStartReceipt((AppCompatActivity)getActivity(), isAdmin);

                    return true;
                }
            });
        }

        // ProductTour entfernen
        if (ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("disableProductTour") || true)
        {
            ((PreferenceGroup) findPreference("pref_KatMore")).removePreference(findPreference("pref_Produkttour"));
        }
        // Handle App Version
        Preference versionPref = findPreference("pref_Version");
        if (versionPref != null) {
          // The title joins three labelled values: the package's versionName, the fixed 254, and a
          // code made of 170000244 plus 1000 in demo mode and 10000 with UDP active. For example,
          // demo mode on and UDP on give 170011244. Any exception, such as missing package info,
          // leaves the title unchanged.
          try {
              String versionsString = "";
              boolean isDemoModus = !defaultSharedPreferences.getBoolean("pref_DisableDemoMode", false);
              // UDP counts as active when the flag was never stored.
              boolean isUdpActive = defaultSharedPreferences.getBoolean("pref_Communication_UDP_TCP", true);

              versionsString += getResources().getText(R.string.pref_AppVersion).toString() + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + ", ";
              versionsString += getResources().getText(R.string.pref_MinDeviceVersion).toString() + " " + String.valueOf(254) + ", ";
              versionsString += getResources().getText(R.string.pref_VersionCode).toString() + " " + String.valueOf(170000244 + (isDemoModus ? 1000 : 0) + (isUdpActive ? 10000 : 0));

              versionPref.setTitle(versionsString);
          }
          catch (Exception err)
          {
          }

          // A click is consumed and does nothing else.
          versionPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
          {
              @Override
              public boolean onPreferenceClick(Preference arg0)
              {
                  return true;
              }
          });
        }

        Preference lic = findPreference("pref_License");
        if (lic != null)
        {
            lic.setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    Licences.addLicences(getActivity());
                    return true;
                }
            });
        }

        Preference changelog = findPreference("pref_ChangeLog");
        if (changelog != null)
        {
            changelog.setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    ChangeLogDialog changelog = new ChangeLogDialog(preference.getContext());
                    changelog.setShowAll(true).show();
                    return true;
                }
            });
        }

        Preference clear_printer_queue = findPreference("pref_clear_printer_queue");
        if (clear_printer_queue != null)
        {
            clear_printer_queue.setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    // Empties the whole printer queue held by ServiceStatesDBOpenHelper, then
                    // confirms with a toast.
                    ServiceStatesDBOpenHelper states = ServiceStatesDBOpenHelper.getinstance(getActivity().getApplicationContext());
                    states.deleteEntirePrinterQueue();
                    ToastHelper.makeText(getActivity(), R.string.pref_ConfigFile_DatabaseCleaned, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        final Preference cfgReload = findPreference("reload_config_file");
        if (cfgReload != null)
        {
            cfgReload.setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    final Context ctx = getActivity().getApplicationContext();
                    ConfigFile cfg = ConfigFile.getInstance(ctx);
                    // Only a successful load pushes the two print service timeouts and the
                    // fast-connect mode into ServicePreferencesNew and shows the toast. A failure
                    // during that push is logged, and the toast still appears.
                    if (cfg.load(ctx))
                    {
                        try
                        {
                            ServicePreferencesNew sp = ServicePreferencesNew.getinstance(ctx);

                            int printServiceConnectTimeout = cfg.getIntValue("printServiceConnectTimeout");
                            int printServiceStatusTimeout = cfg.getIntValue("printServiceStatusTimeout");
                            boolean printFastConnectMode = cfg.getBooleanValue("printServiceFastConnectMode");

                            sp.setPrintConnectTimeout(ctx, printServiceConnectTimeout);
                            sp.setPrintStatusTimeout(ctx, printServiceStatusTimeout);
                            sp.setPrintFastConnectMode(ctx, printFastConnectMode);
                        }
                        catch (Exception err)
                        {
                            AppLog.logError(TAG,err);
                        }

                        ToastHelper.makeText(getActivity(), R.string.pref_ConfigFileReload, Toast.LENGTH_SHORT).show();
                    }

                    // reload OdooLogin settings
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // This thread runs whether or not the config file loaded. The
                                // three Odoo lookups happen only when cloud use is supported, they
                                // run off the UI thread, and any exception is only logged.
                                if (orderup.isCloudSupported(ctx))
                                {
                                    OdooLogin.retrieveBasicRetailVersion(ctx);
                                    OdooLogin.retrieveTablePlanner(ctx);
                                    OdooLogin.retrieveFilterProduct(ctx);
                                }
                            }
                            catch (Exception err)
                            {
                                AppLog.logError(TAG, err);
                            }
                        }
                    }).start();

                    return true;
                }
            });
        }

        final Preference synch = findPreference("pref_Synch_state");
        if (synch != null)
        {
            // The refresh needs both status entries; if either is missing, the sync entry gets no
            // click handler.
            final Preference ps = findPreference("pref_Synch_state_screen");
            final Preference pp = findPreference("pref_Print_state_screen");
            if ((ps != null) && (pp != null))
            {
                // ss.mBoundService is read once, and both the first fill and the refresh keep
                // using this instance.
                final OrderUpService service = ss.mBoundService;
                final Datenbankzugriff DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
                // The summaries are filled once now, and live updates start only when the sync
                // entry is clicked.
                ps.setSummary(DebugState.getSynchState(service, DB, getActivity()));
                pp.setSummary(DebugState.getPrintState(service, getActivity()));

                synch.setOnPreferenceClickListener(new OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference arg0)
                    {
                        try
                        {
                            // Status jede Sekunde aktualisieren, bis onStop den Handler verwirft
                            mStateHandler = null;
                            // Each click makes a new Handler on the current thread's looper and
                            // stores it in mStateHandler.
                            mStateHandler = new Handler();
                            // The first update comes after one second, and the repost inside run
                            // keeps it going every second.
                            mStateHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        String s = DebugState.getSynchState(service, DB, getActivity());
                                        ps.setSummary(s);
                                        String p = DebugState.getPrintState(service, getActivity());
                                        pp.setSummary(p);
                                        // Reposting through the field ties the loop to
                                        // mStateHandler. Once onStop has set it to null, this call
                                        // throws, the empty catch swallows the exception, and no
                                        // further update is scheduled.
                                        mStateHandler.postDelayed(this, 1000);
                                    }
                                    catch (Exception err)
                                    {
                                    }
                                }
                            }, 1000);
                        }
                        catch (Exception err)
                        {
                        }
                        // Returning false leaves the click unhandled, so the preference's normal
                        // click handling still runs.
                        return false;
                    }
                });
            }
        }
        // Runs last, after every XML resource has been added and wired.
        SunmiScaleInfos.setSunmiScaleInfos(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clearing the field is what stops the status refresh, through the repost inside its
        // runnable.
        mStateHandler = null;
    }
}
