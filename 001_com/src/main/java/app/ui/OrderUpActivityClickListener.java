package app.ui;

import android.content.DialogInterface;

import com.velralor.pos.gui.OrderUpActivity;

/**
 * Button of an OrderUpActivity dialog; mode 0 (permission refused) asks for the permissions again.
 */
public final class OrderUpActivityClickListener implements DialogInterface.OnClickListener {
    public final OrderUpActivity activity;
    public final int mode;

    public OrderUpActivityClickListener(OrderUpActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 0) {
            activity.requestAppPermissions();
        }
    }
}
