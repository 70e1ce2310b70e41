/*
 * Base for OPI connections. Each client gets an OpiCommunicationDelegate whose writes go to the
 * subclass's onWrite. Its callbacks receive every non-empty message that the subclass passes to
 * newTerminalMessageArrived. Subclasses start a T2 timer per request before sending, and each
 * incoming message cancels the timer matching its type. After the first timeout, incoming messages
 * are ignored from then on, because close does not reset the timeout flag.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiMessageAnalyzer;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared base for OPI connections. It tracks delegates and message callbacks and runs at most one
 * regular and one abort T2 timer, both firing timeOut on a shared Timer thread.
 */
public abstract class OpiConnectionManager implements Closeable {
    protected final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();
    private final List<ErrorDelegate> errorDelegates = new CopyOnWriteArrayList<>();
    private final List<OpiCommunicationDelegate.MessageCallback> communicationDelegatesCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Only timeOut sets this, and no method clears it. After one timeout, every later terminal
     * message is dropped without cancelling timers or reaching callbacks.
     */
    private final AtomicBoolean timeoutFlag = new AtomicBoolean(false);
    protected OpiCommunicationDelegate opiCommunicationDelegate;
    private StateMachineManager stateMachineManager;
    //We are using this to warn the developer of potential application mishandling in case timer fields are not null
    private volatile TimerTask regularT2Timer = null;
    //We are using this to warn the developer of potential application mishandling in case timer fields are not null
    private volatile TimerTask abortT2Timer = null;
    private volatile Timer timer = null;

    public void setStateMachineManager(StateMachineManager stateMachineManager) {
        this.stateMachineManager = stateMachineManager;
    }

    /**
     * Each call adds the error delegate again. Registering the same delegate twice therefore makes
     * it receive every broadcast twice.
     */
    public OpiCommunicationDelegate createOpiCommunicationDelegate(ErrorDelegate errorDelegate, long requestTimeout) {
        errorDelegates.add(errorDelegate);
        return new OpiCommunicationDelegate() {
            @Override
            public void write(byte[] message) {
                OpiConnectionManager.this.onWrite(message, requestTimeout);
            }

            @Override
            public void newMessage(MessageCallback messageCallback) {
                communicationDelegatesCallbacks.add(messageCallback);
            }
        };
    }

    public abstract void connect() throws IOException;

    public void newTerminalMessageArrived(byte[] message) {
        if (!timeoutFlag.get()) {
            // The incoming message's type chooses the timer to cancel. A card-service abort
            // request cancels the abort timer, and anything else cancels the regular one. An empty
            // message still cancels a timer but is not passed to any callback.
            cancelTimer(new String(message));
            if (message.length != 0) {
                for (OpiCommunicationDelegate.MessageCallback messageCallback : communicationDelegatesCallbacks) {
                    messageCallback.message(message);
                }
            }
        }
    }

    protected abstract void onWrite(byte[] message, long requestTimeout);

    public abstract boolean isConnected();

    protected void broadcastToDelegates(MAPIError mapiError) {
        // Each delegate receives the error twice, once as a MAPIError and once wrapped in an
        // Error. An exception from one delegate is logged and does not stop the others.
        for (ErrorDelegate errorDelegate : errorDelegates) {
            try {
                errorDelegate.onError(mapiError);
                errorDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(mapiError));
            } catch (Exception e) {
                MPALogging.log("Delegate failed to properly handle error message", e);
            }
        }
    }

    protected void registerAndStartTimer(String message, long requestTimeout) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //Running on timer thread
                timeOut();
            }
        };

        // Only card-service abort requests use the abort slot, and every other message uses the
        // regular slot. Each slot holds at most one task. A second request of the same kind throws
        // IllegalStateException before anything is scheduled.
        if (opiMessageAnalyzer.isCardServiceMessage(message) && opiMessageAnalyzer.isAbortRequest(message)) {
            if (abortT2Timer != null) {
                throw new IllegalStateException("Can not set abort T2 timer twice");
            }

            // Both timer kinds share the single Timer, which is created only when none is
            // running.
            if (timer == null) {
                timer = new Timer("Abort timer");
            }
            abortT2Timer = timerTask;
            MPALogging.log("Started ABORT T2 timer");
        } else {
            if (regularT2Timer != null) {
                throw new IllegalStateException("Can not set regular T2 timer twice");
            }

            if (timer == null) {
                timer = new Timer("Regular action timer");
            }
            regularT2Timer = timerTask;
            MPALogging.log("Started REGULAR T2 timer");
        }

        // The timeout is a delay in milliseconds. Timer.schedule throws IllegalArgumentException
        // for a negative value and IllegalStateException if the timer was already cancelled.
        timer.schedule(timerTask, requestTimeout);
    }

    protected void cancelTimer(String message) {
        if (opiMessageAnalyzer.isCardServiceMessage(message) && opiMessageAnalyzer.isAbortRequest(message)) {
            if (abortT2Timer != null) {
                abortT2Timer.cancel();
                abortT2Timer = null;
                // The shared Timer thread is stopped only when the other kind is not pending.
                // Example: with both timers running, an abort reply cancels just the abort task,
                // and the timer keeps serving the regular one.
                if (timer != null && regularT2Timer == null) {
                    timer.cancel();
                    timer = null;
                }
                MPALogging.log("Cancelled ABORT T2 timer");
            }
        } else {
            if (regularT2Timer != null) {
                regularT2Timer.cancel();
                regularT2Timer = null;
                if (timer != null && abortT2Timer == null) {
                    timer.cancel();
                    timer = null;
                }
                MPALogging.log("Cancelled REGULAR T2 timer");
            }
        }
    }

    @Override
    public void close() {
        // After close no callbacks or error delegates remain, so later messages and errors reach
        // no one until new delegates are created.
        cancelAllTimers();
        communicationDelegatesCallbacks.clear();
        errorDelegates.clear();
    }

    public void cancelAllTimers() {
        if (regularT2Timer != null) {
            regularT2Timer.cancel();
            regularT2Timer = null;
            MPALogging.log("Cancelled REGULAR T2 timer");
        }

        if (abortT2Timer != null) {
            abortT2Timer.cancel();
            abortT2Timer = null;
            MPALogging.log("Cancelled ABORT T2 timer");
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (stateMachineManager != null) {
            // Clears the state machine's abort-active flag, but only when a state machine manager
            // has been set.
            stateMachineManager.abortActive().set(false);
        }
    }

    protected void timeOut() {
        // compareAndSet lets only the first timeout broadcast, even if both timer tasks fire. The
        // timer fields are not cleared here, so a subclass that keeps the connection open still
        // has its slots occupied.
        if (timeoutFlag.compareAndSet(false, true)) {
            broadcastToDelegates(MAPIError.RESPONSE_TIMEOUT);
        }
    }

    /**
     * Null entries are skipped and close failures are logged, so one failing resource does not
     * keep the rest open.
     */
    public void doClose(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                MPALogging.log("Failed to close resource " + e, e);
            }
        }
    }

    public abstract void startListeningForMessages();

    /**
     * Returns the internal list itself, so a caller that changes it changes who receives
     * broadcasts.
     */
    public List<ErrorDelegate> errorDelegates() {
        return errorDelegates;
    }
}
