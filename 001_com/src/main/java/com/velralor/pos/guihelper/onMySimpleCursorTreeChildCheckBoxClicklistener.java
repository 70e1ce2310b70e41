/*
 * Callback receiving only the child's long id, with no group.
 */
package com.velralor.pos.guihelper;

public interface onMySimpleCursorTreeChildCheckBoxClicklistener {
    void onChildCheckBoxClick(long childId);
}
