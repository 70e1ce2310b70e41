package com.velralor.pos.dialogs;

import android.os.Bundle;

/**
 * The dialog do not handle the events itself, but rather the parent does it
 * This activity has to implement this interface in order to manage 
 * (e.g., repeat the call if the dialog has been destroyed by the runtime)
 * dialogs
 * 
 */
public interface OnDialogClickListener {

    /**
     * This performs an action for a dialog object.
     * 
     * @param tag an integer identifying a tag or errortype
     * @param confirmed boolean, if the user has confirmed the dialog 
     * (or canceled)
     * @param b a bundle of return values of the dialog.
     */
    void onDialogClick(int tag, boolean confirmed, Bundle b);
}
