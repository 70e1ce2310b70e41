/*
 * Forwards the start-menu and submenu display requests for OPI NL terminals to the NL
 * administration singleton. Neither call validates the workstation id or catches anything. Results
 * come only through the delegate, and non-NL terminal types raise UnsupportedOperationException.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.OpiNLApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;

public class OpiNLService implements OpiNLApi {

    /**
     * Only attended and unattended OPI NL pass; the uncaught exception handler is initialised
     * before the check.
     */
    private PaymentAdministrationService instance(ExternalTerminal.TerminalType terminalType) throws UnsupportedOperationException {
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();
        switch (terminalType) {
            case ATTENDED_OPI_NL:
            case UNATTENDED_OPI_NL:
                return PaymentAdministrationService.instance();
            default:
                throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }
    }

    @Override
    public void displayStartMenu(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        instance(terminal.terminalType()).displayStartMenu(terminal, terminalDelegate);
    }

    @Override
    public void displaySubMenu(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        instance(terminal.terminalType()).displaySubMenu(terminal, terminalDelegate);
    }
}
