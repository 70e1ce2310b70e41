package com.velralor.shareddb.printer;

import android.graphics.Bitmap;

import java.io.Serializable;

class PrintPicture implements Serializable {

	private static final long serialVersionUID = -1498168685L;
	public Bitmap mData;
	public int mHeigh;
	public int mWidth;
	
	/**
	 * Stores the bitmap reference and both sizes as given, without checks.
	 */
	public PrintPicture(Bitmap data, int heigh, int width)
	{
		mData=data;
		mHeigh=heigh;
		mWidth=width;
	}
}
