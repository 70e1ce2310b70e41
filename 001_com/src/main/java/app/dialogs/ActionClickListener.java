/*
 * Routes a view click to the SearchDbDialog held in the registrar's scale field, picking the
 * action from the mode fixed at construction.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.view.View;

import app.dialog.ShowListenerRegistrar;

public final class ActionClickListener implements View.OnClickListener
{
	public final int mode;
	public final ShowListenerRegistrar holder;

	public ActionClickListener(final ShowListenerRegistrar owner, final int mode)
	{
		super();
		this.mode = mode;
		holder = owner;
	}

	@Override
	public void onClick(final View v)
	{
		// Mode 0 calls proceed with the registrar's SharedPreferences and false; mode 1 finishes
		// the task with code 3; every other mode, negatives included, uses code 4.
		switch (mode)
		{
			case 0:
				SearchDbDialog.proceed((SearchDbDialog) holder.scale, (SharedPreferences) holder.field, false);
				break;

			case 1:
				(((SearchDbDialog) holder.scale)).onTaskFinished(3, false);
				break;

			default:
				(((SearchDbDialog) holder.scale)).onTaskFinished(4, false);
				break;
		}
	}
}
