// Stand-in for connection.UsbConnectThread, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package connection;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Opens a USB printer and writes to its first bulk OUT endpoint (nothing is read back). */
public class UsbConnectThread extends WorkerThread {
    private final ConnectionManager mManager;
    private final UsbManager mUsbManager;
    private final UsbDevice mDevice;

    public UsbConnectThread(ConnectionManager manager, UsbManager usbManager, UsbDevice device) {
        mManager = manager;
        mUsbManager = usbManager;
        mDevice = device;
    }

    @Override
    public void run() {
        final UsbDeviceConnection connection = mDevice != null && mUsbManager != null ? mUsbManager.openDevice(mDevice) : null;
        if (connection == null || mDevice.getInterfaceCount() == 0) {
            mManager.connectionFailed();
            return;
        }
        UsbInterface usbInterface = mDevice.getInterface(0);
        UsbEndpoint out = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) out = ep;
        }
        if (out == null || !connection.claimInterface(usbInterface, true)) {
            connection.close();
            mManager.connectionFailed();
            return;
        }
        final UsbEndpoint endpoint = out;
        OutputStream stream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                byte[] data = java.util.Arrays.copyOfRange(b, off, off + len);
                if (connection.bulkTransfer(endpoint, data, data.length, 5000) < 0) throw new IOException("USB write failed");
            }
        };
        mManager.connected(new ByteArrayInputStream(new byte[0]), stream, connection::close);
    }
}
