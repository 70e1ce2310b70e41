/*
 * Declares the terminal operations other than payments: status, ticket retrieval, period closings,
 * payment recovery, card circuits, open pre-authorisations, activation and startup,
 * administration, display, card detection, online agent and aborts. Each returns nothing and takes
 * a delegate, mostly a TerminalDelegate. Every default throws UnsupportedOperationException with
 * the UNSUPPORTED error description, so an implementation overrides only what its terminal handles
 * and any other call fails at once. The abort overloads here take a leading discardPayment flag,
 * so they do not clash with the PaymentApi abort methods that have no flag when one class
 * implements both interfaces.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.DisplayRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface TerminalApi {
  default void status(final ExternalTerminal externalTerminal,
                      final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void repeatLastMessage(final ExternalTerminal externalTerminal,
                                 final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * Deprecated; retrieveLastTicket takes the same arguments. Overriding one does not change the
   * other, since each default throws on its own.
   */
  @Deprecated
  default void reprintLastTicket(final ExternalTerminal externalTerminal,
                                 final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void retrieveLastTicket(final ExternalTerminal externalTerminal,
                                  final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * Unlike its neighbours this takes a TokenDelegate, so the result goes through the token
   * callbacks and not the terminal ones.
   */
  default void readMifareUID(final ExternalTerminal externalTerminal,
                             final TokenDelegate tokenDelegate) {
    unsupported();
  }

  default void transactionOverview(final ExternalTerminal externalTerminal,
                                   final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void periodClosing(final ExternalTerminal externalTerminal,
                             final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void partialPeriodClosing(final ExternalTerminal externalTerminal,
                                    final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void ticketReprintPeriodClosing(final ExternalTerminal externalTerminal,
                                          final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * The only operation here that also takes a transaction UID. A separate default also means an
   * implementation must override it on its own.
   */
  default void recoverPayment(final ExternalTerminal externalTerminal,
                              final String transactionUID,
                              final TerminalDelegate delegate) {
    unsupported();
  }

  default void cardCircuits(final ExternalTerminal externalTerminal,
                            final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void retrieveOpenPreAuthorisations(final ExternalTerminal externalTerminal,
                                             final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void activateTerminal(final ExternalTerminal externalTerminal,
                                final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void startup(final ExternalTerminal externalTerminal,
                       final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void terminalAdministrationOperation(final ExternalTerminal externalTerminal,
                                               final TerminalAdministrationRequest terminalAdministrationRequest,
                                               final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * Deprecated; it stays unsupported unless an implementation overrides it.
   */
  @Deprecated
  default void showDisplay(final ExternalTerminal externalTerminal,
                           final DisplayRequest displayRequest,
                           final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void cardDetection(final ExternalTerminal externalTerminal,
                             final CardDetectionRequest cardDetection,
                             final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void onlineAgent(final ExternalTerminal externalTerminal,
                           final OnlineAgentRequest onlineAgentRequest,
                           final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * The discardPayment flag is the only thing that sets this overload apart from PaymentApi.abort.
   * TokenApi has one with the same parameters but a TokenDelegate, so a class implementing both
   * gets overloads that differ only by delegate type.
   */
  default void abort(final boolean discardPayment,
                     final ExternalTerminal externalTerminal,
                     final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  default void abortOnNewConnection(final boolean discardPayment,
                                    final ExternalTerminal externalTerminal,
                                    final TerminalDelegate terminalDelegate) {
    unsupported();
  }

  /**
   * Each API interface has its own private copy of this helper because static interface methods
   * are not inherited.
   */
  static void unsupported() {
    throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
  }
}
