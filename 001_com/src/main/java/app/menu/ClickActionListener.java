/*
 * Click handler for the auto-close controls of ConfigurationFragment, with the mode chosen at
 * construction. Mode 0 opens a 24-hour TimePickerDialog seeded from the time in autoCloseTimeView,
 * and only while autoCloseCheck is ticked. Any other mode syncs the time view with the checkbox,
 * and it may undo the tick when the cash-book settings read through OdooLogin do not allow it.
 */
package app.menu;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.toast.ToastHelper;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ClickActionListener
	implements View.OnClickListener
{
	public final int mode;
	public final ConfigurationFragment parentFragment;

	public ClickActionListener(final ConfigurationFragment owner, final int mode)
	{
		this.mode = mode;
		this.parentFragment = owner;
	}

	@Override
	public void onClick(final View v)
	{
		switch (mode)
		{
			case 0:
			{
				// While the box is unticked there is no auto-close time, so the click does
				// nothing.
				if (parentFragment.autoCloseCheck.isChecked())
				{
					// Show the time dialog
					final TextView timeTextView = parentFragment.autoCloseTimeView;
					Locale locale;

					locale = parentFragment.getResources().getConfiguration().locale;
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", locale);
					Date actDate;

					try
					{
						//Parse entered time
						actDate = sdf.parse(timeTextView.getText().toString());
					}
					catch (Exception e)
					{
						// Empty or unparseable text falls back to midnight as the picker's start
						// value.
						try
						{
							//Set 00:00
							actDate = sdf.parse("00:00");
						}
						catch (ParseException ex)
						{
							actDate = null;
						}
					}

					// Any failure while building the dialog is swallowed, including a null actDate
					// reaching setTime, so the click leaves the screen unchanged.
					try
					{
						Calendar cal = Calendar.getInstance(locale);
						cal.setTime(actDate);

						final int hour = cal.get(Calendar.HOUR_OF_DAY);
						final int min = cal.get(Calendar.MINUTE);
						// Only the hour and minute of the parsed Date are used; for example
						// "07:45" gives hour 7 and min 45, and the dialog opens there in 24-hour
						// mode.
						new TimePickerDialog(parentFragment.getActivity(), new TimeTextListener(timeTextView, 1), hour, min, true).show();
					}
					catch (Exception e)
					{
						//non panic
					}
				}
				break;
			}
			default:
			{
				boolean enable = parentFragment.autoCloseCheck.isChecked();
				parentFragment.autoCloseTimeView.setEnabled(enable);

				if (enable == false)
				{
					parentFragment.autoCloseTimeView.setText("");
				}
				else if (OdooLogin.getCashBookEnabled(parentFragment.getActivity().getApplicationContext()) && !OdooLogin.getCashBookNoValiditaion(parentFragment.getActivity().getApplicationContext()))
				{
					// This is reached only when the box has just been ticked while the cash book
					// is enabled and getCashBookNoValiditaion is false. The tick is then rolled
					// back with a long toast, and the field is disabled again.
					int toastTextRescource = R.string.m_cashbook_autoclosefct;

					final String str = parentFragment.getResources().getString(toastTextRescource);
					ToastHelper.makeText(parentFragment.getActivity(), str, Toast.LENGTH_LONG).show();

					parentFragment.autoCloseCheck.setChecked(false);
					parentFragment.autoCloseTimeView.setEnabled(false);
				}
				break;
			}
		}
	}
}
