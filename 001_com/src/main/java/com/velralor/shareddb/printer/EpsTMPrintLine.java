/*
 * Serializable printer line: its text plus optional font, smoothing, alignment, size, feed, cut,
 * bold, sound, drawer, symbol, barcode and picture settings, with the SQL token and QR fields
 * inherited from GenericPrintLine. Every option has a nullable type that starts at null, so an
 * unset option differs from 0 or false.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class EpsTMPrintLine extends GenericPrintLine implements Serializable {

	private static final long serialVersionUID = -84842264796L;
	
	public static class TextSize implements Serializable
	{
		private static final long serialVersionUID = -489448887L;
		public int width;
		public int height;

		public TextSize(int pwidth, int pheight)
		{
			width=pwidth;
			height=pheight;
		}
	}
	
	public String mLineText;
	public Integer mFont=null;
	public Integer mTextSmooth=null;
	public Integer mTextAlign=null;
	public TextSize mTextSize=null;
	public Integer mFeedLine=null;
	public Integer mCut=null;
	public Boolean mTextBold=null;
	public Boolean mSound=null;
	public Integer mDrawer=null;
	public String mSymbolData=null;
	public String mBarcodeData=null;
	public PrintPicture mPictureData=null;
	

	public EpsTMPrintLine(String lineText)
	{
		mLineText=lineText;
	}

	public EpsTMPrintLine()
	{
		mLineText=null;
	}
}
