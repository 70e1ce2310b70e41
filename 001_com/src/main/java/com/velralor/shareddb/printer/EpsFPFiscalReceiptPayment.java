/*
 * Serializable payment entry of a fiscal receipt: type, index, text and a float total. The
 * no-argument constructor leaves the numbers 0 and the text null.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class EpsFPFiscalReceiptPayment implements Serializable {

	private static final long serialVersionUID = -143292L;
	
	public int mType;
	public int mIndex;
	public String mText;
	public float mTotal;
	public EpsFPFiscalReceiptPayment(int type, int index, String text, float total)
	{
		mType=type;
		mIndex=index;
		mText=text;
		mTotal=total;
	}

	public EpsFPFiscalReceiptPayment()
	{

	}
}
