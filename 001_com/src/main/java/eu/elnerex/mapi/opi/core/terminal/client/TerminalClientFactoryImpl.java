/*
 * Creates a Channel0TerminalClientImpl for the given host and port.
 */
package eu.elnerex.mapi.opi.core.terminal.client;

public class TerminalClientFactoryImpl implements TerminalClientFactory {

    @Override
    public Channel0Client hostAndPort(String host, int port) {
        // When no factory is given, plain sockets from DefaultSocketFactoryImpl are used.
        return hostAndPort(host, port, new DefaultSocketFactoryImpl());
    }

    @Override
    public Channel0Client hostAndPort(String host, int port, SocketFactory socketFactory) {
        return new Channel0TerminalClientImpl(host, port, socketFactory);
    }
}
