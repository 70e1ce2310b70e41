/*
 * Drives a USB smart card reader through the library Reader class, always on slot 0. connect takes
 * the first USB device the Reader supports. If permission is already held it opens the device
 * directly; otherwise it registers mReceiver, requests permission and polls mDeviceConnected until
 * the timeout. Either way it then waits, warm-resets the card and selects T=1. The receiver and
 * the Reader state listener run outside the caller's thread and share mDeviceConnected and
 * mReaderState with it. getAtr, transmit and isConnected need a prior connect, because mReader is
 * created there and set to null by disconnect.
 */
package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.obvario.smartcard.Reader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reader driver for the USB card reader through the com.obvario.smartcard Reader class. It uses only
 * slot 0 and T=1. Call connect before any other method; after disconnect, connect must run again.
 */
public class ACR39T extends AbstractSmartCardReader
{
    private static final String TAG = "ACR39T";
    private Context mCtx;
    /**
     * Action of the permission PendingIntent; it must match the action added to the IntentFilter,
     * or onReceive never sees the permission result.
     */
    private static final String ACTION_USB_PERMISSION = "com.velralor.shareddb.fiscal.rksv.USB_PERMISSION";
    private UsbManager mUSBManager;
    /**
     * Volatile because the broadcast receiver writes it while connect's loop polls it on another
     * thread.
     */
    private volatile boolean mDeviceConnected = false;
    /**
     * Written by the close thread in disconnect and polled by the calling thread, hence volatile.
     */
    private volatile boolean mDeviceDisconnected = false;
    private Reader mReader;
    private static final int SLOT_NUMBER = 0;
    private static final int WAIT_TO_POWER_ON_BROADCAST = 100; // ms
    private static final int WAIT_TO_POWER_ON = 100; // ms
    private PendingIntent mPermissionIntent;
    /**
     * Indexed directly by the clamped card state, so its order must follow the Reader constants
     * from CARD_UNKNOWN to CARD_SPECIFIC.
     */
    private static final String[] stateStrings = { "Unknown", "Absent", "Present", "Swallowed", "Powered",
            "Negotiable", "Specific" };
    /**
     * -1 means the state listener has not fired yet, and isConnected then skips its second check.
     */
    private int mReaderState = -1;

    /**
     * Handles the USB permission result and device detachment; it is registered only when connect
     * has to request permission.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action))
            {
                // Locks the receiver instance, not the ACR39T object, so this only serialises
                // broadcasts with each other.
                synchronized (this)
                {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing extra defaults to false and is treated as a denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                        RKSVUtils.LogD(TAG, "Permission granted");

                        if (device != null)
                        {
                            try
                            {
                                RKSVUtils.LogD(TAG, "open device: "+device.getDeviceName());
                                // Same order as the end of connect (open, wait, warm reset, then
                                // T=1), because the protocol is set only after the card is
                                // powered.
                                mReader.open(device);

                                // wait after open and before setProtocol
                                waitToPowerOn(WAIT_TO_POWER_ON_BROADCAST);

                                powerOn();
                                setProtocol();
                            }
                            catch (Exception e)
                            {
                                RKSVUtils.LogE(TAG, "open device: "+device.getDeviceName());
                                AppLog.logException(null, e);
                            }
                            // Set after the try block, so connect's wait loop ends whether or not
                            // open succeeded; connect then runs powerOn and setProtocol once more.
                            mDeviceConnected = true;
                        }
                    }
                    else
                    {
                        RKSVUtils.LogE(TAG, "Permission denied for device");
                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
            {
                synchronized (this)
                {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Reacts only to the device this Reader has open, so unplugging any other USB
                    // device is ignored.
                    if (device != null && device.equals(mReader.getDevice()))
                    {
                        RKSVUtils.LogD(TAG, "Card removed");
                        disconnect();
                    }
                }
            }
        }
    };

    /**
     * Errors are logged and not thrown, so connect carries on and marks the reader connected
     * anyway.
     */
    private void setProtocol()
    {
        try
        {
            RKSVUtils.LogD(TAG, "Set protocol T=1");
            mReader.setProtocol(SLOT_NUMBER, Reader.PROTOCOL_T1);
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "Set protocol T=1");
        }
    }

    /**
     * Sleeps in 10 ms steps until the wall-clock time has passed; for example, wait 100 gives
     * about ten sleeps. Interrupts are ignored, so the full delay always elapses, and a wait of
     * zero or less returns at once.
     */
    private void waitToPowerOn(int wait)
    {
        if (wait > 0)
        {
            long start = System.currentTimeMillis(); // get current time
            while (System.currentTimeMillis() < (start + wait))
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Nothing to signal for this reader.
     */
    @Override
    public void signaturStartSignal()
    {
    }

    /**
     * Always returns null for this reader.
     */
    @Override
    public ResponseAPDU[] signaturFinishedSignal()
    {
        return null;
    }

    /**
     * timeout is in milliseconds and limits both the permission wait here and the close wait in
     * disconnect. Failing to find a device is the only case that throws; a denied permission or a
     * failed open still leaves mDeviceConnected true.
     */
    @Override
    public void connect(Context mCtx, String deviceAddress, int timeout, String sUser, String sPwd, boolean vwpmode)
            throws SmardCardReaderException
    {
        PendingIntent permissionIntent;
        this.mCtx = mCtx;
        mTimeout = timeout;
        mUSBManager = (UsbManager) mCtx.getSystemService(Context.USB_SERVICE);
        // A fresh Reader is built on every connect, which is why connect must run again after
        // disconnect.
        mReader = new Reader(mUSBManager);
        // Detect reader state change
        mReader.setOnStateChangeListener(new Reader.OnStateChangeListener()
        {
            @Override
            public void onStateChange(int slotNum, int prevState, int enabledState)
            {
                // Out-of-range states are clamped to CARD_UNKNOWN so the stateStrings lookup below
                // cannot go out of bounds.
                if (prevState < Reader.CARD_UNKNOWN || prevState > Reader.CARD_SPECIFIC)
                {
                    prevState = Reader.CARD_UNKNOWN;
                }
                if (enabledState < Reader.CARD_UNKNOWN || enabledState > Reader.CARD_SPECIFIC)
                {
                    enabledState = Reader.CARD_UNKNOWN;
                }
                // Kept for isConnected, which checks it in addition to a direct getState poll.
                mReaderState = enabledState;
                RKSVUtils.LogD(TAG, "State changed, prev: " + stateStrings[prevState] + ", current: "
                        + stateStrings[enabledState]);
            }
        });
        HashMap<String, UsbDevice> deviceList = mUSBManager.getDeviceList();
        UsbDevice device = null;
        // Picks the first supported device; HashMap iteration order is unspecified, so with
        // several readers attached the choice is not fixed.
        for (UsbDevice d : deviceList.values())
        {

            if (mReader.isSupported(d))
            {
                device = d;
                RKSVUtils.LogD(TAG, "Device found: "+device.getDeviceName());
                break;
            }
        }
        if (device == null)
        {
            RKSVUtils.LogE(TAG, "No USB device found");
            throw new SmardCardReaderException("No USB device found");
        }
        if (!mUSBManager.hasPermission(device))
        {
            RKSVUtils.LogD(TAG, "Request permission");
            // From Android 12 a PendingIntent needs an explicit mutability flag. FLAG_MUTABLE lets
            // the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED, and setPackage keeps the
            // broadcast inside this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionIntent = PendingIntent.getBroadcast(mCtx, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mCtx.getPackageName()), PendingIntent.FLAG_MUTABLE);
            }else{
                permissionIntent = PendingIntent.getBroadcast(mCtx, 0, new Intent(ACTION_USB_PERMISSION), 0);
            }
            // register the broadcast receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mPermissionIntent = permissionIntent;
            // From Android 13 a runtime receiver must declare whether it is exported; NOT_EXPORTED
            // limits it to broadcasts from the system and this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                this.mCtx.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            }
            else
            {
                this.mCtx.registerReceiver(mReceiver, filter);
            }
            mUSBManager.requestPermission(device, permissionIntent);

            long start = System.currentTimeMillis(); // get current time
            int counter = 0;
            // Polls every 100 ms and logs on every tenth pass, about once a second; with a timeout
            // of 1000 that is up to ten passes and one "(1)" log. A timeout does not throw: the
            // code falls through and carries on.
            while (System.currentTimeMillis() < (start + mTimeout) && !mDeviceConnected)
            {
                if (counter % 10 == 0)
                {
                    RKSVUtils.LogD(TAG, "Wait until connected (" + (1 + counter / 10) + ") ...");
                }
                counter++;
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    // nothing to do
                }
            }
        }
        else
        {
            try
            {
                RKSVUtils.LogD(TAG, "open device: "+device.getDeviceName());
                mReader.open(device);
            }
            catch (Exception e)
            {
                RKSVUtils.LogE(TAG, "open device: "+device.getDeviceName());
                AppLog.logException(null, e);
            }
        }

        // after open and before setProtocol
        waitToPowerOn(WAIT_TO_POWER_ON);

        // power on for T=1 protocol
        powerOn();
        setProtocol();
        mDeviceConnected = true;
    }

    /**
     * Each step swallows its own exception so the later steps still run. Afterwards mReader is
     * null, so isConnected returns false, while getAtr and transmit throw SmardCardReaderException
     * until connect runs again.
     */
    @Override
    public void disconnect()
    {
        try
        {
            int counter = 0;

            RKSVUtils.LogD(TAG, "Power off and close device");
            // Cleared first so isConnected reports false while the shutdown is in progress.
            mDeviceConnected = false;
            try
            {
                mReader.power(SLOT_NUMBER, 0);
            }
            catch (Exception e)
            {
            }
            try
            {
                mReader.getState(SLOT_NUMBER);
            }
            catch (Exception e)
            {
            }

            mDeviceDisconnected = false;
            // close runs on its own thread so a hanging close blocks the caller for no longer than
            // mTimeout.
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mReader.close();
                    }
                    catch (Exception e)
                    {
                    }
                    mDeviceDisconnected = true;
                }
            });
            thread.start();

            long start = System.currentTimeMillis(); // get current time
            // Same 100 ms polling as in connect, ending early once the close thread sets
            // mDeviceDisconnected.
            while (System.currentTimeMillis() < (start + mTimeout) && !mDeviceDisconnected)
            {
                if (counter % 10 == 0)
                {
                    RKSVUtils.LogD(TAG, "Wait until disconnected (" + (1 + counter / 10) + ") ...");
                }
                counter++;
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    // nothing to do
                }
            }
            try
            {
                thread.stop();
            }
            catch (Exception e)
            {
            }

            try
            {
                // The receiver is registered only when permission was requested, so unregistering
                // can fail, and that failure is ignored.
                mCtx.unregisterReceiver(mReceiver);
            }
            catch (Exception e)
            {
            }

            mReader = null;
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "disconnect()");
        }
    }

    /**
     * Returns null instead of throwing when the Reader gives no ATR; any exception, including one
     * caused by a null mReader, becomes SmardCardReaderException.
     */
    @Override
    public ATR getAtr() throws SmardCardReaderException
    {
        ATR atr = null;
        try
        {
            RKSVUtils.LogD(TAG, "getAtr()");
            byte[] RecvAtr = mReader.getAtr(SLOT_NUMBER);
            if(RecvAtr!=null){
                atr = new ATR(RecvAtr);
            }else{
                RKSVUtils.LogD(TAG, "getAtr() == null");
            }
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "getAtr()");
            throw new SmardCardReaderException("ACR39T: getting ATR failed");
        }
        return atr;
    }

    /**
     * True only when the reader is open, mDeviceConnected is set, and both the polled state and
     * the last listener state are Present, Powered or Specific. For example, a poll of Powered
     * with a last event of Absent gives false. Any exception also gives false.
     */
    @Override
    public boolean isConnected()
    {
        boolean open = false;
        boolean cardPresented = true;

        try
        {
            RKSVUtils.LogD(TAG, "isConnected");

            open = mReader.isOpened() && mDeviceConnected;
            RKSVUtils.LogD(TAG, "open: " + open);

            if(open){
                // get state of reader
                int state = mReader.getState(SLOT_NUMBER);
                String stateString = "";

                if (state < Reader.CARD_UNKNOWN || state > Reader.CARD_SPECIFIC)
                {
                    state = Reader.CARD_UNKNOWN;
                }

                stateString = stateStrings[state];

                // Return false if those states
                if (state == Reader.CARD_UNKNOWN || state == Reader.CARD_ABSENT || state == Reader.CARD_SWALLOWED
                        || state == Reader.CARD_NEGOTIABLE)
                {
                    cardPresented = false;
                }
                RKSVUtils.LogD(TAG, "getState: " + stateString);

                // compare with state changes
                if (mReaderState != -1)
                {

                    state = mReaderState;
                    if (state < Reader.CARD_UNKNOWN || state > Reader.CARD_SPECIFIC)
                    {
                        state = Reader.CARD_UNKNOWN;
                    }

                    stateString = stateStrings[state];

                    // Return false if those states
                    if (state == Reader.CARD_UNKNOWN || state == Reader.CARD_ABSENT || state == Reader.CARD_SWALLOWED
                            || state == Reader.CARD_NEGOTIABLE)
                    {
                        cardPresented = false;
                    }
                    RKSVUtils.LogD(TAG, "mReaderState: " + stateString);
                }

            }
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "isConnected()");

            return  false;
        }

        return open & cardPresented;
    }

    /**
     * Always returns null for this reader.
     */
    @Override
    public ArrayList<String> sendRequest(int req, String tr, String Sig)
    {
        return null;
    }

    /**
     * A warm reset of slot 0 powers the card; failures are logged only, so the caller gets no
     * error.
     */
    public void powerOn()
    {
        try
        {
            RKSVUtils.LogD(TAG, "Power on device");
            mReader.power(SLOT_NUMBER, Reader.CARD_WARM_RESET);
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "Power on device");
        }
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU cmd) throws SmardCardReaderException
    {
        ResponseAPDU res = null;
        try
        {
            // Fixed 300-byte buffer; the same length is passed to the Reader as the maximum size
            // of the reply.
            int responseLength = 300;
            byte[] response = new byte[responseLength];
            byte[] command = cmd.getBytes();
            RKSVUtils.LogD(TAG, "transmit: " + SmartCardUtil.byteArrayToHexString(command));
            // command ... APDU
            // command.length ... APDU length
            // response ... received response
            // responseLength ... max response length
            int resultLength = mReader.transmit(SLOT_NUMBER, command, command.length, response, responseLength);
            // Copies only the bytes actually received, so the ResponseAPDU is not padded with the
            // unused buffer.
            byte[] result = new byte[resultLength];
            System.arraycopy(response, 0, result, 0, resultLength);
            res = new ResponseAPDU(result);
            RKSVUtils.LogD(TAG, "response: " + SmartCardUtil.byteArrayToHexString(res.getBytes()));
            // Thrown inside the try, so the outer catch replaces it and callers see the generic
            // "transmit error" message.
            if(resultLength==0){
                throw new SmardCardReaderException("ACR39T: transmit response error");
            }
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "transmit()");
            throw new SmardCardReaderException("ACR39T: transmit error");
        }
        return res;
    }
}
