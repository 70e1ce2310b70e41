// Stand-in for printer3.ServiceCore, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package printer3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import connection.ConnectionBase;
import connection.Connections;

import java.io.ByteArrayOutputStream;

/**
 * The core of one printer: its connections, the response handler and what the printer told about
 * itself (model, code page, switch settings). Everything sent is kept (getSentData) and written
 * to the connection in use.
 */
public class ServiceCore {
    public final Integer printerId;
    public final Context context;
    public final Handler handler;
    public final PrinterResponseHandler responseHandler;
    public final Connections connections;
    /** The connected connection (set by the connection itself). */
    public ConnectionBase connection = null;
    public int modelId = 0;
    public int codePage = -1;
    public int firstSwitchSetting = 0;
    public int secondSwitchSetting = 0;
    public int mode = 0;
    private final ByteArrayOutputStream mSent = new ByteArrayOutputStream();

    public ServiceCore(int printerId, Context context, Handler handler, Looper looper) {
        this.printerId = printerId;
        this.context = context;
        this.handler = handler;
        this.responseHandler = looper != null ? new PrinterResponseHandler(this, context, handler, looper)
                : new PrinterResponseHandler(this, context, handler);
        this.connections = new Connections(context, responseHandler);
    }

    /** Sends a command; last marks the end of a job. */
    public void send(byte[] data, boolean last) {
        write(data, last);
    }

    public void write(byte[] data, boolean last) {
        synchronized (mSent) {
            mSent.write(data, 0, data.length);
        }
        ConnectionBase active = connection != null ? connection : connections.active();
        if (active != null) active.write(data);
    }

    /** A real-time control request (e.g. 10, 19: feed). */
    public void sendControl(int function, int parameter) {
        send(new byte[]{0x10, 0x14, (byte) function, (byte) parameter}, false);
    }

    /** Opens the cash drawer on the given pin. */
    public void pulse(int pin, int time) {
        send(new byte[]{0x1B, 0x70, (byte) (pin == 0x20 ? 0 : pin), (byte) (time == 0 ? 0x19 : time), (byte) 0xFA}, false);
    }

    /** The state the response handler is waiting in (see PrinterResponseHandler). */
    public void setMode(int mode, int timeout) {
        this.mode = mode;
    }

    /** Forgets what the printer told and closes its connections. */
    public void reset() {
        modelId = 0;
        codePage = -1;
        close();
    }

    public void close() {
        if (connections.bluetooth != null) connections.bluetooth.stop();
        if (connections.network != null) connections.network.stop();
        if (connections.usb != null) connections.usb.stop();
        connection = null;
    }

    /** Everything sent to this printer so far. */
    public byte[] getSentData() {
        synchronized (mSent) {
            return mSent.toByteArray();
        }
    }
}
