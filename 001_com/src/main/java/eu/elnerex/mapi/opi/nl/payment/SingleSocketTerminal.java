/*
 * Connection manager for a terminal reached over a single socket. If the terminal already carries
 * a communication delegate, that delegate is reused: connect, listening and socket close are
 * skipped, isConnected reports true, and writes go through the delegate. Otherwise the
 * OutboundOpiSocket handles connecting, reading and writing, and a response timer is registered
 * before each write. Write failures through the socket close the connection and report a lost
 * connection to the delegates.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.core.OpiMessageAnalyzer;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

class SingleSocketTerminal extends OpiConnectionManager {

    protected final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();
    private final OpiSocket opiSocket;
    private final boolean terminalConnectionAlreadyEstablished;

    public SingleSocketTerminal(final ErrorDelegate delegate, ExternalTerminal terminal, ExecutorService executorService, Coder coder) {
        // The socket object is built in both cases and gets this manager so its reader reports
        // incoming messages here, but it is used only when no delegate was supplied.
        opiSocket = new OutboundOpiSocket(delegate, terminal, executorService, coder, this);
        if (terminal.communicationDelegate() != null) {
            terminalConnectionAlreadyEstablished = true;
            opiCommunicationDelegate = terminal.communicationDelegate();
        } else {
            terminalConnectionAlreadyEstablished = false;
        }
    }

    @Override
    public void connect() throws IOException {
        if (!terminalConnectionAlreadyEstablished) {
            opiSocket.connect();
        }
    }

    @Override
    public boolean isConnected() {
        if (!terminalConnectionAlreadyEstablished) {
            return opiSocket.isConnected();
        }
        // With an existing communication delegate this always reports connected, without checking
        // the socket.
        return true;
    }

    @Override
    public void startListeningForMessages() {
        if (!terminalConnectionAlreadyEstablished) {
            opiSocket.startListeningForMessages();
        }
    }

    @Override
    public void close() {
        // Base cleanup runs first; the socket is closed only when this manager opened it itself.
        super.close();
        if (!terminalConnectionAlreadyEstablished) {
            doClose(opiSocket);
        }
    }

    @Override
    protected void timeOut() {
        super.timeOut();
        // After the base timeout handling, the whole connection is closed.
        close();
    }

    @Override
    protected void onWrite(byte[] message, long socketTimeout) {
        try {
            if (!terminalConnectionAlreadyEstablished) {
                // The timer is registered with the message text and socketTimeout before writing;
                // writes through an existing delegate register no timer.
                registerAndStartTimer(new String(message), socketTimeout);
                opiSocket.write(message);
            } else {
                opiCommunicationDelegate.write(message);
            }
        } catch (IOException e) {
            // A failed socket write reports a lost connection to every registered delegate and
            // then closes the connection.
            broadcastToDelegates(MAPIError.TERMINAL_CONNECTION_LOST);
            close();
        } catch (IllegalStateException e) {
            // An IllegalStateException is only logged, tagged with the request type extracted from
            // the message text, or with null if none can be extracted; no error reaches the
            // delegates.
            ElkLogger.instance().logException(e, opiMessageAnalyzer.extractRequestType(new String(message)).orElse(null));
        }
    }
}
