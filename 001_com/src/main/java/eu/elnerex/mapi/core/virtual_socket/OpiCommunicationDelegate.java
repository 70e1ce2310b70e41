package eu.elnerex.mapi.core.virtual_socket;

/**
 * Sends OPI messages to the terminal and hands the terminal's messages to the registered
 * callbacks. The SDK makes one per connection; a service provider may pass its own through
 * ExternalTerminal.communicationDelegate.
 */
public interface OpiCommunicationDelegate {

    void write(byte[] message);

    void newMessage(MessageCallback messageCallback);

    interface MessageCallback {
        void message(byte[] message);
    }
}
