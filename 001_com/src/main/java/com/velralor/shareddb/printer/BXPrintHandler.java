/*
 * Handles printer status messages: most kinds are written to the debug log and one kind is
 * ignored. handleMessage switches on msg.what. Kind 1 is a connection-state change: an arg1 of 2
 * sets a connected flag, 0 clears it, and 1 only logs. Device-list kinds carry their list in
 * msg.obj, and a null obj means no device. The flag is static, so every instance shares it through
 * getConnectStatus and setConnectStatus. Exceptions thrown while handling are caught and logged
 * rather than leaving handleMessage.
 */
package com.velralor.shareddb.printer;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import app.log.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BXPrintHandler extends Handler {
	public static final String TAG = "BXPrintHandler";
	/**
	 * Static, so all instances of this class read and write one value, unlike the per-instance
	 * logging switch below.
	 */
	private static boolean	mBXConnected = false;
	/**
	 * Set only by the constructor; when false, LogD writes each message a second time.
	 */
	private boolean mPrintDisableExtraLogging = false;
	public BXPrintHandler(boolean disableLogging) {
		super();
		mPrintDisableExtraLogging = disableLogging;
	}

	/**
	 * Always logs msg once through AppLog.debug, then logs it again unless extra logging was
	 * disabled; a failure in that second call is logged as an error instead of propagating.
	 */
	private void LogD(String tag, String msg) {
		AppLog.debug(tag, msg);
		if(!mPrintDisableExtraLogging) {
			try {
				AppLog.debug(tag, msg);
			} catch (Exception ex) {
				AppLog.error(null, ex);
			}
		}
	}


    public synchronized boolean getConnectStatus() {

        return mBXConnected;
    }

    public synchronized void setConnectStatus(boolean bxConnected) {

        mBXConnected = bxConnected;
    }

	@Override
	public void handleMessage(Message msg) {
		try{
		switch (msg.what) {
		case 4:
            // save the connected device's name
            String mConnectedDeviceName = msg.getData().getString("device_name");
            // The name comes from the Bundle key device_name and is only logged; nothing keeps it
            // after this case.
            LogD(TAG, "BXHandler: Device Name: " + mConnectedDeviceName);
            break;

        case 1:
        	// connection state change, arg1 holds the new state
        	switch (msg.arg1) {
            // arg1 values other than 0, 1 and 2 match no case and pass silently, leaving the flag
            // unchanged.
            case 2:
				LogD(TAG, "BXHandler: State Connected");
				setConnectStatus(true);
				break;
			case 1:
				LogD(TAG, "BXHandler: State Connecting");
				break;
			case 0:
				LogD(TAG, "BXHandler: State None");
				setConnectStatus(false);
				break;
		}
		break;

        case 8:
        	LogD(TAG, "BXHandler: Complete to print");
        	break;

        case 2:
             // ignored
             break;
             
        case 7:
        	// The casts here are unchecked; an obj of another type throws ClassCastException,
        	// which the catch at the end of handleMessage logs.
        	if (msg.obj == null) {
        		LogD(TAG, "BXHandler: No paired device");
        	} else {
        		@SuppressWarnings("unchecked")
        		Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
        		for (BluetoothDevice device : pairedDevices){
        			LogD(TAG, "BXHandler: paired device (0), Address: " + device.getAddress());
        		}
        	}
        	break;
        	
        case 10:
        	if (msg.obj == null) {
        		LogD(TAG, "BXHandler: USB No connected device");
        	} else {
        		@SuppressWarnings("unchecked")
        		Set<UsbDevice> usbDeviceList = (Set<UsbDevice>) msg.obj;
        		LogD(TAG, "BXHandler: ");
        		for (UsbDevice device : usbDeviceList) {
	        		LogD(TAG, "BXHandler: Device name: " + device.getDeviceName() + ", Product ID: " + device.getProductId() + ", Device ID: " + device.getDeviceId());
        		}
        	}
            break;

        case 11:
        	if (msg.obj == null) {
        		LogD(TAG, "BXHandler: USB Serial No connected device");
        	} else {
        		@SuppressWarnings("unchecked")
        		HashMap<String, String> usbDeviceList = (HashMap<String, String>) msg.obj;
        		// Only the map's keys are logged; its values are never read.
        		String[] keys = usbDeviceList.keySet().toArray(new String[usbDeviceList.size()]);
				for (String deviceName : keys)
        		LogD(TAG, "BXHandler: Device name: " + deviceName);
        	}
            break;

        case 12:
        	if (msg.obj == null) {
        		LogD(TAG, "BXHandler: Network No connectable device");
        	} else {
        	@SuppressWarnings("unchecked")
        	Set<String> list = (Set<String>) msg.obj;
			for (String deviceName : list){
       				LogD(TAG, "BXHandler: Device name: " + deviceName);
       			}
        	}
       			break;

        case 5:
        	LogD(TAG, "BXHandler: Toast: " + msg.getData().getString("toast"));
        	break;

        case 13:
        	LogD(TAG, "BXHandler: Invalid argument");
        	break;

        case 14:
        	LogD(TAG, "BXHandler: Out of memory");
        	break;

        case 9:
        	LogD(TAG, "BXHandler: Complete to process bitmap.");
        	break;
        	
        case 15:
        	LogD(TAG, "BXHandler: NV memory capacity error");
        	break;

        // Unknown kinds are logged with what, arg1 and the data Bundle so they still show up.
        default:
        	LogD(TAG, "what: " + msg.what + ", arg1: " + msg.arg1 + ", Data: " + msg.getData());
            break;
        }
		}
		catch(Exception ex)
		{
			AppLog.error(null,ex);
		}
	}	
	
};
