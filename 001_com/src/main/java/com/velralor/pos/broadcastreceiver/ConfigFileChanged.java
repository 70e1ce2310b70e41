/*
 * Reloads the config file on broadcast and pushes its values into the print service preferences,
 * the default shared preferences and the auto cash close alarm. Quick payment and fiscal popup
 * sync both ways: a key missing from the config is seeded from the preference, otherwise the
 * config value overwrites the preference. Tutorial and to-go tax flags act once and are then reset
 * to false in the config.
 */
package com.velralor.pos.broadcastreceiver;

import app.log.AppLog;
import app.tutorial.TapTutorials;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.common.ConfigFile;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;

import java.util.Calendar;

public class ConfigFileChanged extends BroadcastReceiver {
	public ConfigFileChanged() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		AppLog.info("ConfigFileChanged", "onReceive()");
		boolean result;
		SharedPreferences sp;
		boolean val;
		ConfigFile configFile = ConfigFile.getInstance(context);
		// Everything below needs a successful load; on failure only a warning is logged.
		result = configFile.load(context);
		if (result)
		{
			Context applicationContext = context.getApplicationContext();
			try
			{
				ServicePreferencesNew prefs = null;
				prefs = ServicePreferencesNew.getinstance(applicationContext);
				int connectTimeout = configFile.getIntValue("printServiceConnectTimeout");
				int statusTimeout = configFile.getIntValue("printServiceStatusTimeout");
				boolean connectFastMode = configFile.getBooleanValue("printServiceFastConnectMode");
				prefs.setPrintConnectTimeout(applicationContext, connectTimeout);
				prefs.setPrintStatusTimeout(applicationContext, statusTimeout);
				prefs.setPrintFastConnectMode(applicationContext, connectFastMode);

				// All preference writes below go through this one editor and reach storage only at
				// the commit further down; an exception before it drops them, while config file
				// writes already made stay.
				sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
				SharedPreferences.Editor editor = sp.edit();
				boolean QuickPayment;
				if (configFile.get("enableQuickPayment") == null)
				{
					val = sp.getBoolean("pref_QuickCash", false);
					configFile.setBooleanValue(applicationContext, "enableQuickPayment", val);
				}
				else
				{
					QuickPayment = configFile.getBooleanValue("enableQuickPayment");
					AppLog.info("ConfigFileChanged", "enableQuickPayment: " + QuickPayment);
					editor.putBoolean("pref_QuickCash", QuickPayment);
				}

				boolean FiskalPopupDisable;
				if (configFile.get("disableFiscalPopup") == null)
				{
					val = sp.getBoolean("pref_BenachrichtigungRKSV_Dlg_Enable", true);
					// The config holds the inverse of the preference: popup enabled true seeds
					// disableFiscalPopup as false, and a config value of true writes false to the
					// preference.
					configFile.setBooleanValue(applicationContext, "disableFiscalPopup", !val);
				}
				else
				{
					FiskalPopupDisable = configFile.getBooleanValue("disableFiscalPopup");
					AppLog.info("ConfigFileChanged", "disableFiscalPopup: " + FiskalPopupDisable);
					editor.putBoolean("pref_BenachrichtigungRKSV_Dlg_Enable", !FiskalPopupDisable);
				}

				boolean DisableTutorial;
				DisableTutorial = configFile.getBooleanValue("disableTutorial");
				AppLog.info("ConfigFileChanged", "disableTutorial: " + DisableTutorial);
				if (DisableTutorial == true)
				{
					AppLog.info("TapTutorial", "reset Tour Guide");
					// Marks tutorials 1 through 13 as shown, then clears the flag so the next
					// reload does not repeat it.
					for(int i=1; i<=13; i++) 
					{
						TapTutorials.markShown(applicationContext, i, true);
					}
					configFile.setBooleanValue(applicationContext, "disableTutorial", false);
				}

				boolean DisableTogoTax;
				DisableTogoTax = configFile.getBooleanValue("disableTogoTax");
				AppLog.info("ConfigFileChanged", "disableTogoTax: " + DisableTogoTax);
				if (DisableTogoTax == true)
				{
					// Sets the to-go tax selection to "0" and clears disableTogoTax, so this
					// applies once per time the flag is set.
					editor.putString("pref_ListeBestellAuswahlSteuer", "0");
					configFile.setBooleanValue(applicationContext, "disableTogoTax", false);
				}

				// Passing the editor lets the auto cash close values be committed together with
				// the other edits.
				boolean newValue = applyAutoCashClose(context.getApplicationContext(), sp, configFile, editor);

				editor.commit();

				// The alarm is set only after commit, so the new auto_close values are already
				// stored.
				if (newValue)
				{
					AlarmOperations alarm = new AlarmOperations();
					alarm.setAutoCloseAlarm(context.getApplicationContext());
				}

				new OPreferenceManager(applicationContext, false);
				new OPreferenceManager(applicationContext, true);

				AppLog.info("ConfigFileChanged", "Config file reloaded");
			}
			catch(Exception e)
			{
				AppLog.error("ConfigFileChanged", e);
			}
		}
		else
		{
			AppLog.warn("ConfigFileChanged", "failed reload config file");
		}

	}

	/**
	 * Copies the config's autoCashCloseEnabled and autoCashCloseTime into the auto_close
	 * preferences when the flag or the hour and minute differ and the config time is not null.
	 * With a null editor it commits its own edit, otherwise committing is left to the caller.
	 * Returns true only when values were written: stored disabled at 22:00 with config enabled at
	 * 22:00 gives true, any difference with a null config time gives false.
	 */
	public static boolean applyAutoCashClose(Context ctx, SharedPreferences sp, ConfigFile cfgFile, SharedPreferences.Editor editor)
	{
		boolean oldAutoCashCloseEnabled = sp.getBoolean("auto_close", false);
		String cfgAutoCashCloseTime = sp.getString("auto_close_time", "");
		Calendar oldAutoCashCloseTime = AlarmOperations.parseTimeOfDay(ctx, cfgAutoCashCloseTime);

		boolean newAutoCashCloseEnabled = cfgFile.getBooleanValue("autoCashCloseEnabled", false);
		String newModifTime = cfgFile.getStringValue("autoCashCloseTime");
		Calendar newAutoCashCloseTime = AlarmOperations.parseTimeOfDay(ctx, newModifTime);
		boolean newValue = false;

		if (oldAutoCashCloseEnabled != newAutoCashCloseEnabled ||
			!sameTimeOfDay(oldAutoCashCloseTime, newAutoCashCloseTime))
		{
			if (newModifTime != null)
			{
				if (editor == null)
				{
					editor = sp.edit();
					editor.putBoolean("auto_close", newAutoCashCloseEnabled);
					editor.putString("auto_close_time", newModifTime);
					editor.commit();
				}
				else
				{
					editor.putBoolean("auto_close", newAutoCashCloseEnabled);
					editor.putString("auto_close_time", newModifTime);
				}
				newValue = true;
				AppLog.info("ConfigFileChanged", "New Auto Cash Close, enabled: " + newAutoCashCloseEnabled + ", Time: " + newModifTime);
			}
		}

		return newValue;
	}

	/**
	 * Equal when both are null, unequal when only one is; otherwise only hour and minute count,
	 * seconds and date are ignored.
	 */
	private static boolean sameTimeOfDay(Calendar a, Calendar b)
	{
		if (a == null || b == null)
		{
			return a == b;
		}
		return a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY)
			&& a.get(Calendar.MINUTE) == b.get(Calendar.MINUTE);
	}

}
