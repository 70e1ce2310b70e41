/*
 * Shows a non-cancelable password prompt and tells a caller whether the typed text matches an
 * expected password. newInstance stores the expected password in the fragment arguments and the
 * callback in a static field; onCreateDialog reads the password back, builds the dialog with
 * masked input, and wires the two buttons. OK reports true on an exact match and false otherwise,
 * with a toast for the mismatch; Cancel reports false. Each button clears the listener after using
 * it, so one dialog reports at most once, and onDestroyView also clears it unless the activity is
 * being re-created.
 */
package com.velralor.pos;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talvemex.adapter.R;

import me.drakeet.support.toast.ToastCompat;

/**
 * Dialog für die Passworteingabe
 *
 */
public class SystemFunctionPWDDialog extends DialogFragment  {
    public static final String TAG = "SystemFunctionPWDDialog";
    /**
     * Passed as the first callback argument so a listener shared by several dialogs can tell this
     * one apart.
     */
    public static final int TAG_INT = 823731;

    private EditText mPwdEt;

    private static final String PWD = "pwd";
    private String mPwd;

    /**
     * Static, so it is shared by all instances: calling newInstance again replaces the listener
     * that an earlier, still open dialog would report to.
     */
    private static SystemFunctionPWDDialog.OnDialogClickListener mListener = null;

    private Activity mCtx;

    public static SystemFunctionPWDDialog newInstance(String pwd,
                                                      SystemFunctionPWDDialog.OnDialogClickListener listener) {

        final SystemFunctionPWDDialog frag = new SystemFunctionPWDDialog();
        Bundle args = new Bundle();
        args.putString(PWD, pwd);
        frag.setArguments(args);

        mListener = listener;

        return frag;
    }

    public interface OnDialogClickListener {
        public void onDialogClick(final int TAG, boolean ok, final Bundle bundle);
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference so the listener and activity are not held after the view is
        // gone. A configuration change keeps the listener for the dialog re-created after it.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mListener = null;
        }
        mCtx = null;
        super.onDestroyView();
    }

    /**
     * Erstellt einen neuen Dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the fragment to have been built by newInstance; without arguments getArguments
        // returns null here.
        mPwd = getArguments().getString(PWD);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.txt_dlg_System_PWD_title);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View inflatedView = inflater.inflate(R.layout.dialog_system_function_pwd, null);

        mPwdEt = (EditText) inflatedView.findViewById(R.id.pwd_et);
        mPwdEt.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        mCtx = getActivity();

        builder.setView(inflatedView);

        builder.setPositiveButton(R.string.txt_dlg_System_PWD_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null listener means the result was already reported or cleared, so the click
                // only dismisses.
                if(mListener != null) {
                    final String input = mPwdEt.getText().toString();
                    // Exact, case-sensitive comparison; mPwd must be non-null, since a null
                    // expected password makes this call throw.
                    if(mPwd.equals(input)) {
                        mListener.onDialogClick(TAG_INT, true, null);
                    } else {
                        mListener.onDialogClick(TAG_INT, false, null);
                        ToastCompat.makeText(mCtx, R.string.txt_dlg_System_PWD_error, ToastCompat.LENGTH_SHORT).show();
                    }
                    // Cleared so no later click on this or any other dialog reports through the
                    // same listener again.
                    mListener = null;
                }
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(R.string.txt_dlg_System_PWD_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(mListener != null) {
                    mListener.onDialogClick(TAG_INT, false, null);
                }
                mListener = null;
                dialogInterface.dismiss();
            }
        });
        // With back presses and outside taps disabled, the two buttons are the only way for the
        // user to close the dialog.
        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Shows an asterisk at every position while keeping the source length, so the field's
         * cursor and selection still line up with the real text.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }
            public char charAt(int index) {
                return '*'; // This is the important part
            }
            public int length() {
                return mSource.length(); // Return default
            }
            /**
             * Unlike charAt, this returns the real characters of the source, not asterisks.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
