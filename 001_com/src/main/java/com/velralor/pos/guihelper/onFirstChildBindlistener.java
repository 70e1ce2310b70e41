/*
 * Callback receiving a single view, without cursor or positions.
 */
package com.velralor.pos.guihelper;

import android.view.View;

public interface onFirstChildBindlistener {
    void onFirstChildBind (View v);
}
