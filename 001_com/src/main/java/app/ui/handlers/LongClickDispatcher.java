/*
 * Routes long presses for several screens through one View.OnLongClickListener, switching on kind
 * and casting target to the type each branch expects. Three branches can open the system-function
 * password dialog, passing a FonDialogListener that carries this dispatcher and a branch index of
 * 0, 1 or 2. The other two branches call a static dialog helper on their fragment.
 */
package app.ui.handlers;

import android.app.FragmentManager;
import android.view.View;

import app.dialog.ShowListenerRegistrar;
import app.dialogs.FonDialogListener;
import app.dialogs.PasswordDialog;
import app.dialogs.SearchDbDialog;
import app.menu.DeviceEntryFragment;
import app.menu.ProducerInputFragment;
import app.ui.PaymentCancelFragment;
import app.ui.TischeFragment;

/**
 * Consolidates long-click listeners for multiple views into a single class.
 */
public final class LongClickDispatcher implements View.OnLongClickListener {

    /**
     * Read by the branch for kind; it must be of the type that branch casts to.
     */
    public final Object target;
    public final int kind;

    public LongClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 1: {
                // The SearchDbDialog is reached through the registrar's scale field, and its
                // activity's framework FragmentManager hosts the password dialog.
                FragmentManager fm = ((SearchDbDialog) ((ShowListenerRegistrar) target).scale).getActivity().getFragmentManager();
                PasswordDialog dialog = PasswordDialog.newInstance("SYSTEM_PWD_PLACEHOLDER", new FonDialogListener(this, 0));
                dialog.show(fm, "SystemFunctionPWDDialog");
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still run on release.
                return false;
            }
            case 2:
                PaymentCancelFragment.showPaymentDialog((PaymentCancelFragment) target, true);
                // These two branches return true, so the press is consumed.
                return true;
            case 3:
                TischeFragment.showAccuracyDialog((TischeFragment) target);
                return true;
            case 4: {
                ProducerInputFragment producerFragment = (ProducerInputFragment) target;
                // The password dialog is offered only while the mode spinner is not enabled; in
                // both cases the press is left unconsumed.
                if (!producerFragment.modeSpinnerEnabled) {
                    FragmentManager fm = producerFragment.getActivity().getFragmentManager();
                    PasswordDialog dialog = PasswordDialog.newInstance("SYSTEM_PWD_PLACEHOLDER", new FonDialogListener(this, 1));
                    dialog.show(fm, "SystemFunctionPWDDialog");
                }
                return false;
            }
            default: {
                DeviceEntryFragment deviceFragment = (DeviceEntryFragment) target;
                // Device entries follow the same rule, keyed on hasTypeSpinner, with listener
                // index 2.
                if (!deviceFragment.hasTypeSpinner) {
                    FragmentManager fm = deviceFragment.getActivity().getFragmentManager();
                    PasswordDialog dialog = PasswordDialog.newInstance("SYSTEM_PWD_PLACEHOLDER", new FonDialogListener(this, 2));
                    dialog.show(fm, "SystemFunctionPWDDialog");
                }
                return false;
            }
        }
    }
}
