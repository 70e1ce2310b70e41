/*
 * Callback receiving a long group id and an int position.
 */
package com.velralor.pos.guihelper;

public interface onGroupButtonClicklistener {
    void onGroupButtonClick (long groupId, int position);
}
