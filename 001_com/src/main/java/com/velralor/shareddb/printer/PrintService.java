package com.velralor.shareddb.printer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import com.epson.epos2.linedisplay.LineDisplay;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.epson.epos2.printer.StatusChangeListener;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import app.log.AppLog;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PrintService extends Service {
    public static final String TAG = "PrintService";
    private Context mCtx;
    private static final int PRINTSERVICE_TASK_START_THROTTLE_TIME = 20; // in ms
    private static final int PRINTSERVICE_THROTTLE_TIME = 0;

    public static final int TSE_WATING_TIME = 8000;
    public final static int PRINTSERVICE_MAX_LINES = 70;
    public final static int PRINTSERVICE_MAX_LINES_H10H14 = 30;

    private static final long PRINTSERVICE_ATTEMPTS = 8;
    private static final long PRINTSERVICE_ATTEMPTS_TIME = 100;
    public static final int PRINTSERVICE_MAX_ATTEMPTS = 1500;

    public static final String PRINTSERVICE_ADDR_TYPE_SEPARATOR = " ";
    public static final String PRINTSERVICE_ADDR_TYPE_EXTRA = "PRINTADDRTYPE";
    public static final String PRINTSERVICE_DATA_EXTRA = "PRINTDATA";
    public static final String PRINTSERVICE_RKSV_QQRSIZE_EXTRA = "RKSVQRSIZE";
    public static final String PRINTSERVICE_CLIENT_PRINT_EXTRA = "PRINTCLIENT";
    public static final String PRINTSERVICE_CONNECT_TIMEOUT = "PRINT_CONNECT_TIMEOUT";
    public static final String PRINTSERVICE_STATUS_TIMEOUT = "PRINT_STATUS_TIMEOUT";
    public static final String PRINTSERVICE_FAST_CONNECT_MODE = "PRINT_FAST_CONNECT_MODE";
    public static final String PRINTSERVICE_RKSV_CONNECT_TIMEOUT = "RKSV_PRINT_CONNECT_TIMEOUT";
    public static final String PRINTSERVICE_NOTIFICATION_ID = "printservice_notification_id";
    public static final String PRINTSERVICE_NOTIFICATION_TOKEN = "printservice_notification_token";
    public static final String PRINTSERVICE_NOTIFICATION_TYPE = "printservice_notification_type";
    public static final String PRINTSERVICE_NOTIFICATION = "printservice_notification";

    public static final String CIONTEK_FONT_FILE = "BBFontUnicode_1.bin";

    public final static int ESC_PRINTER_BUFFER_PAKET = 1024;
    private static final int EPS_MAX_CONNECT_RETRY = 0;

    private Semaphore mInsideEpsConnection;

    private static final boolean HHTP_DEBUG_SOAP = true;
    private static final String SOAP_NAMESPACE = "";
    private static final String SOAP_ACTION = "";

    private static final String XML_ROOT_PRINT_FISCAL_RECEIPT = "printerFiscalReceipt";
    private static final String XML_PRINT_REC_ITEM = "printRecItem";
    private static final String XML_ATTR_ADJ_TYPE = "adjustmentType";
    private static final String XML_ATTR_ADJ_AMOUNT = "amount";
    private static final String XML_PRINT_REC_ITEM_ADJUSTMENT = "printRecItemAdjustment";
    private static final String XML_PRINT_REC_REFUND = "printRecRefund";
    private static final String XML_ATTR_QUANTITY = "quantity";
    private static final String XML_ATTR_FONT = "Font";
    private static final String XML_ATTR_DEPARTMENT = "department";
    private static final String XML_ATTR_TEXT = "Text";
    private static final String XML_ATTR_PRICE = "unitPrice";
    private static final String XML_PRINT_REC_TOTAL = "printRecTotal";
    private static final String XML_ATTR_PAYMENT_TYPE = "paymentType";
    private static final String XML_ATTR_PAYMENT = "payment";
    private static final String XML_ATTR_JUSTIFICATION = "justification";
    private static final String XML_PRINT_REC_MSG = "printRecMessage";
    private static final String XML_ATTR_MSG_TYPE = "messageType";
    private static final String XML_ATTR_OPR = "Ope";
    private static final String XML_ATTR_MSG = "message";
    private static final String XML_FISCAL_RECEIPT_BEGIN = "beginFiscalReceipt";
    private static final String XML_FISCAL_RECEIPT_END = "endFiscalReceipt";
    private static final String XML_ROOT_PRINTER_COMMAND = "printerCommand";
    private static final String XML_PRINT_NORMAL = "printNormal";
    private static final String XML_ATTR_DATA = "data";
    private static final String XML_PRINT_RESET = "resetPrinter";
    private static final String XML_PRINT_DIRECT_IO = "directIO";
    private static final String XML_ATTR_COMMAND = "command";
    private static final String XML_ATTR_DESCRIPTION = "description";
    private static final String XML_ATTR_COMMAND_BUZZER = "1145";
    private static final String XML_ROOT_PRINT_NON_FISCAL_RECEIPT = "printerNonFiscal";
    private static final String XML_NON_FISCAL_RECEIPT_BEGIN = "beginNonFiscal";
    private static final String XML_NON_FISCAL_RECEIPT_END = "endNonFiscal";

    private static final String XML_RESP_ATTR_SUCCESS = "success";
    private static final String XML_RESP_ATTR_CODE = "code";
    private static final String XML_RESP_ATTR_STATUS = "status";
    private static final String XML_RESP_PRY_PRINTERSTATUS = "printerStatus";
    private static final String XML_RESP_PRY_ELEMENTLIST = "elementList";
    private static final String XML_RESP_PRY_LASTCOMMAND = "lastCommand";
    private static final String XML_RESP_PRY_FISCAL_RECEIPT_NUMBER = "fiscalReceiptNumber";
    private static final String XML_RESP_PRY_FISCAL_RECEIPT_DATE = "fiscalReceiptDate";
    private static final String XML_RESP_PRY_FISCAL_RECEIPT_TIME = "fiscalReceiptTime";
    private static final String XML_RESP_PRY_FISCAL_RECEIPT_AMOUNT = "fiscalReceiptAmount";
    private static final String XML_RESP_PRY_DELIMETER = ",";
    private static final String XML_RESP_CODE_CONFIGURATION_FILE_ERROR = "CONFIGURATION FILE ERROR";
    private static final String XML_RESP_CODE_INVALID_XML_COMMAND = "INVALID XML COMMAND";
    private static final String XML_RESP_CODE_INCOMPLETE_FILE = "INCOMPLETE FILE";
    private static final String XML_RESP_CODE_NO_DATA = "NO DATA";
    private static final String XML_RESP_CODE_PARSER_ERROR = "PARSER ERROR";
    private static final String XML_RESP_CODE_PRINTER_ERROR = "PRINTER ERROR";
    private static final String XML_RESP_CODE_NO_RAM = "NO RAM";
    private static final String XML_RESP_CODE_LAN_TIME_OUT = "LAN TIME OUT";
    private static final String XML_RESP_CODE_LAN_ERROR = "LAN ERROR";
    private static final String XML_RESP_CODE_EPTR_REC_EMPTY = "EPTR REC EMPTY";
    private static final String XML_RESP_CODE_FP_NO_ANSWER    = "FP NO ANSWER";

    public static final int STATE_ERR = 0;
    public static final int STATE_OK = 1;
    public static final int STATE_ERR_DISCARD = 2;

    private DispatcherSQLCommandListener mSqlListener;

    private int mRKSVQRCodeSize;
    private boolean mClientPrint;
    private int mRKSVPrintConnectTimeout = 3000;
    private int mPrintConnectTimeout;
    private int mPrintStatusTimeout;
    private boolean mPrintFastConnectMode;
    private Map<String, Object> mPrinter;
    private Map<String, LineDisplay> mLineDisplay;

    private AtomicBoolean mRun = new AtomicBoolean(false);
    private PrintThreadExecuter mExecuter = new PrintThreadExecuter();

    // Stops the service when a message arrives
    private Handler mServiceStopHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // stopSelf is wrapped so that a failure is only logged and never thrown back into the
            // handler's message loop.
            try {
                stopSelf();
            } catch (Exception e) {
                AppLog.logException(null, e);
            }
        }
    };

    public final void LogD(String detail1, String detail2) {
        AppLog.debug(detail1, detail2);
    }

    public class CAddressType{
        public String mAddress;
        public int mType;

        public CAddressType(String dispConnectStr){
            int pos = dispConnectStr.indexOf(PRINTSERVICE_ADDR_TYPE_SEPARATOR);
            // A null string, a missing space (indexOf gives -1) or a non-numeric type all throw
            // here, and the catch then leaves mAddress null and mType 0.
            try{
                mAddress = dispConnectStr.substring(0, pos);
                mType = Integer.valueOf(dispConnectStr.substring(pos + 1, dispConnectStr.length()));
            } catch (Exception ex){
                mAddress = null;
                mType = 0;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means there is nothing to queue, so the service asks not to be restarted
        // for this start.
        if (intent == null) {
            LogD(TAG, "onStartCommand() intent == NULL");
            return START_NOT_STICKY;
        }
        LogD(TAG, "onStartCommand() intent: " + intent + " flags: " + flags + " startId: " + startId);
        // The application context is kept rather than the service itself, so it stays valid beyond
        // this service's lifetime.
        mCtx = getApplicationContext();

        // Both maps are created only once and then kept across start commands.
        if(null == mPrinter){
            mPrinter = new HashMap<>();
        }
        if(null == mLineDisplay){
            mLineDisplay = new HashMap<>();
        }
        CAddressType printerCommand = null;
        if(null != intent.getExtras()){
            byte[] sqlData = intent.getExtras().getByteArray(PRINTSERVICE_DATA_EXTRA);
            String addressType = intent.getExtras().getString(PRINTSERVICE_ADDR_TYPE_EXTRA);
            // Every start command overwrites these settings. Keys missing from the extras reset
            // them to false or 0 rather than keeping earlier values.
            mClientPrint = intent.getExtras().getBoolean(PRINTSERVICE_CLIENT_PRINT_EXTRA);
            mRKSVQRCodeSize = intent.getExtras().getInt(PRINTSERVICE_RKSV_QQRSIZE_EXTRA);
            mPrintConnectTimeout = intent.getExtras().getInt(PRINTSERVICE_CONNECT_TIMEOUT);
            mPrintStatusTimeout = intent.getExtras().getInt(PRINTSERVICE_STATUS_TIMEOUT);
            mPrintFastConnectMode = intent.getExtras().getBoolean(PRINTSERVICE_FAST_CONNECT_MODE);
            // A missing extra reads as 0, so the RKSV connect timeout is then 1000 ms. Otherwise
            // it is always one second longer than the value passed.
            mRKSVPrintConnectTimeout = intent.getExtras().getInt(PRINTSERVICE_RKSV_CONNECT_TIMEOUT) + 1000;
            printerCommand = new CAddressType(addressType);
            if(null != sqlData){
                // Type 7 replaces the queued entry for this address instead of appending a new
                // one. Every other type adds to the printer queue.
                if(printerCommand.mType == 7){
                    ServiceStatesDBOpenHelper.getinstance(mCtx).replacePrinterQueue(printerCommand.mAddress, printerCommand.mType, 2, sqlData);
                }else{
                    ServiceStatesDBOpenHelper.getinstance(mCtx).writePrinterQueue(printerCommand.mAddress, printerCommand.mType, sqlData);
                }
            }else{
                mPrinter.clear();
                mLineDisplay.clear();
            }
        }

        try {
            mRun.set(true);
            PrintTask _priner = new PrintTask();
            // The address is registered with the executor before the task is submitted, and the
            // task receives the same address as its parameter.
            mExecuter.newEntry(printerCommand.mAddress);
            // Pauses the calling thread for 20 ms between registering and submitting. An
            // interruption only cuts the pause short and is ignored.
            try {
                Thread.sleep(PRINTSERVICE_TASK_START_THROTTLE_TIME);
            } catch (InterruptedException ie) {
            }
            _priner.executeOnExecutor(mExecuter, printerCommand.mAddress);
        } catch (Exception e) {
            AppLog.logException(null, e);
        }
        // Returned on every path that gets past the null-intent check, even when queuing or
        // starting the task failed. A restart by the system delivers a null intent, which is
        // handled above.
        return START_STICKY;
    }

    // Binding is not supported.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Background job for one printer address, always run on mExecuter. It holds its own busy flags
     * and the Epson and BXP callbacks.
     */
    public class PrintTask extends AsyncTask<String, Void, Void> {
        private AtomicBoolean running = new AtomicBoolean(true);

        private AtomicBoolean mDisplayBusy = new AtomicBoolean(false);
        /**
         * Written only by mPrinterReceiveListener: set to 0 when a print job reports code 0, and
         * to 2 for any other code.
         */
        private AtomicInteger mPrintingBusy = new AtomicInteger(0); // 0 is Ready, 2 is Error

        //BXP
        private BXPrintHandler bxPrintHandler = new BXPrintHandler(false);

        ReceiveListener mPrinterReceiveListener = new ReceiveListener() {
            @Override
            public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
                // Code 0 is the only value treated as success. Any other code marks the printer as
                // errored, and the status is logged either way.
                if(code == 0){
                    LogD(TAG, "Print ReceiveListener SUCCESS, Code: " + code + ", status: " + PrintTask.this.makeErrorMessage(status) + ", Print Job ID: " + printJobId);
                    mPrintingBusy.set(0);
                } else {
                    LogD(TAG, "Print ReceiveListener ERROR, Code: " + code + ", status: " + PrintTask.this.makeErrorMessage(status) + ", Print Job ID: " + printJobId);
                    mPrintingBusy.set(2);
                }
            }
        };

        StatusChangeListener mEventListener = new StatusChangeListener() {
            @Override
            public void onPtrStatusChange(final Printer printerObj, final int eventType) {
                LogD(TAG, "onPtrStatusChange, Printer: " + printerObj + ", Event: " + eventType);
            }
        };

        com.epson.epos2.linedisplay.ReceiveListener mDisplayReceiveListener = new com.epson.epos2.linedisplay.ReceiveListener() {
            @Override
            public void onDispReceive(final LineDisplay displObj, final int code) {
                if(code == 0){
                    LogD(TAG, "Display ReceiveListener SUCCESS, Code: " + code);
                } else {
                    LogD(TAG, "Display ReceiveListener ERROR, Code: " + code);
                }
                // Cleared whatever the result code is, so a failed display job still frees the
                // display for the next one.
                mDisplayBusy.set(false);
            }
        };

        /**
         * Private, but the enclosing service can still create tasks, as it does in onStartCommand.
         */
        private PrintTask() {
        }
    }

}
