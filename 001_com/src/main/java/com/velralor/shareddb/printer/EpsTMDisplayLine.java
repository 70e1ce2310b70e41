/*
 * Serializable display line: its text plus optional cursor and display settings. The CursorPos and
 * Integer fields start null, so an unset option can be told apart from 0. The clock and
 * reverse-text flags start false, and neither constructor touches any of these fields.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class EpsTMDisplayLine implements Serializable {

	private static final long serialVersionUID = -848422486L;
	
	public String mLineText;
	public static class CursorPos implements Serializable
	{
		private static final long serialVersionUID = -489415646L;
		public int x;
		public int y;

		public CursorPos(int px, int py)
		{
			x=px;
			y=py;
		}
	}
	
	public CursorPos mCursorPos=null;
	
	public Integer mMoveCursorPos = null;
	public Integer mCursorType=null;
	public Integer mBlink=null;
	public Integer mBrightness=null;

	public boolean mShowClock=false;
	public boolean mReverseText=false;

	public EpsTMDisplayLine(String lineText)
	{
		mLineText=lineText;
	}

	public EpsTMDisplayLine()
	{
		mLineText=null;
	}
}
