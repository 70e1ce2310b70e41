package com.velralor.pos.dialogs;

import android.os.Bundle;

/**
 * Receives a positive answer with the operator text and dialog bundle.
 */
public interface OnDlgBeforeConfirmListener {

	/**
	 * Callback, of information request dialog was positive
	 * 
	 * @param bedienerText clicked bediener name--password
	 * @param bundle information of confirm dialog (for conversion)
	 */
	public void onDlgBeforeConfirm(String bedienerText, Bundle bundle);

}
