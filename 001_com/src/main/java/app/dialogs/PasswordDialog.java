/*
 * Asks for a password in a dialog that cannot be cancelled. newInstance stores the password under
 * "pwd" and sets the static listener, and onCreateDialog reads the password back, masks the input
 * field and wires the buttons. The positive button goes to DialogClickListener2 with code 4, and
 * the negative one to DialogClickListener with code 12.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.storage.MaskTransformation;

import com.velralor.pos.R;

/**
 * listener is static. newInstance overwrites it, so only the latest dialog's listener is held, and
 * onDestroyView clears it unless the activity is changing configuration.
 */
public class PasswordDialog extends DialogFragment {

	public static DialogClickListener3 listener = null;

	/**
	 * Filled from the "pwd" argument in onCreateDialog and null before it.
	 */
	public String password;

	public Activity activity;
	public EditText passwordField;

	/**
	 * A public no-argument constructor lets the framework re-create the fragment, for example
	 * after a configuration change.
	 */
	public PasswordDialog() {}

	public static PasswordDialog newInstance(final String password, final DialogClickListener3 oDialogClickListener3) {
		final PasswordDialog d = new PasswordDialog(0);
		Bundle args = new Bundle();
		args.putString("pwd", password);
		d.setArguments(args);
		PasswordDialog.listener = oDialogClickListener3;
		return d;
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		password = getArguments().getString("pwd");

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PlainAlertDialogTheme);

		builder.setTitle(R.string.enter_password);

		final View view = this.getActivity().getLayoutInflater().inflate(R.layout.d_password, null);

		passwordField = view.findViewById(R.id.pwd_password);

		// The field's text is shown through MaskTransformation rather than as typed.
		passwordField.setTransformationMethod(new MaskTransformation(1));
		activity = getActivity();

		builder.setView(view);
		builder.setPositiveButton(R.string.order_product_print, new DialogClickListener2(this, 4));
		builder.setNegativeButton(R.string.abort, new app.dialog.DialogClickListener(12));

		// The back key or an outside tap does not close the dialog, so only the two buttons end
		// it.
		setCancelable(false);

		return builder.create();
	}

	@Override
	public final void onDestroyView() {

		if (getActivity() == null || !getActivity().isChangingConfigurations()) {
			listener = null;
		}
		// The activity reference is dropped with the view, while the static listener is kept
		// during a configuration change.
		activity = null;
		super.onDestroyView();
	}

	public PasswordDialog(int i) {}
}
