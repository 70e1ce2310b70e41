/*
 * Deprecated token API that picks the implementation for each call from the terminal's type and
 * forwards the call unchanged. Only UNATTENDED_OPI_NL terminals are supported, and they are served
 * by the shared OpiNlTokenService instance. Any other type fails before any request is made.
 */
package eu.elnerex.mapi.opi.api.token;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.TokenApi;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.request.TokenRequest;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.token.OpiNlTokenService;

@Deprecated
public class TokenService implements TokenApi {

    public TokenService() {
    }

    /**
     * Any terminal type other than UNATTENDED_OPI_NL throws UnsupportedOperationException with the
     * UNSUPPORTED error description. The caller gets this exception directly and is not told
     * through the delegate.
     */
    private TokenApi instance(ExternalTerminal.TerminalType terminalType) throws UnsupportedOperationException {
        switch (terminalType) {
            case UNATTENDED_OPI_NL:
                return OpiNlTokenService.instance();
            default:
                throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }
    }

    @Override
    public void token(ExternalTerminal terminal, TokenPurpose purpose, TokenDelegate delegateListener) {
        // Every public method resolves the service again from the terminal's type on each call, so
        // the same object can serve terminals of different types.
        instance(terminal.terminalType()).token(terminal, purpose, delegateListener);
    }

    @Override
    public void token(ExternalTerminal terminal, TokenRequest tokenRequest, TokenDelegate delegateListener) {
        instance(terminal.terminalType()).token(terminal, tokenRequest, delegateListener);
    }

    @Override
    public void abort(boolean reconciliation, ExternalTerminal terminal, TokenDelegate delegateListener) {
        instance(terminal.terminalType()).abort(reconciliation, terminal, delegateListener);
    }

    @Override
    public void abortOnNewConnection(boolean reconciliation, ExternalTerminal terminal, TokenDelegate delegateListener) {
        instance(terminal.terminalType()).abortOnNewConnection(reconciliation, terminal, delegateListener);
    }
}
