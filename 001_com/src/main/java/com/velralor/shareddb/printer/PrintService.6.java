package com.velralor.shareddb.printer;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import app.log.AppLog;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.support.ServiceSupporter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**************************************************************************************
 * Service
 **************************************************************************************/

public class PrintService extends Service {

    private Context mCtx;

    private DispatcherSQLCommandListener mSqlListener;


    /**************************************************************************************
     * Print Tasks
     **************************************************************************************/

    public class PrintTask extends AsyncTask<String, Void, Void> {


        /**
         * Builds and sends one fiscal receipt job. Returns 1 when the printer answered and the
         * fiscal data was handled, 2 when the receipt was sent but the fiscal data was absent or
         * unusable, or when the token lookup threw before anything was sent, and 0 on a transport
         * error or an incomplete reply.
         */
        private int EpsFPPrintFiscalReceipt(String url, EpsFPDataFiscalReceipt epsFPDataFiscalReceipt) {
            int result = 0;
            SoapObject beginNode;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            int i;
            List<EpsFPFiscalReceiptPayment> epsFPFiscalReceiptPaymentList;
            List<EpsFPDataNonFiscal.EpsFPNonFiscalPrintLine> epsFPNonFiscalPrintLineList;
            SoapObject printerFiscalReceipt = new SoapObject("", "printerFiscalReceipt");

            i = 1;
            epsFPNonFiscalPrintLineList = epsFPDataFiscalReceipt.mNonFiscalPrintLinesBefore;
            for (EpsFPDataNonFiscal.EpsFPNonFiscalPrintLine epsFPNonFiscalPrintLine : epsFPNonFiscalPrintLineList) {
                SoapObject printRecMessage = new SoapObject("", "printRecMessage");
                printRecMessage.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
                printRecMessage.addAttribute("messageType", 1);
                printRecMessage.addAttribute("index", i); i++;
                printRecMessage.addAttribute("Font", epsFPNonFiscalPrintLine.mFont);
                printRecMessage.addAttribute("message", epsFPNonFiscalPrintLine.mText);
                printerFiscalReceipt.addSoapObject(printRecMessage);
                // The index starts at 1 and is bumped before this check, so at most 8 header lines
                // are sent (indices 1 to 8) and the rest are dropped. The token line below reuses
                // the next free index, so it is at most 9.
                if (i >= 9) {
                    break;
                }
            }

            // The token line is sent only when the token, the SQL listener and its text are all
            // set; otherwise the receipt prints without it.
            if (epsFPDataFiscalReceipt.mPrintRemoteSQLToken != null && mSqlListener != null && epsFPDataFiscalReceipt.mPrintRemoteSQLToken.text != null) {

                try {
                    long fiscalToken = mSqlListener.SQLQueryLong(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.table, epsFPDataFiscalReceipt.mPrintRemoteSQLToken.sequenceField, epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id);
                    // A zero sequence value deletes the token's record and printing goes on
                    // without a token line.
                    if (fiscalToken != 0) {
                        LogD("PrintService", "Token Request, Table: " + epsFPDataFiscalReceipt.mPrintRemoteSQLToken.table + ", ID: " + epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id + ", Token: " + fiscalToken);
                        SoapObject printRecMessage = new SoapObject("", "printRecMessage");
                        printRecMessage.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
                        printRecMessage.addAttribute("messageType", 1);
                        printRecMessage.addAttribute("index", i);
                        printRecMessage.addAttribute("Font", epsFPDataFiscalReceipt.mPrintRemoteSQLToken.font);
                        printRecMessage.addAttribute("message", epsFPDataFiscalReceipt.mPrintRemoteSQLToken.text + String.valueOf(fiscalToken));
                        printerFiscalReceipt.addSoapObject(printRecMessage);
                    }
                    else {

                        try {
                            SharedSQLiteDatabase db = ServiceSupporter.getinstance(mCtx).getdatabasehelper().getWritableDatabase();
                            db.delete(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.table, "_id=?", new String[]{String.valueOf(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id)});
                            LogD("PrintService", "Token Error, delete record id: " + epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id);
                        }
                        catch (Exception e2) {
                            LogD("PrintService", "Token Error, delete record ERROR id: " + epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id);
                        }
                    }
                }
                catch (Exception e) {
                    LogD("PrintService", "Token Error, update record ERROR id: " + epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id);
                    // The job is abandoned here before any request is sent, so no receipt is
                    // printed.
                    return (2);
                }
            }

            // The order is header messages, token line, begin, items, payments, trailer messages,
            // end. Header lines are placed ahead of beginFiscalReceipt on purpose.
            beginNode = new SoapObject("", "beginFiscalReceipt");
            beginNode.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
            printerFiscalReceipt.addSoapObject(beginNode);
            for (EpsFPDataFiscalReceipt.EpsFPFiscalReceiptPrintLine epsFPFiscalReceiptPrintLine : epsFPDataFiscalReceipt.mFiscalPrintLines) {
                // Only a strictly positive price is a sale. Zero and negative prices go out as
                // refunds with the absolute price, so a zero price becomes a refund of 0.
                if (epsFPFiscalReceiptPrintLine.mPrice > 0) {
                    SoapObject printRecItem = new SoapObject("", "printRecItem");
                    printRecItem.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
                    printRecItem.addAttribute("description", epsFPFiscalReceiptPrintLine.mText);
                    printRecItem.addAttribute("quantity", epsFPFiscalReceiptPrintLine.mQuantity);
                    printRecItem.addAttribute("unitPrice", epsFPFiscalReceiptPrintLine.mPrice);
                    printerFiscalReceipt.addSoapObject(printRecItem);
                    EpsFPDataFiscalReceipt.EpsFPFiscalAdjustmentPrintLine epsFPFiscalAdjustmentPrintLine = epsFPFiscalReceiptPrintLine.mAdjustment;
                    if (epsFPFiscalAdjustmentPrintLine != null) {
                        SoapObject printRecItemAdjustment = new SoapObject("", "printRecItemAdjustment");
                        printRecItemAdjustment.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
                        printRecItemAdjustment.addAttribute("description", epsFPFiscalAdjustmentPrintLine.mText);
                        printRecItemAdjustment.addAttribute("adjustmentType", 0);
                        // The adjustment amount is per unit and is scaled by quantity here. For
                        // example, quantity 3 with amount 0.50 gives 1.50.
                        printRecItemAdjustment.addAttribute("amount", (epsFPFiscalReceiptPrintLine.mQuantity * epsFPFiscalAdjustmentPrintLine.mAmount));
                        printerFiscalReceipt.addSoapObject(printRecItemAdjustment);
                    }
                }
                else {
                    SoapObject printRecRefund = new SoapObject("", "printRecRefund");
                    printRecRefund.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
                    printRecRefund.addAttribute("description", epsFPFiscalReceiptPrintLine.mText);
                    printRecRefund.addAttribute("quantity", epsFPFiscalReceiptPrintLine.mQuantity);
                    printRecRefund.addAttribute("unitPrice", Math.abs(epsFPFiscalReceiptPrintLine.mPrice));
                    printerFiscalReceipt.addSoapObject(printRecRefund);
                }
            }

            epsFPFiscalReceiptPaymentList = epsFPDataFiscalReceipt.mPayment;
            for (EpsFPFiscalReceiptPayment epsFPFiscalReceiptPayment : epsFPFiscalReceiptPaymentList) {
                // Payments with a total of zero or less are left out of the request.
                if (epsFPFiscalReceiptPayment.mTotal > 0) {
                    SoapObject printRecTotal = new SoapObject("", "printRecTotal");
                    printRecTotal.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
                    printRecTotal.addAttribute("description", epsFPFiscalReceiptPayment.mText);
                    printRecTotal.addAttribute("payment", epsFPFiscalReceiptPayment.mTotal);
                    printRecTotal.addAttribute("paymentType", epsFPFiscalReceiptPayment.mType);
                    printRecTotal.addAttribute("index", epsFPFiscalReceiptPayment.mIndex);
                    printerFiscalReceipt.addSoapObject(printRecTotal);
                }
            }

            // Trailer indices restart at 1, independent of the header count.
            i = 1;
            epsFPNonFiscalPrintLineList = epsFPDataFiscalReceipt.mNonFiscalPrintLinesAfter;
            for (EpsFPDataNonFiscal.EpsFPNonFiscalPrintLine epsFPNonFiscalPrintLine : epsFPNonFiscalPrintLineList) {
                SoapObject printRecMessage = new SoapObject("", "printRecMessage");
                printRecMessage.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
                printRecMessage.addAttribute("messageType", 2);
                printRecMessage.addAttribute("index", i); i++;
                printRecMessage.addAttribute("Font", epsFPNonFiscalPrintLine.mFont);
                printRecMessage.addAttribute("message", epsFPNonFiscalPrintLine.mText);
                printerFiscalReceipt.addSoapObject(printRecMessage);
                // At most 99 trailer lines are sent (indices 1 to 99).
                if (i >= 100) {
                    break;
                }
            }

            SoapObject endNode = new SoapObject("", "endFiscalReceipt");
            endNode.addAttribute("Ope", epsFPDataFiscalReceipt.mOperator);
            printerFiscalReceipt.addSoapObject(endNode);

            envelope.setOutputSoapObject(printerFiscalReceipt);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
                // debug must be on for requestDump and responseDump to be filled for the logs
                // below.
                androidHttpTransport.debug = true;
                androidHttpTransport.call("", envelope);
                LogD("PrintService", "REQUEST:\n" + androidHttpTransport.requestDump);
                LogD("PrintService", "RESPONSE:\n" + androidHttpTransport.responseDump);
                Map<String, String> mapResponse = new HashMap<String, String>();
                result = parseResponse(envelope, mapResponse);
                // A reply accepted by parseResponse is still downgraded. It becomes 0 without
                // lastCommand or printerStatus, and 2 when any of the four fiscal fields is
                // missing.
                if (result == 1) {
                    String mlastCommand = mapResponse.get("lastCommand");
                    String mprinterStatus = mapResponse.get("printerStatus");
                    if (mlastCommand != null && mprinterStatus != null) {
                        String fiscalNumberStr = mapResponse.get("fiscalReceiptNumber");
                        String fiscalAmountStr = mapResponse.get("fiscalReceiptAmount");
                        String fiscalDateStr = mapResponse.get("fiscalReceiptDate");
                        String fiscalTimeStr = mapResponse.get("fiscalReceiptTime");
                        if (!(fiscalNumberStr == null || fiscalAmountStr == null || fiscalDateStr == null || fiscalTimeStr == null)) {
                            LogD("PrintService", "EpsFPPrintFiscalReceipt(), fiscalNumberStr: " + fiscalNumberStr + ", fiscalAmountStr: " + fiscalAmountStr + ", fiscalDateStr: " + fiscalDateStr + ", fiscalTimeStr: " + fiscalTimeStr);
                            Integer fiscalNumberInt = null;
                            try {
                                fiscalNumberInt = Integer.parseInt(fiscalNumberStr);
                            }
                            catch (NumberFormatException e) {
                                AppLog.logException(null, e);
                            }
                            Float fiscalAmountFloat = null;
                            try {
                                // The printer may report the amount with a comma as the decimal
                                // mark. For example, "12,50" is parsed as 12.5.
                                fiscalAmountFloat = Float.parseFloat(fiscalAmountStr.replace(",", "."));
                            }
                            catch (NumberFormatException e) {
                                AppLog.logException(null, e);
                            }
                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // A single-digit month, hour or minute is accepted on input, and the
                            // output is zero-padded to the database format.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/M/yyyy H:m");
                            Date date = new Date();
                            String fiscalDateTimeStr = null;
                            try {
                                fiscalDateTimeStr = outputFormat.format(inputFormat.parse(fiscalDateStr + " " + fiscalTimeStr));
                            }
                            catch (NumberFormatException e) {
                                AppLog.logException(null, e);
                            }
                            // From here the result stays 2 unless every parsed value and the token
                            // are present. So a printed receipt with no token reports 2.
                            result = 2;
                            if (!(fiscalNumberInt == null || fiscalAmountFloat == null || fiscalDateTimeStr == null || epsFPDataFiscalReceipt.mPrintRemoteSQLToken == null)) {

                                try {
                                    SharedDataBaseOpenHelper databasehelper = ServiceSupporter.getinstance(mCtx).getdatabasehelper();
                                    ContentValues params = new ContentValues();
                                    params.put(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.dateTimeField, fiscalDateTimeStr);
                                    params.put(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.numberField, fiscalNumberInt);
                                    params.put(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.fiscalAmountField, fiscalAmountFloat);
                                    SharedSQLiteDatabase db = databasehelper.getWritableDatabase();
                                    db.update(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.table, params, "_id=?", new String[]{String.valueOf(epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id)});
                                }
                                catch (Exception e) {
                                    LogD("PrintService", "Receipt Printer Status, update record ERROR id: " + epsFPDataFiscalReceipt.mPrintRemoteSQLToken.id);
                                }

                                // The result is 1 even when the database update above failed; that
                                // failure is only logged.
                                result = 1;

                            }
                        }
                        else {
                            result = 2;
                        }
                    }
                    else {
                        result = 0;
                    }
                }

            }
            catch (Exception e) {
                AppLog.logException(null, e);
                // Any exception while sending or parsing counts as a failed print.
                result = 0;
            }

            return (result);

        }

        /**
         * Sends one non-fiscal job. Returns the parseResponse result, or 0 on a transport error or
         * when lastCommand or printerStatus is missing from the reply.
         */
        private int EpsFPPrintNonFiscal(String url, EpsFPDataNonFiscal epsFPDataNonFiscal) {
            int result = 0;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            SoapObject printerNonFiscal = new SoapObject("", "printerNonFiscal");

            SoapObject beginNode = new SoapObject("", "beginNonFiscal");
            beginNode.addAttribute("Ope", epsFPDataNonFiscal.mOperator);
            printerNonFiscal.addSoapObject(beginNode);
            for (EpsFPDataNonFiscal.EpsFPNonFiscalPrintLine epsFPNonFiscalPrintLine : epsFPDataNonFiscal.mPrintLines) {
                SoapObject printNormal = new SoapObject("", "printNormal");
                printNormal.addAttribute("Ope", epsFPDataNonFiscal.mOperator);
                printNormal.addAttribute("Text", epsFPNonFiscalPrintLine.mText);
                printNormal.addAttribute("Font", epsFPNonFiscalPrintLine.mFont);
                printerNonFiscal.addSoapObject(printNormal);
            }
            // The buzzer command is added only when every value fits its fixed-width field: cycles
            // 1 to 99, length 0 to 999, frequency 20 to 9999. Otherwise the job prints silently.
            if (epsFPDataNonFiscal.mBuzzer != null && epsFPDataNonFiscal.mBuzzer.mCycles >= 1 && epsFPDataNonFiscal.mBuzzer.mCycles <= 99 && epsFPDataNonFiscal.mBuzzer.mLen >= 0 && epsFPDataNonFiscal.mBuzzer.mLen <= 999 && epsFPDataNonFiscal.mBuzzer.mFrequency >= 20 && epsFPDataNonFiscal.mBuzzer.mFrequency <= 9999) {
                SoapObject directIO = new SoapObject("", "directIO");
                try {
                    // The data is the operator, cycles, length and frequency, zero-padded to 2, 2,
                    // 3 and 4 digits. For example, operator 1, cycles 3, length 200 and frequency
                    // 1000 give "01032001000". The operator is not range-checked here.
                    String dataStr = String.format("%02d", epsFPDataNonFiscal.mOperator) + String.format("%02d", epsFPDataNonFiscal.mBuzzer.mCycles) + String.format("%03d", epsFPDataNonFiscal.mBuzzer.mLen) + String.format("%04d", epsFPDataNonFiscal.mBuzzer.mFrequency);
                    directIO.addAttribute("command", "1145");
                    directIO.addAttribute("data", dataStr);
                    // If formatting throws, only the buzzer is dropped and the text still prints.
                    printerNonFiscal.addSoapObject(directIO);
                }
                catch (Exception ignore) {
                }
            }
            // endNonFiscal always closes the job, whether or not the buzzer was added.
            SoapObject endNode = new SoapObject("", "endNonFiscal");
            endNode.addAttribute("Ope", epsFPDataNonFiscal.mOperator);
            printerNonFiscal.addSoapObject(endNode);

            envelope.setOutputSoapObject(printerNonFiscal);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("", envelope);
                LogD("PrintService", "REQUEST:\n" + androidHttpTransport.requestDump);
                LogD("PrintService", "RESPONSE:\n" + androidHttpTransport.responseDump);
                Map<String, String> mapResponse = new HashMap<String, String>();
                result = parseResponse(envelope, mapResponse);
                if (result == 1) {
                    String mlastCommand = mapResponse.get("lastCommand");
                    String mprinterStatus = mapResponse.get("printerStatus");
                    if (mlastCommand != null && mprinterStatus != null) {
                    }
                    else {
                        result = 0;
                    }
                }

            }
            catch (Exception e) {
                AppLog.logException(null, e);
            }

            return (result);

        }

        /**
         * Sends a resetPrinter command alone. It returns 1 only when the reply parses and carries
         * both lastCommand and printerStatus; otherwise it returns 0.
         */
        private int EpsFPPrinterReset(String url) {
            int result = 0;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            SoapObject printerNonFiscal = new SoapObject("", "printerCommand");

            printerNonFiscal.addSoapObject(new SoapObject("", "resetPrinter"));

            envelope.setOutputSoapObject(printerNonFiscal);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("", envelope);
                LogD("PrintService", "REQUEST:\n" + androidHttpTransport.requestDump);
                LogD("PrintService", "RESPONSE:\n" + androidHttpTransport.responseDump);
                Map<String, String> mapResponse = new HashMap<String, String>();
                result = parseResponse(envelope, mapResponse);
                if (result == 1) {
                    String mlastCommand = mapResponse.get("lastCommand");
                    String mprinterStatus = mapResponse.get("printerStatus");
                    if (mlastCommand != null && mprinterStatus != null) {
                    }
                    else {
                        result = 0;
                    }
                }

            }
            catch (Exception e) {
                AppLog.logException(null, e);
            }

            return (result);

        }

        /**
         * Dispatches one print job to the printer at mIpAddr.
         */
        private int EpsFPPrint(PrintData mPrintData) {
            // Starts at 1, so a type outside 0, 2 and 3 returns success without sending anything.
            int result = 1;

            EpsFPPrintData mEpsFPPrintData = mPrintData.mEpsFPData;
            // The printer is reached over plain HTTP at a fixed CGI path on the given address.
            String url = "http" + "://" + mPrintData.mIpAddr + "/cgi-bin/fpmate.cgi";
            // command types: 0 fiscal receipt, 2 non fiscal, 3 reset printer
            switch (mEpsFPPrintData.mType) {
                case 0:
                    result = EpsFPPrintFiscalReceipt(url, (EpsFPDataFiscalReceipt) mEpsFPPrintData.mData);
                    break;
                case 2:
                    result = EpsFPPrintNonFiscal(url, (EpsFPDataNonFiscal) mEpsFPPrintData.mData);
                    break;
                case 3:
                    result = EpsFPPrinterReset(url);
                    break;
            }
            return (result);
        }

    }
}
