/*
 * Routes every terminal operation to a country-specific implementation chosen by the terminal's
 * type. NL types go to the nl PaymentAdministrationService, DE types go to the de one, and
 * ATTENDED_OPI_CH goes to the ch one. Each public method gets the implementation through
 * instance() and passes its arguments and delegate on unchanged, so results arrive through that
 * implementation's delegate callbacks. Some methods first reject terminal types the operation does
 * not cover, throwing UnsupportedOperationException to the caller. Two methods check the
 * workstation id first and report a ValidationException to the delegate instead of throwing it.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.DisplayRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;

import static eu.elnerex.mapi.core.MAPIError.UNSUPPORTED;
import static eu.elnerex.mapi.core.Workstation.validateWorkstationId;
import static eu.elnerex.mapi.core.terminal.ExternalTerminal.TerminalType.ATTENDED_OPI_DE;
import static eu.elnerex.mapi.core.terminal.ExternalTerminal.TerminalType.ATTENDED_OPI_NL;
import static eu.elnerex.mapi.core.terminal.ExternalTerminal.TerminalType.UNATTENDED_OPI_DE;
import static eu.elnerex.mapi.core.terminal.ExternalTerminal.TerminalType.UNATTENDED_OPI_NL;

public class TerminalService implements TerminalApi {
    /**
     * Looks up the implementation anew on every call, since this class holds no fields to cache it
     * in. A null terminal type makes the enum switch throw NullPointerException, and any
     * TerminalType value without a case ends in the default branch.
     */
    private TerminalApi instance(ExternalTerminal.TerminalType terminalType)
        throws UnsupportedOperationException {
        // Runs before the switch, so it happens on every dispatched call, including calls that
        // then fail as unsupported.
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();

        switch (terminalType) {
            // This switch does not tell attended from unattended, so both variants get the same
            // implementation; only the per-method checks below distinguish them.
            case UNATTENDED_OPI_NL, ATTENDED_OPI_NL -> {
                return PaymentAdministrationService.instance();
            }

            case UNATTENDED_OPI_DE, ATTENDED_OPI_DE -> {
                // Fully qualified because the simple name PaymentAdministrationService is already
                // imported for the nl package.
                return eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService.instance();
            }

            case ATTENDED_OPI_CH -> {
                return eu.elnerex.mapi.opi.ch.PaymentAdministrationService.instance();
            }

            // UnsupportedOperationException is unchecked, so the ValidationException handlers
            // below do not catch it and it reaches the caller directly.
            default -> throw new UnsupportedOperationException(UNSUPPORTED.description());
        }
    }

    @Override
    public void status(final ExternalTerminal externalTerminal,
                       final TerminalDelegate terminalDelegate) {
        // There is no workstation id check here. A null externalTerminal fails with
        // NullPointerException on terminalType().
        instance(externalTerminal.terminalType()).status(externalTerminal, terminalDelegate);
    }

    @Override
    public void repeatLastMessage(final ExternalTerminal externalTerminal,
                                  final TerminalDelegate terminalDelegate) {
        try {
            // Validation comes before the lookup, so a bad workstation id is reported through
            // onError even when the terminal type is unsupported.
            validateWorkstationId(externalTerminal);
            instance(externalTerminal.terminalType())
                .repeatLastMessage(externalTerminal, terminalDelegate);
        } catch (ValidationException ve) {
            // The failure is delivered as a callback rather than thrown, so the caller sees a
            // normal return.
            terminalDelegate.onError(new Error(ve.errorCode()));
        }
    }

    @Override
    public void reprintLastTicket(final ExternalTerminal externalTerminal,
                                  final TerminalDelegate terminalDelegate) {
        try {
            // Uses the same order and error handling as repeatLastMessage.
            validateWorkstationId(externalTerminal);
            instance(externalTerminal.terminalType())
                .reprintLastTicket(externalTerminal, terminalDelegate);
        } catch (ValidationException ve) {
            terminalDelegate.onError(new Error(ve.errorCode()));
        }
    }

    @Override
    public void retrieveLastTicket(final ExternalTerminal externalTerminal,
                                   final TerminalDelegate terminalDelegate) {
        // Forwarded without workstation validation, as are all the methods below.
        instance(externalTerminal.terminalType())
            .retrieveLastTicket(externalTerminal, terminalDelegate);
    }

    @Override
    public void readMifareUID(ExternalTerminal externalTerminal,
                              TokenDelegate tokenDelegate) {
        // Takes a TokenDelegate rather than a TerminalDelegate, yet it is still dispatched through
        // the terminal implementation.
        instance(externalTerminal.terminalType())
            .readMifareUID(externalTerminal, tokenDelegate);
    }

    @Override
    public void transactionOverview(ExternalTerminal externalTerminal,
                                    TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType())
            .transactionOverview(externalTerminal, terminalDelegate);
    }

    @Override
    public void periodClosing(final ExternalTerminal externalTerminal,
                              final TerminalDelegate terminalDelegate) {
        // Excludes only ATTENDED_OPI_NL and throws before instance() is called. For example,
        // UNATTENDED_OPI_NL passes and reaches the nl implementation, and ATTENDED_OPI_CH passes
        // and reaches the ch one.
        if (ATTENDED_OPI_NL.equals(externalTerminal.terminalType())) {
            throw new UnsupportedOperationException(UNSUPPORTED.description());
        }
        instance(externalTerminal.terminalType()).periodClosing(externalTerminal, terminalDelegate);
    }

    @Override
    public void partialPeriodClosing(final ExternalTerminal externalTerminal,
                                     final TerminalDelegate terminalDelegate) {
        // Allows exactly one type, so ATTENDED_OPI_NL and every DE or CH type throws here.
        if (!UNATTENDED_OPI_NL.equals(externalTerminal.terminalType())) {
            throw new UnsupportedOperationException(UNSUPPORTED.description());
        }

        instance(externalTerminal.terminalType())
            .partialPeriodClosing(externalTerminal, terminalDelegate);
    }

    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal externalTerminal,
                                           TerminalDelegate terminalDelegate) {
        // A type is rejected only when both equals checks fail, so exactly the two DE types are
        // accepted. For example, ATTENDED_OPI_NL fails both checks and is rejected.
        if (!ATTENDED_OPI_DE.equals(externalTerminal.terminalType())
            && !UNATTENDED_OPI_DE.equals(externalTerminal.terminalType())) {
            throw new UnsupportedOperationException(UNSUPPORTED.description());
        }
        instance(externalTerminal.terminalType())
            .ticketReprintPeriodClosing(externalTerminal, terminalDelegate);
    }

    @Override
    public void recoverPayment(final ExternalTerminal externalTerminal,
                               final String requestId,
                               final TerminalDelegate terminalDelegate) {
        // requestId is passed on untouched, with no null or format check here.
        instance(externalTerminal.terminalType())
            .recoverPayment(externalTerminal, requestId, terminalDelegate);
    }

    @Override
    public void cardCircuits(final ExternalTerminal externalTerminal,
                             final TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType())
            .cardCircuits(externalTerminal, terminalDelegate);
    }

    @Override
    public void retrieveOpenPreAuthorisations(final ExternalTerminal externalTerminal,
                                              final TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType())
            .retrieveOpenPreAuthorisations(externalTerminal, terminalDelegate);
    }

    @Override
    public void activateTerminal(final ExternalTerminal externalTerminal,
                                 final TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType()).activateTerminal(externalTerminal, terminalDelegate);
    }

    @Override
    public void startup(final ExternalTerminal externalTerminal,
                        final TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType()).startup(externalTerminal, terminalDelegate);
    }

    @Override
    public void terminalAdministrationOperation(ExternalTerminal externalTerminal,
                                                TerminalAdministrationRequest terminalAdministrationRequest,
                                                TerminalDelegate terminalDelegate) {
        // Applies the same single-type check as partialPeriodClosing.
        if (!UNATTENDED_OPI_NL.equals(externalTerminal.terminalType())) {
            throw new UnsupportedOperationException(UNSUPPORTED.description());
        }
        instance(externalTerminal.terminalType())
            .terminalAdministrationOperation(externalTerminal, terminalAdministrationRequest, terminalDelegate);
    }

    @Override
    public void showDisplay(ExternalTerminal externalTerminal,
                            DisplayRequest displayRequest,
                            TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType())
            .showDisplay(externalTerminal, displayRequest, terminalDelegate);
    }

    @Override
    public void cardDetection(ExternalTerminal externalTerminal,
                              CardDetectionRequest cardDetectionRequest,
                              TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType())
            .cardDetection(externalTerminal, cardDetectionRequest, terminalDelegate);
    }

    @Override
    public void onlineAgent(ExternalTerminal externalTerminal,
                            OnlineAgentRequest onlineAgentRequest,
                            TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType())
            .onlineAgent(externalTerminal, onlineAgentRequest, terminalDelegate);
    }

    @Override
    public void abort(final boolean allowOverrule,
                      final ExternalTerminal externalTerminal,
                      final TerminalDelegate terminalDelegate) {
        // allowOverrule is forwarded exactly as given.
        instance(externalTerminal.terminalType())
            .abort(allowOverrule, externalTerminal, terminalDelegate);
    }

    @Override
    public void abortOnNewConnection(final boolean allowOverrule,
                                     final ExternalTerminal externalTerminal,
                                     final TerminalDelegate terminalDelegate) {
        instance(externalTerminal.terminalType())
            .abortOnNewConnection(allowOverrule, externalTerminal, terminalDelegate);
    }
}
