/*
 * Callback receiving a cursor, a view and one group position.
 */
package com.velralor.pos.guihelper;

import android.database.Cursor;
import android.view.View;

public interface onGroupBindlistener {
    void onGroupBind (Cursor cursor, View v, int groupPosition);
}
