/*
 * Stands in for com.jackiepenghe.serialportlibrary.SerialPort (Android serial port library with a
 * native part, not served on Maven Central). Opens the device file for reading and writing; the
 * baud rate and flags are kept but not applied to the line (that needs the native termios call).
 */
package com.jackiepenghe.serialportlibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream mIn;
    private final FileOutputStream mOut;
    private final int mBaudrate;
    private final int mFlags;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no access to " + device);
        }
        mBaudrate = baudrate;
        mFlags = flags;
        mIn = new FileInputStream(device);
        mOut = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return mIn;
    }

    public OutputStream getOutputStream() {
        return mOut;
    }

    public void close() {
        try {
            mIn.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            mOut.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
