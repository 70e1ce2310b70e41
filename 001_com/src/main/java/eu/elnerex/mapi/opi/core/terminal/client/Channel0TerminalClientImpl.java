/*
 * Exchanges length-prefixed text messages with a terminal over a single TCP socket and reports
 * connection events to a Delegate. connect replaces any earlier socket and stores its output
 * stream, which send then writes through. A delegate must be set first, because connect and a
 * failing send both call it. waitForNextMessage blocks in read and readMessage, which lock the
 * current socket. Meanwhile disconnect may close that socket from another thread and set it to
 * null, which ends the read loop.
 */
package eu.elnerex.mapi.opi.core.terminal.client;

import eu.elnerex.mapi.core.logging.MPALogging;

import org.apache.commons.lang3.ObjectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public final class Channel0TerminalClientImpl implements Channel0Client {

    /**
     * Receives the connected, connectionFailed and connectionLost callbacks. It must be set
     * through delegate before connect or send runs.
     */
    private Delegate delegate;
    private Socket socket;
    private OutputStream out;

    private final String host;
    private final SocketFactory socketFactory;

    private static final int DEFAULT_PORT = 20002;
    /**
     * Connect timeout in milliseconds.
     */
    private static final int SOCKET_CONNECT_TIMEOUT = 4000;

    private final int port;
    /**
     * Stops disconnect from re-entering while a close is in progress. It is a plain field, not a
     * lock.
     */
    private boolean disconnecting;

    Channel0TerminalClientImpl(String host, SocketFactory socketFactory) {
        this(host, DEFAULT_PORT, socketFactory);
    }

    public Channel0TerminalClientImpl(String host, int port, SocketFactory socketFactory) {
        this.port = port;
        this.host = host;
        this.socketFactory = socketFactory;
    }

    @Override
    public void send(String message)  {
        try {
            MPALogging.log("Sending: " + message);
            // Locking the stream keeps each header next to its own body when several threads send.
            synchronized (out) {
                // Writes a four-byte big-endian header holding the body's byte count, so "abc" is
                // preceded by 0,0,0,3. Both writes use the platform default charset.
                out.write(ByteBuffer.allocate(4).putInt(message.getBytes().length).array());
                out.write(message.getBytes());
            }
        } catch (IOException e) {
            MPALogging.log("Unable to write to socket, " + e);
            // Only an error whose message mentions a closed socket also tears the socket down;
            // every write failure still ends in connectionLost.
            if (!ObjectUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Socket closed")) {
                disconnect();
            }
            delegate.connectionLost();
        }
    }

    private String read() throws IOException {
        String message = null;
        // Works on a local copy because disconnect can set the field to null at any time.
        Socket current = this.socket;
        if (current != null) {
            synchronized (current) {
                message = readMessage();
            }
        }
        return message;
    }

    private String readMessage() throws IOException {
        // Accumulates the received body bytes, despite its name.
        byte[] messageSize = new byte[0];
        byte[] byteArray = new byte[1024];
        Socket current = this.socket;
        if (current != null) {
            synchronized (current) {
                Socket open = this.socket;
                if (open != null) {
                    // Blocks until all four header bytes arrive, or throws EOFException if the
                    // stream ends first.
                    new DataInputStream(open.getInputStream()).readFully(byteArray, 0, 4);
                    int size = ByteBuffer.wrap(byteArray).getInt();
                    // A zero-length header returns null without reading a body.
                    if (size == 0) {
                        return null;
                    }
                    MPALogging.log("Trying to read " + size + "  bytes from socket " + host + ":" + port);
                    // the socket may be closed by another thread while reading
                    for (int i = 0; ; ) {
                        Socket reading = this.socket;
                        if (reading == null) {
                            break;
                        }
                        int r = reading.getInputStream().read(byteArray, 0, Math.min(1024, size - i));
                        // End of stream (-1) or a socket set to null stops the loop early, so the
                        // returned string can be shorter than the header announced.
                        if (r > -1) {
                            byte[] container = new byte[messageSize.length + r];
                            System.arraycopy(messageSize, 0, container, 0, messageSize.length);
                            System.arraycopy(byteArray, 0, container, messageSize.length, r);
                            messageSize = container;
                            i += r;
                            if (i == size) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        // Decoded with the platform default charset.
        return new String(messageSize);
    }

    @Override
    public void connect() {
        // Closes any earlier socket before creating a new one; if that close fails, it is reported
        // as connectionLost.
        closePreviousSocket();
        this.socket = socketFactory.createSocket();
        try {
            MPALogging.log("Opening socket " + host + ":" + port + " with a timeout: " + SOCKET_CONNECT_TIMEOUT);
            this.socket.connect(new InetSocketAddress(host, port), SOCKET_CONNECT_TIMEOUT);
            // out is assigned only after a successful connect, so send relies on this step having
            // succeeded.
            this.out = this.socket.getOutputStream();
            delegate.connected();
        } catch (IOException e) {
            MPALogging.log("Unable to open socket on " + host + ":" + port + ", " + e);
            delegate.connectionFailed();
        }
    }

    @Override
    public void disconnect() {
        if (!disconnecting) {
            disconnecting = true;
            MPALogging.log("Trying to disconnect");
            if (this.socket != null && !this.socket.isClosed()) {
                try {
                    this.socket.shutdownInput();
                    this.socket.close();
                } catch (IOException e) {
                    MPALogging.log("Unable to close socket on " + host + ":" + port + " ," + e);
                }
                // Cleared only when the socket was still open.
                this.socket = null;
            }
            disconnecting = false;
        }
    }

    private void closePreviousSocket() {
        if (this.socket != null && !this.socket.isClosed()) {
            try {
                this.socket.close();
            } catch (IOException e) {
                delegate.connectionLost();
            }
        }
    }

    @Override
    public void delegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public String waitForNextMessage() {
        String message;
        try {
            // Yields null on a read failure, on a zero-length header, or when no socket exists.
            message = read();
            MPALogging.log("Read: " + message);
        } catch (IOException e) {
            message = null;
        }
        return message;
    }

    @Override
    public boolean equals(Object o) {
        // Two clients are equal when host and port match, consistent with hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel0TerminalClientImpl that = (Channel0TerminalClientImpl) o;

        if (port != that.port) return false;
        return host != null ? host.equals(that.host) : that.host == null;
    }

    @Override
    public int hashCode() {
        int result = port;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isConnected() {
        Socket current = this.socket;
        return current != null && current.isConnected();
    }

}
