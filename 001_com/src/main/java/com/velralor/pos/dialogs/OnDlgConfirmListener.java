package com.velralor.pos.dialogs;

import android.os.Bundle;

/**
 * Receives a confirmed request with the operator text and typed data.
 */
public interface OnDlgConfirmListener {

	/**
	 * Callback, of information request dialog was positive
	 * 
	 * @param bediener clicked bediener name--password
	 * @param b typed information
	 */
	public void onDlgConfirm(String bediener, Bundle b);

}
