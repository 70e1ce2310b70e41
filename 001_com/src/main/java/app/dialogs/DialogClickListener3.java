/*
 * Callback reporting a dialog id, positive or negative choice, and data.
 */
package app.dialogs;

import android.os.Bundle;

public interface DialogClickListener3 {
    void onDialogClick(int dialogId, boolean positive, Bundle data);
}
