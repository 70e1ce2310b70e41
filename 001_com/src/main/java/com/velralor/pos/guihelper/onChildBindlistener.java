/*
 * Callback receiving a cursor, a view, and group and child positions.
 */
package com.velralor.pos.guihelper;

import android.database.Cursor;
import android.view.View;

public interface onChildBindlistener {
    void onChildBind (Cursor cursor, View v, int groupPosition, int childPosition);
}
