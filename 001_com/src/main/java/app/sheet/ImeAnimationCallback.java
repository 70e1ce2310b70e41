/*
 * Keeps a view in its old screen place while the keyboard animates, then lets it glide to its new
 * layout position. onPrepare records the view's screen top before the layout changes. onStart
 * measures the new top and offsets the view by the difference. onProgress shrinks that offset as
 * the IME animation advances, and onEnd clears it. The steps depend on this call order, since
 * startTop and deltaY carry values between them.
 */
package app.sheet;

import android.view.View;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import app.animation.AnimationMath;

import java.util.Iterator;
import java.util.List;

public final class ImeAnimationCallback extends WindowInsetsAnimationCompat.Callback {
  public final View view;
  public final int[] location;
  public int startTop;
  public int deltaY;

  public ImeAnimationCallback(View view) {
    // Dispatch mode 0 is DISPATCH_MODE_STOP, so these callbacks are not passed on to child views.
    super(0);
    this.location = new int[2];
    this.view = view;
  }

  @Override
  public final void onEnd(WindowInsetsAnimationCompat animation) {
    // Clears any leftover offset once the animation ends, so the view rests at its laid-out
    // position.
    this.view.setTranslationY(0.0f);
  }

  @Override
  public final void onPrepare(WindowInsetsAnimationCompat animation) {
    View view = this.view;
    view.getLocationOnScreen(this.location);
    this.startTop = location[1];
  }

  @Override
  public final WindowInsetsCompat onProgress(
      WindowInsetsCompat windowInsets,
      List<WindowInsetsAnimationCompat> runningAnimations) {
    Iterator<WindowInsetsAnimationCompat> animationsIterator = runningAnimations.iterator();
    while (true) {
      if (!animationsIterator.hasNext()) {
        break;
      }
      WindowInsetsAnimationCompat animation = animationsIterator.next();
      // Only the first running animation whose type mask includes the IME moves the view. Its
      // offset is interpolated from deltaY toward 0 by the interpolated fraction.
      if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
        this.view.setTranslationY(AnimationMath.lerp(
            this.deltaY,
            0,
            animation.getInterpolatedFraction()));
        break;
      }
    }
    return windowInsets;
  }

  @Override
  public final WindowInsetsAnimationCompat.BoundsCompat onStart(
      WindowInsetsAnimationCompat animation,
      WindowInsetsAnimationCompat.BoundsCompat bounds) {
    View view = this.view;
    view.getLocationOnScreen(this.location);
    int top = this.location[1];
    // For example, a top of 1200 before and 800 after gives a deltaY of 400, so the view first
    // draws exactly where it was.
    deltaY = startTop - top;
    view.setTranslationY(deltaY);
    return bounds;
  }
}
