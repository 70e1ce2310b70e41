package app.menu;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import validation.EditTextValidatorImpl;

import com.velralor.pos.validator.MACAddressValidator;

/**
 * Reconfigures the validation of the address input when another spinner
 * entry is selected.
 */
public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
	public final PrinterEditFragment owner;
	/**
	 * The selected item.
	 */
	public int selectedPosition;

	public SpinnerSelectionListener2(final PrinterEditFragment pef) {
		this.owner = pef;
		// Starts at 0, so a first selection of entry 0 causes no reconfiguration.
		selectedPosition = 0;
	}

	@Override
    public final void onItemSelected(final AdapterView<?> parent,
			final View view, final int pos, final long id) {

		// Reconfigures only when the entry changes. selectedPosition is updated below even when it
		// has not changed.
		if(pos != selectedPosition) {

			// Clears the error shown for the previous entry's rules before new rules are set.
			owner.addressEdit.setError(null);

			// Each case calls init first and then sets allow-empty and maximum length: 8 for entry
			// 0 and 10 for the others.
			switch (pos) {

			case 0:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(false, owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator()).setMaxLength(8,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);

				break;

			case 1:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(true, owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator()).setMaxLength(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);
				break;

			// MAC address input
			case 2:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(false, owner.getActivity());

				final EditTextValidatorImpl sh = (EditTextValidatorImpl) owner.addressEdit
						.getEditTextValidator();
				final String validatorClass = MACAddressValidator.class.getName();
				final String hint = owner.getResources().getString(
						2131954536);
				final FragmentActivity activity = owner.getActivity();
				// Entry 2 sets no maximum length. Instead, the validator id, class and hint are
				// set, and init runs again after them.
				sh.validatorId = 11;
				sh.validatorClass = validatorClass;
				sh.hint = hint;
				sh.init(activity);

				owner.addressEdit.setEnabled(true);
				break;

			case 3:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(true, owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator()).setMaxLength(10,
						owner.getActivity());

				// Entries 3 and 6 clear the text and disable the field, and empty input is allowed
				// for them.
				owner.addressEdit.setText("");
				owner.addressEdit.setEnabled(false);
				break;

			case 4:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(false, owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator()).setMaxLength(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);
				break;

			case 5:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(true, owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator()).setMaxLength(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);

				break;

			case 6:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(true, owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator()).setMaxLength(10,
						owner.getActivity());

				owner.addressEdit.setText("");
				owner.addressEdit.setEnabled(false);
				break;

			case 7:

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.init(owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator())
						.setAllowEmpty(true, owner.getActivity());

				((EditTextValidatorImpl) owner.addressEdit.getEditTextValidator()).setMaxLength(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);
				break;

			// Positions above 7 leave the validator unchanged, but refreshValidation still runs.
			default:
				break;
			}

			owner.addressEdit.refreshValidation();
		}

		selectedPosition = pos;

	}

	@Override
    public final void onNothingSelected(final AdapterView<?> parent) {
	}
}
