/*
 * Serializable PDF job settings: the lines, paper format, share mode, copy number and a date text.
 * Constants give the paper formats, the INTENT_ values, the file encoding and a line space.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;
import java.util.ArrayList;

public class PDFPrintData implements Serializable {

	public static final String FILE_ENCODING="ISO-8859-1";

	public static final int DIN_A4=1; //(210 x 297mm; 8.27" x 11.69" )
	public static final int DIN_A5=0; //(148 x 210 mm; 5.83" x 8.27" )

	public static final int INTENT_NO=0; //No Intent
	public static final int INTENT_MAIL=1; //Mail Intent
	public static final int INTENT_SEND=2; //Send Intent
	public static final int INTENT_VIEW=3; //View Intent


	public static final int LINE_SPACE=5;

	private static final long serialVersionUID = -4883215L;

	public ArrayList<PDFPrintLine> mPDFLine;
	public int mPaperFormat;
	public String mMailOptional;
	public String	mKassenstandDate;
	public long		mKopieNr=0;
	public int mShareMode=0;

	public PDFPrintData(int paperFormat, String mailOptional)
	{
		mPaperFormat=paperFormat;
		mMailOptional=mailOptional;
	}

	/**
	 * Leaves mPaperFormat at 0, which equals DIN_A5, and mPDFLine null.
	 */
	public PDFPrintData()
	{
	}

}
