package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.velralor.pos.common.SingleClickListener;

import app.log.AppLog;

public final class ProduktbaumFragment_ClickListener extends SingleClickListener {

    public final int action;
    public final Fragment that;

    public ProduktbaumFragment_ClickListener(Fragment that, int action) {
        super();
        this.action = action;
        this.that = that;
    }

    @Override
    public final void onClicked(View v) {
        // Action 0 needs that to be an OrderFragment, and any other action needs a
        // TableTransferFragment. Any other type throws ClassCastException on click.
        switch (action) {
            case 0:
                AppLog.info("BestellungFragment", "BT splitBezahlen()");
                ((OrderFragment) that).openStornoScreen();
                break;
            default:
                TableTransferFragment.moveOrdersToCurrentTable((TableTransferFragment) that);
                break;
        }
    }
}
