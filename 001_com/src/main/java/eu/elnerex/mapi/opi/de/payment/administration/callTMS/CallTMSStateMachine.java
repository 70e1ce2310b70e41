/*
 * Runs one call-TMS exchange with a terminal as a chain of states and reports the outcome to a
 * TerminalDelegate. callTMS registers with OpiService and starts connecting. connected() moves the
 * machine to sending, and the send blocks on a latch until received() stores the reply or the
 * error state releases it. The reply's overall result picks the success or failure state, while
 * connection callbacks and timeouts pick the error state. Each of these reports on the main-loop
 * scheduler before finalising disconnects. The sending thread and the callbacks share error,
 * serviceResponse and latch.
 */
package eu.elnerex.mapi.opi.de.payment.administration.callTMS;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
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

public class CallTMSStateMachine
  extends PaymentAdministrationStateMachine<TerminalDelegate, PaymentResult, Void>
  implements Channel0Client.Delegate {

  private ServiceResponse serviceResponse;
  private String callTMS;

  public CallTMSStateMachine(XmlSerializer serializer, OpiService opiService, String callTMS,
    ExternalTerminal external) {
    super(serializer, opiService, external);
    this.callTMS = callTMS;
  }

  public void callTMS(TerminalDelegate callback) {
    MPALogging.log("CallTMS started");
    // The delegate must be set before the first state runs, because every reporting state reads
    // it.
    this.delegate = callback;
    opiService.addDelegate(this);
    moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
  }

  @Override
  protected void runState() {
    MPALogging.log("Handling state: " + this.state);
    switch (this.state) {
      case CONNECT_TO_TERMINAL -> connectToTerminal();
      case SEND_CALLTMS_MESSAGE -> callTMS();
      case COMMUNICATE_SUCCESS_STATE -> communicateSuccessState();
      case COMMUNICATE_ERROR_STATE -> communicateErrorState();
      case COMMUNICATE_FAILURE_STATE -> communicateFailureState();
      case FINALISING -> finalising();
      default -> { }
    }
  }

  private void communicateFailureState() {
    androidMainLoopSchedulerInstance.execute(() -> {
      // serviceResponse is non-null here because this state is reached only from
      // handleMessageReceived, after a parsed reply. The failure result is reported twice: once as
      // an administration error, and once as a general error tagged CONTACT_TMS_ERROR.
      var paymentResult = PaymentAdministrationResult.failure(serviceResponse.overallResult());
      delegate.onPaymentAdministrationError(paymentResult);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CONTACT_TMS_ERROR,
        paymentResult));
    });
    moveTo(OpiStateMachine.State.FINALISING);
  }

  private void communicateErrorState() {
    // Reads error.description(), so each caller must set error before moving here.
    ElkLogger.instance().log(
      LogRequest.builder().
        terminal_action_type("call tms").
        protocol(this.terminal.terminalType().toString()).
        terminal_action_result(error.description()).
        terminal_action_status(LogStatus.COMPLETED).
        type(LogType.TERMINAL_ACTION).build()
    );
    androidMainLoopSchedulerInstance.execute(() -> {
      // The delegate gets the raw MAPIError first, then the same error wrapped in an Error result.
      delegate.onError(error);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
    });
    moveTo(OpiStateMachine.State.FINALISING);
    // A send still waiting for a reply returns; the error has been reported here.
    if (latch != null) {
      latch.countDown();
    }
  }

  private void finalising() {
    // After this, OpiService callbacks no longer reach this machine.
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void callTMS() {
    // Uses SocketMode.SINGLE_SOCKET.
    sendToTerminal(toXml(ServiceRequest.callTMS(workstationId, SocketMode.SINGLE_SOCKET, terminal, callTMS)));
  }

  private void communicateSuccessState() {
    androidMainLoopSchedulerInstance.execute(
      () -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse))
    );
    moveTo(OpiStateMachine.State.FINALISING);
  }

  /**
   * Blocks the calling thread until received() counts down the latch, or the error state releases
   * it. error is non-null here when the reply was not a service response, or when a connection
   * callback has already taken the machine through the error state.
   */
  private void sendToTerminal(String message) {
    // A new latch is created before the message goes out, so even an immediate reply finds a latch
    // to count down.
    latch = new CountDownLatch(1);
    opiService.sendToTerminal(message);
    try {
      latch.await();
    } catch (InterruptedException e) {
      MPALogging.log("Unable to await on CountDownLatch " + e);
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
      return;
    }
    // No error means received() stored a parsed reply. If the state is already FINALISING,
    // communicateErrorState has already reported the error and released the latch, so the error
    // state is not entered a second time.
    if (error == null) {
      handleMessageReceived();
    } else if (state != OpiStateMachine.State.FINALISING) {
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  protected void handleMessageReceived() {
    ElkLogger.instance().log(
      LogRequest.builder().
        terminal_action_type("call tms").
        protocol(this.terminal.terminalType().toString()).
        terminal_action_result(String.valueOf(this.serviceResponse.overallResult())).
        terminal_action_status(LogStatus.COMPLETED).
        type(LogType.TERMINAL_ACTION).build()
    );

    // Only SUCCESS counts as success; any other result, including null, leads to the failure
    // state.
    if (ResultState.SUCCESS.equals(this.serviceResponse.overallResult())) {
      moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
    } else {
      moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
    }
  }

  @Override
  public void received(String data) {
    response = data;
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(data, ServiceResponse.class);
    } else {
      // serviceResponse stays unchanged, and sendToTerminal moves to the error state once the
      // latch is released.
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
    // A connection drop after a T2 timeout is ignored, so the timeout is reported once and is not
    // replaced by TERMINAL_CONNECTION_LOST.
    if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  public void t2Timeout() {
    error = MAPIError.RESPONSE_TIMEOUT;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connected() {
    moveTo(OpiStateMachine.State.SEND_CALLTMS_MESSAGE);
  }
}
