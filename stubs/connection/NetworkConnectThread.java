// Stand-in for connection.NetworkConnectThread, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Opens a TCP connection to the printer's raw print port 9100. */
public class NetworkConnectThread extends WorkerThread {
    public static final int PORT = 9100;
    private final ConnectionManager mManager;
    private final String mIp;
    private final int mTimeout;
    private final Socket mSocket = new Socket();

    public NetworkConnectThread(ConnectionManager manager, String ip, int timeout) {
        mManager = manager;
        mIp = ip;
        mTimeout = timeout;
    }

    @Override
    public void run() {
        try {
            mSocket.connect(new InetSocketAddress(mIp, PORT), Math.max(mTimeout, 0));
            mManager.connected(mSocket.getInputStream(), mSocket.getOutputStream(), mSocket);
        } catch (IOException e) {
            mManager.connectionFailed();
        }
    }

    @Override
    public void cancel() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // not open
        }
    }
}
