package com.velralor.shareddb.printer.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from a USB printer through bulk transfers on an IN endpoint. Bytes of a packet that the
 * caller did not take yet are kept for the next read; available() polls the endpoint briefly.
 */
public class UsbSerialInputStream extends InputStream implements UsbSerialStream {

    private static final int TIMEOUT = 100;

    private final UsbDeviceConnection mConnection;
    private final UsbEndpoint mEndpoint;
    private final byte[] mBuffer;
    private int mPos = 0;
    private int mLen = 0;

    public UsbSerialInputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        mConnection = connection;
        mEndpoint = endpoint;
        mBuffer = new byte[Math.max(64, endpoint.getMaxPacketSize())];
    }

    private boolean fill() {
        if (mPos < mLen) {
            return true;
        }
        int n = mConnection.bulkTransfer(mEndpoint, mBuffer, mBuffer.length, TIMEOUT);
        if (n > 0) {
            mPos = 0;
            mLen = n;
            return true;
        }
        return false;
    }

    @Override
    public int available() {
        return fill() ? mLen - mPos : 0;
    }

    @Override
    public int read() throws IOException {
        while (!fill()) {
            // the endpoint answers within TIMEOUT or not at all; keep waiting like a stream read
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
        }
        return mBuffer[mPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        b[off] = (byte) read();
        int n = 1;
        while (n < len && mPos < mLen) {
            b[off + n++] = mBuffer[mPos++];
        }
        return n;
    }

    @Override
    public int getFileDescriptor() {
        return mConnection.getFileDescriptor();
    }

    @Override
    public int getMaxPacketSize() {
        return mEndpoint.getMaxPacketSize();
    }

    @Override
    public int getEndpointAddress() {
        return mEndpoint.getAddress();
    }
}
