/*
 * Animates a view's background through three colors, from start to peak and then from peak to end.
 * Each ARGB channel is interpolated linearly on its own, and mPeak is the fraction of the run at
 * which the peak color is reached. The constructor resolves the three color resource ids, splits
 * each color into alpha, red, green and blue bytes, and sets the start color at once. Each frame
 * rebuilds a color with Color.argb and applies it.
 */
package com.velralor.pos.guihelper;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.log.AppLog;

public class LayoutPulseAnimation extends Animation
{

	private static final String TAG = "LayoutPulseAnimation";
	/**
	 * Each array holds one color as {alpha, red, green, blue}, each from 0 to 255.
	 */
	private int[] mStartBgColor = new int[4];
	private int[] mEndBgColor = new int[4];
	private int[] mPeakBgColor = new int[4];
	private float mPeak;
	private View mView;

	public LayoutPulseAnimation(View v, int startColor, int endColor, int peakColor, float peak)
	{
		mView = v;
		mPeak = peak;

		// startColor, endColor and peakColor are resource ids, resolved to ARGB ints here.
		final int startBgColor = v.getResources().getColor(startColor);
		mStartBgColor[0] = (startBgColor >> 24) & 0x000000FF;
		mStartBgColor[1] = (startBgColor >> 16) & 0x000000FF;
		mStartBgColor[2] = (startBgColor >> 8) & 0x000000FF;
		mStartBgColor[3] = (startBgColor) & 0x000000FF;

		final int endBgColor = v.getResources().getColor(endColor);
		mEndBgColor[0] = (endBgColor >> 24) & 0x000000FF;
		mEndBgColor[1] = (endBgColor >> 16) & 0x000000FF;
		mEndBgColor[2] = (endBgColor >> 8) & 0x000000FF;
		mEndBgColor[3] = (endBgColor) & 0x000000FF;

		final int peakBgColor = v.getResources().getColor(peakColor);
		mPeakBgColor[0] = (peakBgColor >> 24) & 0x000000FF;
		mPeakBgColor[1] = (peakBgColor >> 16) & 0x000000FF;
		mPeakBgColor[2] = (peakBgColor >> 8) & 0x000000FF;
		mPeakBgColor[3] = (peakBgColor) & 0x000000FF;

		this.mView.setBackgroundColor(startBgColor);

		AppLog.debug(TAG, "startBgColor: " + Integer.toHexString(startBgColor));
		AppLog.debug(TAG, "endBgColor: " + Integer.toHexString(endBgColor));
		AppLog.debug(TAG, "peakBgColor: " + Integer.toHexString(peakBgColor));
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t)
	{
		int[] colorARGB = new int[4];
		// With mPeak 0.25, time 0.125 gives relTime 0.5, halfway from start to peak. Time 0.625
		// gives (0.625-0.25)/0.75 = 0.5, halfway from peak to end.
		if(interpolatedTime < mPeak)
		{
			float relTime = interpolatedTime / mPeak;
			for(int i = 0; i < 4; i++)
			{
				// Both branches compute the same linear step; they differ only in the sign of the
				// channel difference.
				if(mPeakBgColor[i] > mStartBgColor[i])
					colorARGB[i] = (int) (mStartBgColor[i] + relTime * (mPeakBgColor[i] - mStartBgColor[i]));
				else
					colorARGB[i] = (int) (mStartBgColor[i] - relTime * (mStartBgColor[i] - mPeakBgColor[i]));
			}
		}
		else
		{
			float relTime = (interpolatedTime - mPeak) / (1f - mPeak);
			for(int i = 0; i < 4; i++)
			{
				if(mPeakBgColor[i] > mEndBgColor[i])
					colorARGB[i] = (int) (mPeakBgColor[i] - relTime * (mPeakBgColor[i] - mEndBgColor[i]));
				else
					colorARGB[i] = (int) (mPeakBgColor[i] + relTime * (mEndBgColor[i] - mPeakBgColor[i]));
			}
		}
		final int colorRGB = Color.argb(colorARGB[0], colorARGB[1], colorARGB[2], colorARGB[3]);
		AppLog.debug(TAG, "interpolatedTime: " + interpolatedTime + " colorRGB: " + Integer.toHexString(colorRGB));
		this.mView.setBackgroundColor(colorRGB);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}

}
