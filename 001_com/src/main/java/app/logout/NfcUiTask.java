package app.logout;

import android.widget.Toast;

import app.toast.ToastHelper;

import com.velralor.pos.R;

/**
 * Toast on the UI thread after a tag access: kind 0 the tag was written, any other kind it could
 * not be read or written.
 */
public final class NfcUiTask implements Runnable {
    public final NfcTagHandler handler;
    public final int kind;

    public NfcUiTask(NfcTagHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int text = kind == 0 ? R.string.txt_nfc_toast_NFC_written : R.string.txt_nfc_toast_NFC_error_read;
        ToastHelper.makeText(handler.activity, text, Toast.LENGTH_SHORT).show();
    }
}
