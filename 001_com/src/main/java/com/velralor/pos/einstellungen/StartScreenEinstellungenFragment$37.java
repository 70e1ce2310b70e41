/*
 * Click handler for one preference of StartScreenEinstellungenFragment that resets all preferences
 * and records the change in the activity result.
 */
package com.velralor.pos.einstellungen;

import android.preference.Preference;

import com.velralor.pos.common.SCPreferenceManager;

class StartScreenEinstellungenFragment$37 implements Preference.OnPreferenceClickListener {
    final StartScreenEinstellungenFragment fragment;

    public StartScreenEinstellungenFragment$37(StartScreenEinstellungenFragment startScreenEinstellungenFragment) {
        this.fragment = startScreenEinstellungenFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SCPreferenceManager.resetAllPrefs(this.fragment.getActivity(), true);
        // ORing in 64 keeps earlier bits, so a result code of 3 becomes 67, and the activity
        // result is updated immediately.
        this.fragment.mResultCode |= 64;
        this.fragment.getActivity().setResult(this.fragment.mResultCode);
        return true;
    }
}
