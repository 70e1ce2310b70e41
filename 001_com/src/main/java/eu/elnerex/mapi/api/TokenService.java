/*
 * Routes token operations to OpiNlTokenService for the two NL terminal types, and every other type
 * throws UnsupportedOperationException to the caller. Each public method first validates the
 * workstation id, then looks up the implementation and forwards its arguments. A
 * ValidationException is turned into an Error with its code and passed to the delegate's onError.
 * Validation failures therefore arrive as a callback, while unsupported types are thrown.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TokenApi;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.request.TokenRequest;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.nl.token.OpiNlTokenService;

import static eu.elnerex.mapi.core.MAPIError.UNSUPPORTED;
import static eu.elnerex.mapi.core.Workstation.validateWorkstationId;

public class TokenService implements TokenApi {

    /**
     * Resolved anew on every call, with initDefaultUncaughtExceptionHandler run each time before
     * the switch. A null type makes the switch throw NullPointerException.
     */
    private TokenApi instance(ExternalTerminal.TerminalType terminalType)
        throws UnsupportedOperationException {
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();

        switch (terminalType) {
            case UNATTENDED_OPI_NL, ATTENDED_OPI_NL -> {
                return OpiNlTokenService.instance();
            }
            default -> throw new UnsupportedOperationException(UNSUPPORTED.description());
        }
    }

    @Override
    public void token(final ExternalTerminal externalTerminal,
                      final TokenRequest tokenRequest,
                      final TokenDelegate tokenDelegate) {
        try {
            // Validation precedes the lookup, so a DE terminal with a bad workstation id gets
            // onError rather than the unsupported exception.
            validateWorkstationId(externalTerminal);
            instance(externalTerminal.terminalType()).
                token(externalTerminal, tokenRequest, tokenDelegate);
        } catch (ValidationException ve) {
            tokenDelegate.onError(new Error(ve.errorCode()));
        }
    }

    /**
     * The overload is chosen by the static type of the second argument. Passing a null literal
     * there would be ambiguous between TokenRequest and TokenPurpose without a cast.
     */
    @Override
    public void token(final ExternalTerminal externalTerminal,
                      final TokenPurpose tokenPurpose,
                      final TokenDelegate tokenDelegate) {
            try {
                validateWorkstationId(externalTerminal);
                instance(externalTerminal.terminalType())
                    .token(externalTerminal, tokenPurpose, tokenDelegate);
            } catch (ValidationException ve) {
                tokenDelegate.onError(new Error(ve.errorCode()));
            }
    }

    @Override
    public void abort(final boolean allowOverrule,
                      final ExternalTerminal externalTerminal,
                      final TokenDelegate tokenDelegate) {
            try {
                // Abort is validated too, so an abort for a terminal with an invalid workstation
                // id never reaches the implementation.
                validateWorkstationId(externalTerminal);
                instance(externalTerminal.terminalType())
                    .abort(allowOverrule, externalTerminal, tokenDelegate);
            } catch (ValidationException ve) {
                tokenDelegate.onError(new Error(ve.errorCode()));
            }
    }

    @Override
    public void abortOnNewConnection(final boolean allowOverrule,
                                     final ExternalTerminal externalTerminal,
                                     final TokenDelegate tokenDelegate) {
        try {
            validateWorkstationId(externalTerminal);
            instance(externalTerminal.terminalType())
                .abortOnNewConnection(allowOverrule, externalTerminal, tokenDelegate);
        } catch (ValidationException ve) {
            tokenDelegate.onError(new Error(ve.errorCode()));
        }
    }

    @Override
    public void validateCard(final ExternalTerminal externalTerminal,
                             final TokenDelegate tokenDelegate) {
            try {
                validateWorkstationId(externalTerminal);
                instance(externalTerminal.terminalType()).validateCard(externalTerminal, tokenDelegate);
            } catch (ValidationException ve) {
                tokenDelegate.onError(new Error(ve.errorCode()));
            }
    }
}
