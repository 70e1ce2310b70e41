/*
 * Wraps a call to behavior.t with a stored view and state, passing false as the third argument, so
 * the call can be posted to run later.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SettleRunnable implements Runnable {
  public final BottomSheetBehavior behavior;
  public final View view;
  public final int state;

  public SettleRunnable(BottomSheetBehavior bottomSheetBehavior, View view, int state) {
    this.behavior = bottomSheetBehavior;
    this.view = view;
    this.state = state;
  }

  @Override
  public final void run() {
    behavior.t(view, state, false);
  }
}
