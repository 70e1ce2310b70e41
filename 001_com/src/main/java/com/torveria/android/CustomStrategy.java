/*
 * Reports update events by broadcast instead of showing any UI. notifyUser sends an APPLY
 * broadcast carrying the install intent's data URI, the icon, the hash, the process id and the
 * package name. unNotifyUser sends a GIVEUP broadcast with no extras.
 */
package com.torveria.android;

import android.content.Context;
import android.content.Intent;

/**
 * Triggers a broadcast that the developer can listen to
 * and use as needed.
 */
public final class CustomStrategy extends Strategy {
	
	private final String PUSHLINK_APPLY = "%s.pushlink.APPLY";
	
	private final String PUSHLINK_GIVEUP = "%s.pushlink.GIVEUP";
	
	/**
	 * The hash of the new file.
	 */
	private String hash;
	
	CustomStrategy() {
	}

	@Override
	boolean remind() {
		return false;
	}

	@Override
	public String getHash() {
		return hash;
	}

	@Override
	public void setHash(String hash) {
		this.hash = hash;		
	}

	@Override
	void notifyUser(Intent intent, Context context, int icon, String hash) {
		// The package name fills the %s placeholder, so for package "com.example.app" the action
		// is "com.example.app.pushlink.APPLY".
		String action = String.format(PUSHLINK_APPLY, context.getPackageName());
		Intent i = new Intent(action);
		i.putExtra("uri", intent.getData());
		i.putExtra("icon", icon);
		i.putExtra("hash", hash);
		i.putExtra("pid", android.os.Process.myPid());
		i.putExtra("package", context.getPackageName());
		context.sendBroadcast(i);		
	}

	@Override
	void unNotifyUser(Context context) {
		String action = String.format(PUSHLINK_GIVEUP, context.getPackageName());
		Intent i = new Intent(action);
		context.sendBroadcast(i);		
	}
}
