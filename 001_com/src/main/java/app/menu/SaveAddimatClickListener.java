package app.menu;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import app.toast.ToastHelper;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.KeyboardHelper;

/**
 * Listener reacting to button presses from a dialog. Mode 0 saves the entered Addimat code,
 * any other mode only closes the editing.
 * <p>Either way the editing of the Addimat is concluded and the keyboard is hidden.
 *
 * @see android.content.DialogInterface.OnClickListener
 */
public final class SaveAddimatClickListener implements DialogInterface.OnClickListener {

    /**
     * Text view containing the entered addimat code.
     */
    public final AutoCompleteTextView input;

    /**
     * Reference to the outer listener that made this to acces the parent's fragment.
     */
    public final AddimatEditClickListener parent;

    /**
     * Mode 0 saves; any other value cancels.
     */
    public final int mode;

    /**
     * Construct and save the provided view element pointer.
     * @param outer Reference to the outer listener that made this to acces the parent's fragment.
     * @param editPointer The element holding the entered code.
     * @param id Mode: 0 saves, any other value cancels.
     */
    public SaveAddimatClickListener(AddimatEditClickListener outer, AutoCompleteTextView editPointer, int id) {
        mode = id;
        parent = outer;
        input = editPointer;
    }

    /**
     * Saves or discards the entered code depending on the mode.
     * @param dialog Unused.
     * @param which Unused.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Both modes clear orderup.mAddimatRelease, which AddimatEditClickListener sets before
        // showing the dialog, and both hide the keyboard.
        switch (mode) {
            case 0:

                orderup.mAddimatRelease = false;

                EditText text = input;
                String addimatCode = text.getText().toString();
                boolean success = false;

                // save addimat code OR reset addimat
                if (addimatCode.length() > 0) {
                    // The entry is read from fragment.selected at click time, not from when the
                    // dialog opened.
                    success = parent.fragment.database.updateProductAddimat(
                            parent.fragment.listAdapter.actID,
                            addimatCode
                    );
                } else {
                    success = parent.fragment.database.updateProductAddimat(
                            parent.fragment.listAdapter.actID,
                            null
                    );
                }

                // Only a failure is reported; a successful save stays silent.
                if (!success) {
                    ToastHelper.makeText(parent.fragment.getActivity(),
                            R.string.menu_addimat_toast_save_overwrite_failed,
                            Toast.LENGTH_SHORT).show();
                }

                // The keyboard is hidden even after a failed save.
                KeyboardHelper.toggleKeyboard(parent.fragment.getActivity(), text, false);
                break;
            default:

                orderup.mAddimatRelease = false;
                // Hide keyboard
                KeyboardHelper.toggleKeyboard(parent.fragment.getActivity(), input, false);
                break;
        }
    }
}
