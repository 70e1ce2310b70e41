package com.velralor.shareddb.printer;

import app.log.DeviceHelper;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import com.datecs.api.printer.ProtocolAdapter;
import com.jackiepenghe.serialportlibrary.SerialPort;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.printer.usb.UsbSerialInputStream;
import com.velralor.shareddb.printer.usb.UsbSerialOutputStream;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Android service that drives receipt printing over TCP, USB, Bluetooth or serial, filling in
 * sequence tokens and fiscal signatures from the database as it prints.
 */
public class PrintService extends Service
{
    /**
     * Milliseconds. 0 means unset and is replaced with 15000 before the first status wait.
     */
    private int mPrintConnectTimeout;       // 15s
    /**
     * Milliseconds. 0 means unset and is replaced with 30000. The same limit also bounds each
     * token wait.
     */
    private int mPrintStatusTimeout;        // 30s

    private DispatcherSQLCommandListener mSqlListener;


    private int mRKSVQRCodeSize;
    /**
     * Milliseconds. Caps the wait for an RKSV signature per line.
     */
    private int mRKSVPrintConnectTimeout = 3000;  // 3s

    /**
     * Background task that performs the printing.
     */
    public class PrintTask extends AsyncTask<String, Void, Void>
    {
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

                                // 0x80 is UsbConstants.USB_DIR_IN (device to host). Every other
                                // endpoint is treated as output, and when there are several in one
                                // direction the last one wins.
                                if(end.getDirection() == 0x80)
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
                                    mmSocket.connect();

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

    }
}
