/*
 * Click handler that resets all preferences through SCPreferenceManager, then ORs 64 into the
 * fragment's mResultCode and passes it to the activity as its result, so flags set by earlier
 * changes are kept.
 */
package com.velralor.pos.einstellungen;

import android.preference.Preference;

import com.velralor.pos.common.SCPreferenceManager;

class ResetAllPrefsListener implements Preference.OnPreferenceClickListener {
    final AusgabestelleEinstellungenFragment fragment;

    public ResetAllPrefsListener(AusgabestelleEinstellungenFragment einstellungenFragment)
    {
        fragment = einstellungenFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference arg0)
    {
        SCPreferenceManager.resetAllPrefs(fragment.getActivity(), true);
        fragment.mResultCode |= 64;
        fragment.getActivity().setResult(fragment.mResultCode);
        return true;
    }
}
