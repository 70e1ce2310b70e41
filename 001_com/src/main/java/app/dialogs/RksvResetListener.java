/*
 * Handles a dialog button by cancelling the parent FonWebserviceDialog's running task and
 * dismissing the clicked dialog. When the parent's action is 2, it then shows an alert with the
 * reset outcome and rewrites two counters in the default SharedPreferences.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogClickListener;

import com.velralor.pos.R;

public final class RksvResetListener implements DialogInterface.OnClickListener
{
	public final FonWebserviceDialog dialog;

	public RksvResetListener(final FonWebserviceDialog parent)
	{
		super();
		dialog = parent;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1)
	{
		final FonWebserviceDialog parent = dialog;

		// If the parent has no task, the click does nothing and the dialog stays open.
		if (parent.task != null)
		{
			parent.task.cancel();
			arg0.dismiss();

			if (parent.action == 2)
			{
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getActivity());
				final AlertDialog.Builder b = new AlertDialog.Builder(parent.getActivity(), R.style.AlertDialogTheme);
				b.setTitle(R.string.rksv_reset);
				int monthCnt = 0;
				int yearCnt = 0;

				// When stopped, a stored 3 becomes 2 and a stored 0 becomes 0; in the other
				// branches both counters keep their initial 0 and are written as 0.
				if (parent.stopped)
				{
					// step the stored counters back by one, never below zero
					monthCnt = prefs.getInt("pref_rksv_new_month_cnt", 0) - 1;
					yearCnt = prefs.getInt("pref_rksv_new_year_cnt", 0) - 1;

					if (monthCnt < 0)
						monthCnt = 0;

					if (yearCnt < 0)
						yearCnt = 0;

					b.setMessage(R.string.rksv_reset_info);
					b.setIcon(R.drawable.success);
				}
				else
				{
					if (parent.started)
					{
						b.setMessage(R.string.rksv_reset_no_success_starting);
						b.setIcon(R.drawable.success);
					}
					else
					{
						b.setMessage(R.string.rksv_reset_no_success);
						b.setIcon(R.drawable.alert);
					}
				}

				final SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("pref_rksv_new_month_cnt", monthCnt);
				editor.putInt("pref_rksv_new_year_cnt", yearCnt);
				// commit writes synchronously, so the counters are saved before the alert is
				// shown.
				editor.commit();
				b.setPositiveButton(R.string.ok,new DialogClickListener(6));
				b.show();
			}
		}
	}
}
