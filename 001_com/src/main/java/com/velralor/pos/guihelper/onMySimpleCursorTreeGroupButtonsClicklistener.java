/*
 * Two callbacks: button by field and long-click flag, and expand/collapse by position.
 */
package com.velralor.pos.guihelper;

public interface onMySimpleCursorTreeGroupButtonsClicklistener {
    void onGroupButtonClick  (long groupID, int field, boolean is_long_click);
    void onExpandCollapseClick    (long groupID, int position);
}
