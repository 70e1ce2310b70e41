package eu.elnerex.mapi.opi.core.terminal.client;

/**
 * A connection to the terminal's channel 0, carrying one OPI message at a time.
 */
public interface Channel0Client {

    void connect();

    void disconnect();

    boolean isConnected();

    void send(String message);

    /**
     * Blocks until the next message arrives; null when none could be read.
     */
    String waitForNextMessage();

    void delegate(Delegate delegate);

    interface Delegate {
        void received(String xmlMessage);

        void connected();

        void connectionFailed();

        void connectionLost();

        void t2Timeout();
    }
}
