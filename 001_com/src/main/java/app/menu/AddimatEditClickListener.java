package app.menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.DialogCancelListener;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CBenutzerInfo;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

/**
 * Listener reacting to button presses from a view. This listener shows a dialog with an
 * edit text and its ok and cancel buttons to edit the addimat code of the selected entry.
 */
public final class AddimatEditClickListener implements View.OnClickListener {

    /**
     * The fragment holding the selected entry.
     */
    public final MaskedFieldFragment fragment;

    /**
     * Instantiates this listener for the provided fragment.
     * @param source The fragment holding the selected entry.
     */
    public AddimatEditClickListener(MaskedFieldFragment source) {
        fragment = source;
    }

    /**
     * Selects the current entry and shows an alert dialog to edit its addimat code.
     * @param source The clicked view.
     */
    @Override
    public final void onClick(View source) {

        // The entry is saved first, and fragment.listAdapter is read again below after
        // saveItem.
        MyKonfigurationsListAdapter selected = fragment.listAdapter;
        fragment.saveItem(selected.actID, selected.mWasDropped);

        AlertDialog.Builder addimatDialog = new AlertDialog.Builder(fragment.getActivity(),
                R.style.myDialogTheme);

        CBenutzerInfo user = fragment.database.getBenutzer(fragment.listAdapter.actID);
        // With no user for the id, no dialog is shown and mAddimatRelease stays unchanged.
        if (null != user) {

            // The flag is set before the dialog shows, and either button of
            // SaveAddimatClickListener clears it again.
            orderup.mAddimatRelease = true;
            addimatDialog.setTitle(user.Name);

            View addimatDetailView = LayoutInflater.from(fragment.getActivity()).inflate(
                    R.layout.menu_edit_addimat_dialog_single,
                    null
            );

            final AutoCompleteTextView input = (AutoCompleteTextView)
                    addimatDetailView.findViewById(R.id.menu_addimat_editSingleProduct);
            // This selects the still-empty field. The text is selected again after a code is set,
            // so typing replaces it.
            input.selectAll(); // for deletion
            input.setGravity(Gravity.CENTER_HORIZONTAL);

            // The keyboard opens automatically only when a code already exists.
            if (null != user.Addimat && user.Addimat.length() > 0) {

                input.setText(Cryption.decryptGlobal(user.Addimat));
                input.selectAll();

                KeyboardHelper.toggleKeyboard(fragment.getActivity(), input, true);

            }
            addimatDialog.setView(addimatDetailView);

            // saves the entered addimat code
            addimatDialog.setPositiveButton(R.string.addimat_dialog_button_ok,
                    new SaveAddimatClickListener(AddimatEditClickListener.this, input, 0));

            // closes the editing without saving
            addimatDialog.setNegativeButton(R.string.addimat_dialog_button_cancel,
                    new SaveAddimatClickListener(AddimatEditClickListener.this, input, 1));

            // Cancelling by back or outside touch runs neither button listener.
            addimatDialog.setOnCancelListener(new DialogCancelListener(1));

            addimatDialog.create().show();
        }
    }


}
