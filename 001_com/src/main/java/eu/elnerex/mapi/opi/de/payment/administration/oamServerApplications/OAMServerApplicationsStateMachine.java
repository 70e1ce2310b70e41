/*
 * Asks the terminal for its OAM server applications in one request and reply, run as a state
 * machine. oamServerApplications registers for connection events and moves to CONNECT_TO_TERMINAL;
 * connected moves on to sending the request, and sendToTerminal blocks on a latch until received
 * parses the reply or a connection callback sets an error. The overall result of the parsed
 * service response chooses between the success and failure states. The success, failure and error
 * states each move on to FINALISING, which disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

public class OAMServerApplicationsStateMachine
  extends PaymentAdministrationStateMachine<TerminalDelegate, PaymentResult, Void>
  implements Channel0Client.Delegate {

  /**
   * The parsed reply, set in received only when the message is a service response and read when
   * logging the result and reporting the outcome.
   */
  private ServiceResponse serviceResponse;

  public OAMServerApplicationsStateMachine(final XmlSerializer serializer,
                                           final OpiService opiService,
                                           final ExternalTerminal terminal
  ) {
    super(serializer, opiService, terminal);
  }

  /**
   * Entry point for a run; the callback is stored before registering because every later state
   * reports through it.
   */
  public void oamServerApplications(final TerminalDelegate callback) {
    MPALogging.log("Repeat last payment started");
    delegate = callback;
    opiService.addDelegate(this);
    moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
  }

  @Override
  protected void runState() {
    MPALogging.log("Handling state: " + this.state);
    switch (this.state) {
      case CONNECT_TO_TERMINAL:
        connectToTerminal();
        break;
      case OAM_SERVER_APPLICATIONS:
        oamServerApplications();
        break;
      case COMMUNICATE_SUCCESS_STATE:
        communicateSuccessState();
        break;
      case COMMUNICATE_ERROR_STATE:
        communicateErrorState();
        break;
      case COMMUNICATE_FAILURE_STATE:
        communicateFailureState();
        break;
      case FINALISING:
        finalising();
        break;
      default:
        break;
    }
  }

  private void communicateFailureState() {
    // The failure is built from the overall result alone and posted to the main-loop scheduler;
    // the machine moves to FINALISING without waiting for those delegate calls.
    androidMainLoopSchedulerInstance.execute(() -> {
      PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse.overallResult());
      delegate.onPaymentAdministrationError(result);
      delegate.onError(new Error(MAPIError.PAYMENT_ADMINISTRATION_ERROR, result));
    });
    moveTo(OpiStateMachine.State.FINALISING);
  }

  private void communicateErrorState() {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("oam server applications")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(error.description())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());
    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onError(error);
      delegate.onError(new Error(error));
    });
    // FINALISING is entered before the latch is released, so a waiting sendToTerminal wakes up,
    // sees that state and does not enter the error state again.
    moveTo(OpiStateMachine.State.FINALISING);
    // A send still waiting for a reply returns; the error has been reported here.
    if (latch != null) {
      latch.countDown();
    }
  }

  private void finalising() {
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void oamServerApplications() {
    // Sent in single-socket mode; sendToTerminal blocks here until a reply or an error arrives.
    sendToTerminal(toXml(ServiceRequest.oamServerApplications(workstationId, SocketMode.SINGLE_SOCKET, terminal)));
  }

  private void communicateSuccessState() {
    // Success goes through the base successCallback with the whole service response, after which
    // the connection is closed.
    successCallback(PaymentAdministrationResult.success(serviceResponse));
    moveTo(OpiStateMachine.State.FINALISING);
  }


  // Blocks until the terminal answers (received) or the connection reports a problem.
  private void sendToTerminal(final String xml) {
    // A new latch per message, so the wait ends after one release from received or from the error
    // state.
    latch = new CountDownLatch(1);
    opiService.sendToTerminal(xml);
    try {
      latch.await();
    } catch (final InterruptedException e) {
      // Interruption counts as a lost connection, and the error state is entered directly,
      // skipping the reply handling below.
      MPALogging.log("Unable to await on CountDownLatch " + e);
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
      return;
    }
    // A message that is not a service response leaves error set by received, so it ends in the
    // error state here instead of in handleMessageReceived.
    if (error == null) {
      handleMessageReceived();
    } else if (state != OpiStateMachine.State.FINALISING) {
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  protected void handleMessageReceived() {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("oam server applications")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());
    // Only an overall result equal to SUCCESS counts as success; any other value, null included,
    // goes to the failure state.
    if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
      moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
    } else {
      moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
    }
  }

  @Override
  public void received(final String response) {
    this.response = response;
    // Any other message type is recorded as an unknown-message error rather than answered, and the
    // latch is still released so the waiting send can report it.
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(response, ServiceResponse.class);
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
    }
    latchCountdown();
  }

  @Override
  public void connectionFailed() {
    error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    // A response timeout already recorded keeps its error, so the following loss of connection is
    // not reported a second time.
    if (MAPIError.RESPONSE_TIMEOUT.equals(error)) {
      return;
    }
    error = MAPIError.TERMINAL_CONNECTION_LOST;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void t2Timeout() {
    error = MAPIError.RESPONSE_TIMEOUT;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connected() {
    moveTo(OpiStateMachine.State.OAM_SERVER_APPLICATIONS);
  }
}
