/*
 * Applies window insets to a bottom sheet view. It stores the system-bar top inset in the behavior
 * and rebuilds padding and margins according to the behavior's flags. Padding adds sides of
 * outerInsets, swapped for right-to-left layouts, to the inset values. When the bottom or gesture
 * data may have changed, it asks the behavior to refresh through y(). The insets are returned
 * unchanged so later listeners still see them.
 */
package app.sheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.J_2;
import com.google.android.material.internal.K_2;
import com.google.android.material.internal.L_2;

public final class BottomSheetInsetsListener implements J_2 {
  public final BottomSheetBehavior behavior;
  public final boolean extraPadding;

  public BottomSheetInsetsListener(BottomSheetBehavior behavior, boolean extraPadding) {
    this.behavior = behavior;
    this.extraPadding = extraPadding;
  }

  @Override
  public final WindowInsetsCompat b(
      View view, WindowInsetsCompat innerInsets, K_2 outerInsets) {
    // System-bar insets feed the stored top, the side padding and the margins. Gesture insets are
    // used only for q.
    Insets statusBarInsets = innerInsets.getInsets(WindowInsetsCompat.Type.systemBars());
    Insets gestureInsets = innerInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
    BottomSheetBehavior bottomSheetBehavior = this.behavior;
    bottomSheetBehavior.A = statusBarInsets.top;
    // In right-to-left layouts, outerInsets.c and outerInsets.a trade places, so left padding uses
    // c and right padding uses a.
    boolean rtl = L_2.f(view);
    // Any side whose flag is off keeps its current padding.
    int newBottomPadding = view.getPaddingBottom();
    int newLeftPadding = view.getPaddingLeft();
    int newRightPadding = view.getPaddingRight();
    if (bottomSheetBehavior.s) {
      bottomSheetBehavior.z = innerInsets.getSystemWindowInsetBottom();
      // For example, an outerInsets.d of 16 and a system window bottom inset of 48 give a bottom
      // padding of 64.
      newBottomPadding = outerInsets.d + bottomSheetBehavior.z;
    }
    if (bottomSheetBehavior.t) {
      newLeftPadding = (rtl ? outerInsets.c : outerInsets.a) + statusBarInsets.left;
    }
    if (bottomSheetBehavior.u) {
      newRightPadding = (rtl ? outerInsets.a : outerInsets.c) + statusBarInsets.right;
    }
    // This cast assumes the view's layout params hold margins; any other kind throws
    // ClassCastException.
    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    // Layout params are set again only when a margin really changed, which avoids a needless
    // layout request.
    boolean marginLayoutParamsChanged = false;
    if (bottomSheetBehavior.w && marginLayoutParams.leftMargin != statusBarInsets.left) {
      marginLayoutParams.leftMargin = statusBarInsets.left;
      marginLayoutParamsChanged = true;
    }
    if (bottomSheetBehavior.x && marginLayoutParams.rightMargin != statusBarInsets.right) {
      marginLayoutParams.rightMargin = statusBarInsets.right;
      marginLayoutParamsChanged = true;
    }
    if (bottomSheetBehavior.y && marginLayoutParams.topMargin != statusBarInsets.top) {
      marginLayoutParams.topMargin = statusBarInsets.top;
      marginLayoutParamsChanged = true;
    }
    if (marginLayoutParamsChanged) {
      view.setLayoutParams(marginLayoutParams);
    }
    // Top padding is kept as it is; only the bottom, left and right sides are recomputed.
    view.setPadding(newLeftPadding, view.getPaddingTop(), newRightPadding, newBottomPadding);
    if (this.extraPadding) {
      bottomSheetBehavior.q = gestureInsets.bottom;
    }
    // y() runs only when z or q may have been updated above.
    if (bottomSheetBehavior.s || this.extraPadding) {
      bottomSheetBehavior.y();
    }
    return innerInsets;
  }
}
