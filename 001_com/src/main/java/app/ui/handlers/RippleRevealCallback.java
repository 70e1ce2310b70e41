/*
 * Drives the reveal and pulse phases of a RippleView ripple through progress updates that rewrite
 * the view's radii, alphas and path and then redraw its dirty bounds. Kind 0 grows the outer
 * circle toward maxRadius while fading it in. Other kinds keep the circle at full size and pulse
 * the inner shapes. Every kind calls finishRipple when its animation ends.
 */
package app.ui.handlers;

import android.graphics.Path;

/**
 * Consolidates repeated animation callbacks in RippleView into one class.
 */
public final class RippleRevealCallback implements AnimationEndListener, AnimationProgressListener {

    public final RippleView view;
    public final int kind;

    public RippleRevealCallback(RippleView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        view.finishRipple(true);
    }

    @Override
    public void onAnimationUpdate(float progress) {
        switch (kind) {
            case 0: {
                float radius = view.maxRadius * progress;
                // True when the new radius grows past the current outer radius; updateRipple then
                // runs after the new values are set, otherwise before them.
                boolean exitingAnimation = radius > view.outerRadius;
                if (!exitingAnimation) {
                    view.updateRipple();
                }

                float baseAlpha = view.style.opacity * 255.0f;

                view.outerRadius = radius;
                // Both alphas ramp at 1.5 times progress and cap at full, which is reached at
                // progress 2/3. With opacity 0.4 the base is 102, so progress 0.5 gives min(102,
                // 76.5) = 76.
                view.circleAlpha = (int) Math.min(baseAlpha, 1.5f * progress * baseAlpha);

                view.circlePath.reset();
                view.circlePath.addCircle(view.center[0], view.center[1], view.outerRadius, Path.Direction.CW);

                view.rippleAlpha = (int) Math.min(255, 1.5f * progress * 255);
                if (exitingAnimation) {
                    view.innerRadius = view.baseSize * Math.min(1.0f, 1.5f * progress);
                } else {
                    view.innerRadius = view.baseSize * progress;
                    // When the radius is not growing, the pulse radius is multiplied by progress
                    // on every update, so the reduction compounds.
                    view.pulseRadius *= progress;
                }

                // The highlight stays hidden until 0.7 and then rises linearly: progress 0.85
                // gives 0.5, which is alpha 127.
                float highlightProgress = progress < 0.7f ? 0 : (progress - 0.7f) / 0.3f;
                view.highlightAlpha = (int) (255 * highlightProgress);

                if (exitingAnimation) {
                    view.updateRipple();
                }

                view.invalidate(view.dirtyBounds);
            }
            break;
            default: {
                // The pulse grows from baseSize to twice baseSize over the second half while the
                // fill fades from 255 to 0.
                float pulseProgress = progress >= 0.5f ? (progress - 0.5f) / 0.5f : 0;
                view.pulseRadius = view.baseSize * (1 + pulseProgress);
                view.fillAlpha = (int) (255 * (1 - pulseProgress));

                // This rises from 0 to 1 at progress 0.5 and falls back to 0, so the inner radius
                // swells by pulseFactor and returns to baseSize.
                float innerProgress = progress < 0.5f ? progress / 0.5f : (1 - progress) / 0.5f;
                view.innerRadius = view.baseSize + view.pulseFactor * innerProgress;
                // The outer circle is held at maxRadius throughout this phase.
                if (view.outerRadius != view.maxRadius) {
                    view.outerRadius = view.maxRadius;
                }

                view.updateRipple();
                view.invalidate(view.dirtyBounds);
            }
            break;
        }
    }
}
