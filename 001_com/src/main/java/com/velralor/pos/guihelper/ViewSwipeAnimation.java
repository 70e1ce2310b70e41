/*
 * Slides a view sideways by moving its left margin and its right margin in opposite directions,
 * which keeps its width. Without a backdrop view, it moves from the padding offset to one full
 * width off, on the side given by the sign. With a backdrop, it moves from the padding offset back
 * to 0, and the backdrop's alpha follows the remaining offset.
 */
package com.velralor.pos.guihelper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class ViewSwipeAnimation extends Animation {
    private View    view;
    private int     padding;
    private int     targetLenght;
    private View    mtransparentView;
    private int     mtransparentColor;
    private float   mtransparentFactor;

    public ViewSwipeAnimation(View view, int padding, View transparentView, int transparentColor, float transparentFactor) {
        this.view          = view;
        this.padding       = padding;
        this.mtransparentView = transparentView;
        // With width 300 and padding 50, the target is 250, so the left margin runs from 50 to
        // 300. With padding -50, the target is -250 and the margin runs from -50 to -300.
        if (transparentView == null) {
            if (padding >= 0)
                this.targetLenght = view.getWidth() - padding;
            else
                this.targetLenght = view.getWidth() * -1 - padding;
        } else {
            this.targetLenght      = padding * -1;
            this.mtransparentColor = transparentColor;
            this.mtransparentFactor = transparentFactor;
        }
    }


    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        int pos = (int) (targetLenght * interpolatedTime);
        // The cast needs the view's parent to supply FrameLayout.LayoutParams; any other type
        // throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        layoutParams.setMargins( padding +pos ,
                0,
                  (padding +pos)*-1,
                0);
        if (this.mtransparentView != null) {
            // Alpha is the absolute offset times the factor, capped at 255, and put in the top
            // byte over the colour's RGB. An offset of 100 with factor 1.5 gives 150.
            float alfa = (float) Math.abs(padding +pos)*mtransparentFactor;
            if (alfa >= 255)
                alfa = 255;
            mtransparentView.setBackgroundColor((int)alfa << 24 | (mtransparentColor & 0x00ffffff));
        }
        this.view.requestLayout();
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
