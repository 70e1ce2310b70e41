/*
 * Callback that reports which dialog was answered, whether it was accepted, and an optional Bundle
 * of extras.
 */
package app.storage;

import android.os.Bundle;

public interface OnDialogClickListener {
    void onDialogClick(int dialogId, boolean accepted, Bundle extras);
}
