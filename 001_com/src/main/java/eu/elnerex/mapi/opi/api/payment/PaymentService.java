/*
 * Routes payment calls to the DE or NL payment service according to the terminal's type,
 * forwarding the arguments unchanged to the same-named overload. instance() holds the only mapping
 * from type to service and throws UnsupportedOperationException for any other type. Nothing is
 * stored between calls. Two routes differ: the request-Payment payment rejects plain ATTENDED and
 * UNATTENDED terminals itself, and the terminal-less abort overloads always go to the NL service.
 * cardRead and paymentAfterCardRead are not overridden here and keep the throwing interface
 * defaults.
 */
package eu.elnerex.mapi.opi.api.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.request.FinancialAdviceRequest;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.api.payment.request.PreAuthorisationRequest;
import eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;

@Deprecated
public class PaymentService implements OpiPaymentApi {

  // Picks the country-specific implementation for the given terminal type.
  private OpiPaymentApi instance(ExternalTerminal.TerminalType terminalType)
      throws UnsupportedOperationException {
    // A null type throws NullPointerException from the switch; plain ATTENDED and UNATTENDED land
    // in default.
    switch (terminalType) {
      case ATTENDED_OPI_DE:
      case UNATTENDED_OPI_DE:
        return eu.elnerex.mapi.opi.de.payment.PaymentService.instance();
      case ATTENDED_OPI_NL:
      case UNATTENDED_OPI_NL:
        return eu.elnerex.mapi.opi.nl.payment.PaymentService.instance();
      default:
        throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
    }
  }

  @Override
  public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) {
    // These two types get the UNSUPPORTED error before instance() is consulted; e.g.
    // ATTENDED_OPI_DE fails both equals tests and goes on to the DE service.
    if (ExternalTerminal.TerminalType.ATTENDED.equals(terminal.terminalType())
        || ExternalTerminal.TerminalType.UNATTENDED.equals(terminal.terminalType())) {
      throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
    } else {
      instance(terminal.terminalType())
          .payment(terminal, payment, paymentDelegate);
    }
  }

  @Override
  public void abortOnNewConnection(ExternalTerminal terminal,
      PaymentAdministrationDelegate delegate) {
    // terminal must be non-null, since its type is read before anything is forwarded.
    instance(terminal.terminalType()).abortOnNewConnection(terminal, delegate);
  }

  @Override
  public void abort(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
    // The terminal and the delegate are both forwarded to the implementation chosen from the
    // terminal type.
    instance(terminal.terminalType()).abort(terminal, delegate);
  }

  @Override
  public void abort(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    // Same routing as the other abort(terminal, ...), but the static delegate type selects the
    // implementation's overload for eu.elnerex.mapi.opi.PaymentAdministrationDelegate.
    instance(terminal.terminalType()).abort(terminal, delegate);
  }

  @Override
  public void payment(ExternalTerminal terminal,
      eu.elnerex.mapi.core.payment.Payment payment,
      eu.elnerex.mapi.opi.nl.payment.PaymentDelegate delegate) {
    instance(terminal.terminalType()).payment(terminal, payment, delegate);
  }

  /**
   * Calls to the shorter DE payment overloads on this class reach here through the interface
   * defaults, with circuit null and/or mode SINGLE_SOCKET.
   */
  @Override
  public void payment(ExternalTerminal terminal,
      eu.elnerex.mapi.core.payment.Payment payment, CardCircuit circuit,
      eu.elnerex.mapi.opi.de.payment.PaymentDelegate delegate,
      SocketMode mode) {
    instance(terminal.terminalType()).payment(terminal, payment, circuit, delegate, mode);
  }

  @Override
  public void abort(OpiNlPaymentAdministrationDelegate delegate) {
    // With no terminal to read, the type is fixed to ATTENDED_OPI_NL, so this always reaches the
    // NL service; UNATTENDED_OPI_NL would select the same one.
    instance(ExternalTerminal.TerminalType.ATTENDED_OPI_NL).abort(delegate);
  }

  @Override
  public void abort(PaymentAdministrationDelegate delegate) {
    // The delegate is passed uncast, so the NL implementation's
    // abort(PaymentAdministrationDelegate) overload runs.
    instance(ExternalTerminal.TerminalType.ATTENDED_OPI_NL).abort(delegate);
  }

  @Override
  public void preAuthorisation(ExternalTerminal terminal,
      PreAuthorisationRequest preAuthorisationRequest, TokenServiceDelegate delegate) {
    instance(terminal.terminalType())
        .preAuthorisation(terminal, preAuthorisationRequest, delegate);
  }

  @Override
  public void financialAdvice(ExternalTerminal terminal,
      FinancialAdviceRequest financialAdviceRequest, TokenServiceDelegate delegate) {
    instance(terminal.terminalType())
        .financialAdvice(terminal, financialAdviceRequest, delegate);
  }

  /**
   * The payment parameter is the core Payment, not the request Payment imported above, matching
   * the interface's reservation signature.
   */
  @Override
  public void reservation(ExternalTerminal terminal,
      eu.elnerex.mapi.core.payment.Payment payment,
      PaymentDelegate delegate) {
    instance(terminal.terminalType()).reservation(terminal, payment, delegate);
  }
}
