/*
 * Looks up the message string resource through the fragment's resources and shows it with
 * ToastHelper on the activity, passing actionResId through unchanged.
 */
package app.ui.toast;

import androidx.fragment.app.FragmentActivity;

import app.menu.MenuFragment;
import app.toast.ToastHelper;

/**
 * Shows a message from a string resource.
 */
public abstract class DialogHelper {

    public static void showToast(
            MenuFragment fragment,
            int messageResId,
            FragmentActivity activity,
            int actionResId) {
        String message = fragment.getResources().getString(messageResId);

        ToastHelper.make(activity, message, actionResId).show();
    }
}
