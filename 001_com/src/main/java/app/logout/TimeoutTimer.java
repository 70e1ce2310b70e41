package app.logout;

import android.os.CountDownTimer;

import app.log.AppLog;

import com.velralor.pos.authentication.FloatingLoggoutView;

/**
 * Idle timer of the floating logout view: shows the seconds left and, when it runs out, hides the
 * view and asks the listener to log out.
 */
public final class TimeoutTimer extends CountDownTimer {
    public final FloatingLoggoutView view;

    public TimeoutTimer(FloatingLoggoutView view, long millisInFuture) {
        super(millisInFuture, 1000);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (view.timerText != null) {
            view.timerText.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        AppLog.debug("FloatingLoggoutView", "onFinish()");
        view.setViewVisible(false);
        LogoutListener listener = view.logoutListener;
        if (listener != null) {
            listener.logoutRequest();
        }
    }
}
