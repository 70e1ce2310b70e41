package com.velralor.shareddb.printer;

import app.log.AppLog;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.printer.ciontek.CiontekPrintHelper;
import com.velralor.shareddb.support.Support;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

public class PrintService extends Service {
    private int mPrintConnectTimeout;
    private int mPrintStatusTimeout;
    private int mRKSVQRCodeSize;
    private DispatcherSQLCommandListener mSqlListener;
    /**
     * Default RKSV signature wait in ms.
     */
    private int mRKSVPrintConnectTimeout = 3000;

    public class PrintTask extends AsyncTask<String, Void, Void>
    {

        /**
         * Plain holder for the barcode returned by getBarcodeData. Only mData is used for
         * printing.
         */
        public class CBarcode
        {
            public CBarcode(int type, String data, String name)
            {
                mType = type;
                mData = data;
                mName = name;
            }
            public String mData, mName;
            public int mType;
        }

        /**
         * Returns 1 when printed (or in dummy mode, or when there are no lines), 2 when a token
         * record was discarded, and 0 on any error or printer status failure.
         */
        private int CiontekPrint(PrintData pData, long PrintID)
        {
            CiontekPrintHelper laCiontekPrintHelper;
            boolean lbSendNotification = false;
            // the last token received is kept across lines and handed to the notification
            long llTokenReceived = 0;
            int liResult;
            String lsTag = "PrintService(" + PrintID + ")";

            // A null print job counts as an error, not as an empty success.
            if(pData == null)
                return 0;
            long llTimeBeforePrint = System.currentTimeMillis();

            LogD(lsTag, "Printer on: " + pData.mPrinterName + ", Adress: " + pData.mIpAddr +
                    ", printServiceConnectTimeout: " + mPrintConnectTimeout + ", printServiceStatusTimeout: " + mPrintStatusTimeout);

            // connection mode 3 only logs the lines
            if(pData.mConnectionMode == 3)
            {
                LogD(lsTag, "DUMMY PRINT");
                for(EpsTMPrintLine laTMPrintLine : pData.mEpsTMPrintLine)
                {
                    LogD(lsTag, "DUMMY PRINT LINE: " + laTMPrintLine.mLineText);
                }
                return 1;
            }

            if(pData.mEpsTMPrintLine == null)
            {
                LogD(lsTag, "Lines are Null");
                return 1;
            }

            Context lContext = getApplicationContext();
            copyCiontekFontFile(lContext);
            laCiontekPrintHelper = CiontekPrintHelper.getInstance();

            if(mPrintStatusTimeout == 0)
            {
                LogD(lsTag, "Wrong printStatusTimeout >= To Default");
                // This overwrites the field, not a local, so the 30000 ms fallback stays in force
                // for every later bon handled by this service.
                mPrintStatusTimeout = 30000;
            }

            try
            {
                LogD(lsTag, "Printer init");
                laCiontekPrintHelper.PrintInit();
            }
            catch(Exception ex)
            {
                AppLog.logException(null, ex);
                LogD(lsTag, "Printer init failure = stop");
                return 0;
            }

            try
            {
                byte [] LaBfVersion = laCiontekPrintHelper.getVersion();
                String  LsStrVerion = new String (LaBfVersion);

                LogD(lsTag, "Printer Version: " + LsStrVerion);
                LogD(lsTag, "Printer OS Version: " + laCiontekPrintHelper.getOSVersion());
            }
            catch(Exception ex)
            {
                AppLog.logException(null, ex);
                LogD(lsTag, "Printer init failure = stop");
            }

            // No paper (-1), overheating (-2) and low battery (-3) each stop the job with 0 before
            // anything is printed.
            int result = laCiontekPrintHelper.PrintCheckStatus();

            if (result == -1)
            {
                LogD(lsTag, "Error, No Paper");
                return 0;
            }

            if (result == -2)
            {
                LogD(lsTag, "Error, Printer Too Hot");
                return 0;
            }
            if (result == -3)
            {
                LogD(lsTag, "Battery less");
                return 0;
            }

            try
            {
                laCiontekPrintHelper.PrintSetGray(5);
                // these bon types start with the logo
                if(
                        pData.mType == 0 ||
                        pData.mType == 13 ||
                        pData.mType == 1 ||
                        pData.mType == 12)
                {
                    ciontekLogoPrint(lsTag, laCiontekPrintHelper);
                }

                Iterator<EpsTMPrintLine> laLines = pData.mEpsTMPrintLine.iterator();
                while(laLines.hasNext())
                {
                    EpsTMPrintLine laPrintLine = laLines.next();

                    if(laPrintLine == null)
                        continue;

                    if(laPrintLine.mFeedLine != null && laPrintLine.mFeedLine > 0)
                    {
                        // The font is reset to 24x24 before feeding, so feed lines do not take the
                        // size of the previous text line.
                        laCiontekPrintHelper.PrintSetFont((byte)24, (byte)24, (byte)0);
                        for(int j = 0; j < laPrintLine.mFeedLine.intValue(); j++)
                            laCiontekPrintHelper.PrintStr(" \n");
                    }

                    if(laPrintLine.mLineText != null)
                    {
                        boolean lbInverted = false;
                        byte PrinterFontSize_H = 24, PrinterFontSize_W = 24, PrinterAttribute = 0x00;

                        if(laPrintLine.mFont != null)
                        {
                            switch(laPrintLine.mFont.intValue())
                            {
                                case 1:                     //font_A_Inverted;
                                        PrinterAttribute = 51;  //0x33
                                        lbInverted = true;
                                        // Clearing mTextSize makes the explicit size block below
                                        // skip this line, so the inverted or small font size is
                                        // kept. This also changes the line object.
                                        laPrintLine.mTextSize = null;
                                        break;
                                case 3:
                                case 4:
                                        PrinterFontSize_H = 16;
                                        PrinterFontSize_W = 16;
                                        laPrintLine.mTextSize = null;
                                        break;

                            }
                        }

                        if (laPrintLine.mTextAlign != null)
                        {
                            switch (laPrintLine.mTextAlign)
                            {
                                case 0:
                                    laCiontekPrintHelper.PrintSetAlign(0);
                                    break;
                                case 1:
                                    laCiontekPrintHelper.PrintSetAlign(1);
                                    break;
                                case 2:
                                    laCiontekPrintHelper.PrintSetAlign(2);
                                    break;
                            }
                        }

                        boolean PrinterBoldOn = false;
                        if (laPrintLine.mTextBold != null)
                        {
                            if (laPrintLine.mTextBold)                                           //粗体
                            {
                                PrinterBoldOn = true;
                            }
                        }

                        if (laPrintLine.mTextSize != null)                               //制作字号大小
                        {

                            // Widths and heights 0, 1 and 2 all select 24. Any other value keeps
                            // the size chosen from mFont, 24 or 16.
                            if (laPrintLine.mTextSize.width == 0 || laPrintLine.mTextSize.width == 1 || laPrintLine.mTextSize.width == 2)
                            {
                                PrinterFontSize_W = 24;
                            }

                            if (laPrintLine.mTextSize.height == 0 || laPrintLine.mTextSize.height == 1 || laPrintLine.mTextSize.height == 2)
                            {
                                PrinterFontSize_H = 24;
                            }
                        }                                                                  //End 制作字号大小

                        // Bold and font are set for every text line, so no style carries over from
                        // a previous line.
                        laCiontekPrintHelper.PrintSetBold(PrinterBoldOn?1:0);
                        laCiontekPrintHelper.PrintSetFont(PrinterFontSize_W, PrinterFontSize_H, PrinterAttribute);

                        if(laPrintLine.mTookenReqSQLCommand != null)
                        {
                            if(mSqlListener == null)
                            {
                                // A missing SQL listener leaves the whole line loop here, not just
                                // this line. The remaining lines are dropped, but PrintStart below
                                // still prints what was buffered, and the result can still be 1.
                                break;
                            }
                            if(laPrintLine.mTookenReqSQLCommand.sequenceField != null)
                            {

                                llTokenReceived = mSqlListener.SQLQueryLong(laPrintLine.mTookenReqSQLCommand.table, laPrintLine.mTookenReqSQLCommand.sequenceField,  laPrintLine.mTookenReqSQLCommand.id);
                                long mTimeStart = System.currentTimeMillis();
                                int miCnt = 0;
                                // The first query above may already have returned a token. After
                                // that the table is polled every 50 ms until a positive value
                                // arrives or mPrintStatusTimeout runs out, which is 30000 ms when
                                // it was configured as 0.
                                while(System.currentTimeMillis() < (mTimeStart + (mPrintStatusTimeout)))
                                {
                                    if(llTokenReceived > 0 )
                                        break;
                                    llTokenReceived = mSqlListener.SQLQueryLong(laPrintLine.mTookenReqSQLCommand.table, laPrintLine.mTookenReqSQLCommand.sequenceField,  laPrintLine.mTookenReqSQLCommand.id);
                                    try
                                    {
                                        Thread.sleep(50);
                                        miCnt++;
                                    }
                                    catch(InterruptedException ie){
                                        // keep waiting until the timeout
                                    }
                                }
                                LogD(lsTag, "Token waiting time: " + (System.currentTimeMillis() - mTimeStart) + "ms, CNT: " + miCnt);
                                // For bon type 8 a missing token does not abort. The else branch
                                // runs and appends " 0" to the line text.
                                if(llTokenReceived==0 && pData.mType!=8)
                                {
                                    // the record still exists: failure, otherwise it was discarded
                                    Cursor cur = mSqlListener.SQLQuery(laPrintLine.mTookenReqSQLCommand.table,"_id",String.valueOf(laPrintLine.mTookenReqSQLCommand.id));
                                    if(cur.getCount()>0)
                                    {
                                        // Returning inside the try skips the final PrintStart, so
                                        // lines already buffered for this bon are not printed.
                                        return 0;
                                    }
                                    return 2;
                                }
                                else
                                {
                                    LogD(lsTag, "Token Request, Table: " + laPrintLine.mTookenReqSQLCommand.table + ", ID: " + laPrintLine.mTookenReqSQLCommand.id + ", Token: " + llTokenReceived);
                                    // This changes the line object itself, so the token stays in
                                    // mLineText if the same line is printed again.
                                    laPrintLine.mLineText = laPrintLine.mLineText + " " + String.valueOf(llTokenReceived);
                                }
                            }

                            if(laPrintLine.mTookenReqSQLCommand.hashField != null)
                            {
                                int liResult2 = 0;
                                byte[] LABhash = null;
                                boolean lbPrintSignature = true;
                                if(pData.mRksvEnabled)
                                {
                                    LABhash = mSqlListener.SQLQueryBlob(laPrintLine.mTookenReqSQLCommand.table, laPrintLine.mTookenReqSQLCommand.hashField,  laPrintLine.mTookenReqSQLCommand.id);


                                    // The lines buffered so far are started here, before any
                                    // signature wait, and a start error is only logged. With
                                    // dontWaitForSignature nothing from the signature record is
                                    // printed for this line.
                                    if(!laPrintLine.mTookenReqSQLCommand.dontWaitForSignature)
                                        liResult2 = laCiontekPrintHelper.PrintStart();
                                    else
                                        lbPrintSignature = false;
                                }
                                else if(pData.mTSEEnabled)
                                {
                                   liResult2 = laCiontekPrintHelper.PrintStart();
                                }
                                else
                                    lbPrintSignature = false;

                                if(lbPrintSignature)
                                {
                                    LogD(lsTag, "PRINT PROCESS Start");
                                    if (liResult2 == 0)
                                    {
                                        LogD(lsTag, "PRINT PROCESS FINISH");
                                    }
                                    else
                                    {
                                        LogD(lsTag, "PRINT PROCESS Start Error");
                                        LogD(lsTag, "Print fail");
                                    }

                                    if(!pData.mRksvEnabled)
                                    {
                                        // Outside RKSV this is the TSE path. It prints the
                                        // signature as a 360x360 QR code when one is returned, and
                                        // as text lines otherwise.
                                        TSEPrintReturn laTSEDepData = getTSESignature(lsTag, laPrintLine, laPrintLine.mMaxCharacters,laPrintLine.mQRCode);
                                        laCiontekPrintHelper.PrintFeedPaper(1);
                                        if(laTSEDepData.mQRCode!=null)
                                        {
                                            laCiontekPrintHelper.PrintQrCode_Cut(laTSEDepData.mQRCode, 360, 360, "QR_CODE");
                                        }
                                        else
                                        {
                                            for(String line : laTSEDepData.mLines)
                                                laCiontekPrintHelper.PrintStr(line + "\n");
                                        }
                                    }
                                    else
                                    {
                                        long mTimeStart = System.currentTimeMillis();
                                        int miCnt = 0;
                                        // The RKSV signature wait uses mRKSVPrintConnectTimeout,
                                        // which defaults to 3000 ms. It does not use
                                        // mPrintStatusTimeout, so it ends much sooner than the
                                        // token wait.
                                        while(System.currentTimeMillis() < mTimeStart +mRKSVPrintConnectTimeout )
                                        {

                                            if(LABhash != null)
                                                break;
                                            LABhash = mSqlListener.SQLQueryBlob(laPrintLine.mTookenReqSQLCommand.table, laPrintLine.mTookenReqSQLCommand.hashField,  laPrintLine.mTookenReqSQLCommand.id);
                                            try
                                            {
                                                Thread.sleep(50);
                                                miCnt++;
                                            }
                                            catch(InterruptedException ie){
                                                // keep waiting until the timeout
                                            }
                                        }

                                        LogD(lsTag, "RKSV waiting time: " + (System.currentTimeMillis() - mTimeStart) + "ms");
                                        if(LABhash != null)
                                        {
                                            RKSVDepData laRKSVDepData=(RKSVDepData) Support.deserializearray(LABhash);
                                            // A non-zero status adds the failure notice but still
                                            // prints the certificate number or QR code below it.
                                            if(laRKSVDepData.mStatus != 0)
                                            {
                                                laCiontekPrintHelper.PrintStr("Sicherheitseinrichtung ausgefallen\n");
                                            }
                                            if(laPrintLine.mTookenReqSQLCommand.useCertNumber)
                                            {
                                                if(laRKSVDepData.mCertNumber != null)
                                                    laCiontekPrintHelper.PrintStr(laRKSVDepData.mCertNumber + "\n");
                                            }
                                            else
                                            {
                                                // The QR side grows by 70 per size step: size 0
                                                // gives 220, size 1 gives 290, size 2 gives 360.
                                                laCiontekPrintHelper.PrintQrCode_Cut(RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(laRKSVDepData.mSignedJWSCompactRep),mRKSVQRCodeSize*70+220,(int)mRKSVQRCodeSize*70+220,"QR_CODE");
                                            }
                                            LogD("PrintService", "RKSV cnt: " + miCnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                        }
                                        else
                                        {
                                            // When no signature blob arrives in time, only the
                                            // failure notice is printed. The bon itself continues.
                                            laCiontekPrintHelper.PrintStr("Sicherheitseinrichtung ausgefallen\n");
                                            LogD("PrintService", "RKSV Timeout, cnt: " + miCnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                        }
                                    }
                                }

                            }
                        }


                        // A symbol is printed only when RKSV or TSE is enabled. Otherwise
                        // mSymbolData is ignored.
                        if (laPrintLine.mSymbolData != null)
                        {
                            if(pData.mRksvEnabled)
                                laCiontekPrintHelper.PrintQrCode_Cut(laPrintLine.mSymbolData,mRKSVQRCodeSize*70+220,(int)mRKSVQRCodeSize*70+220,"QR_CODE");
                            else if(pData.mTSEEnabled)
                                laCiontekPrintHelper.PrintQrCode_Cut(laPrintLine.mSymbolData,360,360,"QR_CODE");
                        }
                        if (laPrintLine.mBarcodeData != null)
                        {
                            CBarcode laBarcode = getBarcodeData(lsTag, laPrintLine.mBarcodeData);
                            if (laBarcode != null)
                            {
                                // The CODE_128 barcode is followed by its data as plain text.
                                laCiontekPrintHelper.PrintBarcode(laBarcode.mData, 360, 120, "CODE_128");

                                laCiontekPrintHelper.PrintStr(laBarcode.mData+"\n");
                            }
                        }

                        // The line text is printed after any signature, symbol or barcode
                        // belonging to the same line.
                        printStr(laCiontekPrintHelper, lbInverted, laPrintLine.mLineText);
                    }


                    // llTokenReceived is never reset between lines, so once a token has arrived
                    // every later line is logged with it appended.
                    if (llTokenReceived != 0)
                    {
                        LogD(lsTag, "PRINT LINE: " + laPrintLine.mLineText + " " + llTokenReceived + "\n");
                    }
                    else
                    {
                        LogD(lsTag, "PRINT LINE: " + laPrintLine.mLineText);

                    }



                }
            }
            catch(Exception ex)
            {
                // Any exception while building the lines returns 0 without calling PrintStart.
                AppLog.logException(null, ex);
                LogD(lsTag, "PRINT PROCESS, Printer Exception");
                return 0;
            }

            // This PrintStart prints everything buffered since the last start. Its return value
            // alone decides between 1 and 0 here.
            int liResult2 = laCiontekPrintHelper.PrintStart();

            LogD(lsTag, "PRINT PROCESS Start");
            if (liResult2 == 0)
            {
                LogD(lsTag, "PRINT PROCESS FINISH");
                liResult = 1;
            }
            else
            {
                LogD(lsTag, "PRINT PROCESS Start Error");
                LogD(lsTag, "Print fail");
                liResult = 0;
            }

            long llTimeAfterPrint = System.currentTimeMillis();
            switch(liResult)
            {
                case 1:
                    LogD(lsTag, "Printer STATUS OK, Bon Type: " + pData.mType + ", Durration: " + (llTimeAfterPrint - llTimeBeforePrint) + "ms, ret: " + liResult );
                    lbSendNotification = true;
                    break;
                case 2:
                    LogD(lsTag, "Printer STATUS DISCARD, Bon Type: " + pData.mType + ", Durration: " + (llTimeAfterPrint - llTimeBeforePrint) + "ms, ret: " + liResult);
                    break;
                case 0:
                    LogD(lsTag, "Printer STATUS ERROR, Bon Type: " + pData.mType + ", Durration: " + (llTimeAfterPrint - llTimeBeforePrint) + "ms, ret: " + liResult );
                    break;
            }

            // A notification goes out only on result 1, and it carries the last token received,
            // which is 0 if none was requested.
            if(lbSendNotification)
                sendNotification(PrintID, pData.mType, llTokenReceived);

            return liResult;
        }



        private void DPPPrintQRCode(com.datecs.api.printer.Printer lPrinter, String QrString, int Size )
                throws WriterException, IOException
        {
            // Size 2, 1 and 0 give 340, 280 and 220 pixels. Any other value falls back to 200.
            int matrixSize = 200;
            switch(Size)
            {
                case 2:
                    matrixSize = 340;
                    break;
                case 1:
                    matrixSize = 280;
                    break;
                case 0:
                    matrixSize = 220;
                    break;
            }

            Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
            // Error correction level M is used for every QR code printed this way.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = qrCodeWriter.encode(QrString, BarcodeFormat.QR_CODE, matrixSize, matrixSize,
                hintMap);
            // The image size is taken from the encoded matrix, not from matrixSize, so the pixel
            // array always matches what was encoded.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            int[] lTempBitmapArray = new int[width*height];
            int offset;
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row. For example, with width 220 the pixel at x=5, y=2
                // goes to index 2*220+5 = 445.
                offset = y * width;
                for (int x = 0; x < width; x++) {
                    lTempBitmapArray[offset + x] =
                        bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            lPrinter.printImage(lTempBitmapArray,width, height, 1, false);
            // The newline after the image separates it from whatever is printed next.
            lPrinter.printText("\n");
        }
    }
}
