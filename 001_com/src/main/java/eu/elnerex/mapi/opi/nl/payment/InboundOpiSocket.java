/*
 * Serves channel 1 as a listening server socket. A reader thread accepts each incoming terminal
 * connection, queues its streams, and hands the decoding of one message from it to the executor.
 * The executor forwards that message to the connection manager. write replies on the oldest queued
 * connection and then closes it, so each accepted connection carries one request and one reply.
 * Calls must run connect, then startListeningForMessages, and only then write or close. Failures
 * are reported to the payment delegate on the Android main loop.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class InboundOpiSocket implements OpiSocket {

    private final ErrorDelegate paymentDelegate;
    private final int port;
    private final ExecutorService executorService;
    private final Coder coder;
    private final OpiConnectionManager opiConnectionManager;
    private ServerSocket channel1ServerSocket;
    private Thread channel1TerminalMessageReader;
    /**
     * Holds at most 10 accepted connections awaiting a reply. An eleventh makes add throw
     * IllegalStateException, which the reader treats as a lost connection and handles by closing
     * the socket.
     */
    private final Queue<ConnectionInformation> connectionQueue = new ArrayBlockingQueue<>(10);

    public InboundOpiSocket(ErrorDelegate paymentDelegate,
                            int port,
                            ExecutorService executorService,
                            Coder coder,
                            OpiConnectionManager opiConnectionManager) {
        this.coder = coder;
        this.executorService = executorService;
        this.paymentDelegate = paymentDelegate;
        this.port = port;
        this.opiConnectionManager = opiConnectionManager;
    }

    @Override
    public void connect() throws IOException {
        // Binds the server socket on the given port. A port that is already in use makes this
        // throw an IOException.
        channel1ServerSocket = new ServerSocket(port);
    }

    @Override
    public boolean isConnected() {
        // Reports only that the server socket is bound and open. It does not tell whether any
        // terminal has connected.
        return channel1ServerSocket != null && channel1ServerSocket.isBound() && !channel1ServerSocket.isClosed();
    }

    @Override
    public void startListeningForMessages() {
        // Blocks the caller until the reader thread is about to accept. This lets the caller then
        // contact the terminal knowing channel 1 is already listening. An interrupt while waiting
        // is rethrown unchecked.
        CountDownLatch listenerHasStarted = new CountDownLatch(1);
        channel1TerminalMessageReader = createTerminalMessageReader(listenerHasStarted);
        channel1TerminalMessageReader.start();

        try {
            listenerHasStarted.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void write(byte[] message) throws IOException {
        // Takes connections first in, first out. With no queued connection, Queue.remove throws
        // NoSuchElementException instead of an IOException.
        ConnectionInformation connectionInformation = connectionQueue.remove();
        if (connectionInformation.channel1InputStream != null) {
            try {
                // The output stream is closed in finally even when encoding or writing fails, so
                // each accepted connection is used for exactly one reply.
                connectionInformation.channel1OutputStream.write(coder.encodeMessage(message));
                connectionInformation.channel1OutputStream.flush();
            } finally {
                // Closing the socket's output stream also closes the accepted socket.
                connectionInformation.channel1OutputStream.close();
            }
        } else {
            // In this branch nothing is sent, and the connection has already been taken off the
            // queue.
            MPALogging.log("Failed to send message to terminal using channel 1: no OutputStream available");
            AndroidMainLoopScheduler.instance().execute(() -> {
                //This is notifying the delegates related to any payment action
                paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                //This is notifying the delegate in case payment delegate is not set or it is replaced
                paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
            });
        }
    }

    @Override
    public void close() {
        // The reader thread must exist, so startListeningForMessages has to run first. The
        // interrupt alone does not unblock accept. Closing the server socket does, because accept
        // then throws SocketException and the loop ends.
        channel1TerminalMessageReader.interrupt();
        opiConnectionManager.doClose(channel1ServerSocket);
    }

    private Thread createTerminalMessageReader(CountDownLatch listenerHasStarted) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connectionAlive = true;
                // The loop keeps accepting until the thread is interrupted or a handler below sets
                // connectionAlive to false.
                while (!Thread.currentThread().isInterrupted() && connectionAlive) {
                    try {
                        MPALogging.log("Waiting for channel 1 terminal connection");
                        //This is necessary because we first need to start listening for connections before connecting to the terminal
                        listenerHasStarted.countDown();
                        Socket socket = channel1ServerSocket.accept();
                        MPALogging.log("Channel 1: terminal connected");

                        OutputStream outputStream = socket.getOutputStream();
                        InputStream channel1InputStream = socket.getInputStream();
                        ConnectionInformation connectionInformation = new ConnectionInformation(channel1InputStream, outputStream);
                        // The connection is queued before its message is decoded, so a reply
                        // written in response to the forwarded message finds it waiting.
                        connectionQueue.add(connectionInformation);

                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Exactly one message is decoded per connection. The input
                                    // stream is not read again afterwards.
                                    byte[] message = coder.decodeMessage(channel1InputStream);
                                    opiConnectionManager.newTerminalMessageArrived(message);
                                } catch (Exception e) {
                                    MPALogging.log("Error when new terminal message arrived: " + e, e);
                                    connectionQueue.remove(connectionInformation);
                                    try {
                                        socket.close();
                                    } catch (IOException closeException) {
                                        MPALogging.log("Failed to close channel 1 terminal connection: " + closeException, closeException);
                                    }
                                    AndroidMainLoopScheduler.instance().execute(() -> {
                                        //This is notifying the delegates related to a particular payment action, in case any are still alive
                                        paymentDelegate.onError(MAPIError.SOCKET_CONNECTION_ISSUE);
                                        //This is notifying the delegate in case payment delegate is not set or it is replaced
                                        paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.SOCKET_CONNECTION_ISSUE));
                                    });
                                }
                            }
                        });
                    } catch (SocketException e) {
                        // This is the normal stop path when close shuts the server socket. Pending
                        // timers are cancelled and no error is reported.
                        MPALogging.log("Channel 1 server socket closed");
                        opiConnectionManager.cancelAllTimers();
                        connectionAlive = false;
                    } catch (Exception e) {
                        // Any other accept-side failure, such as a full queue, is treated as a
                        // lost terminal connection. The delegate is notified, timers are cancelled
                        // and the whole channel 1 socket is closed.
                        MPALogging.log("Failed to handle a message received from the terminal on Channel 1:", e);
                        AndroidMainLoopScheduler.instance().execute(() -> {
                            //This is notifying the delegates related to any payment action
                            paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                            //This is notifying the delegate in case payment delegate is not set or it is replaced
                            paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
                        });
                        opiConnectionManager.cancelAllTimers();
                        close();
                        connectionAlive = false;
                    }
                }
            }
        }, "Channel 1 message reader");
    }

    /**
     * Holds the streams of one accepted connection until write sends its reply.
     */
    class ConnectionInformation {
        private final InputStream channel1InputStream;
        private final OutputStream channel1OutputStream;

        ConnectionInformation(InputStream channel1InputStream, OutputStream channel1OutputStream) {
            this.channel1InputStream = channel1InputStream;
            this.channel1OutputStream = channel1OutputStream;
        }
    }
}
