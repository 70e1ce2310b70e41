/*
 * Forwards slider open and close events to an OrderFragment: opening calls animateInfoText with
 * false, closing lets updateInfoVisibility decide again.
 */
package app.ui;

import com.velralor.pos.common.CManagingSlider;

public final class SliderListener implements CManagingSlider.onOpenCloseListener {

    public final OrderFragment fragment;

    public SliderListener(final OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpenCloseListener(final boolean state) {
        if (state) {
            fragment.animateInfoText(false);
        } else {
            fragment.updateInfoVisibility();
        }
    }
}
