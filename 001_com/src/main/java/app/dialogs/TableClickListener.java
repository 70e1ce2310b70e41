/*
 * Forwards a display click's row id to the owner's startPayment, together with the owner's
 * showOnlyMine flag and the fixed values 3, 2 and 2.
 */
package app.dialogs;

import com.velralor.pos.guihelper.MyTischDialogCursorAdapter;

public final class TableClickListener implements MyTischDialogCursorAdapter.onTischDlgAnzeigeClickListener {

	public final TableDialogFragment owner;

	public TableClickListener(final TableDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onTischDialogAnzeigeClick(final long id) {
		owner.startPayment(owner.showOnlyMine, 3, 2, 2, id);
	}
}
