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
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import android.hardware.usb.UsbConstants;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import app.log.DeviceHelper;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;
import escpos.EscPosCodes;
import printer.PrinterController;
import android.graphics.Color;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velralor.shareddb.printer.ciontek.CiontekPrintHelper;
import java.io.IOException;
import java.util.Hashtable;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import com.datecs.api.printer.ProtocolAdapter;
import com.jackiepenghe.serialportlibrary.SerialPort;
import com.velralor.shareddb.printer.usb.UsbSerialInputStream;
import com.velralor.shareddb.printer.usb.UsbSerialOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import com.velralor.shareddb.printer.usb.USBHelper;
import java.net.InetSocketAddress;
import java.util.Locale;
import android.content.ContentValues;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.support.ServiceSupporter;
import java.text.SimpleDateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import com.epson.epos2.Epos2Exception;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import app.ipc.IpcHub;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import androidx.core.content.FileProvider;
import com.velralor.pos.ipc.PrinterItem;
import com.velralor.shareddb.R;
import com.velralor.shareddb.printer.apwlibrary.PDFWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import android.provider.BaseColumns;
import com.velralor.shareddb.printer.sunmi.SunmiPrintHelper;
import com.common.print.api.UsbThermalPrinter;
import com.common.print.error.TelpoException;
import android.os.Environment;
import com.velralor.shareddb.fiscal.tse.TSESignaturePrint;
import java.nio.BufferOverflowException;
import java.util.EnumMap;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import com.velralor.shareddb.databasehelper.ClientDispatcher;
import com.velralor.shareddb.databasehelper.ServerDispatcher;
import com.velralor.shareddb.smartorderservice.OrderUpService;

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

    public final void LogD(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    /**
     * Tells the app's screens that a job of this type is printed (IpcHub message
     * PRINTSERVICE_NOTIFICATION with id, type and token).
     */
    private void sendNotification(long id, int type, long token) {
        Bundle args = new Bundle();
        args.putLong(PRINTSERVICE_NOTIFICATION_ID, id);
        args.putInt(PRINTSERVICE_NOTIFICATION_TYPE, type);
        args.putLong(PRINTSERVICE_NOTIFICATION_TOKEN, token);
        IpcHub.INSTANCE.send(getApplicationContext(), PRINTSERVICE_NOTIFICATION, args);
    }

    private void removePrinterEntry(long id) {
        ServiceStatesDBOpenHelper.getinstance(mCtx).deletePrinterQueue(id);
    }

    /**
     * Puts a failed job behind the others; after PRINTSERVICE_MAX_ATTEMPTS tries it is dropped.
     */
    private void moveBackPrinterEntry(long id) {
        ServiceStatesDBOpenHelper.getinstance(mCtx).moveBackPrinterQueue(id, PRINTSERVICE_MAX_ATTEMPTS);
    }

    /**
     * Runs the print tasks of one printer address one after another on that address's own
     * thread; tasks of different addresses run side by side. newEntry names the address of the
     * next task handed to execute.
     */
    private class PrintThreadExecuter implements Executor {
        private final Map<String, ExecutorService> mThreads = new HashMap<>();
        private String mNextAddress;

        public synchronized void newEntry(String address) {
            mNextAddress = address;
        }

        @Override
        public synchronized void execute(Runnable command) {
            String key = mNextAddress == null ? "" : mNextAddress;
            ExecutorService thread = mThreads.get(key);
            if (thread == null) {
                thread = Executors.newSingleThreadExecutor();
                mThreads.put(key, thread);
            }
            thread.execute(command);
        }
    }

    /**
     * Writes the first aLength bytes of a buffer to a printer stream on its own thread, in
     * ESC_PRINTER_BUFFER_PAKET pieces. waitForFinished waits up to aTimeout ms (0: no limit) and
     * tells whether everything was written; aClose closes the stream afterwards.
     */
    private class SendStreamTask extends Thread {
        private final OutputStream mStream;
        private final byte[] mData;
        private final int mTimeout;
        private final int mLength;
        private final boolean mClose;
        private volatile boolean mSuccess = false;

        SendStreamTask(OutputStream aStream, ByteBuffer aBuffer, int aTimeout, int aLength, boolean aClose) {
            mStream = aStream;
            mData = aBuffer.array();
            mTimeout = aTimeout;
            mLength = aLength;
            mClose = aClose;
        }

        @Override
        public void run() {
            try {
                for (int off = 0; off < mLength; off += ESC_PRINTER_BUFFER_PAKET) {
                    mStream.write(mData, off, Math.min(ESC_PRINTER_BUFFER_PAKET, mLength - off));
                }
                mStream.flush();
                if (mClose) {
                    mStream.close();
                }
                mSuccess = true;
            } catch (Exception e) {
                LogD(TAG, "SendStreamTask error: " + e);
            }
        }

        public boolean waitForFinished() {
            try {
                join(mTimeout > 0 ? mTimeout : 0);
            } catch (InterruptedException e) {
                return false;
            }
            return !isAlive() && mSuccess;
        }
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
            mPrinter = Collections.synchronizedMap(new HashMap<String, Object>());
        }
        if(null == mLineDisplay){
            mLineDisplay = Collections.synchronizedMap(new HashMap<String, LineDisplay>());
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
            String address = (printerCommand != null) ? printerCommand.mAddress : null;
            // The address is registered with the executor before the task is submitted, and the
            // task receives the same address as its parameter.
            mExecuter.newEntry(address);
            // Pauses the calling thread for 20 ms between registering and submitting. An
            // interruption only cuts the pause short and is ignored.
            try {
                Thread.sleep(PRINTSERVICE_TASK_START_THROTTLE_TIME);
            } catch (InterruptedException ie) {
            }
            _priner.executeOnExecutor(mExecuter, address);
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
        private boolean mPDFNewPage = false;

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

		public class CBarcode
		{
			public CBarcode(int type, String data, String name)
			{
				mType = type;
				mData = data;
				mName = name;
			}

			public int mType;
			public String mData;
			public String mName;
		}

		/**
		 * Returns 0 on error, 1 when printed and 2 when discarded. Only 1 sends a notification,
		 * carrying the last token seen. A null printData returns 0.
		 */
		private int BXPrint(PrintData printData, long jobID)
		{
			PrinterController printerCtrl = null;
			final String tag = "PrintService("+jobID+")";
			long time = 0;;
			long tokenID = 0;
			int ret = 0;
			if(printData == null)
				return(0);

			time = System.currentTimeMillis();
			
			LogD(tag, "Printer on: "+printData.mPrinterName+", Adress: "+ printData.mIpAddr+", printServiceConnectTimeout: "+mPrintConnectTimeout+", printServiceStatusTimeout: "+mPrintStatusTimeout);

			// Mode 3 only logs the lines and reports success without connecting or sending a
			// notification.
			if (printData.mConnectionMode == 3)
			{
				// DUMMY Printer
				LogD(tag, "DUMMY PRINT");
				Iterator<EpsTMPrintLine> itrPrintLine = printData.mEpsTMPrintLine.iterator();
				while(itrPrintLine.hasNext())
				{
					EpsTMPrintLine epsTMPrintLine = itrPrintLine.next();
					LogD(tag, "DUMMY PRINT LINE: " + epsTMPrintLine.mLineText);
				}
				return (1);
			}
			else
			{
				// With no lines there is nothing to print. This counts as success, but no
				// notification is sent.
				if (printData.mEpsTMPrintLine == null)
				{
					LogD(tag, "Lines are Null");
					return (1);
				}
				// One controller is kept per address and reused by later jobs. A new one is bound
				// to this task's handler looper.
				if (!mPrinter.containsKey(printData.mIpAddr))
				{
					mPrinter.put(printData.mIpAddr, new PrinterController(mCtx, bxPrintHandler, bxPrintHandler.getLooper()));
				}
				printerCtrl = null;
				printerCtrl = (PrinterController) mPrinter.get(printData.mIpAddr);
				if (printerCtrl == null)
				{
					printerCtrl = new PrinterController(mCtx, bxPrintHandler, bxPrintHandler.getLooper());
					mPrinter.put(printData.mIpAddr, printerCtrl);
					LogD(tag, "REMEMBER PRINTER 2");
				}
			}				
			// Cleared before connecting so the wait below only sees a connect made by this
			// attempt.
			bxPrintHandler.setConnectStatus(false);
			switch (printData.mConnectionMode)
			{
			case 0:
			{
				LogD(tag, "PRINTER CONNECT TCP");
				// A zero timeout is replaced with the default, and the field keeps that value for
				// later jobs.
				if (mPrintConnectTimeout == 0)
				{
					LogD(tag, "Wrong printServiceConnectTimeout >= To Default");
					mPrintConnectTimeout = 15000; 
				}
				printerCtrl.connectNetwork(printData.mIpAddr, mPrintConnectTimeout);
				break;
			}
			case 1:
			{
				LogD(tag, "PRINTER CONNECT USB");
				UsbManager manager = (UsbManager) PrintService.this.getSystemService(Context.USB_SERVICE);
				HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
				while (deviceIterator.hasNext())
				{
					UsbDevice device = deviceIterator.next();
					// For USB, mIpAddr holds the device name. Only the first match is connected.
					if (device.getDeviceName().equals(printData.mIpAddr))
					{
						LogD(tag, "PRINTER CONNECT USB -> Device found");
						printerCtrl.connectUsb(device);
						break;
					}
				}
				break;
			}
			case 2:
				{
				LogD(tag, "PRINTER CONNECT BT");
				printerCtrl.connectBluetooth(printData.mIpAddr);
				break;
				}
			default:
				break;
			}

			// Same rule as the connect timeout: 0 becomes 30000 and stays that way.
			if (mPrintStatusTimeout == 0)
			{
				LogD(tag, "Wrong printStatusTimeout >= To Default");
				mPrintStatusTimeout = 30000;
			}
			long startWaitTime = System.currentTimeMillis();
			// Polls every 50 ms. With the 30000 ms default that is up to about 600 polls. If no
			// connect call was made (unknown mode, or no matching USB device), this waits out the
			// full timeout and ends in a connect error.
			while(!bxPrintHandler.getConnectStatus() && (System.currentTimeMillis() - startWaitTime < mPrintStatusTimeout)) {
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
				}
			}

			if(bxPrintHandler.getConnectStatus() == true)
			{
				// Wait until every requested token has been assigned
				if(printData.mControl == true &&
				   printData.mType != 8) {
					try {
						Iterator<EpsTMPrintLine> itrPrintLine = printData.mEpsTMPrintLine.iterator();
						while (itrPrintLine.hasNext())
						{
							EpsTMPrintLine epsTMPrintLine = itrPrintLine.next();
							if(epsTMPrintLine.mTookenReqSQLCommand != null &&
							   epsTMPrintLine.mTookenReqSQLCommand.sequenceField !=	null) {
								tokenID = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.sequenceField, epsTMPrintLine.mTookenReqSQLCommand.id);

								startWaitTime = System.currentTimeMillis();
								// Waits while the token is 0 or negative. Only exactly 0 aborts
								// afterwards, so a negative value still goes on to print. An
								// exception here is only logged, and printing goes on.
								while(tokenID <= 0 && System.currentTimeMillis() - startWaitTime < mPrintStatusTimeout) {
									
									tokenID = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.sequenceField, epsTMPrintLine.mTookenReqSQLCommand.id);
									
									try {
										Thread.sleep(50);
									}
									catch (InterruptedException e) {
									}
								}
								LogD(tag, "Token waiting time: "+((System.currentTimeMillis()) - startWaitTime)+"ms");
	
								if(tokenID == 0)
									return(0);
							}
						}
					}
					catch (Exception e)
					{
						LogD(tag, "Extra waiting for token: " + e);
					}
				}
				try
				{
					printerCtrl.feedPaper();
					if(printData.mLogoKey1 != 0)
					{
						printerCtrl.setDensity(printData.mLogoKey1);
					}
					
					// Only these receipt types get a logo. Files are tried in order (logo.jpg,
					// logo.png, logo_octobox.jpg, logo_demo.jpg), and the first one that exists is
					// printed. If none exists, no logo is printed.
					if (printData.mType == 0 ||
						printData.mType == 13 ||
						printData.mType == 1 ||
						printData.mType == 12) {
						String filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo.jpg";
						String path = null; 
							
						if(new File(filename).exists() == true) {
							path = filename;
						}
						else {
							filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo.png";
								
							if(new File(filename).exists() == true) {
								path = filename;
							}
							else {
								filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo_octobox.jpg";
								
								if(new File(filename).exists() == true) {
									path = filename;
								}
								else {
									filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo_demo.jpg";
									
									if(new File(filename).exists() == true) {
										path = filename;
									}
									else {
										path = null;
									}
								}
							}
						}
						
						if(path != null)
							printerCtrl.printBitmapFile(path);
					}

					// Set before the line loop. Any exception inside it turns the result into 0.
					ret = 1;
					Iterator<EpsTMPrintLine> itrPrintLine = printData.mEpsTMPrintLine.iterator();
					while (itrPrintLine.hasNext())
					{
						byte b[] = null;
						int align = 0;

						EpsTMPrintLine epsTMPrintLine = itrPrintLine.next();
						if(epsTMPrintLine.mFeedLine != null) {
							// Buffer sized exactly to mFeedLine, one LINE_FEED per requested line.
							ByteBuffer bb = ByteBuffer.allocate(epsTMPrintLine.mFeedLine.intValue());
							for(int x = 0; x < epsTMPrintLine.mFeedLine.intValue(); x++)
								bb.put(EscPosCodes.LINE_FEED);
							printerCtrl.service.write(bb.array(), false);
						}
						if(epsTMPrintLine.mLineText != null) {
							int ul = 0;
							int sz = 0;
							align = 0;
							boolean bold = false;

							if(epsTMPrintLine.mFont != null) {
								switch (epsTMPrintLine.mFont) {
								case 1:
									ul = 1;
									break;
								case 2:
									ul = 2;
									break;
								case 0:
								default:
									break;
								}
							}
							if(epsTMPrintLine.mTextAlign != null) {
								switch (epsTMPrintLine.mTextAlign) {
								case 1:
									align = 1;
									break;
								case 2:
									align = 2;
									break;
								case 0:
								default:
									break;
								}
							}
							if(epsTMPrintLine.mTextBold != null) {
								bold = epsTMPrintLine.mTextBold.booleanValue();
							}
							
							if(bold == true)
								ul |= 0x10; //Bold Flag

							if(epsTMPrintLine.mTextSize != null) {
								 switch (epsTMPrintLine.mTextSize.width) {
								 case 2:
									 // Width n (2..8) goes in the high nibble as (n-1)<<4 and
									 // height n in the low nibble as n-1. For example, width 2 and
									 // height 3 give 0x12. A value of 1 or one out of range gives
									 // 0.
									 sz = 1 << 4;
									 break;
								 case 3:
									 sz = 2 << 4;
									 break;
								 case 4:
									 sz = 3 << 4;
									 break;
								 case 5:
									 sz = 4 << 4;
									 break;
								 case 6:
									 sz = 5 << 4;
									 break;
								 case 7:
									 sz = 6 << 4;
									 break;
								 case 8:
									 sz = 7 << 4;
									 break;
								 case 1:
								 default:
									 sz = 0;
									 break;
								 }
								switch(epsTMPrintLine.mTextSize.height) {
								case 2:
									 sz |= 1;
									 break;
								 case 3:
									 sz |= 2;
									 break;
								 case 4:
									 sz |= 3;
									 break;
								 case 5:
									 sz |= 4;
									 break;
								 case 6:
									 sz |= 5;
									 break;
								 case 7:
									 sz |= 6;
									 break;
								 case 8:
									 sz |= 7;
									 break;
								 case 1:
								 default:
									 break;
								}
							}
							
							// A line with a token request prints its text only together with the
							// token. If sequenceField is null, the line text itself is not
							// printed.
							if(epsTMPrintLine.mTookenReqSQLCommand != null) {
								// Without a listener no token can be read, so the job is marked
								// failed and the remaining lines are skipped.
								if(mSqlListener == null) {
									ret = 0;
									break;
								}

								if(epsTMPrintLine.mTookenReqSQLCommand.sequenceField !=	null) {
									long token = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.sequenceField, epsTMPrintLine.mTookenReqSQLCommand.id);
								
									// No token: error while the row still exists, discard otherwise
									if(token == 0) {
										// Token 0 on a non-type-8 job checks whether the row still
										// exists: if it does, the job fails with 0 so it can be
										// retried; if it is gone, the job is discarded with 2.
										// Type 8 skips this check and prints the line with token
										// 0.
										if(token != 0 || printData.mType != 8) {
											Cursor c = mSqlListener.SQLQuery(epsTMPrintLine.mTookenReqSQLCommand.table, "_id", String.valueOf(epsTMPrintLine.mTookenReqSQLCommand.id));
											if(c.getCount() > 0) {
												return (0);
											}
											return (2);
										}
									}
								
									LogD(tag, "Token Request, Table: "+epsTMPrintLine.mTookenReqSQLCommand.table+", ID: "+epsTMPrintLine.mTookenReqSQLCommand.id+", Token: "+token);

									printerCtrl.printStyledText(epsTMPrintLine.mLineText+" "+token+"\n", align, ul, sz);
									tokenID = token;
								}

								if(epsTMPrintLine.mTookenReqSQLCommand.hashField != null) {
									//Wait for RKSV
							 		if(printData.mRksvEnabled == true) {
										byte[] rksv_signature = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.hashField, epsTMPrintLine.mTookenReqSQLCommand.id);

										if(epsTMPrintLine.mTookenReqSQLCommand.dontWaitForSignature == false) {
											startWaitTime = System.currentTimeMillis();
											int sqlCnt;
											// Polls the signature blob every 50 ms for up to
											// mRKSVPrintConnectTimeout. With the 3000 ms default,
											// sqlCnt ends near 60.
											for (sqlCnt=0;(System.currentTimeMillis()) - startWaitTime < mRKSVPrintConnectTimeout && rksv_signature == null;) {
												rksv_signature = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.hashField, epsTMPrintLine.mTookenReqSQLCommand.id);
												try {
													Thread.sleep(50);
													sqlCnt++;
												} catch (InterruptedException e) {
												}
											}
											LogD(tag, "RKSV waiting time: "+ ((System.currentTimeMillis()) - startWaitTime)+"ms");
											if (rksv_signature != null) {
												RKSVDepData depData = (RKSVDepData) Support.deserializearray(rksv_signature);
												// A non-zero status prints the failure notice, but
												// the certificate number or QR code below is still
												// printed.
												if (depData.mStatus != 0) {
													// Drucke einen Ausfall
													printerCtrl.printStyledText("Sicherheitseinrichtung ausgefallen\n", align, ul, sz);
												}
												// When useCertNumber is set, the certificate number
												// is printed as text instead of the QR code.
												if (epsTMPrintLine.mTookenReqSQLCommand.useCertNumber == true) {
													if (depData.mCertNumber != null) {
														String strCertNumString = depData.mCertNumber + "\n";
														printerCtrl.printStyledText(strCertNumString, align, ul, sz);
													}
												}
												else {									
													try {
														String systemCodeString = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(depData.mSignedJWSCompactRep);
														printerCtrl.printBarcode(mRKSVQRCodeSize + 1 + 2, systemCodeString);
													} catch (Exception e) {
														printerCtrl.printStyledText("Sicherheitseinrichtung ausgefallen\n", align, ul, sz);
														DeviceHelper.logException(e);
													}
												}
												LogD("PrintService", "RKSV cnt: "+sqlCnt+", timeout: "+mRKSVPrintConnectTimeout);
											}
											else {
												printerCtrl.printStyledText("Sicherheitseinrichtung ausgefallen\n", align, ul, sz);
												LogD("PrintService", "RKSV Timeout, cnt: "+sqlCnt+", timeout: "+mRKSVPrintConnectTimeout);
											}
										}
							 		}
							 		else if (printData.mTSEEnabled == true) {
							 			TSEPrintReturn tseRet = null;
						 	    		tseRet = getTSESignature(tag, epsTMPrintLine, epsTMPrintLine.mMaxCharacters, epsTMPrintLine.mQRCode);
						 	    		b = ByteBuffer.allocate(1).put(EscPosCodes.LINE_FEED).array();
						 	            printerCtrl.service.write(b, false);
						 	            // A QR code takes precedence. The text lines are printed
						 	            // only when there is no QR code.
						 	            if(tseRet.mQRCode != null) {
						 	            	printerCtrl.printBarcode(4, tseRet.mQRCode);
						 	            }
						 	            else {
											Iterator<String> itrTSEPrint = tseRet.mLines.iterator();
								 			while (itrTSEPrint.hasNext())
								 			{
								 				String strCertNumString = itrTSEPrint.next() + "\n";
						
								 				printerCtrl.printStyledText(strCertNumString, align, ul, sz);
								 			}
						 	            }
							 		}
								}
							}
							else {
								printerCtrl.printStyledText(epsTMPrintLine.mLineText + "\n", align, ul, sz);
							}

							// Symbol data is printed only for RKSV or TSE jobs. Barcode errors are
							// logged without failing the job.
							if(epsTMPrintLine.mSymbolData != null) {
								try {
									if(printData.mRksvEnabled == true) {
										printerCtrl.printBarcode(mRKSVQRCodeSize + 1 + 2, epsTMPrintLine.mSymbolData);
									}
									else if (printData.mTSEEnabled == true) {
										//Barcode
										printerCtrl.printBarcode(4, epsTMPrintLine.mSymbolData);
									}
								}
								catch (Exception e) {
									DeviceHelper.logException(e);
								}
							}

							if(epsTMPrintLine.mBarcodeData != null) {
								CBarcode cb = getBarcodeData(tag, epsTMPrintLine.mBarcodeData);

								// Only the data text of the barcode is printed.
								if(cb != null) {
									printerCtrl.printText(cb.mData);
								}
							}
						}
						
						if(epsTMPrintLine.mDrawer != null) {
							switch (epsTMPrintLine.mDrawer) {
							// Values 1 and 3 send the same pulse, and so do 2 and 4.
							case 1:
								printerCtrl.service.pulse(0x20, 0);
								break;
							case 2:
								printerCtrl.service.pulse(0x20, 1);
								break;
							case 3:
								printerCtrl.service.pulse(0x20, 0);
								break;
							case 4:
								printerCtrl.service.pulse(0x20, 1);
								break;
							default:
								break;
							}
						}
						
						if(epsTMPrintLine.mCut != null) {
							printerCtrl.sendInit();
						}

						// tokenID carries over from earlier lines, so later lines are logged with
						// the last token read.
						if(tokenID != 0)
							LogD(tag, "PRINT LINE: "+epsTMPrintLine.mLineText+" "+tokenID+"\n");
						else
							LogD(tag, "PRINT LINE: "+epsTMPrintLine.mLineText);
					}
				}
				catch (Exception e)
				{
					LogD(tag, "PRINT PROCESS, Printer Exception: " + e);
					return (0);
				}
					
				
			}
			else
			{
				ret = 0;
				LogD(tag, "PRINT CONNECT ERROR");
			}
			try
			{
				LogD(tag, "PRINT DISCONNECT");
				printerCtrl.disconnect();
				// Reset so the next job's connect wait starts from false.
				bxPrintHandler.setConnectStatus(false);
			}
			catch (Exception e)
			{
				LogD(tag, "PRINT DISCONNECT ERROR: " + e);
			}
			long stopTime = System.currentTimeMillis();
			if (ret == 0)
			{
				LogD(tag, "Printer STATUS ERROR, Bon Type: "+printData.mType+", Durration: "+(stopTime-time)+"ms, ret: "+ret);
			}
			else if (ret == 1)
			{
				LogD(tag, "Printer STATUS OK, Bon Type: "+printData.mType+", Durration: "+(stopTime-time)+"ms, ret: "+ret);
				sendNotification(jobID, printData.mType, tokenID);
			}
			else if (ret == 2)
			{
				LogD(tag, "Printer STATUS DISCARD, Bon Type: "+printData.mType+", Durration: "+(stopTime-time)+"ms, ret: "+ret);
			}
			
			return (ret);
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
                                                laCiontekPrintHelper.PrintQrCode_Cut(RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(laRKSVDepData.mSignedJWSCompactRep),mRKSVQRCodeSize*70+220,mRKSVQRCodeSize*70+220,"QR_CODE");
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
                                laCiontekPrintHelper.PrintQrCode_Cut(laPrintLine.mSymbolData,mRKSVQRCodeSize*70+220,mRKSVQRCodeSize*70+220,"QR_CODE");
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
        /**
         * Sends one receipt and returns 0 on failure, 1 on success and 2 when the job should be
         * discarded. A null data or null line list also returns without connecting (0 and 1
         * respectively), and only a path that reaches the end with ret 1 calls sendNotification.
         */
        private int DatecsPrint(PrintData data, long printsvcid)
        {
            int ret = 0;
            // The tag includes printsvcid so log lines from concurrent print jobs can be told
            // apart.
            String mLogTag = "PrintService(" + printsvcid + ")";

            if(data == null)
            {
                return 0;
            }

            long starttimems = System.currentTimeMillis();

            LogD(mLogTag, "Printer on: " + data.mPrinterName
                    + ", Adress: " + data.mIpAddr
                    + ", printServiceConnectTimeout: " + mPrintConnectTimeout
                    + ", printServiceStatusTimeout: " + mPrintStatusTimeout);

            // Mode 3 only logs the lines and reports success, without connecting or sending a
            // notification.
            if(data.mConnectionMode == 3) // Dummy Print
            {
                LogD(mLogTag, "DUMMY PRINT");
                for(EpsTMPrintLine line : data.mEpsTMPrintLine)
                {
                    LogD(mLogTag, "DUMMY PRINT LINE: " + line.mLineText);
                }
                return 1;
            }

            if(data.mEpsTMPrintLine != null)
            {
                OutputStream os = null;
                InputStream is = null;

                try
                {
                    // Modes are 0 TCP, 1 USB, 2 Bluetooth, 3 dummy and 5 serial. Any other value
                    // leaves os null and fails with 0.
                    if(data.mConnectionMode == 0) // TCP
                    {
                        LogD(mLogTag, "PRINTER CONNECT TCP");
                        // TCP printers are reached on port 9100, the raw printing port.
                        Socket mmSocket = new Socket(data.mIpAddr, 9100);
                        os = mmSocket.getOutputStream();
                        is = mmSocket.getInputStream();
                    }
                    else if(data.mConnectionMode == 1) // USB
                    {
                        LogD(mLogTag, "PRINTER CONNECT USB");

                        UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);

                        Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();

                        String searchStr = null;
                        // A path with a '/' also matches any device whose name contains the part
                        // before the last '/'. For example, "/dev/bus/usb/001/005" matches every
                        // device on "/dev/bus/usb/001", so a printer that re-enumerates under a
                        // new number is still found.
                        int index = data.mIpAddr.lastIndexOf("/");
                        if(index != -1)
                        {
                            searchStr = data.mIpAddr.substring(0, index);
                        }

                        while(deviceIterator.hasNext())
                        {
                            UsbDevice device = deviceIterator.next();
                            // An exact device-name match is always accepted. Otherwise the device
                            // is used only if it matches the prefix above.
                            if(!device.getDeviceName().equals(data.mIpAddr))
                            {
                                if(searchStr != null)
                                {
                                    if(!device.getDeviceName().contains(searchStr))
                                    {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }

                            LogD(mLogTag, "PRINTER CONNECT USB -> Device found");

                            // If the device cannot be opened, the search moves on to the next
                            // candidate. If nothing opens, os stays null and the job ends with
                            // "outputStream is NULL" and 0.
                            UsbDeviceConnection con = mUsbManager.openDevice(device);
                            if(con == null)
                                continue;

                            UsbInterface intf = device.getInterface(0);

                            // Now open and claim an interface.
                            boolean forceClaim = true;
                            // With force set, Android detaches any kernel driver bound to
                            // interface 0 so this connection can use it.
                            con.claimInterface(intf, forceClaim);

                            LogD(mLogTag, "USB End Point Count: " + intf.getEndpointCount());

                            UsbEndpoint in = null;
                            UsbEndpoint out = null;
                            UsbEndpoint end;
                            int i = 0;
                            while ((i < intf.getEndpointCount()))
                            {
                                end = intf.getEndpoint(i);

                                // An endpoint that is not USB_DIR_IN (device to host) is treated as
                                // output, and when there are several in one direction the last one wins.
                                if(end.getDirection() == UsbConstants.USB_DIR_IN)
                                    in = end;
                                else
                                    out = end;

                                i++;
                            }

                            os = new UsbSerialOutputStream(con, out);
                            is = new UsbSerialInputStream(con, in);

                            break;
                        }
                    }
                    else if(data.mConnectionMode == 2) // Bluetooth
                    {
                        LogD(mLogTag, "PRINTER CONNECT BT");

                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                        // If the adapter is off, this only asks it to turn on. The paired-device
                        // lookup below follows right away.
                        if (!mBluetoothAdapter.isEnabled())
                        {
                            mBluetoothAdapter.enable();
                        }

                        BluetoothSocket mmSocket = null;
                        String deviceHardwareAddress;
                        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                        // If no paired device matches, os stays null and the job ends with 0.
                        if (pairedDevices.size() > 0)
                        {
                            for (BluetoothDevice device : pairedDevices)
                            {
                                String deviceName = device.getName();
                                deviceHardwareAddress = device.getAddress(); // MAC address
                                // MAC addresses are compared case-insensitively because the stored
                                // address and the one Android reports may differ in case.
                                if (deviceHardwareAddress.toLowerCase().equals(data.mIpAddr.toLowerCase()))
                                {
                                    // This is the standard Bluetooth Serial Port Profile UUID.
                                    // connect() blocks, and a failure throws into the catch below,
                                    // which returns 0.
                                    mmSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                                    try
                                    {
                                        mmSocket.connect();
                                    }
                                    catch (IOException e)
                                    {
                                        mmSocket.close();
                                        throw e;
                                    }

                                    os = mmSocket.getOutputStream();
                                    is = mmSocket.getInputStream();
                                    break;
                                } else {
                                    LogD(mLogTag, "Connecting error 1, deviceHardwareAddress: " + deviceHardwareAddress + ", data.mIpAddr: " + data.mIpAddr);
                                }
                            }
                        } else {
                            LogD(mLogTag, "Connecting error 2");
                        }
                    }
                    else if(data.mConnectionMode == 5)
                    {
                        LogD(mLogTag, "PRINTER CONNECT SERIAL");
                        File deviceDir = new File(data.mIpAddr);

                        // Opens the serial device at the path in mIpAddr at 115200 baud with flags
                        // 0.
                        SerialPort aComPort = new SerialPort(deviceDir, 115200, 0);

                        os = aComPort.getOutputStream();
                        is = aComPort.getInputStream();

                    }
                }
                catch (Exception e)
                {
                    LogD(mLogTag, "Connecting error");
                    return 0;
                }

                if(os != null)
                {
                    // A timeout of 0 means it was never configured. It is replaced with 30000 ms
                    // here, and the new value stays in the field for later prints.
                    if(mPrintStatusTimeout == 0)
                    {
                        LogD(mLogTag, "Wrong printStatusTimeout >= To Default");
                        mPrintStatusTimeout = 30 * 1000;
                    }

                    if(mPrintConnectTimeout == 0)
                    {
                        LogD(mLogTag, "Wrong printServiceConnectTimeout >= To Default");
                        mPrintConnectTimeout = 15 * 1000;
                    }

                    com.datecs.api.printer.Printer printer;

                    ProtocolAdapter protocolAdapter;

                    // Create new instance of protocol adapter and get printer
                    try {
                        protocolAdapter = new ProtocolAdapter(is, os);

                        // With the Datecs protocol active, the printer talks over channel 1 of the
                        // adapter. Otherwise the printer is driven over the raw streams.
                        if (protocolAdapter.isProtocolEnabled())
                        {
                            // Channel 1 is the printer channel
                            final ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
                            printer = new com.datecs.api.printer.Printer(channel.getInputStream(), channel.getOutputStream());
                        } else {
                            printer = new com.datecs.api.printer.Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream());
                        }
                    }
                    catch (Exception e)
                    {
                        LogD(mLogTag, "Printer open failure");
                        DeviceHelper.logException(e);
                        return 0;
                    }

                    ret = 1;
                    long token = 0;
                    long timeout = System.currentTimeMillis();
                    thisprint: {
                        try
                        {
                            // Polls the printer status every 50 ms until it reports 0 or
                            // mPrintStatusTimeout passes. The status is read again afterwards, so
                            // a printer that becomes ready exactly at the deadline still prints.
                            while ((printer.getStatus() != 0 && (System.currentTimeMillis() - timeout < mPrintStatusTimeout)))
                            {
                                try
                                {
                                    Thread.sleep(50);
                                }
                                catch (InterruptedException e2)
                                {
                                }
                            }

                            if (printer.getStatus() == 0)
                            {
                                    // For controlled prints other than type 8, every line's token
                                    // must exist before printing starts. This stops a receipt from
                                    // being cut off halfway when a later line's number is still
                                    // missing.
                                    if(data.mControl && data.mType != 8)
                                    {
	                                        // Wait until every token request has its token

                                        for (EpsTMPrintLine line : data.mEpsTMPrintLine)
                                        {
                                        		PrintRemoteSQLTokenReq tookenReq = line.mTookenReqSQLCommand;
	                                            if(tookenReq == null || tookenReq.sequenceField == null)
	                                            {
	                                            	continue;
	                                            }
	                                            
	                                            token = mSqlListener.SQLQueryLong(tookenReq.table, tookenReq.sequenceField, tookenReq.id);

	                                            long waitForTookenStartms = System.currentTimeMillis();
	                                            // Polls every 50 ms until the token is positive or
	                                            // mPrintStatusTimeout runs out. With the 30000 ms
	                                            // default that is up to about 600 queries per line.
	                                            // Only a token of exactly 0 aborts below, and it
	                                            // does so before any line has been sent to the
	                                            // printer.
	                                            while(System.currentTimeMillis() < waitForTookenStartms + mPrintStatusTimeout && token <= 0)
	                                            {
	                                                token = mSqlListener.SQLQueryLong(tookenReq.table, tookenReq.sequenceField, tookenReq.id);

	                                                try
	                                                {
	                                                    Thread.sleep(50);
	                                                }
                                                catch (InterruptedException e)
                                                {
                                                }
                                            }

	                                            LogD(mLogTag, "Token waiting time: " + (System.currentTimeMillis() - waitForTookenStartms) + "ms");

	                                            if(token == 0)
                                            {
                                                return 0;
                                            }
                                        }
                                    }

                                    for (EpsTMPrintLine line : data.mEpsTMPrintLine)
                                    {
                                        // A feed line is printed before the line's text, and a
                                        // line may carry only a feed.
                                        if (line.mFeedLine != null)
                                        {
                                            printer.printText("\n");
                                        }

                                        if (line.mLineText != null)
                                        {
                                                if (line.mTextAlign != null)
                                                {
                                                    // Only alignments 0 to 2 are applied. Any other
                                                    // value keeps the alignment from the previous line.
                                                    switch (line.mTextAlign)
                                                    {
                                                        case 0:
                                                            printer.setAlign(0);
                                                            break;
                                                        case 1:
                                                            printer.setAlign(1);
                                                            break;
                                                        case 2:
                                                            printer.setAlign(2);
                                                            break;
                                                    }
                                                }
                                                // A null bold flag is treated as not bold, so
                                                // {reset} clears formatting left over from the
                                                // previous line.
                                                if (line.mTextBold != null)
                                                {
                                                    if (line.mTextBold)
                                                    {
                                                        printer.printTaggedText("{b}");
                                                    } else {
                                                        printer.printTaggedText("{reset}");
                                                    }
                                                } else {
                                                    printer.printTaggedText("{reset}");
                                                }

	                                            if(line.mTookenReqSQLCommand == null)
	                                            {
	                                                 printer.printText(line.mLineText + "\n");
	                                            }
	                                            else
	                                            {
	                                            		// Breaking out of thisprint, rather than returning,
	                                            		// still runs the flush and close below.
	                                            		if(mSqlListener == null)
	                                            		{
	                                            			ret = 0;
	                                            			break thisprint;
	                                            		}

	                                            		if(line.mTookenReqSQLCommand.sequenceField != null)
	                                            		{
	                                            			token = mSqlListener.SQLQueryLong(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.sequenceField, line.mTookenReqSQLCommand.id);

	                                            			// A token of 0 means the sequence number has not
	                                            			// been assigned. If the row still exists the print
	                                            			// fails with 0. If the row is gone it returns 2 so
	                                            			// the job is discarded. For type 8 this check is
	                                            			// skipped and the line prints with " 0" appended.
	                                            			if(token == 0 && data.mType != 8)
	                                            			{
	                                                    		if(mSqlListener.SQLQuery(line.mTookenReqSQLCommand.table, "_id", String.valueOf(line.mTookenReqSQLCommand.id)).getCount() > 0)
	                                                    		{
	                                                    			// Surpress Status is SAVED BUT NO TOKEN
	                                                    			return 0;
	                                                    		}
	                                                    		// Record no longer exists, discard this print
	                                                    		return 2;
	                                            			}
	                                            			else
	                                            			{
	                                            				LogD(mLogTag, "Token Request, Table: " + line.mTookenReqSQLCommand.table + ", ID: " + line.mTookenReqSQLCommand.id + ", Token: " + token);
	                                            			    printer.printText(line.mLineText + " " + token + "\n");
	                                            			}
	                                            		}
	                                            }

                                                if (line.mTookenReqSQLCommand != null && line.mTookenReqSQLCommand.hashField != null)
                                                {
                                                    if (data.mRksvEnabled)
                                                    {
                                                        byte[] response = mSqlListener.SQLQueryBlob(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.hashField, line.mTookenReqSQLCommand.id);

                                                        if (!line.mTookenReqSQLCommand.dontWaitForSignature)
                                                        {
                                                            long waitForTookenStartms = System.currentTimeMillis();

                                                            int cnt = 0;    // waiting cycles
                                                            // Waits at most mRKSVPrintConnectTimeout for the
                                                            // signature blob, in 50 ms steps. With the 3000 ms
                                                            // default that is about 60 cycles, and cnt counts
                                                            // the completed sleeps for the log.
                                                            while (System.currentTimeMillis() < waitForTookenStartms + mRKSVPrintConnectTimeout && response == null)
                                                            {
                                                                response = mSqlListener.SQLQueryBlob(line.mTookenReqSQLCommand.table, line.mTookenReqSQLCommand.hashField, line.mTookenReqSQLCommand.id);

                                                                try
                                                                {
                                                                    Thread.sleep(50);
                                                                    cnt++;
                                                                }
                                                                catch (InterruptedException e)
                                                                {
                                                                }
                                                            }

                                                            LogD(mLogTag, "RKSV waiting time: " + (System.currentTimeMillis() - waitForTookenStartms) + "ms");

                                                            // A missing signature does not fail the print. The
                                                            // receipt gets the security-device failure notice
                                                            // instead of a QR code or certificate number.
                                                            if (response == null)
                                                            {
                                                                printer.printText("Sicherheitseinrichtung ausgefallen\n");

                                                                LogD("PrintService", "RKSV Timeout, cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                                            }
                                                            else
                                                            {
                                                                RKSVDepData data1 = (RKSVDepData) Support.deserializearray(response);

                                                                // A non-zero status adds the failure notice, but the
                                                                // certificate number or QR code below is still
                                                                // printed.
                                                                if (data1.mStatus != 0)
                                                                {
                                                                    printer.printText("Sicherheitseinrichtung ausgefallen\n");
                                                                }

                                                                // useCertNumber prints the certificate number in
                                                                // place of the QR code. If the number is null,
                                                                // nothing is printed for this line.
                                                                if (line.mTookenReqSQLCommand.useCertNumber)
                                                                {
                                                                    if (data1.mCertNumber != null)
                                                                    {
                                                                        printer.printText(data1.mCertNumber + "\n");
                                                                    }
                                                                } else {
                                                                    // If the JWS cannot be converted to the QR
                                                                    // representation, the failure notice is printed and
                                                                    // the receipt continues.
                                                                    try
                                                                    {
                                                                        String QRCodeRepresentation = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(data1.mSignedJWSCompactRep);

                                                                        DPPPrintQRCode(printer, QRCodeRepresentation, mRKSVQRCodeSize);
                                                                    }
                                                                    catch (Exception e)
                                                                    {
                                                                        printer.printText("Sicherheitseinrichtung ausgefallen\n");
                                                                        DeviceHelper.logException(e);
                                                                    }
                                                                }

                                                                LogD("PrintService", "RKSV cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
                                                            }
                                                        }

                                                    } else if(data.mTSEEnabled)
                                                    {
                                                        // TSE output is one fed line followed by either a QR
                                                        // code at size 3 or the returned text lines, never
                                                        // both.
                                                        TSEPrintReturn tseRet = getTSESignature(mLogTag, line, line.mMaxCharacters, line.mQRCode);

                                                        printer.feedPaper(1);

                                                        if(tseRet.mQRCode != null)
                                                        {
                                                            DPPPrintQRCode(printer, tseRet.mQRCode, 3);
                                                        }
                                                        else {
                                                            for (String str : tseRet.mLines) {
                                                                printer.printText(str + "\n");
                                                            }
                                                        }
                                                    }
                                                }

                                                // Symbol data is printed as a QR code only when RKSV
                                                // or TSE is enabled; otherwise it is ignored. Errors
                                                // are logged and do not fail the receipt.
                                                if(line.mSymbolData != null)
                                                {
                                                    try
                                                    {
                                                        if(data.mRksvEnabled)
                                                            DPPPrintQRCode(printer, line.mSymbolData, mRKSVQRCodeSize);
                                                        else if(data.mTSEEnabled)
                                                            DPPPrintQRCode(printer, line.mSymbolData, 3);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        DeviceHelper.logException(e);
                                                    }
                                                }
                                        }

                                        // token keeps the last value queried by any earlier line.
                                        // So this log line, and the sendNotification call after
                                        // the loop, carry the most recent token and not
                                        // necessarily one from this line.
                                        if (token != 0)
                                        {
                                            LogD(mLogTag, "PRINT LINE: " + line.mLineText + " " + token+ "\n");
                                        }
                                        else
                                        {
                                            LogD(mLogTag, "PRINT LINE: " + line.mLineText);
                                        }
                                    }
                                }
                                else
                                {
                                    ret = 0;

                                    LogD(mLogTag, "PRINT CONNECT ERROR");
                                }
                            }
                            catch (Exception e)
                            {
                                ret = 0;

                                LogD(mLogTag, "PRINT ERROR");
                                DeviceHelper.logException(e);
                            }
                    }

                            // Runs after both normal completion and a break or exception inside
                            // thisprint. The printer is flushed and closed before the adapter so
                            // buffered output reaches the device first.
                            try
                            {
                                LogD(mLogTag, "PRINTER CLOSE");
                                printer.flush();
                                printer.close();

                                protocolAdapter.close();
                            }
                            catch (Exception e)
                            {
                                LogD(mLogTag, "PRINTER CLOSE ERROR: " + e.getMessage());
                            }

                            long endtimems = System.currentTimeMillis();

                        if (ret == 1)
                        {
                            LogD(mLogTag, "Printer STATUS OK, Bon Type: " + data.mType + ", Durration: " + (endtimems - starttimems) + "ms, ret: " + ret);
                            sendNotification(printsvcid, data.mType, token);
                        }
                        else if(ret == 2)
                        {
                            LogD(mLogTag, "Printer STATUS DISCARD, Bon Type: " + data.mType + ", Durration: " + (endtimems - starttimems) + "ms, ret: " + ret);
                        }
                        else
                        {
                            LogD(mLogTag, "Printer STATUS ERROR, Bon Type: " + data.mType + ", Durration: " + (endtimems - starttimems) + "ms, ret: " + ret);
                        }

                } else {
                    LogD(mLogTag, "Connecting error, outputStream is NULL");
                    ret = 0;
                }
            } else {
                LogD(mLogTag, "Lines are Null");
                ret = 1;
            }

            return ret;
        }

		/**
		 * Sends one job to the printer in printData and returns 0 on failure, 1 when it was
		 * printed or there was nothing to print, and 2 when the token row no longer exists and the
		 * job should be dropped. A null printData returns 0.
		 */
		private int ESCPOSPrint(PrintData printData, long id) {
            int ret;
            String logTAG = "PrintService(" + id + ")";
			if (printData == null) {
				return 0;
			}

			long tStart = System.currentTimeMillis();

			LogD(logTAG, "Printer on: " + printData.mPrinterName 
                    + ", Adress: " + printData.mIpAddr
                    + ", printServiceConnectTimeout: " + mPrintConnectTimeout
                    + ", printServiceStatusTimeout: " + mPrintStatusTimeout);

			// Mode 3 only logs the lines and reports success without opening a connection.
			if (printData.mConnectionMode == 3) {
				LogD(logTAG, "DUMMY PRINT");
				for (EpsTMPrintLine epsTMPrintLine : printData.mEpsTMPrintLine) {
                    LogD(logTAG, "DUMMY PRINT LINE: " + epsTMPrintLine.mLineText);
				}		
				return 1;
			}

			// A job without lines counts as printed.
			if (printData.mEpsTMPrintLine == null) {
                LogD(logTAG, "Lines are Null");
                return 1;
            }
			
			String encodingCodepage =  "CP858";
            boolean specialSunmi = false;
            boolean specialH10H14 = false;

            String encoding = encodingCodepage;
            // Sunmi printers get UTF-8 text except over USB; all other printers get CP858.
            if (printData.mPrinterName.contains("Sunmi")) { /* sunmi specials */
                specialSunmi = true;
                if (printData.mConnectionMode != 1) {
                    encoding = "UTF-8";
                }
            } else if (printData.mPrinterName.contains("H10/H14")) { /* h10h14 specials */
                specialH10H14 = true;
            }
            LogD(logTAG, "Special behavoir, Sumni: " + specialSunmi + ", H10/H14: " + specialH10H14);
            
			OutputStream outputStream = null;
			InputStream inputStream = null;
			BluetoothSocket socket = null;
            Socket socket2 = null;
			SerialPort serialPort = null;
			boolean serialLib = false;

			try
			/* Initialize Connection */ 
            {
                // Modes are 0 TCP, 1 USB, 2 Bluetooth and 5 serial. Any other mode leaves
                // outputStream null and the job returns 0.
                if (printData.mConnectionMode == 0) {

                    LogD(logTAG, "PRINTER CONNECT TCP");
                    String ipaddr = printData.mIpAddr;
                    // 9100 is the default raw printing port. "host:9101" gives host "host" and
                    // port 9101. If the port does not parse, the port stays 9100 and the whole
                    // string, colon included, is used as the host.
                    int port = 9100;
                    int index = ipaddr.indexOf(':');
                    if (index != -1) {
                        try {
                        	port = Integer.parseInt(ipaddr.substring(index+1));
                        	ipaddr =  ipaddr.substring(0,index);
                        } catch(Exception e) {
                            LogD(logTAG, "Parse error");
                        } 
                    }

                    socket2 = new Socket();
                    InetSocketAddress socketAddress = new InetSocketAddress(ipaddr, port);

                    // A zero timeout becomes 15000 ms and is written back to the field, so later
                    // jobs keep it.
                    if (mPrintConnectTimeout == 0) {
                        LogD(logTAG, "Wrong printServiceConnectTimeout >= To Default");
                        mPrintConnectTimeout = 15000;
                    }

                    socket2.connect(socketAddress, mPrintConnectTimeout);
                    outputStream = socket2.getOutputStream();
                    inputStream = socket2.getInputStream();

                /* USB Port */
                } else if (printData.mConnectionMode == 1) {
                    LogD(logTAG, "PRINTER CONNECT USB");
                    
                    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                    Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                    boolean deviceFound = false;
                    UsbDevice device = null;

                    // The node prefix is everything before the last slash, e.g.
                    // "/dev/bus/usb/001/002" gives "/dev/bus/usb/001". The fallback search below
                    // uses it. Without a slash there is no fallback.
                    int ns = printData.mIpAddr.lastIndexOf("/");
                    String nodeScan = null;
                    if (ns != -1) {
                        nodeScan = printData.mIpAddr.substring(0, ns);
                    }

                    // Matches the device node when mIpAddr contains "/dev", otherwise the USB
                    // serial number. The first device without permission ends the scan, so devices
                    // after it are not checked here.
                    while (deviceIterator.hasNext()) {
                        device = deviceIterator.next();
                        if (USBHelper.requestPermission(mCtx, usbManager, device)) {
                            if (printData.mIpAddr.contains("/dev")) {
                                if (device.getDeviceName().equals(printData.mIpAddr)) {
                                    LogD(logTAG, "PRINTER CONNECT USB -> Device found");
                                    deviceFound = true;
                                    break;
                                }
                            } else {
                            	String serial = USBHelper.resolveUsbSerial(usbManager, device);
                            	if (serial != null && serial.equals(printData.mIpAddr)) {
                                	LogD(logTAG, "PRINTER CONNECT USB -> Device found over serial: " + serial);
                                    deviceFound = true;
                                    break;
                                }
                            }
                        } else {
                            /* stop scanning at the first device without permission */
                            break;
                        }

                    }
                    
                    if (deviceFound) {
                    	// USB opens only an output stream, so inputStream stays null for this
                    	// mode.
                    	outputStream = openUSBDevice(logTAG, usbManager, device);
                    }
                    
                    // The fallback takes the first device whose name contains the node prefix,
                    // with no permission request. If none matches, outputStream stays null and the
                    // job returns 0.
                    if (!deviceFound) {
                        LogD(logTAG, "PRINTER CONNECT USB -> Device not found, try to other Node");
                        deviceIterator = deviceList.values().iterator();
                        while (deviceIterator.hasNext()) {
                            device = deviceIterator.next();
                            if (nodeScan != null && device.getDeviceName().contains(nodeScan)) {
                                LogD(logTAG, "PRINTER CONNECT USB -> Device found");
                                outputStream = openUSBDevice(logTAG, usbManager, device);
                                break;
                            }
                        }
                    }

                    /* Bluetooth */
                } else if (printData.mConnectionMode == 2) {

                    LogD(logTAG, "PRINTER CONNECT BT");
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // enable() returns before the adapter is on, so the connect below can still
                    // fail on this run.
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }

                    // Discovery is cancelled because a running scan slows down RFCOMM connects.
                    bluetoothAdapter.cancelDiscovery();

                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            String deviceBTName = device.getName();
                            String deviceHardwareAddress = device.getAddress(); // MAC
                            // MAC addresses are compared ignoring case.
                            if (deviceHardwareAddress.toLowerCase().equals(printData.mIpAddr.toLowerCase())) {
                                LogD(logTAG, "Connecting device: " + deviceBTName);

                                // This is the standard Serial Port Profile UUID.
                                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                                socket.connect();
                                outputStream = socket.getOutputStream();
                                inputStream = socket.getInputStream();
                                break;
                            } else {
                                LogD(logTAG, "Connecting error"
                                        + " 1, deviceHardwareAddress" + deviceHardwareAddress
                                        + ", data.mIpAddr: " + printData.mIpAddr);

                            }
                        }
                    } else {
                        // With no bonded device a bond is only requested and no stream is opened,
                        // so this job returns 0.
                        LogD(logTAG, "No paired devices");
                        if (bluetoothAdapter.getRemoteDevice(printData.mIpAddr.toUpperCase(Locale.ROOT)).createBond()) {
                            LogD(logTAG, "Re Bounded device successfully");
                        } else {
                            LogD(logTAG, "Re Bounded device error");
                        }
                    }

                    /* Serial Port */
                } else if (printData.mConnectionMode == 5) {
                    LogD(logTAG, "PRINTER CONNECT SERIAL");
                    // Opens the serial port at 115200 baud with flags 0. serialLib marks the
                    // native serial library as used, so it is loaded again after a failed job.
                    serialPort = new SerialPort(new File(printData.mIpAddr), 115200, 0);
                    outputStream =  serialPort.getOutputStream();
                    inputStream =  serialPort.getInputStream();
                    serialLib = true;
                }                 
                /* END Initialize Connection  */
            } catch ( Exception e) {
                LogD(logTAG, "Connecting error: " + e.getClass());
                // The fallback runs only for Bluetooth and only once the socket was created, i.e.
                // when connect or stream access failed. Every other connection error returns 0.
                if (printData.mConnectionMode != 2 || socket == null) {
                    return 0;
                }
                /* Bluetooth fallback over the hidden createRfcommSocket channel 1 */
                try {
                    try { 
                        socket.close();
                    } catch (Exception ne) {
                    }

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    bluetoothAdapter.cancelDiscovery();
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printData.mIpAddr.toUpperCase(Locale.ROOT));
                    // Reflection calls createRfcommSocket(1) to connect on channel 1 directly, not
                    // through the service lookup by UUID.
                    socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device,1);
                    socket.connect();
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                } catch (Exception ce) {
                    LogD(logTAG, "Connecting fallback error: " + ce.getClass());
                    try {
                        socket.close();
                    } catch (Exception ne) {
                    }
                    return 0;
                }
            }

            if (outputStream == null) {
                LogD(logTAG, "Connecting error, outputStream is NULL");
                return 0;
            }

            // A zero status timeout becomes 30000 ms and is kept for later jobs.
            if (mPrintStatusTimeout == 0) {
				LogD(logTAG, "Wrong printStatusTimeout >= To Default");
				mPrintStatusTimeout = 30000;
			}

            // This repeats the default because only the TCP branch sets it, and the send tasks
            // below use this timeout in every mode.
            if (mPrintConnectTimeout == 0) {
                LogD(logTAG, "Wrong printServiceConnectTimeout >= To Default");
                mPrintConnectTimeout = 15000;
            }

            boolean printInProcess = true;
            boolean printerReady = true;
            // Sunmi skips initPrinter and gets its own preamble in the buffer instead.
            if (specialSunmi == false && initPrinter(outputStream,
                        19, specialH10H14 ? 0 : 2) == false) {
                printerReady = false;
            }

            // Sunmi and H10/H14 skip the status request. The others must answer on inputStream
            // within mPrintStatusTimeout.
            if (printerReady && specialSunmi == false && specialH10H14 == false) {
                if (requestStatus(outputStream, inputStream, mPrintStatusTimeout) == false) {
                    printerReady = false;
                }
            }
 
            // A printer that fails init or status gets no data, and the job returns 0.
            if (printerReady == false) {
                printInProcess = false;
            }

            long lastToken = 0;
            if (printInProcess) {
                try {
                    ByteBuffer byteBuffer;
                    byte[] logoImage = null;
                    
                    // A logo is added only for types 0, 1, 12 and 13. The first existing file
                    // wins, in this order: logo.jpg, logo.png, logo_octobox.jpg, logo_demo.jpg.
                    if (printData.mType == 0 
                            || printData.mType == 13
                            || printData.mType == 1 
                            || printData.mType == 12) {

                        String basePath = VariantHelper.getExternalPath(getApplicationContext()) 
                                + File.separator + "micropos"; 

                		if (new File(basePath + File.separator + "logo.jpg").exists()) {
                			BitmapFactory.Options options = new BitmapFactory.Options();
                            // Equal density and target density stop BitmapFactory from rescaling,
                            // so scaleImage gets the file's pixel size.
                            options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                			Bitmap logo = BitmapFactory.decodeFile( 
                                    basePath + File.separator + "logo.jpg", options);
                            logo = scaleImage(logo);
                			logoImage = printBitmap(logo, 0);
                        } else if (new File(basePath + File.separator + "logo.png").exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                            Bitmap logo = BitmapFactory.decodeFile(
                                    basePath + File.separator + "logo.png", options);
                            logo = scaleImage(logo);
                            logoImage = printBitmap(logo, 0);

                		} else if (new File(basePath + File.separator + "logo_octobox.jpg").exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                            Bitmap logo = BitmapFactory.decodeFile(
                                    basePath + File.separator + "logo_octobox.jpg", options);
                            logo = scaleImage(logo);
                			logoImage = printBitmap(logo, 0);
                		} else if (new File(basePath + File.separator + "logo_demo.jpg").exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                            Bitmap logo = BitmapFactory.decodeFile(
                                    basePath + File.separator + "logo_demo.jpg", options);
                            logo = scaleImage(logo);
                            logoImage = printBitmap(logo, 0);
                        }
                	}                

                    int bufferSize = 0;
                    if (logoImage != null) {
                        bufferSize = logoImage.length;
                    }
                    
                    // Room for the logo plus 1024 bytes plus 150 per line. For example, an 8000
                    // byte logo and 20 lines give 8000 + 1024 + 3000 = 12024. A job that needs
                    // more makes put throw BufferOverflowException, which is caught below, and the
                    // job counts as failed.
                    bufferSize += 1024 + printData.mEpsTMPrintLine.size() * 150;
                    byteBuffer = ByteBuffer.allocate(bufferSize);
                    // The Sunmi preamble must come first, ahead of the logo.
                    if (specialSunmi) {
                        /* FS . : cancel Kanji character mode */
					    byteBuffer.put((byte) 0x1C);
					    byteBuffer.put((byte) 0x2E);
					    /* ESC t 19 : select character code table 19 */
					    byteBuffer.put((byte) 0x1B);
					    byteBuffer.put((byte) 0x74);
					    byteBuffer.put((byte) 0x13);
				    }

                    LogD(logTAG, "Set Buffer capacity: " + byteBuffer.capacity());
                    if (logoImage != null) {
                        // Alignment 1 set for the logo stays in effect for the following lines
                        // until a line sets its own.
                        setAlignment(byteBuffer, 1);
                		byteBuffer.put(logoImage);	
                    }
                    
                    long tokenAux;

                    SendStreamTask sendStreamTask = null;
                    // Each line is built in this order: feed, font, alignment, bold, size, token
                    // or signature, QR, barcode, then text. Drawer and cut apply even when a line
                    // has no text. Unset attributes keep the previous setting. Null entries are
                    // skipped.
                    for (EpsTMPrintLine epsTMPrintLine : printData.mEpsTMPrintLine) {
                        /* SQL Interface, request token data for each line or barcode */
                        if (epsTMPrintLine == null) {
                            continue;
                        }
                        
                        if (epsTMPrintLine.mFeedLine != null) {
                            lineFeed(byteBuffer, epsTMPrintLine.mFeedLine);
                        }

                        if (epsTMPrintLine.mLineText != null) {
                            
                            if (epsTMPrintLine.mFont != null) {
                                // mFont 1 selects the other font; any other value selects the
                                // normal one.
                                switch (epsTMPrintLine.mFont) {
                                case 0:
                                default:
                                    setFont(byteBuffer, false);
                                    break;
                                case 1:
                                {
                                    setFont(byteBuffer, true);
                                    break;
                                }
                                }
                            }

                            if (epsTMPrintLine.mTextAlign != null) {
                                // Values outside 0 to 2 leave the alignment unchanged.
                                switch(epsTMPrintLine.mTextAlign) {
                                case 0:
                                    setAlignment(byteBuffer, 0);
                                    break;
                                case 1:
                                    setAlignment(byteBuffer, 1);
                                    break;
                                case 2:
                                    setAlignment(byteBuffer, 2);
                                    break;
                                }
                            }

                            if (epsTMPrintLine.mTextBold != null) {
                                setBold(byteBuffer, epsTMPrintLine.mTextBold.booleanValue());
                            }

                            if (epsTMPrintLine.mTextSize != null) {
                                setCharacterSize(byteBuffer, epsTMPrintLine.mTextSize.width, epsTMPrintLine.mTextSize.height);
                            }

                            if (epsTMPrintLine.mTookenReqSQLCommand != null) {
                                /* Receive incremented ID for specific column(s) */

                                if (mSqlListener != null) {
                                    if (epsTMPrintLine.mTookenReqSQLCommand.sequenceField != null) {
                                        tokenAux = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table,
                                                            epsTMPrintLine.mTookenReqSQLCommand.sequenceField, epsTMPrintLine.mTookenReqSQLCommand.id);
                                        // A zero token means the sequence query gave nothing. For
                                        // every type but 8 the job stops here: if the row with
                                        // this id still exists the result is 0 (failure),
                                        // otherwise 2 (discard). Type 8 goes on and prints the
                                        // token as 0.
                                        if (tokenAux == 0) { /* something wrong */
                                            if (tokenAux == 0 && printData.mType != 8) {
                                                Cursor tokenCursor = mSqlListener.SQLQuery(epsTMPrintLine.mTookenReqSQLCommand.table,
                                                        "_id", String.valueOf(epsTMPrintLine.mTookenReqSQLCommand.id));
                                                // an existing row ends as failure (0), a missing one as discard (2)
                                                printerReady = tokenCursor.getCount() == 0;
                                                tokenCursor.close();
                                                printInProcess = false;
                                                break;
                                            }
                                        }

                                        lastToken = tokenAux;
                                        LogD(logTAG, "Token Request"
                                                + ", Table: " + epsTMPrintLine.mTookenReqSQLCommand.table
                                                + ", ID: " + epsTMPrintLine.mTookenReqSQLCommand.id
                                                + ", Token: " + tokenAux
                                                );
                                        // The token is appended to the line object itself after a
                                        // space, e.g. "Bon" and 42 give "Bon 42". lastToken keeps
                                        // it for the later log lines and for sendNotification.
                                        epsTMPrintLine.mLineText = epsTMPrintLine.mLineText + " "
                                                + String.valueOf(tokenAux);
                                    }

                                    // RKSV takes precedence; the TSE signature is used only when
                                    // RKSV is off.
                                    if (epsTMPrintLine.mTookenReqSQLCommand.hashField != null) {
                                        /* Receive Transaction Signature from BLOB Data again for specific column(s) */
                                        if (printData.mRksvEnabled) {
                                            byte[] arr = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table,
                                                                epsTMPrintLine.mTookenReqSQLCommand.hashField,
                                                                epsTMPrintLine.mTookenReqSQLCommand.id);

                                            if (epsTMPrintLine.mTookenReqSQLCommand.dontWaitForSignature == false) {
                                                long rksvStart = System.currentTimeMillis();
                                                /* send what is buffered so far while waiting for the signature */
                                                int dataLength = byteBuffer.position();
                                                // The bytes gathered so far are sent in the
                                                // background while the signature is polled, so the
                                                // printer can start before the wait ends.
                                                sendStreamTask = new SendStreamTask(outputStream, byteBuffer, 
                                                    mPrintConnectTimeout, dataLength, false);
                                                sendStreamTask.start();

                                                bufferSize = 0;
                                                if (logoImage != null) {
                                                    bufferSize = logoImage.length;
                                                }
                                    
                                                bufferSize += 1024 + printData.mEpsTMPrintLine.size() * 150;
                                                // A new buffer is needed because the background
                                                // sender still reads the old one, and writing into
                                                // it would race with that send. It uses the same
                                                // size formula as the first buffer.
                                                byteBuffer = ByteBuffer.allocate(bufferSize);

                                                int cnt = 0;
                                                // Polls every 50 ms until the signature blob appears
                                                // or mRKSVPrintConnectTimeout passes. With the 3000
                                                // ms default that is about 60 polls. A blob already
                                                // returned by the first query ends the loop at once,
                                                // without sleeping.
                                                while (true) {
                                                    /* Now till rksvPrintConnectTimeout is expired, also 
                                                     * check if RKSV was not submited for any reason */                           
                                                    if (System.currentTimeMillis() >= rksvStart + mRKSVPrintConnectTimeout) { /* timeout occur */
                                                        break;
                                                    } else if (arr != null) { /* rksv data arrived */
                                                        break;
                                                    }
                                                    arr = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table,
                                                                            epsTMPrintLine.mTookenReqSQLCommand.hashField,
                                                                            epsTMPrintLine.mTookenReqSQLCommand.id);

                                                    try {
                                                        Thread.sleep(50);
                                                        cnt++;
                                                    } catch (InterruptedException e) {
                                                    }
                                                }
                                                LogD(logTAG, "RKSV waiting time: "
                                                    + (System.currentTimeMillis() - rksvStart) + "ms");

                                                // Without a blob the fixed failure notice is printed
                                                // in place of the QR code, and printing goes on.
                                                if (arr == null) {
                                                    printText(byteBuffer, "Sicherheitseinrichtung ausgefallen"
                                                            + "\n", encoding);
                                                    LogD("PrintService", "RKSV Timeout"
                                                        + ", cnt: " + cnt 
                                                        + ", timeout: " + mRKSVPrintConnectTimeout
                                                        );
                                                } else { /* generate QR Code */
                                                    RKSVDepData rksvdep = (RKSVDepData) Support.deserializearray(arr);
                                                    // A nonzero status prints the notice, but the
                                                    // certificate number or QR code still follows.
                                                    if (rksvdep.mStatus != 0) {
                                                        printText(byteBuffer, "Sicherheitseinrichtung ausgefallen" 
                                                            + "\n", encoding);
                                                    }
                                                    if (epsTMPrintLine.mTookenReqSQLCommand.useCertNumber) {
                                                        if (rksvdep.mCertNumber != null) {
                                                            printText(byteBuffer, rksvdep.mCertNumber + "\n", encoding);
                                                        }
                                                    } else {
                                                        // The QR size is mRKSVQRCodeSize plus 3, so 2 gives
                                                        // 5. The 49 is passed to printQR unchanged.
                                                        printQR(byteBuffer,
                                                            RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(rksvdep.mSignedJWSCompactRep),
                                                            49, mRKSVQRCodeSize + 3);
                                                    }
                                                    LogD("PrintService", "RKSV cnt: " + cnt 
                                                            + ", timeout: " + mRKSVPrintConnectTimeout
                                                            );

                                                }
                                            }
                                        } else if (printData.mTSEEnabled == true) {
                                            // The TSE output starts with a blank line, then a size
                                            // 4 QR code if one is given, otherwise the text lines.
                                            TSEPrintReturn tseret = getTSESignature(logTAG, epsTMPrintLine, 
                                                epsTMPrintLine.mMaxCharacters, epsTMPrintLine.mQRCode);
                                            printText(byteBuffer, "\n", encoding);
                                            if (tseret.mQRCode != null) {
                                                printQR(byteBuffer, tseret.mQRCode, 
                                                    49, 
                                                    4);
                                            } else {
                                                for (String tseLine : tseret.mLines) {
                                                    printText(byteBuffer, tseLine, encoding);
                                                }              
                                            }
                                        }
                                    }
                                } else {
                                    /* no SQL interface to resolve the token: send what is buffered and fail */
                                    printerReady = false;
                                    break;
                                }
                            }

                            /* QR Code handling */
                            if (epsTMPrintLine.mSymbolData != null) {
                                // A line QR code uses the same size as the RKSV code.
                                printQR(byteBuffer, epsTMPrintLine.mSymbolData, 
                                    49,
                                    mRKSVQRCodeSize + 3);
                            }
                            
                            /* Barcode handling */
                            if (epsTMPrintLine.mBarcodeData != null) {
                                // Only mData is printed. A null result skips the barcode.
                                CBarcode cbc = getBarcodeData(logTAG, epsTMPrintLine.mBarcodeData);
                                if (cbc != null) {
                                    printBarcode(byteBuffer, cbc.mData);
                                }
                            }

                            printText(byteBuffer, epsTMPrintLine.mLineText, encoding);
                        }

                        if (epsTMPrintLine.mDrawer != null) {
                            // Values 1 and 3 open drawer 0, values 2 and 4 open drawer 1; other
                            // values do nothing.
                            switch (epsTMPrintLine.mDrawer) {
                            case 1:
                            case 3:
                                openCash(byteBuffer, 0);
                                break;
                            case 2:
                            case 4:
                                openCash(byteBuffer, 1);
                                break;
                            }
                        }

                        if (epsTMPrintLine.mCut != null) {
                            cutPaper(byteBuffer);
                        }

                        // Once a token has been fetched, lastToken stays set, so every later line
                        // logs it too.
                        if (lastToken != 0) {
                            LogD(logTAG, "PRINT LINE: "
                                    + epsTMPrintLine.mLineText
                                    + " "
                                    + lastToken
                                    + "");
                        } else {
                            LogD(logTAG, "PRINT LINE: "
                                    + epsTMPrintLine.mLineText);
                        }

                    }
    				
                	int dataLength = byteBuffer.position();
                	LogD(logTAG, "PRINT PROCESS, send, bytes: " + dataLength);
                	// The earlier background send must finish before the rest is written, or the
                	// two parts could interleave on the same stream.
                	if (sendStreamTask != null) {
                	    sendStreamTask.waitForFinished();
                	}
                	if (printInProcess) {
                	sendStreamTask = new SendStreamTask(outputStream, byteBuffer,
                        mPrintConnectTimeout, dataLength, false);
                	sendStreamTask.start();
                    // A failed or unfinished final send marks the job failed.
                    if (sendStreamTask.waitForFinished() == false) {
                        LogD(logTAG, "PRINT PROCESS, send ERROR");
                        printerReady = false;                 		
                    }
                	LogD(logTAG, "PRINT PROCESS, send completed");
                	}

				} catch (Exception e) {
					// Any exception while building or sending fails the job, but the streams below
					// are still closed.
					LogD(logTAG, "PRINT PROCESS, Printer Exception: " + e.getClass());
					printerReady = false;
				}
			}	   
            /* END Data send part */

            if (specialH10H14) {
				// H10/H14 keeps the connection open 4 s before closing, even when the job failed.
				try {
					LogD(logTAG, "Sleep 4000ms");
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			/* Disconnect | Cleanup */
            LogD(logTAG, "PRINT DISCONNECT");
            LogD(logTAG, "Close output stream");
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                LogD(logTAG, "Close output stream Exception: " + e.getClass());
            }

            if (inputStream != null) {
                try {
                    int available;

                    LogD(logTAG, "read input stream, availible: " + inputStream.available());
                    // At most one pending byte is read before the stream is closed.
                    available = inputStream.available();
                    if (available > 0) {
                        inputStream.read();
                    }
                } catch (Exception e) {
                    LogD(logTAG, "read input stream Exception: " + e.getClass());
                }

                LogD(logTAG, "Close input stream");
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogD(logTAG, "Close input stream Exception: " + e.getClass());
                }
            }

			if (serialPort != null) {
			    LogD(logTAG, "Close serial port");
                try {
                    serialPort.close();
                } catch (Exception e) {
                    LogD(logTAG, "Close serial port Exception: " + e.getClass());
                }
            }

            if (socket2 != null) {
                LogD(logTAG, "Close TCP socket");
                try {
                    socket2.close();
                } catch (Exception e) {
                    LogD(logTAG, "Close TCP socket Exception: " + e.getClass());
                }
            }

			if (socket != null) {
                LogD(logTAG, "Close BT socket");
                try {
                    socket.close();
                } catch (Exception e) {
                    LogD(logTAG, "Close BT socket Exception: " + e.getClass());
                }
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}

			long tStop = System.currentTimeMillis();
            if (printerReady == false) {
                ret = 0;
				LogD(logTAG, "Printer STATUS ERROR" 
                        + ", Bon Type: " + printData.mType 
                        + ", Durration: " + (tStop - tStart)+ "ms, ret: " + ret);
				/* Reinit serial port driver lib */
                if (serialLib) {
                    System.loadLibrary("serial_port");
                }
					
				return ret;
			} else if (printInProcess) {
                ret = 1;
				LogD(logTAG, "Printer STATUS OK, Bon Type: " + printData.mType 
                        + ", Durration: " + (tStop - tStart)+ "ms, ret: " + ret);
				
				// The notification is sent only on success, with the last token or 0.
				sendNotification(id, printData.mType, lastToken);
                return ret;
			} else {
                ret = 2;
                LogD(logTAG, "Printer STATUS DISCARD, Bon Type: " + printData.mType
                        + ", Durration: " + (tStop - tStart)+ "ms, ret: " + ret);
                return ret;
            }
		}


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
                            catch (ParseException | NumberFormatException e) {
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
        /**
         * Every path returns 1, including failures; errors are only logged, so callers cannot tell
         * success from failure by the result.
         */
        private int EpsTMDisplay(PrintData aPrintData, long aTime)
        {
            // The caller's time value tags every log line of this call so they can be grouped.
            String lPrefix = "PrintService(" + aTime + ")";
            long lTimeStart = System.currentTimeMillis();
            PrintService.this.LogD(lPrefix, "Display on: "+aPrintData.mPrinterName + ", Adress: "+ aPrintData.mIpAddr
                    +", printServiceConnectTimeout: "+mPrintConnectTimeout
                    +", printServiceStatusTimeout: "+mPrintStatusTimeout);
            // Connection mode 3 is a dummy display that only logs its lines
            if(aPrintData.mConnectionMode == 3)
            {
                PrintService.this.LogD(lPrefix, "DUMMY DISPLAY");
                for(EpsTMDisplayLine lDisplayLine: aPrintData.mEpsTMDisplayLine)
                {
                    Logger2.appendAndLog(new StringBuilder("DUMMY DISPLAY LINE: "), lDisplayLine.mLineText, PrintService.this, lPrefix);
                }
                // Returns before any LineDisplay is created or looked up.
                return 1;
            }

            LineDisplay lEpsDisplay = null;
            try {
                // Always overwritten, so any display name passed in is ignored.
                aPrintData.mDisplayName = "DM-D30";
                // Without fast connect mode, a new LineDisplay replaces any cached one on each
                // call. With it, the display cached for this address is reused across calls.
                if ((mPrintFastConnectMode == false) || !mLineDisplay.containsKey(aPrintData.mIpAddr)) {
                    mLineDisplay.put(aPrintData.mIpAddr, new LineDisplay(getDisplayName(aPrintData.mDisplayName), mCtx));
                }
                lEpsDisplay = mLineDisplay.get(aPrintData.mIpAddr);
                // Covers a map entry that is present but holds null, which containsKey alone does
                // not catch.
                if (lEpsDisplay == null) {
                    lEpsDisplay = new LineDisplay(getDisplayName(aPrintData.mDisplayName), mCtx);
                    mLineDisplay.put(aPrintData.mIpAddr, lEpsDisplay);
                }
            }
            catch (Epos2Exception e) {
                Logger2.appendAndLog(new StringBuilder("DISPLAY, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                return 1;
            }
            catch (Exception e)
            {
                PrintService.this.LogD(lPrefix, "DISPLAY, Display Exception!");
                AppLog.logException(null,e);
                return 1;
            }

            // The listener is attached before anything is queued or sent, and detached again only
            // on the full success path.
            lEpsDisplay.setReceiveEventListener(mDisplayReceiveListener);
            try {
                lEpsDisplay.addInitialize();
                for(EpsTMDisplayLine lDisplayLine: aPrintData.mEpsTMDisplayLine)
                {
                    // A cursor position is sent as its own command only for a line without text.
                    // With text, the position goes into addText or addReverseText instead.
                    if((lDisplayLine.mCursorPos != null) && (lDisplayLine.mLineText == null))
                        {
                            lEpsDisplay.addSetCursorPosition(lDisplayLine.mCursorPos.x, lDisplayLine.mCursorPos.y);
                        }
                    if (lDisplayLine.mMoveCursorPos != null) lEpsDisplay.addMoveCursorPosition(lDisplayLine.mMoveCursorPos);
                    if (lDisplayLine.mCursorType != null) lEpsDisplay.addSetCursorType(lDisplayLine.mCursorType);
                    if (lDisplayLine.mBlink != null) lEpsDisplay.addSetBlink(lDisplayLine.mBlink);
                    if (lDisplayLine.mBrightness != null) lEpsDisplay.addSetBrightness(lDisplayLine.mBrightness);

                    if(lDisplayLine.mShowClock == true){
                        lEpsDisplay.addShowClock();
                    }

                    if(lDisplayLine.mLineText != null)
                    {
                        if(lDisplayLine.mCursorPos != null)
                        {
                            if(lDisplayLine.mReverseText)
                                lEpsDisplay.addReverseText(lDisplayLine.mLineText, lDisplayLine.mCursorPos.x, lDisplayLine.mCursorPos.y);
                            else
                                lEpsDisplay.addText(lDisplayLine.mLineText, lDisplayLine.mCursorPos.x, lDisplayLine.mCursorPos.y);
                        }
                        else
                        {
                            if(lDisplayLine.mReverseText)
                                lEpsDisplay.addReverseText(lDisplayLine.mLineText);
                            else
                                lEpsDisplay.addText(lDisplayLine.mLineText);
                        }
                    }
                }
            }
            catch (Epos2Exception e) {
                Logger2.appendAndLog(new StringBuilder("BUFFERING PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                return 1;
            }
            catch (Exception e)
            {
                PrintService.this.LogD(lPrefix, "BUFFERING PROCESS, Display Exception!");
                AppLog.logException(null,e);
                return 1;
            }

            String lConnectType = "";
            // Modes other than 0 to 2 leave the type empty, so the target becomes ":" followed by
            // the address.
            switch(aPrintData.mConnectionMode)
            {
                case 0:
                    lConnectType = "TCP";
                    break;
                case 1:
                    lConnectType = "USB";
                    break;
                case 2:
                    lConnectType = "BT";
                    break;
            }
            boolean lConnected = false;
            if(mPrintFastConnectMode)
            {
                try {
                    PrintService.this.LogD(lPrefix, "FAST CONNECT MODE");
                    PrintService.this.LogD(lPrefix, "GET STATUS");

                    // A connection value of 1 counts as already connected and skips connect. Any
                    // exception here falls through to a new connect.
                    if (lEpsDisplay.getStatus().getConnection() == 1) {
                        PrintService.this.LogD(lPrefix, "JUST CONNECTED");
                        lConnected = true;
                    } else {
                        PrintService.this.LogD(lPrefix, "NOT CONNECTED");
                    }
                }
                catch (Exception ee) {
                    // A failed status check falls through to a new connection
                }
            }
            if(!lConnected)
            {
                try {     /* Check connection */
                    PrintService.this.LogD(lPrefix, "CONNECT DISPLAY");
                    // Only zero is replaced. The 15000 ms default is stored in the field, so later
                    // calls keep it without logging again.
                    if(mPrintConnectTimeout == 0)
                    {
                        PrintService.this.LogD(lPrefix, "Wrong printServiceConnectTimeout >= To Default");
                        mPrintConnectTimeout = 15000;
                    }
                    lEpsDisplay.connect(lConnectType+":"+aPrintData.mIpAddr, mPrintConnectTimeout);
                }
                catch (Epos2Exception e) {
                    Logger2.appendAndLog(new StringBuilder("CONNECT PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                    return 1;
                }
                catch (Exception e) {
                    PrintService.this.LogD(lPrefix, "CONNECT PROCESS, Display Exception!");
                    AppLog.logException(null,e);
                    return 1;
                }
            }

            try {                      // Send data to display
                PrintService.this.LogD(lPrefix, "SEND DATA");
                lEpsDisplay.sendData();
                // Set only after sendData succeeds; a failed send returns before the wait below.
                mDisplayBusy.set(true);
            }
            catch (Epos2Exception e) {
                Logger2.appendAndLog(new StringBuilder("SEND DATA PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                return 1;
            }
            catch (Exception e) {
                PrintService.this.LogD(lPrefix, "SEND DATA PROCESS, Display Exception!");
                AppLog.logException(null,e);
                return 1;
            }

            // Zero becomes a 30000 ms default, kept in the field like the connect timeout.
            if(mPrintStatusTimeout == 0)
            {
                PrintService.this.LogD(lPrefix, "Wrong printStatusTimeout >= To Default");
                mPrintStatusTimeout = 30000;
            }

            // Polls every 20 ms until another thread clears mDisplayBusy or the timeout passes. An
            // interrupt is swallowed and polling continues. Reaching the timeout is not treated as
            // an error.
            long lWaitTimeStart = System.currentTimeMillis();
            while(true)
            {
                if(mDisplayBusy.get() == false)
                {
                    break;
                }
                if((System.currentTimeMillis() - lWaitTimeStart) >= mPrintStatusTimeout)
                {
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {

                }
            }
            // Reset so the next call on this task starts with the flag cleared, even after a
            // timeout.
            mDisplayBusy.set(false);

            // In fast connect mode the connection and the cached display stay open for reuse.
            // Otherwise the display is disconnected and dropped from the map.
            if(mPrintFastConnectMode == false)
            {
                try {                      // Disconnect from display
                    PrintService.this.LogD(lPrefix, "DISCONNECT");
                    lEpsDisplay.disconnect();
                    mLineDisplay.remove(aPrintData.mIpAddr);
                }
                catch (Epos2Exception e) {
                    Logger2.appendAndLog(new StringBuilder("DISCONNECT PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                    // Returning here skips clearing the command buffer and detaching the listener.
                    return 1;
                }
                catch (Exception e) {
                    PrintService.this.LogD(lPrefix, "DISCONNECT PROCESS, Display Exception!");
                    AppLog.logException(null,e);
                    return 1;
                }
            }

            // Clears the queued commands so the next call on a reused display starts with an empty
            // buffer.
            lEpsDisplay.clearCommandBuffer();
            lEpsDisplay.setReceiveEventListener(null);

            boolean lFastConnectMode = mPrintFastConnectMode;
            long lTimeEnd = System.currentTimeMillis();
            PrintService.this.LogD(lPrefix, "Display STATUS OK, Durration: "+String.valueOf(lTimeEnd-lTimeStart)+"ms, ret: 1");
            return 1;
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
                public void onServiceDisconnected(ComponentName className) {

                }
            };

            final boolean bound = bindService(printServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                unbindService(serviceConnection);
            }

            // wait for the status reply of the print service
            while (mStatus[0] == null && System.currentTimeMillis() - startTime1 < mPrintStatusTimeout) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {

                }
            }

            if (bound) {
                unbindService(serviceConnection);
            }

            // no reply from the print service: the job is not confirmed and stays queued
            if (mStatus[0] == null) {
                ret = 0;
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
                    // 0 or a page the helper started itself means it continued on a new page, and
                    // any other value is the next posY.
                    int nextPage=PDFPrintQRCode(line.mSymbolData, pdf, posY, margin, pageHeigth);
                    if (nextPage == -1)
                    {
                        pdf.setFont("Type1", "Times-Roman", "WinAnsiEncoding");
                        pdf.addText(margin, pageHeigth - margin - posY, 10, "Error");
                    }
                    else if (nextPage == 0 || mPDFNewPage)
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
                            if (nextPage == 0 || mPDFNewPage)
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
                                        pdf.addText(margin, pageHeigth - margin - posY, 10, (String) mCtx.getText(R.string.tse_print_error));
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
                type="_"+getString(R.string.filename_copy);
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
                    DocumentType = getString(R.string.filename_bon);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date+type;
                    orderType=1;
                    break;
                case 1:
                case 12:
                    DocumentType = getString(R.string.filename_rechnung);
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
                    DocumentType = getString(R.string.filename_kassenstand);
                    Date=data.mPDFData.mKassenstandDate;
                    fileName = DocumentType + "_" + Date;
                    orderType=3;
                    break;
                case 8:
                    DocumentType=getString(R.string.filename_rksv_start_beleg);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date+type;
                    orderType=4;
                    break;
                case 9:
                    DocumentType=getString(R.string.filename_rksv_sammel_beleg);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date;
                    orderType=5;
                    break;
                case 10:
                    DocumentType=getString(R.string.filename_rksv_null_beleg);
                    Date = String.valueOf(KopieNr);
                    fileName = DocumentType + "_" + Date;
                    orderType=6;
                    break;
                default:
                    DocumentType = getString(R.string.filename_default);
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
                            mailSubject = getString(R.string.mail_subject) + " " + DocumentType + ": " + Date;
                        }
                        else {
                            mailSubject = getString(R.string.mail_subject) + " " + DocumentType;
                        }
                        mailText = getString(R.string.mail_text);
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
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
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
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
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
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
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

		/**
		 * Renders the QR code as a bitmap and places it on the PDF page, and returns the next free
		 * row, or -1 on any exception. Rows count downward from the top, while PDF y counts upward
		 * from the bottom.
		 */
		private int PDFPrintQRCode(String Data,PDFWriter Writer,int CurrentRow,int LeftMargin,int MaxRows) {
			try {
				mPDFNewPage = false;
				int Multiplier=30;
				// Example: mRKSVQRCodeSize 3 gives 3*30+90 = 180 px for each side of the requested
				// matrix.
				int Size=mRKSVQRCodeSize*Multiplier+(150-60);
				Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
				hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
				BitMatrix matrix = null;
				com.google.zxing.Writer writer = new QRCodeWriter();
				matrix = writer.encode(Data, BarcodeFormat.QR_CODE, Size, Size, hintMap);

				int width = matrix.getWidth();
				int height = matrix.getHeight();
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++) {
					int offset = y * width;
					for (int x = 0; x < width; x++) {
						pixels[offset + x] = matrix.get(x, y) ? Color.BLACK
								: Color.WHITE;
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, Size, 0, 0, width, height);
				// Soll auf eine neue Page verschoben werden?
				if (((CurrentRow) + (height+LeftMargin) + LeftMargin*2) > MaxRows)
				{
					Writer.newPage();
					mPDFNewPage = true;
					CurrentRow = 0;
				}

				// Turns the row into a bottom-up y coordinate. With the example above this is
				// MaxRows-20-100-180.
				Writer.addImage(LeftMargin,MaxRows-LeftMargin-CurrentRow-height,bitmap);

				// Example: 100+180+20-5 gives 295 as the next row.
				return (CurrentRow + height+LeftMargin-5);
			}
			catch (Exception ex) {
				return -1;
			}
		}

		/**
		 * Only a result of 1 leads to a notification, sent at the end with the last PrintToken
		 * read.
		 */
		private int PT7003Print(PrintData Data,long TrnRekIdx) { // 1 = OK, 0 = Fehler, 2 = verworfen
			String Tag="PrintService("+TrnRekIdx+")";
			String Timing = "";

			int Ret=0;
			long PrintToken=0;

			if (Data==null) return 0;

			long start = System.currentTimeMillis();
			LogD(Tag, "Printer on: "+Data.mPrinterName+", Adress: "+Data.mIpAddr+", printServiceConnectTimeout: "+mPrintConnectTimeout+", printServiceStatusTimeout: "+mPrintStatusTimeout);

			// Nummer 1, als Dummy printen geht vor allem
			if (Data.mConnectionMode==3) {
				LogD(Tag, "DUMMY PRINT");
				for(EpsTMPrintLine Line: Data.mEpsTMPrintLine) {
					LogD(Tag,"DUMMY PRINT LINE: "+Line.mLineText);
				}
				return 1;
			}

			// A job without lines counts as printed, but the printer is never opened and no
			// notification is sent.
			if (Data.mEpsTMPrintLine==null) {
				LogD(Tag,"Lines are Null");
				return 1;
			}

			if (!mPrinter.containsKey(Data.mIpAddr))
				mPrinter.put(Data.mIpAddr, new android.pt.printer.Printer());
			android.pt.printer.Printer mEpsPrinter=(android.pt.printer.Printer) mPrinter.get(Data.mIpAddr);
			// Covers a null value that was already stored under this address.
			if (mEpsPrinter==null)
			{
				mEpsPrinter=new android.pt.printer.Printer();
				mPrinter.put(Data.mIpAddr, mEpsPrinter);
				LogD(Tag,"REMEMBER PRINTER 2");
			}

			// The 30000 ms default is written back to the field, so it also applies to later jobs.
			if (mPrintStatusTimeout==0) {
				LogD(Tag, "Wrong printStatusTimeout >= To Default");
				mPrintStatusTimeout=30000;
			}
			try {
				// Drucker Verbindung öffnen
				if (mEpsPrinter.open()!=0) {
					LogD(Tag, "Printer open failure");
					return 0;
				}
			}
			catch (Exception ex) {
				AppLog.logError(null, ex);
			}
			// warten auf bereit
			long StartCheckStateOpen=System.currentTimeMillis();
			// Polls every 50 ms until the state is 0 or mPrintStatusTimeout has passed. That is
			// why the state is checked again afterwards.
			do {
				if (mEpsPrinter.queState()==0) break;
				long Diff=(System.currentTimeMillis()-StartCheckStateOpen);
				if (Diff<mPrintStatusTimeout)
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				else
					break;
			} while (true);
			if (mEpsPrinter.queState()!=0) {
				LogD(Tag, "PRINT CONNECT ERROR");
				// A printer that is not ready leaves Ret at 0, but the printer is still closed
				// below.
				PrintToken=0;
			}
			else
			{
				// Warten bis das Token in der Datenbank steht
				try {
					// Only controlled jobs that are not type 8 wait for their tokens. A token
					// still 0 after the wait ends the job with 0, while a negative one does not.
					if (Data.mControl) {
						if (Data.mType!=8) {
							for (EpsTMPrintLine Line : Data.mEpsTMPrintLine) {
								if ((Line.mTookenReqSQLCommand != null) && (Line.mTookenReqSQLCommand.sequenceField != null)) {
									PrintToken = mSqlListener.SQLQueryLong(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.sequenceField, Line.mTookenReqSQLCommand.id);
									long StartCheckToken=System.currentTimeMillis();
									while (((System.currentTimeMillis() - StartCheckToken) < mPrintStatusTimeout) && (PrintToken <= 0)) {
										PrintToken = mSqlListener.SQLQueryLong(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.sequenceField, Line.mTookenReqSQLCommand.id);
										try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
										}
									}
									long durration;
									durration = System.currentTimeMillis() - StartCheckToken;
									LogD(Tag, "Token waiting time: " + durration + "ms");
									if (PrintToken == 0)
										return 0;
								}
							}
						}
					}
				}
				catch (Exception ex) {
					LogD(Tag,"Extra waiting for token: "+ex.getMessage());
				}

				try {
					boolean PrintLinePrintLogo=false; // Logo nur bei bestimmten Bon-Typen
					if ((Data.mType == 0) ||
							(Data.mType == 13) ||
							(Data.mType == 1) ||
							(Data.mType == 12)) {
						PrintLinePrintLogo = true;
					}

					if (PrintLinePrintLogo) {
						String GlobalPicturePath = VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos";
						if (new File(GlobalPicturePath + File.separator + "logo.png").exists()) {
							mEpsPrinter.printPictureByRelativePath(GlobalPicturePath + File.separator + "logo.png", 200, 200);
						}
					}
					// Breaking out of this block keeps Ret at 0 but still reaches the close below.
					PrintLines:
					{
						for (EpsTMPrintLine Line : Data.mEpsTMPrintLine) {
							if (Line.mFeedLine != null) {
								// Prints exactly one newline, whatever mFeedLine holds.
								int Lines = 1;
								for (int cLines = 0; cLines < Lines; cLines++)
									mEpsPrinter.printString("\n");
							}
							if (Line.mLineText!=null) {
								if (Line.mTextAlign!=null) {
									// Alignment, bold and size are never reset, so they carry over
									// to later lines. Values outside the cases leave the previous
									// setting.
									switch (Line.mTextAlign) {
										case 0:
											mEpsPrinter.setAlignment(0);
											break;
										case 1:
											mEpsPrinter.setAlignment(1);
											break;
										case 2:
											mEpsPrinter.setAlignment(2);
											break;
									}
								}

								if (Line.mTextBold!=null) {
									mEpsPrinter.setBold(Line.mTextBold);
								}

								if (Line.mTextSize!=null) {
									switch (Line.mTextSize.width) {
										case 1:
											mEpsPrinter.setFontwidthZoomIn(1);
											break;
										case 2:
											mEpsPrinter.setFontwidthZoomIn(2);
											break;
										case 3:
											mEpsPrinter.setFontwidthZoomIn(3);
											break;
										// Widths 4 to 8 are clamped to zoom 4.
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
											mEpsPrinter.setFontwidthZoomIn(4);
											break;
									}

									switch (Line.mTextSize.height) {
										case 1:
											mEpsPrinter.setFontHeightZoomIn(1);
											break;
										case 2:
											mEpsPrinter.setFontHeightZoomIn(2);
											break;
										case 3:
											mEpsPrinter.setFontHeightZoomIn(3);
											break;
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
											mEpsPrinter.setFontHeightZoomIn(4);
											break;
									}

								}

								if (Line.mTookenReqSQLCommand != null) {
									if (mSqlListener == null) {
										// Ohne SQL Listener abbrechen, Drucker wird trotzdem geschlossen
										Ret = 0;
										break PrintLines;
									}

									// A token command without sequenceField prints nothing of the
									// line text.
									if (Line.mTookenReqSQLCommand.sequenceField != null) {
										PrintToken = mSqlListener.SQLQueryLong(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.sequenceField, Line.mTookenReqSQLCommand.id);

										// A token of 0 is printed only for type 8 jobs.
										if ((PrintToken != 0) || ((PrintToken == 0) && (Data.mType == 8))) {
											LogD(Tag, "Token Request, Table: " + Line.mTookenReqSQLCommand.table + ", ID: " + Line.mTookenReqSQLCommand.id + ", Token: " + PrintToken);
											mEpsPrinter.printString(Line.mLineText + " " + PrintToken);
										} else {
											// Das Token wurde nicht vergeben
											Cursor Cur = mSqlListener.SQLQuery(Line.mTookenReqSQLCommand.table, BaseColumns._ID, String.valueOf(Line.mTookenReqSQLCommand.id));
											if (Cur.getCount() > 0) {
												return 0;
											}
											return 2; // Bon wird verworfen
										}
									}
									if (Data.mRksvEnabled) {
										if ((Line.mTookenReqSQLCommand.hashField != null)) {
											byte[] InfoBlob = mSqlListener.SQLQueryBlob(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.hashField, Line.mTookenReqSQLCommand.id);
											// With dontWaitForSignature set, the blob is read once
											// but nothing from it is printed.
											if (Line.mTookenReqSQLCommand.dontWaitForSignature==false) {
												long StartInfoRegisterWaiting = System.currentTimeMillis();
												int cnt = 0;
												while ((System.currentTimeMillis() < (StartInfoRegisterWaiting + mRKSVPrintConnectTimeout)) && (InfoBlob == null)) {
													InfoBlob = mSqlListener.SQLQueryBlob(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.hashField, Line.mTookenReqSQLCommand.id);
													try {
														Thread.sleep(50);
														cnt++;
													} catch (InterruptedException e) {
													}
												}

												long durration = System.currentTimeMillis() - StartInfoRegisterWaiting;
												LogD(Tag, "RKSV waiting time: " + durration + "ms");

												if (InfoBlob != null) {
													RKSVDepData data = (RKSVDepData) Support.deserializearray(InfoBlob);

													// A non-zero status prints the notice and still goes
													// on to print the certificate number or the QR code.
													if (data.mStatus != 0)
														mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");

													if (Line.mTookenReqSQLCommand.useCertNumber) {
														if (data.mCertNumber != null)
															mEpsPrinter.printString(data.mCertNumber);
													} else {
														try {
															// The QR size is 4 plus mRKSVQRCodeSize, with 2
															// mapped to 3. So 0 gives 4, 1 gives 5, and both 2
															// and 3 give 7.
															mEpsPrinter.printQR(RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(data.mSignedJWSCompactRep), 4 + (mRKSVQRCodeSize == 2 ? 3 : mRKSVQRCodeSize));
														} catch (Exception ex) {
															// Bei einem Fehler sagen wir, dass er ausgefallen ist
															mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");
															AppLog.logError(null, ex);
														}
													}
													LogD("PrintService", "RKSV cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);

												} else {
													mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");
													LogD("PrintService", "RKSV Timeout, cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
												}
											}
										}
									}

								} else {
									mEpsPrinter.printString(Line.mLineText);
								}

								if (Line.mSymbolData!=null)
								{
									try {
										mEpsPrinter.printQR(Line.mSymbolData, 4+(mRKSVQRCodeSize==2?3:mRKSVQRCodeSize));
									}
									catch (Exception ex) {
										// Bei einem Fehler sagen wir, dass er ausgefallen ist
										mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");
										AppLog.logError(null, ex);
									}
								}
								if (Line.mBarcodeData!=null) {
									CBarcode Barcode=getBarcodeData(Tag,Line.mBarcodeData);

									if (Barcode!=null) {
										// Every barcode goes out as CODABAR, whatever its mType.
										mEpsPrinter.printCODABAR(Barcode.mData);
									}
								}
								if (Line.mPictureData!=null) {
									mEpsPrinter.printPicture(Line.mPictureData.mData,Line.mPictureData.mWidth,Line.mPictureData.mHeigh);
								}

							}
							// PrintToken may still hold the value from an earlier line.
							if (PrintToken!=0) {
								LogD(Tag,"PRINT LINE: "+Line.mLineText+" "+PrintToken+"\n");
							}
							else
							{
								LogD(Tag,"PRINT LINE: "+Line.mLineText);
							}
						}
						Ret = 1;
					}
				} catch (Exception ex) {
					LogD(Tag, "PRINT PROCESS, Printer Exception: "+ex.getMessage());
					// Unlike the break above, this return skips the close and the final log.
					return 0;
				}
			} // If Printer Error

			try {
				LogD(Tag,"PRINTER CLOSE");
				mEpsPrinter.close();
			} catch (Exception ex) {
				LogD(Tag,"PRINTER CLOSE ERROR: "+ex.getMessage());
			}
			long durration=System.currentTimeMillis()-start;
			Timing=", Durration: "+durration;

			switch (Ret) {
				case 0:
					LogD(Tag, "Printer STATUS ERROR, Bon Type: "+Data.mType+Timing+"ms, ret: "+Ret);
					break;
				case 1:
					LogD(Tag, "Printer STATUS OK, Bon Type: "+Data.mType+Timing+"ms, ret: "+Ret);
					sendNotification(TrnRekIdx,Data.mType,PrintToken);
					break;
				case 2:
					LogD(Tag, "Printer STATUS DISCARD, Bon Type: "+Data.mType+Timing+"ms, ret: "+Ret);
					break;
			}

			return Ret;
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

		// Returns 1 when the bon was printed, 0 on error and 2 when it was discarded.
		private int TelpoPrint(PrintData data, long startTime) {
			String tag = "PrintService(" + startTime + ")";

			if (data != null) {

				long pt = System.currentTimeMillis();
				LogD(tag, "Printer on: " + data.mPrinterName + ", Adress: "
						+ data.mIpAddr + ", printServiceConnectTimeout: "
						+ mPrintConnectTimeout + ", printServiceStatusTimeout: "
						+ mPrintStatusTimeout);
				// Connection mode 3 only logs each line's text and reports success without opening
				// the printer.
				if (data.mConnectionMode == 3) {
					LogD(tag, "DUMMY PRINT");
					for (EpsTMPrintLine line : data.mEpsTMPrintLine) {
						Logger2.logPrintTask(new StringBuilder("DUMMY PRINT LINE: "), line.mLineText,
								PrintService.this, tag);
					}
					return 1;
				}
				if (data.mEpsTMPrintLine == null) {
					LogD(tag, "Lines are Null");
					return 1;
				}
				UsbThermalPrinter printer = new UsbThermalPrinter(mCtx);
				// A status timeout of 0 is replaced in the field itself, so this task and every
				// later one wait 30000 ms.
				if (mPrintStatusTimeout == 0) {
					LogD(tag, "Wrong printStatusTimeout >= To Default");
					mPrintStatusTimeout = 30000;
				}

				try {
					LogD(tag, "Printer open");
					printer.start(0);
				} catch (Exception e) {
					DeviceHelper.logException(e);
					try {
						printer.stop();
						LogD(tag, "Printer open failure = stop");
					} catch (Exception e1) {
						DeviceHelper.logException(e1);
					}
					return 0;
				}

				// Wait until the printer reports ready or the status timeout elapses.
				long st = System.currentTimeMillis();
				while (true) {
					try {
						if (printer.checkStatus() != 0) {
							// The status is polled every 50 ms. When the timeout elapses or
							// checkStatus throws, printing goes ahead anyway.
							if (System.currentTimeMillis() - st >= mPrintStatusTimeout)
								break;

							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						} else
							break;
					} catch (TelpoException e) {
						DeviceHelper.logException(e);
						break;
					}
				}
				try {
					printer.setTextSize(20);
				} catch (TelpoException e) {
					DeviceHelper.logException(e);
				}
				long token = 0;
				try {
					// Controlled bons wait for every requested sequence token to be assigned.
					if (data.mControl && data.mType != 8) {
						for (EpsTMPrintLine line : data.mEpsTMPrintLine) {
							if (line.mTookenReqSQLCommand != null
									&& line.mTookenReqSQLCommand.sequenceField != null) {
								token = mSqlListener.SQLQueryLong(
										line.mTookenReqSQLCommand.table,
										line.mTookenReqSQLCommand.sequenceField,
										line.mTookenReqSQLCommand.id);
								st = System.currentTimeMillis();
								while ((System.currentTimeMillis() < st
										+ mPrintStatusTimeout)
										&& (token <= 0)) {
									token = mSqlListener
											.SQLQueryLong(
													line.mTookenReqSQLCommand.table,
													line.mTookenReqSQLCommand.sequenceField,
													line.mTookenReqSQLCommand.id);
									try {
										Thread.sleep(50);
									} catch (InterruptedException e) {
									}
								}

								LogD(tag,
										"Token waiting time: "
												+ (System.currentTimeMillis() - st)
												+ "ms");

								// Only a token of exactly 0 aborts here. A negative value after
								// the timeout falls through to printing.
								if (token == 0)
									return 0;
							}
						}
					}
				} catch (Exception e) {
					// A failure while waiting for tokens is only logged, and printing continues.
					LogD(tag, "Extra waiting for token: " + e.getMessage());
				}
				int ret = 1;
				try {
					if (data.mType == 0
							|| data.mType == 13
							|| data.mType == 1
							|| data.mType == 12) {
						String dir = VariantHelper.getExternalPath(getApplicationContext())
								+ File.separator + "micropos";
						Bitmap bt = null;
						// The first logo file that exists wins, in this order: logo.jpg, logo.png,
						// logo_octobox.jpg, logo_demo.jpg. If that file fails to decode, no logo
						// is printed and later candidates are not tried.
						if ((new File(dir + File.separator + "logo.jpg")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Equal source and target density stops BitmapFactory from rescaling
							// on decode; scaleImage does the sizing.
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo.jpg", options);
							if (b != null) {
								bt = b;
							}
						} else if ((new File(dir + File.separator + "logo.png")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo.png", options);
							if (b != null) {
								bt = b;
							}
						} else if ((new File(dir + File.separator + "logo_octobox.jpg")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo_octobox.jpg", options);
							if (b != null) {
								bt = b;
							}
						} else if ((new File(dir + File.separator + "logo_demo.jpg")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo_demo.jpg", options);
							if (b != null) {
								bt = b;
							}
						}
						if (bt != null) {
							try {
								printer.printLogo(scaleImage(bt), true);
							} catch (Exception e) {
								LogD(tag, "IMAGE PRINT");
							}
						}
					}

					for (EpsTMPrintLine line : data.mEpsTMPrintLine) {
						if (line.mFeedLine != null && line.mFeedLine > 0) {
							printer.walkPaper(line.mFeedLine);
						}
						// A line with null text still gets its paper feed, but its symbol and
						// picture data are skipped too.
						if (line.mLineText != null) {
							if (line.mTextAlign != null) {
								switch (line.mTextAlign) {
								case 0:
									printer.setAlgin(0);
									break;
								case 1:
									printer.setAlgin(1);
									break;
								case 2:
									printer.setAlgin(2);
									break;
								}
							}
							if (line.mTextBold != null) {
								printer.setBold(line.mTextBold);
							}
							if (line.mTextSize != null) {
								// Enlargement is capped at 2 in each direction, and the cap is
								// written back into the line object.
								if(line.mTextSize.width > 2){
									line.mTextSize.width = 2;
								}
								if(line.mTextSize.height > 2){
									line.mTextSize.height = 2;
								}
								printer.enlargeFontSize(line.mTextSize.width,
										line.mTextSize.height);
							}

							if (line.mTookenReqSQLCommand != null) {
								if (mSqlListener != null) {
									if (line.mTookenReqSQLCommand.sequenceField != null) {
										token = mSqlListener
												.SQLQueryLong(
														line.mTookenReqSQLCommand.table,
														line.mTookenReqSQLCommand.sequenceField,
														line.mTookenReqSQLCommand.id);

										// This reduces to token == 0 && mType != 8. A type 8 bon
										// with a zero token prints the text followed by " 0".
										if (token == 0
												&& (token != 0 || data.mType != 8)) {
											// No token: error if the row still exists, otherwise the bon is discarded.
											if (mSqlListener.SQLQuery(
													line.mTookenReqSQLCommand.table,
													"_id",
													String.valueOf(line.mTookenReqSQLCommand.id))
													.getCount() > 0) {
												try {
													LogD(tag, "PRINTER CLOSE");
													printer.stop();
												} catch (Exception e) {
													LogD(tag, "PRINTER CLOSE ERROR: " + e.getMessage());
												}
												return 0;
											}
											try {
												LogD(tag, "PRINTER CLOSE");
												printer.stop();
											} catch (Exception e) {
												LogD(tag, "PRINTER CLOSE ERROR: " + e.getMessage());
											}
											return 2;
										}
										LogD(tag,
												"Token Request, Table: "
														+ line.mTookenReqSQLCommand.table
														+ ", ID: "
														+ line.mTookenReqSQLCommand.id
														+ ", Token: "
														+ token);
										printer.addString(line.mLineText
												+ " " + token);
										printer.printString();
									}
									// The signature is printed only when the bon waits for it.
									// With dontWaitForSignature set, the blob is read and nothing
									// is printed for it.
									if ((data.mRksvEnabled)
											&& (line.mTookenReqSQLCommand.hashField != null)) {
										byte[] bb = mSqlListener
												.SQLQueryBlob(
														line.mTookenReqSQLCommand.table,
														line.mTookenReqSQLCommand.hashField,
														line.mTookenReqSQLCommand.id);
										if (!line.mTookenReqSQLCommand.dontWaitForSignature) {
											st = System.currentTimeMillis();
											int k = 0;
											// This polls every 50 ms for up to
											// mRKSVPrintConnectTimeout (3000 ms by default). k
											// counts the sleeps for the log.
											while (
												   (System.currentTimeMillis() < st+mRKSVPrintConnectTimeout) &&
												   (bb==null)) {
												bb = mSqlListener.SQLQueryBlob(
														line.mTookenReqSQLCommand.table,
														line.mTookenReqSQLCommand.hashField,
														line.mTookenReqSQLCommand.id);
												try {
													Thread.sleep(50);
													k++;
												} catch (InterruptedException ex) {
												}
											}

											LogD(tag, "RKSV waiting time: "
													+ (System.currentTimeMillis() - st)
													+ "ms");
											if (bb != null) {
												RKSVDepData depData = (RKSVDepData) Support
														.deserializearray(bb);

												// A non-zero status prints the failure notice before
												// the certificate number or QR code.
												if(depData.mStatus != 0){
													printer.addString("Sicherheitseinrichtung ausgefallen");
													printer.printString();
												}

												if (line.mTookenReqSQLCommand.useCertNumber) {
													if (depData.mCertNumber != null) {
														printer.addString(depData.mCertNumber);
														printer.printString();
													}
												} else {
													try {
														TelpoPrintQRCode(
																printer,
																RKSVUtils
																		.getQRCodeRepresentationFromJWSCompactRepresentation(depData.mSignedJWSCompactRep));
													} catch (Exception e) {
														printer.addString("Sicherheitseinrichtung ausgefallen");
														printer.printString();

														DeviceHelper.logException(e);
													}
												}
												LogD("PrintService",
														"RKSV cnt: " + k
																+ ", timeout: "
																+ mRKSVPrintConnectTimeout);
											}else{
												printer.addString("Sicherheitseinrichtung ausgefallen");
												printer.printString();

												LogD("PrintService",
														"RKSV Timeout, cnt: " + k
																+ ", timeout: "
																+ mRKSVPrintConnectTimeout);

											}
										}
									}
								} else {
									// A token request without an SQL listener stops the remaining
									// lines. The bon is still fed and closed and returns 0 without
									// notification.
									ret = 0;
									break;
								}
							} else {
								// An empty text prints as a single blank feed.
								if (line.mLineText.length() > 0) {
									printer.addString(line.mLineText);
									printer.printString();
								} else {
									printer.walkPaper(1);
								}
							}
							if (line.mSymbolData != null) {
								try {
									TelpoPrintQRCode(printer,line.mSymbolData);
								} catch (Exception e) {
									printer.addString("Sicherheitseinrichtung ausgefallen");
									printer.printString();

									DeviceHelper.logException(e);
								}
							}
							if (line.mPictureData != null) {
								printer.printLogo(
										scaleImage(line.mPictureData.mData, line.mPictureData.mWidth, line.mPictureData.mHeigh),
										true);
							}
						}
						// token is not reset per line. Later lines log the last token read, and
						// that value is passed to sendNotification.
						if (token != 0) {
							LogD(tag, "PRINT LINE: " + line.mLineText + " "
									+ token + "\n");
						} else {
							LogD(tag, "PRINT LINE: " + line.mLineText);
						}
					}
				} catch (Exception e) {
					// Any exception while printing lines closes the printer and returns 0. The
					// final feed and the notification are skipped.
					DeviceHelper.logException(e);
					LogD(tag, "PRINT PROCESS, Printer Exception");
					try {
						LogD(tag, "PRINTER CLOSE");
						printer.stop();
					} catch (Exception e1) {
						LogD(tag, "PRINTER CLOSE ERROR: " + e1.getMessage());
					}
					return 0;
				}
				try {
					LogD(tag, "PRINTER FLUSH");
					// Feeds 14 lines so the last printed line clears the tear-off edge before the
					// printer is stopped.
					printer.walkPaper(14);
					printer.printString();

				} catch (Exception e) {
					LogD(tag, "PRINTER FLUSH ERROR: " + e.getMessage());
				}
				try {
					LogD(tag, "PRINTER CLOSE");
					printer.stop();
				} catch (Exception e) {
					LogD(tag, "PRINTER CLOSE ERROR: " + e.getMessage());
				}
				long et = System.currentTimeMillis();
				if (ret == 0) {
					LogD(tag, "Printer STATUS ERROR, Bon Type: " + data.mType
							+ ", Durration: " + (et - pt) + "ms, ret: " + ret);
				} else if (ret == 1) {
					LogD(tag, "Printer STATUS OK, Bon Type: " + data.mType
							+ ", Durration: " + (et - pt) + "ms, ret: " + ret);
					// Only a successful print (ret 1) sends a notification.
					sendNotification(startTime, data.mType, token);
				} else if (ret == 2) {
					LogD(tag, "Printer STATUS DISCARD, Bon Type: " + data.mType
							+ ", Durration: " + (et - pt) + "ms, ret: " + ret);
				}
				return ret;

			}
			// Null print data counts as an error.
			return 0;
		}

		private boolean aquireEpsConnectionLock(int aTimeout) {
			try {
				// The single-permit fair semaphore is created on first use and then shared across
				// tasks.
				if (mInsideEpsConnection == null) {
					LogD("PrintService","Create Eps connection Semaphore");
					mInsideEpsConnection = new Semaphore(1, true);
				}

				LogD("PrintService","Aquiring Eps connection Lock");
				long now = System.currentTimeMillis();
				// Returns false on timeout or interrupt. The caller may release the permit only
				// when this returned true.
				boolean ret = mInsideEpsConnection.tryAcquire(aTimeout, TimeUnit.MILLISECONDS);
				if (ret == false)
					LogD("PrintService","ERROR Eps connection Lock aquiring, ret == false, time: " + (System.currentTimeMillis()-now) + "ms");
				else
					LogD("PrintService","Aquiring Eps connection Lock, time: " + (System.currentTimeMillis()-now) + "ms");

				return ret;
			}
			catch (InterruptedException ex) {
				LogD("PrintService","ERROR Eps connection Lock aquiring");
			}

			return false;
		}

		private void lineFeed(ByteBuffer aByte, int aCnt)
		{
			//0x1B = 27,    0x64 = 100
			aByte.put((byte)27); aByte.put((byte)100); aByte.put((byte)aCnt);
		}

		private void cutPaper(ByteBuffer aByte)
		{
			// GS V B n=0
			aByte.put((byte)29); aByte.put((byte)86); aByte.put((byte)66); aByte.put((byte)0);
		}

		private void printQR(ByteBuffer aByte,String str, int ecc, int moduleSize)
		{
			int pH;
			int pL;
			// A failure part-way through is only logged, and the bytes already written stay in the
			// buffer.
			try {
				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);

				//			Function 180
				//				pL, pH = number of bytes in cn, fn, m and data
				//				cn = 49('1')
				//				fn = 80('P')
				//				m  = 48('0')
				//				data = xxx
				byte[] data = str.getBytes("UTF-8");
				// pL counts cn, fn and m (3 bytes) plus the data, split little-endian into pL and
				// pH. For example, 300 data bytes give 303, sent as pL 47 and pH 1.
				pL = 3 + data.length;
				pH = (int) Math.floor(pL / 256);
				aByte.put((byte)(pL % 256) );     aByte.put((byte)pH);
				aByte.put((byte)0x31);
				aByte.put( (byte)0x50);
				aByte.put( (byte)0x30);
				aByte.put(data);
				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);
				// Each of the following GS ( k blocks has a fixed 3-byte parameter, so pL is 3 and
				// pH is 0.
				aByte.put((byte)0x03);
				aByte.put((byte)0x00);
				aByte.put((byte)0x34);
				aByte.put((byte)0x45);
				aByte.put((byte)ecc);  // error correction level

				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);
				aByte.put((byte)0x03);
				aByte.put((byte)0x00);
				aByte.put((byte)0x31);
				aByte.put((byte)0x43);
				aByte.put((byte)moduleSize);    // module size

				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);
				aByte.put((byte)0x03);
				aByte.put((byte)0x00);
				aByte.put((byte)0x31);
				aByte.put((byte)0x51);
				aByte.put((byte)0x30);
			}
			catch(Exception ex){
				LogD("PrintService", "printQR() error, str: " + str + ", errCorrect: " + ecc + ", moduleSize: " + moduleSize);
			}
		}

		private CBarcode getBarcodeData(String aTag, String aStr)
		{
			try {
				JSONObject o = new JSONObject(aStr);
				// "data" and "name" are required, while "type" is optional and defaults to 0.
				// Malformed JSON or a missing required key yields null.
				String data = o.getString("data");
				String name = o.getString("name");
				int type = 0;
				if(o.has("type"))
					type = o.getInt("type");
				return new CBarcode(type, data, name);
			}
			catch(JSONException ex)
			{
				LogD(aTag,"getBarcodeData ERROR: " + ex);
			}
			return null;
		}

		private Cursor getQueue(String aQueue){
			Cursor c;

			// Any failure yields null instead of throwing, so callers must check for null. The
			// caller also closes the returned cursor.
			try {
				ServiceStatesDBOpenHelper dbs = ServiceStatesDBOpenHelper.getinstance(mCtx);
				c = dbs.readEntirePrinterQueue(aQueue);
			} catch (Exception e) {
				AppLog.logException(null,e);
				c = null;
			}

			return c;
		}

		private boolean initPrinter(OutputStream aStream, int aCharSet, int aDisplay)
		{
			ByteBuffer initByte = ByteBuffer.allocate(8);
			initByte.put((byte)0x1B); //ESC
			initByte.put((byte)0x40); //@
			initByte.put((byte)0x1B);
			initByte.put((byte)0x74);
			initByte.put((byte)aCharSet);	//Charset
			initByte.put((byte)0x1B);  // ESC R
			initByte.put((byte)0x52);
			initByte.put((byte)aDisplay);
			LogD("PrintService", "INIT PRINTER");
			SendStreamTask ss = new SendStreamTask(aStream, initByte, mPrintConnectTimeout, initByte.position(), false);
			// ESC @ must come first because it resets the printer, which would otherwise undo the
			// ESC t code page and ESC R character set sent after it. The eight bytes fill the
			// buffer exactly, so position() is 8 and that is the length sent.
			ss.start();
			if(!ss.waitForFinished())
			{
				LogD("PrintService", "INIT PRINTER, send ERROR");
				return false;
			}
			return true;
		}

		private boolean isPrintable(PrinterStatusInfo status) {
			// Only the connection and online flags are checked. Any other status field does not
			// stop printing.
			if (status == null) {
				return false;
			}

			if (status.getConnection() == Printer.FALSE) {
				return false;
			}
			else if (status.getOnline() == Printer.FALSE) {
				return false;
			}

			return true;
		}

		private byte[] getBytesFromBitMap(Bitmap aBm) {
			int nWidth =  aBm.getWidth();
			int nHeight = aBm.getHeight();

			// Rounds the width up to whole bytes, one bit per pixel. A 384-pixel width gives 48
			// bytes per line and 385 gives 49.
			int nBytesPerLine = (nWidth - 1) / 8 + 1;// in bytes
			int nDataLen = nBytesPerLine * nHeight + 4;// 最基本的则是，每个点阵一个位，一个字节8个点。
			byte bDataBuf[] = new byte[nDataLen];
			int x, y;
			// 添加的头数据是一些描述信息，可以不需要。
			// 高低位都可以，主要是和解析的一致。
			bDataBuf[0] = (byte) nBytesPerLine;
			// The four header bytes hold bytes-per-line and height, each written low byte first.
			bDataBuf[1] = (byte) (nBytesPerLine >> 8);
			bDataBuf[2] = (byte) nHeight;
			bDataBuf[3] = (byte) (nHeight >> 8);

			int[] nBmpData = new int[nWidth * nHeight];
			aBm.getPixels(nBmpData, 0, nWidth, 0, 0, nWidth, nHeight);
			for (y = 0; y < nHeight; y++) {
				for (x = 0; x < nWidth; x++) {
					int nPos = y * nWidth + x;
					int nCol= nBmpData[nPos];

					byte nColors = RGB2Gray((nCol & 0x00FF0000) >> 16,(nCol & 0x0000FF00) >> 8, nCol & 0x000000FF);

					// 位置
					int nIndex = nPos / 8 + 4;
					// 编码
					bDataBuf[nIndex] = (byte) ((nColors << (7 - nPos % 8)) | bDataBuf[nIndex]);
				}
			}
			return bDataBuf;
		}

		private void TelpoPrintQRCode(UsbThermalPrinter aTelpoPrinter, String Data) throws TelpoException, WriterException {
			// Print QR_CODE
			int nQRSize = 200;
			// Only 0, 1 and 2 select a size (220, 280 or 340 pixels). Any other value keeps 200.
			switch(mRKSVQRCodeSize) {
				case 0: nQRSize = 220; break;
				case 1: nQRSize = 280; break;
				case 2: nQRSize = 340; break;
			}
			int codeWidth = nQRSize;

			Hashtable<EncodeHintType, Object> hints = new Hashtable();
			// Uses error correction level M.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			// Encode QR string
			BitMatrix matrix = new QRCodeWriter().encode(Data, BarcodeFormat.QR_CODE, codeWidth, codeWidth, hints);

			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width*height];
			int black = 0xff000000;
			int white = 0xffffffff;
			for (int y = 0; y < height; y++) {
				int offset = y * width;

				for (int x = 0; x < width; x++)
					pixels[offset + x] = matrix.get(x,y) ? black : white;
			}

			Bitmap codeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			codeBitmap.setPixels(pixels, 0, codeWidth, 0, 0, width, height);

			aTelpoPrinter.printLogo(codeBitmap, true);
		}

		private int getPrinterName(String aStr)
		{
			// Exact matches run before substring matches, so "TM-m30" is not caught by the
			// "TM-m30II" check. A substring check also accepts suffixed names, so "TM-T20II" maps
			// to 6.
			if (aStr.equals("TM-m10")) return 0;
			else if (aStr.equals("TM-m30")) return 1;
			else if (aStr.contains("TM-m30II")) return 22;
			else if (aStr.equals("EU-m30")) return 27;
			else if (aStr.equals("TM-P20")) return 2;
			else if (aStr.equals("TM-P60")) return 3;
			else if (aStr.equals("TM-P60II")) return 4;
			else if (aStr.equals("TM-P80")) return 5;
			else if (aStr.contains("TM-T20")) return 6;
			else if (aStr.contains("TM-T70")) return 8;
			else if (aStr.contains("TM-T81")) return 9;
			else if (aStr.contains("TM-T82")) return 10;
			else if (aStr.contains("TM-T83")) return 11;
			else if (aStr.equals("TM-T88IV") || aStr.equals("TM-T88V")
					|| aStr.equals("TM-T88V-i") || aStr.equals("TM-T88V-DT")) return 12;
			else if (aStr.equals("TM-T88VII")) return 25;
			else if (aStr.equals("TM-T90")) return 13;
			else if (aStr.equals("TM-L90")) return 17;
			else if (aStr.equals("TM_L90")) return 26;
			else if (aStr.contains("TM-U220")) return 15;
			else if (aStr.equals("TM-U330")) return 16;
			else if (aStr.equals("TM-L90")) return 17;
			else if (aStr.equals("TM-H6000IV") || aStr.equals("TM-H6000IV-DT")) return 18;
			else if (aStr.equals("SPP-R200III")) return 2;

			// Unknown names fall back to 0, the same value as TM-m10.
			LogD("PrintService", "getPrinterName ERROR, Name: " + aStr);
			return 0;
		}

		private int getDisplayName(String aStr)
		{
			if (aStr.equals("DM-D30")) return 2;
			else if(aStr.equals("DM-D110")) return 0;

			// Unknown names fall back to 0, the same value as DM-D110.
			LogD("PrintService", "getDisplayName ERROR, Name: " + aStr);
			return 0;
		}

		private TSEPrintReturn getTSESignature(String tag, GenericPrintLine aGL, int aTermWidth, boolean aExtractQR) {
			final int INTERVAL = 100;
			final int TIMEOUT = 8000;
			int cnt = 0;
			long now = System.currentTimeMillis();
			String sig = mSqlListener.SQLQueryString(aGL.mTookenReqSQLCommand.table, aGL.mTookenReqSQLCommand.hashField, aGL.mTookenReqSQLCommand.id);
			// Polls every 100 ms for up to 8000 ms, about 80 attempts. An interrupted sleep is
			// ignored and the wait goes on until the deadline.
			while (sig == null && System.currentTimeMillis() < now + TIMEOUT) {
				sig = mSqlListener.SQLQueryString(aGL.mTookenReqSQLCommand.table, aGL.mTookenReqSQLCommand.hashField, aGL.mTookenReqSQLCommand.id);
				try {
					Thread.sleep(INTERVAL);
					cnt++;
				}
				catch(InterruptedException ex) {
				}
			}

			LogD(tag,"TSE waiting time: " + (System.currentTimeMillis()-now) + "ms");

			if (sig != null) {
				LogD("PrintService","TSE cnt: " + cnt + ", timeout: " + TIMEOUT);

				// The QR payload is returned only when the caller asks for it and the signature
				// parsed. Every error path returns error print data with no QR.
				TSESignaturePrint sp = TSESignaturePrint.newInstance(sig);
				if(sp.mSignature == null)
					return new TSEPrintReturn(TSESignaturePrint.getErrorPrintData(getApplicationContext()), null);
				else
					return new TSEPrintReturn(sp.getPrintData(getApplicationContext(), aTermWidth), (aExtractQR) ? sp.mQRCode : null);
			}

			LogD("PrintService","ERROR TSE cnt: " + cnt + ", timeout: " + TIMEOUT);
			return new TSEPrintReturn(TSESignaturePrint.getErrorPrintData(getApplicationContext()), null);
		}

		private byte[] byteMerger(byte[] byte_1, byte[] byte_2){
			// The result is byte_1 followed by byte_2, and both inputs must be non-null.
			byte[] byte_3 = new byte[byte_1.length+byte_2.length];
			System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
			System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
			return byte_3;
		}

		public class CBitmap {
			public CBitmap(Bitmap aBm, int aH) {
				mBmp = aBm;
				mH = aH;
			}
			public Bitmap mBmp;
			public int mH;
		}

		private void copyCiontekFontFile(Context aCtx) {
			try {
				final String fileName = "BBFontUnicode_1.bin";
				String localPath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS) + File.separator
						+ fileName;
				File file = new File(localPath);
				// The asset is copied only when the file is absent. An existing file is never
				// refreshed.
				if (!file.exists()) {
					InputStream is = aCtx.getAssets().open(fileName);
					// We have to read buffer bytes, until
					// read() returns -1.
					byte[] buff = new byte[1024];
					OutputStream myOutput = new FileOutputStream(file);
					int bytesRead = 0;
					if (is != null) {
						while ((bytesRead = is.read(buff)) != -1) {
							myOutput.write(buff, 0, bytesRead);
						}
						myOutput.flush();
						AppLog.log("PrintService", "DFont File: " + file + " " + "copied");
					}
				}
				else
					LogD("PrintService", "Ciontek Font File exists");

			} catch(Exception ex) {
				// Any copy failure is rethrown unchecked and is not swallowed.
				throw new RuntimeException(ex);
			}
		}

		private void ciontekLogoPrint(String tag, CiontekPrintHelper aCtl) {
			//ciontek.logo
			Bitmap bitmap = null;
			String dimg = VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos" + File.separator;
			File ciontekLogo = new File(dimg + "logo.jpg");
			File ciontekLogo2 = new File(dimg + "logo.png");
			File ciontekLogo3 = new File(dimg + "logo_octobox.jpg");
			File ciontekLogo4 = new File(dimg + "logo_demo.jpg");

			// The first existing file in this order wins: logo.jpg, logo.png, logo_octobox.jpg,
			// logo_demo.jpg.
			if (ciontekLogo.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Equal source and target density means the decoder does no density scaling.
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo.jpg", options);
			} else if (ciontekLogo2.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo.png", options);
			}
			else if (ciontekLogo3.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo_octobox.jpg", options);
			}
			else if (ciontekLogo4.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo_demo.jpg", options);
			}

			if (bitmap != null) {
				LogD(tag, "IMAGE PRINT");
				int cw = 384;
				int ch = 500;
				try {
					// The bitmap is passed to resize with bounds 384 by 500 before printing. A
					// failure here is only logged.
					bitmap = resize(tag, bitmap, cw, ch);
					aCtl.PrintBmp(bitmap);
				} catch (Exception ex) {
					LogD(tag, "IMAGE PRINT Error");
				}
			}
		}

		private String getEposExceptionText(int state) {
			String return_text = "";

			switch (state) {
				case Epos2Exception.ERR_PARAM:
					return_text = "ERR_PARAM";
					break;
				case Epos2Exception.ERR_CONNECT:
					return_text = "ERR_CONNECT";
					break;
				case Epos2Exception.ERR_TIMEOUT:
					return_text = "ERR_TIMEOUT";
					break;
				case Epos2Exception.ERR_MEMORY:
					return_text = "ERR_MEMORY";
					break;
				case Epos2Exception.ERR_ILLEGAL:
					return_text = "ERR_ILLEGAL";
					break;
				case Epos2Exception.ERR_PROCESSING:
					return_text = "ERR_PROCESSING";
					break;
				case Epos2Exception.ERR_NOT_FOUND:
					return_text = "ERR_NOT_FOUND";
					break;
				case Epos2Exception.ERR_IN_USE:
					return_text = "ERR_IN_USE";
					break;
				case Epos2Exception.ERR_TYPE_INVALID:
					return_text = "ERR_TYPE_INVALID";
					break;
				case Epos2Exception.ERR_DISCONNECT:
					return_text = "ERR_DISCONNECT";
					break;
				case Epos2Exception.ERR_ALREADY_OPENED:
					return_text = "ERR_ALREADY_OPENED";
					break;
				case Epos2Exception.ERR_ALREADY_USED:
					return_text = "ERR_ALREADY_USED";
					break;
				case Epos2Exception.ERR_BOX_COUNT_OVER:
					return_text = "ERR_BOX_COUNT_OVER";
					break;
				case Epos2Exception.ERR_BOX_CLIENT_OVER:
					return_text = "ERR_BOX_CLIENT_OVER";
					break;
				case Epos2Exception.ERR_UNSUPPORTED:
					return_text = "ERR_UNSUPPORTED";
					break;
				case Epos2Exception.ERR_FAILURE:
					return_text = "ERR_FAILURE";
					break;
				default:
					// Codes without a name come back as their decimal number.
					return_text = String.format("%d", state);
					break;
			}

			return return_text;
		}

		private void ensureCapacity(ByteBuffer aB, int aIncrement) {
			// Throws before anything is written, so a failed check leaves the buffer untouched.
			if (aB.remaining() < aIncrement) {
				throw new BufferOverflowException();
			}
		}

		private CBitmap getBarcodeBitmap2(String contents, int width, int height)
		{
			Bitmap bitmap = null;
			try {
				// These argument errors are caught below, so the method returns null and does not
				// throw.
				if (contents == null || contents.isEmpty()) {
					throw new IllegalArgumentException("contents must not be empty");
				}
				if (width <= 0 || height <= 0) {
					throw new IllegalArgumentException("width/height must be > 0");
				}

				EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				// Asks for a quiet zone of 10 modules around the bars.
				hints.put(EncodeHintType.MARGIN, Math.max(0, 10));

				// Build the Code128 matrix.
				Code128Writer writer = new Code128Writer();
				BitMatrix matrix = writer.encode(contents, BarcodeFormat.CODE_128, width, height, hints);
				// width × height
				// matrix.get(x,y) == true → black (bar), false → white (space)

				int w = matrix.getWidth();
				int h = matrix.getHeight();
				int[] pixels = new int[w * h];
				int black = 0xff000000;
				int white = 0xffffffff;

				for (int y = 0; y < h; y++) {
					int offset = y * w;

					for (int x = 0; x < w; x++)
						pixels[offset + x] = matrix.get(x,y) ? black : white;
				}

				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
				// The height is returned alongside the bitmap so the caller can advance by it.
				return new CBitmap(bitmap, h);
			}
			catch(Exception ex){
				return null;
			}
		}

		private void setAlignment(ByteBuffer baos, int align)
		{
			baos.put((byte) 0x1b);
			baos.put((byte) 'a');
			switch (align)
			{
			case 1: // Ausgabesteuerung in der Mitte
				baos.put((byte) 1);
				break;

			case 2:
				baos.put((byte) 2);
				break;

			default:
				baos.put((byte) 0);
				break;
			}
		}

		private void setFont(ByteBuffer baos, boolean b)
		{
			baos.put((byte) 0x1b);
			baos.put((byte) 'M');
			if (b)
			{
				baos.put((byte) 1);
			}
			else
			{
				baos.put((byte) 0);
			}
		}

		private void setBold(ByteBuffer baos, boolean b)
		{
			baos.put((byte) 0x1b);
			baos.put((byte) 'E');
			if (b)
			{
				baos.put((byte) 1);
			}
			else
			{
				baos.put((byte) 0);
			}
		}

		private void setCharacterSize(ByteBuffer baos, int w, int h)
		{
			baos.put((byte) 0x1d);
			baos.put((byte) '!');
			baos.put((byte) (((byte) ((0xf0 & ((byte) (((w - 1) << 4)&0xff))))
					+ (byte) (h - 1))));
		}

		private void put(ByteBuffer buffer, byte[] data, int offset, int len)
		{
			ensureCapacity(buffer, len);
			buffer.put(data, offset, len);
		}

		
		private void sunmiLogoPrint(String jobPrinterIp, SunmiPrintHelper sunmiHelper)
		{
			Bitmap bitmap = null;
			String path = VariantHelper.getExternalPath(PrintService.this.getApplicationContext()) + File.separator + "micropos";
						
			if(new File(path + File.separator +  "logo.jpg").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo.jpg", options);
			}
			else if(new File(path + File.separator +  "logo.png").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo.png", options);
			}
			else if(new File(path + File.separator +  "logo_octobox.jpg").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo_octobox.jpg", options);
			}
			else if(new File(path + File.separator +  "logo_demo.jpg").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo_demo.jpg", options);
			}

			try 
			{
			  sunmiHelper.setAlign(1); // center
			  
			  if(bitmap != null)
			  {
				  sunmiHelper.sendRawData(printBitmap(scaleImage(bitmap), 0));
			  }
			}
			catch (Exception e) 
			{
				AppLog.logException(null, e);
			}		
		}
		
		// skaliert auf 384 Pixel Breite, Seitenverhältnis aus width/height
		private Bitmap scaleImage(Bitmap bm, int width, int height)
		{
			int newWidth = 384;
			int newHeight = height * newWidth / width;
			
			return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
		}

		private static final double R2Y = 0.299;
		private static final double G2Y = 0.587;
		private static final double B2Y = 0.114;

		private byte RGB2Gray(int r, int g, int b)
		{
			int Y = (int) (R2Y * r + G2Y * g + B2Y * b);
			if (Y < 200)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		
		public CBitmap getBarcodeBitmap1(String t, int requestedWidth, int barcodeHeight) 
		{
			if (t == null || t.isEmpty()) {
			    throw new IllegalArgumentException("contents must not be empty");
			}
			EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 0); // keep small

			// Code 128, ein Modul pro Pixel, 80 Pixel hoch
			Code128Writer writer = new Code128Writer();
			BitMatrix matrix = writer.encode(t, BarcodeFormat.CODE_128, 1, 80, hints);
			
			int barcodeWidth = matrix.getWidth();
			int natibe_barcode_width = 2;
			
			int width = 20 + (natibe_barcode_width * barcodeWidth) + 20; // pixels
			
		    int height = Math.max(80, 1);
		    
		    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    
		    // init white background
		    int[] pixels = new int[width];
		    for (int x = 0; x < width; x++)
		        pixels[x] = Color.WHITE;
            for (int y = 0; y < height; y++) 
	           bitmap.setPixels(pixels, 0, width, 0, y, width, 1);
            
            for (int x = 0; x < barcodeWidth; x++) 
            {
                if (matrix.get(x, 0)) 
                {
                    int startX = 20 + x*natibe_barcode_width; // dein XPos im Bitmap
		
                    // Linie der Breite natibe_barcode_width (2 Pixel) zeichnen
                    for (int lx = 0; lx < natibe_barcode_width; lx++)
                    {
                        for (int y = 0; y < height; y++) 
                        {
                            bitmap.setPixel(startX+lx, y, Color.BLACK);
                        }
                    }
                }
            }
		    CBitmap cbmp = new CBitmap(bitmap, barcodeHeight);
		    
			return cbmp;
		}
		
        public int PDFPrintBarCode(String data, PDFWriter pdf, int h, int max_h, int zeilenhoehe) 
		{
			try
			{
				mPDFNewPage = false;
				CBitmap barcode = getBarcodeBitmap2(data, 200, 30);
	
	            int hh = barcode.mH + h + max_h;
	            if((max_h*2 + hh) > zeilenhoehe)
	            {
        		    pdf.newPage();                                                  	// neue Seite beginnen
                    mPDFNewPage = true;
                    h = 0;
	            }
	            
				pdf.addImage(max_h, zeilenhoehe-max_h-h-barcode.mH, barcode.mBmp);	// nach BC neue Zeile
				return h + 25 + max_h;
			}
			catch(Exception ex)
			{
				
			}
			
			return -1;
		}		
			
		
		public String[] split(String str, int length)
		{
		    List<String> parts = new ArrayList<>();
		    int len = str.length();
		    for (int i=0; i<len; i+=length)
		    {
		        parts.add(str.substring(i, Math.min(len, i + length)));
		    }

		    return parts.toArray(new String[parts.size()]);
		}

		public void printQRImini(ByteBuffer baos, String text) 
		{
			int storeLen = text.length() + 3;
			byte store_pL = (byte) (storeLen % 256);
			byte store_pH = (byte) (storeLen / 256);

			// GS ( k pL pH cn fn m: QR-Daten im Symbolspeicher ablegen
			// Länge = pL + pH x 256
			byte[] storeQR = {
					29,
					40,
					107,
					store_pL, store_pH, 49, 80, 48
			}; // 48 m=0; 49 m=1; 67 m=C; 80 m=P

			baos.put(new byte[]{});
			baos.put(new byte[]{});
			baos.put(new byte[]{});
			baos.put(storeQR);
			baos.put(text.getBytes());
			baos.put(new byte[]{});
		}

		private void releaseEpsConnectionLock() {
			if (mInsideEpsConnection != null) {
				mInsideEpsConnection.release();
				LogD("PrintService","Eps connection Lock released");
			}
		}

		private String makeErrorMessage(PrinterStatusInfo status) {
			if (status == null) {
				return "no status";
			}
			return "connection: " + status.getConnection() + ", online: " + status.getOnline()
					+ ", coverOpen: " + status.getCoverOpen() + ", paper: " + status.getPaper()
					+ ", paperFeed: " + status.getPaperFeed() + ", panelSwitch: " + status.getPanelSwitch()
					+ ", errorStatus: " + status.getErrorStatus() + ", autoRecoverError: " + status.getAutoRecoverError()
					+ ", batteryLevel: " + status.getBatteryLevel();
		}

		/**
		 * Reads the fiscal printer's reply: the response element's attributes success, code and
		 * status, and the fields of its addInfo child, go into aMap. Returns 1 when success is
		 * "true", else 0.
		 */
		private int parseResponse(SoapSerializationEnvelope envelope, Map<String, String> aMap) {
			if (!(envelope.bodyIn instanceof SoapObject)) {
				LogD("PrintService", "parseResponse(), no response: " + envelope.bodyIn);
				return 0;
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			for (String attr : new String[]{XML_RESP_ATTR_SUCCESS, XML_RESP_ATTR_CODE, XML_RESP_ATTR_STATUS}) {
				if (response.hasAttribute(attr)) {
					aMap.put(attr, response.getAttributeAsString(attr));
				}
			}
			if (response.hasProperty("addInfo") && response.getProperty("addInfo") instanceof SoapObject) {
				SoapObject addInfo = (SoapObject) response.getProperty("addInfo");
				for (int i = 0; i < addInfo.getPropertyCount(); i++) {
					aMap.put(addInfo.getPropertyName(i), String.valueOf(addInfo.getProperty(i)));
				}
			}
			String code = aMap.get(XML_RESP_ATTR_CODE);
			if ("true".equals(aMap.get(XML_RESP_ATTR_SUCCESS))) {
				return 1;
			}
			LogD("PrintService", "parseResponse(), error code: " + code);
			return 0;
		}

		/**
		 * Opens a USB printer for writing on its first interface's bulk OUT endpoint; null when
		 * it cannot be opened.
		 */
		private OutputStream openUSBDevice(String aTag, UsbManager aManager, UsbDevice aDevice) {
			UsbDeviceConnection con = aManager.openDevice(aDevice);
			if (con == null || aDevice.getInterfaceCount() == 0) {
				LogD(aTag, "openUSBDevice(), cannot open " + aDevice.getDeviceName());
				return null;
			}
			UsbInterface intf = aDevice.getInterface(0);
			con.claimInterface(intf, true);
			for (int i = 0; i < intf.getEndpointCount(); i++) {
				UsbEndpoint end = intf.getEndpoint(i);
				if (end.getDirection() == UsbConstants.USB_DIR_OUT && end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					return new UsbSerialOutputStream(con, end);
				}
			}
			LogD(aTag, "openUSBDevice(), no bulk out endpoint");
			con.close();
			return null;
		}

		/**
		 * Asks the printer for its status (DLE EOT 1) and waits up to aTimeout ms for the answer;
		 * true when it answers online. Without an input stream the status cannot be read and
		 * printing goes on.
		 */
		private boolean requestStatus(OutputStream aOut, InputStream aIn, int aTimeout) {
			if (aIn == null) {
				return true;
			}
			try {
				aOut.write(new byte[]{0x10, 0x04, 0x01});
				aOut.flush();
				long end = System.currentTimeMillis() + aTimeout;
				while (System.currentTimeMillis() < end) {
					if (aIn.available() > 0) {
						int status = aIn.read();
						LogD("PrintService", "requestStatus(), status: " + status);
						return (status & 0x08) == 0;
					}
					Thread.sleep(10);
				}
				LogD("PrintService", "requestStatus(), no answer");
			} catch (Exception e) {
				LogD("PrintService", "requestStatus() error: " + e);
			}
			return false;
		}

		/**
		 * The text in the printer's code page, then a line feed.
		 */
		private void printText(ByteBuffer aByte, String aText, String aEncoding) throws UnsupportedEncodingException {
			byte[] data = aText.getBytes(aEncoding);
			put(aByte, data, 0, data.length);
			ensureCapacity(aByte, 1);
			aByte.put((byte) 0x0A);
		}

		/**
		 * CODE128 (code set B) with the readable text below, 80 dots high.
		 */
		private void printBarcode(ByteBuffer aByte, String aData) {
			byte[] data = aData.getBytes(StandardCharsets.US_ASCII);
			ensureCapacity(aByte, 15 + data.length);
			aByte.put(new byte[]{0x1D, 0x68, 80});          // GS h: height
			aByte.put(new byte[]{0x1D, 0x77, 2});           // GS w: module width
			aByte.put(new byte[]{0x1D, 0x48, 2});           // GS H: text below
			aByte.put(new byte[]{0x1D, 0x6B, 73, (byte) (data.length + 2), 0x7B, 0x42}); // GS k CODE128 {B
			aByte.put(data);
			aByte.put((byte) 0x0A);
		}

		/**
		 * ESC p: a pulse on drawer pin 2 (0) or pin 5 (1).
		 */
		private void openCash(ByteBuffer aByte, int aDrawer) {
			ensureCapacity(aByte, 5);
			aByte.put(new byte[]{0x1B, 0x70, (byte) aDrawer, 25, (byte) 250});
		}

		/**
		 * GS v 0 raster image of the bitmap, dark pixels printed.
		 */
		private byte[] printBitmap(Bitmap aBm, int aMode) {
			int width = aBm.getWidth();
			int height = aBm.getHeight();
			int bytesPerLine = (width + 7) / 8;
			byte[] out = new byte[8 + bytesPerLine * height];
			out[0] = 0x1D; out[1] = 0x76; out[2] = 0x30; out[3] = (byte) aMode;
			out[4] = (byte) (bytesPerLine % 256); out[5] = (byte) (bytesPerLine / 256);
			out[6] = (byte) (height % 256); out[7] = (byte) (height / 256);
			int[] pixels = new int[width * height];
			aBm.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int c = pixels[y * width + x];
					if (RGB2Gray((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF) == 1) {
						out[8 + y * bytesPerLine + x / 8] |= (byte) (0x80 >> (x % 8));
					}
				}
			}
			return out;
		}

		private Bitmap scaleImage(Bitmap bm) {
			return scaleImage(bm, bm.getWidth(), bm.getHeight());
		}

		/**
		 * Scales the bitmap down, keeping its proportions, so that it fits aMaxW x aMaxH.
		 */
		private Bitmap resize(String aTag, Bitmap aBm, int aMaxW, int aMaxH) {
			float ratio = Math.min((float) aMaxW / aBm.getWidth(), (float) aMaxH / aBm.getHeight());
			if (ratio >= 1f) {
				return aBm;
			}
			LogD(aTag, "resize, ratio: " + ratio);
			return Bitmap.createScaledBitmap(aBm, Math.round(aBm.getWidth() * ratio), Math.round(aBm.getHeight() * ratio), true);
		}

		private void printStr(CiontekPrintHelper aHelper, boolean aInverted, String aText) {
			if (aText == null) {
				return;
			}
			if (aInverted) {
				aHelper.PrintSetReverse(1);
			}
			aHelper.PrintStr(aText + "\n");
			if (aInverted) {
				aHelper.PrintSetReverse(0);
			}
		}

		private String escapeHTML(String aText) {
			return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		/**
		 * One receipt line: font 1 is the smaller font, align 0/1/2 left/center/right,
		 * width and height the character magnification.
		 */
		private String printTextHTML(String aText, int aFont, int aAlign, boolean aBold, int aWidth, int aHeight) {
			String align = aAlign == 1 ? "center" : (aAlign == 2 ? "right" : "left");
			int size = (aFont == 1 ? 10 : 12) * Math.max(1, aHeight);
			return "<pre style=\"text-align:" + align + ";font-size:" + size + "pt;font-weight:" + (aBold ? "bold" : "normal")
					+ ";letter-spacing:" + (Math.max(1, aWidth) - 1) + "em\">" + escapeHTML(aText) + "</pre>\n";
		}

		private String printFeedHTML() {
			return "<pre> </pre>\n";
		}

		private String imageHTML(Bitmap aBm) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			aBm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			return "<div style=\"text-align:center\"><img src=\"data:image/png;base64,"
					+ Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP) + "\"/></div>\n";
		}

		/**
		 * A QR code image, aSize pixels per module.
		 */
		private String printQRHTML(String aData, int aSize) {
			try {
				BitMatrix matrix = new QRCodeWriter().encode(aData, BarcodeFormat.QR_CODE, 0, 0);
				int w = matrix.getWidth() * aSize;
				int h = matrix.getHeight() * aSize;
				Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						bm.setPixel(x, y, matrix.get(x / aSize, y / aSize) ? 0xff000000 : 0xffffffff);
					}
				}
				return imageHTML(bm);
			} catch (WriterException e) {
				LogD("PrintService", "printQRHTML error: " + e);
				return "";
			}
		}

		private String printBarcodeHTML(String aData) {
			CBitmap barcode = getBarcodeBitmap2(aData, 300, 60);
			return barcode == null ? "" : imageHTML(barcode.mBmp);
		}

		/**
		 * The image file embedded as data URL of the given type (jpeg, png).
		 */
		private String printPicture(File aFile, String aType) {
			try {
				byte[] data = new byte[(int) aFile.length()];
				try (FileInputStream in = new FileInputStream(aFile)) {
					int off = 0;
					int n;
					while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
						off += n;
					}
				}
				return "<div style=\"text-align:center\"><img src=\"data:image/" + aType + ";base64,"
						+ Base64.encodeToString(data, Base64.NO_WRAP) + "\"/></div>\n";
			} catch (IOException e) {
				LogD("PrintService", "printPicture error: " + e);
				return "";
			}
		}

		public void quitTask()
		{
			running.set(false);
			this.cancel(true);			
		}
		
		@Override
		public Void doInBackground(String... alias)
		{
			final String filter = alias[0];
			LogD("PrintService", "doInBackground(), filter: " + filter);
			
			OrderUpService service = null;
		    if(mCtx != null)
		    {   
		    	service = ServiceSupporter.getinstance(mCtx).mBoundService;
		    	if(service != null)
		    	{
		    		ServerDispatcher serverDispatcher = service.getServerDispatcher(); 
		    	    ClientDispatcher clientDispatcher = service.getClientDispatcher();
		    	    
		    	    if(serverDispatcher != null)
		    	    {
		    	        mSqlListener = serverDispatcher.sqllistener;
		    	    }
		    	    else if(clientDispatcher != null)
		    	    {
		    	      mSqlListener = clientDispatcher.sqllistener;
		    	    }
		    	}
		    }			
			
			while(running.get())
			{
			  Cursor printData = getQueue(filter);
			  
			  if(printData != null)
			  {
			    int count = printData.getCount();
	            if(count > 0)
	            {
	                LogD("PrintService", "Printer Queue abarbeiten. Aufträge: "+count);
	                
	                if(printData.moveToFirst())
	                {
	                  String ipaddr;
	                  do
	                  {
				        byte[] data_bytes = printData.getBlob(1);
				        final long jobID = printData.getLong(0);
				        final int jobPrio = printData.getInt(2);
				        ipaddr = printData.getString(3);

						int retb = 0;
						
				        Object o = Support.deserializearray(data_bytes, PrintData.SERIALIZED_CLASSES);
				        PrintData d = (o instanceof PrintData) ? (PrintData) o : null;
				        if(d != null)
				        {
				          d.mIpAddr = ipaddr;
				          
				          Logger2.logPrintTask(new StringBuilder("Auftrags ID: ").append(jobID).append(" Prio: ").append(jobPrio),
				        		  " starten...", PrintService.this, "PrintService");
				          switch (d.mPrinterType)
				          {
				          // für alle Epson außer ESC/POS
				          case 0:
							if (d.mType == 7) {
								retb = EpsTMDisplay(d, jobID);
								break;
							}
							// lange Ausdrucke in Teile zu je 70 Zeilen aufteilen
							if ((d.mType != 5)
									&& (d.mEpsTMPrintLine != null)
									&& (d.mEpsTMPrintLine.size() > 70)) {
								final int pieces = d.mEpsTMPrintLine.size()
										/ 70;
								LogD("PrintService", "Split print, pieces: "
										+ pieces);

								for (int i = 0; i <= pieces; i++) {
									PrintData part_d = new PrintData(d);
									int split_from = (i * 70);
									int split_to = split_from
											+ 70;

									if (split_to > d.mEpsTMPrintLine.size())
										split_to = d.mEpsTMPrintLine.size();

									LogD("PrintService", "Split print, i: "
										+ i + ", from: " + split_from
										+ "" + split_to);

									List<EpsTMPrintLine> part = d.mEpsTMPrintLine
											.subList(split_from, split_to);
									part_d.mEpsTMPrintLine = new ArrayList<>();
									part_d.mEpsTMPrintLine.addAll(part);
									retb = EpsTMPrint(part_d, jobID);

									if (retb != 1)
										break;
								}
							} else
								retb = EpsTMPrint(d, jobID);
							break;
				
				          // für epson fiskalisierungsdrucker
				          case 1:
								retb = EpsFPPrint(d);
				        	  break;
				        	  
				          // für PDF Drucker
						  case 2:
								retb = PDFPrint(d, jobID);
				        	  break;
				        	  
				          // für ESC/POS
						  case 3:
				              if(d.mConnectionMode == 2)
				              {
				            	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				            	  {	            	  
				                    retb = ESCPOSPrint(d, jobID);
				            	  }
				            	  else
				            	  {
				            		retb = BXPrint(d, jobID);
				            	  }
				              }
				              else
				              {
				            	retb = BXPrint(d, jobID);
				              }
				              break;
				              
				          case 4:
				        	  if(d.mConnectionMode == 7)
				        	  {
				        		  retb = HTMLPrint(d, jobID);
				        		  break;
				        	  }
				        	  
				        	  int splitLine = 70;
				        	  if(d.mPrinterName.contains(""))
				        		  splitLine = 30;
	 				          
	 				          if((d.mType != 5)
	 				            	&& (d.mEpsTMPrintLine != null)
									&& (d.mEpsTMPrintLine.size() > splitLine)) 
	 				          {	 				        	  
	 				        	int pieces = d.mEpsTMPrintLine.size() / splitLine;
								LogD("PrintService", "Split print, pieces: " + pieces + ", Line Nr: " + d.mEpsTMPrintLine.size());
							
								for (int i = 0; i <= pieces; i++) 
								{
									PrintData part_d = new PrintData(d);
									int split_from = (i * splitLine);
									int split_to = split_from + splitLine;

									if (split_to > d.mEpsTMPrintLine.size())
										split_to = d.mEpsTMPrintLine.size();

									LogD("PrintService", "Split print, i: " + i + ", from: " + split_from + "" + split_to);

									List<EpsTMPrintLine> part = d.mEpsTMPrintLine.subList(split_from, split_to);
									part_d.mEpsTMPrintLine = new ArrayList<>();
									part_d.mEpsTMPrintLine.addAll(part);
									retb = ESCPOSPrint(part_d, jobID);

									if (retb != 1)
										break;
								}								
							}
							else
							{
								retb = ESCPOSPrint(d, jobID);
							}
							break;
	
				          case 6:
				        	retb = DatecsPrint(d, jobID);
				            break;
				            
				          case 5:
				        	retb = PT7003Print(d, jobID);
				            break;
				            
				          case 7:
				        	retb = TelpoPrint(d, jobID);
				            break;

				          case 8:
				        	retb = SunmiPrint(d, jobID);
				              break;

				          case 9:
				        	retb = CiontekPrint(d, jobID);
				            break;
				          }

						if (retb == 0) { // ausgabe nicht erfolgreich
							Logger2.logPrintTask(new StringBuilder("Auftrags ID: ").append(jobID)
									.append(" Versuche: (").append(jobPrio),
									"/1500) hatte Fehler! => nach hinten reihen",
									PrintService.this, "PrintService");
							moveBackPrinterEntry(jobID);

							LogD("PrintService", "Warten...");
							for (int i = 0; i < 8; i++) {
								if (!mRun.get()) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException ex) {

									}
								}
							}

							mRun.set(false);
						} else if (retb == 2) { // falscher token
							Logger2.logPrintTask(new StringBuilder("Auftrags ID: ")
									.append(jobID).append(" Prio: ").append(jobPrio),
									" Token ERROR! => löschen", PrintService.this,
									"PrintService");
							removePrinterEntry(jobID);
							mRun.set(true);
						} else { // ausgabe erfolgreich
							Logger2.logPrintTask(new StringBuilder("Auftrags ID: ")
									.append(jobID).append(" Prio: ").append(jobPrio),
									" erfolgreich abgearbeitet! => löschen",
									PrintService.this, "PrintService");
							removePrinterEntry(jobID);
							mRun.set(true);
						}

						try {
							ServiceSupporter
									.getinstance(mCtx).mBoundService.mPrintState
									.put(ipaddr, printData.getCount());
						} catch (Exception ex) {
				        	
						}
			          }
			          else
			          {	  
			              Logger2.logPrintTask(new StringBuilder("Auftrags ID: ").append(jobID).append(" Prio: ").append(jobPrio),
			            		  " Daten waren fehlerhaft! => löschen", PrintService.this, "PrintService");

			            removePrinterEntry(jobID);
			          }
			          
			          printData.requery();					  
		          } while(printData.moveToNext());
		          
		          try
		          {
                      OrderUpService boundService = ServiceSupporter.getinstance(mCtx).mBoundService;
		              if(ipaddr != null && ipaddr.length() > 0)
		            	  boundService.mPrintState.put(ipaddr, printData.getCount());
		          }
		          catch(Exception ex)
		          {
		        	
		          }
	            }
	          }
	          else
	    	  {
	    		LogD("PrintService", "Printer Queue total fertig abgearbeitet = Task beenden");
	    		
	            quitTask();
	    	  }
	          printData.close();
			   } 
			   else
			   {
				 LogD("PrintService", "Cursor = null");
				
				 quitTask();
			   }
			  }
			
			return null;
		}
    }

}
