/*
 * Exposes OPI NL terminal administration operations through two API interfaces, and starts one
 * dedicated state machine per request: status, last message, ticket reprint, menus,
 * reconciliation, card circuits, card detection, online agent, UID reading, abort and payment
 * recovery. Most flows follow the same path. They log an INITIATED terminal action and obtain an
 * OPI_NL connection from the shared static ConnectionManager. They then reuse or create an
 * OpiCommunicationDelegate with a timeout, build the state machine with a delegate wrapper bound
 * to the executor, and hand it to the shared StateMachineManager. Many public entry points go
 * through private return... wrappers that turn exceptions thrown during setup into
 * TERMINAL_CONNECTION_LOST errors. abort depends on the connection stored by the latest
 * cardDetection, while payment recovery chains a repeat-last-message flow and a delayed ticket
 * reprint through one proxy delegate that merges their outcomes.
 */
package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.OpiNLApi;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.DisplayRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.api.administration.OpiAdministrationApi;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OngoingConnectionInformation;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.SameThreadExecutorService;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.CardCircuitStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.CardDetectionStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OnlineAgentStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.PartialReconciliationWithClosureStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine.AttendedReadUIDStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine.ReadUIDStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine.UnattendedReadUIDStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.RepeatLastMessageOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StartMenuStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StatusStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.SubMenuStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.TerminalAdministrationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.TicketReprintOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AbortStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.UnattendedAbortStateMachine;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static eu.elnerex.mapi.core.MAPIError.NOT_A_FLOW_HAPPENING;
import static eu.elnerex.mapi.core.MAPIError.REQUEST_ID_NOT_EQUAL;
import static eu.elnerex.mapi.core.MAPIError.TERMINAL_CONNECTION_LOST;
import static eu.elnerex.mapi.core.Workstation.id;
import static eu.elnerex.mapi.core.logging.MPALogging.log;
import static eu.elnerex.mapi.core.requests.ResultState.FAILURE;
import static eu.elnerex.mapi.core.terminal.TerminalAccessedBy.CLOUD;
import static eu.elnerex.mapi.opi.core.OpiDialect.OPI_NL;
import static eu.elnerex.mapi.opi.nl.payment.ConnectionManager.ChannelSelector.CHANNEL_0_ONLY;

/**
 * Implements OpiNLApi, with TerminalDelegate and TokenDelegate callbacks, and
 * OpiAdministrationApi, with PaymentAdministrationDelegate, TokenServiceDelegate and
 * OpiNlPaymentAdministrationDelegate callbacks. Each administration-API delegate is accepted where
 * a TerminalDelegate or TokenDelegate is expected, so the overloads of both interfaces converge on
 * the same private flow methods.
 */
public class PaymentAdministrationService implements OpiNLApi, OpiAdministrationApi {

    /**
     * Lazily created shared instance returned by instance(); it stays null until the first call.
     */
    private static PaymentAdministrationService instance;

    /**
     * Creates the instance on the first call with the no-argument constructor, so that instance
     * runs flows on a one-thread pool, and returns the same object on every later call. The public
     * constructors still allow separate instances. Those share the two static managers below but
     * each has its own executor and its own ongoingConnectionInformation.
     */
    public static PaymentAdministrationService instance() {
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }
        return instance;
    }

    /**
     * Timeout passed to createOpiCommunicationDelegate for the ordinary administration flows:
     * 150_000 ms is 150 seconds, two and a half minutes.
     */
    private static final long DEFAULT_T2_TIMEOUT_IN_MILLISECONDS = 150_000L;
    /**
     * Longer timeout used only by the start-menu and sub-menu flows: 500_000 ms is 500 seconds,
     * about eight minutes and twenty seconds.
     */
    private static final long MENU_ACCESS_T2_TIMEOUT_IN_MILLISECONDS = 500_000L;
    /**
     * Timeout for the communication delegates of both abort variants: 6000 ms, six seconds, far
     * below the flow timeouts above.
     */
    private static final long ABORT_T2_TIMEOUT = 6000;

    /**
     * Connection of the latest card detection. It is assigned only in cardDetection and read only
     * by abort, which reports NOT_A_FLOW_HAPPENING while it is null. Nothing here clears it, so
     * after one card detection every later abort on this instance targets that stored connection.
     */
    private OngoingConnectionInformation ongoingConnectionInformation;

    /**
     * Given to the connection manager, to every OpiPaymentAdministrationDelegate wrapper and to
     * startStateMachine. With the fixed pool of one thread, tasks submitted to it run one at a
     * time in submission order.
     */
    private ExecutorService executorService;
    /**
     * Static, so all instances of the service share one StateMachineManager, which starts each
     * flow and supplies every machine's logger.
     */
    private static final StateMachineManager stateMachineManager = new StateMachineManager();
    /**
     * Static as well. Every flow except abort asks it for an OPI connection manager, passing the
     * executor that should serve that connection.
     */
    private static final ConnectionManager connectionManager = new ConnectionManager();

    /**
     * Used by instance(): flows run on a single fixed worker thread.
     */
    public PaymentAdministrationService() {
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Lets the caller pick a SameThreadExecutorService instead of the one-thread pool. The field
     * is never reassigned, so the choice holds for the life of the instance.
     */
    public PaymentAdministrationService(boolean withSameThreadExecutorService) {
        this.executorService = withSameThreadExecutorService ? new SameThreadExecutorService() : Executors.newFixedThreadPool(1);
    }

    @Override
    public void status(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Status without the list of open pre-authorisations; returnStatus passes false to
        // doGetStatus.
        returnStatus(externalTerminal, delegate);
    }

    @Override
    public void repeatLastMessage(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Guarded by returnLastMessage, so an exception during setup becomes
        // TERMINAL_CONNECTION_LOST instead of being thrown.
        returnLastMessage(externalTerminal, delegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Reprint goes through returnLastTicket and ends in doReprintTicket.
        returnLastTicket(externalTerminal, delegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Runs exactly the same flow as reprintLastTicket, so retrieving and reprinting the last
        // ticket are not told apart by this service.
        returnLastTicket(externalTerminal, delegate);
    }

    @Override
    public void readMifareUID(ExternalTerminal externalTerminal, TokenDelegate delegate) {
        // Reads the card UID through returnCardUID, which chooses an attended or unattended
        // machine from the terminal.
        returnCardUID(externalTerminal, delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void status(ExternalTerminal externalTerminal,PaymentAdministrationDelegate delegate) {
        // The PaymentAdministrationDelegate is accepted by returnStatus as a TerminalDelegate, so
        // this runs the same status flow as the OpiNLApi overload.
        returnStatus(externalTerminal, delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readMifareUID(ExternalTerminal externalTerminal, TokenServiceDelegate delegate) {
        // A TokenServiceDelegate is taken here as a TokenDelegate, so both readMifareUID overloads
        // run the same UID flow.
        returnCardUID(externalTerminal, delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void repeatLastMessage(ExternalTerminal externalTerminal, PaymentAdministrationDelegate delegate) {
        // Same guarded repeat-last-message flow as the TerminalDelegate overload.
        returnLastMessage(externalTerminal, delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reprintLastTicket(ExternalTerminal externalTerminal,PaymentAdministrationDelegate delegate) {
        // Same last-ticket flow as reprintLastTicket and retrieveLastTicket.
        returnLastTicket(externalTerminal, delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reprintTicket(ExternalTerminal externalTerminal, OpiNlPaymentAdministrationDelegate delegate) {
        // The OPI NL delegate variant also reuses the last-ticket flow, making three entry points
        // for a single reprint path.
        returnLastTicket(externalTerminal, delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void repeatLastMessage(ExternalTerminal externalTerminal, OpiNlPaymentAdministrationDelegate delegate) {
        // Shares returnLastMessage with the other two repeatLastMessage overloads.
        returnLastMessage(externalTerminal, delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void status(ExternalTerminal externalTerminal, OpiNlPaymentAdministrationDelegate delegate) {
        // Status for the OPI NL delegate, again without the open pre-authorisation list.
        returnStatus(externalTerminal, delegate);
    }

    @Override
    public void displayStartMenu(ExternalTerminal externalTerminal, PaymentAdministrationDelegate delegate) {
        // Calls doDisplayStartMenu directly, not the guarding returnDisplayStartMenu, so an
        // exception while building or starting the menu flow reaches the caller instead of
        // becoming TERMINAL_CONNECTION_LOST.
        doDisplayStartMenu(externalTerminal, delegate);
    }

    @Override
    public void displayStartMenu(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Same unguarded start-menu path as the overload above.
        doDisplayStartMenu(externalTerminal, delegate);
    }

    @Override
    public void displaySubMenu(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // For the sub menu the guard sits in doDisplaySubMenu, which logs and catches, while
        // returnDisplaySubMenu builds the flow. This is the reverse of the naming used by the
        // other pairs here.
        doDisplaySubMenu(externalTerminal, delegate);
    }

    @Override
    public void transactionOverview(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Logged here because returnGetTransactionOverview writes no log entry of its own.
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("transaction overview")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // A transaction overview needs a shift number. Without one, no connection is requested,
        // and the delegate at once receives SHIFTNUMBER_REQUIRED, after the INITIATED entry above
        // has already been written.
        if (externalTerminal.shiftNumber() != null) {
            returnGetTransactionOverview(externalTerminal, delegate);
        } else{
            delegate.onError(new Error(MAPIError.SHIFTNUMBER_REQUIRED));
        }
    }

    @Override
    public void periodClosing(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Period closing is a reconciliation with closure set to true; unlike transactionOverview,
        // no shift number check comes first.
        returnPerformPeriodClosing(externalTerminal, delegate);
    }

    @Override
    public void partialPeriodClosing(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Uses a separate PartialReconciliationWithClosureStateMachine rather than the
        // reconciliation machine with a flag.
        returnPerformPartialPeriodClosing(externalTerminal, delegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal externalTerminal, String requestId, TerminalDelegate delegate) {
        // Recovery is built from the repeat-last-message and ticket flows through a proxy
        // delegate; see doRecoverPayment.
        doRecoverPayment(externalTerminal, requestId, delegate);
    }

    @Override
    public void cardCircuits(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Guarded by returnCardCircuits.
        returnCardCircuits(externalTerminal, delegate);
    }

    @Override
    public void retrieveOpenPreAuthorisations(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        // Reuses the status machine with the open pre-authorisation list requested.
        returnListOfOpenPreAuthorisations(externalTerminal, delegate);
    }

    @Override
    public void terminalAdministrationOperation(ExternalTerminal externalTerminal, TerminalAdministrationRequest request, TerminalDelegate delegate) {
        // No try/catch wrapper, so exceptions thrown during setup propagate to the caller.
        doTerminalAdministrationOperation(externalTerminal, request, delegate);
    }

    @Override
    public void cardDetection(ExternalTerminal externalTerminal, CardDetectionRequest request, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("card detection")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Requests a connection for the OPI_NL dialect, bound to the service executor and to the
        // raw caller delegate.
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate;
        // The terminal's own communication delegate is reused only when both hold: it is accessed
        // by CLOUD and it carries one. A local terminal that carries a delegate still gets a fresh
        // one built from the connection with the 150-second timeout.
        if (CLOUD.equals(externalTerminal.terminalAccessedBy()) && externalTerminal.communicationDelegate() != null) {
            opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }
        // Stored before the machine starts so that a later abort on this instance can reach this
        // connection. Each card detection overwrites the value left by the previous one.
        ongoingConnectionInformation = new OngoingConnectionInformation(conn);
        // The caller's delegate reaches the state machine only wrapped in
        // OpiPaymentAdministrationDelegate with the executor. The raw delegate still goes to the
        // connection manager, to the communication delegate and to startStateMachine.
        CardDetectionStateMachine stateMachine = new CardDetectionStateMachine.Builder().
                                                        initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                                                        opiCommunicationDelegate(opiCommunicationDelegate).
                                                        workstationId(id()).
                                                        logger(stateMachineManager.createLogger()).
                                                        xmlMapper().
                                                        languageCode(externalTerminal.languageCode()).
                                                        cardDetectionRequest(request).
                                                        terminal(externalTerminal).
                                                        build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    @Override
    public void showDisplay(ExternalTerminal externalTerminal, DisplayRequest request, TerminalDelegate delegate) {
        // Logged with the same action type as onlineAgent, because the display is sent as an
        // online agent request, built below.
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("terminal online agent")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate;
        // Same reuse rule as cardDetection: the terminal's delegate is taken only for CLOUD
        // access, and otherwise a 150-second one is created.
        if (CLOUD.equals(externalTerminal.terminalAccessedBy()) && externalTerminal.communicationDelegate() != null) {
            opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }
        // The DisplayRequest is wrapped in an OnlineAgentRequest with application id
        // "UserInterface", so showDisplay runs the same OnlineAgentStateMachine as onlineAgent,
        // with a request built here instead of by the caller.
        OnlineAgentStateMachine stateMachine = new OnlineAgentStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(opiCommunicationDelegate).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                onlineAgentRequest(OnlineAgentRequest.builder().displayRequest(request).applicationId("UserInterface").build()).
                xmlMapper().
                languageCode(externalTerminal.languageCode()).
                terminal(externalTerminal).
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    @Override
    public void onlineAgent(ExternalTerminal externalTerminal, OnlineAgentRequest request, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("terminal online agent")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate;
        if (CLOUD.equals(externalTerminal.terminalAccessedBy()) && externalTerminal.communicationDelegate() != null) {
            opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }
        // The caller's OnlineAgentRequest is passed through unchanged.
        OnlineAgentStateMachine stateMachine = new OnlineAgentStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(opiCommunicationDelegate).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                onlineAgentRequest(request).
                xmlMapper().
                languageCode(externalTerminal.languageCode()).
                terminal(externalTerminal).
                build();
        // Unlike cardDetection, showDisplay and onlineAgent leave ongoingConnectionInformation
        // untouched. A following abort therefore uses whatever connection an earlier card
        // detection stored, or reports NOT_A_FLOW_HAPPENING if none did.
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    @Override
    public void abort(boolean silentAbort, ExternalTerminal externalTerminal,TerminalDelegate delegate) {
    	// The action type is "silent abort" when silentAbort is true and "abort" otherwise.
    	ElkLogger.instance().log(LogRequest.builder().terminal_action_type((silentAbort?"silent " : "").concat("abort"))
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
    	// Marks on the shared ElkLogger that the merchant asked for the abort. It is set before
    	// the null check, so it is set even when no flow is found.
    	ElkLogger.instance().setAbortByMerchant(true);
    	
		// With no connection stored by cardDetection there is nothing to abort. The error is
		// reported through both onError overloads, first as the bare code and then wrapped in an
		// Error, and no state machine starts.
		if (ongoingConnectionInformation == null) {
			delegate.onError(NOT_A_FLOW_HAPPENING);
			delegate.onError(new Error(NOT_A_FLOW_HAPPENING));
		} else {
			// Reuses the connection manager of the flow stored by cardDetection instead of
			// requesting a new one, so the abort goes over that flow's connection.
			final var conn = ongoingConnectionInformation.getOpiConnectionManager();
			// The communication delegate gets the caller's delegate wrapped in an
			// ErrorDelegateMulticaster and the six-second abort timeout, not the 150-second flow
			// timeout.
			final OpiCommunicationDelegate opiCommunicationDelegate = conn.createOpiCommunicationDelegate(new ErrorDelegateMulticaster(delegate), ABORT_T2_TIMEOUT);
			// The unattended abort machine is built whatever the terminal type; no attended
			// variant is chosen here, unlike the UID flow. The workstation id comes from the
			// terminal.
			final AbortStateMachine stateMachine = new UnattendedAbortStateMachine.Builder()
					.initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService))
					.opiCommunicationDelegate(opiCommunicationDelegate)
					.workstationId(id(externalTerminal.workstationId()))
					.logger(stateMachineManager.createLogger())
					.xmlMapper()
					.silentAbort(silentAbort)
					.languageCode(externalTerminal.languageCode())
					.terminal(externalTerminal)
					.build();
			// Runs on the same service executor as the flow being aborted, whereas
			// abortOnNewConnection uses an executor of its own.
			stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
		}
	}
    
    @Override
	public void abortOnNewConnection(boolean silentAbort, ExternalTerminal externalTerminal, TerminalDelegate delegate) {
    	ElkLogger.instance().log(LogRequest.builder().terminal_action_type((silentAbort?"silent " : "").concat("abort"))
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
    	ElkLogger.instance().setAbortByMerchant(true);
    	// Sets the new-connection flag on the logger in addition to the merchant-abort flag set
    	// just before.
    	ElkLogger.instance().setAbortOnNewConnection(true);
    	
    	// A new one-thread executor, separate from the service's own, so the abort does not share
    	// the single worker thread of the flow it aborts. Its thread ends once idle, so the pool
    	// does not outlive the abort.
    	final var executorServiceForAbort = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    	executorServiceForAbort.allowCoreThreadTimeOut(true);
		// Gets a connection from the shared ConnectionManager, limited by CHANNEL_0_ONLY and bound
		// to the abort executor. This variant never reads ongoingConnectionInformation, so it has
		// no NOT_A_FLOW_HAPPENING check and runs even if no card detection happened on this
		// instance.
		final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorServiceForAbort, OPI_NL, CHANNEL_0_ONLY);
		final OpiCommunicationDelegate opiCommunicationDelegate = conn.createOpiCommunicationDelegate(new ErrorDelegateMulticaster(delegate), ABORT_T2_TIMEOUT);
		// Same unattended abort machine and six-second timeout as abort, but no languageCode is
		// set on this builder.
		final AbortStateMachine stateMachine = new UnattendedAbortStateMachine.Builder()
				.initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorServiceForAbort))
				.opiCommunicationDelegate(opiCommunicationDelegate)
				.workstationId(id(externalTerminal.workstationId()))
				.logger(stateMachineManager.createLogger())
				.xmlMapper()
				.silentAbort(silentAbort)
				.terminal(externalTerminal)
				.build();
		// The abort executor serves the connection, the delegate wrapper and the machine alike.
		// With the 60-second keep-alive and core timeout enabled, its one worker ends about a
		// minute after its last task.
		stateMachineManager.startStateMachine(executorServiceForAbort, stateMachine, conn, delegate);
	}

	/**
	 * Guarded form of doDisplayStartMenu. An exception thrown while building or starting the flow
	 * is logged and reported as TERMINAL_CONNECTION_LOST through both onError overloads.
	 */
	private void returnDisplayStartMenu(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("display start menu")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doDisplayStartMenu(externalTerminal, delegate);
        } catch (Exception e) {
            log("Something went wrong during get start menu: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Shared by reprintLastTicket, retrieveLastTicket, reprintTicket and the delayed second step
     * of payment recovery. Each call logs a "retrieve last ticket" INITIATED entry.
     */
    private void returnLastTicket(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("retrieve last ticket").
                protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Any exception thrown on this thread, from the connection lookup through
        // startStateMachine, ends here and is reported as a lost connection instead of reaching
        // the caller.
        try {
            doReprintTicket(externalTerminal, delegate);
        } catch (Exception e) {
            log("Something went wrong during the reprint ticket: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));

        }
    }

    /**
     * Used by every repeatLastMessage overload and, with the proxy delegate, as the first step of
     * payment recovery.
     */
    private void returnLastMessage(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("repeat last message").
                protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doRepeatLastMessage(externalTerminal, delegate);
        } catch (Exception e) {
            log("Something went wrong during the reprint ticket: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));

        }
    }

    /**
     * Passes false, so the status machine does not request the open pre-authorisation list.
     */
    private void returnStatus(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("status").
                protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doGetStatus(externalTerminal, delegate, false);
        } catch (Exception e) {
            log("Something went wrong during get status: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));

        }
    }

    /**
     * The same status machine with the list requested. On a setup exception only the Error-wrapped
     * onError overload is called here, not the bare-code one.
     */
    private void returnListOfOpenPreAuthorisations(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("retrieve open preauthorisations").
                protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doGetStatus(externalTerminal, delegate, true);
        } catch (Exception e) {
            log("Something went wrong during retrieve open preauthorisations: " + e);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Guards doGetCardCircuits, mapping setup exceptions to TERMINAL_CONNECTION_LOST through both
     * onError overloads.
     */
    private void returnCardCircuits(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("card circuits").
                protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doGetCardCircuits(externalTerminal, delegate);
        } catch (Exception e) {
            log("Something went wrong during get status: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));

        }
    }

    /**
     * A transaction overview is a reconciliation without closure; the shift number was already
     * checked by transactionOverview.
     */
    private void returnGetTransactionOverview(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        try {
            doReconciliation(externalTerminal, delegate, false);
        } catch (Exception e) {
            log("Something went wrong during retrieving the transaction overview: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Period closing is the same reconciliation machine with closure set to true.
     */
    private void returnPerformPeriodClosing(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("period closing")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doReconciliation(externalTerminal, delegate, true);
        } catch (Exception e) {
            log("Something went wrong during performing period closing: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Partial closing runs its own machine, again through a TERMINAL_CONNECTION_LOST guard.
     */
    private void returnPerformPartialPeriodClosing(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("partial period closing")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doPartialReconciliationWithClosure(externalTerminal, delegate);
        } catch (Exception e) {
            log("Something went wrong during performing period closing: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
        }
    }

    /**
     * Always creates its own communication delegate with the 150-second timeout and ignores any
     * delegate the terminal carries.
     */
    private void doTerminalAdministrationOperation(ExternalTerminal externalTerminal, TerminalAdministrationRequest request, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("terminal administration")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        TerminalAdministrationStateMachine stateMachine = new TerminalAdministrationStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS)).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                administrationRequest(request).
                xmlMapper().
                languageCode(externalTerminal.languageCode()).
                terminal(externalTerminal).
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * Uses the 500-second menu timeout and the default workstation id().
     */
    private void doDisplayStartMenu(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("display start menu")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        StartMenuStateMachine stateMachine = new StartMenuStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(conn.createOpiCommunicationDelegate(delegate, MENU_ACCESS_T2_TIMEOUT_IN_MILLISECONDS)).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                xmlMapper().
                languageCode(externalTerminal.languageCode()).
                terminal(externalTerminal).
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * The flag selects the plain status query (false) or the open pre-authorisation list (true).
     * This machine takes the terminal's workstation id and no language code.
     */
    private void doGetStatus(ExternalTerminal externalTerminal, TerminalDelegate delegate, boolean listOfOpenPreAuthorisations) {
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        StatusStateMachine stateMachine = new StatusStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS)).
                workstationId(id(externalTerminal.workstationId())).
                logger(stateMachineManager.createLogger()).
                requestListOfOpenPreAuthorisations(listOfOpenPreAuthorisations).
                terminal(externalTerminal).
                xmlMapper().
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    private void doReprintTicket(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        OpiCommunicationDelegate opiCommunicationDelegate;
        // The connection is requested even when the terminal's delegate is reused, because
        // startStateMachine still needs it.
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        // Any terminal that carries a communication delegate has it reused here, whether or not it
        // is accessed by CLOUD, unlike the CLOUD-only rule in cardDetection.
        if (externalTerminal.communicationDelegate() != null) {
            opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }
        TicketReprintOpiNlStateMachine stateMachine = new TicketReprintOpiNlStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(opiCommunicationDelegate).
                workstationId(id(externalTerminal.workstationId())).
                logger(stateMachineManager.createLogger()).
                terminal(externalTerminal).
                xmlMapper().
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    private void doRepeatLastMessage(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate;
        // Same unconditional reuse of the terminal's delegate as in doReprintTicket.
        if (externalTerminal.communicationDelegate() != null) {
            opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }
        // Among the machines started in this class, only this one also receives the connection
        // itself, through socketManager.
        RepeatLastMessageOpiNlStateMachine stateMachine = new RepeatLastMessageOpiNlStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(opiCommunicationDelegate).
                socketManager(conn).
                workstationId(id(externalTerminal.workstationId())).
                logger(stateMachineManager.createLogger()).
                terminal(externalTerminal).
                xmlMapper().
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * Token counterpart of the guarded wrappers: setup exceptions become TERMINAL_CONNECTION_LOST
     * through both onError overloads.
     */
    private void returnCardUID(ExternalTerminal externalTerminal, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("read mifare uid").
                protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            doReadCardUID(externalTerminal, delegate);
        } catch (Exception e) {
            log("Something went wrong during the reprint ticket: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(TERMINAL_CONNECTION_LOST));

        }
    }

    private void doReadCardUID(ExternalTerminal externalTerminal, TokenDelegate delegate) {
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);

        // isAttendedTerminal chooses the attended or the unattended builder, and the rest of the
        // chain is shared. The token delegate is passed unwrapped through initialiseAsTokenFlow,
        // without OpiPaymentAdministrationDelegate or the executor.
        ReadUIDStateMachine stateMachine = (externalTerminal.isAttendedTerminal() ?
                new AttendedReadUIDStateMachine.Builder() :
                new UnattendedReadUIDStateMachine.Builder()).
                initialiseAsTokenFlow(delegate).
                opiCommunicationDelegate(conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS)).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                xmlMapper().
                languageCode(externalTerminal.languageCode()).
                terminal(externalTerminal).
                build();

        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * Public guard for the sub-menu flow. It logs, then maps any exception during setup to
     * TERMINAL_CONNECTION_LOST through the bare-code onError only.
     */
    public void doDisplaySubMenu(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("display sub menu")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        try {
            returnDisplaySubMenu(externalTerminal, delegate);
        } catch (Exception e) {
            log("Something went wrong during show sub menu: " + e);
            delegate.onError(TERMINAL_CONNECTION_LOST);
        }
    }

    /**
     * Uses the 500-second menu timeout; unlike the start menu, no language code is set.
     */
    private void returnDisplaySubMenu(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        SubMenuStateMachine stateMachine = new SubMenuStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(conn.createOpiCommunicationDelegate(delegate, MENU_ACCESS_T2_TIMEOUT_IN_MILLISECONDS)).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                terminal(externalTerminal).
                xmlMapper().
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * withClosure false serves transactionOverview and true serves periodClosing. The terminal's
     * shift number is passed as it is, which for period closing may be null because no check
     * precedes it.
     */
    private void doReconciliation(ExternalTerminal externalTerminal, TerminalDelegate delegate, boolean withClosure) {
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        ReconciliationStateMachine stateMachine = new ReconciliationStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS)).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                xmlMapper().
                withClosure(withClosure).
                shiftNumber(externalTerminal.shiftNumber()).
                terminal(externalTerminal).
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * Uses the CLOUD reuse rule for the terminal's communication delegate, like cardDetection and
     * the online agent flows.
     */
    private void doPartialReconciliationWithClosure(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate;
        if (CLOUD.equals(externalTerminal.terminalAccessedBy()) && externalTerminal.communicationDelegate() != null) {
            opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        }
        PartialReconciliationWithClosureStateMachine stateMachine = new PartialReconciliationWithClosureStateMachine.Builder().
                initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService)).
                opiCommunicationDelegate(opiCommunicationDelegate).
                workstationId(id()).
                logger(stateMachineManager.createLogger()).
                xmlMapper().
                shiftNumber(externalTerminal.shiftNumber()).
                terminal(externalTerminal).
                build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * Recovery starts as a repeat-last-message flow whose callbacks go to a proxy. The proxy uses
     * the returned request id to decide whether to follow up with a ticket reprint.
     * returnLastMessage writes its own INITIATED entry too, so two entries are logged.
     */
    private void doRecoverPayment(ExternalTerminal externalTerminal, String requestId, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("recover payment")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        returnLastMessage(externalTerminal, proxyTerminalDelegate(externalTerminal, requestId, delegate));
    }

    /**
     * Plain card-circuits query with the default workstation id and the 150-second timeout.
     */
    private void doGetCardCircuits(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        final var conn = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OPI_NL);
        CardCircuitStateMachine stateMachine = new CardCircuitStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate(delegate, executorService))
                .opiCommunicationDelegate(conn.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(id())
                .logger(stateMachineManager.createLogger())
                .terminal(externalTerminal)
                .xmlMapper()
                .build();
        stateMachineManager.startStateMachine(executorService, stateMachine, conn, delegate);
    }

    /**
     * Builds a TerminalDelegate that sits between the recovery flows and the caller's delegate.
     * Its state lives in a one-element array, because the anonymous class can only capture
     * effectively final locals. Slot 0 holds the first PaymentAdministrationResult received and is
     * never reset.
     */
    TerminalDelegate proxyTerminalDelegate(ExternalTerminal externalTerminal, String requestId, TerminalDelegate delegate) {
        PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];
        return new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                // The first success is the repeat-last-message result: it is stored, and a
                // matching request id leads to a ticket reprint. A second success, from that
                // reprint, takes the else branch below.
                if (paymentAdministrationResult[0] == null) {
                    paymentAdministrationResult[0] = result;
                    if (areRequestIdsEqual(result, requestId)) {
                        // Inside the TimerTask below, this would refer to the task, so the proxy
                        // is captured here to receive the reprint flow's callbacks.
                        final TerminalDelegate self = this;
                        // A java.util.Timer runs on its own thread; cancelling it inside run lets
                        // that thread end after the single task. The reprint starts 2000 ms, two
                        // seconds, after the first result arrives.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                returnLastTicket(externalTerminal, self);
                            }
                        }, 2000L);
                    } else {
                        // For example, a stored PaymentResult with request id "abc" and a
                        // requested id "abd" lands here. The recovery is logged as COMPLETED with
                        // REQUEST_ID_NOT_EQUAL, no reprint is scheduled and only the error reaches
                        // the caller, although the result stays stored.
                        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("recover payment")
                                .protocol(externalTerminal.terminalType().toString())
                                .terminal_action_result(MAPIError.REQUEST_ID_NOT_EQUAL.toString())
                                .terminal_action_status(LogStatus.COMPLETED)
                                .type(LogType.TERMINAL_ACTION).build());
                        delegate.onError(new Error(REQUEST_ID_NOT_EQUAL));
                    }
                } else {
                    // Logs the state of the reprint's own result but forwards the stored first
                    // result, so the caller receives the recovered payment's data and not the
                    // ticket flow's result.
                    ElkLogger.instance().log(LogRequest.builder().terminal_action_type("recover payment")
                            .protocol(externalTerminal.terminalType().toString())
                            .terminal_action_result(result.state().toString())
                            .terminal_action_status(LogStatus.COMPLETED)
                            .type(LogType.TERMINAL_ACTION).build());
                    delegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public void onError(Error error) {
                // Every error is logged as a completed recovery, using the error's result state,
                // or FAILURE when the error carries no result.
                ElkLogger.instance().log(LogRequest.builder().terminal_action_type("recover payment")
                        .protocol(externalTerminal.terminalType().toString())
                        .terminal_action_result(((error.result() != null ? error.result().state() : FAILURE).toString()))
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION).build());
                // Once a first result exists, a later error is merged with it. An error whose
                // result is a PaymentAdministrationResult in FAILURE state becomes a success
                // carrying the stored result. One in any other state gets the stored result
                // attached and is forwarded as an error.
                if (paymentAdministrationResult[0] != null) {
                    if (error.result() instanceof PaymentAdministrationResult) {
                        if (FAILURE.equals(error.result().state())) {
                            delegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                        } else {
                            ((PaymentAdministrationResult) error.result()).result(paymentAdministrationResult[0]);
                            delegate.onError(error);
                        }
                    } else if (error.result() == null){
                        var res = PaymentAdministrationResult.failure(FAILURE);
                        res.result(paymentAdministrationResult[0]);
                        error.result(res);
                        delegate.onError(error);
                    } else {
                        delegate.onError(error);
                    }
                } else {
                    // Before any success has arrived, the error passes straight through to the
                    // caller.
                    delegate.onError(error);
                }

            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                // Receipt, journal, e-receipt and signature or identification prompts are relayed
                // unchanged to the caller's delegate, from both the first and the reprint flow.
                delegate.printCustomerReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                delegate.printMerchantReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printDccOffer(PaymentReceipt paymentReceipt) {
                delegate.printDccOffer(paymentReceipt);
            }

            @Override
            public void printJournalReceipt(PaymentReceipt paymentReceipt) {
                delegate.printJournalReceipt(paymentReceipt);
            }

            @Override
            public void storeEJournal(String eJournalContent) {
                delegate.storeEJournal(eJournalContent);
            }

            @Override
            public void eReceipt(EReceiptRequest eReceiptRequest) {
                delegate.eReceipt(eReceiptRequest);
            }

            @Override
            public void askCustomerIdentification(Callback callback) {
                delegate.askCustomerIdentification(callback);
            }

            @Override
            public void askCustomerSignature(Callback callback) {
                delegate.askCustomerSignature(callback);
            }

            @Override
            public void askMerchantSignature(Callback callback) {
                delegate.askMerchantSignature(callback);
            }
        };
    }

    /**
     * Expects the administration result to wrap a PaymentResult with a non-null request id.
     * Otherwise it returns false. The comparison is exact and case-sensitive.
     */
    boolean areRequestIdsEqual(PaymentAdministrationResult paymentAdministrationResult, String requestId) {
        // paymentAdministrationResult must be non-null, since result() is called on it directly.
        // For example, a wrapped PaymentResult with request id "abc" and a null requestId gives
        // false, because "abc".equals(null) is false.
        final var result = paymentAdministrationResult.result();
        return result instanceof PaymentResult && ((PaymentResult) result).requestId() != null
                && ((PaymentResult) result).requestId().equals(requestId);
    }
}
