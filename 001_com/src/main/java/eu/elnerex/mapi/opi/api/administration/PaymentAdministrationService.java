/*
 * Routes every administration call to a country-specific implementation chosen from the terminal's
 * type. Each public method asks instance() for the DE or NL service, then forwards the same
 * terminal and delegate to the same-named overload, so the delegate's static type, and with it the
 * overload, is kept through the hop. No state is held, and each call resolves the target again
 * from terminal.terminalType(). Operations the chosen service does not override fall through to
 * the interface defaults that call TerminalApi.unsupported().
 */
package eu.elnerex.mapi.opi.api.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;

@Deprecated
public class PaymentAdministrationService implements OpiAdministrationApi {

  // Picks the country-specific implementation for the given terminal type.
  private OpiAdministrationApi instance(ExternalTerminal.TerminalType terminalType)
      throws UnsupportedOperationException {
    // Attended and unattended variants of one country share a service, e.g. ATTENDED_OPI_NL and
    // UNATTENDED_OPI_NL both yield the NL instance(); a null terminalType makes the switch throw
    // NullPointerException.
    switch (terminalType) {
      case ATTENDED_OPI_DE:
      case UNATTENDED_OPI_DE:
        // Fully qualified because the DE class has the same simple name as this class.
        return eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService.instance();
      case ATTENDED_OPI_NL:
      case UNATTENDED_OPI_NL:
        return eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService.instance();
      // Reached by every other type, e.g. plain ATTENDED or UNATTENDED, so nothing is forwarded
      // for them.
      default:
        throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
    }
  }

  @Override
  public void repeatLastMessage(ExternalTerminal terminal,
      PaymentAdministrationDelegate delegate) {
    // terminal must be non-null, since its type is read before forwarding; the delegate is passed
    // on as is.
    instance(terminal.terminalType()).repeatLastMessage(terminal, delegate);
  }

  @Override
  public void reprintLastTicket(ExternalTerminal terminal,
      PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).reprintLastTicket(terminal, delegate);
  }

  @Override
  public void status(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).status(terminal, delegate);
  }

  @Override
  public void repeatLastPaymentResult(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).repeatLastPaymentResult(terminal, delegate);
  }

  @Override
  public void reprintLastTicket(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).reprintLastTicket(terminal, delegate);
  }

  @Override
  public void status(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).status(terminal, delegate);
  }

  /**
   * This class adds no support of its own: whether the read works depends wholly on whether the
   * chosen implementation overrides readMifareUID.
   */
  @Override
  public void readMifareUID(ExternalTerminal terminal, TokenServiceDelegate delegate) {
    instance(terminal.terminalType()).readMifareUID(terminal, delegate);
  }

  @Override
  public void initialisation(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).initialisation(terminal, delegate);
  }

  @Override
  public void cardReaderStatus(ExternalTerminal terminal, CardReaderStatusDelegate delegate) {
    instance(terminal.terminalType()).cardReaderStatus(terminal, delegate);
  }

  @Override
  public void reconciliationWithClosure(ExternalTerminal terminal,
      PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).reconciliationWithClosure(terminal, delegate);
  }

  @Override
  public void displayStartMenu(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).displayStartMenu(terminal, delegate);
  }

  @Override
  public void startup(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).startup(terminal, delegate);
  }

  /**
   * The NL-delegate overloads are routed by terminal type like the rest, so a DE terminal passed
   * here reaches the DE implementation with an NL delegate.
   */
  @Override
  public void reprintTicket(ExternalTerminal terminal,
      OpiNlPaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).reprintTicket(terminal, delegate);
  }

  @Override
  public void repeatLastMessage(ExternalTerminal terminal,
      OpiNlPaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).repeatLastMessage(terminal, delegate);
  }

  @Override
  public void status(ExternalTerminal terminal,
      OpiNlPaymentAdministrationDelegate delegate) {
    instance(terminal.terminalType()).status(terminal, delegate);
  }
}
