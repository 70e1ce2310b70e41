/*
 * Handles clicks for several buttons of the table screen, choosing the behaviour from the action
 * code given at construction: 0 opens the accuracy dialog, 1 opens the user selection dialog for
 * the session user, and any other value drives the zoom button of the table button view. The zoom
 * button keeps its state in the fragment's fabState field, which this listener reads and writes
 * together with the button icon.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialogs.UserSelectDialog;
import app.logout.UserSession;

import com.velralor.pos.R;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.printer.MessageHelper;

public final class ButtonClickListener implements View.OnClickListener {

    public final int action;

    public final TischeFragment fragment;

    public ButtonClickListener(final TischeFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        switch (action) {
            case 0:
                TischeFragment.showAccuracyDialog(fragment);
                break;
            case 1:
                final FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                // The session's user id reaches the dialog only through its argument bundle under
                // "user_id".
                final long userId = UserSession.getInstance(fragment.activity.getApplicationContext()).userId;
                final UserSelectDialog userSelectDialog = new UserSelectDialog();
                final Bundle args = new Bundle();
                args.putLong("user_id", userId);
                userSelectDialog.setArguments(args);
                userSelectDialog.show(fm, "UserDialog");
                break;
            default:
                // Nothing happens when no tab is current or when the current tab is not a
                // TableButtonsFragment.
                OrderListView tbl = ((Tische) fragment.activity).currentTabFragment;
                if (tbl == null) {
                    return;
                }
                if (tbl instanceof TableButtonsFragment) {
                    // fabState cycles: 1 goes to 2, any state other than 3 goes to 3 if the
                    // compass supports it, and 3 goes back to 2. Example: starting at 1 with
                    // compass support, three clicks give 2, 3, 2; without support the state stays
                    // at 2.
                    if (fragment.fabState == 1) {
                        ((TableButtonsFragment) tbl).resetZoomCenter();
                        fragment.primaryFab.setImageResource(R.drawable.ic_zoom_in_24dp);
                        fragment.fabState = 2;
                    } else if (fragment.compass.isSupporting() && fragment.fabState != 3) {
                        fragment.primaryFab.setImageResource(R.drawable.ic_zoom_out_24dp);
                        fragment.fabState = 3;
                        // The switch to state 3 still happens when calibration is required; only a
                        // message is added.
                        if (fragment.compass.calibrationRequired()) {
                            MessageHelper.showMessage(fragment, R.string.weigh_calibration_required, fragment.activity, 0);
                        }
                    } else if (fragment.fabState == 3) {
                        tbl = ((Tische) fragment.activity).currentTabFragment;
                        ((TableButtonsFragment) tbl).resetZoomCenter();
                        fragment.primaryFab.setImageResource(R.drawable.ic_zoom_in_24dp);
                        fragment.fabState = 2;
                    }
                }
        }
    }
}
