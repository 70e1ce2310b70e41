/*
 * Drives a two-channel OPI connection. Channel 0 is an outbound client socket, and channel 1 is a
 * server socket on the terminal's compatibility port; both use the length coder and report
 * incoming messages back to this manager. If the terminal already carries a communication
 * delegate, the sockets are built but never connected, listened on or closed, and all writes go to
 * that delegate. Each write first starts a T2 timer and then chooses a channel by message type.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.OpiLengthCoder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

class DualSocketTerminal extends OpiConnectionManager {

    private final OpiSocket channel0Socket;
    private final OpiSocket channel1ServerSocket;
    /**
     * Fixed at construction: true exactly when the terminal supplied its own communication
     * delegate.
     */
    private final boolean terminalConnectionAlreadyEstablished;

    public DualSocketTerminal(ErrorDelegate errorDelegate,
                              ExternalTerminal terminal,
                              ExecutorService executorService) {
        this.channel0Socket = new OutboundOpiSocket(errorDelegate, terminal, executorService, new OpiLengthCoder(), this);
        this.channel1ServerSocket = new InboundOpiSocket(errorDelegate, terminal.compatibilityPort(), executorService, new OpiLengthCoder(), this);

        if (terminal.communicationDelegate() != null) {
            this.terminalConnectionAlreadyEstablished = true;
            // Sets the inherited delegate that onWrite uses instead of the two sockets.
            this.opiCommunicationDelegate = terminal.communicationDelegate();
        } else {
            this.terminalConnectionAlreadyEstablished = false;
        }
    }

    @Override
    public void connect() throws IOException {
        if (!terminalConnectionAlreadyEstablished) {
            channel0Socket.connect();
            channel1ServerSocket.connect();
        }
    }

    @Override
    public boolean isConnected() {
        // Because && binds tighter than ||, this is true if a delegate was supplied, or if both
        // sockets report connected.
        return terminalConnectionAlreadyEstablished || channel0Socket.isConnected() && channel1ServerSocket.isConnected();
    }

    @Override
    public void startListeningForMessages() {
        if (!terminalConnectionAlreadyEstablished) {
            channel0Socket.startListeningForMessages();
            channel1ServerSocket.startListeningForMessages();
        }
    }

    @Override
    public void close() {
        // The base close cancels the timers and drops all delegates before the sockets are closed.
        // A connection built on a supplied delegate only gets the base cleanup.
        super.close();
        if (!terminalConnectionAlreadyEstablished) {
            doClose(channel0Socket, channel1ServerSocket);
        }
    }

    @Override
    protected void timeOut() {
        // The base timeOut broadcasts RESPONSE_TIMEOUT at most once. Closing right after means any
        // timeout also tears the connection down.
        super.timeOut();
        close();
    }

    @Override
    protected void onWrite(byte[] message, long requestTimeout) {
        try {
            // The timer is registered before sending, so a fast reply finds a timer to cancel. If
            // a timer of the same kind is already pending, registration throws
            // IllegalStateException; the message is then not sent at all and the failure is only
            // logged.
            registerAndStartTimer(new String(message), requestTimeout);
            if (!terminalConnectionAlreadyEstablished) {
                // Card-service messages go out on channel 0. All others are written to channel 1,
                // which replies on the oldest pending inbound terminal connection.
                if (opiMessageAnalyzer.isCardServiceMessage(new String(message))) {
                    channel0Socket.write(message);
                } else {
                    channel1ServerSocket.write(message);
                }
            } else {
                opiCommunicationDelegate.write(message);
            }
        } catch (IOException e) {
            // A failed write tells every registered delegate that the connection is lost and then
            // closes the whole connection.
            broadcastToDelegates(MAPIError.TERMINAL_CONNECTION_LOST);
            close();
        } catch (IllegalStateException ilegalStateException) {
            ElkLogger.instance().logException(ilegalStateException, opiMessageAnalyzer.extractRequestType(new String(message)).orElse(null));
        }
    }
}
