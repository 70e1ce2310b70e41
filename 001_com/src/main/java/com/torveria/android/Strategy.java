/*
 * Base type for the ways a pending update is presented, with a factory that builds one variant per
 * StrategyEnum value and fills in default texts containing the app's label. The label comes from
 * the package manager. If loading it fails, the placeholder "Application" is used and stored in
 * appName. Later, updateApplicationName swaps that placeholder for the real label in the stored
 * title or message once loading succeeds. The type checks are instanceof tests, and toString maps
 * each variant to its enum name.
 */
package com.torveria.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Superclass of all Strategys. Don't use it directly.
 * 
 */
public abstract class Strategy {
	
	/**
	 * Label used in the default texts. It equals tempAppName when the real label could not be
	 * loaded.
	 */
	String appName;
	final static String tempAppName = "Application";

	Strategy() {
		// Use Strategy.createStrategy() instead
	}
	
	/**
	 * Whether the user should be reminded later. StatusBarStrategy returns false.
	 */
	abstract boolean remind();
	
	boolean isStatusBarStrategy() {
		return (this instanceof StatusBarStrategy);
	}
	
	boolean isFriendlyPopUpStrategy() {
		return (this instanceof FriendlyPopUpStrategy);
	}
	
	boolean isAnnoyingPopUpStrategy() {
		return (this instanceof AnnoyingPopUpStrategy);
	}
	
	boolean isNinja() {
		return (this instanceof NinjaStrategy);
	}
	
	boolean isCustom() {
		return (this instanceof CustomStrategy);
	}

	abstract String getHash();

	abstract void setHash(String hash);

	abstract void notifyUser(Intent pushIntent, Context context, int smallIcon, String hash);

	abstract void unNotifyUser(Context context);

	/**
	 * Returns the enum constant name of the matching subclass, or NO_STRATEGY for any other
	 * subclass. TcpHandler sends this value as currentStrategy.
	 */
	@Override
	public String toString() {
		if (isStatusBarStrategy()) {
			return com.torveria.android.StrategyEnum.STATUS_BAR.name();
		} else if (isFriendlyPopUpStrategy()) {
			return com.torveria.android.StrategyEnum.FRIENDLY_POPUP.name();
		} else if (isAnnoyingPopUpStrategy()) {
			return com.torveria.android.StrategyEnum.ANNOYING_POPUP.name();
		} else if (isNinja()) {
			return com.torveria.android.StrategyEnum.NINJA.name();
		} else if (isCustom()) {
			return com.torveria.android.StrategyEnum.CUSTOM.name();
		} 
		
		return "NO_STRATEGY";
	}

	/**
	 * Builds the variant for type and sets its appName. For example, with the label Notes,
	 * STATUS_BAR gets the title "New version of Notes" and the description "Click to Update".
	 * FRIENDLY_POPUP also gets a reminder of 10800 seconds, which is three hours.
	 */
	static Strategy createStrategy(StrategyEnum type, Context ctx) {
		Strategy strategy = null;
		String appName = Strategy.getAppName(ctx);

		switch (type) {
		case STATUS_BAR:
			StatusBarStrategy statusBarStrategy = new StatusBarStrategy();
			statusBarStrategy.setStatusBarTitle("New version of " + appName);
			statusBarStrategy.setStatusBarDescription("Click to Update");

			strategy = statusBarStrategy;
			break;

		case FRIENDLY_POPUP:
			FriendlyPopUpStrategy friendlyPopUpStrategy = new FriendlyPopUpStrategy();
			friendlyPopUpStrategy.setPopUpMessage("New version of " + appName + ". Do you want to update it?");
			friendlyPopUpStrategy.setNotNowButton("Not now");
			friendlyPopUpStrategy.setUpdateButton("Update");
			friendlyPopUpStrategy.setReminderTimeInSeconds(10800);

			strategy = friendlyPopUpStrategy;
			break;

		case ANNOYING_POPUP:
			AnnoyingPopUpStrategy annoyingPopUpStrategy = new AnnoyingPopUpStrategy();
			annoyingPopUpStrategy.setPopUpMessage("For security reasons " + appName + " needs to be updated!");
			annoyingPopUpStrategy.setUpdateButton("Update");

			strategy = annoyingPopUpStrategy;
			break;

		// NINJA and CUSTOM get no default texts here.
		case NINJA:
			strategy = new NinjaStrategy();
			break;
			
		case CUSTOM:
			strategy = new CustomStrategy();
			break;
		}
		
		strategy.appName = appName;

		return strategy;
	}
	
	/**
	 * Acts only when the stored name is still the placeholder and a fresh lookup returns something
	 * else. For example, the title "New version of Application" becomes "New version of Notes"
	 * once the label Notes loads.
	 */
	void updateApplicationName(Context ctx) {
		String appName = getAppName(ctx);
		
		// if appName hasn't been loaded yet and it loads successfully now
		if (Strategy.tempAppName.equals(this.appName) && !Strategy.tempAppName.equals(appName)) {
			this.appName = appName;
			
			if (isStatusBarStrategy()) {
				StatusBarStrategy sts = ((StatusBarStrategy) this);
				
				String statusBarTitle = sts.getStatusBarTitle();
				// replace swaps every occurrence of the placeholder word in the text, not only the
				// one that createStrategy inserted.
				statusBarTitle = statusBarTitle.replace(Strategy.tempAppName, appName);
				sts.setStatusBarTitle(statusBarTitle);
			}
			else if (isFriendlyPopUpStrategy()) {
				FriendlyPopUpStrategy frs = ((FriendlyPopUpStrategy) this);
				
				String popUpMessage = frs.getPopUpMessage();
				popUpMessage = popUpMessage.replace(Strategy.tempAppName, appName);
				frs.setPopUpMessage(popUpMessage);
			}
			else if (isAnnoyingPopUpStrategy()) {
				AnnoyingPopUpStrategy aps = ((AnnoyingPopUpStrategy) this);
				
				String popUpMessage = aps.getPopUpMessage();
				popUpMessage = popUpMessage.replace(Strategy.tempAppName, appName);
				aps.setPopUpMessage(popUpMessage);
			}
		}
	}
	
	/**
	 * Catches any Throwable, including a missing package, and falls back to tempAppName instead of
	 * propagating the error.
	 */
	private static String getAppName(Context ctx) {
		String appName = null;
		
		try {
			appName = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).applicationInfo
					.loadLabel(ctx.getPackageManager()).toString();
		} catch (Throwable e) {
			appName = Strategy.tempAppName;
		}
		
		return appName;
	}
}
