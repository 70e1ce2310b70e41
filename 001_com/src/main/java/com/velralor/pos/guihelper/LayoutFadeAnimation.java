/*
 * Fades a view's background from transparent to fully opaque in the given color's RGB. The
 * constructor first sets the opaque color. Each frame then sets alpha to 255 times the
 * interpolated time, so 0.5 gives alpha 127.
 */
package com.velralor.pos.guihelper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LayoutFadeAnimation extends Animation
{

	private View view;
	private int background;

	public LayoutFadeAnimation(View v, int color)
	{
		this.view = v;
		this.background = color;
		view.setBackgroundColor(0xFF000000 | (this.background & 0x00FFFFFF));
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t)
	{
		final int newAlpha = (int) (255 * interpolatedTime);
		int color = newAlpha << 24 | this.background & 0x00FFFFFF;
		this.view.setBackgroundColor(color);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}

}
