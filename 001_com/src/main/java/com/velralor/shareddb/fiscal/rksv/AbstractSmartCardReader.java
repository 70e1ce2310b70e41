/*
 * Common contract for smart card reader drivers. connect opens the device; getAtr, transmit and
 * isConnected then work on the card until disconnect.
 */
package com.velralor.shareddb.fiscal.rksv;

import android.content.Context;

import java.util.ArrayList;

abstract public class AbstractSmartCardReader
{
    public String mDeviceAdress = null;
    /**
     * ACR39T treats this as milliseconds; connect overwrites this default of 1000.
     */
    protected int mTimeout = 1000;
    protected String mUser;
    protected String mPwd;

    abstract public void connect(Context ctx, String deviceAddress, int timeout, String sUser, String sPwd,
            boolean vwpmode) throws SmardCardReaderException;

    abstract public void disconnect();

    abstract public ATR getAtr() throws SmardCardReaderException;

    abstract public boolean isConnected();

    abstract public ArrayList<String> sendRequest(int req, String tr, String Sig) throws SmardCardReaderException;

    abstract public ResponseAPDU transmit(CommandAPDU cmd) throws SmardCardReaderException;

    abstract public void signaturStartSignal();

    abstract public ResponseAPDU[] signaturFinishedSignal();

}
