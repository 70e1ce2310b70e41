/*
 * Callback receiving a checkbox, its group position and checked state.
 */
package com.velralor.pos.guihelper;

import android.widget.CheckBox;

public interface onGroupCheckBoxClicklistener {
    void onGroupCheckBoxClick (CheckBox checkBox, int groupPosition, boolean checked);
}
