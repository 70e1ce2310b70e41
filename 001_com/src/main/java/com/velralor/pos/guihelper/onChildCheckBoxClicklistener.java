/*
 * Callback receiving a checkbox, group and child positions, and checked state.
 */
package com.velralor.pos.guihelper;

import android.widget.CheckBox;

public interface onChildCheckBoxClicklistener {
    void onChildCheckBoxClick (CheckBox checkBox, int groupPosition, int childPosition, boolean checked);
}
