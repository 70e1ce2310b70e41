/*
 * Finds payment terminals by sending each request to the NL and DE discovery services.
 * Availability checks for a known list of terminals go only to the NL service. Automatic discovery
 * starts both services on one shared wrapper delegate, which passes each terminal on as it arrives
 * and reports a single final outcome once both services have finished.
 */
package eu.elnerex.mapi.opi.api.terminalDiscovery;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;
import eu.elnerex.mapi.opi.nl.payment.OpiNlTerminalDiscoveryService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@Deprecated
public class TerminalDiscoveryService implements OpiTerminalDiscoveryService {

    private OpiNlTerminalDiscoveryService opiNlTerminalDiscoveryService = new OpiNlTerminalDiscoveryService();
    private OpiDeTerminalDiscoveryService opiDeTerminalDiscoveryService = new OpiDeTerminalDiscoveryService();

    public TerminalDiscoveryService() {
    }

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate delegate) {
        // Only the NL service is asked, so terminals that only the DE service knows about are not
        // checked here.
        opiNlTerminalDiscoveryService.areTerminalsAvailable(terminals, delegate);
    }

    @Override
    public void automaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean skipTimeValidation) {
        startAutomaticTerminalDiscovery(delegate, skipTimeValidation);
    }

    private void startAutomaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean skipTimeValidation) {
        // Collects the results of both the NL and DE discovery before reporting to the caller
        TerminalDiscoveryDelegate operationDelegate = new TerminalDiscoveryDelegate() {
            // The count of two matches the two discovery services started below, and each
            // onComplete or onError call uses up one slot.
            CountDownLatch countDownLatch = new CountDownLatch(2);
            List<ExternalTerminal> allTerminals = new ArrayList<>();

            @Override
            public synchronized void onComplete(List<ExternalTerminal> terminals) {
                // Both callbacks are synchronized, so the two services can finish on different
                // threads without corrupting the list or the count.
                allTerminals.addAll(terminals);
                countDownLatch.countDown();
                // The caller's onComplete is called only by whichever service finishes second, and
                // it gets the merged list from both.
                if(countDownLatch.getCount() == 0){
                    delegate.onComplete(allTerminals);
                }
            }

            @Override
            public void onNextTerminal(ExternalTerminal terminal) {
                delegate.onNextTerminal(terminal);
            }

            @Override
            public synchronized void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                // An error uses up a slot without adding terminals.
                countDownLatch.countDown();
                if(countDownLatch.getCount() == 0){
                    // Whichever callback comes second decides the outcome. Error then complete
                    // reports onComplete with the one successful list. Complete then error reports
                    // onError, and the terminals already collected are not passed on.
                    delegate.onError(error);
                }
            }
        };

        // Both discoveries run on the same wrapper, so its latch and list are shared between them.
        opiNlTerminalDiscoveryService.automaticTerminalDiscovery(operationDelegate, skipTimeValidation);
        opiDeTerminalDiscoveryService.automaticTerminalDiscovery(operationDelegate, skipTimeValidation);
    }
}
