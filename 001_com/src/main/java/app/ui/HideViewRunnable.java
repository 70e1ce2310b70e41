package app.ui;

import android.view.SurfaceView;
import android.view.View;

/**
 * Runnable for hiding views in the order fragment.
 * Mode 0 = reset and hide infoTextView, otherwise hide scanSurface.
 */
public final class HideViewRunnable implements Runnable {

  public final int mode;
  public final OrderFragment fragment;

  public HideViewRunnable(OrderFragment fragment, int type) {
    this.mode = type;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        // The gang name is restored, or cleared when it is null, before the view is hidden.
        // INVISIBLE keeps the view's layout space.
        if (fragment.gangName != null) {
          fragment.infoTextView.setText(fragment.gangName);
        } else {
          fragment.infoTextView.setText("");
        }
        fragment.infoTextView.clearAnimation();
        fragment.infoTextView.setVisibility(View.INVISIBLE);
        break;
      default:
        // A null surface is skipped. Any error while hiding is ignored so the runnable never
        // throws.
        try {
          SurfaceView surface = fragment.scanSurface;
          if (surface != null) {
            surface.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          // Cannot hide scan surface
        }
        break;
    }
  }
}
