/*
 * Runs a terminal initialisation over the OPI connection as a state machine. initialize registers
 * this object for connection events and moves to CONNECT_TO_TERMINAL, and runState hands each
 * state to one step. Once connected, the initialisation request is sent, and send blocks on a
 * latch until received or the error state releases it. Display and printer device requests from
 * the terminal are routed to their own steps, with printer text collected into the merchant and
 * customer lists, and each handled request is answered with a device response. When the service
 * response arrives, any gathered receipts go to the delegate, success or failure is reported, and
 * finalising disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.initialisation;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class InitialisationStateMachine
  extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void>
  implements Channel0Client.Delegate {

  /**
   * Receipt text gathered from printer device requests during the run; it reaches the delegate
   * only when the service response arrives, and an empty list means that receipt is not printed.
   */
  private List<String> customerReceipt;
  private List<String> merchantReceipt;

  public InitialisationStateMachine(
    final XmlSerializer serializer,
    final OpiService opiService,
    final ExternalTerminal terminal
  ) {
    super(serializer, opiService, terminal);
    merchantReceipt = new ArrayList<>();
    customerReceipt = new ArrayList<>();
  }

  /**
   * Entry point for a run; the delegate is stored before registering because every later state
   * reports through it.
   */
  public void initialize(final TerminalDelegate delegate) {
    MPALogging.log("Initialisation started");
    this.delegate = delegate;
    opiService.addDelegate(this);
    moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
  }

  @Override
  protected void runState() {
    // A state without a case here is ignored and leaves the machine where it is.
    switch (state) {
      case CONNECT_TO_TERMINAL:
        connectToTerminal();
        break;
      case REQUEST_INITIALISATION:
        requestInitialisation();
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
      case FINALISING:
        finalising();
        break;
      default:
        break;
    }
  }

  private void finalising() {
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void communicateSuccess() {
    // Delegate callbacks are posted to the main-loop scheduler instead of being called on the
    // thread running the states. There is no move to FINALISING here, because
    // serviceResponseReceived moves there right after choosing success or failure.
    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse.overallResult()));
    });
  }

  private void communicateFailure() {
    androidMainLoopSchedulerInstance.execute(() -> {
      PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse);
      delegate.onPaymentAdministrationError(result);
      delegate.onError(new Error(MAPIError.INITIALISATION_ERROR, result));
    });
  }

  private void communicateMPAErrorState() {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("initialisation")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(error.description())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());
    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onError(error);
      delegate.onError(new Error(error));
    });
    // FINALISING is entered before the latch is released, so a waiting send wakes up, sees that
    // state and does not enter the error state a second time.
    moveTo(OpiStateMachine.State.FINALISING);
    // A send still waiting for a reply returns; the error has been reported here.
    if (latch != null) {
      latch.countDown();
    }
  }

  private void serviceResponseReceived() {
    // Receipts are built only when text was collected; the print calls run later on the main-loop
    // scheduler, while the result is logged and the next state chosen right away.
    if (!merchantReceipt.isEmpty()) {
      final PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
      androidMainLoopSchedulerInstance.execute(() -> {
        delegate.printMerchantReceiptAndSignature(receipt);
      });
    }
    if (!customerReceipt.isEmpty()) {
      final PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
      androidMainLoopSchedulerInstance.execute(() -> {
        delegate.printCustomerReceiptAndSignature(receipt);
      });
    }

    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("initialisation")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());

    // Only an overall result equal to SUCCESS counts as success; any other value, null included,
    // takes the failure path, and both paths then go on to FINALISING.
    if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
      moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
    } else {
      moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
    }
    moveTo(OpiStateMachine.State.FINALISING);
  }

  /**
   * A request that is neither display, printer nor printer-receipt output leaves the state
   * unchanged, so no device response is sent for it.
   */
  private void deviceRequestReceived() {
    if (deviceRequest.isDisplayOut()) {
      moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
    } else if (deviceRequest.isPrinterOut()) {
      moveTo(OpiStateMachine.State.PRINTER_OUT);
    } else if (deviceRequest.isPrinterReceiptOutput()) {
      moveTo(OpiStateMachine.State.PRINTER_RECEIPT_OUT);
    }
  }

  private void sendDeviceResponse() {
    // send blocks again after this response, waiting for the terminal's next message.
    send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
  }

  private void requestInitialisation() {
    send(toXml(ServiceRequest.initialisation(workstationId, SocketMode.SINGLE_SOCKET, terminal)));
  }

  private void printerOut() {
    // Lines are appended, so several printer requests build one merchant receipt in arrival order;
    // null or empty output adds nothing but is still answered.
    List<String> list = deviceRequest.output().textLines();
    if (list != null && !list.isEmpty()) {
      merchantReceipt.addAll(list);
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  private void printerReceiptOut() {
    // The customer list is replaced rather than appended, so only the latest non-empty
    // printer-receipt output is kept.
    List<String> list = deviceRequest.output().textLines();
    if (list != null && !list.isEmpty()) {
      customerReceipt = list;
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  // Blocks until the terminal answers (received) or the connection reports a problem.
  protected void send(final String xml) {
    // A new latch per message, so each send waits for exactly one release, either from
    // latchCountdown in received or from the error state.
    latch = new CountDownLatch(1);
    opiService.sendToTerminal(xml);
    try {
      latch.await();
    } catch (final InterruptedException e) {
      MPALogging.log("Unable to await on CountDownLatch " + e);
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      Thread.currentThread().interrupt();
    }
    if (error == null) {
      handleMessageReceived();
    } else if (state != OpiStateMachine.State.FINALISING) {
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  public void received(final String response) {
    this.response = response;
    latchCountdown();
  }

  @Override
  public void connectionFailed() {
    error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    // A response timeout already recorded keeps its error, so a drop of the connection after it is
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
    moveTo(OpiStateMachine.State.REQUEST_INITIALISATION);
  }
}
