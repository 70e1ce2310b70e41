/*
 * Fills four preference summaries with the scale's firmware version, library version, calibration
 * status and seal status when orderup.isSunmiS2Scale() is true, and otherwise removes the scale
 * info screen from the pref_KatMore group. The scale values come from the ScaleController
 * singleton on a separate thread. Each is read as -1 when its manager is null, the controller is
 * not connected or the call throws RemoteException, and the summaries are then set on the UI
 * thread.
 */
package com.velralor.pos.einstellungen;

import app.dialog.ScaleLogger;
import app.dialog.ScaleController;

import app.log.AppLog;

import android.app.Activity;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;

public class SunmiScaleInfos {

    static private final String TAG ="SunmiScaleInfos";

    /**
     * The fragment must already contain the preferences used here: the scale branch writes to four
     * of them from a later UI-thread post, and the other branch casts and uses its two lookups
     * without null checks.
     */
    public static void setSunmiScaleInfos(PreferenceFragment preferenceFragment){
        if(orderup.isSunmiS2Scale())
        {
            final Activity activity = preferenceFragment.getActivity();
            // The logger sends debug and error output into AppLog; the untagged LogE variant is
            // logged as a warning, not an error.
            final ScaleController sunmiS2Scale = ScaleController.getInstance(activity.getApplicationContext(), new ScaleLogger() {
                @Override
                public void LogD(String tag, String text, Object... obj) {
                    AppLog.debug(tag, text, obj);
                }

                @Override
                public void LogE(String tag, Throwable th) {
                    AppLog.error(tag, th);
                }

                public void LogD(String text, Object... obj) {
                    AppLog.debug(null, text, obj);
                }

                @Override
                public void LogE(String text, Object... obj) {
                    AppLog.warn(null, text, obj);
                }
            });

            // A null controller leaves the preferences unchanged and starts no thread.
            if(sunmiS2Scale != null){
                final Preference sunmi_scale_info_sunmi_version = preferenceFragment.findPreference("sunmi_scale_info_sunmi_version");
                final Preference sunmi_scale_info_scale_version = preferenceFragment.findPreference("sunmi_scale_info_scale_version");
                final Preference sunmi_scale_info_calibration_status = preferenceFragment.findPreference("sunmi_scale_info_calibration_status");
                final Preference sunmi_scale_info_seal_status = preferenceFragment.findPreference("sunmi_scale_info_seal_status");

                 // Manager calls can throw RemoteException, so they cross a process boundary and
                 // are made off the UI thread; the preferences are looked up beforehand and
                 // captured for the later UI update.
                 Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ScaleLogger logger = sunmiS2Scale.logger;

                        // firmware version of the scale, -1 if not available
                        int firmware;
                        try {
                            // Each of the three reads checks the manager and the static connected
                            // flag first; if either check fails, the value is -1 and no call is
                            // made.
                            firmware = sunmiS2Scale.manager != null && ScaleController.connected ? sunmiS2Scale.manager.getFirmwareVersion() : -1;
                        } catch (RemoteException e) {
                            logger.LogE("SunmiS2Scale", e);
                            firmware = -1;
                        }
                        if (logger != null) {
                            logger.LogD("SunmiS2Scale", "getSunmiFirmwareVersion(), firmware: " + firmware);
                        }

                        // calibration status, -1 if not available
                        int calStatus;
                        if (sunmiS2Scale.manager != null && ScaleController.connected) {
                            try {
                                calStatus = sunmiS2Scale.manager.getCalStatus();
                            } catch (RemoteException e) {
                                logger.LogE("SunmiS2Scale", e);
                                calStatus = -1;
                            }
                        } else {
                            calStatus = -1;
                        }
                        if (logger != null) {
                            logger.LogD("SunmiS2Scale", "getCalibrationStatus(), status: " + calStatus);
                        }

                        // seal status, -1 if not available
                        int seal = -1;
                        if (sunmiS2Scale.manager != null && ScaleController.connected) {
                            try {
                                seal = sunmiS2Scale.manager.readSealState();
                            } catch (RemoteException e) {
                                // The seal state keeps its -1 start value when the read throws,
                                // whereas the two reads above assign -1 in their catch blocks.
                                logger.LogE("SunmiS2Scale", e);
                            }
                        }
                        if (logger != null) {
                            logger.LogD("SunmiS2Scale", "getSealStatus(), status: " + seal);
                        }

                        final int firmwareVersion = firmware;
                        // The library version is a fixed text, not read from the device.
                        final String scaleLibVersion = "1.8";
                        final int calibrationStatus = calStatus;
                        final int sealStatus = seal;

                        AppLog.debug(TAG,
                                new StringBuilder()
                                        .append("firmwareVersion: ")
                                        .append(firmwareVersion)
                                        .append(", scaleLibVersion: ")
                                        .append(scaleLibVersion)
                                        .append(", calibrationStatus: ")
                                        .append(calibrationStatus)
                                        .append(", sealStatus: ")
                                        .append(sealStatus).toString()
                        );

                        // Preference summaries must change on the UI thread, so the four values
                        // are copied into finals and posted through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sunmi_scale_info_sunmi_version.setSummary(String.valueOf(firmwareVersion));
                                sunmi_scale_info_scale_version.setSummary(scaleLibVersion);
                                sunmi_scale_info_calibration_status.setSummary(String.valueOf(calibrationStatus));
                                // Only a seal status of 0 shows the first text; every other value,
                                // including -1 for unavailable, shows the second.
                                sunmi_scale_info_seal_status.setSummary(activity.getText(sealStatus == 0 ? R.string.sunmi_scale_seal_curently : R.string.sunmi_scale_seal_not_curently));
                            }
                        });
                    }
                });

                 thread.start();
            }
        } else {

            PreferenceScreen preferences = (PreferenceScreen) preferenceFragment.findPreference("sunmi_scale_info");

            // The screen is emptied first and then detached from pref_KatMore, so no scale entries
            // remain reachable.
            preferences.removeAll();
            PreferenceGroup katMore = (PreferenceGroup) preferenceFragment.findPreference("pref_KatMore");

            katMore.removePreference(preferences);
        }
    }
}
