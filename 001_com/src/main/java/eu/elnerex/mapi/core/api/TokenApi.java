/*
 * Declares token operations: two deprecated token requests, aborts with a discardPayment flag, and
 * card validation. Each reports through a TokenDelegate, and every default throws
 * UnsupportedOperationException until overridden.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.request.TokenRequest;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface TokenApi {
  @Deprecated
  default void token(final ExternalTerminal externalTerminal,
                     final TokenRequest tokenRequest,
                     final TokenDelegate tokenDelegate) {
    unsupported();
  }

  /**
   * This overload takes only a TokenPurpose in place of a full TokenRequest. Each deprecated
   * overload must be overridden separately.
   */
  @Deprecated
  default void token(final ExternalTerminal externalTerminal,
                     final TokenPurpose tokenPurpose,
                     final TokenDelegate tokenDelegate) {
    unsupported();
  }

  /**
   * Differs from TerminalApi.abort only by its delegate type, so a call with a null delegate
   * literal is ambiguous in a class that implements both.
   */
  default void abort(final boolean discardPayment,
                     final ExternalTerminal externalTerminal,
                     final TokenDelegate tokenDelegate) {
    unsupported();
  }

  default void abortOnNewConnection(final boolean discardPayment,
                                    final ExternalTerminal externalTerminal,
                                    final TokenDelegate tokenDelegate) {
    unsupported();
  }

  default void validateCard(final ExternalTerminal externalTerminal,
                            final TokenDelegate tokenDelegate) {
    unsupported();
  }

  static void unsupported() {
    throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
  }
}
