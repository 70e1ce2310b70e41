package app.ui;

import android.view.View;

/**
 * Mode 0 moves the second list's selection. Mode 1 toggles select-all on the first list. Any other
 * mode moves the first list's selection.
 */
public final class RowActionClickListener implements View.OnClickListener {
    public final int mode;
    public final TableTransferFragment owner;

    public RowActionClickListener(TableTransferFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        TableTransferFragment host;
        switch (mode) {
            case 0: {
                host = owner;
                // The second table's checked lines go to the first table; a firstId of 0 moves nothing.
                if (host.firstId != 0L) {
                    TableTransferFragment.transferSelected(host, host.secondAdapter, host.firstId, host.firstSplit);
                }
                break;
            }
            case 1: {
                host = owner;
                TableTransferFragment.toggleSelectAll(host, host.firstAdapter, host.firstSelectAll, host.firstSelection, host.moveToSecondButton, host.firstList);
                break;
            }
            default: {
                host = owner;
                // The first table's checked lines go to the second table; a secondId of 0 moves nothing.
                if (host.secondId != 0L) {
                    TableTransferFragment.transferSelected(host, host.firstAdapter, host.secondId, host.secondSplit);
                }
                break;
            }
        }
    }
}
