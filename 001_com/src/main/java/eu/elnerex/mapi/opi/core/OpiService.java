/*
 * Wraps one Channel0Client and fans its events out to any number of registered delegates. The
 * service registers itself as the client's delegate, and each callback it receives is forwarded to
 * every listed delegate in order. Sending starts a background reader thread if none is running.
 * That thread loops on waitForNextMessage while it is connected and not interrupted, passing each
 * non-null message to the delegates. connect and disconnect interrupt a live reader, so the next
 * send starts a fresh one.
 */
package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpiService implements Channel0Client.Delegate {

    private final Channel0Client terminalClient;

    private Thread receiverThread;

    /**
     * Iteration works on a snapshot, so delegates can be added or removed while a notification is
     * running. A delegate added twice is called twice.
     */
    private final List<Channel0Client.Delegate> delegates = new CopyOnWriteArrayList<>();

    public OpiService(Channel0Client terminalClient) {
        this.terminalClient = terminalClient;
        // The service registers itself here, before any delegate is added, so events that arrive
        // early reach an empty list.
        this.terminalClient.delegate(this);
    }

    public void sendToTerminal(String message) {
        // The reader is ensured before writing, so a thread is already waiting for the reply when
        // it arrives.
        this.waitForResponse();
        this.terminalClient.send(message);
    }

    public boolean isConnected() {
        return this.terminalClient.isConnected();
    }

    /**
     * Being synchronized keeps concurrent senders from starting two readers at the same time.
     */
    private synchronized void waitForResponse() {
        // An interrupted reader that has not finished yet is still replaced, so the old and new
        // threads can briefly overlap.
        if (receiverThread == null || !receiverThread.isAlive() || receiverThread.isInterrupted()) {
            receiverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && terminalClient.isConnected()) {
                        final String msg = terminalClient.waitForNextMessage();
                        if (msg != null) {
                            notifyDelegates(msg);
                        }
                    }
                }
            });
            // The thread's name carries the name of the thread that started it.
            receiverThread.setName("Reader (" + Thread.currentThread().getName() + ")");
            receiverThread.start();
        }
    }

    public void connect() {
        this.terminalClient.connect();

        // The interrupt ends the old loop, and the next sendToTerminal then starts a reader for
        // the new connection.
        if (receiverThread != null && receiverThread.isAlive()) {
            receiverThread.interrupt();
        }
    }

    private void notifyDelegates(String msg) {
        for (Channel0Client.Delegate delegate : delegates) {
            delegate.received(msg);
        }
    }

    public void addDelegate(Channel0Client.Delegate delegate) {
        delegates.add(delegate);
    }

    public void removeDelegate(Channel0Client.Delegate delegate) {
        delegates.remove(delegate);
    }

    public void disconnect() {
        if (receiverThread != null && receiverThread.isAlive()) {
            receiverThread.interrupt();
        }

        this.terminalClient.disconnect();
    }

    @Override
    public void received(String xmlMessage) {
        for (Channel0Client.Delegate delegate : delegates) {
            delegate.received(xmlMessage);
        }
    }

    @Override
    public void connectionFailed() {
        for (Channel0Client.Delegate delegate : delegates) {
            delegate.connectionFailed();
        }
    }

    @Override
    public void connectionLost() {
        for (Channel0Client.Delegate delegate : delegates) {
            delegate.connectionLost();
        }
    }

    @Override
    public void t2Timeout() {
        for (Channel0Client.Delegate delegate : delegates) {
            delegate.t2Timeout();
        }
    }

    @Override
    public void connected() {
        for (Channel0Client.Delegate delegate : delegates) {
            delegate.connected();
        }
    }

}
