/*
 * Callback receiving the swiped view together with its long id.
 */
package com.velralor.pos.guihelper;

import android.view.View;

public interface onSwipeListener {
    void onSwipe(View view, long id);
}
