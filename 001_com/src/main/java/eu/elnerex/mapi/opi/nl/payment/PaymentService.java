/*
 * Routes OPI NL payment, pre-authorisation, financial advice, reservation, flexo and abort
 * requests onto state machines that run on an executor and report back through delegates. Most
 * entry points log an INITIATED record, wrap the delegate in an error multicaster and get an
 * OpiConnectionManager from the static ConnectionManager. They then pick a communication delegate:
 * the cloud terminal's own one when present, otherwise one the manager creates with a T2 timeout.
 * Each records that connection as the ongoing one and hands the built machine to the static
 * StateMachineManager. For LOCAL terminals the shared paymentActive and abortActive flags keep
 * flows apart: payments claim paymentActive by compare-and-set, same-connection aborts require it
 * and claim abortActive, and errors reset the flags. Same-connection aborts reuse the connection
 * stored by the last started flow, while new-connection aborts open their own on channel 0 with a
 * private executor.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;
import eu.elnerex.mapi.opi.api.payment.request.FinancialAdviceRequest;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.api.payment.request.PreAuthorisationRequest;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.state_machines.CardFinancialAdviceStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.FlexoStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.PreAuthorisationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.RefundStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReservationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReversalStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine.AttendedSaleOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine.SaleOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine.UnattendedSaleOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AbortStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AttendedAbortStateMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static eu.elnerex.mapi.core.MAPIError.AMOUNT_REQUIRED;
import static eu.elnerex.mapi.core.MAPIError.FLOW_ALREADY_HAPPENING;
import static eu.elnerex.mapi.core.MAPIError.MERCHANT_REFERENCE_INVALID;
import static eu.elnerex.mapi.core.MAPIError.NOT_A_FLOW_HAPPENING;
import static eu.elnerex.mapi.core.MAPIError.PAYMENT_ID_INVALID;
import static eu.elnerex.mapi.core.MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING;
import static eu.elnerex.mapi.core.MAPIError.TERMINAL_CONNECTION_LOST;

/**
 * Only the executor and the timeouts belong to each instance; the connection and state-machine
 * managers are static, so the flags and the ongoing connection are shared by every PaymentService,
 * including ones built with the local constructor.
 */
public class PaymentService implements OpiPaymentApi {

	/**
	 * Set lazily by instance() with the default constructor; objects built with new are separate
	 * from it apart from the shared static managers.
	 */
	private static PaymentService instance;
	/**
	 * Owns the paymentActive and abortActive flags and the ongoing connection information read by
	 * the same-connection abort; every flow in this class starts its machine through it.
	 */
	private static final StateMachineManager stateMachineManager = new StateMachineManager();
	private static final ConnectionManager connectionManager = new ConnectionManager();
	/**
	 * Default T2 timeout handed to createOpiCommunicationDelegate by every flow except the two
	 * aborts.
	 */
	private static final long DEFAULT_T2_TIMEOUT = 150000;
	/**
	 * Shorter T2 timeout used only by the abort paths when they create their own communication
	 * delegate.
	 */
	private static final long ABORT_T2_TIMEOUT = 6000;
	/**
	 * Fixed at construction; the package-private constructor lets both be given values other than
	 * the defaults.
	 */
	private final long defaultT2Timeout;
	private final long abortT2Timeout;

	/**
	 * Runs the state machines and the delegate wrappers for all flows of this instance except the
	 * abort on a new connection. It is assigned after the timeout constructor returns, so the
	 * package-private constructor alone leaves it unset.
	 */
	private ExecutorService executorService;

	/**
	 * Uses the default timeouts and a one-thread fixed pool, so tasks submitted to it run one at a
	 * time on a thread other than the caller's.
	 */
	public PaymentService() {
		this(DEFAULT_T2_TIMEOUT, ABORT_T2_TIMEOUT);
		executorService = Executors.newFixedThreadPool(1);
	}

	/**
	 * With local true the executor is a SameThreadExecutorService; otherwise it is the same
	 * one-thread pool as the no-argument constructor uses.
	 */
	public PaymentService(boolean local) {
		this(DEFAULT_T2_TIMEOUT, ABORT_T2_TIMEOUT);
		if (local) {
			executorService = new SameThreadExecutorService();
		}
		else {
			executorService = Executors.newFixedThreadPool(1);
		}
	}

	/**
	 * Sets only the timeouts; both public constructors call it first and then assign
	 * executorService themselves.
	 */
	PaymentService(long defaultT2Timeout, long abortT2Timeout) {
		this.defaultT2Timeout = defaultT2Timeout;
		this.abortT2Timeout = abortT2Timeout;
	}

	/**
	 * Creates the shared instance on the first call with the default constructor, then returns
	 * that same object on later calls.
	 */
	public static PaymentService instance() {
		if (instance == null) {
			instance = new PaymentService();
		}
		return instance;
	}

	/**
	 * Routes to the deprecated doPayment path; the request and delegate passed here are used there
	 * as the core Payment and this package's PaymentDelegate.
	 */
	@Override
	public void payment(ExternalTerminal terminal, Payment payment,
			eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
		doPayment(terminal, payment, delegate);
	}

	/**
	 * The only payment overload that reaches initiatePayment, whose sale, void and refund paths
	 * handle cloud terminals apart from local ones.
	 */
	@Override
	public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
			eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
		initiatePayment(terminal, payment, delegate);
	}

	@Override
	public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
			PaymentDelegate delegate) {
		doPayment(terminal, payment, delegate);
	}

	/**
	 * Aborts over the connection stored by the current flow; the terminal's access type decides
	 * whether the LOCAL flag checks apply.
	 */
	@Override
	public void abort(final ExternalTerminal terminal, TerminalDelegate delegate) {
		doAbortOngoingConnection(delegate, terminal);
	}

	/**
	 * Aborts over a separately opened connection instead of the ongoing one.
	 */
	@Override
	public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
		doAbortOnNewConnection(terminal, delegate);
	}

	@Override
	public void abort(final ExternalTerminal terminal,
			eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate delegate) {
		doAbortOngoingConnection(delegate, terminal);
	}

	@Override
	public void abortOnNewConnection(ExternalTerminal terminal,
			PaymentAdministrationDelegate delegate) {
		doAbortOnNewConnection(terminal,delegate);
	}

	/**
	 * Variant without a terminal: the flag checks always apply and the abort machine gets no
	 * terminal.
	 */
	@Override
	public void abort(OpiNlPaymentAdministrationDelegate delegate) {
		doAbortOngoingConnection(delegate);
	}

	@Override
	public void abort(PaymentAdministrationDelegate delegate) {
		doAbortOngoingConnection(delegate);
	}

	@Override
	public void flexo(ExternalTerminal terminal, TerminalDelegate delegate) {
		returnFlexo(terminal, delegate);
	}

	/**
	 * Performs a payment and reports the result to a {@link PaymentDelegate}.
	 *
	 * @param terminal the terminal to perform the payment on
	 * @param payment the payment request that contains all the relevant data about the payment
	 * @param delegate the callback when the action is done
	 */
	@Deprecated
	private void doPayment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment,
						   final PaymentDelegate delegate) {
		// Logged before any check, so rejected and duplicate requests still produce an INITIATED
		// record; payment.type() and terminal.terminalType() are dereferenced here, outside the
		// try block.
		ElkLogger.instance().log(LogRequest.builder().transaction_type(payment.type().toString())
				.protocol(terminal.terminalType().toString()).transaction_status(LogStatus.INITIATED).type(LogType.TRANSACTION).build());

		// For LOCAL terminals, compareAndSet(false, true) tests and claims the shared flag in one
		// step. With the flag false it becomes true and the payment goes on; with it already true
		// the request is rejected and the flag is left to the running flow. Cloud terminals skip
		// the claim. The error goes out through both onError overloads, as a code and as an Error.
		if (TerminalAccessedBy.LOCAL.equals((terminal.terminalAccessedBy())) &&!stateMachineManager.paymentActive().compareAndSet(false, true)) {
			delegate.onError(FLOW_ALREADY_HAPPENING);
			delegate.onError(new Error(FLOW_ALREADY_HAPPENING));
		} else if (payment.checkAmountNotNullAndPositive()) {
			delegate.onError(new Error(AMOUNT_REQUIRED));
			if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
				stateMachineManager.paymentActive().set(false);
			}
		} else {
			try {
				// Validation runs before any connection is obtained, so a bad request id or
				// merchant reference never reaches the terminal.
				validatePaymentInput(payment);
				// A payment type other than SALE, REFUND or VOID matches no case and starts no
				// machine.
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
			}
			catch (ValidationException e) {
				// A ValidationException from validatePaymentInput or the chosen method releases
				// the LOCAL flag and reports its own code in both forms.
				MPALogging.log("Failed to complete the payment: " + e, e);
				if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
					stateMachineManager.paymentActive().set(false);
				}
				delegate.onError(e.errorCode());
				delegate.onError(new Error(e.errorCode()));
			}
			catch (Exception e) {
				// Any other exception thrown while setting up the flow is reported as
				// TERMINAL_CONNECTION_LOST, whatever its cause, after the same LOCAL flag release.
				MPALogging.log("Failed to complete the payment: " + e, e);
				if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
					stateMachineManager.paymentActive().set(false);
				}
				delegate.onError(TERMINAL_CONNECTION_LOST);
				delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
			}
		}
	}

	/**
	 * Performs a payment and reports the result to a {@link eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate}.
	 *
	 * @param terminal the terminal to perform the payment on
	 * @param payment the payment request that contains all the relevant data about the payment
	 * @param delegate the callback when the action is done
	 */
	private void initiatePayment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment,
								 final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
		// Same gatekeeping as doPayment for the core delegate type; the sale, void and refund
		// methods it reaches keep cloud flows off the shared flag.
		ElkLogger.instance().log(LogRequest.builder().transaction_type(payment.type().toString())
				.protocol(terminal.terminalType().toString()).transaction_status(LogStatus.INITIATED).type(LogType.TRANSACTION).build());

		if (TerminalAccessedBy.LOCAL.equals((terminal.terminalAccessedBy())) && !stateMachineManager.paymentActive().compareAndSet(false, true)) {
			delegate.onError(FLOW_ALREADY_HAPPENING);
			delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(FLOW_ALREADY_HAPPENING));
		} else if (payment.checkAmountNotNullAndPositive()) {
			delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(AMOUNT_REQUIRED));
			if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
				stateMachineManager.paymentActive().set(false);
			}
		} else {
			try {
				validatePaymentInput(payment);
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
			}
			catch (ValidationException e) {
				MPALogging.log("Failed to complete the payment: " + e, e);
				if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
					stateMachineManager.paymentActive().set(false);
				}
				delegate.onError(e.errorCode());
				delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(e.errorCode()));
			} catch (Exception e) {
				MPALogging.log("Failed to complete the payment: " + e, e);
				if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
					stateMachineManager.paymentActive().set(false);
				}
				delegate.onError(TERMINAL_CONNECTION_LOST);
				delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(TERMINAL_CONNECTION_LOST));
			}
		}
	}

	/**
	 * The LOCAL checks here only read paymentActive, without changing it, and claim only
	 * abortActive.
	 */
	private void doAbortOngoingConnection(
			final TerminalDelegate delegate, final ExternalTerminal terminal) {
		ElkLogger.instance().log(LogRequest.builder().terminal_action_type("abort on same connection")
				.protocol(terminal.terminalType().toString()).terminal_action_status(LogStatus.INITIATED).type(LogType.TERMINAL_ACTION).build());

		// Set before the checks, so it is set even when the abort is then rejected.
		ElkLogger.instance().setAbortByMerchant(true);

		// For LOCAL terminals, an abort with no payment flow active is refused with
		// NOT_A_FLOW_HAPPENING. With a flow active, compareAndSet on abortActive lets only the
		// first abort through and answers later ones with SECONDARY_FLOW_ALREADY_HAPPENING until
		// the flag is cleared. Cloud terminals go straight to the abort.
		if (TerminalAccessedBy.LOCAL.equals((terminal.terminalAccessedBy())) && !stateMachineManager.paymentActive().get()) {
			delegate.onError(NOT_A_FLOW_HAPPENING);
			delegate.onError(new Error(NOT_A_FLOW_HAPPENING));
		} else if (TerminalAccessedBy.LOCAL.equals((terminal.terminalAccessedBy())) && !stateMachineManager.abortActive().compareAndSet(false, true)) {
			delegate.onError(SECONDARY_FLOW_ALREADY_HAPPENING);
			delegate.onError(new Error(SECONDARY_FLOW_ALREADY_HAPPENING));
		} else {
			try {
				// After a successful start abortActive stays set; CancelOngoingActionOnError
				// clears it on a communication error, and the catch below clears it on a setup
				// failure.
				executeAbortOnCurrentConnection(delegate, terminal);
			}
			catch (Exception e) {
				MPALogging.log("Failed to complete the abort: " + e, e);
				// Releases only abortActive; the paymentActive flag of the flow being aborted is
				// left as it is.
				if (TerminalAccessedBy.LOCAL.equals((terminal.terminalAccessedBy()))) {
					stateMachineManager.abortActive().set(false);
				}
				delegate.onError(TERMINAL_CONNECTION_LOST);
				delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
			}
		}
	}

	/**
	 * Logs the ATTENDED_OPI_NL protocol, applies both flag checks unconditionally and passes a
	 * null terminal, so executeAbortOnCurrentConnection always builds its own communication
	 * delegate.
	 */
	private void doAbortOngoingConnection(
			final TerminalDelegate delegate) {
		ElkLogger.instance().log(LogRequest.builder().terminal_action_type("abort on same connection")
				.protocol(ExternalTerminal.TerminalType.ATTENDED_OPI_NL.toString()).terminal_action_status(LogStatus.INITIATED).type(LogType.TERMINAL_ACTION).build());

		ElkLogger.instance().setAbortByMerchant(true);

		if (!stateMachineManager.paymentActive().get()) {
			delegate.onError(NOT_A_FLOW_HAPPENING);
			delegate.onError(new Error(NOT_A_FLOW_HAPPENING));
		} else if (!stateMachineManager.abortActive().compareAndSet(false, true)) {
			delegate.onError(SECONDARY_FLOW_ALREADY_HAPPENING);
			delegate.onError(new Error(SECONDARY_FLOW_ALREADY_HAPPENING));
		} else {
			try {
				executeAbortOnCurrentConnection(delegate, null);
			}
			catch (Exception e) {
				MPALogging.log("Failed to complete the abort: " + e, e);
				stateMachineManager.abortActive().set(false);
				delegate.onError(TERMINAL_CONNECTION_LOST);
				delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
			}
		}
	}

	/**
	 * Builds and starts an attended abort over the connection manager recorded by the last flow
	 * that stored its OngoingConnectionInformation. A null manager is tolerated only for a cloud
	 * terminal with its own communication delegate; otherwise the createOpiCommunicationDelegate
	 * call throws and the caller reports TERMINAL_CONNECTION_LOST.
	 */
	private void executeAbortOnCurrentConnection(
			TerminalDelegate delegate, ExternalTerminal terminal) {
		final OpiConnectionManager opiConnectionManager = stateMachineManager.ongoingConnectionInfo().getOpiConnectionManager();
		if(opiConnectionManager!=null) {
			// Gives the connection manager the shared StateMachineManager before the abort is
			// started on that connection.
			opiConnectionManager.setStateMachineManager(stateMachineManager);
		}

		// Errors during the abort reach both the caller's delegate and CancelOngoingActionOnError,
		// which clears abortActive and the stored connection information.
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.abortActive()));
		// A newly created communication delegate here uses abortT2Timeout, not the default
		// timeout.
		OpiCommunicationDelegate communicationDelegate = (terminal != null && TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, abortT2Timeout);

		// The administration delegate wraps the caller's delegate with the shared executor, and no
		// language code is set on this machine.
		final AbortStateMachine abortStateMachine = new AttendedAbortStateMachine.Builder().initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
						.opiCommunicationDelegate(communicationDelegate)
						.workstationId(Workstation.id(""))
						.logger(stateMachineManager.createLogger())
						.terminal(terminal)
						.xmlMapper().build();

		// This three-argument startStateMachine overload takes no connection manager and no flag,
		// unlike the flow starts further down.
		stateMachineManager.startStateMachine(abortStateMachine, executorService, delegate);
	}

	private void doAbortOnNewConnection(final ExternalTerminal terminal,
									   final TerminalDelegate delegate) {
		// No exception is caught in this method, so a failure while opening the connection or
		// building the machine propagates to the caller of abortOnNewConnection.
		ElkLogger.instance().log(LogRequest.builder().terminal_action_type("abort on new connection")
				.protocol(terminal.terminalType().toString()).terminal_action_status(LogStatus.INITIATED).type(LogType.TERMINAL_ACTION).build());
		ElkLogger.instance().setAbortByMerchant(true);
		ElkLogger.instance().setAbortOnNewConnection(true);

		// The abort gets its own single-thread executor instead of the shared one, which can still
		// be occupied by the flow being aborted. Unlike the same-connection abort, no
		// paymentActive or abortActive check is made here.
		// Its thread ends once idle, so the pool does not outlive the abort.
		ThreadPoolExecutor abortExecutorService = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		abortExecutorService.allowCoreThreadTimeOut(true);

		// The connection is opened with the caller's delegate itself, not a multicaster, so its
		// errors leave paymentActive, abortActive and the stored connection information unchanged.
		OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(delegate, terminal, abortExecutorService, OpiDialect.OPI_NL, ConnectionManager.ChannelSelector.CHANNEL_0_ONLY); // aborts are sent on channel 0 only

		// A cloud terminal's own communication delegate is preferred; otherwise one is created
		// with abortT2Timeout.
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(delegate, abortT2Timeout);
		// Unlike the same-connection abort, this machine gets the terminal's workstation id and
		// language code, and its administration delegate uses the private executor.
		AbortStateMachine attendedAbortStateMachine = (new AttendedAbortStateMachine.Builder().initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, abortExecutorService))
				.opiCommunicationDelegate(communicationDelegate)
				.workstationId(Workstation.id(terminal.workstationId())))
				.logger(stateMachineManager.createLogger()).languageCode(terminal.languageCode()).terminal(terminal)
				.xmlMapper().build();
		// The four-argument overload gets no flag, and this connection is not recorded as the
		// ongoing one, so a later same-connection abort still targets the aborted flow's
		// connection.
		stateMachineManager.startStateMachine(abortExecutorService, attendedAbortStateMachine, opiConnectionManager, delegate);
	}

	/**
	 * Starts a sale that reports to a {@link PaymentDelegate}.
	 *
	 * @param terminal an ExternalTerminal object indicating which OPI channel has to be addressed, and in which WorkstationID.
	 * @param payment the payment request that contains all the relevant data about the payment
	 * @param delegate the callback when the action is done
	 */
	@Deprecated
	private void doSale(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment,
					final PaymentDelegate delegate)
			throws ValidationException {
		// Errors on this flow reach the delegate and also clear paymentActive and the stored
		// connection information.
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));
		// On this deprecated path the multicaster is used for cloud terminals too, and the shared
		// flag is passed to startStateMachine for them as well.
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		// A cloud terminal's own communication delegate is preferred; without one, a delegate is
		// created with defaultT2Timeout.
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		// Recorded before the machine starts so a same-connection abort can find this connection
		// manager; it replaces whatever the previous flow stored.
		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		// Attended terminals get the attended sale machine and all others the unattended one; no
		// shift number is set on this path.
		SaleOpiNlStateMachine saleOpiNlStateMachine = (terminal.isAttendedTerminal() ? new AttendedSaleOpiNlStateMachine.Builder() : new UnattendedSaleOpiNlStateMachine.Builder())
				.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
				.opiCommunicationDelegate(communicationDelegate)
				.workstationId(Workstation.id(terminal.workstationId()))
				.logger(stateMachineManager.createLogger()).xmlMapper().languageCode(terminal.languageCode()).terminal(terminal).build();
		// The five-argument overload also receives the flag tied to this flow, here always the
		// shared paymentActive.
		stateMachineManager.startStateMachine(executorService, saleOpiNlStateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	/**
	 * Does a payment void that reports to a {@link PaymentDelegate}.
	 *
	 * @param terminal the terminal to perform the payment void on
	 * @param payment the payment request that contains all the relevant data about the payment to void
	 * @param delegate the callback when the action is done
	 */
	@Deprecated
	private void doVoid(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
						PaymentDelegate delegate)
			throws ValidationException {
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		// The communication delegate always comes from the connection manager on this path, even
		// for cloud terminals, unlike the sale paths.
		OpiCommunicationDelegate communicationDelegate = opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		// Voids run on the reversal machine.
		ReversalStateMachine reversalStateMachine = new ReversalStateMachine.Builder()
				.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
				.opiCommunicationDelegate(communicationDelegate)
				.logger(stateMachineManager.createLogger()).workstationId(Workstation.id(terminal.workstationId())).xmlMapper().languageCode(terminal.languageCode()).terminal(terminal).build();
		stateMachineManager.startStateMachine(executorService, reversalStateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	/**
	 * Does a payment refund that reports to a {@link PaymentDelegate}.
	 *
	 * @param terminal the terminal to perform the payment refund on
	 * @param payment the payment request that contains all the relevant data about the payment to refund
	 * @param delegate the callback when the action is done
	 */
	@Deprecated
	private void doRefund(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
						  PaymentDelegate delegate)
			throws ValidationException {
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		// As in the deprecated doVoid, cloud terminals also get a manager-created communication
		// delegate here.
		OpiCommunicationDelegate communicationDelegate = opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		RefundStateMachine refundStateMachine = new RefundStateMachine.Builder()
				.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
				.opiCommunicationDelegate(communicationDelegate)
				.logger(stateMachineManager.createLogger()).workstationId(Workstation.id(terminal.workstationId())).xmlMapper().languageCode(terminal.languageCode()).terminal(terminal).build();
		stateMachineManager.startStateMachine(executorService, refundStateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	/**
	 * Starts a sale that reports to a {@link eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate}.
	 *
	 * @param terminal an ExternalTerminal object indicating which OPI channel has to be addressed, and in which WorkstationID.
	 * @param payment the payment request that contains all the relevant data about the payment
	 * @param delegate the callback when the action is done
	 */
	private void doSale(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment,
						final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate)
			throws ValidationException {
		// Errors from the created communication delegate clear paymentActive and the stored
		// connection information.
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));
		// For cloud terminals the connection manager gets the raw delegate, so connection errors
		// do not clear the shared flag or stored connection; local terminals get the multicaster.
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		// When a cloud terminal has no communication delegate, the one created here still wraps
		// errorDelegate, so its errors do clear paymentActive.
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		// Only this sale path passes the terminal's shift number to the builder.
		SaleOpiNlStateMachine saleOpiNlStateMachine = (terminal.isAttendedTerminal() ? new AttendedSaleOpiNlStateMachine.Builder() : new UnattendedSaleOpiNlStateMachine.Builder())
																.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
																.opiCommunicationDelegate(communicationDelegate)
																.workstationId(Workstation.id(terminal.workstationId()))
																.logger(stateMachineManager.createLogger())
																.xmlMapper()
																.languageCode(terminal.languageCode())
																.shiftNumber(terminal.shiftNumber())
																.terminal(terminal)
																.build();
		// Cloud flows get a fresh AtomicBoolean, so whatever startStateMachine does with the flag
		// leaves the shared paymentActive untouched; local flows pass the shared flag claimed in
		// initiatePayment.
		stateMachineManager.startStateMachine(executorService, saleOpiNlStateMachine, opiConnectionManager, delegate, TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() :  stateMachineManager.paymentActive());
	}

	/**
	 * Does a payment void that reports to a {@link eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate}.
	 *
	 * @param terminal the terminal to perform the payment void on
	 * @param payment the payment request that contains all the relevant data about the payment to void
	 * @param delegate the callback when the action is done
	 */
	private void doVoid(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
						eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate)
			throws ValidationException {
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));
		// Same cloud and local split as the newer doSale, feeding the reversal machine.
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		ReversalStateMachine reversalStateMachine = new ReversalStateMachine.Builder()
				.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
				.opiCommunicationDelegate(communicationDelegate)
				.logger(stateMachineManager.createLogger()).workstationId(Workstation.id(terminal.workstationId())).xmlMapper().languageCode(terminal.languageCode()).terminal(terminal).build();
		// Same flag choice as the newer doSale: a throwaway flag for cloud terminals, the shared
		// one for local ones.
		stateMachineManager.startStateMachine(executorService, reversalStateMachine, opiConnectionManager, delegate, TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
	}

	/**
	 * Does a payment refund that reports to a {@link eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate}.
	 *
	 * @param terminal the terminal to perform the payment refund on
	 * @param payment the payment request that contains all the relevant data about the payment to refund
	 * @param delegate the callback when the action is done
	 */
	private void doRefund(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
						  eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate)
			throws ValidationException {
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));
		// Same cloud and local split as the newer doSale, feeding the refund machine.
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		RefundStateMachine refundStateMachine = new RefundStateMachine.Builder()
				.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
				.opiCommunicationDelegate(communicationDelegate)
				.logger(stateMachineManager.createLogger()).workstationId(Workstation.id(terminal.workstationId())).xmlMapper().languageCode(terminal.languageCode()).terminal(terminal).build();
		// Cloud refunds get their own throwaway flag, local ones the shared paymentActive.
		stateMachineManager.startStateMachine(executorService, refundStateMachine, opiConnectionManager, delegate, TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
	}

	/**
	 * Both fields are optional. A null value skips its check, and a failing check throws
	 * ValidationException with the matching code.
	 */
	private void validatePaymentInput(
			eu.elnerex.mapi.core.payment.Payment payment) throws ValidationException {
		// An empty requestId counts as absent and is not checked.
		if (payment.requestId()!=null && !payment.requestId().isEmpty()) {
			try {
				// The length limit keeps the id within nine characters, so any digit string that
				// passes fits an unsigned int. For example 999999999 is accepted, while 1234567890
				// is rejected for its ten characters before parsing even though it would fit.
				// Input such as 12a, or one with a leading minus sign, fails in parseUnsignedInt.
				if(payment.requestId().length()>9){//we throw the NumberExcpetion in that case
					throw new NumberFormatException();
				}
				// Only whether the parse succeeds matters; the parsed value is discarded.
				Integer.parseUnsignedInt(payment.requestId()); //This field is 4 bytes long...
			} catch (NumberFormatException e) {
				throw new ValidationException(PAYMENT_ID_INVALID);
			}
		}
		// A non-null merchant reference must have 1 to 100 characters: 100 passes, while 101
		// characters or an empty string throws MERCHANT_REFERENCE_INVALID.
		if (payment.merchantReference()!=null && (payment.merchantReference().isEmpty() || payment.merchantReference().length()>100)) {
			throw new ValidationException(MERCHANT_REFERENCE_INVALID);
		}
	}

	/**
	 * Both overloads delegate to doPreAuthorisation, so the API request and delegate types are
	 * used there as the core ones.
	 */
	@Override
	public void preAuthorisation(ExternalTerminal terminal,
			PreAuthorisationRequest request,
			TokenServiceDelegate delegate) {
		doPreAuthorisation(terminal, request, delegate);
	}

	@Override
	public void preAuthorisation(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.PreAuthorisationRequest request,
								 TokenDelegate delegate) {
		doPreAuthorisation(terminal, request, delegate);
	}

	/**
	 * Unlike the payment paths, there is no amount check, no input validation and no paymentActive
	 * claim. Nothing is caught, so setup exceptions reach the caller, and the shared flag goes to
	 * startStateMachine for cloud terminals as well.
	 */
	public void doPreAuthorisation(ExternalTerminal terminal,
								 eu.elnerex.mapi.core.api.request.PreAuthorisationRequest request,
								 TokenDelegate delegate) {
		ElkLogger.instance().log(LogRequest.builder().transaction_type("pre authorisation")
				.protocol(terminal.terminalType().toString()).transaction_status(LogStatus.INITIATED).type(LogType.TRANSACTION).build());

		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

		// Cloud terminals hand the connection manager the raw delegate, as in the newer sale path.
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		// The token flow receives the delegate directly, not wrapped with the executor as the
		// payment delegates are.
		PreAuthorisationStateMachine stateMachine = new PreAuthorisationStateMachine.Builder().initialiseAsTokenFlow(delegate)
				.opiCommunicationDelegate(communicationDelegate)
				.workstationId(Workstation.id(terminal.workstationId()))
				.logger(stateMachineManager.createLogger()).xmlMapper()
				.preAuthorisationRequest(request)
				.languageCode(terminal.languageCode())
				.terminal(terminal).build();
		stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	@Override
	public void financialAdvice(ExternalTerminal terminal,
			FinancialAdviceRequest request,
			TokenServiceDelegate delegate) {
		doFinancialAdvice(terminal, request, delegate);
	}

	@Override
	public void financialAdvice(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.FinancialAdviceRequest request,
								TokenDelegate delegate) {
		doFinancialAdvice(terminal, request, delegate);
	}

	/**
	 * Same setup as doPreAuthorisation but with the card financial advice machine, with the same
	 * lack of a flag claim and of exception handling.
	 */
	public void doFinancialAdvice(ExternalTerminal terminal,
								eu.elnerex.mapi.core.api.request.FinancialAdviceRequest request,
								TokenDelegate delegate) {
		ElkLogger.instance().log(LogRequest.builder().transaction_type("financial advice")
				.protocol(terminal.terminalType().toString()).transaction_status(LogStatus.INITIATED).type(LogType.TRANSACTION).build());

		final ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

		OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		CardFinancialAdviceStateMachine stateMachine = new CardFinancialAdviceStateMachine.Builder().initialiseAsTokenFlow(delegate)
				.opiCommunicationDelegate(communicationDelegate)
				.workstationId(Workstation.id(terminal.workstationId()))
				.logger(stateMachineManager.createLogger()).xmlMapper()
				.financialAdviceRequest(request)
				.languageCode(terminal.languageCode())
				.terminal(terminal).build();
		stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	/**
	 * Starts a reservation when the payment has a valid amount.
	 *
	 * @param terminal an ExternalTerminal object indicating which OPI channel has to be addressed, and in which WorkstationID.
	 * @param payment the payment request that contains all the relevant data about the payment
	 * @param delegate the callback when the action is done
	 */
	@Override
	public void reservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
							eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
		// Rejects with AMOUNT_REQUIRED when checkAmountNotNullAndPositive returns true, before any
		// log record is written; no LOCAL or cloud flag check is made here.
		if (payment.checkAmountNotNullAndPositive()) {
			delegate.onError(new Error(AMOUNT_REQUIRED));
		} else {
			doReservation(terminal, payment, delegate);
		}
	}

	/**
	 * Starts a reservation.
	 *
	 * @param terminal an ExternalTerminal object indicating which OPI channel has to be addressed, and in which WorkstationID.
	 * @param payment the payment request that contains all the relevant data about the payment
	 * @param delegate the callback when the action is done
	 */
	@Deprecated
	private void doReservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
							   eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
		ElkLogger.instance().log(LogRequest.builder().transaction_type("reservation")
				.protocol(terminal.terminalType().toString()).transaction_status(LogStatus.INITIATED).type(LogType.TRANSACTION).build());
		// The compareAndSet result is ignored, so afterwards paymentActive is true whether or not
		// another flow already held it, and the reservation goes on in both cases.
		stateMachineManager.paymentActive().compareAndSet(false, true);
		// No CancelOngoingActionOnError is added, so communication errors reach only the delegate
		// and leave paymentActive and the stored connection as they are.
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate);
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		// On this deprecated path the manager always creates the communication delegate, even for
		// cloud terminals.
		OpiCommunicationDelegate communicationDelegate = opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		ReservationStateMachine reservationStateMachine = new ReservationStateMachine.Builder()
				.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
				.opiCommunicationDelegate(communicationDelegate)
				.workstationId(Workstation.id(terminal.workstationId()))
				.logger(stateMachineManager.createLogger()).xmlMapper().languageCode(terminal.languageCode()).terminal(terminal).build();
		// The shared flag is passed here for cloud terminals too.
		stateMachineManager.startStateMachine(executorService, reservationStateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	@Override
	public void reservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
							eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
		if (payment.checkAmountNotNullAndPositive()) {
			delegate.onError(new Error(AMOUNT_REQUIRED));
		} else {
			doReservation(terminal, payment, delegate);
		}
	}

	/**
	 * Same as the deprecated reservation, except that a cloud terminal may use its own
	 * communication delegate and hands the raw delegate to the connection manager.
	 */
	private void doReservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
							   eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
		ElkLogger.instance().log(LogRequest.builder().transaction_type("reservation")
				.protocol(terminal.terminalType().toString()).transaction_status(LogStatus.INITIATED).type(LogType.TRANSACTION).build());
		stateMachineManager.paymentActive().compareAndSet(false, true);
		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate);
		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		OpiCommunicationDelegate communicationDelegate = (TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null) ? terminal.communicationDelegate() :
				opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		ReservationStateMachine reservationStateMachine = new ReservationStateMachine.Builder()
				.initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
				.opiCommunicationDelegate(communicationDelegate)
				.workstationId(Workstation.id(terminal.workstationId()))
				.logger(stateMachineManager.createLogger()).xmlMapper().languageCode(terminal.languageCode()).terminal(terminal).build();
		stateMachineManager.startStateMachine(executorService, reservationStateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	/**
	 * Flexo runs as an administration flow. Like pre-authorisation it does not claim paymentActive
	 * and does not catch setup exceptions, and cloud terminals get no separate connection
	 * handling.
	 */
	private void returnFlexo(ExternalTerminal terminal, final TerminalDelegate delegate) {
		ElkLogger.instance().log(LogRequest.builder().transaction_type("flexo")
				.protocol(terminal.terminalType().toString()).transaction_status(LogStatus.INITIATED).type(LogType.TRANSACTION).build());

		ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate, new CancelOngoingActionOnError(stateMachineManager.paymentActive()));

		final OpiConnectionManager opiConnectionManager = connectionManager
				.getConnectionManager(errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
		OpiCommunicationDelegate communicationDelegate = opiConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

		stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

		FlexoStateMachine stateMachine = new FlexoStateMachine.Builder()
																	.initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
																	.opiCommunicationDelegate(communicationDelegate)
																	.workstationId(Workstation.id(terminal.workstationId()))
																	.logger(stateMachineManager.createLogger())
																	.xmlMapper()
																	.languageCode(terminal.languageCode())
																	.terminal(terminal)
																	.build();
		// paymentActive is passed here even though this method never claimed it.
		stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate, stateMachineManager.paymentActive());
	}

	/**
	 * Shuts the executor down when this instance is finalised; by the ExecutorService contract,
	 * tasks already submitted still run.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		executorService.shutdown();
	}

	/**
	 * Error hook added to the multicasters above. Any error resets the flag it was given and
	 * clears the shared ongoing connection information.
	 */
	class CancelOngoingActionOnError implements ErrorDelegate {

		/**
		 * The flag this hook resets: paymentActive for the flows and abortActive for the
		 * same-connection abort.
		 */
		private final AtomicBoolean actionFlag;

		CancelOngoingActionOnError(AtomicBoolean actionFlag) {
			this.actionFlag = actionFlag;
		}

		@Override
		public void onError(MAPIError mapiError) {
			// Runs for every error code; both resets happen unconditionally.
			actionFlag.set(false);
			stateMachineManager.ongoingConnectionInfo(null);
			// the state machine is not informed here
		}
	}
}
