/*
 * Handles clicks for IntermediateStandDialog. Kind 0 saves the dialog's settings, cancels it and
 * releases the orientation lock. Any other kind also saves settings and, when exactly one printer
 * row is checked, opens an XZBonSelectorDialog for that printer, first removing any dialog already
 * shown under the same tag.
 */
package app.dialogs;

import com.velralor.pos.dialogs.XZBonSelectorDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.log.AppLog;

import com.velralor.pos.common.OrientationLockHelper;

public final class ZwischenstandClickListener implements android.content.DialogInterface.OnClickListener {
    /**
     * 0 runs the cancel branch; any other value runs the printer branch.
     */
    public final int kind;
    public final IntermediateStandDialog owner;

    public ZwischenstandClickListener(IntermediateStandDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(kind) {
            case 0:
                IntermediateStandDialog zwischenstand = owner;
                zwischenstand.saveSettings();
                dialog.cancel();
                OrientationLockHelper.doOrientationLock(zwischenstand.getActivity(), false);
                break;

            default:
                IntermediateStandDialog zwischenstand2 = owner;
                zwischenstand2.saveSettings();
                long[] selectedIds = zwischenstand2.printerList.getCheckedItemIds();
                zwischenstand2.saveSettings();
                // With no printers or several printers checked, nothing opens.
                if(selectedIds.length == 1) {
                    long printerId = selectedIds[0];
                    XZBonSelectorDialog xzBonDialog = new XZBonSelectorDialog();
                    Bundle arguments = new Bundle();
                    arguments.putLong("printer_id_arg", printerId);
                    // The cashbook checkbox is read only in single-user mode; otherwise false is
                    // sent.
                    arguments.putBoolean("cashbook_arg", zwischenstand2.singleUserMode ? zwischenstand2.cashbookCheck.isChecked() : false);
                    try {
                        FragmentManager fragmentManager = zwischenstand2.getActivity().getSupportFragmentManager();
                        // replace a selector dialog that is still showing
                        Fragment previous = fragmentManager.findFragmentByTag("XZBonSelectorDialog");
                        if(previous != null) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.remove(previous);
                            // commitAllowingStateLoss does not throw when the activity state has
                            // already been saved.
                            transaction.commitAllowingStateLoss();
                        }
                        xzBonDialog.setArguments(arguments);
                        xzBonDialog.show(fragmentManager, "XZBonSelectorDialog");
                    } catch (Exception e) {
                        AppLog.logException("ZwischenstandDialog", e);
                    }
                }
                break;

        }
    }
}
