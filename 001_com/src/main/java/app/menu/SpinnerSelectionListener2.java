/*
 * Reconfigures the validator of the owner's address field whenever a different spinner entry is
 * selected, then revalidates the field. Each entry sets whether an empty value is allowed and how
 * the text is tested. Entries 3 and 6 also clear the text and disable the field, while the other
 * listed entries enable it. selectedPosition remembers the last entry, so selecting the same entry
 * again changes nothing.
 */
package app.menu;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.DefaultEditTextValidator;

import com.velralor.pos.validator.MACAddressValidator;

/**
 * Reconfigures the validation of the address input when another spinner
 * entry is selected.
 */
public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
	/**
	 * Only the owner's addressEdit, activity and resources are used.
	 */
	public final PrinterEditFragment owner;
	/**
	 * The selected item.
	 */
	public int selectedPosition;

	public SpinnerSelectionListener2(final PrinterEditFragment pef) {
		this.owner = pef;
		// Starting at 0 means a first selection event for entry 0 leaves the field as it is; only
		// a later change triggers reconfiguration.
		selectedPosition = 0;
	}

	@Override
    public final void onItemSelected(final AdapterView<?> parent,
			final View view, final int pos, final long id) {

		// For example, moving from entry 0 to entry 3 runs case 3 and the revalidation; selecting
		// 3 again only stores 3.
		if(pos != selectedPosition) {

			// The old error is cleared before the new rules apply, so a message from the previous
			// entry's rules does not linger.
			owner.addressEdit.setError(null);

			// Each case resets the validators first and then sets allow-empty and the test type: 8
			// (IP address) for entry 0 and 10 for the others.
			switch (pos) {

			// Entries 0, 2 and 4 require a value; entries 1, 3, 5, 6 and 7 allow an empty one.
			case 0:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(false, owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator()).setTestType(8,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);

				break;

			case 1:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(true, owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator()).setTestType(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);
				break;

			// MAC address input
			case 2:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(false, owner.getActivity());

				final DefaultEditTextValidator sh = (DefaultEditTextValidator) owner.addressEdit
						.getEditTextValidator();
				final String validatorClass = MACAddressValidator.class.getName();
				final String hint = owner.getResources().getString(
						2131954536);
				final FragmentActivity activity = owner.getActivity();
				// Entry 2 sets no test type. Instead, the validator class and hint are set.
				sh.setClassType(validatorClass, hint, activity);

				owner.addressEdit.setEnabled(true);
				break;

			case 3:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(true, owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator()).setTestType(10,
						owner.getActivity());

				// Entry 3, like entry 6 below, empties the field and disables it, and both allow
				// an empty value.
				owner.addressEdit.setText("");
				owner.addressEdit.setEnabled(false);
				break;

			case 4:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(false, owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator()).setTestType(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);
				break;

			case 5:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(true, owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator()).setTestType(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);

				break;

			case 6:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(true, owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator()).setTestType(10,
						owner.getActivity());

				owner.addressEdit.setText("");
				owner.addressEdit.setEnabled(false);
				break;

			case 7:

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.resetValidators(owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator())
						.setEmptyAllowed(true, owner.getActivity());

				((DefaultEditTextValidator) owner.addressEdit.getEditTextValidator()).setTestType(10,
						owner.getActivity());

				owner.addressEdit.setEnabled(true);
				break;

			// Positions above 7 leave the validator unchanged, but testValidity still runs.
			default:
				break;
			}

			// Runs for every changed position, including those above 7, so the error state is
			// rechecked against the current rules and text.
			owner.addressEdit.testValidity();
		}

		// Stored on every call, even when the position did not change.
		selectedPosition = pos;

	}

	@Override
    public final void onNothingSelected(final AdapterView<?> parent) {
	}
}
