package app.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guimenu.MenuActivity;

import app.log.AppLog;
import app.menu.SubMenuActivity;
import app.ui.PaymentCancelFragment;

/**
 * Broadcast receiver shared by several screens; kind picks the target and the action.
 * 5: "reorder_update_action" for PaymentCancelFragment. 6: "com.velralor.license_expired" for
 * MenuActivity. 7: "com.velralor.license_expired" for SubMenuActivity. Other kinds ignore the
 * broadcast.
 */
public final class ActionReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ActionReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        switch (kind) {
            case 5:
                // The refresh runs only once: here or in onActivityResult, whichever clears the flag.
                if ("reorder_update_action".equals(intent.getAction()) && Datenbankzugriff.mReOrderFlag.get()) {
                    Datenbankzugriff.mReOrderFlag.set(false);
                    AppLog.info("BezahlenStornierenFrag", "Reorder onReceive");
                    ((PaymentCancelFragment) target).refreshFromReorder(false);
                }
                break;
            case 6:
            case 7:
                if ("com.velralor.license_expired".equals(intent.getAction())) {
                    // The toast appears only when stop is true and the licence fragment is not
                    // visible; the screen is refreshed for every broadcast of this action.
                    if (intent.getBooleanExtra("stop", false)
                            && !((orderup) context.getApplicationContext()).menuLizenzFragmentVisible) {
                        Toast.makeText(context, context.getResources().getString(R.string.txt_srv_l_lizens_expired_titel_txt), Toast.LENGTH_SHORT).show();
                    }
                    if (kind == 6) ((MenuActivity) target).refreshFragments();
                    else ((SubMenuActivity) target).refreshContent();
                }
                break;
        }
    }
}
