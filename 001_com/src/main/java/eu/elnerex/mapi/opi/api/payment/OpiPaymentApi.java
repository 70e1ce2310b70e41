/*
 * Declares payment operations on top of PaymentApi: payments, aborts, pre-authorisation, card
 * reads, financial advice and reservations, each reporting its outcome to a delegate. Only the
 * request-Payment payment and abortOnNewConnection are abstract; the rest default to
 * unsupported(), which throws UnsupportedOperationException carrying MAPIError.UNSUPPORTED's
 * description. The DE payment overloads form a chain: the three shorter forms fill in a null
 * circuit and/or SocketMode.SINGLE_SOCKET and call the five-argument form, so an implementor
 * overriding that one form serves all four.
 */
package eu.elnerex.mapi.opi.api.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.request.FinancialAdviceRequest;
import eu.elnerex.mapi.opi.api.payment.request.PreAuthorisationRequest;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.de.payment.CardReadDelegate;
import eu.elnerex.mapi.opi.de.payment.PaymentDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;

@Deprecated
public interface OpiPaymentApi extends PaymentApi {

  @Deprecated
  void payment(ExternalTerminal terminal, eu.elnerex.mapi.opi.api.payment.request.Payment payment,
      eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate);

  @Deprecated
  void abortOnNewConnection(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

  @Deprecated
  default void abort(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void preAuthorisation(ExternalTerminal terminal,
      PreAuthorisationRequest preAuthorisationRequest, TokenServiceDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void cardRead(ExternalTerminal terminal, CardReadDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void paymentAfterCardRead(ExternalTerminal terminal, Payment payment,
      PaymentDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void financialAdvice(ExternalTerminal terminal,
      FinancialAdviceRequest financialAdviceRequest,
      TokenServiceDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void reservation(ExternalTerminal terminal,
      Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void payment(ExternalTerminal terminal,
      eu.elnerex.mapi.core.payment.Payment payment,
      eu.elnerex.mapi.opi.nl.payment.PaymentDelegate delegate) {
    unsupported();
  }

  /**
   * These terminal-less abort overloads leave the choice of target to the implementor; abort(null)
   * does not compile, because the two delegate types make it ambiguous.
   */
  @Deprecated
  default void abort(OpiNlPaymentAdministrationDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void abort(PaymentAdministrationDelegate delegate) {
    unsupported();
  }

  @Deprecated
  default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
      eu.elnerex.mapi.opi.de.payment.PaymentDelegate delegate,
      SocketMode mode) {
    // Here the caller chooses the socket mode; only the circuit is defaulted to null.
    payment(terminal, payment, null, delegate, mode);
  }

  @Deprecated
  default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
      eu.elnerex.mapi.opi.de.payment.PaymentDelegate delegate) {
    // Defaults: no circuit (null) and SocketMode.SINGLE_SOCKET.
    payment(terminal, payment, null, delegate, SocketMode.SINGLE_SOCKET);
  }

  @Deprecated
  default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
      CardCircuit circuit, eu.elnerex.mapi.opi.de.payment.PaymentDelegate delegate) {
    // Example: payment(t, p, c, d) becomes payment(t, p, c, d, SINGLE_SOCKET).
    payment(terminal, payment, circuit, delegate, SocketMode.SINGLE_SOCKET);
  }

  /**
   * End of the chain above; if an implementor does not override it, all four DE payment forms
   * throw.
   */
  @Deprecated
  default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
      CardCircuit circuit, eu.elnerex.mapi.opi.de.payment.PaymentDelegate delegate, SocketMode mode) {
    unsupported();
  }

  @Deprecated
  default void abort(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    unsupported();
  }

  /**
   * Static, so implementors do not inherit it; it is reached unqualified only from inside this
   * interface, or as OpiPaymentApi.unsupported().
   */
  static void unsupported() {
    throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
  }
}
