/*
 * Grows a view's layout height linearly from 0 to a given target. The view is set to height 0 and
 * made visible as soon as the animation is constructed.
 */
package com.velralor.pos.guihelper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewExpandAnimation extends Animation {
    View view;
    int targetHeight;

    public ViewExpandAnimation(View view, int targetHeight) {
        this.view         = view;
        this.targetHeight = targetHeight;
        this.view.getLayoutParams().height = 0;
        this.view.requestLayout();
        this.view.setVisibility(View.VISIBLE);

    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // With target 200 and time 0.5 this gives 100; the cast truncates.
        int newHeight = (int) (targetHeight * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }
}
