/*
 * Pairs the lines to print with the QR code content for a receipt.
 */
package com.velralor.shareddb.fiscal.tse;

import java.util.List;

public class TSEPrintReturn
{
    public List<String> mLines;
    public String mQRCode;

    public TSEPrintReturn(List<String> pLines, String pQRCode)
    {
        mLines = pLines;
        mQRCode = pQRCode;
    }
}
