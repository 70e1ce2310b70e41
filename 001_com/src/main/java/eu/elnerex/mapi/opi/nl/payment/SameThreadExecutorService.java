/*
 * Because the submit and invoke methods inherited from AbstractExecutorService all end in execute,
 * each task has finished by the time they return.
 */
package eu.elnerex.mapi.opi.nl.payment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each task at once on the calling thread.
 */
public class SameThreadExecutorService extends AbstractExecutorService {

    private volatile boolean shutdown;

    @Override
    public void execute(Runnable command) {
        // Tasks still run after shutdown; the flag only changes what the state queries report.
        command.run();
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        shutdown = true;
        // No task ever waits in a queue here, so there is nothing to hand back.
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public boolean isTerminated() {
        // Terminated simply mirrors shutdown, and awaitTermination returns at once without waiting
        // for a task still running on another thread.
        return shutdown;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return shutdown;
    }
}
