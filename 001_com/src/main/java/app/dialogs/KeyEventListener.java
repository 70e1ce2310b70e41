/*
 * Callback that takes a key event and returns a boolean.
 */
package app.dialogs;

import android.view.KeyEvent;

public interface KeyEventListener {
    public boolean onKey(KeyEvent event);
}
