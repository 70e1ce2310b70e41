/*
 * Callback receiving a group id and a child id, both long.
 */
package com.velralor.pos.guihelper;

public interface onMySimpleCursorTreeChildClicklistener {
    void onChildClick (long groupID, long childkId);
}
