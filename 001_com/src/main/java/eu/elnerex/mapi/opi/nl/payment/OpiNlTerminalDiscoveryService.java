/*
 * Checks a list of terminals for availability by asking each for its status through a payment
 * administration service and reporting each answer through the inherited discovery machinery.
 * areTerminalsAvailable sizes the shared countDownLatch to the number of terminals and then hands
 * control to the superclass, while terminalStatus handles one terminal per call. A successful
 * status answer stamps the reported terminal id onto the terminal, adds it to successTerminals and
 * reports success. An error answer reports that terminal as failed.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class OpiNlTerminalDiscoveryService extends AbstractTerminalDiscoveryService {

    TerminalApi paymentAdministrationService = new PaymentAdministrationService();
    private static OpiNlTerminalDiscoveryService instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OpiNlTerminalDiscoveryService instance() {
        if (instance == null) {
            instance = new OpiNlTerminalDiscoveryService();
        }
        return instance;
    }

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate delegate) {
        // One latch count per terminal, so a list of three terminals gives a count of three and an
        // empty list gives zero; the latch is replaced on every call and is set before the
        // superclass runs.
        countDownLatch = new CountDownLatch(terminals.size());
        super.areTerminalsAvailable(terminals, delegate);
    }

    @Override
    public void terminalStatus(ExternalTerminal term) {
        // Once discovery is aborted or has hit an error, no status request is sent, and this
        // terminal is reported neither as success nor as error.
        if (aborted || errorOccurred) {
            return;
        }
        this.paymentAdministrationService.status(term, new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult paymentAdministrationResult) {
                // The terminal id from the status answer replaces the one on the terminal object
                // before it is stored and reported.
                term.terminalId(paymentAdministrationResult.terminalId());
                OpiNlTerminalDiscoveryService.this.successTerminals.add(term);
                OpiNlTerminalDiscoveryService.this.sendSuccess(term);
            }

            @Override
            public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                OpiNlTerminalDiscoveryService.this.sendError(term);
            }
        });
    }

    @Override
    public int getPort() {
        return 4100;
    }

    @Override
    public int getCompatibilityPort() {
        return 4102;
    }

    @Override
    public ExternalTerminal.TerminalType getTerminalType() {
        return ExternalTerminal.TerminalType.ATTENDED_OPI_NL;
    }
}
