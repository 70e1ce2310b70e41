/*
 * Serializable buzzer setting made of a cycle count, a length and a frequency, with MIN and MAX
 * bounds for each; the constructor stores the three values as given without checking them against
 * those bounds.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class EpsFPBuzzer implements Serializable {

	private static final long serialVersionUID = -1648661163L;
	
	public static final int CYCLE_MIN=1;
	public static final int CYCLE_MAX=99;

	public static final int LEN_MIN=0;
	public static final int LEN_MAX=999;

	public static final int FREQ_MIN=20;
	public static final int FREQ_MAX=9999;

	public int mCycles;
	public int mLen;
	public int mFrequency;
	
	public EpsFPBuzzer(int cycles, int len, int frequency)
	{
		mCycles=cycles;
		mLen=len;
		mFrequency=frequency;
	}
}
