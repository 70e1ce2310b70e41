package app.menu;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velralor.pos.R;

import app.dialogs.DialogClickListener2;
import app.dialogs.DialogClickListener3;

/**
 * fragment-dialog to select payment system type
 */
public class PaymentTypeChooser extends DialogFragment {
    /**
     * This is set in onAttach from the host activity. The host must implement
     * DialogClickListener3, or attaching throws ClassCastException.
     */
    public DialogClickListener3 listener;    // Use this instance of the interface to deliver action events

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DialogClickListener3) activity;
        } catch (ClassCastException e) {
            // the activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the item click handler
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog);
        builder.setTitle(R.string.dialog_bezahlart_title);

        // Every item click goes through DialogClickListener2 with this dialog and code 9.
        builder.setItems(R.array.dialog_bezahlart_items,
                new DialogClickListener2(PaymentTypeChooser.this, 9));

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
