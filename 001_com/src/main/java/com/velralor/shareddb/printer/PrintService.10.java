package com.velralor.shareddb.printer;

import app.log.AppLog;
import app.ipc.IpcHub;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import androidx.core.content.FileProvider;
import com.velralor.pos.ipc.PrinterItem;
import com.velralor.shareddb.AppResources;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.printer.apwlibrary.PDFWriter;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PrintService extends Service {
    private Context mCtx;
    private DispatcherSQLCommandListener mSqlListener;
    /**
     * Milliseconds; this limits how long printing waits for an RKSV signature blob.
     */
    private int mRKSVPrintConnectTimeout = 3000;

    /**
     * Builds the PDF for one print job and writes, shares and announces it.
     */
    public class PrintTask extends AsyncTask<String, Void, Void> {
        /**
         * Result of parsing a line's barcode data; only mData is used in this file.
         */
        public class CBarcode
        {
            public int mType;
            public String mData;
            public String mName;
            public CBarcode(int type,String data,String name)
            {
                mType=type;
                mData=data;
                mName=name;
            }
        }

        /**
         * Both paths are made canonical first, so ".." parts and symbolic links are resolved
         * before the prefix test. A separator is added to the base so that a sibling such as
         * "/base2/x" does not match the base "/base". A path that cannot be resolved counts as
         * outside.
         */
        private boolean isInsideDir(String baseDir, String path)
        {
            try {
                String base = new File(baseDir + File.separator).getCanonicalPath();
                if (!base.endsWith(File.separator))
                {
                    base += File.separator;
                }
                String target = new File(path).getCanonicalPath();
                return target.startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Returns 1 after the PDF is written, when there are no lines, or when no file name
         * applies. Returns 0 when data or PDF data is missing, when no SQL listener is set, when a
         * file write fails, or when the token is 0 but its row exists. Returns 2 when the token is
         * 0 and no row with that id exists. posY counts down from the top of the page, and PDF y
         * counts up from the bottom, so text goes at y = pageHeigth - margin - posY.
         */
        private int PDFPrint(PrintData data,long nOrderId)
        {
            int ret=0;
            String tag = "PrintService(" + nOrderId + ")";
            int paddingTop;
            int pageHeigth;
            int pageWidth;
            long durration;
            int pageNr=1;
            int posY=0;
            byte[] pdfBytes= null;
            if (data == null)
                return ret;
            if (data.mPDFData == null)
                return ret;
            if (data.mPDFData.mPDFLine == null)
            {
                LogD(tag,"Lines are Null");
                return 1;
            }
            // Start time, used only for the duration in the log.
            durration=System.currentTimeMillis();
            LogD(tag, "Printer on: " + data.mPrinterName + " Directory: " + data.mIpAddr);
            // paper format 1 is A4, everything else A5
            if (data.mPDFData.mPaperFormat == 1)
            {
                pageHeigth = 842;
                pageWidth = 595;
            }
            else
            {
                pageHeigth = 595;
                pageWidth = 420;
            }
            // The margin is 8% of the page width, truncated: 47 on A4 and 33 on A5.
            paddingTop=(int)(pageWidth * 0.08f);
            int margin=paddingTop;
            PDFWriter pdf=new PDFWriter(pageWidth,pageHeigth);
            ArrayList<Integer> pagesList = new ArrayList<Integer>();
            pdf.setFont("Type1", "Times-Roman");
            if (data.mImagePath != null)
            {
                String imageBase = VariantHelper.getExternalPath(getApplicationContext());
                String imageFile = imageBase+File.separator+data.mImagePath;
                Bitmap bmImg = isInsideDir(imageBase, imageFile) ? BitmapFactory.decodeFile(imageFile) : null;
                if (bmImg != null)
                {
                    float scale=1.0f;
                    // Any non-null scale is taken as it is here. The logo branch below uses only
                    // values above 0.
                    if (data.mImageScale != null)
                    {
                        scale=data.mImageScale;
                    }
                    int height=(int)(bmImg.getHeight()*scale);
                    int width=(int)(bmImg.getWidth()*scale);
                    try {
                        // The image is centred and then shifted right by half a margin, with its
                        // top one margin below the page top. On A4 a 200-wide image starts at x =
                        // 23 + 197 = 220.
                        pdf.addImageKeepRatioScale(margin/2+((pageWidth-width)/2), pageHeigth - margin - height, width, height, bmImg, scale);
                    }
                    catch (Exception e)
                    {
                        LogD("PrintService","Error image printing, maybee to big");
                    }
                    posY = margin + height;
                }
            }
            else
            {
                // The first logo file that exists is used, in this order: logo.jpg, logo.png, then
                // the two small fallbacks.
                String logoImageFile=null;
                String logoPath=VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator;
                File image=new File(logoPath+"logo.jpg");
                if(image.exists())
                {
                    logoImageFile=image.getAbsolutePath();
                }
                else
                {
                    image=new File(logoPath+"logo.png");
                    if(image.exists())
                    {
                        logoImageFile=image.getAbsolutePath();
                    }
                    else
                    {
                        image=new File(logoPath+"logo_octobox_small.jpg");
                        if (image.exists())
                        {
                            logoImageFile = image.getAbsolutePath();
                        }
                        else
                        {
                            image = new File(logoPath + "logo_demo_small.jpg");
                            if (image.exists())
                            {
                                logoImageFile = image.getAbsolutePath();
                            }
                        }
                    }
                }
                if (logoImageFile != null)
                {
                    Bitmap bmImg = BitmapFactory.decodeFile(logoImageFile);
                    if (bmImg != null)
                    {
                        float scale = 1.0f;
                        if ((data.mImageScale != null) && (data.mImageScale > 0))
                        {
                            scale = data.mImageScale;
                        }
                        int height = (int) (bmImg.getHeight() * scale);
                        int width = (int) (bmImg.getWidth() * scale);
                        try {
                            pdf.addImageKeepRatioScale(margin/2+((pageWidth - width) / 2), pageHeigth - margin - height, width, height, bmImg, scale);
                        }
                        catch (Exception e)
                        {
                            LogD("PrintService","Error image printing, maybee to big");
                        }
                        posY = margin + height;
                    }
                }
            }
            // Page 1 is recorded before any line is drawn, and pageNr then holds the next number.
            pagesList.add(pageNr);
            pageNr++;
            long nOrderToken=0;
            for (PDFPrintLine line : data.mPDFData.mPDFLine)
            {
                String fontname = "Times-Roman";
                if (line.mFont != null)
                {
                    // mFont picks the family: 0 Times, 1 Helvetica, 2 Courier, 3 ZapfDingbats, any
                    // other value Times. mFontType picks the style: 0 regular, 1 bold, 2 italic or
                    // oblique, 3 both, any other value regular. When mFont is null, the writer
                    // keeps the previous font, but fontname falls back to Times-Roman for the TSE
                    // lines below.
                    switch (line.mFont)
                    {
                        default:
                            fontname = "Times-Roman";
                            break;
                        case 0:
                            switch (line.mFontType)
                            {
                                default:
                                case 0:
                                    fontname = "Times-Roman";
                                    break;
                                case 1:
                                    fontname = "Times-Bold";
                                    break;
                                case 2:
                                    fontname = "Times-Italic";
                                    break;
                                case 3:
                                    fontname = "Times-BoldItalic";
                                    break;
                            }
                            break;
                        case 1:
                            switch (line.mFontType)
                            {
                                default:
                                case 0:
                                    fontname = "Helvetica";
                                    break;
                                case 1:
                                    fontname = "Helvetica-Bold";
                                    break;
                                case 2:
                                    fontname = "Helvetica-Oblique";
                                    break;
                                case 3:
                                    fontname = "Helvetica-BoldOblique";
                                    break;
                            }
                            break;
                        case 2:
                            switch (line.mFontType)
                            {
                                default:
                                case 0:
                                    fontname = "Courier";
                                    break;
                                case 1:
                                    fontname = "Courier-Bold";
                                    break;
                                case 2:
                                    fontname = "Courier-Oblique";
                                    break;
                                case 3:
                                    fontname = "Courier-BoldOblique";
                                    break;
                            }
                            break;
                        case 3:
                            fontname = "ZapfDingbats";
                            break;
                    }
                    pdf.setFont("Type1", fontname, "WinAnsiEncoding");
                }
                if (line.mSymbolData != null)
                {
                    // The helper's result is read as follows: -1 means failure and prints "Error",
                    // 0 means it continued on a new page, and any other value is the next posY.
                    int nextPage=PDFPrintQRCode(line.mSymbolData, pdf, posY, margin, pageHeigth);
                    if (nextPage == -1)
                    {
                        pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                        pdf.addText(margin, pageHeigth - margin - posY, 10, "Error");
                    }
                    else if (nextPage == 0)
                    {
                        LogD(tag,"PDF NEW PAGE");
                        posY=nextPage;
                        pagesList.add(pageNr);
                        pageNr++;
                    }
                    else
                    {
                        posY = nextPage;
                    }
                }
                if (line.mBarcodeData != null)
                {
                        CBarcode barCode=getBarcodeData(tag, line.mBarcodeData);
                        if (barCode != null)
                        {
                            // The barcode text goes below the barcode at the returned offset, and
                            // posY then moves past it by 5 plus the font size.
                            int nextPage=PDFPrintBarCode(barCode.mData, pdf, posY, margin, pageHeigth);
                            if (nextPage == 0)
                            {
                                posY = nextPage;
                                LogD(tag, "PDF NEW PAGE");
                                pagesList.add(pageNr);
                                pageNr++;
                            }
                            pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                            pdf.addText(margin, pageHeigth - margin - nextPage, 10, barCode.mData);
                            posY = nextPage+5+line.mFontSize;
                        }
                }
                if (line.mText != null)
                {
                    if (line.mTookenReqSQLCommand != null)
                    {
                        if (mSqlListener == null) {
                            return 0;
                        }
                        if (line.mTookenReqSQLCommand.sequenceField != null) {
                            nOrderToken = mSqlListener.SQLQueryLong(line.mTookenReqSQLCommand.table,
                                    line.mTookenReqSQLCommand.sequenceField, line.mTookenReqSQLCommand.id);
                            // A zero token is printed only for type 8 documents. For any other
                            // type, a zero token ends the whole print with no file written.
                            if ((nOrderToken != 0) || ((nOrderToken == 0) && (data.mType == 8)))
                            {
                                LogD(tag, "Token Request, Table: " + line.mTookenReqSQLCommand.table +
                                        ", ID: " + line.mTookenReqSQLCommand.id + ", Token: " + nOrderToken);
                                pdf.addText(margin,pageHeigth-margin-posY,line.mFontSize, line.mText+" "+nOrderToken);
                            }
                            else {
                                Cursor cur = mSqlListener.SQLQuery(line.mTookenReqSQLCommand.table, "_id", String.valueOf(line.mTookenReqSQLCommand.id));
                                if (cur.getCount() > 0) {
                                    return 0;
                                }
                                return 2;
                            }
                        }
                        if (line.mTookenReqSQLCommand.hashField != null)
                        {
                            if (data.mRksvEnabled == true) {
                                byte[] depData = mSqlListener.SQLQueryBlob(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.hashField, line.mTookenReqSQLCommand.id);
                                // When dontWaitForSignature is set, the blob read above is not
                                // used for this line and nothing is printed for it here.
                                if (line.mTookenReqSQLCommand.dontWaitForSignature==false)
                                {
                                    // poll until the signature is stored or the timeout is reached
                                    long startTime = System.currentTimeMillis();
                                    int counter = 0;
                                    // Polls every 50 ms until the blob appears or the timeout
                                    // passes, so the default 3000 ms allows about 60 reads.
                                    // counter is kept only for the log lines below.
                                    while ((System.currentTimeMillis() < (startTime + mRKSVPrintConnectTimeout)) && (depData == null)) {
                                        depData = mSqlListener.SQLQueryBlob(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.hashField, line.mTookenReqSQLCommand.id);
                                        try {
                                            Thread.sleep(50);
                                            counter++;
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                    LogD(tag, "RKSV waiting time: " + (System.currentTimeMillis() - startTime) + "ms");
                                    if (depData != null) {
                                        RKSVDepData custDepData = (RKSVDepData) Support.deserializearray(depData);
                                        // A non-zero status prints the failure text, then still
                                        // goes on to print the certificate number or the QR code
                                        // at the same position.
                                        if (custDepData.mStatus != 0) {
                                            pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                                            pdf.addText(margin, pageHeigth - margin - posY, 10, "Sicherheitseinrichtung ausgefallen");
                                        }
                                        if (line.mTookenReqSQLCommand.useCertNumber == true) {
                                            if (custDepData.mCertNumber != null) {
                                                pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                                                pdf.addText(margin, pageHeigth - margin - posY, 10, custDepData.mCertNumber);
                                            }
                                        } else {
                                            try {
                                                String qrCode = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(custDepData.mSignedJWSCompactRep);
                                                int nextPage = PDFPrintQRCode(qrCode, pdf, posY, margin, pageHeigth);
                                                if (nextPage == -1) {
                                                    pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                                                    pdf.addText(margin, pageHeigth - margin - posY, 10, "Sicherheitseinrichtung ausgefallen");
                                                } else if (nextPage == 0) {
                                                    LogD(tag, "PDF NEW PAGE");
                                                    posY = 0;
                                                    pagesList.add(pageNr);
                                                    pageNr++;
                                                } else {
                                                    posY = nextPage;
                                                }
                                            } catch (Exception e) {
                                                pdf.addText(margin, pageHeigth - margin - posY, 10, "Sicherheitseinrichtung ausgefallen");
                                                AppLog.logException(null, e);
                                            }
                                        }
                                        LogD("PrintService", "RKSV cnt: " + counter + ", " + "timeout: " + mRKSVPrintConnectTimeout);
                                    } else {
                                        pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                                        pdf.addText(margin, pageHeigth - margin - posY, 10, "Sicherheitseinrichtung ausgefallen");
                                        LogD("PrintService", "RKSV Timeout, cnt: " + counter + ", " + "timeout: " + mRKSVPrintConnectTimeout);
                                    }
                                }
                            }
                            else
                            if (data.mTSEEnabled) {
                                TSEPrintReturn tsePrint = getTSESignature(tag, line, line.mMaxCharacters, line.mQRCode);
                                pdf.addText(margin,pageHeigth-margin-posY,15, "");
                                if (tsePrint.mQRCode != null) {
                                    int nextPage=PDFPrintQRCode(tsePrint.mQRCode, pdf, posY, margin, pageHeigth);
                                    if (nextPage == -1)
                                    {
                                        pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                                        pdf.addText(margin, pageHeigth - margin - posY, 10, (String) mCtx.getText(AppResources.string.tse_print_error));
                                    }
                                    else if (nextPage == 0)
                                    {
                                        LogD(tag,"PDF NEW PAGE");
                                        pagesList.add(pageNr);
                                        pageNr++;
                                        posY=nextPage;
                                    }
                                    else {
                                        posY = nextPage;
                                    }
                                }
                                else {
                                    // TSE text lines are drawn at a fixed size of 8 but spaced by
                                    // the line's own font size. Each one checks for a page break
                                    // on its own, because the signature block can span many lines.
                                    for (String tseLines : tsePrint.mLines) {
                                        pdf.setFont("Type1", fontname, "WinAnsiEncoding");
                                        pdf.addText(margin, pageHeigth - margin - posY, 8, tseLines);
                                        posY += 5 + line.mFontSize;
                                        if (posY + paddingTop * 2 > pageHeigth) {
                                            LogD(tag,"PDF NEW PAGE");
                                            pdf.newPage();
                                            pagesList.add(pageNr);
                                            pageNr++;
                                            posY = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                            pdf.addText(margin,pageHeigth-margin-posY,line.mFontSize,line.mText);
                }
                else {
                    // A line without text draws a rule from margin to margin, 5 points above the
                    // current baseline.
                    pdf.addLine(margin, pageHeigth - margin - posY + 5, pageWidth - margin, pageHeigth - margin - posY + 5);
                }
                // Every line, including QR, barcode and rule lines, advances posY by 5 plus its
                // font size. A page break happens once posY + 2 * paddingTop passes the page
                // height: after 748 on A4 (842 - 94) and after 529 on A5 (595 - 66).
                posY+=5+line.mFontSize;
                if (posY+paddingTop*2>pageHeigth)
                {
                    LogD(tag, "PDF NEW PAGE");
                    pdf.newPage();
                    pagesList.add(pageNr);
                    pageNr++;
                    posY=0;
                }
                LogD(tag, "PDF PRINT LINE: "+line.mText);
                // A forced page break restarts numbering at 1 and draws the same image or logo
                // again. This lets several documents in one PDF each count their own pages. Unlike
                // the first page, image errors here are not caught.
                if (line.mNewPage == true)
                {
                    pdf.newPage();
                    posY=0;
                    pagesList.add(1);
                    String logoImageFile=null;
                    String logoPath=VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator;
                    if (data.mImagePath != null) {
                        String imageBase = VariantHelper.getExternalPath(getApplicationContext());
                        String imageFile = imageBase+File.separator+data.mImagePath;
                        Bitmap bmImg = isInsideDir(imageBase, imageFile) ? BitmapFactory.decodeFile(imageFile) : null;
                        if (bmImg != null) {
                            float scale = 1.0f;
                            if (data.mImageScale != null) {
                                scale = data.mImageScale;
                            }
                            int height = (int) (bmImg.getHeight() * scale);
                            int width = (int) (bmImg.getWidth() * scale);
                            pdf.addImageKeepRatioScale(margin/2+((pageWidth - width) / 2), pageHeigth - margin - height, width, height, bmImg, scale);
                            posY = margin + height;
                        }
                    }
                    else {
                        File image=new File(logoPath+"logo.jpg");
                        if(image.exists())
                        {
                            logoImageFile=image.getAbsolutePath();
                        }
                        else
                        {
                            image=new File(logoPath+"logo.png");
                            if(image.exists())
                            {
                                logoImageFile=image.getAbsolutePath();
                            }
                            else
                            {
                                image=new File(logoPath+"logo_octobox_small.jpg");
                                if (image.exists())
                                {
                                    logoImageFile = image.getAbsolutePath();
                                }
                                else
                                {
                                    image = new File(logoPath + "logo_demo_small.jpg");
                                    if (image.exists())
                                    {
                                        logoImageFile = image.getAbsolutePath();
                                    }
                                }
                            }
                        }

                        if (logoImageFile != null) {
                            Bitmap bmImg = BitmapFactory.decodeFile(logoImageFile);
                            if (bmImg != null) {
                                float scale = 1.0f;
                                if ((data.mImageScale != null) && (data.mImageScale > 0)) {
                                    scale = data.mImageScale;
                                }
                                int height = (int) (bmImg.getHeight() * scale);
                                int width = (int) (bmImg.getWidth() * scale);
                                pdf.addImageKeepRatioScale(margin/2+((pageWidth - width) / 2), pageHeigth - margin - height, width, height, bmImg, scale);
                                posY = margin + height;
                            }
                        }
                    }
                    pageNr=2;
                }
            }
            // write "page / max page" at the bottom of every page
            int maxPage = 0;
            for (Integer nPageNr : pagesList) {
                if (nPageNr > maxPage) {
                    maxPage = nPageNr;
                }
            }
            for (int count = 0; count < pagesList.size(); count++) {
                pdf.setCurrentPage(count);
                pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                pdf.addText(pageWidth / 2, margin / 2, 10, Integer.toString(pagesList.get(count)) + " / " + Integer.toString(maxPage));
            }
            String pdfStr=pdf.asString();
            try {
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the PDF text
                // keeps its binary layout byte for byte.
                pdfBytes = pdfStr.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                LogD(tag,"Byte Encoding error: "+e.getMessage());
                pdfBytes = null;
            }
            String type="";
            String DocumentType="";
            String Date="";
            String fileName=null;
            String pdfSaveFile="";
            String mailSubject;
            String mailText="";
            long KopieNr=0;
            // A positive copy number replaces the token in the file name and adds the copy suffix,
            // for example "<bon>_42_<copy>". Otherwise the last order token read from the lines is
            // used, and it stays 0 if no line requested one.
            if (data.mPDFData.mKopieNr>0)
            {
                KopieNr=data.mPDFData.mKopieNr;
                type="_"+getString(AppResources.string.filename_copy);
            }
            else
            {
                KopieNr=nOrderToken;
            }
            int orderType=0;
            // Types 2, 3, 6 and 7 leave fileName null, so nothing is written, shared or sent, yet
            // the method still returns 1. Only cases that set orderType above 0 are passed over
            // IPC.
            switch (data.mType) {
                case 0:
                case 13:
                    DocumentType = getString(AppResources.string.filename_bon);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date+type;
                    orderType=1;
                    break;
                case 1:
                case 12:
                    DocumentType = getString(AppResources.string.filename_rechnung);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date+type;
                    orderType=2;
                    break;
                case 2:
                case 3:
                case 6:
                case 7:
                    break;
                case 4:
                case 5:
                    DocumentType = getString(AppResources.string.filename_kassenstand);
                    Date=data.mPDFData.mKassenstandDate;
                    fileName = DocumentType + "_" + Date;
                    orderType=3;
                    break;
                case 8:
                    DocumentType=getString(AppResources.string.filename_rksv_start_beleg);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date+type;
                    orderType=4;
                    break;
                case 9:
                    DocumentType=getString(AppResources.string.filename_rksv_sammel_beleg);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date;
                    orderType=5;
                    break;
                case 10:
                    DocumentType=getString(AppResources.string.filename_rksv_null_beleg);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date;
                    orderType=6;
                    break;
                default:
                    DocumentType = getString(AppResources.string.filename_default);
                    fileName = DocumentType;
                    break;
            }
            if (fileName != null)
            {
                String workingDir="micropos";
                // mIpAddr is used as a directory here. A value that starts with "micropos" is used
                // as it is, and any other value is placed under "micropos".
                if (data.mIpAddr.indexOf(workingDir)!=0)
                {
                    workingDir+=File.separator+data.mIpAddr;

                }
                else
                {
                    workingDir=data.mIpAddr;

                }
                String extPath=VariantHelper.getExternalPath(getApplicationContext());
                // The full target path is checked against the external root before any directory
                // is created. Each path prefix is checked again in the loop below, which creates
                // one level at a time, so each parent already exists before its child.
                if (!isInsideDir(extPath, extPath+File.separator+workingDir+File.separator+fileName+".pdf"))
                {
                    LogD(tag,"File write Error, File: "+workingDir+File.separator+fileName+".pdf");
                    return 0;
                }
                String[] addrList=workingDir.split("/");
                String urlList="";
                for (String dirName:addrList)
                {
                    urlList+=File.separator+dirName;
                    if (!isInsideDir(extPath, extPath+urlList))
                    {
                        LogD(tag,"File write Error, Directory: "+workingDir);
                        return 0;
                    }
                    File dir=new File(VariantHelper.getExternalPath(getApplicationContext())+urlList);
                    if (!dir.exists())
                    {
                        dir.mkdir();
                    }
                }
                pdfSaveFile=VariantHelper.getExternalPath(getApplicationContext())+File.separator+workingDir+File.separator+
                        fileName+".pdf";
                File pdfFile=new File(pdfSaveFile);
                try {
                    // FileOutputStream truncates the file, so an earlier PDF with the same name is
                    // replaced.
                    pdfFile.createNewFile();
                    try {
                        FileOutputStream fOut = new FileOutputStream(pdfFile);
                        fOut.write(pdfBytes);
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        LogD(tag,"File not Found Error, File: "+pdfFile.getAbsolutePath());
                        return 0;
                    }
                } catch (IOException e1) {
                    LogD(tag,"File write Error, File: "+pdfFile.getAbsolutePath());
                    return 0;
                }
                LogD(tag,"PDF write OK, Bon Type: "+data.mType+", " +
                        "Durration: "+(System.currentTimeMillis()-durration)+"ms, Paper: "+data.mPDFData.mPaperFormat+", File: "+pdfFile.getAbsolutePath());
                // Share mode 0 only writes the file, 1 opens a mail composer with the PDF
                // attached, 2 offers a generic send, and 3 opens a PDF viewer. Other values only
                // write the file.
                switch (data.mPDFData.mShareMode)
                {
                    case 0:
                        LogD(tag,"Nicht teilen");
                        break;
                    case 1:
                        LogD(tag,"Mail teilen");
                        if (Date.length() > 0) {
                            mailSubject = getString(AppResources.string.mail_subject) + " " + DocumentType + ": " + Date;
                        }
                        else {
                            mailSubject = getString(AppResources.string.mail_subject) + " " + DocumentType;
                        }
                        mailText = getString(AppResources.string.mail_text);
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        String mailRcvr=data.mPDFData.mMailOptional;
                        // With no recipient the URI is a bare "mailto:", so the user enters the
                        // address in the mail app.
                        if (mailRcvr == null) {
                            mailRcvr="";
                        }
                        emailIntent.setData(Uri.parse("mailto:"+mailRcvr));

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, mailText);

                        Intent shareIntent = emailIntent;
                        pdfFile.setReadable(true, false);
                        Uri pdfPath = null;
                        if (Build.VERSION.SDK_INT > 25) {
                            pdfPath = FileProvider.getUriForFile(getApplicationContext(),
                                    getPackageName()+".pdfFileProvider", pdfFile);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            pdfPath = Uri.parse("file://" + pdfFile);
                        }
                        // setFlags replaces the flags set so far, so only the read grant is kept
                        // and NEW_TASK is added after it. NEW_TASK is needed because the activity
                        // is started from a Service context.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfPath);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(shareIntent);
                        } catch (Exception e) {
                            AppLog.logException(null, e);
                        }
                        break;
                    case 2:
                        Intent shareActionIntent = new Intent();
                        LogD(tag,"PDF senden");
                        shareActionIntent.setAction(Intent.ACTION_SEND);
                        Uri pdfPathSer = null;
                        if (Build.VERSION.SDK_INT > 25) {
                            pdfPathSer = FileProvider.getUriForFile(getApplicationContext(),
                                    getPackageName()+".pdfFileProvider", pdfFile);
                            shareActionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            pdfPathSer = Uri.fromFile(pdfFile);
                        }
                        shareActionIntent.putExtra(Intent.EXTRA_STREAM, pdfPathSer);
                        shareActionIntent.setType("application/pdf");
                        shareActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(shareActionIntent);
                        } catch (Exception e) {
                            AppLog.logException(null, e);
                        }
                        break;
                    case 3:
                        LogD(tag,"PDF anzeigen");
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        Uri pdfPathSend = null;
                        if (Build.VERSION.SDK_INT > 25) {
                            pdfPathSend = FileProvider.getUriForFile(getApplicationContext(),
                                    getPackageName()+".pdfFileProvider", pdfFile);
                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            pdfPathSend = Uri.fromFile(pdfFile);
                        }
                        viewIntent.setDataAndType(pdfPathSend, "application/pdf");
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(viewIntent);
                        } catch (Exception e) {
                            AppLog.logException(null, e);
                        }
                        break;
                    default:
                        break;
                }

                if (orderType>0)
                {
                    Bundle args = new Bundle();
                    // The receiver gets the saved path, the document kind, the copy or token
                    // number and the whole PDF as Base64.
                    PrinterItem item = new PrinterItem(pdfSaveFile, orderType, KopieNr, Base64.encodeToString(pdfBytes,Base64.DEFAULT));
                    args.putParcelable("print_service_arg_data", item);
                    IpcHub.INSTANCE.send(getApplicationContext(), "com.velralor.pos.ipc.print_service", args);
                }
            }
            ret=1;
            return ret;
        }
    }
}
