/*
 * Serializable picture holding a Bitmap with its height and width. The Bitmap field is transient,
 * so writeObject writes the default fields and then the Bitmap as PNG bytes or null. readObject
 * reads them back in the same order and decodes a new Bitmap.
 */
package com.velralor.shareddb.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class PrintPicture implements Serializable {

	private static final long serialVersionUID = -1498168685L;
	/**
	 * A Bitmap is not serializable: the picture travels as PNG bytes (writeObject, readObject).
	 */
	public transient Bitmap mData;
	public int mHeigh;
	public int mWidth;
	
	public PrintPicture(Bitmap data, int heigh, int width)
	{
		mData=data;
		mHeigh=heigh;
		mWidth=width;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		ByteArrayOutputStream png=null;
		if (mData!=null) {
			png=new ByteArrayOutputStream();
			mData.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		// Writing null when there is no picture keeps the stream layout fixed, so readObject can
		// always read exactly one object here.
		out.writeObject((png!=null) ? png.toByteArray() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		byte[] png=(byte[]) in.readObject();
		mData=(png!=null) ? BitmapFactory.decodeByteArray(png, 0, png.length) : null;
	}
}
