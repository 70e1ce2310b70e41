/*
 * Puts scanned text into the voucher dialog's code field, then calls the dialog's editor action
 * listener with IME_ACTION_DONE. A scan is therefore handled like typing the code and pressing
 * done.
 */
package app.dialogs;

import android.view.inputmethod.EditorInfo;

import com.velralor.pos.common.SunmiScanner;

public final class ScannerListener implements SunmiScanner.OnScanListener {

	public final VoucherDialog dialog;

	public ScannerListener(final VoucherDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onScanListener(final String scanContent) {
		dialog.codeInput.setText(scanContent);
		dialog.editorActionListener.onEditorAction(dialog.codeInput, EditorInfo.IME_ACTION_DONE, null);
	}

}
