/*
 * Runs Hilt injection for one host when its context becomes available, and mode chooses the
 * concrete type. Mode 0 is AusgabestelleSettingComposeFragment, mode 1 is
 * WaiterKdsControllerActivity, and any other value is Ausgabestelle. Each branch casts the stored
 * activity, checks that type's own flag and calls its generated injector, so a repeated callback
 * does not inject twice.
 */
package com.velralor.pos.kds.presentation.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.gui.Ausgabestelle_GeneratedInjector;
import com.velralor.pos.guihelper.MyFragmentActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class ContextAvailableListener implements OnContextAvailableListener {
    /**
     * Stored as the shared MyFragmentActivity type; the cast in onContextAvailable throws if the
     * object does not match the mode.
     */
    public final MyFragmentActivity activity;
    // Selects which activity type gets injected
    public final int mode;

    public ContextAvailableListener(MyFragmentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void onContextAvailable(Context context) {
        switch (this.mode) {
            case 0:
                AusgabestelleSettingComposeFragment ausgabestelleSettingComposeFragment = (AusgabestelleSettingComposeFragment) this.activity;
                if (!ausgabestelleSettingComposeFragment.injected) {
                    // The flag is set before the injector runs, so a callback that re-enters sees
                    // it and returns.
                    ausgabestelleSettingComposeFragment.injected = true;
                    ((AusgabestelleSettingComposeFragment_GeneratedInjector) ausgabestelleSettingComposeFragment.generatedComponent()).injectAusgabestelleSettingComposeFragment((AusgabestelleSettingComposeFragment) UnsafeCasts.unsafeCast(ausgabestelleSettingComposeFragment));
                    return;
                }
                return;
            case 1:
                WaiterKdsControllerActivity waiterKdsControllerActivity = (WaiterKdsControllerActivity) this.activity;
                // This type keeps its guard in injectionDone rather than in a field named
                // injected.
                if (!waiterKdsControllerActivity.injectionDone) {
                    waiterKdsControllerActivity.injectionDone = true;
                    ((WaiterKdsControllerActivity_GeneratedInjector) waiterKdsControllerActivity.generatedComponent()).injectWaiterKdsControllerActivity((WaiterKdsControllerActivity) UnsafeCasts.unsafeCast(waiterKdsControllerActivity));
                    return;
                }
                return;
            default:
                // Every mode other than 0 and 1 reaches this branch, so an out-of-range mode is
                // treated as Ausgabestelle.
                Ausgabestelle ausgabestelle = (Ausgabestelle) this.activity;
                if (!ausgabestelle.injected) {
                    ausgabestelle.injected = true;
                    ((Ausgabestelle_GeneratedInjector) ausgabestelle.generatedComponent()).injectAusgabestelle((Ausgabestelle) UnsafeCasts.unsafeCast(ausgabestelle));
                    return;
                }
                return;
        }
    }
}
