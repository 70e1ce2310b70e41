/*
 * Shrinks a view's layout height linearly from the height it had when the animation was built,
 * then hides it. setinitializeHeight restores that height and makes the view visible again.
 */
package com.velralor.pos.guihelper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewCollapseAnimation extends Animation {
    View    view;
    int     targetHeight;

    public ViewCollapseAnimation(View view) {
        this.view         = view;
        // The height is read now, so an unmeasured view gives 0 and collapses at once.
        this.targetHeight = view.getHeight();
    }

    public void setinitializeHeight() {
        view.getLayoutParams().height = this.targetHeight;
        view.setVisibility(View.VISIBLE);
    }


    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight = (int) (targetHeight * (1 - interpolatedTime));
        // With targetHeight 100, truncation reaches 0 once 1 - interpolatedTime drops below 0.01.
        // The view is set GONE and kept at height 1.
        if ( newHeight == 0) {
            view.setVisibility(View.GONE);
            newHeight = 1;
        }

        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
