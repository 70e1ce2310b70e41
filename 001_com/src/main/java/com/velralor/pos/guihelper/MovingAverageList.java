/*
 * Smooths a stream of float readings: the gap between the new input and the previous one picks a
 * factor, 0.09 above 1.3, 0.05 above 0.6, and 0.03 otherwise. That factor, the previous result and
 * the weighted previous input feed MiscHelpers.scaleOffset. Both stored values start at 0.
 */
package com.velralor.pos.guihelper;

import util.MiscHelpers;

public class MovingAverageList
{
	private static final float FILTER_FAKTOR_MIN = 0.09f;
	private static final float FILTER_FAKTOR_MID = 0.05f;
	private static final float FILTER_FAKTOR_MAX = 0.03f;
	private float mOldDegree;
	private float mOldret;
	
	public float getFiltered(float input)
	{
		float ret;
		double dif = Math.abs(mOldDegree - input); 
		float faktor;
		if(dif > 1.3)
			faktor = FILTER_FAKTOR_MIN;
		else if(dif > 0.6)
			faktor = FILTER_FAKTOR_MID;
		else
			faktor = FILTER_FAKTOR_MAX;
		
		float sum = (mOldDegree * faktor);
		ret = MiscHelpers.INSTANCE.scaleOffset(1.0f, faktor, mOldret, sum);
		mOldDegree = input;
		mOldret = ret;
		return ret;
	}
}
