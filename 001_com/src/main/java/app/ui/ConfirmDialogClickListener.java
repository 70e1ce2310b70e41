/*
 * Routes a confirmation dialog's click to one of three actions on a table transfer fragment,
 * chosen by the mode given at construction.
 */
package app.ui;

import android.content.DialogInterface;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final TableTransferFragment fragment;
	public ConfirmDialogClickListener( final TableTransferFragment fragment, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Mode 0 undoes history, mode 1 moves orders to the current table, and any other value
		// clears history and finishes; the clicked button is ignored.
		switch (mode)
		{
			case 0:	    fragment.undoHistory(); 			 break;
			case 1:	    TableTransferFragment.moveOrdersToCurrentTable(fragment);	break;
			default:    fragment.clearHistoryAndFinish(); 	 break;
		}
	}
}
