/*
 * Handles a confirmed click on the dialog whose id is 823731; any other id, or an unconfirmed
 * click, does nothing. The kind chosen at construction decides the action: continue the
 * SearchDbDialog step with the stored preferences, or re-enable a mode or type spinner on a
 * fragment and set that fragment's matching flag. The delegate must be a LongClickDispatcher whose
 * target fits the kind, or the casts throw.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.dialog.ShowListenerRegistrar;
import app.menu.DeviceEntryFragment;
import app.menu.ProducerInputFragment;
import app.ui.handlers.LongClickDispatcher;

public final class FonDialogListener implements DialogClickListener3 {

    /**
     * 0 continues the search dialog, 1 targets ProducerInputFragment, and any other value targets
     * DeviceEntryFragment.
     */
    public final int kind;

    public FonDialogListener(android.view.View.OnLongClickListener delegate, int kind) {
        this.kind = kind;
        listener = delegate;
    }

    public final View.OnLongClickListener listener;

    @Override
    public final void onDialogClick(int id, boolean confirmed, Bundle data) {

        switch (kind) {
            case 0: {
                if ((id == 823731) && (confirmed)) {
                    // Here the dispatcher's target is a ShowListenerRegistrar, which carries the
                    // dialog in scale and the preferences in field.
                    ShowListenerRegistrar parent = (ShowListenerRegistrar) ((LongClickDispatcher) listener).target;
                    SearchDbDialog.proceed((SearchDbDialog) parent.scale, (SharedPreferences) parent.field, true);
                }
                break;
            }

            case 1: {
                if ((id == 823731) && (confirmed)) {
                    LongClickDispatcher dispatcher = (LongClickDispatcher) listener;
                    ((ProducerInputFragment) dispatcher.target).modeSpinner.setEnabled(true);
                    ((ProducerInputFragment) dispatcher.target).modeSpinnerEnabled = true;
                }
                break;
            }

            default: {
                if ((id == 823731) && (confirmed)) {
                    LongClickDispatcher dispatcher = (LongClickDispatcher) listener;
                    ((DeviceEntryFragment) dispatcher.target).typeSpinner2.setEnabled(true);
                    ((DeviceEntryFragment) dispatcher.target).hasTypeSpinner = true;
                }
                break;
            }
        }
    }
}
