/*
 * Callback receiving a text string together with a long id.
 */
package com.velralor.pos.guihelper;

public interface onChildTextViewclickListener {
    void onChildTextViewClick (String text, long id);
}
