/*
 * Opens a TCP connection to a terminal's IP address and port, writes messages encoded by the
 * coder, and reads decoded messages on its own single-thread reader. Each decoded message is
 * passed to the connection manager through the shared executor. connect must come before write or
 * startListeningForMessages, because the streams are only assigned there. close stops the reader
 * and leaves closing the socket and streams to the manager. A reader failure while the reader is
 * still running is reported as a lost connection and closes the manager.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OutboundOpiSocket implements OpiSocket {

    private final ErrorDelegate delegate;
    private final ExternalTerminal terminal;
    private final ExecutorService executorService;
    private final OpiConnectionManager opiConnectionManager;
    private final Coder coder;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Socket socket;
    private ExecutorService terminalMessageReader;

    public OutboundOpiSocket(ErrorDelegate delegate, ExternalTerminal terminal, ExecutorService executorService, Coder coder, OpiConnectionManager opiConnectionManager) {
        this.delegate = delegate;
        this.terminal = terminal;
        this.executorService = executorService;
        this.coder = coder;
        this.opiConnectionManager = opiConnectionManager;
    }

    @Override
    public void connect() throws IOException {
            // The Socket constructor connects at once and throws IOException on failure, so the
            // streams are assigned only after a successful connect.
            socket = new Socket(terminal.ipAddress(), terminal.port());
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
    }

    @Override
    public boolean isConnected() {
        // A plain socket's isConnected stays true after it has been closed, so the isClosed check
        // is what makes a closed socket count as disconnected.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void startListeningForMessages() {
        startTerminalMessageReader();
    }

    @Override
    public void write(byte[] message) throws IOException {
        // Each message passes through coder.encodeMessage before it goes out, and flush sends it
        // right away instead of leaving it buffered.
        outputStream.write(coder.encodeMessage(message));
        outputStream.flush();
    }

    @Override
    public void close() {
        if (terminalMessageReader != null) {
            // Shutting the reader down before the streams close means the catch block's isShutdown
            // check skips the lost-connection report for this deliberate close.
            terminalMessageReader.shutdownNow();
        }
        opiConnectionManager.doClose(socket, inputStream, outputStream);
    }

    private void startTerminalMessageReader() {
        // Creates a new reader executor on each call; the loop below keeps reading until this
        // executor is shut down.
        terminalMessageReader = Executors.newSingleThreadExecutor();
        terminalMessageReader.execute(() -> {
            try {
                while (!terminalMessageReader.isShutdown()) {
                    byte[] decodedMessage = coder.decodeMessage(inputStream);
                    // An empty message during terminal discovery means there is no terminal behind this address
                    if ((decodedMessage != null && decodedMessage.length == 0) && (opiConnectionManager.errorDelegates() != null && opiConnectionManager.errorDelegates().size() != 0)) {
                        // Only the first registered error delegate is checked. Its class must be
                        // nested inside a class whose direct superclass is
                        // AbstractTerminalDiscoveryService, for example an anonymous class
                        // declared in a discovery service subclass.
                        ErrorDelegate delegate = opiConnectionManager.errorDelegates().get(0);
                        if (delegate.getClass() != null && delegate.getClass().getEnclosingClass() != null
                                && delegate.getClass().getEnclosingClass().getGenericSuperclass() != null
                                && AbstractTerminalDiscoveryService.class.equals(delegate.getClass().getEnclosingClass().getGenericSuperclass())) {
                            // Caught by the handler below, which reports a lost connection and
                            // closes the manager unless the reader was already shut down.
                            throw new RuntimeException("Abort connection to non existing terminal");
                        }
                    }
                    // Dispatching to executorService lets the loop return to reading at once;
                    // outside discovery, empty or null decoded messages are passed on as they are.
                    executorService.execute(() -> opiConnectionManager.newTerminalMessageArrived(decodedMessage));
                }
            } catch (RuntimeException e) {
                if (!terminalMessageReader.isShutdown()) {
                    delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                    delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
                    // Pending timers are cancelled before the manager closes, so none of them
                    // fires on a connection that is already gone.
                    opiConnectionManager.cancelAllTimers();
                    opiConnectionManager.close();
                }
            }
        });
    }
}
