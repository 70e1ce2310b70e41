/*
 * Starts OPI card flows for an external terminal: sale, refund and void through payment, and an
 * abort through abortOnNewConnection. A payment is logged, guarded, checked for an amount and
 * validated. It is then dispatched by type to a method that wires an OPI connection manager, a
 * communication delegate and a state machine, and hands them to the shared StateMachineManager to
 * run on a single-thread executor. For local terminals the manager's paymentActive flag admits one
 * flow at a time; the failure paths in initiatePayment release it, and CancelOngoingActionOnError
 * clears it when a flow reports an error. Aborts run on their own executor with a shorter timeout
 * and ignore the flag.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OngoingConnectionInformation;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentDelegate;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;

import org.apache.commons.lang3.ObjectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentService implements PaymentApi {

    /**
     * Created on the first call to instance() and returned on every later call.
     */
    private static PaymentService instance;
    /**
     * The two T2 timeout values passed to createOpiCommunicationDelegate: abort flows use the
     * short one and sale, refund and void use the default one.
     */
    private final long ABORT_T2_TIMEOUT = 6000;
    private final long DEFAULT_T2_TIMEOUT = 150000;
    /**
     * Shared by every flow this service starts: it holds the paymentActive flag and the ongoing
     * connection info, and it creates each flow's logger.
     */
    private final StateMachineManager stateMachineManager = new StateMachineManager();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private final long defaultT2Timeout;
    private final long abortT2Timeout;
    /**
     * A pool of one worker thread, so flow tasks submitted here run one after another; aborts get
     * a pool of their own.
     */
    private ExecutorService executorService;

    public PaymentService() {
        this.defaultT2Timeout = DEFAULT_T2_TIMEOUT;
        this.abortT2Timeout = ABORT_T2_TIMEOUT;
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Package-private so code in the same package can choose both timeouts instead of the
     * defaults.
     */
    PaymentService(long defaultT2Timeout, long abortT2Timeout) {
        this.defaultT2Timeout = defaultT2Timeout;
        this.abortT2Timeout = abortT2Timeout;
        this.executorService = Executors.newFixedThreadPool(1);
    }

    public static PaymentService instance() {
        if (instance == null) {
            instance = new PaymentService();
        }
        return instance;
    }

    @Override
    public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        initiatePayment(terminal, payment, delegate);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        doAbortOnNewConnection(terminal, delegate);
    }

    private void initiatePayment(
            ExternalTerminal terminal,
            Payment payment,
            PaymentDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        // compareAndSet from false to true succeeds for only one caller while no flow holds the
        // flag. A second local payment gets FLOW_ALREADY_HAPPENING and returns without touching
        // the flag, so the running flow keeps it. Cloud terminals skip this check entirely.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
            if (!stateMachineManager.paymentActive().compareAndSet(false, true)) {
                // The error is reported in both forms the delegate accepts, as the bare MAPIError
                // and wrapped in an Error.
                delegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
                delegate.onError(new Error(MAPIError.FLOW_ALREADY_HAPPENING));
                return;
            }
        }

        // When this check returns true the payment is refused with AMOUNT_REQUIRED, and the flag
        // that was just taken is released so the next payment can start.
        if (payment.checkAmountNotNullAndPositive()) {
            delegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
            if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                stateMachineManager.paymentActive().set(false);
            }
            return;
        }

        // Input is validated before any connection is opened. Every failure below releases the
        // flag of a local terminal and reports to the delegate.
        try {
            validatePaymentInput(payment);
            // Only SALE, REFUND and VOID start a flow; any other type leaves the switch with
            // nothing started.
            switch (payment.type()) {
                case SALE:
                    doSale(terminal, payment, delegate);
                    break;
                case REFUND:
                    doRefund(terminal, payment, delegate);
                    break;
                case VOID:
                    doVoid(terminal, payment, delegate);
                    break;
            }
        } catch (ValidationException e) {
            MPALogging.log("Failed to complete the payment: " + e, e);
            if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                stateMachineManager.paymentActive().set(false);
            }
            delegate.onError(e.errorCode());
            delegate.onError(new Error(e.errorCode()));
        } catch (Exception e) {
            MPALogging.log("Failed to complete the payment: " + e, e);
            if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                stateMachineManager.paymentActive().set(false);
            }
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    private void doSale(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) throws ValidationException {
        // The multicaster passes each error to the caller's delegate and to
        // CancelOngoingActionOnError, so a failure both reaches the caller and frees the flag and
        // the ongoing connection info.
        ErrorDelegate genericErrorDelegate = new ErrorDelegateMulticaster(
                paymentDelegate,
                new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // Cloud terminals get the plain payment delegate here, so connection errors from them do
        // not reset the shared flag.
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? paymentDelegate : genericErrorDelegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        // A cloud terminal's own communication delegate is used when it has one; otherwise one is
        // built from the connection manager with the default T2 timeout.
        OpiCommunicationDelegate delegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())
                        && terminal.communicationDelegate() != null ?
                        terminal.communicationDelegate() :
                        connectionManager.createOpiCommunicationDelegate(genericErrorDelegate, this.defaultT2Timeout);

        // Recorded before the machine starts, so stateMachineManager knows the live connection for
        // the whole flow; CancelOngoingActionOnError resets it to null on error.
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(connectionManager));

        // Unlike refund and void, the sale also carries the terminal's shift number. Results reach
        // the caller through an OpiPaymentDelegate bound to the same executor.
        SaleOpiChStateMachine stateMachine = new SaleOpiChStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(delegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .shiftNumber(terminal.shiftNumber())
                .terminal(terminal)
                .build();

        // Cloud flows get a fresh AtomicBoolean, so running them never changes the shared
        // paymentActive flag; local flows pass the flag that was taken in initiatePayment.
        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                connectionManager,
                paymentDelegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    private void doAbortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on new connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());

        // Both abort markers are set on the logger singleton before the abort flow starts.
        ElkLogger.instance().setAbortByMerchant(true);
        ElkLogger.instance().setAbortOnNewConnection(true);

        // A separate thread per abort, so the abort does not wait behind a payment flow occupying
        // executorService.
        // Its thread ends once idle, so the pool does not outlive the abort.
        ThreadPoolExecutor abortExecutorService = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        abortExecutorService.allowCoreThreadTimeOut(true);
        // The abort uses only channel 0 and reports errors straight to the terminal delegate, with
        // no flag handling in between.
        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                delegate,
                terminal,
                abortExecutorService,
                OpiDialect.OPI_NL,
                ConnectionManager.ChannelSelector.CHANNEL_0_ONLY);

        // Same choice of communication delegate as the payment flows, but with the abort T2
        // timeout.
        OpiCommunicationDelegate opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())
                        && terminal.communicationDelegate() != null ?
                        terminal.communicationDelegate() :
                        connectionManager.createOpiCommunicationDelegate(delegate, this.abortT2Timeout);

        AbortStateMachine abortStateMachine = new AbortStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, abortExecutorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .xmlMapper()
                .build();

        // This overload takes no flag, so an abort never checks or sets paymentActive and can run
        // while a local payment holds it.
        stateMachineManager.startStateMachine(abortExecutorService, abortStateMachine, connectionManager, delegate);
    }

    /**
     * Same wiring as doSale, but it builds a RefundStateMachine and sends no shift number.
     */
    private void doRefund(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentApiDelegate) throws ValidationException {
        ErrorDelegate genericErrorDelegate = new ErrorDelegateMulticaster(
                paymentApiDelegate,
                new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? paymentApiDelegate : genericErrorDelegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        OpiCommunicationDelegate delegate = TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())
                && terminal.communicationDelegate() != null ?
                terminal.communicationDelegate() :
                connectionManager.createOpiCommunicationDelegate(genericErrorDelegate, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(connectionManager));

        RefundStateMachine stateMachine = new RefundStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentApiDelegate, executorService))
                .opiCommunicationDelegate(delegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                connectionManager,
                paymentApiDelegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Same wiring as doSale, but it builds a ReversalStateMachine and sends no shift number.
     */
    private void doVoid(ExternalTerminal terminal, Payment payment, PaymentDelegate paymentDelegate) throws ValidationException {
        ErrorDelegate genericErrorDelegate = new ErrorDelegateMulticaster(
                paymentDelegate,
                new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

        OpiConnectionManager connectionManager = this.connectionManager.getConnectionManager(
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? paymentDelegate : genericErrorDelegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL);

        OpiCommunicationDelegate delegate = TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy())
                && terminal.communicationDelegate() != null ?
                terminal.communicationDelegate() :
                connectionManager.createOpiCommunicationDelegate(genericErrorDelegate, this.defaultT2Timeout);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(connectionManager));

        ReversalStateMachine stateMachine = new ReversalStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(delegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                connectionManager,
                paymentDelegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * A request id is optional, but when present it must be at most nine characters and parse as
     * an unsigned int. A merchant reference is optional, but when present it must be between 1 and
     * 100 characters.
     */
    private void validatePaymentInput(Payment payment) throws ValidationException {
        if (ObjectUtils.isNotEmpty(payment.requestId())) {
            try {
                // The length is checked before parsing, and both failures end in
                // PAYMENT_ID_INVALID. "123456789" passes, "1234567890" is refused for its length,
                // and "12a4" or "-5" fail to parse.
                if (payment.requestId().length() > 9) {
                    throw new NumberFormatException();
                }
                Integer.parseUnsignedInt(payment.requestId());
            } catch (NumberFormatException e) {
                throw new ValidationException(MAPIError.PAYMENT_ID_INVALID);
            }
        }

        String merchantRef = payment.merchantReference();
        // null passes. "" is refused, a 100-character reference passes and a 101-character one is
        // refused, each with MERCHANT_REFERENCE_INVALID.
        if (merchantRef != null && (merchantRef.isEmpty() || merchantRef.length() > 100)) {
            throw new ValidationException(MAPIError.MERCHANT_REFERENCE_INVALID);
        }
    }

    /**
     * An inner class rather than a static one, so it can reach the enclosing service's
     * stateMachineManager when an error arrives.
     */
    class CancelOngoingActionOnError implements ErrorDelegate {

        private final AtomicBoolean actionFlag;

        CancelOngoingActionOnError(AtomicBoolean actionFlag) {
            this.actionFlag = actionFlag;
        }

        @Override
        public void onError(MAPIError e) {
            // Releases the flag it was given (in this file, always the shared paymentActive flag),
            // then drops the ongoing connection info.
            actionFlag.set(false);
            PaymentService.this.stateMachineManager.ongoingConnectionInfo(null);
        }
    }
}
