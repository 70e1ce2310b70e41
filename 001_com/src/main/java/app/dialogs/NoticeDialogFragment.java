package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.velralor.pos.R;

/**
 * Non-cancelable notice with a single button. messageRes must be set before the dialog is created.
 */
public class NoticeDialogFragment extends DialogFragment {
    public int messageRes;

    public DialogClickListener3 mListener;

    @Override
    public void onAttach(Activity activity) {
        // Attaching to a host that is not a DialogClickListener3 fails immediately.
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (DialogClickListener3) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setTitle(2131953414)
                .setMessage(messageRes)
                .setPositiveButton(2131953413, new DialogClickListener2(this, 0));

        // Create the AlertDialog object and return it
        AlertDialog dialog;
        dialog = builder.create();

        // Back and outside touches do nothing; only the button closes it.
        this.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the detached host activity.
        this.mListener = null;
    }
}
