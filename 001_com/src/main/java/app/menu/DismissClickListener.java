package app.menu;

import android.content.DialogInterface;

/**
 * Listener reacting to button presses from a dialog. Apart from code 1, which leaves the
 * dialog open, it performs no function besides closing its dialog.
 *
 * @see android.content.DialogInterface.OnClickListener
 */
public final class DismissClickListener implements DialogInterface.OnClickListener
{
    /**
     * Id hint code to indicate which button was pressed.
     */
    public final int code;

    /**
     * Instantiates this listener with the provided hint code.
     * @param id Integer code indicating which button was pressed.
     */
    public DismissClickListener(int id) {
        code = id;
    }

    /**
     * Ignores both parameters and ends the dialog, unless the code is 1.
     * @param dialog The dialog from which this listener is assigned.
     * @param which The button id which was pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Codes 0, 2 and any other value all dismiss. Only code 1 returns without dismissing.
        // Whether a case uses break or return makes no difference, since nothing follows the
        // switch.
        switch(code) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                // leaves the dialog open
                break;
            case 2:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                return;
        }
    }

    /**
     * Does nothing with the input. Literally.
     * @param dialog Unused.
     * @param which Unused.
     */
    private void ignore(DialogInterface dialog, int which) {}
}
