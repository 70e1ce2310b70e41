package app.menu;

import android.content.DialogInterface;

import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

/**
 * Click listener of the sort dialog: mode 0 stores the chosen direction,
 * any other mode saves the sort settings of the owner's table.
 */
public final class SortDialogClickListener implements DialogInterface.OnClickListener {

	public final BaseMenuListFragment owner;

	public final int mode;

	public SortDialogClickListener(final BaseMenuListFragment owner, final int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int pos) {

		switch(mode) {

			case 0:
				// Position 0 stores false and any other position stores true.
				final boolean isDesc = pos != 0;
				this.owner.tableConfig.sortAscending = isDesc;
				break;

			default:

				// Persists the table's current sort settings and then closes the dialog. Mode 0
				// does not dismiss it.
				DatenbankzugriffLokalAdmin.getInstance(owner.getActivity().getApplicationContext())
						.autoSorting(owner.tableConfig.table,
								owner.tableConfig.sortColumn,
								owner.tableConfig.sortOrder,
								owner.tableConfig.sortAscending);

				dialog.dismiss();
				break;
		}
	}

}
