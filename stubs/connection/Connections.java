// Stand-in for connection.Connections, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import printer3.PrinterResponseHandler;

/**
 * The connections of one printer core: which kind is in use (type: 2 Bluetooth, 3 network,
 * 4 USB) and the connection of each kind.
 */
public class Connections {
    public int type = 0;
    public BluetoothAdapter bluetoothAdapter = null;
    public BluetoothConnector bluetooth = null;
    public ConnectionManager network = null;
    public ConnectionManager usb = null;
    public final PrinterResponseHandler handler;
    public final Context context;
    /** The thread watching for attached devices, while one runs. */
    public Thread watcher = null;

    public Connections(Context context, PrinterResponseHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Whether the text is a Bluetooth device address. */
    public static boolean isPrinterAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /** The connection of the kind in use, or null. */
    public ConnectionBase active() {
        switch (type) {
            case 2: return bluetooth;
            case 3: return network;
            case 4: return usb;
            default: return null;
        }
    }
}
