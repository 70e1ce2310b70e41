/*
 * When the price dialog appears, opens the soft keyboard on one of two input fields, marks the
 * hosting activity as having a dialog running, and replaces the positive and negative button
 * handlers with PriceDialogClickListener instances. Setting the button listeners after show
 * replaces the dialog's default handler that dismisses on click, so the price listener decides
 * when the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

public final class KeyboardOnShowListener implements DialogInterface.OnShowListener
{
	public final OrderFragment fragment;
	public final Float priceOverride;
	public final FormEditText formField;
	public final EditText textField;
	public final AlertDialog dialog;
	public final boolean flagOne;
	public final boolean flagTwo;
	public final long timestamp;
	public final boolean flagThree;
	public final CProduktNameTyp nameType;

	public KeyboardOnShowListener(long productId, EditText textField, AlertDialog priceDialog, FormEditText priceEditText, CProduktNameTyp nameType,
						   Float priceOverride, OrderFragment fragment,	boolean noTitle, boolean superuser, boolean useMenuPrice)
	{
		this.fragment = fragment;
		this.priceOverride = priceOverride;
		this.formField = priceEditText;
		this.textField = textField;
		this.dialog = priceDialog;
		this.flagOne = noTitle;
		this.flagTwo = superuser;
		// The constructor's productId is stored in `timestamp`; noTitle, superuser and
		// useMenuPrice become flagOne, flagTwo and flagThree for the click listener to read.
		this.timestamp = productId;
		this.flagThree = useMenuPrice;
		this.nameType = nameType;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface)
	{
		// show preferred keyboard
		if (priceOverride == null)
		{
			// Without an override price the price form field gets the keyboard so a price can be
			// typed; with an override the text field gets it instead.
			KeyboardHelper.toggleKeyboard(fragment.getActivity(), formField, true);
		}
		else
		{
			KeyboardHelper.toggleKeyboard(fragment.getActivity(), textField, true);
		}

		// The cast fails if the activity is not a MyFragmentActivityAuthentication or is null; the
		// exception is swallowed so the buttons below are still wired.
		try
		{
			((MyFragmentActivityAuthentication) fragment.getActivity()).setDlgRunning(true);
		}
		catch (Exception e)
		{
			// do nothing
		}

		// getButton returns the buttons only once the dialog is shown, which is why this wiring
		// lives in onShow.
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Mode 0 marks the positive button and 1 the negative; the listener gets this object to
		// reach the fields above.
		button.setOnClickListener(new PriceDialogClickListener(this, 0));
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setOnClickListener(new PriceDialogClickListener(this,

				1));
	}
}
