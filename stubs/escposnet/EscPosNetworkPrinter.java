/*
 * Stands in for a network ESC/POS receipt printer (raw printing over TCP, as on port 9100). Listens
 * on a free port of 127.0.0.1; the app reaches it through the printer's own address setting
 * ("127.0.0.1:<port>"). Answers the real-time status request DLE EOT 1 with "online" and keeps every
 * byte it is sent.
 */
package escposnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class EscPosNetworkPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public EscPosNetworkPrinter() throws IOException {
        this(0);
    }

    /** A printer on the given port (0: a free one). */
    public EscPosNetworkPrinter(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "EscPosNetworkPrinter");
        t.setDaemon(true);
        t.start();
    }

    /** The printer's address as the app's printer setting takes it. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Everything received so far, in the printer's code page. */
    public String text(String charset) {
        synchronized (received) {
            return new String(received.toByteArray(), Charset.forName(charset));
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                int prev2 = -1, prev1 = -1, b;
                while ((b = in.read()) != -1) {
                    synchronized (received) {
                        received.write(b);
                    }
                    if (prev2 == 0x10 && prev1 == 0x04 && b == 0x01) { // DLE EOT 1: printer status
                        out.write(0x12); // online
                        out.flush();
                    }
                    prev2 = prev1;
                    prev1 = b;
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
