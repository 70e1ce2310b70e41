/*
 * Serves as the button listener for several dialogs, with mode choosing both the action and the
 * types that fragment and value are cast to. Mode 0 is the OK button of PrintDialogFragment: it
 * may save the chosen printer name and stores the list position. It then builds the result Bundle
 * and passes it to the static callback. Mode 1 keeps an EAN code on an OrderFragment, mode 2
 * splits a table on a TischeFragment, and any other mode adds a product group for a
 * MenuProduktOptionenDialog. Pairing a mode with the wrong fragment or value type fails with a
 * ClassCastException.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.guihelper.MyFragmentActivity;

import app.menu.MenuProduktOptionenDialog;
import app.toast.ToastHelper;
import app.ui.OrderFragment;
import app.ui.TischeFragment;

/**
 * DialogInterface.OnClickListener
 */
public final class DialogButtonHandler implements DialogInterface.OnClickListener {

    public final Fragment fragment;
    public final Object value;
    public final int mode;

    public DialogButtonHandler(Fragment fragment, Object value, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                PrintDialogFragment f = (PrintDialogFragment) fragment;
                if (PrintDialogFragment.callback != null) {
                    try {
                        // Column 1 of the checked printer row is saved as PrinterNameSave, which
                        // PrintDialogFragment reads to skip the list next time. Any failure here
                        // is swallowed so the confirm still goes ahead.
                        if (f.saveCheckBox.isChecked()) {
                            int selectedItem = f.printerList.getCheckedItemPosition();
                            String n = ((Cursor) f.adapter.getItem(selectedItem)).getString(1);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(((MyFragmentActivity) PrintDialogFragment.activityRef.get()).getApplicationContext()).edit();
                            editor.putString("PrinterNameSave", n);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    long selectedPrinter = 0;
                    long[] lPrinter = f.printerList.getCheckedItemIds();
                    // Only a single checked id is used; with no row checked the printer id stays
                    // 0.
                    if (lPrinter.length == 1) selectedPrinter = lPrinter[0];
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(((MyFragmentActivity) PrintDialogFragment.activityRef.get()).getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit(); // get the editor and persist the settings
                    // The list position, not the printer id, is stored as lastPrinter and becomes
                    // the default row when the dialog is next built.
                    editor.putInt("lastPrinter", f.selectedPosition);
                    editor.commit();
                    final Bundle args = new Bundle();
                    if (PrintDialogFragment.summaryMode) {
                        // In summary mode value is the print mode list, and any checked row other
                        // than the first asks for a combined print.
                        args.putBoolean("printer_zusammenfassen_arg", (((ListView) value).getCheckedItemPosition() != 0));
                    } else {
                        args.putBoolean("printer_zusammenfassen_arg", false);
                    }
                    f.printModeSelected = 0;
                    args.putLong("printer_arg", selectedPrinter);
                    args.putInt("printer_mode_arg", PrintDialogFragment.printMode);
                    args.putBoolean("hospitality_info_arg", PrintDialogFragment.hospitalityInfo);
                    if (f.extra != null) args.putBundle("printer_external_bundle_arg", f.extra);
                    PrintDialogFragment.callback.onDlgConfirm("PrintDialog", args);
                }
                break;
            }
            // The position of default in the switch does not matter: it runs only for modes other
            // than 0, 1 and 2. Only a non-empty name is saved, and a -1 result from the database
            // shows a warning.
            default: {
                AutoCompleteTextView productGroupName = (AutoCompleteTextView) value;
                String newProductGroup = productGroupName.getText().toString();
                if (newProductGroup.length() > 0) {
                    MenuProduktOptionenDialog f = (MenuProduktOptionenDialog) fragment;
                    if (f.dbAdmin.newProduktGruppe(f.masterOptions.mpoId, newProductGroup) == -1) {
                        ToastHelper.makeWarningToast(f.getActivity(), f.getResources().getString(R.string.status_database_save_failed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 1: {
                String eanCode = (String) value;
                OrderFragment f = (OrderFragment)fragment;
                f.pendingEanCode = eanCode;
                ToastHelper.makeToast(f.getActivity(), R.string.message_assign_all_variants, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                CZiel ziel = (CZiel) value;
                TischeFragment f = (TischeFragment) fragment;
                int selection = -1;
                // The result is the first or the second of 0, 1 and 2 once the current split size
                // is left out, depending on whether which is 0. Example: size 1 with which 1 gives
                // 2. Any other size leaves -1, so no split is made, but the panel is still cleared
                // and the dialog cancelled.
                switch (ziel.tischSplitSize) {
                    case 0: {
                        if (which == 0) {
                            selection = 1;
                        } else {
                            selection = 2;
                        }
                        break;
                    }
                    case 1: {
                        if (which == 0) {
                            selection = 0;
                        } else {
                            selection = 2;
                        }
                        break;
                    }
                    case 2: {
                        selection = (which == 0) ? 0 : 1;
                        break;
                    }
                }
                if (selection >= 0) f.dataAccess.splitTable(ziel.id, selection);
                f.clearSessionPanel();
                dialog.cancel();
                break;
            }
        }
    }
}
