/*
 * Serves as a dialog button listener for the order fragment, and the mode picks the action. Mode 0
 * hides the keyboard and asks the fragment to finish, mode 1 deletes the last product from the
 * order database, and any other mode clears the pending EAN code. The pressed button is ignored.
 */
package app.ui;

import android.content.DialogInterface;

import com.velralor.pos.common.KeyboardHelper;

/**
 * Click listener for the dialogs of the order fragment; the mode selects what a click does.
 */
public final class OrderDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final OrderFragment target;

    public OrderDialogClickListener(OrderFragment fragment, int type) {
        this.mode = type;
        this.target = fragment;
    }
    @Override
    public final void onClick(DialogInterface dlg, int btn) {
        switch (this.mode) {
            case 0:
                // A keyboard failure is ignored so that finishIfAllowed still runs.
                try {
                    KeyboardHelper.toggleKeyboard(target.getActivity(), target.viewPager, false);
                } catch (Exception e) {
                }
                target.finishIfAllowed(0);
                break;
            case 1:
                target.db.deleteLastProduct();
                break;
            default:
                target.pendingEanCode = null;
                break;
        }
    }
}
