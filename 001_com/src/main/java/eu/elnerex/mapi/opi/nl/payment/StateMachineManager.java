/*
 * Starts terminal state machines on a caller-supplied executor and tracks a terminal flow through
 * two shared atomic flags and a volatile connection record. One overload reuses the connection
 * held in ongoingConnectionInfo and refuses to start when it is not connected. The other opens a
 * connection itself, runs the machine and closes the socket when the machine reports it stopped.
 * Failures are logged, reported to an ErrorDelegate on the Android main loop, and the flags are
 * reset.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StateMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class StateMachineManager {
    /**
     * Handed out by paymentActive() so callers share this instance; within this class only
     * closeSocket resets it.
     */
    private final AtomicBoolean paymentActive = new AtomicBoolean(false);
    /**
     * Cleared when a machine started by the first overload stops, throws or cannot start.
     */
    private final AtomicBoolean abortActive = new AtomicBoolean(false);
    /**
     * Volatile so a value set by the setter, or nulled by closeSocket on an executor thread, is
     * visible to other threads.
     */
    private volatile OngoingConnectionInformation ongoingConnectionInfo;

    /**
     * Returns this so the setter can be chained.
     */
    @SuppressWarnings( "all" )
	public StateMachineManager ongoingConnectionInfo(OngoingConnectionInformation ongoingConnectionInfo) {
        this.ongoingConnectionInfo = ongoingConnectionInfo;
        return this;
    }

    public AtomicBoolean paymentActive() {
        return paymentActive;
    }

    public AtomicBoolean abortActive() {
        return abortActive;
    }

    public OngoingConnectionInformation ongoingConnectionInfo() {
        return ongoingConnectionInfo;
    }

    /**
     * The log level is ignored; every message goes to MPALogging as is.
     */
    public Logger createLogger() {
        return new Logger() {
            public void log( LogLevel level, String message ) {
                MPALogging.log( message );
            }
        };
    }

    /**
     * Requires ongoingConnectionInfo to be set, because its connection manager is read first. The
     * connection is only checked, not opened; if it is not connected, the delegate gets the
     * not-yet-established error and no machine starts.
     */
    public void startStateMachine( AbstractStateMachine stateMachine, ExecutorService executorService, ErrorDelegate delegate ) {
        if( ongoingConnectionInfo.getOpiConnectionManager().isConnected() ) {
            executorService.execute( () -> {
                try {
                    stateMachine.start();
                    // The listener is attached only after start() returns; when it fires, it
                    // clears abortActive.
                    stateMachine.onStateMachineStoppedListener( () -> {
                        abortActive.set( false );
                    } );
                } catch( Exception e ) {
                    abortActive.set( false );
                    MPALogging.log( "Failed to connect to the terminal: " + e, e );
                    AndroidMainLoopScheduler
                            .instance()
                            .execute( () -> {
                                delegate.onError( new eu.elnerex.mapi.core.api.response.result.Error( MAPIError.FAILED_TO_CONNECT_TO_TERMINAL ) );
                            } );
                }
            } );
        } else {
            // This branch runs on the caller's thread; only the error callback is moved to the
            // main loop.
            abortActive.set( false );
            MPALogging.log( "Failed to connect to the terminal" );
            AndroidMainLoopScheduler
                    .instance()
                    .execute( () -> {
                        delegate.onError( new eu.elnerex.mapi.core.api.response.result.Error( MAPIError.CONNECTION_TO_TERMINAL_NOT_YET_ESTABLISHED_BY_PRIMARY_FLOW ) );
                    } );
        }
    }

    public void startStateMachine( ExecutorService executorService, final StateMachine stateMachine, final OpiConnectionManager opiConnectionManager, final ErrorDelegate paymentDelegate ) {
        // Passes a fresh flag, so the caller never sees the reset done on failure.
        startStateMachine( executorService, stateMachine, opiConnectionManager, paymentDelegate, new AtomicBoolean() );
    }

    public void startStateMachine( ExecutorService executorService, final StateMachine stateMachine, final OpiConnectionManager opiConnectionManager, final ErrorDelegate paymentDelegate, final AtomicBoolean abortMessageSent ) {
        executorService.execute( new Runnable() {
            @Override
            public void run() {
                try {
                    // The socket is opened and the message listener started before the machine
                    // starts, so the machine begins with a connected, listening manager.
                    opiConnectionManager.connect();
                    opiConnectionManager.startListeningForMessages();
                    stateMachine.start();
                    // When the machine stops, closeSocket releases the connection and resets the
                    // shared payment state.
                    stateMachine.onStateMachineStoppedListener( () -> {
                        closeSocket( opiConnectionManager );
                    } );
                } catch( Exception e ) {
                    // The flag is reset and an open connection is closed because the flow ends
                    // without a running machine.
                    abortMessageSent.set( false );
                    if( opiConnectionManager.isConnected() ) {
                        opiConnectionManager.close();
                    }
                    MPALogging.log( "Failed to connect to the terminal: " + e, e );
                    AndroidMainLoopScheduler
                            .instance()
                            .execute( () -> {
                                paymentDelegate.onError( MAPIError.FAILED_TO_CONNECT_TO_TERMINAL );
                                paymentDelegate.onError( new eu.elnerex.mapi.core.api.response.result.Error( MAPIError.FAILED_TO_CONNECT_TO_TERMINAL ) );
                            } );
                }
            }
        } );
    }

    /**
     * The finally block clears paymentActive and drops the connection record even if close()
     * throws, so a failed close still leaves the manager idle.
     */
    private void closeSocket( final OpiConnectionManager opiConnectionManager ) {
        try {
            opiConnectionManager.close();
        } finally {
            paymentActive.set( false );
            ongoingConnectionInfo = null;
        }
    }
}
