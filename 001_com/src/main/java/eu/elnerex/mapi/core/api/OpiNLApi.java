/*
 * Two display operations whose defaults both throw UnsupportedOperationException with the
 * MAPIError.UNSUPPORTED description. Implementations override only the operations they support,
 * and a static unsupported() is not inherited by them.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface OpiNLApi {
  default void displayStartMenu(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void displaySubMenu(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  static void unsupported() {
    throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
  }
}
