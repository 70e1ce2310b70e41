/*
 * Handles the send button of the order screen. When the forceInfoOnSend setting is on, an input
 * dialog is shown first. Otherwise the order is finished at once, with null as the first argument
 * and the fragment's showAdditionalTabs flag.
 */
package app.ui;

import android.view.View;

import app.log.AppLog;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.SingleClickListener;

public final class SendClickListener extends SingleClickListener {
    public final OrderFragment fragment;
    public final ConfigFile configFile;

    public SendClickListener(OrderFragment fragment, ConfigFile configFile) {
        this.fragment = fragment;
        this.configFile = configFile;
    }

    @Override
    public void onClicked(View v) {
        AppLog.debug("BestellungFragment", "BT abschicken()");

        boolean forceInfoOnSend = configFile.getBooleanValue("forceInfoOnSend");
        if (forceInfoOnSend) {
            OrderFragment.showInputDialog(fragment, forceInfoOnSend);
        } else {
            fragment.finishOrder(null, fragment.showAdditionalTabs);
        }
    }
}
