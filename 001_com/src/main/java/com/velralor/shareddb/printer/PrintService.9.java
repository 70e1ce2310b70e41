package com.velralor.shareddb.printer;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.util.Iterator;

/**
 * Printer service. The print task builds the HTML for a receipt, adds signatures
 * and barcodes, and sends the job to the external print service.
 */
public class PrintService extends Service {

    /**
     * Upper bound in milliseconds for waiting on a stored RKSV signature.
     */
    private int mRKSVPrintConnectTimeout = 3000;



    /**
     * A value of 0 is replaced with a default when a job prints.
     */
    private int mPrintConnectTimeout;
    private int mPrintStatusTimeout;
    private int mRKSVQRCodeSize;

    /**
     * Required for token and signature lines. Without it those jobs end with ret 0.
     */
    private DispatcherSQLCommandListener mSqlListener;

    public class PrintTask extends AsyncTask<String, Void, Void> {


        /**
         * Builds the receipt HTML from data's lines and hands it to the external print service.
         * Returns 1 on success, 0 on error and 2 when the job is discarded. Only a result of 1
         * leads to a notification.
         */
        private int HTMLPrint(final PrintData data, final long id) {
            String html = "<html>\n" +
                    "<head>\n" +
                    "<style type=\"text/css\">\n" +
                    "@page {\n" +
                    "margin-left: 0.55cm;\n" +
                    "margin-right: 0.55cm;\n" +
                    "margin-top: 0.55cm;\n" +
                    "margin-bottom: 0px;\n" +
                    "}\n" +
                    "body {\n" +
                    "margin: 0;\n" +
                    "padding: 0;\n" +
                    "padding-top: 1em;\n" +
                    "}\n" +
                    ".container {\n" +
                    "display: inline-block;\n" +
                    "}\n" +
                    "pre {\n" +
                    "margin: 0;\n" +
                    "padding: 0;\n" +
                    "transform: scale(1, 1.35);\n" +
                    "transform-origin: 0 0;\n" +
                    "margin-bottom: 0.1cm;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<div class=\"container\">\n";

            final String TAG = "PrintService(" + id + ")";

            // Null data is an error and is rejected before any logging or timing.
            if (data == null) {
                return 0;
            }

            final long startTime0 = System.currentTimeMillis();

            LogD(TAG, "Printer on: " + data.mPrinterName + ", Adress: " + data.mIpAddr
                    + ", printServiceConnectTimeout: " + mPrintConnectTimeout
                    + ", printServiceStatusTimeout: " + mPrintStatusTimeout);

            // connection mode 3: dummy print, lines are only logged
            if (data.mConnectionMode == 3) {
                LogD(TAG, "DUMMY PRINT");

                for (final EpsTMPrintLine line : data.mEpsTMPrintLine) {
                    LogD(TAG, "DUMMY PRINT LINE: " + line.mLineText);
                }

                // Dummy mode returns before the switch below, so no notification is sent.
                return 1;
            }

            // A job with no lines counts as success, and no HTML is sent.
            if (data.mEpsTMPrintLine == null) {
                LogD(TAG, "Lines are Null");
                return 1;
            }

            // Only exactly 0 is replaced. The default is written into the field, so later jobs in
            // this service keep it.
            if (mPrintStatusTimeout == 0) {
                LogD(TAG, "Wrong printStatusTimeout >= To Default");
                mPrintStatusTimeout = 30000;
            }

            if (mPrintConnectTimeout == 0) {
                LogD(TAG, "Wrong printServiceConnectTimeout >= To Default");
                mPrintConnectTimeout = 15000;
            }

            int ret = 1;
            long token = 0;

            try {
                // Only these receipt types get a logo. Files are tried in this order and the first
                // one that exists is used.
                if (data.mType == 0
                        || data.mType == 13
                        || data.mType == 1
                        || data.mType == 12) {
                    File logo = new File(VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos" + File.separator + "logo.jpg");
                    if (logo.exists()) {
                        html += printPicture(logo, "jpeg");
                    } else {
                        logo = new File(VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos" + File.separator + "logo.png");
                        if (logo.exists()) {
                            html += printPicture(logo, "png");
                        } else {
                            logo = new File(VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos" + File.separator + "logo_octobox.jpg");
                            if (logo.exists()) {
                                html += printPicture(logo, "jpeg");
                            } else {
                                logo = new File(VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos" + File.separator + "logo_demo.jpg");
                                if (logo.exists()) {
                                    html += printPicture(logo, "jpeg");
                                }
                            }

                        }
                    }
                }

                // Formatting persists across lines. A line that leaves a field null keeps the
                // value from an earlier line, so bold text stays bold until some line sets
                // mTextBold to false.
                int font = 1;
                int align = 1;
                boolean isBold = false;
                int mLineWidth = 1;
                int mLineHeight = 1;

                for (EpsTMPrintLine line : data.mEpsTMPrintLine) {
                    if (line == null) {
                        continue;
                    }

                    // Feed lines are emitted before the line's text. A value of 3 gives three feed
                    // blocks, and zero or a negative value gives none.
                    if (line.mFeedLine != null) {
                        int lines = 0;
                        if (line.mFeedLine != null) {
                            lines = line.mFeedLine;
                        }

                        for (int i = 0; i < lines; i++) {
                            html += printFeedHTML();
                        }
                    }

                    if (line.mLineText != null) {
                        if (line.mFont != null) {
                            font = line.mFont;
                        }

                        if (line.mTextAlign != null) {
                            align = line.mTextAlign;
                        }

                        if (line.mTextBold != null) {
                            isBold = line.mTextBold;
                        }

                        if (line.mTextSize != null) {
                            mLineWidth = line.mTextSize.width;
                            mLineHeight = line.mTextSize.height;
                        }

                        // With no listener, the loop stops here with ret 0. The HTML built so far
                        // is still sent to the print service.
                        if (line.mTookenReqSQLCommand != null) {
                            if (mSqlListener == null) {
                                ret = 0;
                                break;
                            }

                            if (line.mTookenReqSQLCommand.sequenceField != null) {
                                token = mSqlListener.SQLQueryLong(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.sequenceField, line.mTookenReqSQLCommand.id);

                                // Type 8 accepts a zero token, so its line prints with " 0"
                                // appended instead of aborting the job.
                                if (token != 0 || data.mType == 8) {
                                    LogD(TAG, "Token Request, Table: " + line.mTookenReqSQLCommand.table + ", ID: " + line.mTookenReqSQLCommand.id + ", Token: " + token);
                                    // This writes the token into the line object itself, so the
                                    // change is still there in data after the call.
                                    line.mLineText = line.mLineText + " " + String.valueOf(token);
                                } else {
                                    if (mSqlListener.SQLQuery(line.mTookenReqSQLCommand.table, "_id", String.valueOf(line.mTookenReqSQLCommand.id)).getCount() > 0) {
                                        // Returning here skips both the print service and the
                                        // notification. A zero token for a record that exists is
                                        // an error (0). A record that no longer exists is a
                                        // discard (2).
                                        return 0;
                                    } else {
                                        return 2;
                                    }
                                }
                            }

                            if (line.mTookenReqSQLCommand.hashField != null) {
                                if (data.mRksvEnabled) {
                                    byte[] signature = mSqlListener.SQLQueryBlob(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.hashField, line.mTookenReqSQLCommand.id);
                                    if (line.mTookenReqSQLCommand.dontWaitForSignature == false) {
                                        int cnt = 0;
                                        long startWaitTime = System.currentTimeMillis();
                                        // poll until the signature is stored or the timeout is reached
                                        while (System.currentTimeMillis() < startWaitTime + mRKSVPrintConnectTimeout && signature == null) {
                                            signature = mSqlListener.SQLQueryBlob(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.hashField, line.mTookenReqSQLCommand.id);
                                            try {
                                                Thread.sleep(50);
                                                cnt++;
                                            } catch (InterruptedException e) {

                                            }
                                        }

                                        LogD(TAG, "RKSV waiting time: " + (System.currentTimeMillis() - startWaitTime) + "ms");

                                        if (signature != null) {
                                            // A nonzero status still lets the QR code or
                                            // certificate number print, with the failure text
                                            // placed above it.
                                            RKSVDepData d = (RKSVDepData) Support.deserializearray(signature);
                                            if (d.mStatus != 0) {
                                                html += printTextHTML("Sicherheitseinrichtung ausgefallen", 1, 1, false, 1, 1);
                                            }

                                            // Prints either the certificate number or the QR code,
                                            // never both.
                                            if (line.mTookenReqSQLCommand.useCertNumber) {
                                                if (d.mCertNumber != null) {
                                                    html += printTextHTML(d.mCertNumber, 1, 1, false, 1, 1);
                                                }
                                            } else {
                                                final String qrcodeRep = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(d.mSignedJWSCompactRep);
                                                html += printQRHTML(qrcodeRep, mRKSVQRCodeSize + 3);
                                            }

                                            LogD("PrintService", "RKSV cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                        } else {
                                            LogD("PrintService", "RKSV Timeout, cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                            html += printTextHTML("Sicherheitseinrichtung ausgefallen", 1, 1, false, 1, 1);
                                        }
                                    }
                                } else {
                                    if (data.mTSEEnabled) {
                                        // The feed always prints. The TSE QR code, when present,
                                        // replaces the text lines entirely.
                                        final TSEPrintReturn s = getTSESignature(TAG, line, line.mMaxCharacters, line.mQRCode);

                                        html += printFeedHTML();
                                        if (s.mQRCode != null) {
                                            html += printQRHTML(s.mQRCode, 4);
                                        } else {
                                            for (String tseline : s.mLines) {
                                                html += printTextHTML(tseline, line.mFont, 0, false, 1, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (line.mSymbolData != null) {
                            html += printQRHTML(line.mSymbolData, mRKSVQRCodeSize + 3);
                        }

                        if (line.mBarcodeData != null) {
                            CBarcode code = getBarcodeData(TAG, line.mBarcodeData);
                            if (code != null) {
                                html += printBarcodeHTML(code.mData);
                                html += printTextHTML(code.mData, 1, 1, false, 1, 1);
                            }
                        }

                        // An empty text line prints as a feed so the vertical gap is kept.
                        if (line.mLineText.length() == 0) {
                            html += printFeedHTML();
                        } else {
                            html += printTextHTML(line.mLineText, font, align, isBold, mLineWidth, mLineHeight);
                        }
                    }

                    // token is not reset per line, so after a token request every later line is
                    // logged with that value.
                    if (token != 0) {
                        LogD(TAG, "PRINT LINE: " + line.mLineText + " " + token);
                    } else {
                        LogD(TAG, "PRINT LINE: " + line.mLineText);
                    }
                }
            } catch (Exception e) {
                LogD(TAG, "PRINT PROCESS, Printer Exception: " + e);
                ret = 0;
            }


            html += "</div>\n" +
                    "</body>\n" +
                    "</html>";

            final String finalHtml = html;

            LogD(TAG,"HTML: " + finalHtml);

            // An explicit component is used so that only that external package's print service
            // receives the job.
            Intent printServiceIntent = new Intent();
            printServiceIntent.setComponent(new ComponentName(
                    "de.ccv.payment.printservice",
                    "de.ccv.payment.printservice.DirectPrintService"));

            final long startTime1 = System.currentTimeMillis();
            // A one-element array so the reply handler can store a value that this method polls.
            // null means no reply has arrived yet.
            final Integer[] mStatus = {null};

            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Messenger messenger = new Messenger(service);
                    final Message msg = Message.obtain(null, 1, 0, 0);
                    // onServiceConnected runs on the main thread, so this Handler uses the main
                    // looper. The reply is therefore not handled on the task thread that polls
                    // below.
                    msg.replyTo = new Messenger(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Bundle b = msg.getData();
                            // 666 marks a reply whose bundle has no "status" entry.
                            int status = b.getInt("status", 666);
                            Log.d(TAG, "status: " + status);
                            mStatus[0] = status;
                        }
                    });
                    Bundle b = new Bundle();
                    b.putString("html", finalHtml);
                    b.putBoolean("autoCrop", true);
                    b.putInt("grey", 50);
                    msg.setData(b);
                    try {
                        messenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {

                }
            };

            if (!bindService(printServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                unbindService(serviceConnection);
            }

            // wait for the status reply of the print service
            while (mStatus[0] == null && System.currentTimeMillis() - startTime1 < mPrintStatusTimeout) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {

                }
            }

            final int finalRet = ret;
            final long finalToken = token;

            final long endTime1 = System.currentTimeMillis();

            // Duration is measured from the start of HTMLPrint, so it includes building the HTML
            // and waiting for the status.
            switch (ret) {
                case 1:
                    LogD(TAG, "Printer STATUS OK, Bon Type: " + data.mType + ", Durration: " + (endTime1 - startTime0) + "ms, ret: " + ret);
                    sendNotification(id, data.mType, finalToken);
                    break;

                case 2:
                    LogD(TAG, "Printer STATUS DISCARD, Bon Type: " + data.mType + ", Durration: " + (endTime1 - startTime0) + "ms, ret: " + ret);
                    break;

                default:
                    LogD(TAG, "Printer STATUS ERROR, Bon Type: " + data.mType + ", Durration: " + (endTime1 - startTime0) + "ms, ret: " + ret);
            }

            return finalRet;
        }


        /**
         * Holds the result of getBarcodeData. Only mData is used for printing, as both the barcode
         * and its caption.
         */
        public class CBarcode {
            public int mType;
            public String mData;
            public String mName;

            public CBarcode(int type, String data, String name) {
                mType = type;
                mData = data;
                mName = name;
            }
        }
    }
}
