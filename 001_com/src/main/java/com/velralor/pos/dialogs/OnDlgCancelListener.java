package com.velralor.pos.dialogs;

/**
 * Receives negative answers; cancellation from an Addimat request arrives separately.
 */
public interface OnDlgCancelListener {

	/**
	 * Callback, of information request dialog was Negative
	 * 
	 * @param bedienerText clicked bediener name--password
	 */
	public void onDlgCancel(String bedienerText);

	/**
	 * Callback, of information request dialog from Addimat request was cancelled
	 * 
	 * @param bedienerText clicked bediener name--password
	 */
	public void onDlgCancelFromAddimat(String bedienerText);

}
