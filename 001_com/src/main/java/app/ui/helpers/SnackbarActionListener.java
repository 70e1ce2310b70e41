/*
 * Click listener for a snackbar action that runs the wrapped listener and then dismisses the
 * AccessibleSnackbar with event code 1.
 */
package app.ui.helpers;

import android.view.View;

public final class SnackbarActionListener implements View.OnClickListener {

    public final AccessibleSnackbar snackbar;
    public final View.OnClickListener listener;

    public SnackbarActionListener(AccessibleSnackbar snack, View.OnClickListener listener) {
        this.snackbar = snack;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.onClick(view);
        this.snackbar.dismiss(1);
    }
}
