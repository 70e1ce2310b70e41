/*
 * Counts rapid taps on a view and, after enough of them, sets two reset flags in the default
 * shared preferences and shows a toast; in demo mode taps are ignored. The tap count and last tap
 * time persist between clicks in this listener's fields.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import app.log.AppLog;
import com.velralor.pos.R;
import com.velralor.pos.gui.OrderUpActivity;

import app.toast.ToastHelper;

public final class SecretComboClickListener implements View.OnClickListener {
	public final OrderUpActivity activity;

	public int tapCount;
	public long lastTapTime;

	public SecretComboClickListener(final OrderUpActivity activity) {
		this.activity = activity;
		tapCount = 0;
		lastTapTime = 0;
	}

	@Override
	public final void onClick(View v) {
		boolean running = OrderUpActivity.processStarted;

		if (!activity.isDemoMode()) {
			final long nowTime = SystemClock.elapsedRealtime();
			// A tap within 300 ms of the previous one raises the count; a slower tap resets it to
			// 0, so a series starts at 0. Example: taps at 0, 100, 200, 300, 400, 500 and 600 ms
			// give counts 0 to 6, and the seventh tap triggers the reset.
			if (nowTime - lastTapTime < 300) { // less than 300ms since the last tap
				tapCount++;
				AppLog.log("OrderUpActivity", "1: mSecretCombi: " + tapCount);
			} else {
				tapCount = 0;
				AppLog.log("OrderUpActivity", "2");
			}
			lastTapTime = nowTime;

			if (tapCount > 5) {
				AppLog.log("OrderUpActivity", "Reset open Balance input!");

				ToastHelper.makeText(activity.activityContext, R.string.toast_reset_cashvalue, Toast.LENGTH_LONG).show();

				// The count restarts here, so another full series of seven quick taps is needed to
				// trigger again.
				tapCount = 0;

				// Get Preferences context
				final Context settingsContext = activity.getApplicationContext();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settingsContext);

				// Editor (Write)
				SharedPreferences.Editor e = prefs.edit();
				// Both flags go through one editor, and commit() writes them synchronously before
				// returning.
				e.putBoolean("pref_CashbookForceInitReset", true);
				e.putBoolean("pref_TutorialForceInitReset", true);
				// Commit changes
				e.commit();
			}
		}
	}
}
