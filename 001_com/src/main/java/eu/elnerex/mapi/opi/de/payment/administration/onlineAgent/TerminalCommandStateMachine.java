/*
 * Runs one online-agent command against an external payment terminal through the OPI service,
 * reporting results to a TerminalDelegate. onlineAgent registers this object for connection
 * callbacks and starts at CONNECT_TO_TERMINAL. connected() leads to a service request that send()
 * writes and then waits on a latch until received() stores the reply. Each terminal reply goes to
 * handleMessageReceived. Input requests go to the delegate, and printer output is collected into
 * receipt lists; each device request is answered with a device response. The final service
 * response delivers receipts and config data, logs the result, reports success or failure and
 * disconnects, while connection callbacks route to the error state.
 */
package eu.elnerex.mapi.opi.de.payment.administration.onlineAgent;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TerminalCommandStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

  /**
   * Set only when the delegate aborts an input request; it goes out in the next device response
   * and is then reset.
   */
  private boolean abort;
  /**
   * The command of the input request the user answered, filled only by the input callback.
   */
  private String command;
  private String input;
  /**
   * Appended to by every printer-out request, so it builds up across requests, while
   * customerReceipt keeps only the latest.
   */
  private List<String> merchantReceipt = new ArrayList<>();
  private List<String> customerReceipt = new ArrayList<>();
  /**
   * Its description labels the start log line and, split at camel-case boundaries, the logged
   * action type.
   */
  private Agent agent;
  private TerminalCommandRequest terminalCommandRequest;

  /**
   * Only stores its arguments; nothing connects until onlineAgent is called.
   */
  public TerminalCommandStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal specifyConnectedTerminal, TerminalCommandRequest terminalCommandRequest, Agent agent) {
    super(xmlSerializer, opiService, specifyConnectedTerminal);
    this.agent = agent;
    this.terminalCommandRequest = terminalCommandRequest;
  }

  /**
   * The delegate and the service registration are set before the first state change, so connection
   * callbacks from the terminal reach this machine.
   */
  public void onlineAgent(TerminalDelegate opiPaymentAdministrationDelegate) {
    MPALogging.log(agent.description() + " started");
    delegate = opiPaymentAdministrationDelegate;
    opiService.addDelegate(this);
    moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
  }

  @Override
  protected void runState() {
    // States without a case here are ignored by this machine.
    switch (state) {
      case CONNECT_TO_TERMINAL:
        connectToTerminal();
        break;
      case REQUEST_ONLINE_AGENT:
        onlineAgent();
        break;
      case DEVICE_REQUEST_RECEIVED:
        deviceRequestReceived();
        break;
      case DISPLAY_OUTPUT:
        displayOutput();
        break;
      case SEND_DEVICE_RESPONSE:
        sendDeviceResponse();
        break;
      case PRINTER_OUT:
        printerOut();
        break;
      case PRINTER_RECEIPT_OUT:
        printerReceiptOut();
        break;
      case SERVICE_RESPONSE_RECEIVED:
        serviceResponseReceived();
        break;
      case COMMUNICATE_SUCCESS_STATE:
        communicateSuccess();
        break;
      case COMMUNICATE_FAILURE_STATE:
        communicateFailure();
        break;
      case COMMUNICATE_ERROR_STATE:
        communicateMPAErrorState();
        break;
      case INPUT_COMMAND:
        inputCommand();
        break;
      case FINALISING:
        finalising();
        break;
    }
  }

  private void finalising() {
    // Disconnecting and then removing the delegate ends the exchange, so later service events no
    // longer reach this machine.
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void communicateSuccess() {
    // Delegate calls run on the main-loop scheduler; success carries only the overall result, not
    // the whole response.
    androidMainLoopSchedulerInstance.execute(
        () -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse.overallResult())));
  }

  private void communicateFailure() {
    // A failure is reported twice: once as the administration result, and once as a
    // PAYMENT_ADMINISTRATION_ERROR wrapping that result.
    androidMainLoopSchedulerInstance.execute(() -> {
      PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.failure(serviceResponse);
      delegate.onPaymentAdministrationError(paymentAdministrationResult);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ADMINISTRATION_ERROR, paymentAdministrationResult));
    });
  }

  private void communicateMPAErrorState() {
    // The action type is the agent description split at case changes and joined by spaces, so a
    // description "PrintConfig" is logged as "Print Config".
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type(StringUtils.join(
            StringUtils.splitByCharacterTypeCamelCase(agent.description()), ' '))
        .protocol(terminal.terminalType().toString())
        .terminal_action_result(error.description())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());
    androidMainLoopSchedulerInstance.execute(() -> {
      // The delegate gets the error both as the bare MAPIError and wrapped in an Error.
      delegate.onError(error);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
    });
    // Moving on before the countdown lets the released send find FINALISING, so it does not enter
    // the error state a second time.
    moveTo(OpiStateMachine.State.FINALISING);
    // A send still waiting for a reply returns; the error has been reported here.
    if (latch != null) {
      latch.countDown();
    }
  }

  private void serviceResponseReceived() {
    // Receipts and config data go to the delegate before the result is logged and reported.
    if (!merchantReceipt.isEmpty()) {
      //receipt request
      PaymentReceipt paymentReceipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
      androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
    }
    if (!customerReceipt.isEmpty()) {
      //receipt request
      PaymentReceipt paymentReceipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
      androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(paymentReceipt));
    }
    if (serviceResponse != null && serviceResponse.configData() != null) {
      androidMainLoopSchedulerInstance.execute(() -> delegate.configData(serviceResponse.configData()));
    }
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type(StringUtils.join(
            StringUtils.splitByCharacterTypeCamelCase(agent.description()), ' '))
        .protocol(terminal.terminalType().toString())
        .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());
    // Any overall result other than SUCCESS, including null, is reported as a failure.
    if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
      moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
    } else {
      moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
    }
    // Disconnection runs after success or failure has been reported.
    moveTo(OpiStateMachine.State.FINALISING);
  }

  /**
   * The checks run in this order and the first match wins; a request matching none of them leaves
   * the state unchanged.
   */
  private void deviceRequestReceived() {
    if (deviceRequest.isInput()) {
      moveTo(OpiStateMachine.State.INPUT_COMMAND);
    } else if (deviceRequest.isDisplayOut()) {
      moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
    } else if (deviceRequest.isPrinterOut()) {
      moveTo(OpiStateMachine.State.PRINTER_OUT);
    } else if (deviceRequest.isPrinterReceiptOutput()) {
      moveTo(OpiStateMachine.State.PRINTER_RECEIPT_OUT);
    }
  }

  /**
   * The entered text, command and abort go out in this one response and are then cleared, so a
   * later device request never resends a previous entry.
   */
  private void sendDeviceResponse() {
    String deviceResponseString = toXml(DeviceResponse.from(deviceRequest, input, abort, command, workstationId));
    input = null;
    command = null;
    abort = false;
    send(deviceResponseString);
  }

  /**
   * Sends the online-agent service request in single-socket mode with the terminal, command
   * request and agent, and blocks until the terminal answers.
   */
  private void onlineAgent() {
    send(toXml(ServiceRequest.onlineAgent(workstationId, SocketMode.SINGLE_SOCKET, terminal, terminalCommandRequest, agent)));
  }

  private void printerOut() {
    List<String> textLines = deviceRequest.output().textLines();
    if (textLines != null && !textLines.isEmpty()) {
      // Example: two printer requests with 3 and 2 lines leave 5 lines here; a null or empty
      // output adds nothing but is still answered.
      merchantReceipt.addAll(textLines);
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  private void printerReceiptOut() {
    List<String> textLines = deviceRequest.output().textLines();
    if (textLines != null && !textLines.isEmpty()) {
      // Replaced rather than appended, so only the last non-empty receipt output is kept.
      customerReceipt = textLines;
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  /**
   * Blocks the calling thread until received() counts the latch down, or the error state releases
   * it. An error from t2Timeout() or connectionLost() is not acted on here because the callback
   * has already moved to the error state.
   */
  protected void send(String message) {
    // A fresh latch for each send, so each wait is released only by the reply to its own message
    // or by the error state.
    latch = new CountDownLatch(1);
    opiService.sendToTerminal(message);
    try {
      latch.await();
    } catch (InterruptedException e) {
      // An interrupted wait counts as a lost connection, and the thread's interrupt flag is set
      // again.
      MPALogging.log("Unable to await on CountDownLatch " + e);
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      Thread.currentThread().interrupt();
    }

    // With no error the reply is processed; with an error the error state is entered unless it has
    // already run and moved to FINALISING.
    if (error == null) {
      handleMessageReceived();
    } else if (state != OpiStateMachine.State.FINALISING) {
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  public void received(String s) {
    // The reply is stored before the countdown so the waiting send reads this reply.
    response = s;
    latch.countDown();
  }

  private void inputCommand() {
    List<String> textLines = deviceRequest.output().textLines();
    String command = deviceRequest.input().command();

    // Input and abort from an earlier request are cleared before the delegate is asked.
    input = null;
    abort = false;
    // The delegate is only asked when there is both text to show and a command. Otherwise the
    // flow ends with RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
    if (textLines != null && !textLines.isEmpty() && command != null && !command.isEmpty()) {
      // The callback may answer later; either outcome sets the response fields and moves to
      // SEND_DEVICE_RESPONSE.
      delegate.inputCommand(textLines, command, deviceRequest.input().length(), new InputCommandCallback() {
        @Override
        public void input(String enteredInput) {
          input = enteredInput;
          // The field is named through the outer instance because the local command hides it.
          TerminalCommandStateMachine.this.command = command;
          moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
        }
        @Override
        public void abort() {
          abort = true;
          moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
        }
      });
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  public void connectionFailed() {
    // A failed connection goes straight to the error state, which reports the error and finalises.
    error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    //a response timeout has already been reported through t2Timeout
    if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  public void t2Timeout() {
    // RESPONSE_TIMEOUT is stored first, so a connectionLost that follows the timeout reports
    // nothing more.
    error = MAPIError.RESPONSE_TIMEOUT;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connected() {
    // Once connected, the online-agent request is sent.
    moveTo(OpiStateMachine.State.REQUEST_ONLINE_AGENT);
  }
}
