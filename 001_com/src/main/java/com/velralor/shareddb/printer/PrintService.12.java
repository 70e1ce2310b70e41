package com.velralor.shareddb.printer;

import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import app.log.AppLog;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.printer.sunmi.SunmiPrintHelper;
import com.velralor.shareddb.support.Support;

public class PrintService extends Service {

    private DispatcherSQLCommandListener mSqlListener;

    //Sunmi
    private Context mCtx;
    private int mPrintConnectTimeout;
    private int mPrintStatusTimeout;
    private int mRKSVQRCodeSize;
    private int mRKSVPrintConnectTimeout = 3000;

    public class PrintTask extends AsyncTask<String, Void, Void> {

        public class CBarcode
        {
            public String mData;
            public int mType;
            public String mName;

            public CBarcode(int type, String data, String name)
            {
                mName = name;
                mData = data;
                mType = type;
            }

        }

        /**
         * Prints one receipt on the built-in Sunmi printer and returns 0 on failure, 1 when
         * printed and 2 when the receipt is discarded. Only a result of 1 triggers
         * sendNotification.
         */
        private int SunmiPrint(PrintData prd, long bonId)
        {
            int ret = 0;

            long repPrintId = 0;

            String LOG_SRC = "PrintService(" + bonId + ")";

            if (prd == null)
                return ret;


            final long startTimestampPrintProcess = System.currentTimeMillis();


            LogD(LOG_SRC, "Printer on: "+prd.mPrinterName+", Adress: "+prd.mIpAddr + ", printServiceConnectTimeout: " + mPrintConnectTimeout + ", printServiceStatusTimeout: " + mPrintStatusTimeout);

            if(prd.mConnectionMode == 3)
            {
                LogD(LOG_SRC, "DUMMY PRINT");

                for(EpsTMPrintLine li: prd.mEpsTMPrintLine)
                {
                    LogD(LOG_SRC, "DUMMY PRINT LINE: " + li.mLineText);
                }

                return 1;
            }

            if(prd.mEpsTMPrintLine == null)
            {
                LogD(LOG_SRC, "Lines are Null");
                return 1;
            }

            SunmiPrintHelper printerHelper = SunmiPrintHelper.getInstance();

            // A missing status timeout falls back to the default
            if(mPrintStatusTimeout == 0) {
                LogD(LOG_SRC, "Wrong printStatusTimeout >= To Default");
                mPrintStatusTimeout = 30000;
            }

            try {
                LogD(LOG_SRC, "Printer init");
                printerHelper.initSunmiPrinterService(mCtx);
                printerHelper.initPrinter();

            }
            catch (Exception e)
            {
                AppLog.logException(null, e);
                LogD(LOG_SRC, "Printer init failure = stop");

                try {
                    // Initialisation failed, so the service is released before returning 0.
                    printerHelper.deInitSunmiPrinterService(mCtx);
                } catch (Exception e2) {
                    LogD(LOG_SRC, "Printer close failure = stop");
                }

                return ret;
            }

            final long startconnectTimestampPrintProcess = System.currentTimeMillis() ;

            // Wait until the printer reports ready or the status timeout elapses
            try
            {
                // The wait only delays printing. A printer that never reports ready is still sent
                // the lines after the timeout. Any exception from the status calls is logged and
                // ignored.
                while(!printerHelper.showPrinterStatus() &&
                        (System.currentTimeMillis() - startconnectTimestampPrintProcess < mPrintStatusTimeout))
                {
                    try
                    {
                        Thread.sleep(50);
                    } catch (InterruptedException e)
                    {
                    }
                }

                String s = printerHelper.showPrinterStatusMsg();
                LogD(LOG_SRC, "Printer Status: "+s);
            }
            catch (Exception es)
            {
                LogD(LOG_SRC, "Printer Status");
            }

            try {
                //LOGO
                if(prd.mType == 0 || prd.mType == 13 || prd.mType == 1 || prd.mType == 12) {
                    // Only receipt types 0, 1, 12 and 13 get the logo.
                    sunmiLogoPrint(LOG_SRC, printerHelper);
                }

                //Print lines
                ret = 1;

                for (EpsTMPrintLine li: prd.mEpsTMPrintLine) {

                    // Null entries in the line list are skipped without affecting the result.
                    if (li == null) {
                        continue;
                    }

                    if (li.mFeedLine != null) {
                        if (li.mFeedLine > 0) {
                            printerHelper.feedPaper(li.mFeedLine);
                        }
                    }
                    if (li.mLineText != null) {

                        float fontSize = 24;
                        if (li.mFont != null) {
                            switch (li.mFont) {
                                case 0:
                                case 1:
                                case 2:
                                    fontSize = 24;
                                    break;

                                case 3:
                                    // Fonts 3 and 4 clear mTextSize so the width switch further
                                    // down cannot override their size. That switch must stay after
                                    // this one.
                                    li.mTextSize = null; //FORCE
                                    fontSize = 15;
                                    break;
                                case 4:
                                    li.mTextSize = null;
                                    fontSize = 20;
                                    break;

                                default:
                                    fontSize = 24;
                                    break;
                            }
                        }

                        if (li.mTextAlign != null) {
                            // Values other than 0, 1 and 2 make no setAlign call.
                            switch (li.mTextAlign) {
                                case 0:
                                    printerHelper.setAlign(0);
                                    break;
                                case 1:
                                    printerHelper.setAlign(1);
                                    break;
                                case 2:
                                    printerHelper.setAlign(2);
                                    break;
                            }

                        }

                        boolean bold = false;
                        if (li.mTextBold != null && li.mTextBold.booleanValue()) {
                            bold = true;
                        }

                        if (li.mTextSize != null) {
                            switch (li.mTextSize.width) {
                                case 0:
                                    fontSize = 16;
                                    break;
                                case 1:
                                    fontSize = 24;
                                    break;
                                case 2:
                                    fontSize = 36;
                                    break;
                            }
                        }

                        if (li.mTookenReqSQLCommand != null) {
                            // Without a listener the token cannot be read, so the job fails and
                            // the remaining lines are not printed.
                            if (mSqlListener == null) {
                                ret = 0;
                                break;
                            }

                            if (li.mTookenReqSQLCommand.sequenceField != null) {
                                long newRepPrintId = 0;
                                String tableName = li.mTookenReqSQLCommand.table;
                                repPrintId = mSqlListener.SQLQueryLong(tableName, li.mTookenReqSQLCommand.sequenceField, li.mTookenReqSQLCommand.id);
                                final long startTimestamp = System.currentTimeMillis();
                                int cnt = 0;
                                // Poll for the token until it is assigned or the status timeout elapses
                                for (; ; ) {
                                    // The first query runs before the loop, so an already assigned
                                    // token skips waiting. The loop reuses the status timeout:
                                    // with the 30000 ms default and 50 ms sleeps, that is about
                                    // 600 queries at most.
                                    if (System.currentTimeMillis() >= (startTimestamp + mPrintStatusTimeout) || (repPrintId > 0)) {
                                        break;
                                    }
                                    newRepPrintId = mSqlListener.SQLQueryLong(tableName, li.mTookenReqSQLCommand.sequenceField, li.mTookenReqSQLCommand.id);

                                    repPrintId = newRepPrintId;

                                    try {
                                        Thread.sleep(50);
                                        cnt++;
                                    } catch (InterruptedException e) {
                                    }
                                }

                                LogD(LOG_SRC, "Token waiting time: " + (System.currentTimeMillis() - startTimestamp) + "ms, CNT: " + cnt);

                                // The condition reduces to "no token and type is not 8". Type 8
                                // prints without a token, so its line gets " 0" appended.
                                // Otherwise, a row that still exists returns 0 (failure), and a
                                // row that is gone returns 2 (discard). Either return skips the
                                // log summary and the notification.
                                if (repPrintId == 0 && !(repPrintId == 0 && prd.mType == 8))
                                {
                                    String modulename = "_id";
                                    if (mSqlListener.SQLQuery(li.mTookenReqSQLCommand.table, modulename, String.valueOf(li.mTookenReqSQLCommand.id)).getCount() > 0) {
                                        return 0;
                                    }
                                    return 2;
                                }
                                LogD(LOG_SRC, "Token Request, Table: " + li.mTookenReqSQLCommand.table + ", ID: " + li.mTookenReqSQLCommand.id + ", Token: " + repPrintId);

                                // The token is appended to the line text itself, so the text
                                // printed and logged below includes it.
                                li.mLineText += " " + String.valueOf(repPrintId);
                            }

                            if (li.mTookenReqSQLCommand.hashField != null) {
                                byte hash[] = null;
                                if (prd.mRksvEnabled) {
                                    String tableName = li.mTookenReqSQLCommand.table;

                                    hash = mSqlListener.SQLQueryBlob(tableName, li.mTookenReqSQLCommand.hashField, li.mTookenReqSQLCommand.id);

                                    // With dontWaitForSignature set, the blob is read but nothing
                                    // from it is printed in this step.
                                    if (!li.mTookenReqSQLCommand.dontWaitForSignature) {
                                        final long startTimestamp = System.currentTimeMillis();
                                        int cnt = 0;

                                        // Poll for the RKSV signature until it is stored or the RKSV timeout elapses
                                        for (; ; ) {
                                            // Unlike the token wait, this uses the RKSV timeout:
                                            // 3000 ms at 50 ms per poll is about 60 queries.
                                            if (System.currentTimeMillis() >= (startTimestamp + mRKSVPrintConnectTimeout) || (hash != null)) {
                                                break;
                                            }

                                            hash = mSqlListener.SQLQueryBlob(tableName, li.mTookenReqSQLCommand.hashField, li.mTookenReqSQLCommand.id);

                                            try {
                                                Thread.sleep(50);
                                                cnt++;
                                            } catch (InterruptedException e) {
                                            }
                                        }

                                        LogD(LOG_SRC, "RKSV waiting time: " + (System.currentTimeMillis() - startTimestamp) + "ms");

                                        if (hash != null) {
                                            RKSVDepData depData = (RKSVDepData) Support.deserializearray(hash);

                                            // A non-zero status prints the failure note, but the
                                            // certificate number or QR code below is still
                                            // printed.
                                            if (depData.mStatus != 0) {
                                                printerHelper.printText("Sicherheitseinrichtung ausgefallen\n", fontSize, bold, false, null);
                                            }

                                            if(li.mTookenReqSQLCommand.useCertNumber) {
                                                if (depData.mCertNumber != null) {
                                                    printerHelper.printText(depData.mCertNumber + "\n", fontSize, bold, false, null);
                                                }
                                            }
                                            else
                                            {
                                                // The QR size is the configured RKSV size plus 3, so
                                                // a configured 2 prints at size 5.
                                                printerHelper.printQr(RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(depData.mSignedJWSCompactRep), mRKSVQRCodeSize + 3, 1);
                                            }

                                            LogD("PrintService", "RKSV cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                        } else {
                                            printerHelper.printText("Sicherheitseinrichtung ausgefallen\n", fontSize, bold, false, null);

                                            LogD("PrintService", "RKSV Timeout, cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                        }
                                    }
                                } else if (prd.mTSEEnabled) {
                                    // The TSE signature is printed as a QR code when one is
                                    // returned, otherwise as plain text lines.
                                    TSEPrintReturn tseSig = getTSESignature(LOG_SRC, li, li.mMaxCharacters, li.mQRCode);

                                    printerHelper.feedPaper(1);

                                    if (tseSig.mQRCode != null) {
                                        printerHelper.printQr(tseSig.mQRCode, 3, 2);
                                    } else {
                                        for (String sigLine : tseSig.mLines) {
                                            printerHelper.printText(sigLine + "\n", fontSize, bold, false, null);
                                        }
                                    }
                                }
                            }
                        }

                        // Symbol data is printed only when RKSV or TSE is enabled, RKSV taking
                        // precedence.
                        if (li.mSymbolData != null) {
                            if (prd.mRksvEnabled) {
                                printerHelper.printQr(li.mSymbolData, mRKSVQRCodeSize + 3, 1);
                            } else if (prd.mTSEEnabled) {
                                printerHelper.printQr(li.mSymbolData, 3, 2);
                            }
                        }

                        if (li.mBarcodeData != null) {
                            // Symbol data and barcodes are printed before the line text they
                            // belong to.
                            CBarcode symbol = getBarcodeData(LOG_SRC, li.mBarcodeData);

                            if (symbol != null) {
                                printerHelper.printBarCode(symbol.mData, 8, 100, 2, 2);
                            }
                        }

                        printerHelper.printText(li.mLineText + "\n", fontSize, bold, false, null);
                    }

                    if (li.mDrawer != null) {
                        if (li.mDrawer > 0) {
                            LogD(LOG_SRC, "DRAWER KICK");

                            //KassenLade anstoßen
                            String model = Build.MODEL;
                            // These models get the ESC/POS "ESC p" drawer pulse as raw bytes. All
                            // other models use openCashBox.
                            if (model.contains("V3_MIX") || model.contains("P3_MIX")) {
                                printerHelper.sendRawData(new byte[]{0x1B, 0x70, 0x00, (byte) 0xC0, (byte) 0xC0});
                            } else {
                                printerHelper.openCashBox();
                            }
                        }
                    }

                    if (li.mCut != null) {
                        LogD(LOG_SRC, "CUT");
                        printerHelper.cutpaper();
                    }

                    // repPrintId keeps its value across lines, so once a token is fetched every
                    // later line's log shows it.
                    if (repPrintId != 0) {
                        LogD(LOG_SRC, "PRINT LINE: " + li.mLineText + " " + repPrintId + "\n");
                    } else {
                        LogD(LOG_SRC, "PRINT LINE: " + li.mLineText);
                    }
                }

            } catch (Exception e) {
                AppLog.logException(null, e);
                LogD(LOG_SRC, "PRINT PROCESS, Printer Exception");

                try
                {
                    LogD(LOG_SRC, "PRINTER CLOSE");
                    printerHelper.deInitSunmiPrinterService(mCtx);
                }
                catch (Exception e5)
                {
                    LogD(LOG_SRC, "PRINTER CLOSE ERROR: " + e5.getMessage());
                }

                return 0;
            }

            // These models get two extra feed lines after the receipt, except for type 6. A
            // failure here is logged and does not change the result.
            if (Build.MODEL.contains("V3_MIX") || Build.MODEL.contains("P3_MIX") || Build.MODEL.contains("P3H")) {
                if (prd.mType != 6) {
                    try {
                        printerHelper.feedPaper(2);
                    }
                    catch (Exception e) {
                        AppLog.logException(null, e);
                    }
                }
            }

            try
            {
                LogD(LOG_SRC, "PRINTER CLOSE");
                printerHelper.deInitSunmiPrinterService(mCtx);
            }
            catch (Exception e5)
            {
                LogD(LOG_SRC, "PRINTER CLOSE ERROR: " + e5.getMessage());
            }

            final long stopTimestamp = System.currentTimeMillis();


            if (ret == 0) {
                LogD(LOG_SRC, "Printer STATUS ERROR, Bon Type: " + prd.mType + ", Durration: " + (stopTimestamp - startTimestampPrintProcess) + "ms, ret: " + ret);
            } else if (ret == 1) {
                LogD(LOG_SRC, "Printer STATUS OK, Bon Type: " + prd.mType + ", Durration: " + (stopTimestamp - startTimestampPrintProcess) + "ms, ret: " + ret);
                sendNotification(bonId, prd.mType, repPrintId);
            } else if (ret == 2) {
                LogD(LOG_SRC, "Printer STATUS DISCARD, Bon Type: " + prd.mType + ", Durration: " + (stopTimestamp - startTimestampPrintProcess) + "ms, ret: " + ret);
            }


            return ret;
        }
    }
}
