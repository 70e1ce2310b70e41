/*
 * Sets the table fragment's fullscreen flag when the sliding drawer closes; the open listener
 * clears it again.
 */
package app.ui;

import com.velralor.pos.guihelper.MySlidingDrawer;

public final class DrawerCloseListener implements MySlidingDrawer.OnMyDrawerCloseListener {
    public final TischeFragment fragment;

    public DrawerCloseListener(TischeFragment fragment) { this.fragment = fragment; }

    @Override
    public void onDrawerClosed() {
        fragment.fullscreen = true;
    }
}
