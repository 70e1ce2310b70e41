// Stand-in for com.sunmi.externalprinterlibrary2.io.DevicePort of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2.io;

import java.io.ByteArrayOutputStream;

/**
 * A connection to a printer. This stand-in has no device: what is sent is kept (getSentData),
 * nothing is ever received.
 */
public class DevicePort {
    private final ByteArrayOutputStream mSent = new ByteArrayOutputStream();
    private boolean mConnected = true;

    public synchronized int sendData(byte[] data) {
        mSent.write(data, 0, data.length);
        return data.length;
    }

    public int recvData(byte[] buffer) {
        return 0;
    }

    public void flushRecv() {
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void reconnect() {
        mConnected = true;
    }

    public void close() {
        mConnected = false;
    }

    public synchronized byte[] getSentData() {
        return mSent.toByteArray();
    }
}
