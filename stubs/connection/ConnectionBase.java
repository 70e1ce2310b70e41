// Stand-in for connection.ConnectionBase, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package connection;

import android.os.Bundle;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import printer3.PrinterResponseHandler;

/**
 * A printer connection: state 0 none, 1 connecting, 2 connected. State changes go to the
 * response handler as message 1 (arg1 = state), bytes read as message 2 (arg1 = count, obj =
 * bytes), failures as message 5 with a "toast" text. Once connected, it is the core's
 * connection (ServiceCore.connection).
 */
public abstract class ConnectionBase {
    protected final PrinterResponseHandler handler;
    private int mState = 0;
    private OutputStream mOut = null;
    private Closeable mChannel = null;
    public WorkerThread connectThread;
    public WorkerThread connectedThread;

    protected ConnectionBase(PrinterResponseHandler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void setState(int state) {
        if (mState != state) {
            mState = state;
            if (state == 2) handler.link.connection = this;
            else if (handler.link.connection == this) handler.link.connection = null;
            handler.obtainMessage(1, state, -1).sendToTarget();
        }
    }

    /** Called by a connect thread once the channel is open: starts reading and reports state 2. */
    public synchronized void connected(final InputStream in, OutputStream out, Closeable channel) {
        mOut = out;
        mChannel = channel;
        connectThread = null;
        connectedThread = new WorkerThread() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        handler.obtainMessage(2, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
                    }
                } catch (IOException e) {
                    // closed
                }
                if (connectedThread == this) connectionLost();
            }
        };
        connectedThread.start();
        setState(2);
    }

    public void write(byte[] data) {
        OutputStream out;
        synchronized (this) {
            if (mState != 2) return;
            out = mOut;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            connectionLost();
        }
    }

    public synchronized void stop() {
        if (connectThread != null) connectThread.cancel();
        connectThread = null;
        WorkerThread reader = connectedThread;
        connectedThread = null;
        if (reader != null) reader.cancel();
        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (IOException e) {
                // already closed
            }
        }
        mChannel = null;
        mOut = null;
        setState(0);
    }

    private void toast(String text) {
        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public void connectionFailed() {
        toast("Unable to connect device");
        stop();
    }

    public void connectionLost() {
        toast("Device connection was lost");
        stop();
    }
}
