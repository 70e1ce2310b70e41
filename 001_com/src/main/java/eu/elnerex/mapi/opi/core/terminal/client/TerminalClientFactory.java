/*
 * Creates a Channel0Client for a terminal host and port, optionally with its own SocketFactory.
 */
package eu.elnerex.mapi.opi.core.terminal.client;

public interface TerminalClientFactory {

    Channel0Client hostAndPort(String host, int port);

    Channel0Client hostAndPort(String host, int port, SocketFactory socketFactory);
}
