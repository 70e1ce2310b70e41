/*
 * Runs as a service that floats a draggable countdown panel over other apps and turns a tap on it
 * into a logout request. onCreate builds the view and the window parameters. onStartCommand reads
 * the timeout, replaces the TimeoutTimer and shows the panel. setViewVisible attaches or detaches
 * the panel, starting or cancelling the timer and loading or saving a position kept per
 * orientation. onTouch tells taps from drags.
 */
package com.velralor.pos.authentication;

import app.log.AppLog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velralor.pos.R;

import app.logout.TimeoutTimer;
import app.logout.ServiceBinder;
import app.logout.LogoutListener;

/**
* Verschiebbares Logout-Panel als Window-Overlay mit Timeout-Timer.
*/
public class FloatingLoggoutView extends Service implements  View.OnTouchListener, View.OnClickListener{


  /**
   * With RIGHT|BOTTOM gravity, x and y are offsets from the right and bottom screen edges.
   */
  public WindowManager.LayoutParams layoutParams;
  public View overlayView;
  public boolean isViewShown=false;
  public float initialTouchX,initialTouchY;
  public int initialX,initialY;
  public TimeoutTimer timer;
  public TextView timerText;
  public int timeoutSeconds;
  public int minX,minY,maxX,maxY;
  public LogoutListener logoutListener;
  public long touchDownTime;
  /**
   * Set by a drag and reset on each start command; savePosition writes only when it is true.
   */
  public boolean positionChanged;
  public boolean isLandscape;
  /**
   * Set by a drag so that the click which follows does not request a logout.
   */
  public boolean ignoreNextClick;

  public final ServiceBinder serviceBinder = new ServiceBinder(this);

  @Override
  public final IBinder onBind(Intent intent)  {
    return serviceBinder;
  }


  @Override
  public final void onCreate() {
    super.onCreate();
    AppLog.debug("FloatingLoggoutView","onCreate()");
    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    overlayView = inflater.inflate(R.layout.view_logout_timer, null);
    int layoutParamsType;
    // Overlay windows need TYPE_APPLICATION_OVERLAY from API level O on; older releases use
    // TYPE_SYSTEM_ALERT.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      layoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
    // Not focusable, so key input stays with the app below. Outside touches pass through but still
    // arrive as ACTION_OUTSIDE, which restarts the countdown.
    layoutParams = new WindowManager.LayoutParams(
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.WRAP_CONTENT,
      layoutParamsType,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ,
      PixelFormat.TRANSLUCENT);

    layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
    overlayView.setOnClickListener(this);
    overlayView.setOnTouchListener(this);
  }

  @Override
  public final void onDestroy() {
    AppLog.debug("FloatingLoggoutView","onDestroy()");
    // Hiding runs first, while layoutParams is still set, so that a dragged position gets saved.
    setViewVisible(false);
    super.onDestroy();
    if (timer!=null) {
      timer.cancel();
      timer = null;
    }
    timerText = null;
    layoutParams = null;
    logoutListener = null;
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // The system passes a null intent when it recreates this sticky service; the panel then stays
    // hidden.
    if (intent==null) {
      AppLog.debug("FloatingLoggoutView", "onStartCommand() intent == NULL");
      return START_NOT_STICKY;
    }
    timeoutSeconds = intent.getIntExtra("timeout",5);
    boolean showView = intent.getBooleanExtra("show_view",true);
    AppLog.debug("FloatingLoggoutView", "onStartCommand(), timeout: " + timeoutSeconds);
    positionChanged = false;
    timerText = overlayView.findViewById(R.id.timeoutText);
    setViewVisible(showView);

    // Each start command replaces the timer with a fresh one; a timeout of 5 creates it with 5 *
    // 1000 + 200 = 5200. With show_view false, the new timer stays idle until the panel is shown.
    if (timer != null) {
      timer.cancel();
    }
    timer = new TimeoutTimer(this,timeoutSeconds * 1000+200);
    if (showView) {
      timer.start();
    }
    return START_STICKY;
  }

  /**
   * Has no effect when overlayView is null or already in the requested state. Showing loads the
   * saved position and falls back to updateViewLayout if addView throws; hiding saves the position
   * first. If removeView throws, isViewShown keeps its old value.
   */
  public final void setViewVisible(boolean show) {
    AppLog.debug("FloatingLoggoutView","showView(), show: "+show+" NULL check, mView: "+(overlayView==null)+", mParams: "+(layoutParams==null));
    try {
      if (overlayView!=null && show!=isViewShown) {

        WindowManager mgr = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (show) {
          loadPosition();
          try {
            mgr.addView(overlayView, layoutParams);

          } catch (Exception ex) {
            AppLog.error("FloatingLoggoutView", ex);
            AppLog.debug("FloatingLoggoutView", "showView(), Exception => updateView versuchen");
            try {
              mgr.updateViewLayout(overlayView, layoutParams);
            } catch (Exception ex2) {
              AppLog.error("FloatingLoggoutView", ex2);
            }

          }
          if (timer != null) {
            timer.start();
          }
        } else {
          savePosition();
          mgr.removeView(overlayView);
          if (timer != null) {
            timer.cancel();
          }
        }
        isViewShown = show;
      }
    } catch (Exception ex) {
      AppLog.error("FloatingLoggoutView",ex);
    }
  }

  /**
   * Defaults to x = 0 (flush right) and y = a sixth of the height, writes these to preferences on
   * first use, then reads the stored values for this orientation. Margins are 1% of the shorter
   * side: a 1920 x 1080 landscape screen gives min 10, maxX 1910, maxY 1070.
   */
  public final void loadPosition() {
    try {
      AppLog.debug("FloatingLoggoutView","getInitValue()");
      DisplayMetrics dm = new DisplayMetrics();
      dm = getResources().getDisplayMetrics();
      SharedPreferences global = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      layoutParams.x = 0;
      layoutParams.y = dm.heightPixels / 6;
      isLandscape = dm.heightPixels < dm.widthPixels;
      if (isLandscape) {
        if (!global.contains("floating_logout_pos_x0") || !global.contains("floating_logout_pos_y0")) {
          SharedPreferences.Editor editor = global.edit();
          editor.putInt("floating_logout_pos_x0", layoutParams.x);
          editor.putInt("floating_logout_pos_y0", layoutParams.y);
          editor.commit();
        }
        layoutParams.x = global.getInt("floating_logout_pos_x0",layoutParams.x);
        layoutParams.y = global.getInt("floating_logout_pos_y0",layoutParams.y);
        minY = (int)(dm.heightPixels * 0.01f);
        maxY = dm.heightPixels-minY;
        minX = minY;
        maxX = dm.widthPixels-minX;
      } else {
        if (!global.contains("floating_logout_pos_x1") || !global.contains("floating_logout_pos_y1")) {
          SharedPreferences.Editor editor = global.edit();
          editor.putInt("floating_logout_pos_x1", layoutParams.x);
          editor.putInt("floating_logout_pos_y1", layoutParams.y);
          editor.commit();
        }
        layoutParams.x = global.getInt("floating_logout_pos_x1",layoutParams.x);
        layoutParams.y = global.getInt("floating_logout_pos_y1",layoutParams.y);
        minX = (int)(dm.widthPixels * 0.01f);
        maxX = dm.widthPixels-minX;
        minY = minX;
        maxY = dm.heightPixels-minY;
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Stores under the keys of the orientation seen by the last loadPosition.
   */
  public final void savePosition() {
    try {
      AppLog.debug("FloatingLoggoutView","setInitValues()");
      if (!positionChanged) {
        return;
      }
      SharedPreferences global = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      SharedPreferences.Editor editor = global.edit();
      if (isLandscape) {
        editor.putInt("floating_logout_pos_x0",layoutParams.x);
        editor.putInt("floating_logout_pos_y0",layoutParams.y);
      } else {
        editor.putInt("floating_logout_pos_x1",layoutParams.x);
        editor.putInt("floating_logout_pos_y1",layoutParams.y);
      }
      editor.commit();
    } catch (Exception ex) {
    }

  }

  @Override
  public final void onClick(View v) {
    AppLog.debug("FloatingLoggoutView","onClick()");
    // A click right after a drag is skipped; the flag is cleared either way, so only that one
    // click is lost.
    if (!ignoreNextClick) {
      // The timer is dropped before the listener is told, so no countdown outlives the request.
      setViewVisible(false);
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
      LogoutListener listener = logoutListener;
      if (listener != null) {
        listener.logoutRequest();
      }
    }
    ignoreNextClick = false;
  }



  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

        // Remember the initial position.
        initialX = layoutParams.x;
        initialY = layoutParams.y;

        // Get the touch location.
        initialTouchX = event.getRawX();
        initialTouchY = event.getRawY();
        // The countdown pauses while the finger is down.
        if (timer!=null) {
          timer.cancel();
        }
        touchDownTime = System.currentTimeMillis();
        ignoreNextClick = false;
        return false;

      case MotionEvent.ACTION_UP:
        // A press of at most 300 ms counts as a tap and reaches onClick through performClick,
        // where a tap that also moved is still skipped; longer presses resume the countdown.
        // Returning true keeps the view from firing its own click.
        if ((System.currentTimeMillis() - touchDownTime)<=300) {
          v.performClick();
        } else if (timer!=null) {
          timer.start();
        }
        return true;
      case MotionEvent.ACTION_OUTSIDE:
        AppLog.debug("FloatingLoggoutView","Reset Timer");
        if (timer!=null) {
          timer.cancel();
          timer.start();
        }
        return false;
      case MotionEvent.ACTION_MOVE:
        // Calculate the X and Y coordinates of the view.
        int newX = initialX + (int) (initialTouchX - event.getRawX());
        int newY = initialY + (int) (initialTouchY - event.getRawY());
        // Inside the margin the panel snaps flush to the edge; at the far limit it stops with its
        // whole size on screen, so maxX 1070 and a width of 200 cap x at 870.
        if (newX<=minX) {
          newX = 0;
        } else if (newX>=(maxX-overlayView.getWidth())) {
          newX = maxX-overlayView.getWidth();
        }
        if (newY<=minY) {
          newY = 0;
        } else if (newY>=(maxY-overlayView.getHeight())) {
          newY = maxY-overlayView.getHeight();
        }

        layoutParams.x = newX;
        layoutParams.y = newY;
        WindowManager mgr = (WindowManager) getSystemService(WINDOW_SERVICE);
        mgr.updateViewLayout(overlayView, layoutParams);
        positionChanged = true;
        ignoreNextClick = true;
        return false;
    }
    return false;
  }

}
