/*
 * The older discovery API. It checks the given terminals or searches for terminals automatically,
 * reports them to a TerminalDiscoveryDelegate, and can skip time validation.
 */
package eu.elnerex.mapi.opi.api.terminalDiscovery;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

@Deprecated
public interface OpiTerminalDiscoveryService {

    void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate delegate);

    void automaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean skipTimeValidation);
}
