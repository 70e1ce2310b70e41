/*
 * Builds an OpiService for an ExternalTerminal by asking a TerminalClientFactory for a client at
 * the terminal's IP address and port. forTerminal creates a new service on every call.
 * forTerminalCached keeps one service per terminal.
 */
package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactoryImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpiServiceFactoryImpl implements OpiServiceFactory {

    /**
     * The map is static, so all factory instances share the cache, keyed by ExternalTerminal
     * equality.
     */
    private static final Map<ExternalTerminal, OpiService> instances = new ConcurrentHashMap<>();
    private final TerminalClientFactory terminalClientFactory;

    public OpiServiceFactoryImpl() {
        this.terminalClientFactory = new TerminalClientFactoryImpl();
    }

    public OpiServiceFactoryImpl(final TerminalClientFactory terminalClientFactory) {
        this.terminalClientFactory = terminalClientFactory;
    }

    @Override
    public OpiService forTerminalCached(final ExternalTerminal terminal, final SocketFactory socketFactory) {
        final OpiService result;
        // The socketFactory is used only on the first call for a given terminal. Later calls
        // return the cached service, whatever factory they pass.
        result = instances.computeIfAbsent(terminal, t -> forTerminal(t, socketFactory));

        return result;
    }

    @Override
    public OpiService forTerminal(final ExternalTerminal terminal, final SocketFactory socketFactory) {
        final Channel0Client terminalClient = terminalClientFactory.hostAndPort(terminal.ipAddress(), terminal.port(), socketFactory);
        return new OpiService(terminalClient);
    }
}
