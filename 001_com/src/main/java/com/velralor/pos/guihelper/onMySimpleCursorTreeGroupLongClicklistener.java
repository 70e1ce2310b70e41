/*
 * Callback returning a boolean for a group id and position.
 */
package com.velralor.pos.guihelper;

public interface onMySimpleCursorTreeGroupLongClicklistener {
    boolean onGroupLongClick(long groupId, int position);
}
