package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;

public interface OpiServiceFactory {

    /**
     * The service kept for this terminal, made on first use.
     */
    OpiService forTerminalCached(ExternalTerminal terminal, SocketFactory socketFactory);

    OpiService forTerminal(ExternalTerminal terminal, SocketFactory socketFactory);
}
