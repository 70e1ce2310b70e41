package com.torveria.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * If the user does not update the application when a new version is
 * available, the default strategy shows an annoying pop up to the user,
 * with the possibility of starting the installation process.
 */
public final class AnnoyingPopUpStrategy extends Strategy {
	
	/**
	 * The hash of new file that should be installed when the user clicks OK.
	 */
	private String hash;
	
	/**
	 * The message that is shown to user on the pop up.
	 */
	private String popUpMessage;
	
	/**
	 * The text that is shown on the pop up button that starts the 
	 * installation process.
	 */
	private String updateButton;
	
	private AlertDialog alertDialog;
	
	AnnoyingPopUpStrategy() {
	}

	public String getPopUpMessage() {
		return popUpMessage;
	}

	/**
	 * Customizes the message that is shown to user on the annoying pop up.
	 */
	public void setPopUpMessage(String popUpMessage) {
		this.popUpMessage = popUpMessage;
	}

	public String getUpdateButton() {
		return updateButton;
	}

	/**
	 * Customizes the text that is shown on the pop up button that
	 * starts the installation process.
	 */
	public void setUpdateButton(String updateButton) {
		this.updateButton = updateButton;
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
	void notifyUser(final Intent intent, final Context context, int icon, String hash) {
		unNotifyUser(context);	// clean previous pop ups
		this.hash = hash;
				
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setMessage(popUpMessage);
		builder.setPositiveButton(updateButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(intent);
			}
		});
				
		alertDialog = builder.create();
		alertDialog.setTitle(appName);
		alertDialog.setIcon(icon);
		alertDialog.show();
	}

	@Override
	void unNotifyUser(Context context) {
		if (alertDialog != null) {
			hash = null;
			alertDialog.dismiss();
		}
	}

	@Override
	boolean remind() {
		return hash == null;
	}
}
