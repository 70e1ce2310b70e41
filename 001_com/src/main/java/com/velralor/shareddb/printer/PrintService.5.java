package com.velralor.shareddb.printer;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import com.jackiepenghe.serialportlibrary.SerialPort;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.printer.usb.USBHelper;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class PrintService extends Service {
	private Context mCtx;
	private DispatcherSQLCommandListener mSqlListener;
	/**
	 * 0 means unset and is replaced by 15000 on the first job.
	 */
	private int mPrintConnectTimeout;
	/**
	 * 0 means unset and is replaced by 30000 on the first job.
	 */
	private int mPrintStatusTimeout;

	/**
	 * The longest wait in ms for the RKSV signature before the failure notice is printed.
	 */
	private int mRKSVPrintConnectTimeout = 3000;
	private int mRKSVQRCodeSize;

	public class PrintTask extends AsyncTask<String, Void, Void> {

		/**
		 * Holds the result of getBarcodeData. Only mData is printed here.
		 */
		public class CBarcode {
			public int mType;
			public String mData;
			public String mName;

			public CBarcode(int mType, String mData, String mName) {
				this.mType = mType;
				this.mData = mData;
				this.mName = mName;
			}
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
                                                if (mSqlListener.SQLQuery(epsTMPrintLine.mTookenReqSQLCommand.table,
                                                        "_id", String.valueOf(epsTMPrintLine.mTookenReqSQLCommand.id)).getCount() > 0) {
                                                    ret = 0;
                                                } else {
                                                    ret = 2;
                                                }

                                                return ret;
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
                	sendStreamTask = new SendStreamTask(outputStream, byteBuffer,
                        mPrintConnectTimeout, dataLength, false);
                	sendStreamTask.start();
                    // A failed or unfinished final send marks the job failed.
                    if (sendStreamTask.waitForFinished() == false) {
                        LogD(logTAG, "PRINT PROCESS, send ERROR");
                        printerReady = false;                 		
                    }
                	LogD(logTAG, "PRINT PROCESS, send completed");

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
	}
}
