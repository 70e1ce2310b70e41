/*
 * Serializable fiscal receipt: sale lines, each with an optional adjustment, two lists of
 * non-fiscal lines, payments, an operator number and a remote SQL token request. The constructor
 * leaves every list and object null, so a caller must create each list before adding to it.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;
import java.util.ArrayList;

public class EpsFPDataFiscalReceipt implements Serializable {

	private static final long serialVersionUID = -1896397L;

	public EpsFPDataFiscalReceipt()
	{

	}

	public static class EpsFPFiscalAdjustmentPrintLine implements Serializable{
		private static final long serialVersionUID = -289324L;
		public String mText;
		public float mAmount;
		public EpsFPFiscalAdjustmentPrintLine()
		{

		}
		public EpsFPFiscalAdjustmentPrintLine(String text, float amount)
		{
			mText=text;
			mAmount=amount;
		}
	}

	public static class EpsFPFiscalReceiptPrintLine implements Serializable{
		private static final long serialVersionUID = -2896398L;
		public String mText;
		public float mQuantity;
		public float mPrice;
		public EpsFPFiscalAdjustmentPrintLine mAdjustment;
		public EpsFPFiscalReceiptPrintLine()
		{

		}
		/**
		 * The no-argument constructor leaves mAdjustment null; this one stores the argument as
		 * passed, which may be null for a line without adjustment.
		 */
		public EpsFPFiscalReceiptPrintLine(	String text, float quantity, float price, EpsFPFiscalAdjustmentPrintLine adjustment)
		{
			mText=text;
			mQuantity=quantity;
			mPrice=price;
			mAdjustment=adjustment;
		}
	}

	public int mOperator;
	public EpsFPPrintRemoteSQLTokenReq mPrintRemoteSQLToken;
	public ArrayList<EpsFPFiscalReceiptPrintLine> mFiscalPrintLines;
	public ArrayList<EpsFPDataNonFiscal.EpsFPNonFiscalPrintLine> mNonFiscalPrintLinesBefore;
	public ArrayList<EpsFPDataNonFiscal.EpsFPNonFiscalPrintLine> mNonFiscalPrintLinesAfter;
	public ArrayList<EpsFPFiscalReceiptPayment> mPayment;

}
