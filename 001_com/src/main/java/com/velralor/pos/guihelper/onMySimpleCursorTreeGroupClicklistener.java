/*
 * Callback receiving a group id and that group's int position.
 */
package com.velralor.pos.guihelper;

public interface onMySimpleCursorTreeGroupClicklistener {
    void onGroupClick(long groupId, int position);
}
