package app.ui.helpers;

import android.view.View;

import com.google.android.material.datepicker.t_2;

public final class SnackbarActionListener implements View.OnClickListener {

    public final AccessibleSnackbar snackbar;
    public final t_2 listener;

    public SnackbarActionListener(AccessibleSnackbar snack, t_2 listener) {
        this.snackbar = snack;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The wrapped listener runs first, and the dismiss happens only after it returns, so a
        // throw from it skips the dismiss.
        this.listener.onClick(view);
        this.snackbar.dismiss(1);
    }
}
