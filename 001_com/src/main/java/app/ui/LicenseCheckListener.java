/*
 * Reacts to the end of a domain filter selection by checking the license state and then either
 * showing a toast or starting server mode; an unsuccessful selection does nothing.
 */
package app.ui;

import android.widget.Toast;

import com.branovex.core.account.OdooLogin;
import com.branovex.core.utils.OExtraDomainFilter;
import com.velralor.pos.R;
import com.velralor.pos.gui.OrderUpActivity;

import app.toast.ToastHelper;

public final class LicenseCheckListener implements OExtraDomainFilter.OnExtraDomainFilterSelectListener
{
	public final OrderUpActivity activity;
	public LicenseCheckListener(final OrderUpActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onFinished(final boolean success)
	{
		if(success)
		{
			final int nLicense = OdooLogin.isLicenseActiv(activity.getApplicationContext());
			// Result 1 shows the toast_license_valid_tx message, 2 shows
			// toast_license_not_valid_tx, and any other value starts the activity's server mode.
			switch(nLicense)
			{
				case 1:
				{
					ToastHelper.makeText(activity.activityContext, R.string.toast_license_valid_tx, Toast.LENGTH_LONG).show();
					break;
				}
				case 2:
				{
					ToastHelper.makeText(activity.activityContext, R.string.toast_license_not_valid_tx, Toast.LENGTH_LONG).show();
					break;
				}
				default:
				{
					boolean running = OrderUpActivity.processStarted;
					activity.startServerMode();
					break;
				}
			}
		}
	}
}
