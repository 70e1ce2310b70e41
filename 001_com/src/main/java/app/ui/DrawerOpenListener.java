/*
 * Clears the table fragment's fullscreen flag when the sliding drawer opens, undoing what the
 * close listener sets.
 */
package app.ui;

import com.velralor.pos.guihelper.MySlidingDrawer;

public final class DrawerOpenListener implements MySlidingDrawer.OnMyDrawerOpenListener {
    public final TischeFragment fragment;

    public DrawerOpenListener(TischeFragment fragment) { this.fragment = fragment; }

    @Override
    public void onDrawerOpened() {
        fragment.fullscreen = false;
    }
}
