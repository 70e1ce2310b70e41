/*
 * Administers OPI DE payment terminals. Each public entry point hands off to a private helper
 * that, in most cases, logs an INITIATED terminal action through ElkLogger. The helper then builds
 * a single-use state machine from the shared XML serializer and a per-terminal service from the
 * OPI service factory, and passes the machine's call with a name to the inherited run. Outcomes
 * reach the caller only through the delegate handed in, and several overloads taking different
 * delegate types funnel into the same helpers. Payment recovery chains two flows through a proxy
 * delegate: it repeats the last payment result, checks its request id, then fetches the last
 * ticket and decides what the caller finally receives. A Mifare UID read reuses the card-read
 * machine and adapts its callbacks to a token delegate.
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.opi.api.administration.OpiAdministrationApi;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.CardReadStateMachine;
import eu.elnerex.mapi.opi.de.payment.PaymentService;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.callTMS.CallTMSStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.checkPassword.CheckPasswordStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo.ElmeVersionInfoStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.FactoryResetStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.ResetToFactorySettingsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.initialisation.InitialisationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications.OAMServerApplicationsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.repeat.RepeatLastPaymentStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem.RetrieveTerminalMenuItemStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.serviceMenu.ServiceMenuStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.startup.StartUpStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.CardReaderStatusStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.StatusStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.terminalOperation.TerminalOperationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.ticket.RetrieveLastTicketStateMachine;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static eu.elnerex.mapi.core.MAPIError.REQUEST_ID_NOT_EQUAL;
import static eu.elnerex.mapi.core.util.LogStatus.COMPLETED;
import static eu.elnerex.mapi.core.util.LogStatus.INITIATED;
import static eu.elnerex.mapi.core.util.LogType.TERMINAL_ACTION;
import static org.apache.commons.lang3.StringUtils.join;
import static org.apache.commons.lang3.StringUtils.splitByCharacterTypeCamelCase;

/**
 * OPI DE payment administration service.
 */
public class PaymentAdministrationService extends BaseService implements OpiDEApi, OpiAdministrationApi {

    /**
     * Produces the per-terminal service each state machine talks through. It is fixed at
     * construction: a default OpiServiceFactoryImpl, or the one given to the package-private
     * constructor.
     */
    private final OpiServiceFactory opiServiceFactory;
    /**
     * Shared instance returned by instance(); objects built directly with a constructor are
     * separate and are never stored here.
     */
    private static PaymentAdministrationService instance;

    /**
     * Default constructor.
     */
    public PaymentAdministrationService() {
        // The serializer is held by the superclass. The inherited serializer and socketFactory
        // fields are what every helper below passes to its state machine.
        super(XmlSerializer.instance());
        this.opiServiceFactory = new OpiServiceFactoryImpl();
    }

    /**
     * A classic singleton instance method.
     *
     * @return service instance
     */
    public static PaymentAdministrationService instance() {
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }

        return instance;
    }

    /**
     * Package-private constructor with injectable factories.
     *
     * @param factory                 socket factory
     * @param opiServiceFactory       OPI services factory
     * @param terminalClientfactory   terminal client factory
     */
    PaymentAdministrationService(final SocketFactory factory,
                                 final OpiServiceFactory opiServiceFactory,
                                 final TerminalClientFactory terminalClientfactory) {
        // Lets callers choose the socket, OPI service and terminal client factories instead of the
        // defaults used by the public constructor.
        super(XmlSerializer.instance(), factory, terminalClientfactory);
        this.opiServiceFactory = opiServiceFactory;
    }

    @Override
    public void status(final ExternalTerminal terminal, TerminalDelegate delegate) {
        returnStatus(terminal, delegate);
    }

    @Override
    public void callTMS(final ExternalTerminal terminal, TerminalDelegate delegate, String url) {
        // The url is not used here; it is handed on to the CallTMS state machine.
        returnCallTMS(terminal, delegate, url);
    }

    @Override
    public void checkPassword(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnCheckPassword(terminal, delegate);
    }

    @Override
    public void factoryReset(final ExternalTerminal terminal, TerminalDelegate delegate) {
        // Runs the FactoryResetStateMachine flow, whose helper is marked deprecated;
        // resetToFactorySettings below uses ResetToFactorySettingsStateMachine instead.
        returnFactoryReset(terminal, delegate);
    }

    @Override
    public void resetToFactorySettings(final ExternalTerminal terminal, TerminalDelegate delegate) {
        returnResetToFactorySettings(terminal, delegate);
    }

    @Override
    public void terminalOperation(final ExternalTerminal terminal, final TerminalDelegate delegate, final TerminalOperationType type) {
        // Converts by name: the string form of the TerminalOperationType must be the name of a
        // RequestType value, so the two types have to stay aligned when either gains a member.
        doTerminalOperation(terminal, delegate, RequestType.valueOf(type.toString()));
    }

    @Override
    public void terminalCommand(ExternalTerminal terminal, TerminalDelegate delegate, TerminalCommandRequest terminalCommandRequest, Agent agent) {
        // The agent decides both the log label and the name the work is run under; see
        // doOnlineAgent.
        doOnlineAgent(terminal, delegate, terminalCommandRequest, agent);
    }

    @Override
    public void repeatLastMessage(final ExternalTerminal terminal, TerminalDelegate delegate) {
        returnLastMessage(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(final ExternalTerminal terminal, TerminalDelegate delegate) {
        // Reprint and retrieve share one helper, so both run the same
        // RetrieveLastTicketStateMachine flow.
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void retrieveLastTicket(final ExternalTerminal terminal, TerminalDelegate delegate) {
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void repeatLastMessage(final ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // These administration-delegate overloads pass their delegate to helpers that take a
        // TerminalDelegate, so those delegate types are TerminalDelegate subtypes and get the same
        // behaviour.
        returnLastMessage(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(final ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void status(final ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        returnStatus(terminal, delegate);
    }

    @Override
    public void repeatLastPaymentResult(final ExternalTerminal terminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        // Repeating the last payment result uses the same repeat-last-message flow as
        // repeatLastMessage.
        returnLastMessage(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(final ExternalTerminal terminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void startup(final ExternalTerminal terminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        doStartup(terminal, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        doStartup(terminal, delegate);
    }

    @Override
    public void status(final ExternalTerminal terminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnStatus(terminal, delegate);
    }

    @Override
    public void reconciliationWithClosure(final ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // Closure variant: withClosure true makes the helper log the action as period closing.
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate delegate) {
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Period closing and reconciliation with closure are the same request here; both pass
        // withClosure true.
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Without closure the reconciliation runs as a transaction overview and is logged under
        // that label.
        doReconciliation(terminal, delegate, false);
    }

    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Reprinting the period-closing ticket is a plain terminal operation with a fixed
        // RequestType, not a reconciliation.
        doTerminalOperation(terminal, delegate, RequestType.TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        doInitialise(terminal, delegate);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, TerminalDelegate delegate) {
        doInitialise(terminal, delegate);
    }

    @Override
    public void recoverPayment(final ExternalTerminal terminal,
                               final String paymentRequestId,
                               final TerminalDelegate terminalDelegate) {

        // When cutting the previous connection succeeds, the ongoing payment held by the
        // PaymentService singleton is cancelled first. Recovery is then deferred by 1000 ms, so it
        // starts only after the cancellation call has returned.
        if (terminal.cutPreviousConnection()) {
            PaymentService.instance().cancelOngoingPayment();

            // A fresh Timer per recovery; its task runs once on the Timer's own background thread,
            // so recoverPayment returns before the recovery begins.
            final Timer recoveryTimer = new Timer();
            recoveryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the Timer from inside its only task lets its background thread
                    // end after this run; otherwise the non-daemon Timer thread would stay alive.
                    recoveryTimer.cancel();
                    doRecoverPayment(terminal, paymentRequestId, terminalDelegate);
                }
            }, 1000);

        } else {
            // No previous connection was cut, so recovery starts at once with no delay.
            doRecoverPayment(terminal, paymentRequestId, terminalDelegate);
        }
    }

    @Override
    public void readMifareUID(final ExternalTerminal terminal, TokenDelegate delegate) {
        returnMifareUID(terminal, delegate);
    }

    @Override
    public void cardReaderStatus(final ExternalTerminal terminal, final CardReaderStatusDelegate delegate) {
        // Logged with the action type card reader status before the machine is created.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card reader status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // Like the other helpers except the Mifare UID read, this machine gets its service from
        // forTerminal, not forTerminalCached.
        final CardReaderStatusStateMachine machine = new CardReaderStatusStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        // The machine's call and the name CardReaderStatus go to the inherited run; the result
        // arrives through the delegate, not as a return value.
        run(new Runnable() {
            @Override
            public void run() {
                machine.cardReaderStatus(delegate);
            }
        }, "CardReaderStatus");
    }

    @Override
    public void startServiceMenu(final ExternalTerminal terminal, TerminalDelegate delegate) {
        returnStartServiceMenu(terminal, delegate);
    }

    @Override
    public void oamServerApplications(final ExternalTerminal terminal, TerminalDelegate delegate) {
        returnOAMServerApplications(terminal, delegate);
    }

    @Override
    public void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnElmeVersionInfo(terminal, delegate);
    }

    @Override
    public void retrieveTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate delegate, String menuItemPath) {
        returnTerminalMenuItem(terminal, delegate, menuItemPath);
    }

    /**
     * Reads only the contactless interface with the UID flag set, and reports through a
     * TokenDelegate by wrapping it in a CardReadDelegate adapter.
     */
    private void returnMifareUID(final ExternalTerminal terminal, final TokenDelegate tokenDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("read mifare uid")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // Chip and magnetic stripe are switched off, so only a contactless card is read, and
        // readMifareUID asks for its UID.
        CardReadRequest request = CardReadRequest.builder()
                .chip(false)
                .contactless(true)
                .magneticStripe(false)
                .readMifareUID(true)
                .build();

        // This is the only machine in this class built on the cached per-terminal service from
        // forTerminalCached.
        final CardReadStateMachine machine = new CardReadStateMachine(
                serializer,
                opiServiceFactory.forTerminalCached(terminal, socketFactory),
                terminal,
                request
        );
        run(new Runnable() {
            @Override
            public void run() {
                // The adapter is created per call, so each read gets its own wrapper around the
                // caller's token delegate.
                machine.readCard(proxyReadMifareUIDDelegate(tokenDelegate));
            }
        }, "Read Mifare UID");
    }

    /**
     * Maps card-read outcomes onto the token delegate. Success and failure both become a
     * TokenResult carrying only the result state, and failure is turned into a
     * READ_MIFARE_UID_FAILED error. Errors and UIDs pass through unchanged.
     */
    private CardReadDelegate proxyReadMifareUIDDelegate(final TokenDelegate tokenDelegate) {
        return new CardReadDelegate() {
            @Override
            public void onSuccess(CardReadResult result) {
                // Only the state of the card-read result is copied; any other data in the
                // CardReadResult is not forwarded on success.
                TokenResult tr = TokenResult.builder().state(result.state()).build();
                tokenDelegate.onTokenSuccess(tr);
            }

            @Override
            public void onFailure(ResultState state) {
                // A failed read is not reported as success: its state is wrapped in a TokenResult
                // and delivered through onError with READ_MIFARE_UID_FAILED.
                TokenResult tr = TokenResult.builder().state(state).build();
                tokenDelegate.onError(new Error(MAPIError.READ_MIFARE_UID_FAILED, tr));
            }

            @Override
            public void onError(final Error error) {
                tokenDelegate.onError(error);
            }

            @Override
            public void cardUID(final String uid) {
                // The UID reaches the caller only through this callback, never inside the
                // TokenResult.
                tokenDelegate.cardUID(uid);
            }
        };
    }

    /**
     * Both startup overloads end here: log INITIATED, build the machine for this terminal, then
     * run it under the name Startup.
     */
    private void doStartup(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final StartUpStateMachine machine = new StartUpStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.startup(delegate);
            }
        }, "Startup");
    }

    private void doReconciliation(final ExternalTerminal terminal, final TerminalDelegate delegate, final boolean withClosure) {
        // Chooses the log label from the flag: true gives period closing, false gives transaction
        // overview.
        final String action = withClosure ? "period closing" : "transaction overview";

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(action)
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // The flag is forwarded to the machine, and that is what separates a closing from an
        // overview.
        final ReconciliationStateMachine machine = new ReconciliationStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                withClosure,
                terminal
        );
        // Both variants run under the name ReconciliationWithClosure, whatever the flag.
        run(new Runnable() {
            @Override
            public void run() {
                machine.reconciliate(delegate);
            }
        }, "ReconciliationWithClosure");
    }

    private void doInitialise(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("initialise")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // Both initialisation overloads end here; the machine's initialize call reports back
        // through the delegate.
        final InitialisationStateMachine machine = new InitialisationStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.initialize(delegate);
            }
        }, "Initialisation");
    }

    /**
     * Serves reprintLastTicket, retrieveLastTicket and the second step of payment recovery, where
     * the recovery proxy is passed in as the delegate.
     */
    private void returnLastTicket(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final RetrieveLastTicketStateMachine machine = new RetrieveLastTicketStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.retrieveLastTicket(delegate);
            }
        }, "RetrieveLastTicket");
    }

    /**
     * Also the first step of payment recovery: doRecoverPayment calls it with a proxy delegate, so
     * the machine's success then goes to the proxy rather than to the caller.
     */
    private void returnLastMessage(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final RepeatLastPaymentStateMachine machine = new RepeatLastPaymentStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.repeatLastPayment(delegate);
            }
        }, "RepeatLastPaymentResult");
    }

    /**
     * Serves all three status overloads, whichever delegate type they take.
     */
    private void returnStatus(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final StatusStateMachine machine = new StatusStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        // Runs under the name LogStatus, while the log entry uses the action type status.
        run(new Runnable() {
            @Override
            public void run() {
                machine.status(delegate);
            }
        }, "LogStatus");
    }

    /**
     * Marked deprecated, yet still reached through the public factoryReset method.
     */
    @Deprecated
    private void returnFactoryReset(final ExternalTerminal terminal, final TerminalDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("factory reset")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final FactoryResetStateMachine machine = new FactoryResetStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.factoryReset(delegate);
            }
        }, "FactoryReset");
    }

    /**
     * Builds ResetToFactorySettingsStateMachine, but calls the same factoryReset method and uses
     * the same run name as the deprecated helper above.
     */
    private void returnResetToFactorySettings(final ExternalTerminal terminal, final TerminalDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("reset to factory settings")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final ResetToFactorySettingsStateMachine machine = new ResetToFactorySettingsStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.factoryReset(delegate);
            }
        }, "FactoryReset");
    }

    /**
     * Handles every TerminalOperationType request and the period-closing ticket reprint; the
     * RequestType picks the operation the machine performs.
     */
    private void doTerminalOperation(final ExternalTerminal terminal, final TerminalDelegate delegate, final RequestType type) {
        // The log label is the RequestType value split at case changes and joined with spaces; for
        // example, a value of ticketReprint would be logged as ticket Reprint.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(join(splitByCharacterTypeCamelCase(type.value()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final TerminalOperationStateMachine machine = new TerminalOperationStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal,
                type
        );
        // Runs under the RequestType's string form, not under the spaced log label.
        run(new Runnable() {
            @Override
            public void run() {
                machine.terminalOperation(delegate);
            }
        }, type.toString());
    }

    /**
     * Sends a terminal command on behalf of an agent; both the request and the agent go to the
     * machine.
     */
    private void doOnlineAgent(final ExternalTerminal terminal, final TerminalDelegate delegate, final TerminalCommandRequest request, final Agent agent) {
        // Same label rule as doTerminalOperation, applied to the agent description, which also
        // becomes the run name below.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(join(splitByCharacterTypeCamelCase(agent.description()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final TerminalCommandStateMachine machine = new TerminalCommandStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal,
                request,
                agent
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.onlineAgent(delegate);
            }
        }, agent.description());
    }

    @Override
    public void terminalAdministrationOperation(final ExternalTerminal terminal,
                                                final TerminalDelegate delegate,
                                                TerminalAdministrationOperationType type) {
        doTerminalAdministrationOperation(terminal, delegate, type);
    }

    /**
     * Shares TerminalOperationStateMachine with doTerminalOperation, but builds it from a
     * TerminalAdministrationOperationType instead of a RequestType.
     */
    private void doTerminalAdministrationOperation(final ExternalTerminal terminal,
                                                   final TerminalDelegate delegate,
                                                   final TerminalAdministrationOperationType type) {

        // The label is type.description() split at case changes; the same description, unsplit, is
        // the run name.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(join(splitByCharacterTypeCamelCase(type.description()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final TerminalOperationStateMachine machine = new TerminalOperationStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal,
                type
        );

        run(new Runnable() {
            @Override
            public void run() {
                machine.terminalOperation(delegate);
            }
        }, type.description());
    }

    private void returnCallTMS(final ExternalTerminal terminal, final TerminalDelegate delegate, final String url) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("call tms")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // The url is passed into the machine between the per-terminal service and the terminal.
        final CallTMSStateMachine machine = new CallTMSStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                url,
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.callTMS(delegate);
            }
        }, "CallTMS");
    }

    private void returnCheckPassword(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("check password")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        final CheckPasswordStateMachine machine = new CheckPasswordStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.checkPassword(delegate);
            }
        }, "CallTMS");
    }

    private void returnStartServiceMenu(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("service menu")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // Run under the name ServiceMenu and logged as service menu.
        final ServiceMenuStateMachine machine = new ServiceMenuStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.serviceMenu(delegate);
            }
        }, "ServiceMenu");
    }

    private void returnOAMServerApplications(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("oam server application")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // Logged as oam server application but run under the name OAMServerList.
        final OAMServerApplicationsStateMachine machine = new OAMServerApplicationsStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.oamServerApplications(delegate);
            }
        }, "OAMServerList");
    }

    /**
     * Recovery has no state machine of its own. After logging, it starts the repeat-last-message
     * flow with a proxy delegate that later fetches the last ticket and compares request ids.
     */
    private void doRecoverPayment(final ExternalTerminal terminal,
                                  final String paymentRequestId,
                                  final TerminalDelegate terminalDelegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("recover payment")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // The proxy is built per recovery, so its stored first result is never shared between two
        // recoveries.
        returnLastMessage(terminal, proxyTerminalDelegate(terminal, paymentRequestId, terminalDelegate));
    }

    private void returnElmeVersionInfo(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("elme version info")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // Same pattern as the other helpers; the run name is ElmeVersionInfo.
        final ElmeVersionInfoStateMachine machine = new ElmeVersionInfoStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.elmeVersionInfo(terminalDelegate);
            }
        }, "ElmeVersionInfo");
    }

    private void returnTerminalMenuItem(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate, final String terminalMenuItemPath) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());

        // The menu item path is not given to the constructor; it travels with the menu call below,
        // together with the delegate.
        final RetrieveTerminalMenuItemStateMachine machine = new RetrieveTerminalMenuItemStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal
        );
        run(new Runnable() {
            @Override
            public void run() {
                machine.menu(terminalDelegate, terminalMenuItemPath);
            }
        }, "RetrieveTerminalMenuItem");
    }

    /**
     * Wraps the caller's delegate for payment recovery. The first success is the repeated payment
     * result; if its request id matches, the last ticket is fetched five seconds later with this
     * proxy as delegate. The ticket step's success or error then decides what the caller receives,
     * while receipt, journal, output and signature callbacks pass straight through in both steps.
     */
    private TerminalDelegate proxyTerminalDelegate(final ExternalTerminal terminal,
                                                   final String paymentRequestId,
                                                   final TerminalDelegate terminalDelegate) {

        // A one-element array lets the anonymous delegate store the first result while the
        // captured local stays final; null means the repeat step has not succeeded yet.
        final PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];

        return new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(final PaymentAdministrationResult result) {
                // An empty slot marks this as the repeat-last-payment step; any later success is
                // taken as the ticket step.
                if (paymentAdministrationResult[0] == null) {
                    // Stored before the id check, so even a mismatched result makes later
                    // callbacks treat the repeat step as done.
                    paymentAdministrationResult[0] = result;

                    // The wrapped result must be a PaymentResult with the same request id.
                    if (areRequestIdsEqual(result, paymentRequestId)) {

                        // The proxy itself becomes the delegate of the ticket flow, so that flow's
                        // success and error come back through this object.
                        final TerminalDelegate proxy = this;
                        // A one-shot Timer delays the ticket retrieval by 5000 ms; the retrieval
                        // starts on the Timer's thread.
                        final Timer ticketTimer = new Timer();
                        ticketTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling inside the task lets the Timer's thread end after
                                // this single run.
                                ticketTimer.cancel();
                                returnLastTicket(terminal, proxy);
                            }
                        }, 5000);

                    } else {

                        // On a mismatch the log entry has an empty action type, the
                        // REQUEST_ID_NOT_EQUAL result and COMPLETED status.
                        ElkLogger.instance().log(LogRequest.builder()
                                .terminal_action_type("")
                                .protocol(terminal.terminalType().toString())
                                .terminal_action_result(REQUEST_ID_NOT_EQUAL.toString())
                                .terminal_action_status(COMPLETED)
                                .type(TERMINAL_ACTION)
                                .build());

                        // The caller gets only this error: the repeated payment result is not
                        // forwarded and no ticket is fetched.
                        terminalDelegate.onError(new Error(REQUEST_ID_NOT_EQUAL));
                    }
                } else {
                    // Second success, coming from the ticket step; the log records the ticket
                    // result's state.
                    ElkLogger.instance().log(LogRequest.builder()
                            .terminal_action_type("recover payment")
                            .protocol(terminal.terminalType().toString())
                            .terminal_action_result(result.state().toString())
                            .terminal_action_status(COMPLETED)
                            .type(TERMINAL_ACTION)
                            .build());

                    // The caller receives the payment result stored in the first step, not the
                    // ticket step's own result.
                    terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public void onError(final Error error) {
                // The logged result is the state of the error's own result, or FAILURE when the
                // error carries none.
                ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("recover payment")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result(error.result() != null ? error.result().state().toString() : ResultState.FAILURE.toString())
                        .terminal_action_status(COMPLETED)
                        .type(TERMINAL_ACTION)
                        .build());

                // With a stored result the repeat step has already succeeded, so the error is
                // reshaped to keep that payment result for the caller.
                if (paymentAdministrationResult[0] != null) {
                    // The error already carries an administration result, and its state chooses
                    // between reporting success and forwarding the error.
                    if (error.result() instanceof PaymentAdministrationResult) {
                        // A FAILURE state is reported as success with the recovered payment
                        // result; for example, a failed ticket fetch after a matching payment
                        // still ends in onPaymentAdministrationSuccess.
                        if (ResultState.FAILURE.equals(error.result().state())) {
                            terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                        } else {
                            ((PaymentAdministrationResult)error.result()).result(paymentAdministrationResult[0]);
                            // For any other state, the line above has nested the stored payment
                            // result into the error's result, so the caller still gets it along
                            // with the error.
                            terminalDelegate.onError(error);
                        }
                    } else if (error.result() == null) {
                        // An error without a result gets a new FAILURE administration result
                        // wrapping the stored payment result. That result is attached to the
                        // passed Error object itself before forwarding.
                        PaymentAdministrationResult recoverResult = PaymentAdministrationResult.failure(ResultState.FAILURE);
                        recoverResult.result(paymentAdministrationResult[0]);
                        error.result(recoverResult);
                        terminalDelegate.onError(error);
                    } else {
                        // Errors carrying some other result type are forwarded untouched, without
                        // the stored payment result.
                        terminalDelegate.onError(error);
                    }
                } else {
                    // Nothing stored yet means the repeat step itself failed, so the error goes to
                    // the caller unchanged.
                    terminalDelegate.onError(error);
                }
            }

            // The remaining callbacks forward unchanged in both steps, so receipts produced during
            // the ticket step reach the caller directly.
            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                terminalDelegate.printCustomerReceiptAndSignature(receipt);
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt receipt) {
                terminalDelegate.printMerchantReceiptAndSignature(receipt);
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
            public void storeEJournal(String ejournal) {
                terminalDelegate.storeEJournal(ejournal);
            }

            @Override
            public void showTerminalOutput(List<String> terminalOutput) {
                terminalDelegate.showTerminalOutput(terminalOutput);
            }

            @Override
            public void showTerminalOutputLines(List<TextLine> terminalOutput) {
                terminalDelegate.showTerminalOutputLines(terminalOutput);
            }

            @Override
            public void eReceipt(EReceiptRequest request) {
                terminalDelegate.eReceipt(request);
            }

            @Override
            public void askCustomerSignature(SignatureDelegate.SignatureAsked signatureAsked) {
                terminalDelegate.askCustomerSignature(signatureAsked);
            }
        };
    }

    /**
     * The request id comes from the PaymentResult wrapped inside the administration result; without
     * one it is false. It is compared with equals, so the comparison is case-sensitive and exact.
     */
    private boolean areRequestIdsEqual(final PaymentAdministrationResult result, final String paymentRequestId) {
        // A null paymentRequestId never matches, because equals on a non-null requestId returns
        // false for null.
        return result.result() instanceof PaymentResult && ((PaymentResult) result.result()).requestId() != null
                && ((PaymentResult) result.result()).requestId().equals(paymentRequestId);
    }

}
