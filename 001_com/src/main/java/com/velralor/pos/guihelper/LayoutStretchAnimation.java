/*
 * Animates a RelativeLayout child's right margin and width from their current values to the
 * targets, with the height fixed and the view kept aligned to the parent's right edge. The
 * constructor reads the start values, so the view must already use RelativeLayout.LayoutParams and
 * have been laid out. Going from width 100 to 300, time 0.5 gives 200.
 */
package com.velralor.pos.guihelper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class LayoutStretchAnimation extends Animation
{

	int width, initWidth;
	int marginRight, initMarginRight;
	View view;
	int height;

	public LayoutStretchAnimation(View view, int marginRight, int width, int height)
	{
		this.view = view;
		this.marginRight = marginRight;
		this.width = width;

		this.initMarginRight = ((RelativeLayout.LayoutParams)view.getLayoutParams()).rightMargin;
		this.initWidth = view.getWidth();
		this.height = height;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t)
	{
		final int newMargin = initMarginRight + (int) ((this.marginRight - this.initMarginRight) * interpolatedTime);
		final int newWidth = initWidth + (int) ((this.width - this.initWidth) * interpolatedTime);


		// Fresh layout params are built each frame, so any other rules or margins on the view are
		// replaced.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, newMargin, 0);
		layoutParams.width = newWidth;
		layoutParams.height = height;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.view.setLayoutParams(layoutParams);
		this.view.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}

}
