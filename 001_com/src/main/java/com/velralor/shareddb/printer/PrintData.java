/*
 * Serializable print job holding printer name, address, printer type, connection mode, a job type
 * and one payload. Four constructors each fill one payload kind: printer lines, display lines,
 * fiscal printer data or PDF data, and leave the other three null. A fifth copies only the
 * settings of another job, with every payload left null. Every constructor sets the control, RKSV
 * and TSE flags.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;
import java.util.ArrayList;

public class PrintData implements Serializable {

	/**
	 * Printer family values stored in mPrinterType.
	 */
	public static final int PRINTER_TYPE_EPS_TM_SERIES=0;
	public static final int PRINTER_TYPE_EPS_FP_SERIES=1;
	public static final int PRINTER_TYPE_PDF=2;
	public static final int PRINTER_TYPE_BIXELON_SERIES=3;
	public static final int PRINTER_TYPE_ESC_POS=4;
	public static final int PRINTER_TYPE_PT7003_SERIES=5;
	public static final int PRINTER_TYPE_DATECS_SERIES=6;
	public static final int PRINTER_TYPE_TELPO_SERIES=7;
	public static final int PRINTER_TYPE_SUNMI_SERIES=8;
	public static final int PRINTER_TYPE_CIONTEK_SERIES=9;

	/**
	 * Job kinds stored in mType; the display constructor always uses TYPE_DISPLAY.
	 */
	public static final int TYPE_BON=0;
	public static final int TYPE_RECHNUNG=1;
	public static final int TYPE_AUSGABESTELLE=2;
	public static final int TYPE_AUSGABESTELLE_STORNO=3;
	public static final int TYPE_KASSENSTAND=4;
	public static final int TYPE_KASSENSTAND_SPLIT=5;
	public static final int TYPE_KASSENSLADE=6;
    public static final int TYPE_DISPLAY=7;
	public static final int TYPE_RKSV_START_BELEG=8;
	public static final int TYPE_RKSV_SAMMEL_BELEG=9;
	public static final int TYPE_RKSV_NULL_BELEG=10;
	public static final int TYPE_BESTELLLISTE=11;
	public static final int TYPE_RECHNUNG_KOPIE=12;
	public static final int TYPE_BON_KOPIE=13;

	private static final long serialVersionUID = -16515616848L;

	/**
	 * The classes a serialized print job holds: its lines (a picture as PNG bytes), display lines,
	 * PDF and fiscal printer data with their parts.
	 */
	public static final Class<?>[] SERIALIZED_CLASSES = {PrintData.class, ArrayList.class,
			GenericPrintLine.class, EpsTMPrintLine.class, EpsTMPrintLine.TextSize.class, PrintPicture.class,
			EpsTMDisplayLine.class, EpsTMDisplayLine.CursorPos.class, PDFPrintData.class, PDFPrintLine.class,
			PrintRemoteSQLTokenReq.class, EpsFPPrintData.class, EpsFPDataFiscalReceipt.class,
			EpsFPDataFiscalReceipt.EpsFPFiscalAdjustmentPrintLine.class, EpsFPDataFiscalReceipt.EpsFPFiscalReceiptPrintLine.class,
			EpsFPDataFiscalReport.class, EpsFPDataNonFiscal.class, EpsFPDataNonFiscal.EpsFPNonFiscalPrintLine.class,
			EpsFPFiscalReceiptPayment.class, EpsFPBuzzer.class, EpsFPPrintRemoteSQLTokenReq.class,
			byte[].class, Integer.class, Float.class, Boolean.class, Number.class};
	public String mIpAddr;
	public int mPrinterType;
	public int mConnectionMode;
	public int mType;
	public String mPrinterName;
	public String mDisplayName;
	/**
	 * Set only by the printer-line constructor and the copy constructor; 0 otherwise.
	 */
	public int mLogoKey1;
	public int mLogoKey2;
    /**
     * mImagePath and mImageScale are set only by the PDF constructor and the copy constructor;
     * otherwise both are null.
     */
    public String mImagePath;


    public Float mImageScale;
    public boolean mControl;
    public boolean mRksvEnabled;
    public boolean mTSEEnabled;

	public ArrayList<EpsTMPrintLine> mEpsTMPrintLine;    
    public PDFPrintData mPDFData;
    public ArrayList<EpsTMDisplayLine> mEpsTMDisplayLine;
    public EpsFPPrintData mEpsFPData;

	/**
	 * Copies printEvents into a new list, so later changes to the caller's list don't reach this
	 * job; a null list throws NullPointerException.
	 */
	public PrintData(String printerName,String ipaddr, int printerType, int connectionMode, ArrayList<EpsTMPrintLine> printEvents, int type, int logoKey1, int logoKey2,
					 boolean control, boolean rksvEnabled, boolean tseEnabled)
	{
		mIpAddr=ipaddr;
		mPrinterName=printerName;
		mEpsTMPrintLine=new ArrayList<>(printEvents);
		mPrinterType=printerType;
		mConnectionMode=connectionMode;
		mType=type;
		mLogoKey1=logoKey1;
		mLogoKey2=logoKey2;
		mControl=control;
		mRksvEnabled=rksvEnabled;
		mTSEEnabled=tseEnabled;
	}

	/**
	 * Copies settings only. Every payload field stays null, so a payload must be attached before
	 * the copy serves as a job.
	 */
	public PrintData(PrintData other)
	{
		mPrinterName=other.mPrinterName;
		mIpAddr=other.mIpAddr;
		mPrinterType=other.mPrinterType;
		mConnectionMode=other.mConnectionMode;
		mType=other.mType;
		mDisplayName=other.mDisplayName;
		mLogoKey1=other.mLogoKey1;
		mLogoKey2=other.mLogoKey2;
		mImagePath=other.mImagePath;
		mImageScale=other.mImageScale;
		mControl=other.mControl;
		mRksvEnabled=other.mRksvEnabled;
		mTSEEnabled=other.mTSEEnabled;
	}
	/**
	 * Always sets mType to TYPE_DISPLAY (7), and the display list is copied the same way as the
	 * line list above.
	 */
	public PrintData(String printerName, String ipaddr, int printerType, int connectionMode, ArrayList<EpsTMDisplayLine> displayEvents, String displayName,
					 boolean control, boolean rksvEnabled, boolean tseEnabled)
	{
		mIpAddr=ipaddr;
		mPrinterName=printerName;
		mEpsTMDisplayLine=new ArrayList<>(displayEvents);
		mPrinterType=printerType;
		mConnectionMode=connectionMode;
		mType=TYPE_DISPLAY;
		mDisplayName=displayName;
		mControl=control;
		mRksvEnabled=rksvEnabled;
		mTSEEnabled=tseEnabled;
	}

	/**
	 * Sets neither mConnectionMode nor mType, so both stay 0, and an mType of 0 reads as TYPE_BON.
	 */
	public PrintData(String printerName,String ipaddr, int printerType, EpsFPPrintData epsFPData, boolean control, boolean rksvEnabled, boolean tseEnabled)
	{
		mIpAddr=ipaddr;
		mPrinterName=printerName;
		mEpsFPData=epsFPData;
		mPrinterType=printerType;
		mControl=control;
		mRksvEnabled=rksvEnabled;
		mTSEEnabled=tseEnabled;
	}
	/**
	 * Unlike the line and display constructors, this one stores printEvents without copying, so
	 * the caller and the job share one list. Paper format, mail text, date, copy number and share
	 * mode go into the new PDFPrintData, while mType stays on this object.
	 */
	public PrintData(String printerName, String ipaddr, int printerType, int connectionMode,
                     ArrayList<PDFPrintLine> printEvents, int paperFormat,
                     String kassenstandDate, long kopienNr, int type, int shareMode,
                     String mailOptional, String imagePath, Float imageScale,
					 boolean control, boolean rksvEnabled, boolean tseEnabled) {

		mIpAddr=ipaddr;
		mPrinterName=printerName;
		mPrinterType=printerType;
		mConnectionMode=connectionMode;
		mPDFData=new PDFPrintData(paperFormat,mailOptional);
		mPDFData.mKassenstandDate=kassenstandDate;
		mPDFData.mKopieNr=kopienNr;
		mPDFData.mPDFLine=printEvents;
		mType=type;
		mPDFData.mShareMode=shareMode;
        mImagePath=imagePath;
        mImageScale=imageScale;
		mControl=control;
		mRksvEnabled=rksvEnabled;
		mTSEEnabled=tseEnabled;
	}
}
