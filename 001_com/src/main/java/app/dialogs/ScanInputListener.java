/*
 * Puts a scanned code into the voucher dialog's code field, then calls that dialog's editor action
 * listener with IME_ACTION_DONE, so a scan is handled like typed input confirmed with Done.
 */
package app.dialogs;

import android.view.inputmethod.EditorInfo;

import com.velralor.pos.common.SunmiScanner;

public final class ScanInputListener implements SunmiScanner.OnScanListener {
    public final VoucherInputDialog dialog;

    public ScanInputListener(VoucherInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onScanListener(String result) {
        VoucherInputDialog f = dialog;
        f.codeInput.setText(result);
        f.editorActionListener.onEditorAction(f.codeInput, EditorInfo.IME_ACTION_DONE, null);
    }
}
