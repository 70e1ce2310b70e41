package eu.elnerex.mapi.opi.terminalDiscovery;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

/**
 * Finds the terminals of one OPI dialect on the local network.
 */
public interface TerminalDiscoveryService {

    void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate delegate);

    void automaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean testLocalHost);

    void abortTerminalDiscovery();

    List<String> ipAddresses(boolean testLocalHost);

    /**
     * Asks the reachable terminal for its status and reports it to the delegate.
     */
    void terminalStatus(ExternalTerminal terminal);

    int getPort();

    int getCompatibilityPort();

    ExternalTerminal.TerminalType getTerminalType();
}
