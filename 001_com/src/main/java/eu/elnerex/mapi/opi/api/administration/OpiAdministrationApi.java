/*
 * Declares the administrative operations a terminal API offers: repeating or reprinting the last
 * result, status queries, start-up, initialisation, reconciliation, a start menu and card-reader
 * or token reads. Each call takes the target ExternalTerminal plus a delegate that receives the
 * outcome. Only three methods are abstract, and every other one is a default that hands off to
 * TerminalApi.unsupported(), so an implementor overrides just the operations it serves. Several
 * names are overloaded on three different delegate types, and the caller's static delegate type
 * picks which overload runs.
 */
package eu.elnerex.mapi.opi.api.administration;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;

@Deprecated
public interface OpiAdministrationApi extends TerminalApi {

  /**
   * Together with reprintLastTicket and status below, one of the three methods every implementor
   * must provide; calling any of these names with a bare null delegate does not compile, because
   * the overloads further down make it ambiguous.
   */
  @Deprecated
  void repeatLastMessage(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

  @Deprecated
  void reprintLastTicket(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

  @Deprecated
  void status(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

  @Deprecated
  default void readMifareUID(ExternalTerminal terminal, TokenServiceDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void initialisation(ExternalTerminal terminal,
      PaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void cardReaderStatus(ExternalTerminal terminal,
      CardReaderStatusDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void reconciliationWithClosure(ExternalTerminal terminal,
      PaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void displayStartMenu(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  /**
   * These overloads take eu.elnerex.mapi.opi.PaymentAdministrationDelegate rather than the imported
   * response delegate of the same simple name, so the fully qualified name must stay.
   */
  @Deprecated
  default void startup(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void reprintTicket(ExternalTerminal terminal,
      OpiNlPaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  /**
   * Overloads the abstract repeatLastMessage above; only this NL-delegate variant has a default,
   * so implementors may leave it out.
   */
  @Deprecated
  default void repeatLastMessage(ExternalTerminal terminal,
      OpiNlPaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  /**
   * Second of three status overloads; a caller holding an NL delegate reaches this one, not the
   * abstract status.
   */
  @Deprecated
  default void status(ExternalTerminal terminal,
      OpiNlPaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void repeatLastPaymentResult(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void reprintLastTicket(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }

  @Deprecated
  default void status(ExternalTerminal terminal,
      eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
    TerminalApi.unsupported();
  }
}
