/*
 * Dispatches payment-side requests to the NL, DE or CH payment singleton matching the terminal's
 * type. Each public call checks the workstation id first, and payment and financial advice also
 * validate the German Eichrecht data carried by the request. Only after every check passes is the
 * request forwarded. A ValidationException from either check becomes an Error with its code on the
 * supplied delegate, while an unsupported terminal type throws UnsupportedOperationException to
 * the caller.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.GermanEichrechtValidator;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;

public class PaymentService implements PaymentApi {

    /**
     * The CH branch covers only ATTENDED_OPI_CH; any type not listed, including plain ATTENDED and
     * UNATTENDED, falls to default and throws.
     */
    private PaymentApi instance(ExternalTerminal.TerminalType terminalType) throws UnsupportedOperationException {
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();
        switch (terminalType) {
            case ATTENDED_OPI_NL:
            case UNATTENDED_OPI_NL:
                return eu.elnerex.mapi.opi.nl.payment.PaymentService.instance();
            case ATTENDED_OPI_DE:
            case UNATTENDED_OPI_DE:
                return eu.elnerex.mapi.opi.de.payment.PaymentService.instance();
            case ATTENDED_OPI_CH:
                return eu.elnerex.mapi.opi.ch.PaymentService.instance();
            default:
                throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }
    }

    @Override
    public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) {
        // Generic ATTENDED or UNATTENDED terminals are refused before the try block, so this
        // throws even when the workstation id is invalid. In the other calls, the id error for
        // such a terminal reaches the delegate first.
        if (ExternalTerminal.TerminalType.ATTENDED.equals(terminal.terminalType())
                || ExternalTerminal.TerminalType.UNATTENDED.equals(terminal.terminalType())) {
            throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }

        try {
            Workstation.validateWorkstationId(terminal);
            // Runs after the id check, so a payment with both a bad id and bad Eichrecht data
            // reports only the id error code.
            GermanEichrechtValidator.validateGermanEichrecht(payment.germanEichrecht());
            instance(terminal.terminalType()).payment(terminal, payment, paymentDelegate);
        } catch (ValidationException e) {
            paymentDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * Reservation checks only the workstation id; no Eichrecht validation applies, unlike payment.
     */
    @Override
    public void reservation(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            instance(terminal.terminalType()).reservation(terminal, payment, paymentDelegate);
        } catch (ValidationException e) {
            paymentDelegate.onError(new Error(e.errorCode()));
        }
    }

    @Override
    public void financialAdvice(ExternalTerminal terminal, FinancialAdviceRequest financialAdviceRequest, TokenDelegate tokenDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            // The Eichrecht data comes from the advice request itself, and its failure is
            // delivered to tokenDelegate like an id failure.
            GermanEichrechtValidator.validateGermanEichrecht(financialAdviceRequest.germanEichrecht());
            instance(terminal.terminalType()).financialAdvice(terminal, financialAdviceRequest, tokenDelegate);
        } catch (ValidationException e) {
            tokenDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * Pre-authorisation reports through a TokenDelegate and, like reservation, skips the Eichrecht
     * check.
     */
    @Override
    public void preAuthorisation(ExternalTerminal terminal, PreAuthorisationRequest preAuthorisationRequest, TokenDelegate tokenDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            instance(terminal.terminalType()).preAuthorisation(terminal, preAuthorisationRequest, tokenDelegate);
        } catch (ValidationException e) {
            tokenDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * Both abort variants and flexo share one pattern: validate the id, route by type, and report
     * validation errors to terminalDelegate.
     */
    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            instance(terminal.terminalType()).abortOnNewConnection(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    @Override
    public void abort(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            instance(terminal.terminalType()).abort(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }

    }

    @Override
    public void flexo(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            instance(terminal.terminalType()).flexo(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

}
