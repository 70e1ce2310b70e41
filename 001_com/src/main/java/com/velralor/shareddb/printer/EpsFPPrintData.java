/*
 * Fiscal printer job: mType holds one of the four TYPE_ constants and mData an untyped payload.
 * The constructor leaves mData null, so the payload must be set separately.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class EpsFPPrintData implements Serializable {

	private static final long serialVersionUID = -1648661163L;

	public static final int	TYPE_FISCAL_RECEIPT	= 0;
	public static final int	TYPE_FISCAL_REPORT	= 1;
	public static final int	TYPE_NON_FISCAL 	= 2;
	public static final int	TYPE_PRINTER_RESET 	= 3;

	public int 	    mType;

	public Object 	mData;

	public EpsFPPrintData(int type)
	{
		mType=type;
	}
}
