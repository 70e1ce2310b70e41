/*
 * Shares one touch listener among several fragments, with the kind code choosing how the target is
 * cast and what the touch does. Kind 0 passes events to a rotation detector and kind 1 forwards
 * them to a drawer container. Kinds 2, 3 and any other value refresh an edit form's spinner from
 * the row selected in its list and hide the keyboard. The target must be the fragment type its
 * kind expects, or the cast throws.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.log.AppLog;
import app.menu.BaseMenuListFragment;
import app.menu.CustomerEntryFragment;
import app.menu.ProduktOptionEingabeFragment;
import app.menu.ZielgruppenEingabeFragment;

import com.velralor.pos.common.CKundenInfo;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.CProduktOptionInfo;
import com.velralor.pos.common.CZielgruppenInfo;

public final class MultiTouchListener implements View.OnTouchListener {
    public final int kind;

    public final Fragment target;

    public MultiTouchListener(Fragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.kind) {
            case 0:
                // Only this kind can report the event as consumed; every other kind returns false,
                // so the view still handles the touch.
                return ((TableButtonsFragment) this.target).rotationDetector.onTouchEvent(event);
            case 1:
                // An exception while forwarding is logged here and does not leave the listener.
                try {
                    ((TischeFragment) this.target).drawerContainer.dispatchTouchEvent(event);
                } catch (Exception e) {
                    AppLog.logError("TischeFragment", e);
                }
                return false;
            case 2:
                new CKundenInfo();
                CustomerEntryFragment customerFragment = (CustomerEntryFragment) this.target;
                CKundenInfo kunden = customerFragment.db.getKunden(customerFragment.listAdapter.actID);
                // With a stored customer, the discount spinner is set to that customer's discount
                // id. Without one, the adapter is simply set again.
                if (kunden != null) {
                    BaseMenuListFragment.setSpinnerSelectionById(customerFragment.discSpinner, customerFragment.discAdapter, kunden.Discount);
                } else
                    customerFragment.discSpinner.setAdapter(customerFragment.discAdapter);
                customerFragment.toggleKeyboard(customerFragment.getActivity(), customerFragment.nameField, false);
                return false;
            case 3:
                new CProduktInfo();
                ProduktOptionEingabeFragment produktFragment = (ProduktOptionEingabeFragment) this.target;
                CProduktOptionInfo produkt = produktFragment.database.getProduktOption(produktFragment.listAdapter.actID);
                if (produkt != null) {
                    // Follows the same pattern for product options, selecting by the option's
                    // Erzeuger value.
                    BaseMenuListFragment.setSpinnerSelectionById(produktFragment.outputSpinner, produktFragment.spinnerAdapter, produkt.Erzeuger);
                } else
                    produktFragment.outputSpinner.setAdapter(produktFragment.spinnerAdapter);
                produktFragment.toggleKeyboard(produktFragment.getActivity(), produktFragment.nameEdit, false);
                return false;
        }
        // Any kind other than 0 to 3 lands here and treats the target as the target-group form.
        new CZielgruppenInfo();
        ZielgruppenEingabeFragment zielgruppenFragment = (ZielgruppenEingabeFragment) this.target;
        CZielgruppenInfo zielgruppen = zielgruppenFragment.dbAdmin.getZielgruppen(zielgruppenFragment.listAdapter.actID);
        if (zielgruppen != null) {
            BaseMenuListFragment.setSpinnerSelectionById(zielgruppenFragment.erzeugerSpinner, zielgruppenFragment.erzeugerAdapter, zielgruppen.Erzeuger);
        } else
            zielgruppenFragment.erzeugerSpinner.setAdapter(zielgruppenFragment.erzeugerAdapter);
        zielgruppenFragment.toggleKeyboard(zielgruppenFragment.getActivity(), zielgruppenFragment.nameEdit, false);
        return false;
    }
}
