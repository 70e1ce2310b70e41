/*
 * Collects one cash-book entry as amount, tax rate, sub-type and free text; it is an expense when
 * TYPE_ARG is 1 and an income otherwise. onCreateDialog picks title, icon and sub-type list by
 * that type, and the spinner's selection enables or fixes the tax field. onStart replaces the
 * button handlers so a failed validation keeps the dialog open. A valid OK builds a Bundle for the
 * static callback, while cancel and refresh notify the static dismissListener. While started, the
 * activity is flagged as showing a dialog and orientation is locked.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.NothingSelectedSpinnerAdapter;
import app.dialogs.ConfirmListener;
import app.dialogs.ValueCallback;
import app.menu.BaseDialogFragment;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.velralor.pos.validator.ProzentValidator;

import me.drakeet.support.toast.ToastCompat;

public class CashbookDialog extends BaseDialogFragment {
	public final static	String	TAG	= "CashbookDialog";
	/**
	 * Static, so each newInstance call overwrites them for every instance, and they stay set
	 * across fragment recreation.
	 */
	public static ConfirmListener callback;
	public static ValueCallback dismissListener;
	public static final String VALUE_ARG = "value_arg";
	public static final String TAX_ARG = "tax_arg";
	public static final String INFO_ARG = "info_arg";
	public static final String SUB_TYPE_ARG = "sub_type_arg";
	public static final String TYPE_ARG = "type_arg";

	public Spinner mSubTypeSp;
	public FormEditText mValueEt;
	public FormEditText mTaxEt;
	public FormEditText mInfoEt;
	public int mType;
	public boolean usePaymentType;
	public Spinner paymentView;
	public android.database.Cursor paymentCursor;
	
	/**
	 * The type is read from the arguments under TYPE_ARG; without it mType stays 0 and the entry
	 * is treated as income.
	 */
	public static CashbookDialog newInstance(ConfirmListener onDlgConfirmListener, ValueCallback onDlgCancelListener) {
		CashbookDialog dlg = new CashbookDialog();
		CashbookDialog.callback = onDlgConfirmListener;
		CashbookDialog.dismissListener = onDlgCancelListener;

		return dlg;
	}

	@Override
	public void refresh() {
		dismissListener.onValueSelected(TAG);
		KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
		CashbookDialog.this.dismiss();
	}
	
	@Override
	public void onStop() {
		FileLogger.d(TAG,"onStop()", new Object[0]);
		try {
			((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
		}
		catch (Exception e) {
			// dann wird der Wert nicht gesetzt
		}
		super.onStop();
		OrientationLockHelper.doOrientationLock(getActivity(), false);
	}
	
	@Override
	public void onStart() {
		FileLogger.d(TAG,"onStart()", new Object[0]);
		try {
			((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);
		}
		catch (Exception e) {
			// dann wird der Wert nicht gesetzt
		}
		try {
			// super.onStart shows the dialog, and the AlertDialog buttons exist only after that,
			// so they are fetched afterwards.
			super.onStart();
			final Dialog dlg = getDialog();

			Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
			Button negativeButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
			// Setting the button's own click listener bypasses AlertDialog's automatic dismiss, so
			// the dialog closes only when the handler returns true.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean wantToCloseDialog = CashbookDialog.this.positiveButtonClick();
					if (wantToCloseDialog) {
						dlg.dismiss();
					}
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean wantToCloseDialog = CashbookDialog.this.negativeButtonClick();
					if (wantToCloseDialog) {
						dlg.dismiss();
					}
				}
			});
			OrientationLockHelper.doOrientationLock(getActivity(), true);
		}
		catch (Exception e) {
			FileLogger.e(TAG,e);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle args) {
		FileLogger.d(TAG,"onCreateDialog()", new Object[0]);
		this.setCancelable(false);
		final FragmentActivity activity = getActivity();
		Bundle ar = getArguments();
		if (ar != null) {
			mType = ar.getInt(TYPE_ARG);
		}
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View theView = inflater.inflate(R.layout.dialog_cashbook, null);

        mValueEt = (FormEditText)theView.findViewById(R.id.dlg_cashbook_value);
        // Both validators are checked by testValidity in positiveButtonClick, not while typing.
        mValueEt.addValidator(new MinMaxPriceValidator(getActivity().getResources().getString(R.string.txt_Kassenbuch_dlg_validator), null, 0.0f));
        mTaxEt = (FormEditText)theView.findViewById(R.id.dlg_cashbook_tax);
        mTaxEt.addValidator(new ProzentValidator(theView.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        mInfoEt = (FormEditText)theView.findViewById(R.id.dlg_cashbook_info);
        mSubTypeSp = (Spinner)theView.findViewById(R.id.dlg_cashbook_type);

        CharSequence title;
        String[] sub_types;
        int icon;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
		// Typ 1 = Ausgabe, sonst Einnahme
		if (mType == 1) {
	        title = getText(R.string.txt_Kassenbuch_ausgabe_bt);
	        sub_types = getActivity().getResources().getStringArray(R.array.cashbook_type_ausgabe_entries);
	        icon = R.mipmap.ic_ausgabe;
		} else {
	        title = getText(R.string.txt_Kassenbuch_einnahme_bt);
	        sub_types = getActivity().getResources().getStringArray(R.array.cashbook_type_einnahme_entries);
	        icon = R.mipmap.ic_einnahme;
		}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.dialog_cashbook_type_item,
                sub_types);
		// NothingSelectedSpinnerAdapter puts a placeholder in front of the entries, so position 0
		// means no sub-type and entry i sits at position i+1.
		mSubTypeSp.setPromptId(R.string.txt_cashbook_type_prompt);
        mSubTypeSp.setAdapter(
        		new NothingSelectedSpinnerAdapter(
        				adapter,
        				R.layout.dialog_cashbook_type_empty_item,
        				getActivity()));
        mSubTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected id decides whether the tax field can be edited.
				checkTaxInput(id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});

        builder.setTitle(title);
		builder.setIcon(icon);
		builder.setCancelable(false);
		builder.setView(theView);
		builder.setPositiveButton(R.string.txt_Kassenbuch_dlg_ok, null);
		builder.setNegativeButton(R.string.txt_Kassenbuch_dlg_cancel, null);
		
		// Focuses the amount field and opens the keyboard so input can start at once.
		mValueEt.requestFocus();
		KeyboardHelper.toggleKeyboard(activity, mValueEt, true);
		

		return builder.create();
	}
	
	/**
	 * An id of -1 disables the tax field but keeps its text. For an expense, ids 1 to 7 fix the
	 * tax at "0.0"; for an income, ids 1 to 4 do. Any other id, including 0, enables the field and
	 * clears it, so expense id 8 clears it and income id 3 sets "0.0". Each new selection
	 * overwrites any tax already typed.
	 */
	private void checkTaxInput(long id) {
		if (id == -1) {
	        // disable
	        mTaxEt.setEnabled(false);
		} else {
			if (mType == 1) {
				if (id != 0 && id <8) {
					// Steuer ist hier ohne Belang
					mTaxEt.setEnabled(false);
					mTaxEt.setText("0.0");
				} else {
					// Steuer kann beliebig sein
					mTaxEt.setEnabled(true);
					mTaxEt.setText("");
				}
			} else {
				if (id != 0 && id <5) {
					// Steuer ist hier ohne Belang
					mTaxEt.setEnabled(false);
					mTaxEt.setText("0.0");
				} else {
					// Steuer kann beliebig sein
					mTaxEt.setEnabled(true);
					mTaxEt.setText("");
				}
			}
		}
	}

	private boolean positiveButtonClick() {
		// Returns false, keeping the dialog open, when no callback is set or either field fails
		// validation.
		if (callback != null &&
				mValueEt.testValidity() &&
				mTaxEt.testValidity()) {
			int selectedPos = mSubTypeSp.getSelectedItemPosition();
			// Position 0 is the placeholder, so a toast asks for a sub-type and focus moves to the
			// spinner.
			if (selectedPos == 0) {
				ToastCompat.makeText(getActivity(), R.string.txt_cashbook_type_prompt, Toast.LENGTH_SHORT).show();
				mSubTypeSp.requestFocus();
				return false;
			}

			Bundle b = new Bundle();
						
			int[] arr;
			if (mType == 1) {
				arr = getActivity().getResources().getIntArray(R.array.cashbook_type_ausgabe_vals);
			} else {
				arr = getActivity().getResources().getIntArray(R.array.cashbook_type_einnahme_vals);
			}

			
			// Subtracting one skips the placeholder, so position 3 reads index 2 of the value
			// array for the current type.
			b.putInt(SUB_TYPE_ARG, arr[selectedPos - 1]);
			b.putInt(TYPE_ARG, mType);

			// Unparsable text leaves the amount at 0; an expense of "12.5" is sent as -12.5.
			Float value = 0f;
			try {
				value = Float.valueOf(mValueEt.getText().toString());
				if (mType == 1) {
					// bei Ausgaben liefern wir eine negative Zahl
					value *= -1;
				}
			}
			catch (NumberFormatException e) {
				FileLogger.d(TAG, "VALUE == NULL", new Object[0]);;
			}
			
			// An empty tax field, as left by checkTaxInput, does not parse and is sent as 0.
			Float tax = 0f;
			try {
				tax = Float.valueOf(mTaxEt.getText().toString());
			}
			catch (NumberFormatException e) {
				FileLogger.d(TAG, "TAX == NULL",new Object[0]);;
			}
			b.putFloat(VALUE_ARG, value);
			b.putFloat(TAX_ARG, tax);
			b.putString(INFO_ARG, mInfoEt.getText().toString()); 
			
			callback.onDlgConfirm("CashbookDialog", b);
			
			return true;
		}
		else {
			return false;
		}
	}

	private boolean negativeButtonClick() {
		// Notifies the listener and hides the keyboard; the onStart handler then dismisses the
		// dialog because this returns true.
		dismissListener.onValueSelected("CashbookDialog");
		KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
		
		// die Negative-Methode kann imme rdurchgeführt werden, da
		// gar keine Validierung von Daten stattfindet
		return true;
	}
}
