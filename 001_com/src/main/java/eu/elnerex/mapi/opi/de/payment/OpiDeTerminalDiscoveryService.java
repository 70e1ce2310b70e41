/*
 * Checks which attended OPI DE terminals in a list answer a status request. Before the inherited
 * discovery runs, a latch is sized to the number of terminals. Each terminal's status request goes
 * through a payment administration service. On success the callback copies the reported terminal
 * id onto the terminal, adds it to successTerminals and reports it through sendSuccess; on error
 * it reports the terminal through sendError.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class OpiDeTerminalDiscoveryService extends AbstractTerminalDiscoveryService {

    /**
     * This one service object sends the status request for every terminal the shared instance
     * checks.
     */
    TerminalApi paymentAdministrationService = new PaymentAdministrationService();
    private static OpiDeTerminalDiscoveryService instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static OpiDeTerminalDiscoveryService instance() {
        if (instance == null) {
            instance = new OpiDeTerminalDiscoveryService();
        }
        return instance;
    }

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> terminalList, TerminalDiscoveryDelegate delegate) {
        // A fresh latch is made on each call, so counts from an earlier discovery do not carry
        // over. It must exist before super runs, and an empty list gives a latch of zero.
        countDownLatch = new CountDownLatch(terminalList.size());
        super.areTerminalsAvailable(terminalList, delegate);
    }

    @Override
    public void terminalStatus(ExternalTerminal terminal) {
        // Once the inherited aborted or errorOccurred flag is set, no status request is sent for
        // this terminal and neither callback fires.
        if (!aborted && !errorOccurred) {
            paymentAdministrationService.status(terminal, new TerminalDelegate() {
                @Override
                public void onPaymentAdministrationSuccess(PaymentAdministrationResult paymentAdministrationResult) {
                    // The terminal takes the id from the status result before it is stored and
                    // reported.
                    terminal.terminalId(paymentAdministrationResult.terminalId());
                    successTerminals.add(terminal);
                    sendSuccess(terminal);
                }

                @Override
                public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                    // A failed status keeps the terminal out of successTerminals, and the error
                    // details go no further than this callback.
                    sendError(terminal);
                }
            });
        }
    }

    @Override
    public ExternalTerminal.TerminalType getTerminalType() {
        return ExternalTerminal.TerminalType.ATTENDED_OPI_DE;
    }

    @Override
    public int getCompatibilityPort() {
        return 30007;
    }

    @Override
    public int getPort() {
        return 30002;
    }
}
