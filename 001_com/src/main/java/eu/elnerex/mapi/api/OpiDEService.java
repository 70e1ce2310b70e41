/*
 * Routes OPI DE terminal requests to one of two singleton back ends chosen by terminal type.
 * Administration and status calls go to the administration service, while card reads and payments
 * after a card read go to the DE payment service. Most calls first check the terminal's
 * workstation id and turn a ValidationException into an Error carrying its code, delivered through
 * the caller's delegate, so nothing is forwarded on bad input. Any terminal type other than
 * attended or unattended OPI DE makes routing throw UnsupportedOperationException, which is not
 * caught here and reaches the caller directly.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;

public class OpiDEService implements OpiDEApi {

    /**
     * Returns the administration singleton only for the two OPI DE types, and every other type
     * throws. The uncaught exception handler is set up on each call, before the type is checked,
     * so it is in place even when routing fails.
     */
    private OpiDEApi administrationInstance(ExternalTerminal.TerminalType terminalType) throws UnsupportedOperationException {
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();
        switch (terminalType) {
            case ATTENDED_OPI_DE:
            case UNATTENDED_OPI_DE:
                return PaymentAdministrationService.instance();
            default:
                throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }
    }

    /**
     * Same routing as administrationInstance but yields the DE payment service, used only by
     * cardRead and paymentAfterCardRead.
     */
    private eu.elnerex.mapi.opi.de.payment.PaymentService instance(ExternalTerminal.TerminalType terminalType) throws UnsupportedOperationException {
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();
        switch (terminalType) {
            case ATTENDED_OPI_DE:
            case UNATTENDED_OPI_DE:
                return eu.elnerex.mapi.opi.de.payment.PaymentService.instance();
            default:
                throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }
    }

    /**
     * Validation runs before routing, so a bad workstation id is reported through
     * terminalDelegate.onError even for an unsupported terminal type, while a valid id with such a
     * type throws instead.
     */
    @Override
    public void initialisation(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).initialisation(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * Same shape as initialisation: validate the workstation id, then hand the reconciliation to
     * the administration service for this terminal type.
     */
    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).reconciliationWithClosure(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).startup(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * Card reads use the payment service rather than the administration one, and validation errors
     * go to the card read delegate's onError.
     */
    @Override
    public void cardRead(ExternalTerminal terminal, CardReadDelegate cardReadsDelegate, CardReadRequest cardReadRequest) {
        try {
            Workstation.validateWorkstationId(terminal);
            instance(terminal.terminalType()).cardRead(terminal, cardReadsDelegate, cardReadRequest);
        } catch (ValidationException e) {
            cardReadsDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * Status queries are sent to the administration service, unlike cardRead, and errors are
     * reported through the status delegate.
     */
    @Override
    public void cardReaderStatus(ExternalTerminal terminal, CardReaderStatusDelegate cardReaderStatusDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).cardReaderStatus(terminal, cardReaderStatusDelegate);
        } catch (ValidationException e) {
            cardReaderStatusDelegate.onError(new Error(e.errorCode()));
        }

    }

    /**
     * Forwards a Payment for a card already read to the DE payment service; only workstation
     * validation runs here, with failures reported via paymentDelegate.
     */
    @Override
    public void paymentAfterCardRead(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            instance(terminal.terminalType()).paymentAfterCardRead(terminal, payment, paymentDelegate);
        } catch (ValidationException e) {
            paymentDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * factoryReset and resetToFactorySettings are separate administration calls; this class
     * forwards each to the same-named method and does not relate them.
     */
    @Override
    public void factoryReset(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).factoryReset(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    @Override
    public void resetToFactorySettings(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).resetToFactorySettings(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * tmsProvider is passed on unchanged, and this layer neither checks nor interprets it.
     */
    @Override
    public void callTMS(ExternalTerminal terminal, TerminalDelegate terminalDelegate, String tmsProvider) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).callTMS(terminal, terminalDelegate, tmsProvider);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * Like the other administration calls, the error from a failed id check reaches only
     * terminalDelegate; nothing is returned or thrown for it.
     */
    @Override
    public void checkPassword(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).checkPassword(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    @Override
    public void startServiceMenu(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).startServiceMenu(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    @Override
    public void oamServerApplications(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        try {
            Workstation.validateWorkstationId(terminal);
            administrationInstance(terminal.terminalType()).oamServerApplications(terminal, terminalDelegate);
        } catch (ValidationException e) {
            terminalDelegate.onError(new Error(e.errorCode()));
        }
    }

    /**
     * From here to the end of the class, calls forward straight to the administration service with
     * no workstation id check and no try block. The only failure this class handles for them is
     * the UnsupportedOperationException from routing, which propagates to the caller.
     */
    @Override
    public void terminalOperation(ExternalTerminal terminal, TerminalDelegate terminalDelegate, TerminalOperationType terminalOperationType) {
        administrationInstance(terminal.terminalType()).terminalOperation(terminal, terminalDelegate, terminalOperationType);
    }

    @Override
    public void terminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate terminalDelegate, TerminalAdministrationOperationType terminalAdministrationOperationType) {
        administrationInstance(terminal.terminalType()).terminalAdministrationOperation(terminal, terminalDelegate, terminalAdministrationOperationType);
    }

    @Override
    public void terminalCommand(ExternalTerminal terminal, TerminalDelegate terminalDelegate, TerminalCommandRequest terminalCommandRequest, Agent agent) {
        administrationInstance(terminal.terminalType()).terminalCommand(terminal, terminalDelegate,terminalCommandRequest, agent);
    }

    /**
     * Returns nothing, so any version information can only come back through terminalDelegate.
     */
    @Override
    public void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        administrationInstance(terminal.terminalType()).elmeVersionInfo(terminal, terminalDelegate);
    }

    @Override
    public void retrieveTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate terminalDelegate, String menuItem) {
        administrationInstance(terminal.terminalType()).retrieveTerminalMenuItem(terminal, terminalDelegate, menuItem);
    }
}
