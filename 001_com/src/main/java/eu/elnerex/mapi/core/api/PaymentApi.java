/*
 * Declares the payment operations run on an external terminal: payment, reservation, financial
 * advice, pre-authorisation, the abort variants and flexo. Each returns nothing and takes a
 * delegate, either a payment, token or terminal one. Every default throws
 * UnsupportedOperationException with the UNSUPPORTED error description, so an implementation
 * overrides only the operations it supports, and any call it leaves alone fails at once.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface PaymentApi {
  default void payment(final ExternalTerminal externalTerminal,
                       final Payment payment,
                       final PaymentDelegate paymentDelegate) {
    unsupported();
  }

  default void reservation(final ExternalTerminal externalTerminal,
                           final Payment reservation,
                           final PaymentDelegate paymentDelegate) {
    unsupported();
  }

  /**
   * Financial advice and pre-authorisation take a TokenDelegate, not the PaymentDelegate used by
   * payment and reservation.
   */
  default void financialAdvice(final ExternalTerminal externalTerminal,
                               final FinancialAdviceRequest financialAdvice,
                               final TokenDelegate tokenDelegate) {
    unsupported();
  }

  default void preAuthorisation(final ExternalTerminal externalTerminal,
                                final PreAuthorisationRequest preAuthorisation,
                                final TokenDelegate tokenDelegate) {
    unsupported();
  }

  default void abortOnNewConnection(final ExternalTerminal externalTerminal,
                                    final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void abort(final ExternalTerminal externalTerminal,
                     final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void flexo(final ExternalTerminal externalTerminal,
                     final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * Static interface methods are not inherited, so this helper can be called only from inside the
   * interface or as PaymentApi.unsupported().
   */
  static void unsupported() {
    throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
  }
}
