/*
 * Handles the print button of IntermediateStandDialog. It saves the dialog settings, and only when
 * exactly one printer is checked does it collect the selected range of database file names and the
 * chosen operator. It then asks the database to print an interim stand of type X_BON. All inputs
 * come from the owner's public fields and from the static activityRef and standData of
 * IntermediateStandDialog.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.guihelper.MyFragmentActivity;
import app.toast.ToastHelper;

public final class StandPrintClickListener implements DialogInterface.OnClickListener {

    public final IntermediateStandDialog owner;

    public StandPrintClickListener(IntermediateStandDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        IntermediateStandDialog dialog = this.owner;
        // When zero or several printers are checked, the click only saves the settings and prints
        // nothing.
        long[] checkedPrinters = dialog.printerList.getCheckedItemIds();

        dialog.saveSettings();

        if (checkedPrinters.length == 1) {
            long printer = checkedPrinters[0];

            Context context = ((MyFragmentActivity) IntermediateStandDialog.activityRef.get()).getApplicationContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = preferences.edit();
            prefEdit.putInt("lastStandPrinter", dialog.lastPrinter);
            prefEdit.commit();

            // Bons holen, die ausgedruckt werden sollen
            int fromPos = dialog.fromSpinner.getSelectedItemPosition();
            int toPos = dialog.toSpinner.getSelectedItemPosition();

            String[] boCollection = null;

            // When a stand is enabled, both spinner positions and the static standData are needed;
            // otherwise the toast replaces any printing.
            if (dialog.standEnabled && (fromPos == -1 || toPos == -1 || IntermediateStandDialog.standData == null)) {
                ToastHelper.makeText((Context) IntermediateStandDialog.activityRef.get(), dialog.getResources().getString(R.string.kein_zwischenstand_moeglich), Toast.LENGTH_SHORT).show();
            } else {
                if (fromPos != -1 && toPos != -1) {
                    // The range works in either spinner order and is filled backwards. For
                    // example, fromPos 2 and toPos 5 give an array of 4 in which positions 2..5
                    // land at indices 3..0, so the highest position comes first.
                    if (fromPos > toPos) {
                        boCollection = new String[fromPos - toPos + 1];
                        int boArrayPos = fromPos - toPos;
                        for (int count = toPos; count <= fromPos; count++) {
                            boCollection[boArrayPos--] = ((CDBNameInfo) IntermediateStandDialog.standData.get(count)).latestDBFileName;
                        }
                    } else {
                        boCollection = new String[toPos - fromPos + 1];
                        int boArrayPos = toPos - fromPos;
                        for (int count = fromPos; count <= toPos; count++) {
                            boCollection[boArrayPos--] = ((CDBNameInfo) IntermediateStandDialog.standData.get(count)).latestDBFileName;
                        }
                    }
                }

                // A position above 0 prints for one named operator, -1 means no operator was
                // selected, and 0 prints with user id 0 only when a stand is enabled.
                int cashTSRange = dialog.userPosition;

                // Gibt es einen Bediener, darf nur dieser ausgewertet werden
                String cashTSUser;

                if (cashTSRange > 0) {
                    cashTSUser = (String) dialog.userAdapter.getItem(cashTSRange);
                    long userId = dialog.database.getUserIdFromName(cashTSUser);
                    // The cashbook section is only passed in single-user mode, and the per-user
                    // section only when a stand is enabled.
                    dialog.database.printZwischenStand(printer, userId, boCollection, (FragmentActivity) IntermediateStandDialog.activityRef.get(),
                            dialog.productCheck.isChecked(), dialog.productDetailsCheck.isChecked(), dialog.singleUserMode ? dialog.cashbookCheck.isChecked() : false,
                            dialog.rangeCheck.isChecked(), dialog.productGroupCheck.isChecked(), dialog.standEnabled ? dialog.singleUserCheck.isChecked() : false, CZwischenStandInfo.XZType.X_BON, true, null, null, (Float) null);
                } else if (cashTSRange == -1) {
                    ToastHelper.makeText((Context) IntermediateStandDialog.activityRef.get(), dialog.getResources().getString(R.string.kein_bediener_ausgewaehlt), Toast.LENGTH_SHORT).show();
                    // Cancelling closes the dialog after the toast, so no print happens for an
                    // unselected operator.
                    dialogInterface.cancel();
                } else {
                    if (dialog.standEnabled) {
                        dialog.database.printZwischenStand(printer, 0L, boCollection, (FragmentActivity) IntermediateStandDialog.activityRef.get(),
                                dialog.productCheck.isChecked(), dialog.productDetailsCheck.isChecked(), dialog.singleUserMode ? dialog.cashbookCheck.isChecked() : false,
                                dialog.rangeCheck.isChecked(), dialog.productGroupCheck.isChecked(), dialog.standEnabled ? dialog.singleUserCheck.isChecked() : false, CZwischenStandInfo.XZType.X_BON, true, null, null, (Float) null);
                    } else {
                        ToastHelper.makeText((Context) IntermediateStandDialog.activityRef.get(), dialog.getResources().getString(R.string.zwischenstand_nicht_erlaubt), Toast.LENGTH_SHORT).show();
                        dialogInterface.cancel();
                    }
                }
            }

        }

    }
}
