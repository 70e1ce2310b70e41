/*
 * Starts OPI NL terminal flows for card tokens: card detection, card validation and aborts. Each
 * entry point logs an INITIATED terminal action, gets an OpiConnectionManager from the static
 * ConnectionManager, and builds a communication delegate with a T2 timeout. It then builds one
 * state machine and hands it, together with an executor and the connection, to the shared
 * StateMachineManager. Detection and validation record their connection in
 * ongoingConnectionInformation, and abort reads it back to reach the same terminal connection.
 * abortOnNewConnection gets its own connection and pool instead.
 */
package eu.elnerex.mapi.opi.nl.token;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.request.TokenRequest;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.core.api.TokenApi;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OngoingConnectionInformation;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.SameThreadExecutorService;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.CardDetectionStateMachineOld;
import eu.elnerex.mapi.opi.nl.state_machines.CardValidationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AbortStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.UnattendedAbortStateMachineOld;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OpiNlTokenService implements TokenApi {

    /**
     * Created lazily by instance(). The public constructors still allow separate instances, each
     * with its own executor and ongoing connection, but all of them share the two static managers
     * below.
     */
    private static OpiNlTokenService instance;
    private static final StateMachineManager stateMachineManager = new StateMachineManager();
    private static final ConnectionManager connectionManager = new ConnectionManager();
    /**
     * T2 timeout given to the communication delegate of both abort paths. It is shorter than
     * DEFAULT_T2_TIMEOUT, which detection and validation use.
     */
    private static final long ABORT_T2_TIMEOUT = 6000L;
    private static final long DEFAULT_T2_TIMEOUT = 150000L;

    public static OpiNlTokenService instance() {
        if (instance == null) {
            instance = new OpiNlTokenService();
        }

        return instance;
    }

    /**
     * Runs every state machine this instance starts except the one from abortOnNewConnection,
     * which gets a temporary pool.
     */
    private final ExecutorService executorService;
    /**
     * Connection of the latest detection or validation flow. Each new flow replaces it, and abort
     * cannot proceed while it is still null.
     */
    private OngoingConnectionInformation ongoingConnectionInformation;

    /**
     * A fixed pool of one thread, so tasks submitted here run off the caller's thread, one at a
     * time, in submission order.
     */
    public OpiNlTokenService() {
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Passing true swaps the one-thread pool for SameThreadExecutorService; false gives the same
     * pool as the no-argument constructor.
     */
    public OpiNlTokenService(boolean useSameThread) {
        if (useSameThread) {
            this.executorService = new SameThreadExecutorService();
        } else {
            this.executorService = Executors.newFixedThreadPool(1);
        }
    }

    @Override
    public void token(ExternalTerminal terminal, TokenRequest tokenRequest, TokenDelegate delegate) {
        this.cardDetection(terminal, tokenRequest, delegate);
    }

    @Override
    public void token(ExternalTerminal terminal, TokenPurpose purpose, TokenDelegate delegate) {
        this.cardDetection(terminal, TokenRequest.builder().tokenPurpose(purpose).build(), delegate);
    }

    @Override
    public void abort(boolean silent, ExternalTerminal terminal, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type(silent ? "silent ".concat("abort") : "abort")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                .build());
        ElkLogger.instance().setAbortByMerchant(true);
        // With no recorded connection, NOT_A_FLOW_HAPPENING goes to the delegate both as the enum
        // and wrapped in an Error, and no state machine starts.
        if (ongoingConnectionInformation == null) {
            delegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
            eu.elnerex.mapi.core.api.response.result.Error error = new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING);
            delegate.onError(error);
            return;
        }
        // Reuses the connection of the recorded flow. Errors go through a fresh multicaster around
        // the same delegate.
        OpiConnectionManager opiConnectionManager = ongoingConnectionInformation.getOpiConnectionManager();
        OpiCommunicationDelegate opiCommunicationDelegate = opiConnectionManager.createOpiCommunicationDelegate(new ErrorDelegateMulticaster(delegate), ABORT_T2_TIMEOUT);
        AbortStateMachine abortStateMachine = new UnattendedAbortStateMachineOld.Builder()
                .initialiseAsTokenFlow(delegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .silentAbort(silent)
                .languageCode(terminal.languageCode())
                .terminal(terminal)
            .build();
        // Queued on the instance executor, the same one the flow being aborted was started on.
        stateMachineManager.startStateMachine(executorService, abortStateMachine, opiConnectionManager, delegate);
    }

    @Override
    public void abortOnNewConnection(boolean silent, ExternalTerminal terminal, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type(silent ? "silent ".concat("abort") : "abort")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());
        ElkLogger.instance().setAbortByMerchant(true);
        ElkLogger.instance().setAbortOnNewConnection(true);
        // This uses a new one-thread executor rather than the instance executor. It neither reads
        // nor updates ongoingConnectionInformation.
        // Its thread ends once idle, so the pool does not outlive the abort.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executorService.allowCoreThreadTimeOut(true);
        // This is the only call here that passes a ChannelSelector. The connection manager is tied
        // to the temporary pool built just above.
        OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(delegate, terminal, executorService, OpiDialect.OPI_NL, ConnectionManager.ChannelSelector.CHANNEL_0_ONLY);
        OpiCommunicationDelegate opiCommunicationDelegate = opiConnectionManager.createOpiCommunicationDelegate(new ErrorDelegateMulticaster(delegate), ABORT_T2_TIMEOUT);
        AbortStateMachine abortStateMachine = new UnattendedAbortStateMachineOld.Builder()
                .initialiseAsTokenFlow(delegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .silentAbort(silent)
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, abortStateMachine, opiConnectionManager, delegate);
    }

    @Override
    public void validateCard(ExternalTerminal terminal, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("validate card")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());
        ErrorDelegateMulticaster multicaster = new ErrorDelegateMulticaster(delegate);
        // Here the multicaster, not the raw delegate, goes to the connection manager, and the same
        // multicaster also receives communication errors.
        OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(multicaster, terminal, executorService, OpiDialect.OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate = opiConnectionManager.createOpiCommunicationDelegate(multicaster, DEFAULT_T2_TIMEOUT);
        // Recorded before the machine starts, so an abort that arrives during validation can find
        // this connection.
        this.ongoingConnectionInformation = new OngoingConnectionInformation(opiConnectionManager);
        CardValidationStateMachine stateMachine = new CardValidationStateMachine.Builder()
                .initialiseAsTokenFlow(delegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .tokenPurpose(TokenPurpose.TRACKING)
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate);
    }

    /**
     * Shared by both token overloads, which differ only in how the TokenRequest is built.
     */
    private void cardDetection(ExternalTerminal terminal, TokenRequest tokenRequest, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("token")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());
        ErrorDelegateMulticaster multicaster = new ErrorDelegateMulticaster(delegate);
        // CLOUD terminals give the connection manager the raw delegate; all others give it the
        // multicaster.
        OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(TerminalAccessedBy.CLOUD
                .equals(terminal.terminalAccessedBy()) ? delegate : multicaster, terminal, executorService, OpiDialect.OPI_NL);
        // A CLOUD terminal that supplies its own communication delegate uses it directly, and none
        // is created. For example, a CLOUD terminal with a null communicationDelegate falls back
        // to the manager with the multicaster and DEFAULT_T2_TIMEOUT, as every non-CLOUD terminal
        // does.
        OpiCommunicationDelegate opiCommunicationDelegate = TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null ?
                terminal.communicationDelegate() : opiConnectionManager.createOpiCommunicationDelegate(multicaster, DEFAULT_T2_TIMEOUT);
        this.ongoingConnectionInformation = new OngoingConnectionInformation(opiConnectionManager);

        CardDetectionStateMachineOld stateMachine = new CardDetectionStateMachineOld.Builder()
                .initialiseAsTokenFlow(delegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .tokenPurpose(tokenRequest.tokenPurpose())
                .totalAmount(moneyToTotalAmount(tokenRequest.amount()))
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate);
    }

    /**
     * Returns null unless the money, its currency and its value all pass ObjectUtils.isNotEmpty,
     * which for plain objects means non-null. For example, a currency with code EUR and a value of
     * 10 give TotalAmount("EUR", 10), while a null amount gives a null total.
     */
    private TotalAmount moneyToTotalAmount(Money money) {
        if (ObjectUtils.isNotEmpty(money) && ObjectUtils.isNotEmpty(money.currency()) && ObjectUtils.isNotEmpty(money.value())) {
            return new TotalAmount(money.currency().getCurrencyCode(), money.value());
        }
        return null;
    }
}
