/*
 * Runs terminal discovery against the NL and DE back ends in parallel on a two-thread pool and
 * merges their answers into one callback to the caller. Each request wraps the caller's delegate
 * in a fresh aggregator. The aggregator waits for one final report from each back end, collects
 * the reported terminals and posts the merged result to the Android main loop. Per-terminal
 * notifications are posted to the main loop as they arrive, and aborting is passed to both back
 * ends directly on the calling thread.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TerminalDiscoveryApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;
import eu.elnerex.mapi.opi.nl.payment.OpiNlTerminalDiscoveryService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class TerminalDiscoveryService implements TerminalDiscoveryApi {
    private TerminalDiscoveryDelegate terminalDiscoveryDelegate;
    /**
     * Two threads let the NL and DE tasks of one request run at the same time; the pool is shut
     * down only in finalize.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(2);

    private OpiNlTerminalDiscoveryService opiNlTerminalDiscoveryServiceInstance() {
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();
        return OpiNlTerminalDiscoveryService.instance();
    }

    private OpiDeTerminalDiscoveryService opiDeTerminalDiscoveryServiceInstance() {
        ElkLogger.instance().initDefaultUncaughtExceptionHandler();
        return OpiDeTerminalDiscoveryService.instance();
    }

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> listOfTerminals, TerminalDiscoveryDelegate delegate) {
        // The lambdas below use the wrapper made for this call, even if a second call replaces
        // this field before they start.
        TerminalDiscoveryDelegate callDelegate = terminalDiscoveryDelegate(delegate);
        terminalDiscoveryDelegate = callDelegate;

        // Each back end receives only terminals of its own OPI types; terminals of any other type
        // are sent to neither.
        executorService.execute(() -> opiNlTerminalDiscoveryServiceInstance().areTerminalsAvailable(listOfTerminals.stream()
                .filter(t -> ExternalTerminal.TerminalType.ATTENDED_OPI_NL.equals(t.terminalType())
                        || ExternalTerminal.TerminalType.UNATTENDED_OPI_NL.equals(t.terminalType()))
                .collect(Collectors.toList()), callDelegate));

        executorService.execute(() -> opiDeTerminalDiscoveryServiceInstance().areTerminalsAvailable(listOfTerminals.stream()
                .filter(t -> ExternalTerminal.TerminalType.ATTENDED_OPI_DE.equals(t.terminalType())
                        || ExternalTerminal.TerminalType.UNATTENDED_OPI_DE.equals(t.terminalType()))
                .collect(Collectors.toList()), callDelegate));
    }

    /**
     * The single-argument form runs non-continuous discovery.
     */
    @Override
    public void automaticTerminalDiscovery(TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
        startAutomaticTerminalDiscovery(terminalDiscoveryDelegate, false);
    }

    @Override
    public void automaticTerminalDiscovery(TerminalDiscoveryDelegate terminalDiscoveryDelegate, boolean continuous) {
        startAutomaticTerminalDiscovery(terminalDiscoveryDelegate, continuous);
    }

    @Override
    public void abortTerminalDiscovery() {
        opiNlTerminalDiscoveryServiceInstance().abortTerminalDiscovery();
        opiDeTerminalDiscoveryServiceInstance().abortTerminalDiscovery();
    }

    private void startAutomaticTerminalDiscovery(TerminalDiscoveryDelegate terminalDiscoveryDelegate, boolean isContinuous) {
        TerminalDiscoveryDelegate callDelegate = terminalDiscoveryDelegate(terminalDiscoveryDelegate);
        this.terminalDiscoveryDelegate = callDelegate;

        executorService.execute(() -> opiNlTerminalDiscoveryServiceInstance().automaticTerminalDiscovery(callDelegate, isContinuous));
        executorService.execute(() -> opiDeTerminalDiscoveryServiceInstance().automaticTerminalDiscovery(callDelegate, isContinuous));
    }


    /**
     * The latch counts final reports, not terminals. Both onComplete and onError count it down, so
     * the merged callback fires once two reports of either kind have arrived.
     */
    private TerminalDiscoveryDelegate terminalDiscoveryDelegate(TerminalDiscoveryDelegate terminalDiscoveryDelegate) {

        return new TerminalDiscoveryDelegate() {
            CountDownLatch countDownLatch = new CountDownLatch(2);
            List<ExternalTerminal> allTerminals = new ArrayList<>();

            // Synchronized so the two back-end threads never interleave. The second call adds its
            // terminals before checking the count, so both lists are in allTerminals when it is
            // handed on.
            @Override
            public synchronized void onComplete(List<ExternalTerminal> terminals) {
                countDownLatch.countDown();
                allTerminals.addAll(terminals);

                if (countDownLatch.getCount() == 0) {
                    AndroidMainLoopScheduler.instance().execute(() -> terminalDiscoveryDelegate.onComplete(allTerminals));
                }
            }

            // Not synchronized and not counted: each found terminal is posted to the main loop on
            // its own, independently of the final merged list.
            @Override
            public void onNextTerminal(ExternalTerminal terminal) {
                AndroidMainLoopScheduler.instance().execute(() -> terminalDiscoveryDelegate.onNextTerminal(terminal));
            }

            // Example: NL calls onComplete with three terminals (count 2 to 1), then DE calls
            // onError (1 to 0). The caller gets only onError with DE's error, and the three
            // collected terminals are not passed on.
            @Override
            public synchronized void onError(Error error) {
                countDownLatch.countDown();
                if (countDownLatch.getCount() == 0) {
                    // A caller implementing the opi discovery delegate subtype also gets its
                    // no-argument onError, posted before the one carrying the error.
                    if (terminalDiscoveryDelegate instanceof eu.elnerex.mapi.opi.terminalDiscovery.TerminalDiscoveryDelegate) {
                        AndroidMainLoopScheduler.instance().execute(((eu.elnerex.mapi.opi.terminalDiscovery.TerminalDiscoveryDelegate) terminalDiscoveryDelegate)::onError);
                    }

                    AndroidMainLoopScheduler.instance().execute(() -> terminalDiscoveryDelegate.onError(error));
                }
            }
        };
    }

    @Override
    protected void finalize() throws Throwable {
        executorService.shutdown();
        super.finalize();
    }
}
