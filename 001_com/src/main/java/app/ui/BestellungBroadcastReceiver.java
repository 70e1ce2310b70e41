/*
 * Reacts to order-screen broadcasts for one OrderFragment, and the actionType fixed at
 * construction chooses the handling. Product-group update broadcasts schedule one delayed loader
 * restart through ProduktgruppenRefreshTask, and both classes share the fragment's
 * groupRefreshPending flag. Target update broadcasts are handled only while the fragment's zielId
 * is -1. They then start a cloud database update and a TargetUpdateTask, either with the stored
 * default table or, for system type 1, with no argument.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.log.AppLog;
import app.storage.CloudSupporter;

public final class BestellungBroadcastReceiver extends BroadcastReceiver {
    public final int actionType;
    public final OrderFragment fragment;

    public BestellungBroadcastReceiver(OrderFragment fragment, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // type 0 refreshes the product groups, any other type refreshes the target
        switch (actionType) {
            case 0:
                if (intent != null && intent.getAction().equals("produktgruppen_update_action")) {
                    AppLog.debug("BestellungFragment", "REFRESH Produktgruppen");

                    OrderFragment f = fragment;
                    // groupRefreshPending acts as a gate: while a refresh is pending, further broadcasts
                    // schedule nothing. ProduktgruppenRefreshTask clears it.
                    if (!f.groupRefreshPending) {
                        // The 5000 ms delay lets broadcasts that arrive close together share one
                        // refresh. The flag is set right after posting, so any broadcast inside
                        // that window schedules nothing.
                        new Handler().postDelayed(new ProduktgruppenRefreshTask(f), 5000);
                        f.groupRefreshPending = true;
                    }
                }
                break;
            default:
                OrderFragment f = fragment;
                AppLog.debug("BestellungFragment", "ZielUpdateReceiver, mZielId: " + f.zielId + " action: " + intent.getAction());
                // Only a fragment whose zielId is still -1 gets a new target here; a fragment that
                // already has one is left as it is.
                if (intent.getAction().equals("ziel_update_action") && f.zielId == -1) {
                    AppLog.debug("BestellungFragment", "REFRESH Ziel");
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(f.getActivity());
                    long zielIdDefaultTische = prefs.getLong("pref_Retail_default_Table", 0);
                    // A stored default table id above 0 takes precedence. A value of 0, which is
                    // also the fallback when the preference is missing, moves on to the
                    // system-type check.
                    if (zielIdDefaultTische > 0) {
                        new CloudSupporter(f.getActivity().getApplicationContext()).onDbUpdate();
                        new TargetUpdateTask(f, 0).execute(zielIdDefaultTische);
                    } else {
                        int systemType = prefs.getInt("pref_systemType", 0);
                        AppLog.debug("BestellungFragment", "pref_systemType: " + systemType);
                        // Without a default table, only system type 1 starts a target update, and
                        // it passes no table id; any other type does nothing.
                        if (systemType == 1) {
                            new CloudSupporter(f.getActivity().getApplicationContext()).onDbUpdate();
                            new TargetUpdateTask(f, 1).execute();
                        }
                    }
                }
                break;
        }
    }
}
