package app.storage;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talvemex.adapter.R;

import app.dialog.DialogClickListener;

public class PasswordDialogFragment extends DialogFragment {
    /**
     * Static, so every instance shares one listener. The latest newInstance call replaces it. It
     * is cleared after a positive click, or on view destruction unless the activity is changing
     * configuration.
     */
    public static OnDialogClickListener listener;
    public Activity activity;
    public String password;
    public EditText passwordField;

    public PasswordDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The expected password goes into the arguments, so a recreated fragment still has it.
     */
    public static PasswordDialogFragment newInstance(OnDialogClickListener listener) {
        PasswordDialogFragment fragment = new PasswordDialogFragment(0);
        Bundle args = new Bundle();

        args.putString("pwd","<SYSTEM_PASSWORD>");
        fragment.setArguments(args);
        PasswordDialogFragment.listener = listener;
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, because a recreated fragment gets only its arguments back, not
        // its fields.
        password = getArguments().getString("pwd");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.txt_dlg_System_PWD_title);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ViewGroup viewGroup = null;
        View passwordView = layoutInflater.inflate(R.layout
                .dialog_system_function_pwd, viewGroup);
        passwordField = passwordView.findViewById(R.id.pwd_et);
        // Mode 0 shows each typed character as '*'.
        passwordField.setTransformationMethod(new MaskTransformation(0));
        // Kept so the click handler has a context for the error toast.
        activity = getActivity();
        builder.setView(passwordView)
                .setPositiveButton(R.string.txt_dlg_System_PWD_ok,
                        new PasswordClickListener(this))
                .setNegativeButton(R.string.txt_dlg_System_PWD_cancel,
                        new DialogClickListener(4));
        // Back and outside taps do not close it. Only the two buttons do.
        this.setCancelable(false);
        return builder.create();
    }

    @Override
    public final void onDestroyView() {
        // Clearing the static listener and the activity avoids holding them past this view's
        // lifetime. A configuration change keeps the listener for the dialog re-created after it.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            PasswordDialogFragment.listener = null;
        }
        this.activity = null;
        super.onDestroyView();
    }

    public PasswordDialogFragment(int ignored) {
    }
}
