/*
 * Reacts to the new device dialog's spinner selections. In mode 0, position 0 clears and disables
 * the timeout field and any other position enables it. In any other mode, positions above 1 give
 * the account spinner the account cursor adapter, while 0 and 1 get the empty adapter;
 * DialogButtonListener sends target id 0 for those same positions.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener reacting to spinner selections in the new device dialog
 */
public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {

    public final int mode;
    public final NewDeviceDialog holder;

    public SpinnerSelectionListener2(NewDeviceDialog holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                NewDeviceDialog dialogHolder = holder;
                if (position == 0) {
                    // DialogButtonListener parses the cleared empty text as timeout 0.
                    dialogHolder.timeoutField.setText("");
                    dialogHolder.timeoutField.setEnabled(false);
                } else {
                    dialogHolder.timeoutField.setEnabled(true);
                }
                break;
            default:
                NewDeviceDialog dialogHolder2 = holder;
                if (position > 1) {
                    dialogHolder2.accountSpinner.setAdapter(dialogHolder2.accountCursorAdapter);
                } else {
                    dialogHolder2.accountSpinner.setAdapter(dialogHolder2.emptyAdapter);
                }
                break;
        }
    }

    /**
     * With no selection the fields stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
