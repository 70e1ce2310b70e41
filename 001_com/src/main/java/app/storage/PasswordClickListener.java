/*
 * Handles the positive button of the password dialog. It compares the typed text with the
 * fragment's stored password, reports the result to the shared static listener, and shows an error
 * toast when they differ. The dialog is dismissed in every case.
 */
package app.storage;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talvemex.adapter.R;

import app.toast.ToastHelper;

public final class PasswordClickListener implements DialogInterface.OnClickListener {
    public final PasswordDialogFragment dialog;

    public PasswordClickListener(PasswordDialogFragment passwordDialogFragment) {
        this.dialog = passwordDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // With no registered listener the input is not checked at all and the dialog simply
        // closes.
        if (PasswordDialogFragment.listener != null) {
            PasswordDialogFragment fragment = dialog;
            String input = fragment.passwordField.getText().toString();
            if (fragment.password.equals(input)) {
                PasswordDialogFragment.listener.onDialogClick(823731, true, null);
            } else {
                PasswordDialogFragment.listener.onDialogClick(823731, false, null);
                ToastHelper.makeText(fragment.activity, R.string.txt_dlg_System_PWD_error,
                        Toast.LENGTH_SHORT).show();
            }
            // Clearing the static field means each newInstance registration receives at most one
            // result; a later click reports nothing.
            PasswordDialogFragment.listener = null;
        }
        dialogInterface.dismiss();
    }
}
