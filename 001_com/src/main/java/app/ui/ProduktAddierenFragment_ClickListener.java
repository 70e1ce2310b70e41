/*
 * Single-click handler for a PaymentCancelFragment, chosen by a fixed action code. Action 0 posts
 * a message carrying forceDlg=false to the fragment's messageHandler. Action 1 opens a
 * StornoDialog, but only when the adapter reports at least one checked group or child. Any other
 * action shows the payment dialog with false.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.velralor.pos.common.SingleClickListener;
import com.velralor.pos.guihelper.MyFragmentActivity;

import java.lang.ref.WeakReference;

import app.dialogs.StornoDialog;
import app.log.AppLog;

public final class ProduktAddierenFragment_ClickListener extends SingleClickListener {

    public final int action;
    public final PaymentCancelFragment that;

    public ProduktAddierenFragment_ClickListener(PaymentCancelFragment that, int action) {
        super();
        this.action = action;
        this.that = that;
    }

    @Override
    public final void onClicked(View v) {
        switch (action) {
            case 0:
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("forceDlg", false);
                msg.setData(data);
                that.messageHandler.sendMessage(msg);
                break;
            case 1:
                if ((that.adapter.getGroupsCheckedSummary()) || (that.adapter.getChildsCheckedSummary())) {
                    MyFragmentActivity activity = that.activity;
                    boolean stornoGrundAvailable = that.stornogrundverfuegbar;
                    AppLog.info("StornoDialog", "newInstance()");
                    // StornoDialog receives its context, flag, listener and callback through
                    // static fields, so all four must be assigned before showDialog runs. The
                    // activity is held only through a weak reference.
                    StornoDialog.contextRef = new WeakReference<>(activity);
                    StornoDialog.stornoEnabled = stornoGrundAvailable;
                    StornoDialog dialog = new StornoDialog();
                    StornoDialog.listener = that.mZahlen;
                    StornoDialog.callback = that.mZurueckHoler;
                    that.showDialog(dialog, "StornoDialog", null);
                }
                break;
            default:
                PaymentCancelFragment.showPaymentDialog(that, false);
                break;
        }
    }
}
