/*
 * Declares the terminal operations as default methods that all throw UnsupportedOperationException
 * through unsupported(). An implementation therefore overrides only the operations it supports,
 * and any other call fails at once. Each method takes the ExternalTerminal plus a delegate, and
 * some add a request, a payment, a provider name or an agent. None returns a value, so results can
 * only come back through whatever an implementation does with the delegate.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface OpiDEApi {
  /**
   * The default throws before reading any argument, so null arguments to an unsupported method
   * still give UnsupportedOperationException rather than a NullPointerException.
   */
  default void initialisation(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void reconciliationWithClosure(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void startup(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void cardRead(final ExternalTerminal externalTerminal, final CardReadDelegate cardReadDelegate, final CardReadRequest cardReadRequest) {
    unsupported();
  }

  default void cardReaderStatus(final ExternalTerminal externalTerminal, final CardReaderStatusDelegate cardReaderStatusDelegate) {
    unsupported();
  }

  /**
   * This is a separate default from cardRead, so overriding one leaves the other throwing.
   */
  default void paymentAfterCardRead(final ExternalTerminal externalTerminal, final Payment payment, final PaymentDelegate paymentDelegate) {
    unsupported();
  }

  /**
   * factoryReset and resetToFactorySettings are independent defaults; an implementation that
   * supports only one still throws on the other.
   */
  default void factoryReset(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void resetToFactorySettings(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void callTMS(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate, final String tmsProvider) {
    unsupported();
  }

  default void checkPassword(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void startServiceMenu(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void oamServerApplications(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * One method covers every TerminalOperationType, and the default throws alike for whatever type
   * is passed.
   */
  default void terminalOperation(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate, final TerminalOperationType terminalOperationType) {
    unsupported();
  }

  default void terminalAdministrationOperation(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate, final TerminalAdministrationOperationType terminalAdministrationOperationType) {
    unsupported();
  }

  default void terminalCommand(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate, final TerminalCommandRequest terminalCommandRequest, final Agent agent) {
    unsupported();
  }

  default void elmeVersionInfo(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void retrieveTerminalMenuItem(final ExternalTerminal externalTerminal, final TerminalDelegate terminalDelegate, final String menuItem) {
    unsupported();
  }

  /**
   * Static interface methods are not inherited, so implementations must call this as
   * OpiDEApi.unsupported(). The message comes from MAPIError.UNSUPPORTED.description().
   */
  static void unsupported() {
    throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
  }
}
