/*
 * Handles taps on child rows of the order list and the value that comes back from the follow-up
 * dialog. A tap on a product that has course sequences opens a course dialog for that row; any
 * other product goes to the order fragment's discount dialog. When a value is returned, the order
 * is unlocked, the dialog is dismissed, the payment controls are enabled again and the discount is
 * cleared. The customer display then shows the menu video if the list has entries and the plain
 * video if it does not.
 */
package app.ui;

import androidx.fragment.app.FragmentManager;

import app.dialogs.GangDialog;
import app.dialogs.ValueCallback;
import app.display.CustomerDisplayManager;
import app.log.AppLog;

import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.guihelper.onMySimpleCursorTreeChildClicklistener;

public final class BestellungChildClickListener
implements onMySimpleCursorTreeChildClicklistener,
ValueCallback {
    public final OrderFragment fragment;

    public BestellungChildClickListener(OrderFragment orderFragment) {
        this.fragment = orderFragment;
    }

    @Override
    public void onValueSelected(String value) {
        // The inputs locked while the dialog was open are freed first, before the dialog is
        // dismissed and the payment buttons come back.
        this.fragment.orderLocked = false;
        AppLog.debug("BestellungFragment", "Free inputs");
        OrderFragment.dismissDialogTag(this.fragment, value);
        this.fragment.menuPayItem.setEnabled(true);
        this.fragment.quickPayButton.setEnabled(true);
        this.fragment.rabatteInfo = null;
        // The rotation helper may be absent; when it is present, its discount is reset to none
        // with a value of zero.
        if (this.fragment.rotationHelper != null) {
            this.fragment.rotationHelper.setRabatt(null, 0.0f);
        }
        CustomerDisplayManager display = CustomerDisplayManager.initialise(this.fragment.getActivity());
        if (display != null) {
            if (this.fragment.expandableList.getCount() > 0) {
                display.showVideoMenuDisplay();
            } else {
                display.showVideoDisplay();
            }
        }
    }

    @Override
    public void onChildClick(long childId, long productId) {
        AppLog.debug("BestellungFragment", "onChildClick");
        if (this.fragment.db.checkProdukthasGangFolgen(productId)) {
            long gangTmp = this.fragment.db.getGangTmp(childId);
            CProduktNameTyp cProduktNameTyp = this.fragment.db.ProduktNameTyp(productId);
            FragmentManager supportFragmentManager = this.fragment.getActivity().getSupportFragmentManager();
            GangDialog.newInstance(gangTmp, childId, null, cProduktNameTyp.mName).show(supportFragmentManager, "GangDialog");
            return;
        }
        OrderFragment.showDiscountDialog(this.fragment, this.fragment.getActivity(), childId, -1);
    }
}
