/*
 * Builds a settings screen from three preference XML resources, then prunes it according to basic
 * mode, table-order mode (UserSession mode 2), customer-display support, screen size bucket,
 * config-file values and stored flags. For the entries that remain, the init helpers attach change
 * listeners and set each summary once from the stored value, because a listener only fires on
 * later changes. Many listeners OR a bit flag into mResultCode and hand the whole set to the
 * hosting activity through setResult, so the caller can tell which groups changed;
 * ResetPrefsClickListener writes into the same field. Each helper casts and uses whatever
 * findPreference returns for its key, so it must run only after the resource holding that key has
 * been added. Clicking the sync-state entry starts a once-a-second refresh of two diagnostic
 * summaries through mStateHandler, which onStop clears.
 */
package com.velralor.pos.einstellungen;

import app.toast.ToastHelper;

import app.display.CustomerDisplayManager;

import changelog.ChangeLogDialog;

import app.log.AppLog;

import app.log.DeviceHelper;

import app.logout.UserSession;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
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
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MultiSelectListPreference;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

/**
 * This fragment shows preferences.
 */
public class KellnerEinstellungenFragment extends PreferenceFragment
{
	/**
	 * Log tag passed to AppLog when config reloading or the background refresh throws.
	 */
	private	static final String TAG = "KellnerEinstellungenFragment";
	/**
	 * Handler that drives the repeating state refresh; it is replaced on each click of the
	 * sync-state entry and set to null in onStop.
	 */
	private Handler mStateHandler;
	/**
	 * Accumulated change flags, never cleared while the fragment lives: changing a list with flag
	 * 0x4 and then one with 0x400 leaves 0x404, which is re-sent to the activity each time.
	 */
	int mResultCode = 0;

    /**
     * This method creates a listener  for the checkbox entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings("deprecation")
	private void iniCheckbox(String key, final int resultCode, final int summaryEnableRes, final int summaryDisableRes)
	{
		// The stored value, with false as the default for a missing key, gives the first summary;
		// later summaries come from the listener.
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference(key);

		checkboxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The listener runs before the framework stores the value, so the summary is built
				// from newValue and not from SharedPreferences.
				Boolean checked = ((Boolean) newValue);
				setCheckboxSummaryScreen((CheckBoxPreference) preference, checked, summaryEnableRes, summaryDisableRes);

				// OR keeps every flag set by earlier changes in this session, and setResult
				// re-sends the full set.
				mResultCode |= resultCode;
				getActivity().setResult(mResultCode);

				return true;
			}
		});
		setCheckboxSummaryScreen(checkboxPref, sharedPrefs.getBoolean(key, false), summaryEnableRes, summaryDisableRes);
	}

    /**
     * This method creates a listener  for the number entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings("deprecation")
	private void iniNumber(String key)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		Preference numberPref = findPreference(key);

		numberPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The cast assumes the entry holds a string; the raw text becomes the summary.
				preference.setSummary((String) newValue);

				return true;
			}
		});
		// A missing key shows an empty summary.
		numberPref.setSummary(sharedPrefs.getString(key,""));
	}

    /**
     * This method creates a listener  for the checkbox entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings("deprecation")
	private void iniTempPaymentScreen(String key)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference(key);

		checkboxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Boolean checked = ((Boolean) newValue);
				seTempPaymentSummaryScreen((CheckBoxPreference) preference, checked);

				// The toast appears only when the option is switched on, not when it is switched
				// off.
				if(checked)
				{
					ToastHelper.makeText(getActivity(), 2131953930, Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});
		seTempPaymentSummaryScreen(checkboxPref, sharedPrefs.getBoolean(key, false));
	}

    /**
     * This method creates a listener to be notified when the preference change.
     * The listener updates the summary, based on the change.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void initBenachrichtigung(final String BenachrichtigungPrefStr, String enablePrefStr) {
        SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
        PreferenceScreen benachrichtigungPref = (PreferenceScreen) findPreference(BenachrichtigungPrefStr);
        // With a null enable key the screen gets one fixed summary and no listener is attached.
        if (enablePrefStr != null) {
            final String enabledPrefStr = enablePrefStr;
            CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference(enabledPrefStr);
            checkboxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // The nested screen is looked up again by key inside the listener rather than
                    // captured from the outer call.
                    PreferenceScreen benachrichtigungPref = (PreferenceScreen) findPreference(BenachrichtigungPrefStr);
                    setBenachrichtigungSummary(benachrichtigungPref, (Boolean) newValue);
                    return true;
                }
            });
            // Unlike iniCheckbox, a missing enable key counts as enabled here.
            Boolean checked = sharedPrefs.getBoolean(enablePrefStr, true);
            setBenachrichtigungSummary(benachrichtigungPref, checked);
        } else {
            benachrichtigungPref.setSummary(2131953642);
        }
    }
	
    /**
     * This method creates a listener  for the checkbox entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings("deprecation")
	private void initBenachrichtigungCustomerScreen(final String key)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference(key);

		checkboxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(final Preference preference, Object newValue)
			{
				final boolean checked = (Boolean) newValue;
				setBenachrichtigungSummaryCustomerScreen((CheckBoxPreference) preference, checked);

				/*
				 * Recreate the customer display when enabled, otherwise hide its screens
				 * */
				if(checked)
				{
					// The value is committed at once because the framework stores it only after
					// this listener returns true; anything that reads the stored flag during
					// recreate would otherwise still see the old value.
					preference.getEditor().putBoolean("pref_CustomerScreenEnable", checked).commit();
					CustomerDisplayManager.initialise(getActivity().getApplicationContext()).recreate(getActivity().getApplicationContext());
				}
				else
				{
					// Turning the option off hides the text, video and video-menu displays; the
					// stored value is left for the framework to write.
					CustomerDisplayManager customerDisplayManager = CustomerDisplayManager.initialise(getActivity().getApplicationContext());
					customerDisplayManager.hideTextDisplay();
					customerDisplayManager.hideVideoDisplay();
					customerDisplayManager.hideVideoMenuDisplay();
				}

				return true;
			}
		});
		// A missing key counts as enabled, so the summary starts in its enabled form.
		setBenachrichtigungSummaryCustomerScreen(checkboxPref, sharedPrefs.getBoolean(key, true));
	}
    /**
     * This method creates a listener  for the checkbox entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings("deprecation")
	private void initBenachrichtigungScreen(String key)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference(key);

		checkboxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Boolean checked = ((Boolean) newValue);
				setBenachrichtigungSummaryScreen((CheckBoxPreference) preference, checked);

				return true;
			}
		});
		setBenachrichtigungSummaryScreen(checkboxPref, sharedPrefs.getBoolean(key, true));
	}

    /**
     * This method creates a listener  for the list entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings("deprecation")
	private void initList(String key, final int resultCode)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		ListPreference listPref = (ListPreference) findPreference(key);

		listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// newValue is turned into a string and matched against the entry values to find
				// the label shown.
				setListSummary((ListPreference) preference, newValue.toString());

				mResultCode |= resultCode;
				getActivity().setResult(mResultCode);

				return true;
			}
		});
		// The "5min" default only yields a label if it is one of this list's entry values;
		// otherwise setListSummary leaves the summary empty.
		setListSummary(listPref, sharedPrefs.getString(key, "5min"));
	}

    /**
     * This method creates a listener  for the tax list entry.
     * The listener updates the summary, based on the change.
     * @param taxDefSelPref the default tax preference, disabled when the value "0" is chosen
     */
	@SuppressWarnings("deprecation")
	private void initListTax(String key, final int resultCode, final ListPreference taxDefSelPref)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		ListPreference listPref = (ListPreference) findPreference(key);

		listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String neuValue = newValue.toString();
				// The value "0" disables the default-tax list, any other value enables it; the
				// initial state is set separately in onCreate.
				if (neuValue.equals("0"))
					taxDefSelPref.setEnabled(false);
				else
					taxDefSelPref.setEnabled(true);
				
				setListSummary((ListPreference) preference, neuValue);

				mResultCode |= resultCode;
				getActivity().setResult(mResultCode);

				return true;
			}
		});
		setListSummary(listPref, sharedPrefs.getString(key, "5min"));
	}

    /**
     * This method creates a listener  for the multi list entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings({ "deprecation" })
	private void initMulitList(String key, final int resultCode)
	{
		// No stored value is read here; both the initial and the updated summary come from the
		// entries currently checked, joined with the separators shown.
		MultiSelectListPreference listPref = (MultiSelectListPreference) findPreference(key);

		listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				preference.setSummary(MultiSelectListPreference.join(((MultiSelectListPreference) preference).getCheckedEntries(), ", ", "."));

				mResultCode |= resultCode;
				getActivity().setResult(mResultCode);

				return true;
			}
		});
		listPref.setSummary(MultiSelectListPreference.join(listPref.getCheckedEntries(), ", ", "."));
	}

    /**
     * This method creates a listener  for the checkbox entry.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings("deprecation")
	private void initQuickPaymentScreen(String key)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference(key);

		checkboxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Boolean checked = ((Boolean) newValue);
				seQuickPaymentSummaryScreen((CheckBoxPreference) preference, checked);

				return true;
			}
		});
		seQuickPaymentSummaryScreen(checkboxPref, sharedPrefs.getBoolean(key, true));
	}

    /**
     * This method creates a listener to be notified when the preference change.
     * The listener updates the summary, based on the change.
     */
	@SuppressWarnings({ "deprecation", "unused" })
	private void initRingtone(String key)
	{
		SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
		RingtonePreference ringtonePref = (RingtonePreference) findPreference(key);

		// The stored value is a ringtone URI string; setRingtoneSummary turns it into a title.
		ringtonePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				setRingtoneSummary((RingtonePreference) preference, newValue.toString());

				return true;
			}
		});
		setRingtoneSummary(ringtonePref, sharedPrefs.getString(key, ""));
	}

    private void seQuickPaymentSummaryScreen(CheckBoxPreference preference, Boolean checked)
    {
    	// Chooses between two fixed resource texts by the checked state.
    	if(checked)
    	{
    		preference.setSummary(2131953854);
    	}
    	else
    	{
    		preference.setSummary(2131953853);
    	}
	}

    /**
     * Chooses between two fixed resource texts by the checked state.
     */
    private void seTempPaymentSummaryScreen(CheckBoxPreference preference, Boolean checked)
    {
    	if(checked)
    	{
    		preference.setSummary(2131953929);
    	}
    	else
    	{
    		preference.setSummary(2131953928);
    	}
	}

    /**
     * This method updates the summary for a notification screen.
     */
	private void setBenachrichtigungSummary(PreferenceScreen preference, Boolean checked)
	{
		if(checked)
		{
			// The nested screen shows one resource text when its notification is enabled and
			// another when disabled.
			preference.setSummary(2131953640);
		}
		else
		{
			preference.setSummary(2131953643);
		}
		
		/*
		 * Refresh the list so the changed summary is shown
		 * */
		BaseAdapter adapter = (BaseAdapter) getPreferenceScreen().getRootAdapter();
		// The root adapter is cast to BaseAdapter so notifyDataSetChanged can be called on it.
		adapter.notifyDataSetChanged();
	}

    /**
     * This method updates the summary for a checkbox preference.
     */
	@SuppressWarnings("unused")
	private void setBenachrichtigungSummaryCustomerScreen(CheckBoxPreference preference, Boolean checked)
	{
		if(checked)
		{
			preference.setSummary(2131953708);
		}
		else
		{
			preference.setSummary(2131953707);
		}
	}

    /**
     * This method updates the summary for a checkbox preference.
     */
	private void setBenachrichtigungSummaryScreen(CheckBoxPreference preference, Boolean checked)
	{
		if(checked)
		{
			preference.setSummary(2131953862);
		}
		else
		{
			preference.setSummary(2131953861);
		}
	}

    /**
     * This method updates the summary for a checkbox preference.
     */
	private void setCheckboxSummaryScreen(CheckBoxPreference preference, Boolean checked, int summaryEnableRes, int summaryDisableRes)
	{
		if (checked)
		{
			preference.setSummary(summaryEnableRes);
		}
		else
		{
			preference.setSummary(summaryDisableRes);
		}
	}

    /**
     * This method updates the summary for a list preference.
     */
	private void setListSummary(ListPreference listPreference, String value)
	{
		// Linear search of entry values: for value "1" with entry values {"0","1"}, the summary
		// becomes entries[1]; if nothing matches, the empty entry is shown, and with duplicate
		// values the last match wins.
		CharSequence values[] = listPreference.getEntryValues();
		CharSequence entry = "";

		for(int i = 0; i < values.length; i += 1)
		{
			if (value.equals(values[i]))
				entry = listPreference.getEntries()[i];
		}
		listPreference.setSummary(entry);
	}

    /**
     * This method updates the summary for a RingtonePreference.
     */
	@SuppressWarnings("deprecation")
	private void setRingtoneSummary(RingtonePreference ringtonePref, String value)
	{
		// An empty URI string gets a fixed resource text instead of a ringtone lookup.
		if (value.equals(""))
		{
			ringtonePref.setSummary((String) getResources().getText(2131953644));
		}
		else {
			Uri soundUri = Uri.parse(value);
			// getRingtone can return null when the URI cannot be resolved, which is why a second
			// fallback text exists.
			Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), soundUri);

			CharSequence name = "";
			if(r != null)
				name = r.getTitle(getActivity());
			else
				name = (String) getResources().getText(2131953645);

			ringtonePref.setSummary(name);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
		UserSession session = UserSession.getInstance(getActivity().getApplicationContext());
		boolean isBasicMode = OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext());
		// Mode 2 is treated as table-order mode, which drops the table category and the order
		// notifications.
		boolean isTableOrder = UserSession.getMode() == 2;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// The first resource is always added; the second only outside basic mode.
		addPreferencesFromResource(2132148241);
		if (!isBasicMode) {
			addPreferencesFromResource(2132148257);
		}

		initBenachrichtigungScreen("pref_ScreenEnable");
		
		// The entry is fetched before the branch so it can be removed from the pref_KatScreen
		// group on devices without a customer display.
		Preference customerDisplayEnablePref = findPreference("pref_CustomerScreenEnable");
		if(DeviceHelper.hasCustomerDisplay(getActivity().getApplicationContext()))
			initBenachrichtigungCustomerScreen("pref_CustomerScreenEnable");
		else // remove the disable customer display
		{
			PreferenceGroup screenPrefCat = (PreferenceGroup) findPreference("pref_KatScreen");
			screenPrefCat.removePreference(customerDisplayEnablePref);
		}

		initQuickPaymentScreen("pref_QuickCash");
		// The listener is attached before the config check below, which may then remove the entry
		// from the payment group.
		iniTempPaymentScreen("pref_pay_temporary");
		// The hex values are bit flags for mResultCode; each entry uses a distinct bit so the
		// activity can test them separately.
		iniCheckbox("pref_ListeBestellNoFav", 0x80000, 2131953936, 2131953935);
		iniCheckbox("pref_ListeBestellSchriftAutoSize", 0x400000, 2131953933, 2131953932);

		PreferenceGroup zahlungsOptionCat = (PreferenceGroup) findPreference("pref_Payment");
		if (!config.getBooleanValue("enableTempKassierenEinstellung"))
		{
			zahlungsOptionCat.removePreference(findPreference("pref_pay_temporary"));
		}

		PreferenceGroup notifikationenCategory = (PreferenceGroup)findPreference("pref_Benachrichtigung");
		// In table-order mode the full, partial and missing order notification screens are removed
		// instead of being initialised.
		if (!isTableOrder) {
			initBenachrichtigung("pref_BenachrichtigungBestellungGanz", "pref_BenachrichtigungBestellungGanz_Enable");
			initRingtone("pref_BenachrichtigungBestellungGanz_Ringtone");
			initBenachrichtigung("pref_BenachrichtigungBestellungTeil", "pref_BenachrichtigungBestellungTeil_Enable");
			initRingtone("pref_BenachrichtigungBestellungTeil_Ringtone");
			initBenachrichtigung("pref_BenachrichtigungBestellungNicht", "pref_BenachrichtigungBestellungNicht_Enable");
			initRingtone("pref_BenachrichtigungBestellungNicht_Ringtone");
		} else {
			PreferenceScreen pref = (PreferenceScreen) findPreference("pref_BenachrichtigungBestellungGanz");
			notifikationenCategory.removePreference(pref);

			pref = (PreferenceScreen) findPreference("pref_BenachrichtigungBestellungTeil");
			notifikationenCategory.removePreference(pref);

			pref = (PreferenceScreen) findPreference("pref_BenachrichtigungBestellungNicht");
			notifikationenCategory.removePreference(pref);
		}

		// Basic mode removes the happy-hour, product-status and conflict screens; otherwise those
		// plus the WLAN timeout screen get summaries, ringtones and, for the timeout value, flag
		// 16.
		if (isBasicMode) {
			PreferenceScreen pref = (PreferenceScreen) findPreference("pref_BenachrichtigungHappyHour");
			notifikationenCategory.removePreference(pref);

			pref = (PreferenceScreen) findPreference("pref_BenachrichtigungProduktStatus");
			notifikationenCategory.removePreference(pref);

			pref = (PreferenceScreen) findPreference("pref_BenachrichtigungKonflikt");
			notifikationenCategory.removePreference(pref);
		} else {
			initBenachrichtigung("pref_BenachrichtigungHappyHour", "pref_BenachrichtigungHappyHour_Enable");
			initRingtone("pref_BenachrichtigungHappyHour_Ringtone");
			initBenachrichtigung("pref_BenachrichtigungProduktStatus", "pref_BenachrichtigungProduktStatus_Enable");
			initRingtone("pref_BenachrichtigungProduktStatus_Ringtone");
			initBenachrichtigung("pref_BenachrichtigungKonflikt", "pref_BenachrichtigungKonflikt_Enable");
			initRingtone("pref_BenachrichtigungKonflikt_Ringtone");
			initBenachrichtigung("pref_BenachrichtigungWLANTimeout", "pref_BenachrichtigungWLANTimeout_Enable");
			initRingtone("pref_BenachrichtigungWLANTimeout_Ringtone");
			initList("pref_BenachrichtigungWLANTimeout_Value", 16);
		}

		PreferenceGroup katBestellungCat = (PreferenceGroup) findPreference("pref_KatBestellung");
		// The RKSV notification is initialised in every mode.
		initBenachrichtigung("pref_BenachrichtigungRKSV", "pref_BenachrichtigungRKSV_Enable");
		initRingtone("pref_BenachrichtigungRKSV_Ringtone");

		if (!isTableOrder)
		{
			// Table mode and table graph both use flag 0x100, so the activity cannot tell them
			// apart.
			initList("pref_TischeModus", 0x100);
			initList("pref_BestellungenNachladenModus", 0x00);
			initMulitList("pref_Filter", 0x800);
			initList("pref_Sortierung", 0x8);
			initList("pref_TischeGraph", 0x100);

			// setOnPreferenceChangeListener replaces the listener initList attached above, so this
			// listener sets the summary and the flag itself.
			Preference tischeGraph = findPreference("pref_TischeGraph");
			if (tischeGraph != null)
			{
				final SharedPreferences pref = sharedPrefs;
				tischeGraph.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						String value = (String) newValue;

						int nValue1 = Integer.parseInt(value);

						// Example: table mode stored as "0" and graph "1" chosen, so the toast is
						// shown, table mode is stored as "1", its widget and summary are updated,
						// and the graph change is accepted. Integer.parseInt assumes both values
						// are numeric strings.
						if(nValue1 == 1 && Integer.parseInt(pref.getString("pref_TischeModus", "0")) == 0)
						{
							ToastHelper.makeText(getActivity(), 2131953908, Toast.LENGTH_SHORT).show();

							/** Save preferences */
							Editor editor = pref.edit();
							editor.putString("pref_TischeModus", "1").commit();

							/** Reset the control */
							ListPreference tischModus = (ListPreference) findPreference("pref_TischeModus");
							tischModus.setValue("1");
							setListSummary(tischModus, "1");
						}

						setListSummary((ListPreference) preference, value);

						mResultCode |= 0x100;
						getActivity().setResult(mResultCode);

						return true;
					}
				});
			}

			// Replaces the listener initList attached above, keeping the two table settings
			// consistent from the other side.
			Preference tischeModus = findPreference("pref_TischeModus");
			if (tischeModus != null)
			{
				final SharedPreferences pref = sharedPrefs;
				tischeModus.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						String value = (String) newValue;
						int nValue1 = Integer.parseInt(value);

						// Choosing mode 0 while the graph is 1 (also the default when it was never
						// stored) is refused: returning false keeps the old value and summary.
						if(nValue1 == 0 && Integer.parseInt(pref.getString("pref_TischeGraph", "1")) == 1)
						{
							ToastHelper.makeText(getActivity(), 2131953909, Toast.LENGTH_SHORT).show();

							return false;
						}

						setListSummary((ListPreference) preference, value);

						mResultCode |= 0x100;
						getActivity().setResult(mResultCode);

						return true;
					}
				});
			}
		}
		else
		{
			// The table category is emptied and then detached from the root screen.
			PreferenceGroup katTische = (PreferenceGroup) findPreference("pref_KatTische");
			katTische.removeAll();

			PreferenceGroup root = (PreferenceGroup) findPreference("pref_KellnerScreen");
			root.removePreference(katTische);

			// The filter and sorting entries are removed from the payment category as the code
			// looks them up.
			zahlungsOptionCat.removePreference(findPreference("pref_Filter"));
			zahlungsOptionCat.removePreference(findPreference("pref_Sortierung"));
		}
		
		// Each list below gets its own result flag, for example 0x4 for list height and 0x400 for
		// cart alignment.
		initList("pref_ListeHoehe", 0x4);
		initList("pref_WarenkorbAusrichtung", 0x400);
		initList("pref_WarenkorbExpandCollapse", 0x10000);
		initList("pref_ListeBestellMode", 0x20);
		initList("pref_ListeBestellFavoriten", 0x200);
		initList("pref_ListeBestellSchrift", 0x2000);
		initList("pref_ListeBestellDesign", 0x8000);
		initList("pref_ListeBestellMoneyBox", 0x40000);
		
		// The size bucket is computed once and used for both the orientation and the handheld
		// checks.
		int size = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		// Only extra-large screens keep the orientation list; every other size bucket removes it.
		if(size == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			initList("pref_ListeBestellOrientation", 0x80);
		}
		else
		{
			Preference pref = findPreference("pref_ListeBestellOrientation");
			katBestellungCat.removePreference(pref);
		}

		// A configured maximum of 0 removes the alternative order number; any other value keeps it
		// with its text shown as the summary.
		if(config.getIntValue("alternativeOrderNumberMax") == 0)
		{
			Preference pref = findPreference("pref_BestellAlternativeOrderNumber");
			katBestellungCat.removePreference(pref);
		}
		else
		{
			iniNumber("pref_BestellAlternativeOrderNumber");
		}
		
		//remove design
		{
			// This entry is removed in every case, after initList above already attached its
			// listener.
			Preference pref = findPreference("pref_ListeBestellDesign");
			katBestellungCat.removePreference(pref);
		}
		
		// Column count and handheld navigation stay only on small and normal screens; large and
		// extra-large remove both.
		if ((size != Configuration.SCREENLAYOUT_SIZE_LARGE) && (size != Configuration.SCREENLAYOUT_SIZE_XLARGE))
		{
			initList("pref_ListeProduktgruppenSpalten", 0x1000);
			initList("pref_ListeBestellNavigationHandheld", 0x20000);
		}
		else 
		{
			Preference pref = findPreference("pref_ListeProduktgruppenSpalten");
			katBestellungCat.removePreference(pref);
			
			pref = findPreference("pref_ListeBestellNavigationHandheld");
			katBestellungCat.removePreference(pref);
		}
		
		ListPreference steuerAuswahl = (ListPreference) findPreference("pref_ListeBestellAuswahlSteuer");
		ListPreference defSteuerAuswahl = (ListPreference) findPreference("pref_ListeBestellAuswahlSteuerDefault");
		// The tax listener receives the default-tax list so it can toggle its enabled state on
		// each change.
		initListTax("pref_ListeBestellAuswahlSteuer", 0x100000, defSteuerAuswahl);
		initList("pref_ListeBestellAuswahlSteuerDefault", 0x800000);
		// The enabled state is set once here from the current value, since the listener only
		// handles later changes.
		if (steuerAuswahl.getValue().equals("0"))
			defSteuerAuswahl.setEnabled(false);
		else
			defSteuerAuswahl.setEnabled(true);
		initList("pref_ListeProduktSpalten", 0x200000);
		
		String printerName = null;
		try {
			// A missing key yields null, which disables the entry below.
			printerName = sharedPrefs.getString("PrinterNameSave", null);
		}catch (Exception e) {
		}
		Preference pref = findPreference("pref_PrinterSave");
		if(printerName != null)
		{
			pref.setEnabled(true);
			// The summary is a resource text followed by a space and the saved printer name.
			pref.setSummary(getResources().getText(2131953849) + " " + printerName);
			
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() 
			{
				@Override
				public boolean onPreferenceClick(Preference preference) 
				{
					try {
						Context context = getActivity().getApplicationContext();
						SharedPreferences prefSave = PreferenceManager.getDefaultSharedPreferences(context);
						Editor mEditor = prefSave.edit();
						// Writing null through the editor removes the key, so a later read returns
						// the null default.
						mEditor.putString("PrinterNameSave", null);
						mEditor.commit();
					} catch (Exception e) {}
					// After clearing, the entry shows a fixed text and is disabled until the
					// screen is rebuilt.
					preference.setSummary(2131953848);
					preference.setEnabled(false);
					
					return true;
				}
			});
		}
		else
		{
			pref.setEnabled(false);
		}

		// The third resource is added only after all pruning above, so its keys can be looked up
		// only from here on.
		addPreferencesFromResource(2132148243);

		boolean isDemo = sharedPrefs.getBoolean("pref_DisableDemoMode", false);
		boolean isRKSV = sharedPrefs.getBoolean("pref_RKSVActivate", false);

		// Offer the RKSV receipt functions only when they apply, otherwise remove them
		if (orderup.getOrderUpFunction(getActivity()) != 2 && isDemo && isRKSV) {
			Preference nullbelegPref = findPreference("pref_RKSV_nullbeleg");
			nullbelegPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					RKSVReceiptHelper.createNullReceipt((AppCompatActivity) getActivity(), false);
					return true;
				}
			});

			// Admin status needs all three permissions and is computed once at creation, not at
			// click time.
			final boolean isAdmin = UserSession.hasPermission(session.userId, "u_per_konfigaendern")
					&& UserSession.hasPermission(session.userId, "u_per_kassaschluss")
					&& UserSession.hasPermission(session.userId, "u_per_teilnehmerverwaltung");

			Preference startbelegPref = findPreference("pref_RKSV_startbeleg");
			startbelegPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					RKSVReceiptHelper.createStartReceipt((AppCompatActivity) getActivity(), isAdmin);
					return true;
				}
			});
		}
		else
		{
			PreferenceScreen cat = (PreferenceScreen) findPreference("pref_RKSV_functions");
			cat.removeAll();

			PreferenceGroup katMore = (PreferenceGroup) findPreference("pref_KatMore");
			katMore.removePreference(cat);
		}

		boolean disableTour = config.getBooleanValue("disableProductTour");
		PreferenceGroup katMore = (PreferenceGroup) findPreference("pref_KatMore");
		{
			// The tour entry is removed in every case; the enclosing block has no condition.
			katMore.removePreference(findPreference("pref_Produkttour"));
		}
		
		Preference version = findPreference("pref_Version");
		if (version != null)
		{
			try {
				Context c = getActivity().getApplicationContext();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				boolean isDemoDevice = prefs.getBoolean("pref_DisableDemoMode", false);
				boolean isSocketEnabled = prefs.getBoolean("pref_Communication_UDP_TCP", true);
				String text = getResources().getText(2131953785).toString() + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				// The build number adds 1000 when the device is not in demo mode and 10000 when
				// sockets are enabled: with demo false and sockets true it is 170000244 + 1000 +
				// 10000 = 170011244. Any exception leaves the title from the resource.
				text += ", "+ getResources().getText(2131953786) + " " + 254 + ", " + getResources().getText(2131953787) + " " + (170000244 + (isDemoDevice ? 0 : 1000) + (isSocketEnabled ? 10000 : 0));
				version.setTitle(text);
			} catch (Exception e) {}
			// Returning true marks the click as handled without any further action.
			version.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
		}
		
		Preference licences = (Preference) findPreference("pref_License");
		if (licences != null)
		{
			licences.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Licences.addLicences(getActivity());
					return true;
				}
			});
		}
		
		Preference changeLog = findPreference("pref_ChangeLog");
		if (changeLog != null)
		{
			changeLog.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
				       ChangeLogDialog cl = new ChangeLogDialog(preference.getContext());
				       cl.buildDialog(true).show();
					return true;
				}
			});
		}
		
		// Fetched once; its mBoundService is read only when the state entries exist below.
		final ServiceSupporter mConnServiceSupporter = ServiceSupporter.getinstance(getActivity().getApplicationContext());
		
		Preference clearQueue = findPreference("pref_clear_printer_queue");
		if (clearQueue != null)
		{
			clearQueue.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					ServiceStatesDBOpenHelper dbopenhelper = ServiceStatesDBOpenHelper.getinstance(getActivity().getApplicationContext());
					// Every entry in the printer queue table is deleted, and a toast confirms it.
					dbopenhelper.deleteEntirePrinterQueue();
					ToastHelper.makeText(getActivity(), 2131953224, Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
		
		Preference reloadConfigFile = findPreference("reload_config_file");
		if (reloadConfigFile != null)
		{
			reloadConfigFile.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final Context ctx = getActivity().getApplicationContext();
					ConfigFile config = ConfigFile.getInstance(ctx);
					// The three print-service values are copied into service preferences and the
					// toast shown only when the config file loads; a failure while copying is
					// logged and the toast still follows.
					if (config.load(ctx)) {
						try {
							ServicePreferencesNew servicePrefs = ServicePreferencesNew.getinstance(ctx);
							int connectTimeOut = config.getIntValue("printServiceConnectTimeout");
							int statusTimeOut = config.getIntValue("printServiceStatusTimeout");
							boolean enableFastConnectMode = config.getBooleanValue("printServiceFastConnectMode");
							servicePrefs.setPrintConnectTimeout(ctx, connectTimeOut);
							servicePrefs.setPrintStatusTimeout(ctx, statusTimeOut);
							servicePrefs.setPrintFastConnectMode(ctx, enableFastConnectMode);
						} catch (Exception e) {
							AppLog.logException(TAG, e);
						}
						ToastHelper.makeText(getActivity(), 2131953225, Toast.LENGTH_SHORT).show();
					}

					// Runs on a separate thread whether or not the load succeeded; when cloud
					// support is present it refreshes the basic-mode, table-planner and
					// product-filter values, logging any error.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (orderup.isCloudSupported(ctx)) {
									OdooLogin.retrieveBasicRetailVersion(ctx);
									OdooLogin.retrieveTablePlanner(ctx);
									OdooLogin.retrieveFilterProduct(ctx);
								}
							} catch (Exception e) {
								AppLog.logException(TAG, e);
							}
						}
					}).start();

					return true;
				}
			});
		}
		
		Preference showSynchState = findPreference("pref_Synch_state");
		if (showSynchState != null)
		{
            final String STATE_PREF_KEY = "pref_Synch_state_screen";
 
			final Preference ConfigFileStateSynchPref = findPreference(STATE_PREF_KEY);
			final Preference ConfigFileStatePrintPref = findPreference("pref_Print_state_screen");
			// Both state entries must exist; their summaries are computed once here and refreshed
			// only after a click.
			if(ConfigFileStateSynchPref != null && ConfigFileStatePrintPref != null)
			{
				final OrderUpService service = mConnServiceSupporter.mBoundService;
				final Datenbankzugriff database = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
				
				final String synchState = DebugState.getSynchState(service, database, getActivity());
				ConfigFileStateSynchPref.setSummary(synchState);
				final String printerState = DebugState.getPrintState(service, getActivity());
				ConfigFileStatePrintPref.setSummary(printerState);
				
				showSynchState.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						try {
							// A new Handler replaces any earlier one; the runnable reposts itself
							// through mStateHandler every 1000 ms.
							mStateHandler = null;
							mStateHandler = new Handler();
							mStateHandler.postDelayed (new Runnable() {
								@Override
								public void run() 
								{
									try {
										String SynchState = DebugState.getSynchState(service, database, getActivity());
										ConfigFileStateSynchPref.setSummary(SynchState);
										String PrinterState = DebugState.getPrintState(service, getActivity());
										ConfigFileStatePrintPref.setSummary(PrinterState);
										// Once onStop sets mStateHandler to null, this call
										// throws, the catch swallows it and the loop stops
										// reposting.
										mStateHandler.postDelayed(this, 1000);
									} catch (Exception e) {}
								}
							}, 1000);
						} catch (Exception e) {}
						
						// Returning false leaves the click unhandled, so the framework still
						// processes it as usual.
						return false;
					}
				});
			}
		}

		// The scale-info helper is given this fragment last, after all three resources are loaded
		// and pruned.
		SunmiScaleInfos.setSunmiScaleInfos(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference != null) 
        {
			if (preference instanceof PreferenceScreen)
            {
				PreferenceScreen prefs = (PreferenceScreen) preference;
               	// For a nested screen shown as a dialog, the activity's window background is
               	// copied into it; newDrawable gives the dialog its own drawable instance.
               	if (prefs != null && prefs.getDialog() != null) 
               	{
               		Drawable dr = getActivity().getWindow().getDecorView().getBackground().getConstantState().newDrawable();
               		prefs.getDialog().getWindow().getDecorView().setBackgroundDrawable(dr);
               	}
           	}
		}
		// The result of super is ignored and false is returned for every click.
		return false;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Clearing the handler is what ends the refresh loop, as its next repost fails on the null
		// reference.
		mStateHandler = null;
	}
}
