/*
 * Shared base of EpsTMPrintLine and PDFPrintLine: an optional SQL token request, a QR flag and a
 * character limit.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class GenericPrintLine implements Serializable {

	private static final long serialVersionUID = -624648787913L;


    public PrintRemoteSQLTokenReq mTookenReqSQLCommand =null;

    public boolean mQRCode;
	public int mMaxCharacters;
}
