/*
 * Shows a user name and password and writes both to an NFC tag while the dialog is visible.
 * onCreateDialog builds the NfcTagHandler and gives it the UTF-8 bytes of both strings. onResume
 * enables reader mode with that handler as callback, and onCancel disables it again. The callback
 * cancels the dialog when the handler reports a null result.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialog.DialogClickListener;
import app.logout.ConfigListAdapter;
import app.log.AppLog;
import app.logout.NfcTagHandler;

import com.velralor.pos.R;

import java.nio.charset.Charset;

public class WriteNfcDialog extends DialogFragment {
    /**
     * Both come from the user_name and pwd argument keys; onCreateDialog calls getBytes on them,
     * so both keys must be present.
     */
    public String userName;
    public String password;
    // --- Class-level variables ---
    public NfcTagHandler nfcHelper;
    /**
     * Held so nfcCallbacks can cancel it; it stays null until onCreateDialog has built it.
     */
    public AlertDialog dialog;
    // A null result means the tag was written; the dialog is then cancelled, which ends reader mode.
    public final ConfigListAdapter nfcCallbacks = value -> { if (value == null) dialog.cancel(); };

    public WriteNfcDialog() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.log("WriteNFCDialog", "onCancel()");
        try {
            NfcAdapter adapter = nfcHelper.adapter;
            if (adapter != null) {
                // Disabling here also covers a successful write, since the callback cancels the
                // dialog; any error is ignored so the cancel still completes.
                adapter.disableReaderMode(nfcHelper.activity);
            }
        } catch (Exception e) {
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.log("WriteNFCDialog", "onCreateDialog()");

        // --- NFC Handler Initialisierung ---
        nfcHelper = new NfcTagHandler(getActivity(), nfcCallbacks);

        // --- Argumente aus dem Bundle holen ---
        Bundle args = getArguments();
        if (args != null) {
            userName = args.getString("user_name");
            password = args.getString("pwd");
        }

        // --- Benutzerdefiniertes Layout anwenden ---
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_nfc_write, null);

        TextView userNameTextView = dialogView.findViewById(R.id.dlg_nfc_name);
        userNameTextView.setText(userName);

        TextView passwordTextView = dialogView.findViewById(R.id.dlg_nfc_pwd);
        passwordTextView.setText(password);

        // --- Dialog Builder konfigurieren ---
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);

        builder.setView(dialogView)
                .setTitle(R.string.txt_nfc_dlg_NFC_title)
                .setNegativeButton(R.string.txt_nfc_dlg_NFC_write_msg_cancel, new DialogClickListener(13));

        // --- Daten für NFC Tag vorbereiten ---
        nfcHelper.writeData = userName.getBytes(Charset.forName("UTF-8"));
        nfcHelper.pendingPages = password.getBytes(Charset.forName("UTF-8"));

        // --- Dialog erstellen und zurückgeben ---
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDestroy() {
        AppLog.log("WriteNFCDialog", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        AppLog.log("WriteNFCDialog", "onResume()");
        super.onResume();
        NfcAdapter adapter = nfcHelper.adapter;
        if (adapter != null) {
            Bundle options = new Bundle();
            // presence sets the reader-mode presence check delay in milliseconds.
            options.putInt("presence", 250);
            // All tag technologies, skip NDEF check, no platform sounds
            adapter.enableReaderMode(nfcHelper.activity, nfcHelper, 415, options);
        }
    }

}
