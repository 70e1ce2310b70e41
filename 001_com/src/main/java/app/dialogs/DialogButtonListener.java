/*
 * Handles the new device dialog's buttons. Mode 0 only calls the holder's notifyTaskFinished. Any
 * other mode reads the name, timeout, type, service and account inputs from the holder's fields,
 * packs them into a Bundle and passes it to the holder's listener with code 489152 before
 * notifying the holder. If the name is empty or no type row is selected, a hint toast is shown
 * instead.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import app.toast.ToastHelper;

import com.velralor.pos.R;

/**
 * Listener used to perform actions on dialog button click
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final NewDeviceDialog holder;

    public DialogButtonListener(NewDeviceDialog holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // notify dlg listener about task finished
                holder.notifyTaskFinished();
                break;
            default:

                NewDeviceDialog dialogHolder = holder;

                // is given callback listener null?
                if (dialogHolder.listener == null) {
                    // With no listener the click does nothing at all, not even notifyTaskFinished.
                    break;
                }

                String strName = dialogHolder.nameField.getText().toString();
                Integer nTimeout = 0;

                // Empty or non-numeric text throws here and is ignored, so the timeout stays 0.
                try {
                    nTimeout = Integer.valueOf(dialogHolder.timeoutField.getText().toString());
                } catch (Exception e) {
                }
                long nMode = dialogHolder.typeSpinner.getSelectedItemId();
                int nDefaultService = dialogHolder.unitSpinner.getSelectedItemPosition();

                // Long.MIN_VALUE is AdapterView.INVALID_ROW_ID, the id getSelectedItemId returns
                // when the type spinner has no selection.
                if (strName.length() > 0 && nMode != Long.MIN_VALUE) {

                    //  inform sender with callback
                    Bundle b = new Bundle();
                    b.putString("name_arg", strName);
                    b.putInt("timeout_arg", nTimeout);

                    b.putBoolean("lagerort_arg", false);
                    b.putInt("mode_arg", (int) nMode);

                    b.putLong("arg", dialogHolder.mode);
                    b.putInt("type_arg", nDefaultService);

                    // Service positions 0 and 1 send target id 0. From position 2 on, the account
                    // spinner's row id is sent, which matches SpinnerSelectionListener2 giving
                    // that spinner its cursor adapter only above position 1.
                    if (nDefaultService < 2) {
                        b.putLong("ziel_id_arg", 0);
                    } else {
                        b.putLong("ziel_id_arg", dialogHolder.accountSpinner.getSelectedItemId());
                    }
                    dialogHolder.listener.onDialogClick(489152, true, b);

                    // notify dlg listener about task finished
                    dialogHolder.notifyTaskFinished();
                } else {
                    // The toast goes through the dialog's static activity reference; no callback
                    // or finish notice is sent on this path.
                    ToastHelper.makeText((Context) NewDeviceDialog.activityRef.get(), dialogHolder.getResources().getString(R.string.dlg_hint_needs_name), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
