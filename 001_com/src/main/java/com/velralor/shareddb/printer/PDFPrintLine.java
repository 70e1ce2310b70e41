/*
 * Serializable PDF line: text, font family, size and style, a new-page flag, and an optional
 * picture, symbol or barcode, with constants for the family, size and style values.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class PDFPrintLine extends GenericPrintLine implements Serializable {

	public static final int FONT_SIZE_BIG=20;
	public static final int FONT_SIZE_MIDDLE=15;
	public static final int FONT_SIZE_NORMAL=10;
	public static final int FONT_SIZE_SMALL=8;

	private static final long serialVersionUID = -2854893L;
	public String mText;
	public Integer mFont=null;

	public static final int FONT_TIMES_NEW_ROMAN=0;
	public static final int FONT_HELVETICA=1;
	public static final int FONT_COURIER=2;
	public static final int FONT_ZAPDINGBATS=3;

	public int mFontSize;

	public static final int FONT_TYPE_NORMAL=0;
	public static final int FONT_TYPE_BOLD=1;
	public static final int FONT_TYPE_ITALIC=2;
	public static final int FONT_TYPE_BOLDITALIC=3;

	public int mFontType;
	public boolean mNewPage=false;

	public PrintPicture mPictureData=null;
	public String mSymbolData=null;
	public String mBarcodeData=null;

	/**
	 * Gives size FONT_SIZE_NORMAL (10) and style FONT_TYPE_NORMAL (0); mFont stays null rather
	 * than FONT_TIMES_NEW_ROMAN, which is 0.
	 */
	public PDFPrintLine()
	{
		mText=null;
		mFont=null;
		mFontSize=FONT_SIZE_NORMAL;
		mFontType=FONT_TYPE_NORMAL;
		mNewPage=false;
		mPictureData=null;
		mSymbolData=null;
		mBarcodeData=null;

	}
	/**
	 * mNewPage stays false and the picture, symbol and barcode fields stay null from their
	 * initializers.
	 */
	public PDFPrintLine(String lineText, Integer font, int fontsize,  int fonttype)
	{
		mText=lineText;
		mFont=font;
		mFontSize=fontsize;
		mFontType=fonttype;
	}
}
