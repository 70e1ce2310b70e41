/*
 * Records clicks from the print dialog's two lists into its owner: mode 0, the printer list, sets
 * selectedPosition, and any other mode, the print mode list, sets printModeSelected. Nothing
 * reacts at once; DialogButtonHandler and onSaveInstanceState read these fields later.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemClickListener
 */
public final class PrinterSelectionListener implements AdapterView.OnItemClickListener {

    public final PrintDialogFragment owner;
    public final int mode;

    public PrinterSelectionListener(PrintDialogFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        switch (mode){
            case 0: {
                owner.selectedPosition = position;
                break;
            }
            default: {
                owner.printModeSelected = position;
            }
        }
    }
}
