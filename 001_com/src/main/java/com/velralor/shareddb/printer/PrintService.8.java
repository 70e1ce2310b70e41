package com.velralor.shareddb.printer;

import app.log.DeviceHelper;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Android service that turns receipt data into Epson ePOS2 printer commands and sends them.
 * Printer objects are kept in mPrinter, keyed by each print job's mIpAddr.
 */
public class PrintService extends Service {

    /**
     * Must be non-null before EpsTMPrint runs, because it is read and written there without a null
     * check.
     */
    private Map<String, Object> mPrinter = null;
    private Context mCtx;
    private int mPrintConnectTimeout;
    private int mPrintStatusTimeout;
    private boolean mPrintFastConnectMode;
    private DispatcherSQLCommandListener mSqlListener;
    private int mRKSVQRCodeSize;
    /**
     * Upper bound in milliseconds for polling the database for an RKSV signature blob before the
     * fallback text is printed.
     */
    private int mRKSVPrintConnectTimeout = 3000;

    public class PrintTask extends AsyncTask<String, Void, Void> {
        /**
         * 0 means idle. It is set to 1 right after sendData, and the wait loop after
         * endTransaction polls until it changes. A value of 2 is treated as a failed print.
         */
        private AtomicInteger mPrintingBusy = new AtomicInteger(0);

        /**
         * Barcode line from getBarcodeData. mName is printed as a text line above the barcode
         * itself.
         */
        public class CBarcode {
            public int mType;
            public String mData;
            public String mName;

            public CBarcode(int aType, String aData, String aName) {
                mType = aType;
                mData = aData;
                mName = aName;
            }
        }

        /**
         * Returns 0 on error, 1 when printed (and also for dummy mode or a null line list), and 2
         * when the job should be discarded. Only a result of 1 sends the notification. aId is used
         * only for the log tag and the notification.
         */
        private int EpsTMPrint(final PrintData aPrintData, long aId) {
            String logTag = "PrintService(" + aId + ")";

            if (aPrintData == null) {
                return 0;
            }
            long start = System.currentTimeMillis();

            LogD(logTag, "Printer on: " + aPrintData.mPrinterName + ", Adress: " + aPrintData.mIpAddr + ", printServiceConnectTimeout: " + mPrintConnectTimeout
                    + ", printServiceStatusTimeout: " + mPrintStatusTimeout);
            // A zero timeout is replaced by 30000 ms and stored in the field, so later calls keep
            // the default. Negative values are left as they are.
            if (mPrintStatusTimeout == 0) {
                LogD(logTag, "Wrong printStatusTimeout >= To Default");
                mPrintStatusTimeout = 30000;
            }

            // Mode 3 only logs each line and reports success. No Printer is created and nothing is
            // sent.
            if (aPrintData.mConnectionMode == 3) {
                LogD(logTag, "DUMMY PRINT");
                for (EpsTMPrintLine epsTMPrintLine : aPrintData.mEpsTMPrintLine) {
                    Logger2.logEposError(new StringBuilder("DUMMY PRINT LINE: "), epsTMPrintLine.mLineText, PrintService.this, logTag);
                }
                return 1; // OK
            }
            if (aPrintData.mEpsTMPrintLine == null) {
                LogD(logTag, "Lines are Null");
                return 1; // OK
            }

            Printer printer;
            try {
                // Without fast connect mode, every call replaces the cached Printer with a new
                // one. With it, the cached instance for this address is reused along with its
                // connection.
                if (!mPrintFastConnectMode || !mPrinter.containsKey(aPrintData.mIpAddr))
                    mPrinter.put(aPrintData.mIpAddr, new Printer(getPrinterName(aPrintData.mPrinterName), Printer.MODEL_ANK, mCtx));
                printer = (Printer) mPrinter.get(aPrintData.mIpAddr);
                if (printer == null) {
                    printer = new Printer(getPrinterName(aPrintData.mPrinterName), Printer.MODEL_ANK, mCtx);
                    mPrinter.put(aPrintData.mIpAddr, printer);
                }
            } catch (Epos2Exception eEps2Ex) {
                int eps2error = eEps2Ex.getErrorStatus();
                Logger2.logEposError(new StringBuilder("PRINTER, Printer Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(eps2error), PrintService.this, logTag);
                return 0;
            } catch (Exception pEx) {
                LogD(logTag, "RINTER, Printer Exception!");
                DeviceHelper.logException(pEx);
                return 0;
            }

            int ret = 1;
            long tokenId = 0;
            int drawerType = -1;
            boolean sound = false;
            try {
                printer.setReceiveEventListener(mPrinterReceiveListener);
                // Logo keys stored in the printer take priority. Only when either key is 0 do
                // types 0, 13, 1 and 12 get a file logo.
                if ((aPrintData.mLogoKey1 != 0 && aPrintData.mLogoKey2 != 0)) {
                    printer.addLogo(aPrintData.mLogoKey1, aPrintData.mLogoKey2);
                } else if ((aPrintData.mType == 0) ||
                        (aPrintData.mType == 13) ||
                        (aPrintData.mType == 1) ||
                        (aPrintData.mType == 12)) {
                    Bitmap logoData = null;
                    // The four file names are checked in this order, and only the first one that
                    // exists is decoded.
                    String basePathName = VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos";
                    if (new File(basePathName + File.separator + "logo.jpg").exists() == true) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Setting the target density equal to the source density stops the decoder
                        // from rescaling the bitmap for the screen, so only scaleImage sets the
                        // printed size.
                        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                        logoData = BitmapFactory.decodeFile(basePathName + File.separator + "logo.jpg", options);
                    } else if (new File(basePathName + File.separator + "logo.png").exists() == true) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                        logoData = BitmapFactory.decodeFile(basePathName + File.separator + "logo.png", options);
                    } else if (new File(basePathName + File.separator + "logo_octobox.jpg").exists() == true) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                        logoData = BitmapFactory.decodeFile(basePathName + File.separator + "logo_octobox.jpg", options);
                    } else if (new File(basePathName + File.separator + "logo_demo.jpg").exists() == true) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                        logoData = BitmapFactory.decodeFile(basePathName + File.separator + "logo_demo.jpg", options);
                    }

                    // If the image fails, the error is only logged and the receipt still prints
                    // without a logo.
                    if (logoData != null) {
                        try {
                            logoData = scaleImage(logoData);
                            printer.addTextAlign(Printer.ALIGN_CENTER);
                            printer.addImage(logoData, 0, 0, logoData.getWidth(), logoData.getHeight(), 1, 0, 0, 1.0, 2);
                        } catch (Epos2Exception eEps2Ex) {
                            int eps2error = eEps2Ex.getErrorStatus();
                            LogD(logTag, "IMAGE PRINT, Printer Epos2Exception, Printer ErrorStatus: " + getEposExceptionText(eps2error));
                        }
                    }
                }

                // Commands are buffered in the order the attributes appear below. Font, smoothing,
                // alignment, size and feed come before cut and style, and all of them come before
                // the symbol, barcode and text of the same line.
                for (EpsTMPrintLine epsTMPrintLine : aPrintData.mEpsTMPrintLine) {

                    if (epsTMPrintLine == null) {
                        continue;
                    }

                    if (epsTMPrintLine.mFont != null) {
                        printer.addTextFont(epsTMPrintLine.mFont);
                    }

                    if (epsTMPrintLine.mTextSmooth != null) {
                        printer.addTextSmooth(epsTMPrintLine.mTextSmooth);
                    }

                    if (epsTMPrintLine.mTextAlign != null) {
                        printer.addTextAlign(epsTMPrintLine.mTextAlign);
                    }

                    if (epsTMPrintLine.mTextSize != null) {
                        printer.addTextSize(epsTMPrintLine.mTextSize.width, epsTMPrintLine.mTextSize.height);
                    }

                    if (epsTMPrintLine.mFeedLine != null) {
                        printer.addFeedLine(epsTMPrintLine.mFeedLine);
                    }

                    // Sound and drawer are only recorded here. They are appended after the status
                    // is read, so they land at the end of the buffer.
                    if (epsTMPrintLine.mSound != null) {
                        sound = true;
                    }

                    // Values 1 and 3 map to pin 0, and 2 and 4 map to pin 1. A later line with any
                    // other value resets it to -1, so the last line that has a drawer value wins.
                    if (epsTMPrintLine.mDrawer != null) {
                        try {
                            switch (epsTMPrintLine.mDrawer) {
                                case 1:
                                    drawerType = 0;
                                    break;
                                case 2:
                                    drawerType = 1;
                                    break;
                                case 3:
                                    drawerType = 0;
                                    break;
                                case 4:
                                    drawerType = 1;
                                    break;
                                default:
                                    drawerType = -1;
                                    break;
                            }
                        } catch (Exception drawerException) {
                        }
                    }

                    if (epsTMPrintLine.mCut != null) {
                        printer.addCut(epsTMPrintLine.mCut);
                    }

                    if (epsTMPrintLine.mTextBold != null) {
                        if (epsTMPrintLine.mTextBold == true) {
                            printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 1);
                        } else {
                            printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 1);
                        }
                    }

                    // The symbol width is mRKSVQRCodeSize + 3, so a size of 2 gives 5. If the
                    // symbol fails, the fallback text is printed instead, and the receipt still
                    // goes out.
                    if (epsTMPrintLine.mSymbolData != null) {
                        try {
                            printer.addSymbol(epsTMPrintLine.mSymbolData, 3, 10, mRKSVQRCodeSize + 3, -1, -1);
                        } catch (Epos2Exception eSymbolEx) {
                            printer.addText("Sicherheitseinrichtung ausgefallen\n");
                            DeviceHelper.logException(eSymbolEx);
                        } catch (Exception eSymbolEx) {
                            printer.addText("Sicherheitseinrichtung ausgefallen\n");
                            DeviceHelper.logException(eSymbolEx);
                        }
                    }

                    if (epsTMPrintLine.mBarcodeData != null) {
                        CBarcode barcode = getBarcodeData(logTag, epsTMPrintLine.mBarcodeData);
                        if (barcode != null) {
                            printer.addText(barcode.mName + "\n");
                            printer.addBarcode(barcode.mData, 16, 2, 0, 4, 125);
                        }
                    }

                    if (epsTMPrintLine.mLineText != null) {
                        if (epsTMPrintLine.mTookenReqSQLCommand == null) {
                            printer.addText(epsTMPrintLine.mLineText + "\n");
                        } else {
                            // A token line with no SQL listener sets ret to 0 and leaves the loop.
                            // The connect and send block is then skipped, and only the buffer
                            // cleanup at the end runs.
                            if (mSqlListener == null) {
                                ret = 0;
                                break;
                            }
                            if (epsTMPrintLine.mTookenReqSQLCommand.sequenceField != null) {
                                tokenId = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table
                                        , epsTMPrintLine.mTookenReqSQLCommand.sequenceField
                                        , epsTMPrintLine.mTookenReqSQLCommand.id);
                                // Token 0 on any type other than 8 clears the buffer and stops.
                                // The result is 0 (retry) if the row still exists and 2 (discard)
                                // if it is gone. Type 8 prints with token 0.
                                if (tokenId == 0) {
                                    if ((tokenId != 0) || (aPrintData.mType != 8)) {
                                        Cursor mCursor = mSqlListener.SQLQuery(epsTMPrintLine.mTookenReqSQLCommand.table,
                                                "_id",
                                                String.valueOf(epsTMPrintLine.mTookenReqSQLCommand.id));
                                        printer.clearCommandBuffer();
                                        if (mCursor.getCount() > 0) {
                                            return 0;
                                        } else {
                                            return 2;
                                        }
                                    }
                                }
                                LogD(logTag, "Token Request, Table: " + epsTMPrintLine.mTookenReqSQLCommand.table + ", ID: " + epsTMPrintLine.mTookenReqSQLCommand.id + ", Token: " + tokenId);
                                // tokenId is kept across lines, so the last token read is the one
                                // used in the later logs and the notification.
                                printer.addText(epsTMPrintLine.mLineText + " " + tokenId + "\n");
                            }
                            if (epsTMPrintLine.mTookenReqSQLCommand.hashField != null) {
                                // With RKSV off and TSE on, the TSE data is printed either as one
                                // QR code or as plain lines. With both off, nothing is printed for
                                // the hash field.
                                if (!aPrintData.mRksvEnabled) {
                                    if (aPrintData.mTSEEnabled) {
                                        TSEPrintReturn tseData = getTSESignature(logTag, epsTMPrintLine, epsTMPrintLine.mMaxCharacters, epsTMPrintLine.mQRCode);
                                        printer.addText("\n");
                                        if (tseData.mQRCode != null) {
                                            printer.addSymbol(tseData.mQRCode, 3, 10, 3, -1, -1);
                                        } else {
                                            for (String tseLine : tseData.mLines) {
                                                printer.addText(tseLine + "\n");
                                            }
                                        }
                                    }
                                } else {
                                    byte[] rksvData = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table
                                            , epsTMPrintLine.mTookenReqSQLCommand.hashField
                                            , epsTMPrintLine.mTookenReqSQLCommand.id);
                                    if (!epsTMPrintLine.mTookenReqSQLCommand.dontWaitForSignature) {
                                        // poll for the signature until it arrives or the RKSV timeout passes
                                        int cnt = 0;
                                        long lastCheck = System.currentTimeMillis();
                                        while (((System.currentTimeMillis() < (lastCheck + mRKSVPrintConnectTimeout))) && (rksvData == null)) {
                                            rksvData = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table
                                                    , epsTMPrintLine.mTookenReqSQLCommand.hashField
                                                    , epsTMPrintLine.mTookenReqSQLCommand.id);
                                            try {
                                                // Polling every 50 ms against the default 3000 ms
                                                // limit gives roughly 60 queries. An interrupted
                                                // sleep is ignored and polling continues until the
                                                // deadline.
                                                Thread.sleep(50);
                                                cnt++;
                                            } catch (InterruptedException ex) {
                                            }
                                        }
                                        LogD(logTag, "RKSV waiting time: " + (System.currentTimeMillis() - lastCheck) + "ms");
                                        if (rksvData == null) {
                                            printer.addText("Sicherheitseinrichtung ausgefallen\n");
                                            LogD("PrintService", "RKSV Timeout, cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                        } else {
                                            RKSVDepData rksvDepData = (RKSVDepData) Support.deserializearray(rksvData);
                                            // A non-zero device status prints the fallback text,
                                            // but the certificate number or QR code is still
                                            // printed after it.
                                            if (rksvDepData.mStatus != 0) {
                                                printer.addText("Sicherheitseinrichtung ausgefallen\n");
                                            }
                                            // useCertNumber prints the certificate number as text
                                            // in place of the QR code.
                                            if (epsTMPrintLine.mTookenReqSQLCommand.useCertNumber) {
                                                if (rksvDepData.mCertNumber != null)
                                                    printer.addText(rksvDepData.mCertNumber + "\n");
                                            } else {
                                                try {

                                                    printer.addSymbol(RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(rksvDepData.mSignedJWSCompactRep), 3, 10, mRKSVQRCodeSize + 3, -1, -1);
                                                } catch (Epos2Exception eSymbolEx) {
                                                    printer.addText("Sicherheitseinrichtung ausgefallen\n");
                                                    DeviceHelper.logException(eSymbolEx);
                                                } catch (Exception eSymbolEx) {
                                                    printer.addText("Sicherheitseinrichtung ausgefallen\n");
                                                    DeviceHelper.logException(eSymbolEx);
                                                }
                                            }
                                            LogD("PrintService", "RKSV cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (tokenId != 0) {
                        LogD(logTag, "PRINT LINE: " + epsTMPrintLine.mLineText + " " + tokenId + "\n");
                    } else {
                        LogD(logTag, "PRINT LINE: " + epsTMPrintLine.mLineText);
                    }
                }
            } catch (Epos2Exception eEps2Ex) {
                // Any failure while building the buffer happens before connecting, so no lock is
                // held yet and the buffer is cleared before returning 0.
                int eps2error = eEps2Ex.getErrorStatus();
                LogD(logTag, "BUFFERING PROCESS, Printer Epos2Exception, Printer ErrorStatus: " + getEposExceptionText(eps2error));
                printer.clearCommandBuffer();
                return 0;
            } catch (Exception pEx) {
                LogD(logTag, "BUFFERING PROCESS, Printer Exception!");
                DeviceHelper.logException(pEx);
                printer.clearCommandBuffer();
                return 0;
            }

            if (ret == 1) {
                PrinterStatusInfo status;
                boolean justConnected = false;

                // Fast connect mode first asks the cached printer for its status. Only when it
                // reports both connected and online is connect skipped. If getStatus throws,
                // status stays null and a normal connect follows.
                if (mPrintFastConnectMode) {
                    try {
                        LogD(logTag, "FAST CONNECT MODE");
                        LogD(logTag, "GET STATUS");
                        status = printer.getStatus();
                        try {
                            if (status.getConnection() == Printer.TRUE && status.getOnline() == Printer.TRUE) {
                                LogD(logTag, "JUST CONNECTED");
                                justConnected = true;
                            } else {
                                LogD(logTag, "NOT CONNECTED");
                            }
                        } catch (Exception connectException) {
                        }
                    } catch (Exception getStatusException) {
                        status = null;
                    }
                } else {
                    status = null;
                }

                if (!justConnected) {
                    LogD(logTag, "CONNECT PRINTER, time: " + (System.currentTimeMillis() - start) + "ms");
                    try {
                        if (mPrintConnectTimeout == 0) {
                            LogD(logTag, "Wrong printServiceConnectTimeout >= To Default");
                            mPrintConnectTimeout = 15000;
                        }
                        String mPrinterConnectionMode = "";
                        // Modes other than 0, 1 and 2 leave the prefix empty, which gives a target
                        // of ":" followed by the address.
                        switch (aPrintData.mConnectionMode) {
                            case 0:
                                mPrinterConnectionMode = "TCP";
                                break;
                            case 1:
                                mPrinterConnectionMode = "USB";
                                break;
                            case 2:
                                mPrinterConnectionMode = "BT";
                                break;
                        }

                        // From this point on, the connection lock is released on every return
                        // path, including when acquiring it fails.
                        if (!aquireEpsConnectionLock(mPrintStatusTimeout)) {
                            // failed
                            releaseEpsConnectionLock();
                            return 0;
                        }
                        printer.connect(mPrinterConnectionMode+":"+aPrintData.mIpAddr, mPrintConnectTimeout);
                    } catch (Epos2Exception eEps2Ex) {
                        int eps2error = eEps2Ex.getErrorStatus();
                        LogD(logTag, "CONNECT PROCESS, Printer Epos2Exception, Printer ErrorStatus: " + getEposExceptionText(eps2error));
                        printer.clearCommandBuffer();
                        printer.setReceiveEventListener(null);
                        try {
                            printer.disconnect();
                        } catch (Epos2Exception eEps2Ex2) {
                            int eps2error2 = eEps2Ex2.getErrorStatus();
                            Logger2.logEposError(new StringBuilder("CONNECT PROCESS(DISCONNECT), Printer Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(eps2error2), PrintService.this, logTag);
                        } catch (Exception pEx2) {
                            LogD(logTag, "CONNECT PROCESS(DISCONNECT), Printer Exception!");
                        }
                        int result = (ret == 2) ? ret : 0;
                        releaseEpsConnectionLock();
                        return result;
                    } catch (Exception pEx) {
                        LogD(logTag, "CONNECT PROCESS, Printer Exception!");
                        releaseEpsConnectionLock();
                        DeviceHelper.logException(pEx);
                        printer.clearCommandBuffer();
                        printer.setReceiveEventListener(null);
                        return 0;
                    }
                }

                try {
                    LogD(logTag, "BEGIN TRANSACTION, time: " + (System.currentTimeMillis() - start) + "ms");
                    printer.beginTransaction();
                } catch (Epos2Exception eEps2Ex) {
                    int eps2error = eEps2Ex.getErrorStatus();
                    Logger2.logEposError(new StringBuilder("BEGIN TRANSACTION PROCESS, Printer Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(eps2error), PrintService.this, logTag);
                    try {
                        // After a failed transaction start, the cached Printer is dropped, so the
                        // next call builds a new one.
                        printer.disconnect();
                        mPrinter.remove(aPrintData.mIpAddr);
                    } catch (Epos2Exception eEps2Ex2) {
                        int eps2error2 = eEps2Ex2.getErrorStatus();
                        Logger2.logEposError(new StringBuilder("BEGIN TRANSACTION PROCESS(DISCONNECT), Printer Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(eps2error2), PrintService.this, logTag);
                    } catch (Exception pEx2) {
                        LogD(logTag, "CONNECT PROCESS(DISCONNECT), Printer Exception!");
                    }
                    int result = (ret == 2) ? ret : 0;
                    releaseEpsConnectionLock();
                    return result;
                } catch (Exception pEx) {
                    LogD(logTag, "BEGIN TRANSACTION PROCESS, Printer Exception!");
                    DeviceHelper.logException(pEx);
                    return 0;
                }

                try {
                    // The status from the fast-mode check is reused only when that check found the
                    // printer connected. Otherwise it is read again after connecting.
                    if ((!justConnected) || (status == null)) {
                        LogD(logTag, "GET STATUS");
                        status = printer.getStatus();
                    }
                    if (sound) {
                        LogD(logTag, "SOUND SET");
                        printer.addSound(-2, -2, -2);
                    }
                    if (drawerType != -1) {
                        // The pulse is added only when the reported drawer state equals
                        // Printer.FALSE.
                        boolean drawerOpen = status.getDrawer() == Printer.FALSE;
                        LogD(logTag, "DRAWER STATUS: " + drawerOpen);
                        if (drawerOpen) {
                            LogD(logTag, "DRAWER SET");
                            printer.addPulse(drawerType, -2);
                        }
                    }
                    // When the printer is not printable, the job fails with 0, and the connection
                    // and cache entry are dropped.
                    if (isPrintable(status)) {
                        LogD(logTag, "SEND DATA, Status: " + makeErrorMessage(status) + ", time: " + ((System.currentTimeMillis() - start)) + "ms");
                        if (mPrintConnectTimeout == 0) {
                            LogD(logTag, "Wrong printServiceConnectTimeout >= To Default");
                            mPrintConnectTimeout = 15000;
                        }
                        // sendData uses the connect timeout, which defaults to 15000 ms when 0.
                        printer.sendData(mPrintConnectTimeout);
                        mPrintingBusy.set(1);
                    } else {
                        LogD(logTag, "SEND DATA OFFLINE, Status: " + makeErrorMessage(status));
                        try {
                            printer.disconnect();
                            mPrinter.remove(aPrintData.mIpAddr);
                        } catch (Epos2Exception eEps2Ex2) {
                            int eps2error2 = eEps2Ex2.getErrorStatus();
                            LogD(logTag, "SEND PROCESS(DISCONNECT), Printer Epos2Exception, Printer ErrorStatus: " + getEposExceptionText(eps2error2));
                        } catch (Exception pEx2) {
                            LogD(logTag, "CONNECT PROCESS(DISCONNECT), Printer Exception!");
                        }
                        releaseEpsConnectionLock();
                        return 0;
                    }
                } catch (Epos2Exception eEps2Ex) {
                    int eps2error = eEps2Ex.getErrorStatus();
                    LogD(logTag, "SEND PROCESS, Printer Epos2Exception, Printer ErrorStatus: " + getEposExceptionText(eps2error));
                    printer.clearCommandBuffer();
                    printer.setReceiveEventListener(null);
                    int result = (ret == 2) ? ret : 0;
                    releaseEpsConnectionLock();
                    return result;
                } catch (Exception pEx) {
                    LogD(logTag, "SEND PROCESS, Printer Exception!");
                    DeviceHelper.logException(pEx);
                    printer.clearCommandBuffer();
                    printer.setReceiveEventListener(null);
                    releaseEpsConnectionLock();
                    return 0;
                }

                try {
                    LogD(logTag, "END TRANSACTION");
                    // A failed endTransaction is only logged and does not change the result.
                    printer.endTransaction();
                } catch (Epos2Exception eEps2Ex) {
                    int eps2error = eEps2Ex.getErrorStatus();
                    Logger2.logEposError(new StringBuilder("END TRANSACTION PROCESS, Printer Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(eps2error), PrintService.this, logTag);
                } catch (Exception pEx) {
                    LogD(logTag, "END TRANSACTION PROCESS, Printer Exception!");
                    DeviceHelper.logException(pEx);
                }

                // wait until the receive listener reports the print result or the status timeout passes
                long waitStart = System.currentTimeMillis();
                int cnt = 0;
                // This polls every 100 ms, so the 30000 ms default allows about 300 checks.
                while (mPrintingBusy.get() == 1 && System.currentTimeMillis() - waitStart < mPrintStatusTimeout) {
                    try {
                        Thread.sleep(100);
                        cnt++;
                    } catch (InterruptedException ex) {
                    }
                }
                // When the loop times out with the flag still at 1, ret stays 1 and the job is
                // counted as printed.
                if (mPrintingBusy.get() == 2) {
                    ret = 0;
                } else if (mPrintingBusy.get() == 1) {
                    LogD(logTag, "Print ReceiveListener => timeout exceeded, count: " + cnt);
                } else {
                    LogD(logTag, "Print ReceiveListener => fine, count: " + cnt);
                }
                // The flag is reset so that the next job on this task starts from idle.
                mPrintingBusy.set(0);

                // Fast connect mode keeps both the connection and the cache entry for the next job
                // on the same address.
                if (!mPrintFastConnectMode) {
                    try {
                        LogD(logTag, "DISCONNECT");
                        printer.disconnect();
                        mPrinter.remove(aPrintData.mIpAddr);
                    } catch (Epos2Exception eEps2Ex) {
                        int eps2error = eEps2Ex.getErrorStatus();
                        Logger2.logEposError(new StringBuilder("DISCONNECT PROCESS, Printer Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(eps2error), PrintService.this, logTag);
                    } catch (Exception pEx) {
                        LogD(logTag, "CONNECT PROCESS(DISCONNECT), Printer Exception!");
                    }
                } else {
                    LogD(logTag, "OMITTING DISCONNECT");
                }
            }
            // Every path that reaches here, including ret 0 from a missing SQL listener, clears
            // the buffer and detaches the listener, so the next job does not inherit buffered
            // commands.
            try {
                printer.clearCommandBuffer();
                printer.setReceiveEventListener(null);
            } catch (Exception eEps2Ex) {
                LogD(logTag, "CLEAR BUFFER, Printer Exception!");
            }
            boolean keepConnection = mPrintFastConnectMode;
            releaseEpsConnectionLock();

            long end = System.currentTimeMillis();
            switch (ret) {
                case 0:
                    LogD(logTag, "Printer STATUS ERROR, Bon Type: " + aPrintData.mType + ", Durration: " + (end - start) + "ms, ret: " + ret);
                    break;
                case 1:
                    LogD(logTag, "Printer STATUS OK, Bon Type: " + aPrintData.mType + ", Durration: " + (end - start) + "ms, ret: " + ret);
                    sendNotification(aId, aPrintData.mType, tokenId);
                    break;
                case 2:
                    LogD(logTag, "Printer STATUS DISCARD, Bon Type: " + aPrintData.mType + ", Durration: " + (end - start) + "ms, ret: " + ret);
                    break;
            }
            return ret;
        }
    }
}
