/*
 * Drives the fade-out phase of a RippleView ripple. Each progress update rewrites the view's
 * radii, alphas and circle path, then redraws its dirty bounds. The end callback either starts the
 * view's next animator or finishes the ripple, depending on kind. The fill alpha seen at the first
 * update is remembered so the fade scales down from it.
 */
package app.ui.handlers;

import android.graphics.Path;

/**
 * Consolidates repeated animation callbacks in RippleView into one class.
 */
public final class RippleFadeCallback implements AnimationProgressListener, AnimationEndListener {

    public final RippleView view;
    public final int kind;
    /**
     * Fill alpha captured on the first update of a run; -1 means not yet captured, and
     * onAnimationEnd restores -1 so the next run captures again.
     */
    private int baseFillAlpha = -1;

    public RippleFadeCallback(RippleView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(float progress) {
        // This value runs at double speed and clamps at 1, so progress 0.25 gives 0.5, and from
        // 0.5 on the circle and highlight are fully transparent.
        float innerProgress = Math.min(1, progress * 2);
        view.outerRadius = androidx.compose.animation.a_2.a(innerProgress, 0.2f, 1.0f, view.maxRadius);
        view.circleAlpha = (int) (view.style.opacity * (1 - innerProgress) * 255);
        view.circlePath.reset();
        view.circlePath.addCircle(view.center[0], view.center[1], view.outerRadius, Path.Direction.CW);
        int alpha = (int) (255 * (1 - progress));
        // The inner ripple shrinks from baseSize to 0 while the pulse grows to twice baseSize.
        view.innerRadius = view.baseSize * (1 - progress);
        view.rippleAlpha = alpha;
        view.pulseRadius = view.baseSize * (1 + progress);
        if (baseFillAlpha < 0) {
            baseFillAlpha = view.fillAlpha;
        }
        // With a captured fill alpha of 200, progress 0.5 gives 100.
        view.fillAlpha = (int) (baseFillAlpha * (1 - progress));
        view.highlightAlpha = (int) (255 * (1 - innerProgress));
        view.updateRipple();
        view.invalidate(view.dirtyBounds);
    }

    @Override
    public void onAnimationEnd() {
        baseFillAlpha = -1;
        switch (kind) {
            case 0:
                // Kind 0 chains into the enter or exit animator according to style.mode and marks
                // the view active; other kinds finish the ripple.
                if (view.style.mode == 0) {
                    view.enterAnimator.start();
                } else {
                    view.exitAnimator.start();
                }
                view.active = true;
                break;
            default:
                view.finishRipple(true);
                break;
        }
    }
}
