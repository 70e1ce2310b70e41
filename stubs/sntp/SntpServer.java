/*
 * Stands in for a network time server (SNTP, RFC 4330) that the licence menu asks for the time before it
 * talks to the store. Listens on UDP port 123 of 127.0.0.1 (the app asks every server on port 123); the app
 * reaches it through its setting pref_SntpServers ("127.0.0.1"). Answers each client request as a
 * stratum-1 server: the client's transmit time as originate time, this machine's clock as receive and
 * transmit time.
 */
package sntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SntpServer implements AutoCloseable {
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    private final DatagramSocket socket;

    public SntpServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 123));
        Thread thread = new Thread(this::serve, "sntp");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, 48);
                socket.receive(request);
                long now = System.currentTimeMillis();
                System.arraycopy(buffer, 40, buffer, 24, 8);
                buffer[0] = 0x1c; // no leap warning, version 3, mode 4 (server)
                buffer[1] = 1;
                write(buffer, 32, now);
                write(buffer, 40, now);
                socket.send(new DatagramPacket(buffer, 48, request.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static void write(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
