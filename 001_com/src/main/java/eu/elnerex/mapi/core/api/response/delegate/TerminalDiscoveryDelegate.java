package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

public interface TerminalDiscoveryDelegate {

  /**
   * All terminals that answered, once the search is over.
   */
  void onComplete(List<ExternalTerminal> terminals);

  /**
   * One terminal that answered, as soon as it did.
   */
  default void onNextTerminal(ExternalTerminal terminal) {}

  default void onError(Error error) {}
}
