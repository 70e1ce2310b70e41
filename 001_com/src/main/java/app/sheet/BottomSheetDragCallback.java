/*
 * Drives a bottom sheet drag through ViewDragHelper, reading and changing state on the shared
 * BottomSheetBehavior. Capture depends on the behavior's state, its g0 flag and whether its
 * scrolling child can still scroll up. Sideways movement is locked and vertical movement is
 * clamped. Each position change is passed to behavior.i. On release, a target state is chosen from
 * the fling velocity and the sheet's top, then handed to behavior.t for settling.
 */
package app.sheet;

import android.view.View;

import androidx.core.math.MathUtils;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.Reference;

public final class BottomSheetDragCallback extends ViewDragHelper.Callback {
  public final BottomSheetBehavior behavior;

  public BottomSheetDragCallback(BottomSheetBehavior bottomSheetBehavior) {
    this.behavior = bottomSheetBehavior;
  }

  @Override
  public final int clampViewPositionHorizontal(View view, int left, int dx) {
    // Returning the current left edge means the sheet never moves sideways, whatever dx is.
    return view.getLeft();
  }

  @Override
  public final int clampViewPositionVertical(View view, int top, int dy) {
    BottomSheetBehavior bottomSheetBehavior = this.behavior;
    // The top is bounded below by behavior.l() and above by the vertical drag range, so the sheet
    // cannot be dragged past either end.
    return MathUtils.clamp(top, bottomSheetBehavior.l(), getViewVerticalDragRange(view));
  }

  @Override
  public final int getViewVerticalDragRange(View child) {
    BottomSheetBehavior bottomSheetBehavior = this.behavior;
    // Flag M chooses the range: X when M is set, K otherwise. clampViewPositionVertical also uses
    // this value as its upper bound.
    return bottomSheetBehavior.M ? bottomSheetBehavior.X : bottomSheetBehavior.K;
  }

  @Override
  public final void onViewDragStateChanged(int state) {
    // State 1 is ViewDragHelper.STATE_DRAGGING. The behavior is moved to its state 1 only when its
    // O flag is set.
    if (state == 1) {
      BottomSheetBehavior bottomSheetBehavior = this.behavior;
      if (bottomSheetBehavior.O) {
        bottomSheetBehavior.r(1);
      }
    }
  }

  @Override
  public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
    this.behavior.i(top);
  }

  @Override
  public final void onViewReleased(View child, float xvel, float yvel) {
    // States: 3 = expanded, 4 = collapsed, 5 = hidden, 6 = half expanded
    int targetState = 6;
    BottomSheetBehavior bottomSheetBehavior = this.behavior;
    // A negative yvel is an upward fling, handled in the last two branches. This branch covers
    // downward or zero velocity and keeps state 6 when no rule below matches.
    if (!(yvel < 0.0f)) {
      if (bottomSheetBehavior.M && bottomSheetBehavior.s(child, yvel)) {
        // A mostly vertical downward fling faster than d_2 hides the sheet at once. Otherwise the
        // position decides, and a top below the midpoint between l() and X hides it.
        if (!(Math.abs(xvel) < Math.abs(yvel)) || !(yvel > bottomSheetBehavior.d_2)) {
          int currentTop = child.getTop();
          // With l() at 100 and X at 900, the midpoint is 500: a top of 400 may expand, while a
          // top of 600 hides.
          if (currentTop <= (bottomSheetBehavior.l() + bottomSheetBehavior.X) / 2) {
            if (bottomSheetBehavior.b
                || Math.abs(child.getTop() - bottomSheetBehavior.l())
                    < Math.abs(child.getTop() - bottomSheetBehavior.I)) {
              targetState = 3;
            }
          } else {
            targetState = 5;
          }
        } else {
          targetState = 5;
        }
      } else if (yvel != 0.0f && !(Math.abs(xvel) > Math.abs(yvel))) {
        int currentTop = child.getTop();
        if (bottomSheetBehavior.b
            || Math.abs(currentTop - bottomSheetBehavior.I) >= Math.abs(currentTop - bottomSheetBehavior.K)) {
          targetState = 4;
        }
      } else {
        // Zero or mostly sideways velocity settles by position alone. With flag b set, the choice
        // is between H and K by nearness.
        int currentTop = child.getTop();
        if (bottomSheetBehavior.b) {
          if (Math.abs(currentTop - bottomSheetBehavior.H) < Math.abs(currentTop - bottomSheetBehavior.K)) {
            targetState = 3;
          } else {
            targetState = 4;
          }
        } else if (currentTop < bottomSheetBehavior.I) {
          if (currentTop < Math.abs(currentTop - bottomSheetBehavior.K)) {
            targetState = 3;
          }
        } else if (Math.abs(currentTop - bottomSheetBehavior.I) >= Math.abs(currentTop - bottomSheetBehavior.K)) {
          targetState = 4;
        }
      }
    } else if (!bottomSheetBehavior.b) {
      int currentTop = child.getTop();
      System.currentTimeMillis();
      if (currentTop <= bottomSheetBehavior.I) {
        targetState = 3;
      }
    } else {
      targetState = 3;
    }
    bottomSheetBehavior.t(child, targetState, true);
  }

  @Override
  public final boolean tryCaptureView(View child, int pointerId) {
    BottomSheetBehavior bottomSheetBehavior = this.behavior;
    int i = bottomSheetBehavior.P;
    if (i == 1) {
      return false;
    }
    if (bottomSheetBehavior.g0) {
      return false;
    }
    // In state 3, if the touching pointer is the one stored in e0 and the scrolling child can
    // still scroll up, the gesture goes to the child, so the list scrolls before the sheet moves.
    if (i == 3 && bottomSheetBehavior.e0 == pointerId) {
      Reference scrollingChildRef = bottomSheetBehavior.a0;
      View scroll = scrollingChildRef != null ? (View) scrollingChildRef.get() : null;
      if (scroll != null && scroll.canScrollVertically(-1)) {
        return false;
      }
    }
    System.currentTimeMillis();
    // Only the view held in reference Y is captured. A missing or cleared reference refuses every
    // capture.
    Reference viewRef = bottomSheetBehavior.Y;
    return viewRef != null && viewRef.get() == child;
  }
}
