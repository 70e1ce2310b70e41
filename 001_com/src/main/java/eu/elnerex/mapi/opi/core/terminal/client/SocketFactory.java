/*
 * Supplies the sockets that terminal clients are created with.
 */
package eu.elnerex.mapi.opi.core.terminal.client;

import java.net.Socket;

public interface SocketFactory {
    Socket createSocket();
}
