/*
 * Sends bytes to a USB printer endpoint by splitting each write into bulk transfers no larger than
 * the endpoint's packet size, waiting up to five seconds per transfer. A negative transfer result
 * becomes an IOException.
 */
package com.velralor.shareddb.printer.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a USB printer through bulk transfers on an OUT endpoint, one packet at a time.
 */
public class UsbSerialOutputStream extends OutputStream implements UsbSerialStream {

    private static final int TIMEOUT = 5000;

    private final UsbDeviceConnection mConnection;
    private final UsbEndpoint mEndpoint;

    public UsbSerialOutputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        mConnection = connection;
        mEndpoint = endpoint;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Math.max keeps each chunk at least one byte long, so a reported packet size of 0 cannot
        // produce zero-length chunks.
        int packet = Math.max(1, mEndpoint.getMaxPacketSize());
        while (len > 0) {
            int n = Math.min(packet, len);
            // The offset advances by what was actually sent. Example: 150 bytes with a 64-byte
            // packet go out as 64, 64 and 22.
            int sent = mConnection.bulkTransfer(mEndpoint, b, off, n, TIMEOUT);
            if (sent < 0) {
                throw new IOException("USB bulk transfer failed");
            }
            off += sent;
            len -= sent;
        }
    }

    /**
     * Closes the whole device connection that was passed in, not just this endpoint.
     */
    @Override
    public void close() {
        mConnection.close();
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
