/*
 * Callback receiving the clicked child view and its long id.
 */
package com.velralor.pos.guihelper;

import android.view.View;

public interface onChildClicklistener {
    void onChildClick (View v, long id);
}
