/*
 * Runs terminal administration actions over OPI: close day, activation, status, startup,
 * last-ticket reprint and payment recovery. Each public entry point logs an INITIATED event, then
 * a private method gets an OpiConnectionManager from the shared ConnectionManager, builds a
 * flow-specific state machine around an OpiPaymentAdministrationDelegate wrapping the caller's
 * delegate, and passes it to StateMachineManager.startStateMachine with the shared executor. An
 * exception thrown on the calling thread is logged and reported to the caller as
 * TERMINAL_CONNECTION_LOST. Payment recovery chains two flows, repeat-last-message and then ticket
 * reprint, through one proxy delegate that the service keeps in a field.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.SameThreadExecutorService;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All flows share one StateMachineManager, one ConnectionManager and one executor, so calls made
 * on the same instance use the same worker and connection source.
 */
public class PaymentAdministrationService implements TerminalApi {

    /**
     * Filled by instance() on its first call with the default constructor, so the singleton always
     * uses the one-thread pool.
     */
    private static PaymentAdministrationService instance;
    /**
     * Set by proxyTerminalDelegate(); each recovery overwrites it, and the flows use the returned
     * reference rather than reading this field.
     */
    private TerminalDelegate proxyTerminalDelegate;
    /**
     * Passed as the timeout when this class creates a communication delegate itself; 150000 ms is
     * 150 seconds.
     */
    private final long DEFAULT_T2_TIMEOUT_IN_MILLISECONDS = 150000;
    private final StateMachineManager stateMachineManager;
    private final ConnectionManager connectionManager;
    /**
     * Every state machine and every OpiPaymentAdministrationDelegate built here gets this
     * executor; a one-thread pool runs its submitted tasks one at a time.
     */
    private ExecutorService executorService;

    /**
     * Uses a fixed pool of one thread for the executor.
     */
    public PaymentAdministrationService() {
        stateMachineManager = new StateMachineManager();
        connectionManager = new ConnectionManager();
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Passing true selects SameThreadExecutorService in place of the one-thread pool; everything
     * else matches the default constructor.
     */
    public PaymentAdministrationService(boolean sameThread) {
        stateMachineManager = new StateMachineManager();
        connectionManager = new ConnectionManager();
        if (sameThread) {
            executorService = new SameThreadExecutorService();
        } else {
            executorService = Executors.newFixedThreadPool(1);
        }
    }

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static PaymentAdministrationService instance() {
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }
        return instance;
    }

    /**
     * Logs and starts the ticket reprint flow through returnLastTicket, which does its own
     * exception handling.
     */
    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLastTicket(terminal, terminalDelegate);
    }

    /**
     * Recovery does not look up the payment directly: it replays the terminal's last message,
     * compares request ids, and then reprints the ticket.
     */
    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate terminalDelegate) {
        doRecoverPayment(terminal, paymentRequestId, terminalDelegate);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        // The INITIATED log is written before any connection work, so it appears even when
        // doCloseDay throws.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("close day")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Only exceptions thrown on the calling thread while the machine is built or started are
        // caught here; anything the running machine reports reaches the caller through the
        // delegates it was given.
        try {
            doCloseDay(terminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during performing close day: " + e);
            // The caller is told twice: once through the MAPIError overload and once with the same
            // code wrapped in an Error result.
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(
                    new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    @Override
    public void activateTerminal(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("activate terminal")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Same handling as periodClosing: a synchronous exception becomes TERMINAL_CONNECTION_LOST
        // on both onError overloads.
        try {
            doActivateTerminal(terminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during activate terminal: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(
                    new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Same handling as periodClosing: a synchronous exception becomes TERMINAL_CONNECTION_LOST
        // on both onError overloads.
        try {
            doGetStatus(terminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during get status: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(
                    new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("startup terminal")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Unlike the other actions, a failure here reaches the delegate only once, through the
        // Error-wrapped overload.
        try {
            doStartup(terminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during performing close day: " + e);
            delegate.onError(
                    new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Used both for a plain ticket retrieval and as the second step of payment recovery, where the
     * delegate is the recovery proxy; in that case errors caught here go to the proxy's onError.
     */
    private void returnLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        try {
            doReprintTicket(terminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during the reprint ticket: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(
                    new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Logs the recovery request, then starts repeat-last-message with a proxy delegate; the ticket
     * reprint starts later only if the proxy sees a matching request id.
     */
    private void doRecoverPayment(
            ExternalTerminal terminal,
            String paymentRequestId,
            TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("recover payment")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // The proxy is built before the flow starts so that the first success it receives is the
        // replayed message.
        returnLastMessage(terminal, proxyTerminalDelegate(terminal, paymentRequestId, delegate));
    }

    /**
     * Logs a separate "repeat last message" event, so one recovery yields a "recover payment" and
     * a "repeat last message" INITIATED entry.
     */
    private void returnLastMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        try {
            doRepeatLastMessage(terminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during the reprint ticket: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(
                    new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * The connection manager is obtained first because the fallback communication delegate is
     * created from it.
     */
    private void doRepeatLastMessage(
            ExternalTerminal terminal,
            TerminalDelegate delegate) {
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                delegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);
        // Prefer the terminal's own communication delegate; otherwise create one.
        OpiCommunicationDelegate communicationDelegate = (terminal.communicationDelegate() != null)
                ? terminal.communicationDelegate()
                : connectionManager.createOpiCommunicationDelegate(
                        delegate,
                        DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        // This is the only machine here that also receives the connection manager through
        // socketManager; the workstation id comes from the terminal.
        RepeatLastMessageOpiChStateMachine machine = new RepeatLastMessageOpiChStateMachine.Builder()
                .initialiseAsAdministrationFlow(
                        new OpiPaymentAdministrationDelegate<>(
                                delegate,
                                executorService))
                .opiCommunicationDelegate(communicationDelegate)
                .socketManager(connectionManager)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();
        // The same connection manager and caller delegate go to the manager that starts the
        // machine, so it can handle the connection around the run.
        stateMachineManager.startStateMachine(executorService, machine, connectionManager, delegate);
    }

    /**
     * Same setup as doRepeatLastMessage, including the terminal's own communication delegate when
     * present, but the machine gets no socketManager.
     */
    private void doReprintTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                delegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);
        // Prefer the terminal's own communication delegate; otherwise create one.
        OpiCommunicationDelegate communicationDelegate = (terminal.communicationDelegate() != null)
                ? terminal.communicationDelegate()
                : connectionManager.createOpiCommunicationDelegate(
                        delegate,
                        DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        TicketReprintOpiChStateMachine machine = new TicketReprintOpiChStateMachine.Builder()
                .initialiseAsAdministrationFlow(
                        new OpiPaymentAdministrationDelegate<>(
                                delegate,
                                executorService))
                .opiCommunicationDelegate(communicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();
        stateMachineManager.startStateMachine(executorService, machine, connectionManager, delegate);
    }

    /**
     * Always creates a fresh communication delegate from the connection manager, even if the
     * terminal supplies one, and uses Workstation.id() without the terminal's workstation id.
     */
    private void doCloseDay(ExternalTerminal terminal, TerminalDelegate delegate) {
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                delegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);
        CloseDayStateMachine machine = new CloseDayStateMachine.Builder()
                .initialiseAsAdministrationFlow(
                        new OpiPaymentAdministrationDelegate<>(
                                delegate,
                                executorService))
                .opiCommunicationDelegate(
                        connectionManager.createOpiCommunicationDelegate(
                                delegate,
                                DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id())
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, machine, connectionManager, delegate);
    }

    /**
     * Builds the activation machine the same way as close day: new communication delegate and the
     * workstation id from Workstation.id() with no argument.
     */
    private void doActivateTerminal(ExternalTerminal terminal, TerminalDelegate delegate) {
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                delegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);
        ActivateTerminalStateMachine machine = new ActivateTerminalStateMachine.Builder()
                .initialiseAsAdministrationFlow(
                        new OpiPaymentAdministrationDelegate<>(
                                delegate,
                                executorService))
                .opiCommunicationDelegate(
                        connectionManager.createOpiCommunicationDelegate(
                                delegate,
                                DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id())
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, machine, connectionManager, delegate);
    }

    /**
     * Creates a new communication delegate like close day, but takes the workstation id from the
     * terminal as the repeat and reprint flows do.
     */
    private void doGetStatus(ExternalTerminal terminal, TerminalDelegate delegate) {
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                delegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);
        StatusStateMachine machine = new StatusStateMachine.Builder()
                .initialiseAsAdministrationFlow(
                        new OpiPaymentAdministrationDelegate<>(
                                delegate,
                                executorService))
                .opiCommunicationDelegate(
                        connectionManager.createOpiCommunicationDelegate(
                                delegate,
                                DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();
        stateMachineManager.startStateMachine(executorService, machine, connectionManager, delegate);
    }

    /**
     * Same setup as close day and activation, differing only in the machine type.
     */
    private void doStartup(ExternalTerminal terminal, TerminalDelegate delegate) {
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                delegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);
        StartupStateMachine machine = new StartupStateMachine.Builder()
                .initialiseAsAdministrationFlow(
                        new OpiPaymentAdministrationDelegate<>(
                                delegate,
                                executorService))
                .opiCommunicationDelegate(
                        connectionManager.createOpiCommunicationDelegate(
                                delegate,
                                DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id())
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, machine, connectionManager, delegate);
    }

    /**
     * Wraps the caller's delegate for payment recovery. The first success comes from the
     * repeat-last-message flow. If its request id matches, a ticket reprint starts 2000 ms later
     * through this same proxy. The reprint's success then passes the first stored result, not its
     * own, to the caller. The timer task hands that same proxy instance to returnLastTicket.
     */
    private TerminalDelegate proxyTerminalDelegate(
            ExternalTerminal terminal,
            String paymentRequestId,
            TerminalDelegate terminalDelegate) {
        // A one-element array lets the anonymous delegate store the first success while the
        // captured variable stays final; it is private to this one recovery and shared by both of
        // its flows.
        final PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];
        // Every callback from repeat-last-message and from the later reprint lands on this object.
        proxyTerminalDelegate = new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                // An empty slot means this success is the first one, from repeat-last-message; any
                // later success, from the reprint, takes the else branch.
                if (paymentAdministrationResult[0] == null) {
                    paymentAdministrationResult[0] = result;
                    // Example: a stored requestId "R1" and paymentRequestId "R1" schedule the
                    // reprint; "R2", or a result that is no PaymentResult, ends recovery with
                    // REQUEST_ID_NOT_EQUAL.
                    if (areRequestIdsEqual(result, paymentRequestId)) {
                        // Inside the TimerTask, this would mean the task, so the proxy is captured
                        // here so the reprint reports back to the proxy.
                        final TerminalDelegate self = this;
                        // A new Timer is created for each matching recovery and cancelled in
                        // finally after its single run, so its thread is released whether
                        // returnLastTicket returns or throws.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    returnLastTicket(terminal, self);
                                } finally {
                                    timer.cancel();
                                }
                            }
                        }, 2000);
                    } else {
                        // On a mismatch no reprint is started; the stored result stays set, and
                        // the caller gets only an error with no success.
                        ElkLogger.instance().log(LogRequest.builder()
                                .terminal_action_type("recover payment")
                                .protocol(terminal.terminalType().toString())
                                .terminal_action_result(MAPIError.REQUEST_ID_NOT_EQUAL.toString())
                                .terminal_action_status(LogStatus.COMPLETED)
                                .type(LogType.TERMINAL_ACTION).build());
                        terminalDelegate.onError(
                                new eu.elnerex.mapi.core.api.response.result.Error(
                                        MAPIError.REQUEST_ID_NOT_EQUAL));
                    }
                } else {
                    // The log records the state of the reprint's result while the caller receives
                    // the stored result from the replayed message.
                    ElkLogger.instance().log(LogRequest.builder()
                            .terminal_action_type("recover payment")
                            .protocol(terminal.terminalType().toString())
                            .terminal_action_result(result.state().toString())
                            .terminal_action_status(LogStatus.COMPLETED)
                            .type(LogType.TERMINAL_ACTION).build());
                    // This is the only path that reports success to the caller, so a recovery
                    // succeeds only after both flows have succeeded.
                    terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public void onError(eu.elnerex.mapi.core.api.response.result.Error e) {
                // When the error carries no result, the log records FAILURE as its state.
                ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("recover payment")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result((e.result() != null ? e.result().state() : ResultState.FAILURE).toString())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION).build());
                // If the replayed message already succeeded and the reprint then fails with a
                // PaymentAdministrationResult, the stored first result is attached to it, so the
                // caller still gets the recovered payment with the error; if repeat-last-message
                // itself fails, the slot is empty and the error passes through unchanged.
                if (e.result() != null && paymentAdministrationResult[0] != null && e.result() instanceof PaymentAdministrationResult) {
                    ((PaymentAdministrationResult) e.result()).result(paymentAdministrationResult[0]);
                }
                // Errors from either flow, including those that returnLastTicket catches, are
                // always passed on to the caller.
                terminalDelegate.onError(e);
            }

            // Receipt, journal, DCC and e-receipt callbacks from both flows go straight to the
            // caller with no state check.
            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                terminalDelegate.printCustomerReceiptAndSignature(receipt);
            }

            @Override
            public void printDccOffer(PaymentReceipt receipt) {
                terminalDelegate.printDccOffer(receipt);
            }

            @Override
            public void printJournalReceipt(PaymentReceipt receipt) {
                terminalDelegate.printJournalReceipt(receipt);
            }

            @Override
            public void storeEJournal(String eJournal) {
                terminalDelegate.storeEJournal(eJournal);
            }

            @Override
            public void eReceipt(EReceiptRequest eReceiptRequest) {
                terminalDelegate.eReceipt(eReceiptRequest);
            }
        };
        return proxyTerminalDelegate;
    }

    /**
     * Example: a PaymentResult with requestId "A" and requestId "A" gives true, while "A" and "B"
     * give false.
     */
    private boolean areRequestIdsEqual(PaymentAdministrationResult result, String requestId) {
        // A result that is no PaymentResult or has no requestId, or a null requestId argument,
        // makes the comparison false.
        return result.result() instanceof PaymentResult && ((PaymentResult)result.result()).requestId() != null
                && ((PaymentResult)result.result()).requestId().equals(requestId);
    }
}
