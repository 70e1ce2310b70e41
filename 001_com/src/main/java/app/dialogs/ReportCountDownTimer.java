/*
 * Counts down one minute in one-second ticks, rewriting the LogoutDialog's message as the given
 * text plus the seconds left. On expiry, and only while a logout is active, it disables the logout
 * button, prints a Z_BON report from the last logout time and shows the loading dialog.
 */
package app.dialogs;

import android.os.CountDownTimer;
import android.widget.Button;


import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.db.Datenbankzugriff;

public final class ReportCountDownTimer extends CountDownTimer {
    public final LogoutDialog logoutDialog;
    public final String text;
    public final Button logout;

    public ReportCountDownTimer(LogoutDialog logoutDialog, String text, Button logout) {
        super(60000, 1000);
        this.logoutDialog = logoutDialog;
        this.text = text;
        this.logout = logout;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59999 ms left shows as the text followed by " 59s".
        String msg = new StringBuilder().append(text).append(" ").append(millisUntilFinished / 1000).append("s").toString();
        if (logoutDialog.messageView != null) logoutDialog.messageView.setText(msg);
    }

    @Override
    public final void onFinish() {
        if (LogoutDialog.isLogoutActive) {
            logout.setEnabled(false);
            final long lastLogoutTime = LogoutDialog.lastLogoutTime;
            // A lastLogoutTime of 0 or below skips the print, but the loading dialog is still
            // shown.
            if (lastLogoutTime > 0) {
                Datenbankzugriff.getInstance(logoutDialog.context).printZwischenStand(lastLogoutTime,
                        0, null, null, false, false,
                        false, false, false, false,
                        CZwischenStandInfo.XZType.Z_BON, false, null,
                        null, (Float) null);
            }
            logoutDialog.showLoadingDialog();
        }
    }
}
