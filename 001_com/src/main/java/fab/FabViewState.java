/*
 * Holds a floating action button's view together with a shown flag and an animState int, starting
 * at false and 0.
 */
package fab;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabViewState {

    public final View view;
    public boolean shown = false;
    public int animState = 0;

    public FabViewState(FloatingActionButton fabButton) {
        this.view = fabButton;
    }
}
