/*
 * Declares terminal discovery: a check that listed terminals are reachable, automatic discovery
 * with or without ping, and aborting a discovery. Every default throws
 * UnsupportedOperationException until an implementation overrides it.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

public interface TerminalDiscoveryApi {
  default void areTerminalsAvailable(final List<ExternalTerminal> externalTerminals,
                                     final TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
    unsupported();
  }


  /**
   * The deprecated overload without doPing does not forward to the two-argument one, so overriding
   * only the newer one leaves this one throwing.
   */
  @Deprecated
  default void automaticTerminalDiscovery(final TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
    unsupported();
  }

  default void automaticTerminalDiscovery(final TerminalDiscoveryDelegate terminalDiscoveryDelegate, boolean doPing) {
    unsupported();
  }

  default void abortTerminalDiscovery() {
    unsupported();
  }

  static void unsupported() {
    throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
  }
}
