package eu.elnerex.mapi.opi.core.terminal.client;

import java.net.Socket;

/**
 * Makes plain unconnected TCP sockets.
 */
public class DefaultSocketFactoryImpl implements SocketFactory {
    @Override
    public Socket createSocket() {
        return new Socket();
    }
}
