/*
 * Click listener that calls SCPreferenceManager.resetAllPrefs for the fragment's activity, then
 * ORs flag 0x40 into the fragment's shared mResultCode and passes the accumulated set to the
 * activity.
 */
package com.velralor.pos.einstellungen;

import android.preference.Preference;

import com.velralor.pos.common.SCPreferenceManager;

class ResetPrefsClickListener implements Preference.OnPreferenceClickListener
{
	 final KellnerEinstellungenFragment fragment;

	 public ResetPrefsClickListener(KellnerEinstellungenFragment fragment)
	 {
		 this.fragment = fragment;
	 }

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		SCPreferenceManager.resetAllPrefs(fragment.getActivity(), true);
		
		fragment.mResultCode |= 0x40;
		fragment.getActivity().setResult(fragment.mResultCode);

        return true;
	}
}
