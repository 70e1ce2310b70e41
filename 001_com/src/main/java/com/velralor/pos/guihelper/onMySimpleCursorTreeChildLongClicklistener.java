/*
 * Callback receiving an anchor view, group and child ids, and action.
 */
package com.velralor.pos.guihelper;

import android.view.View;

public interface onMySimpleCursorTreeChildLongClicklistener {
    void onChildLongClick (View anchor, long groupID, long childkId, String action);
}
