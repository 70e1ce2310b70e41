/*
 * Callback receiving group and child ids plus an action string.
 */
package com.velralor.pos.guihelper;

public interface onMySimpleCursorTreeChildImageClicklistener {
    void onChildImageClick (long groupID, long childkId, String action);
}
