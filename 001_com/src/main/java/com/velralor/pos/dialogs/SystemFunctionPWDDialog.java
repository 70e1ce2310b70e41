/*
 * Shows a password prompt that cannot be cancelled and checks the typed text against the expected
 * password held in the fragment arguments. The result goes to a static listener under TAG_INT.
 * newInstance must be called first, because it stores the password and sets the listener that
 * onCreateDialog and the button handlers read. OK reports true on an exact match, or false
 * together with an error toast. Cancel reports false. Both buttons clear the listener, so one
 * prompt gives at most one callback.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velralor.pos.R;

import me.drakeet.support.toast.ToastCompat;

public class SystemFunctionPWDDialog extends DialogFragment {

	/**
	 * Static, so each newInstance call replaces the listener of any dialog still showing. It is
	 * cleared again after a button click, and in onDestroyView unless the activity is changing
	 * configuration.
	 */
	private static OnDialogClickListener mListener = null;
	private static final String PWD = "pwd";
	private String mPwd;
	private EditText mPwdEt;
	private Activity mCtx;

	// identification tag
	public final static int TAG_INT = 823731;
	public final static String TAG = "SystemFunctionPWDDialog";

	public static SystemFunctionPWDDialog newInstance(String pwd, OnDialogClickListener listener) {
		SystemFunctionPWDDialog dlg = new SystemFunctionPWDDialog();
		Bundle b = new Bundle();
		b.putString(PWD, pwd);
		dlg.setArguments(b);
		mListener = listener;
		return dlg;
	}

	@Override
	public void onDestroyView() {
		if (getActivity() == null || !getActivity().isChangingConfigurations()) {
			mListener = null;
		}
		mCtx = null;
	    super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mPwd = getArguments().getString(PWD);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);

		builder.setTitle(R.string.txt_dlg_System_PWD_title);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View pwdView = inflater.inflate(R.layout.dialog_system_function_pwd, null);
		mPwdEt = (EditText) pwdView.findViewById(R.id.pwd_et);
		// Each typed character is displayed as '*', while the EditText keeps the real text that
		// getText returns for the comparison.
		mPwdEt.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		mCtx = getActivity();
		
		builder.setView(pwdView);
		builder.setPositiveButton(R.string.txt_dlg_System_PWD_ok, new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					String pwd = mPwdEt.getText().toString();
					// The comparison is exact and case-sensitive, so an expected "abc" against
					// typed "ABC" reports false.
					if (mPwd.equals(pwd)) {
						mListener.onDialogClick(TAG_INT, true, null);
					} else {
						mListener.onDialogClick(TAG_INT, false, null);
						ToastCompat.makeText(mCtx, R.string.txt_dlg_System_PWD_error, Toast.LENGTH_SHORT).show(); 
					}
					mListener = null;
				}
				// The dialog is dismissed even when no listener is set, so OK always closes it.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.txt_dlg_System_PWD_cancel, new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) 
					mListener.onDialogClick(TAG_INT, false, null);
				mListener = null;
				dialog.dismiss();
			}
		});

		// Back presses and outside touches do not close it, so the only way out is one of the two
		// buttons.
		setCancelable(false);
		
		return builder.create();
	}

	/**
	 * Masks the displayed text without changing the stored text: the view reads the characters
	 * through a wrapper sequence.
	 */
	public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
	    @Override
	    public CharSequence getTransformation(CharSequence source, View view) {
	        return new PasswordCharSequence(source);
	    }
	    private class PasswordCharSequence implements CharSequence {
	        private CharSequence mSource;
	        public PasswordCharSequence(CharSequence source) {
	            mSource = source; // Store char sequence
	        }
	        public char charAt(int index) {
	            // The index is ignored. Because length matches the source, five typed characters
	            // render as "*****" with matching cursor positions.
	            return '*'; // every character is shown as an asterisk
	        }
	        public int length() {
	            return mSource.length(); // Return default
	        }
	        public CharSequence subSequence(int start, int end) {
	            // Only charAt masks; a subsequence returns the real source characters.
	            return mSource.subSequence(start, end); // Return default
	        }
	    }
	}
	
}
