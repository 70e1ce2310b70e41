/*
 * Forwards discount requests from the managing slider to the order fragment's discount dialog for
 * the given receipt id and type, returning the dialog's result unchanged.
 */
package app.ui;

import com.velralor.pos.common.CManagingSlider;

public final class DiscountListener implements CManagingSlider.onDiscountListener {
    public final OrderFragment fragment;

    public DiscountListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDiscountListener(long mBonId, int mBonart) {
        return OrderFragment.showDiscountDialog(fragment, fragment.getActivity(), mBonId, mBonart);
    }
}
