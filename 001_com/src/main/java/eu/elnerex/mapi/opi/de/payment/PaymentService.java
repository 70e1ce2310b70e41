/*
 * Starts payment, card-read, payment-after-card-read and abort flows against an external terminal.
 * Each flow runs on its own named background thread, which drives a state machine built from the
 * terminal's cached client. Three static volatile flags, shared by every instance, decide which
 * flows may start: paymentActive for a primary payment, paymentAfterCardActive for a payment after
 * a card read, and abortActive for an abort. Each flow entry point logs an INITIATED record and
 * checks the flags, reporting a rejection to the delegate on the caller thread, or it sets its
 * flag, starts the thread and returns at once; the thread clears the flag when the state machine
 * call returns. Only initiatePayment stores its machine where cancelOngoingPayment can stop it.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.machine.AbortStateMachine;
import eu.elnerex.mapi.opi.de.payment.machine.PaymentStateMachine;

import net.jcip.annotations.NotThreadSafe;
import org.apache.commons.lang3.StringUtils;

@NotThreadSafe
public class PaymentService extends BaseService implements OpiPaymentApi {

    /**
     * Static, so it is shared by the singleton and by instances built with custom factories. It is
     * set to true on the caller thread before a payment thread starts, and set to false by that
     * thread after startPayment returns or by cancelOngoingPayment.
     */
    private static volatile boolean paymentActive;

    /**
     * Set by paymentAfterCardRead and cleared when directlyStartPayment returns, and also when any
     * abort thread finishes.
     */
    private static volatile boolean paymentAfterCardActive;

    /**
     * True while an abort thread runs; both abort overloads set it before starting the thread and
     * clear it after the abort call returns.
     */
    private static volatile boolean abortActive;

    /**
     * Created on the first call to instance() with the no-arg constructor.
     */
    private static PaymentService instance;

    /**
     * Each flow asks it for a cached client per terminal through forTerminalCached(terminal,
     * socketFactory) before building its state machine.
     */
    private final OpiServiceFactory opiServiceFactory;

    /**
     * The only machine cancelOngoingPayment can stop; initiatePayment writes it before its thread
     * starts and payment resets it to null.
     */
    private volatile PaymentStateMachine paymentStateMachine;

    /**
     * Uses the shared XmlSerializer and an OpiServiceFactoryImpl built without a client factory
     * argument.
     */
    public PaymentService() {
        super(XmlSerializer.instance());
        opiServiceFactory = new OpiServiceFactoryImpl();
    }

    /**
     * The same terminalClientFactory is passed both to BaseService and to the
     * OpiServiceFactoryImpl.
     */
    public PaymentService(final SocketFactory socketFactory, final TerminalClientFactory terminalClientFactory) {
        super(XmlSerializer.instance(), socketFactory, terminalClientFactory);
        opiServiceFactory = new OpiServiceFactoryImpl(terminalClientFactory);
    }

    /**
     * Later calls return the object created on the first call.
     */
    public static PaymentService instance() {
        if (instance == null) {
            instance = new PaymentService();
        }
        return instance;
    }

    /**
     * @see OpiPaymentApi#payment(ExternalTerminal, Payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate)
     */
    @Override
    public void payment(final ExternalTerminal terminal, final Payment payment, final eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate paymentDelegate) {
        // Uses the card circuit and socket mode carried by the request itself.
        payment(terminal, payment, payment.cardCircuit(), paymentDelegate, payment.socketMode());
    }

    /**
     * @see OpiPaymentApi#payment(ExternalTerminal, eu.elnerex.mapi.core.payment.Payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate)
     */
    @Override
    public void payment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment,
                        final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        // Goes to initiatePayment rather than payment, so this overload stores its machine for
        // cancelOngoingPayment and skips the amount check for SALE payments.
        initiatePayment(terminal, payment, payment.cardCircuit(), paymentDelegate, payment.socketMode());
    }

    /**
     * @see OpiPaymentApi#abortOnNewConnection(ExternalTerminal, PaymentAdministrationDelegate)
     */
    @Override
    public void abortOnNewConnection(final ExternalTerminal terminal, final PaymentAdministrationDelegate paymentAdministrationDelegate) {
        // Delegates to abort with no handling of its own, so it is logged as "abort on same
        // connection".
        abort(terminal, paymentAdministrationDelegate);
    }

    /**
     * @see OpiPaymentApi#abortOnNewConnection(ExternalTerminal, TerminalDelegate)
     */
    @Override
    public void abortOnNewConnection(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        abort(terminal, terminalDelegate);
    }

    /**
     * @see OpiPaymentApi#payment(ExternalTerminal, eu.elnerex.mapi.core.payment.Payment, PaymentDelegate, SocketMode)
     */
    @Override
    public void payment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment,
                        final PaymentDelegate paymentDelegate, final SocketMode socketMode) {
        // Passes no card circuit and keeps the caller's socket mode.
        payment(terminal, payment, null, paymentDelegate, socketMode);
    }

    @Override
    public void payment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment, final PaymentDelegate paymentDelegate) {
        // Defaults to no card circuit and single-socket mode.
        payment(terminal, payment, (CardCircuit) null, paymentDelegate, SocketMode.SINGLE_SOCKET);
    }

    /**
     * @see OpiPaymentApi#payment(ExternalTerminal, eu.elnerex.mapi.core.payment.Payment, CardCircuit, PaymentDelegate)
     */
    @Override
    public void payment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment, final CardCircuit cardCircuit,
                        final PaymentDelegate paymentDelegate) {
        // Keeps the given card circuit and defaults to single-socket mode.
        payment(terminal, payment, cardCircuit, paymentDelegate, SocketMode.SINGLE_SOCKET);
    }

    /**
     * @see OpiPaymentApi#payment(ExternalTerminal, eu.elnerex.mapi.core.payment.Payment, CardCircuit, PaymentDelegate, SocketMode)
     */
    @Override
    public void payment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment, final CardCircuit cardCircuit,
                        final PaymentDelegate paymentDelegate, final SocketMode socketMode) {

        // Logged before any check, so rejected requests also leave an INITIATED record. The type
        // name is split on underscores and joined with spaces; split drops empty tokens, so a type
        // printing as "A__B" is logged as "A B".
        ElkLogger.instance()
                .log(LogRequest.builder()
                        .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                        .protocol(terminal.terminalType().toString())
                        .transaction_status(LogStatus.INITIATED)
                        .type(LogType.TRANSACTION)
                        .build());

        // a Payment is active and the terminal is accessed locally
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            // The busy check applies only to LOCAL terminals; for any other access mode a new
            // payment thread starts even while paymentActive is true.
            primaryFlowAlreadyHappening(paymentDelegate);
        }
        // amount validation
        else if (payment.checkAmountNotNullAndPositive()) {
            // Raised when checkAmountNotNullAndPositive returns true, for every payment type; no
            // thread is started and no flag changes.
            paymentDelegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
        }
        // allow the flow to start
        else {
            // A machine kept by an earlier initiatePayment does not belong to this flow.
            paymentStateMachine = null;
            // Set on the caller thread before the thread starts, so a second local call arriving
            // at once is rejected.
            paymentActive = true;

            final Thread paymentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built inside the thread and kept only in this local, so cancelOngoingPayment
                    // finds the field null and leaves this flow running.
                    final PaymentStateMachine paymentStateMachine
                            = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
                    // paymentActive is cleared only after startPayment returns, so the whole
                    // terminal exchange counts as an active payment.
                    paymentStateMachine.startPayment(payment, cardCircuit, paymentDelegate, socketMode);
                    paymentActive = false;
                }
            });

            paymentThread.setName("[Thread: Payment]");
            paymentThread.start();
        }
    }

    /**
     * Acts only when paymentActive is true and a machine was stored by initiatePayment; otherwise
     * it does nothing. The payment thread still clears the flag itself once startPayment returns.
     */
    public void cancelOngoingPayment() {
        if (paymentActive) {
            if (paymentStateMachine != null) {
                paymentStateMachine.stopPayment();
                paymentActive = false;
            }
        }
    }

    public void initiatePayment(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.Payment payment, final CardCircuit cardCircuit,
                                final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate, final SocketMode socketMode) {

        ElkLogger.instance()
                .log(LogRequest.builder()
                        .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                        .protocol(terminal.terminalType().toString())
                        .transaction_status(LogStatus.INITIATED)
                        .type(LogType.TRANSACTION)
                        .build());

        // a Payment is active and the terminal is accessed locally
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(paymentDelegate);
        }
        // amount validation and the payment is not of type SALE
        else if (!eu.elnerex.mapi.core.payment.Payment.Type.SALE.equals(payment.type()) && payment.checkAmountNotNullAndPositive()) {
            // Only non-SALE payments are checked here, so a SALE proceeds whatever
            // checkAmountNotNullAndPositive returns.
            paymentDelegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
        }
        // allow the flow to start
        else {
            // Stored before the thread starts, so cancelOngoingPayment reaches this machine.
            final PaymentStateMachine startedMachine
                    = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
            paymentStateMachine = startedMachine;
            paymentActive = true;
            final Thread paymentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses the captured startedMachine, not the field, so a later call that
                    // replaces the field does not change which machine this thread drives.
                    startedMachine.startPayment(payment, cardCircuit, paymentDelegate, socketMode);
                    paymentActive = false;
                }
            });
            paymentThread.setName("[Thread: Payment]");
            paymentThread.start();
        }
    }

    /**
     * Checks and sets no flag, so a card read can start while a payment or abort runs. The machine
     * is built on the caller thread and readCard runs on the new thread.
     */
    public void cardRead(final ExternalTerminal terminal, final eu.elnerex.mapi.core.payment.CardReadDelegate cardReadDelegate, CardReadRequest cardReadRequest) {
        ElkLogger.instance()
                .log(LogRequest.builder()
                        .terminal_action_type("card read")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());

        CardReadStateMachine cardReadStateMachine = new CardReadStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory),
                terminal, cardReadRequest);
        final Thread paymentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                cardReadStateMachine.readCard(cardReadDelegate);
            }
        });
        paymentThread.setName("[Thread: Card Read]");
        paymentThread.start();
    }

    public void paymentAfterCardRead(final ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
                                     eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        ElkLogger.instance()
                .log(LogRequest.builder()
                        .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                        .protocol(terminal.terminalType().toString())
                        .transaction_status(LogStatus.INITIATED)
                        .type(LogType.TRANSACTION)
                        .build());
        // The busy check is skipped when the terminal has a communication delegate. Otherwise the
        // call is rejected while either a payment after card read or a primary payment is active.
        if (terminal.communicationDelegate() == null && (paymentAfterCardActive || paymentActive)) {
            primaryFlowAlreadyHappening(paymentDelegate);
        } else {
            // Only this flag is set, and paymentActive stays false. While this flow alone runs,
            // abort with a PaymentAdministrationDelegate, or abort on a LOCAL terminal, reports
            // NOT_A_FLOW_HAPPENING.
            paymentAfterCardActive = true;
            final PaymentStateMachine paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
            final Thread paymentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    paymentStateMachine.directlyStartPayment(payment, paymentDelegate);
                    paymentAfterCardActive = false;
                }
            });
            paymentThread.setName("[Thread: Payment After CardRead]");
            paymentThread.start();
        }
    }

    /**
     * @see OpiPaymentApi#abort(ExternalTerminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate)
     */
    @Override
    public void abort(final ExternalTerminal terminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate paymentAdministrationDelegate) {
        // Both abort overloads log as "abort on same connection", including when reached through
        // abortOnNewConnection.
        ElkLogger.instance()
                .log(LogRequest.builder()
                        .terminal_action_type("abort on same connection")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());
        // Set before the checks, so it is set even when the abort is rejected.
        ElkLogger.instance().setAbortByMerchant(true);

        // no payment active
        if (!paymentActive) {
            // This overload checks the flags for every terminal, whatever its access mode.
            notAFlowHappening(paymentAdministrationDelegate);
        }
        // secondary flow already active
        else if (abortActive) {
            secondaryFlowAlreadyHappening(paymentAdministrationDelegate);
        }
        // allow the flow to start
        else {
            abortActive = true;
            final AbortStateMachine abortStateMachine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
            final Thread abortThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    abortStateMachine.abort(paymentAdministrationDelegate);
                    abortActive = false;
                    // Also ends a payment-after-card-read flow's busy state; paymentActive is left
                    // for the payment thread to clear.
                    paymentAfterCardActive = false;
                }
            });
            abortThread.setName("[Thread: Abort]");
            abortThread.start();
        }
    }

    /**
     * @see OpiPaymentApi#abort(ExternalTerminal, eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate)
     */
    @Override
    public void abort(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        ElkLogger.instance()
                .log(LogRequest.builder()
                        .terminal_action_type("abort on same connection")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_status(LogStatus.INITIATED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());
        ElkLogger.instance().setAbortByMerchant(true);

        // no payment active and the terminal is accessed locally
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && !paymentActive) {
            notAFlowHappening(terminalDelegate);
        }
        // secondary flow already active and the terminal is accessed locally
        else if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && abortActive) {
            secondaryFlowAlreadyHappening(terminalDelegate);
        }
        // allow the flow to start
        else {
            abortActive = true;
            final AbortStateMachine abortStateMachine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
            final Thread abortThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    abortStateMachine.abort(terminalDelegate);
                    abortActive = false;
                    paymentAfterCardActive = false;
                }
            });
            abortThread.setName("[Thread: Abort]");
            abortThread.start();
        }
    }

    /**
     * Reports the error twice, once as the bare MAPIError and once wrapped in an Error, so both
     * onError overloads of the delegate receive it.
     */
    private void notAFlowHappening(final TerminalDelegate terminalDelegate) {
        terminalDelegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
        terminalDelegate.onError(new Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    private void notAFlowHappening(final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        paymentDelegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
        paymentDelegate.onError(new Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    /**
     * The rejection every payment entry point sends when a flow is already running, using the same
     * two-call pattern.
     */
    private void primaryFlowAlreadyHappening(final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        paymentDelegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
        paymentDelegate.onError(new Error(MAPIError.FLOW_ALREADY_HAPPENING));
    }

    /**
     * Sent when an abort is requested while abortActive is true.
     */
    private void secondaryFlowAlreadyHappening(final TerminalDelegate terminalDelegate) {
        terminalDelegate.onError(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING);
        terminalDelegate.onError(new Error(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING));
    }
}
