/*
 * Callback that receives a dialog's tag and its result bundle.
 */
package app.dialogs;

import android.os.Bundle;

public interface ConfirmListener {
    public void onDlgConfirm(String dialogTag, Bundle result);
}
