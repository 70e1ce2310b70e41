/*
 * Closes the product-list rotation screen when its helper asks to disable the view. It finishes
 * the activity and plays a slide-down exit animation.
 */
package app.ui;

import app.log.AppLog;
import com.velralor.pos.R;
import com.velralor.pos.gui.ProduktListeRotation;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;

public final class ProduktListeRotationActivityListener implements ProduktListeRotationHelper.onProduktListeRotationHelperRotationActivityListener {
    public final ProduktListeRotation rotation;

    public ProduktListeRotationActivityListener(ProduktListeRotation rotation) {
        this.rotation = rotation;
    }

    @Override
    public void disableView() {
        AppLog.debug("ProduktListeRotation", "disableView()");
        ProduktListeRotation rotation = this.rotation;
        rotation.activity.finish();
        // overridePendingTransition comes directly after finish, so this exit animation replaces
        // the default one.
        rotation.activity.overridePendingTransition(R.anim.hold_position, R.anim.slide_out_down);
    }
}
