package app.menu;

import android.widget.CompoundButton;
import android.widget.Toast;

import app.toast.ToastHelper;
import com.velralor.pos.R;

/**
 * Listener reacting to checkbox changes of the fragment's checkboxes. Where a checkbox
 * depends on another one, the dependent checkbox is adjusted and the user is informed.
 * <ul><li>0: unchecking it unchecks checkbox 12.</li>
 * <li>1: checking it checks checkbox 0.</li>
 * <li>2: unchecking it unchecks checkbox 6.</li>
 * <li>any other: checking it checks checkbox 9.</li></ul>
 *
 * @see android.widget.CompoundButton.OnCheckedChangeListener
 */
public final class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Id hint code to indicate which checkbox changed.
     */
    public final int kind;

    /**
     * Fragment holding the checkboxes.
     */
    public final MaskedFieldFragment fragment;

    /**
     * Instantiates this listener for the provided fragment.
     * @param host Fragment holding the checkboxes. It is also used
     *             to show notification information to the user.
     * @param id Id hint code to indicate which checkbox changed.
     */
    public ExclusiveCheckListener(MaskedFieldFragment host, int id) {
        kind = id;
        fragment = host;
    }

    /**
     * Adjusts the dependent checkbox if required and informs the user of it.
     *
     * @param buttonView The view that corresponds to the checkbox.
     * @param isChecked The checked state the called checkbox has been set to.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // setChecked notifies the dependent box's own listener only when its state actually
        // changes, so one rule may trigger another. The inner checks keep the toast to real
        // changes. checkBoxes must hold at least 13 entries.
        switch (kind) {
            case 0:
                // Kind 0: box 12 may not stay checked once this box is unchecked.
                if (!isChecked) {
                    if (fragment.permissionBoxes[12].isChecked()) {
                        fragment.permissionBoxes[12].setChecked(false);
                        ToastHelper.makeText(fragment.getActivity(), R.string.menu_addimat_toast_unique_checkbox, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 1:
                // Kind 1: this box needs box 0, so checking it forces box 0 on.
                if (isChecked) {
                    if (!fragment.permissionBoxes[0].isChecked()) {
                        fragment.permissionBoxes[0].setChecked(true);
                        ToastHelper.makeText(fragment.getActivity(), R.string.menu_addimat_toast_regenerate_checkbox, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 2:
                // Kind 2: box 6 depends on this box and is unchecked with it.
                if (!isChecked) {
                    if (fragment.permissionBoxes[6].isChecked()) {
                        fragment.permissionBoxes[6].setChecked(false);
                        ToastHelper.makeText(fragment.getActivity(), R.string.menu_addimat_toast_revert_checkbox, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                // Any other kind, including unknown ids, forces box 9 on when checked.
                if (isChecked) {
                    if (!fragment.permissionBoxes[9].isChecked()) {
                        fragment.permissionBoxes[9].setChecked(true);
                        ToastHelper.makeText(fragment.getActivity(), R.string.menu_addimat_toast_reapply_checkbox, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
