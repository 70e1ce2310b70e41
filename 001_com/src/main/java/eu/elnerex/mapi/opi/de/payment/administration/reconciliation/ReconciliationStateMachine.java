/*
 * Runs a terminal reconciliation, either a period closing or a transaction overview depending on
 * withClosure, and reports to a TerminalDelegate. reconciliate registers for connection callbacks
 * and connects, and connected() leads to the reconciliation request. send() writes each message
 * and waits on a latch until received() stores the reply, which handleMessageReceived parses into
 * a service response or a device request. Display and printer requests are answered with a device
 * response carrying no input, and printer output is kept as receipt text. The final response hands
 * receipts to the delegate, logs the result, reports success or failure and disconnects.
 */
package eu.elnerex.mapi.opi.de.payment.administration.reconciliation;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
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
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ReconciliationStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

  /**
   * The parsed final response, set in handleMessageReceived and read when logging and reporting
   * the result.
   */
  private ServiceResponse serviceResponse;
  /**
   * Filled from printer output and replaced by the service response's receipt when that receipt is
   * not empty.
   */
  private List<String> merchantReceipt = new ArrayList<>();
  private List<String> customerReceipt = new ArrayList<>();
  /**
   * Chooses both the request type and the logged action label, "period closing" or "transaction
   * overview".
   */
  private boolean withClosure;

  public ReconciliationStateMachine(XmlSerializer xmlSerializer, OpiService opiService, boolean withClosure, ExternalTerminal specifyConnectedTerminal) {
    super(xmlSerializer, opiService, specifyConnectedTerminal);
    this.withClosure = withClosure;
  }

  /**
   * The delegate and service registration are set before connecting, so the connection callbacks
   * reach this machine.
   */
  public void reconciliate(TerminalDelegate opiPaymentAdministrationDelegate) {
    MPALogging.log("Reconciliation started");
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
      case REQUEST_RECONCILIATION:
        requestReconciliation();
        break;
      case COMMUNICATE_ERROR_STATE:
        communicateErrorState();
        break;
      case DISPLAY_OUTPUT:
        displayOutput();
        break;
      case PRINTER_OUT:
        printerOut();
        break;
      case PRINTER_RECEIPT_OUT:
        printerReceiptOut();
        break;
      case DEVICE_REQUEST_RECEIVED:
        deviceRequestReceived();
        break;
      case SEND_DEVICE_RESPONSE:
        sendDeviceResponse();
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
      case FINALISING:
        finalising();
        break;
    }
  }

  private void serviceResponseReceived() {
    // Receipts reach the delegate on the main-loop scheduler before the result is logged.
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
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type(withClosure ? "period closing" : "transaction overview")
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
    // Disconnection runs after the success or failure report.
    moveTo(OpiStateMachine.State.FINALISING);
  }

  private void printerOut() {
    List<String> textLines = deviceRequest.output().textLines();
    if (textLines != null && !textLines.isEmpty()) {
      // Replaced rather than appended, so only the last non-empty printer output is kept; empty
      // output still gets a device response.
      merchantReceipt = textLines;
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  private void printerReceiptOut() {
    List<String> textLines = deviceRequest.output().textLines();
    if (textLines != null && !textLines.isEmpty()) {
      customerReceipt = textLines;
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  private void requestReconciliation() {
    // The reconciliation request goes out in single-socket mode, and send blocks until the
    // terminal answers.
    send(toXml(ServiceRequest.reconciliation(workstationId, SocketMode.SINGLE_SOCKET, terminal, withClosure)));
  }

  private void finalising() {
    // Disconnecting and removing the delegate ends the exchange for good.
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void communicateSuccess() {
    // Success carries the whole service response, not just its overall result.
    androidMainLoopSchedulerInstance.execute(
        () -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse)));
  }

  private void communicateErrorState() {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type(withClosure ? "period closing" : "transaction overview")
        .protocol(terminal.terminalType().toString())
        .terminal_action_result(error.description())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());
    // The delegate gets the error both as the bare MAPIError and wrapped in an Error.
    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onError(error);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
    });
    // Moving on before the countdown lets the released send find FINALISING, so it does not enter
    // the error state again.
    moveTo(OpiStateMachine.State.FINALISING);
    // A send still waiting for a reply returns; the error has been reported here.
    if (latch != null) {
      latch.countDown();
    }
  }

  private void communicateFailure() {
    // A failure is reported as an administration error and as a RECONCILIATION_WITH_CLOSURE_FAILED
    // error wrapping the same result.
    androidMainLoopSchedulerInstance.execute(() -> {
      PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.failure(serviceResponse);
      delegate.onPaymentAdministrationError(paymentAdministrationResult);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.RECONCILIATION_WITH_CLOSURE_FAILED, paymentAdministrationResult));
    });
  }

  private void sendDeviceResponse() {
    // The answer carries no input and no abort, since this flow never asks for user input.
    send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
  }

  private void deviceRequestReceived() {
    // There is no input branch, so an input request matches nothing here and the state stays
    // unchanged.
    if (deviceRequest.isDisplayOut()) {
      moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
    } else if (deviceRequest.isPrinterOut()) {
      moveTo(OpiStateMachine.State.PRINTER_OUT);
    } else if (deviceRequest.isPrinterReceiptOutput()) {
      moveTo(OpiStateMachine.State.PRINTER_RECEIPT_OUT);
    }
  }

  /**
   * Blocks until received() releases the latch, or the error state does. An error from
   * t2Timeout() or connectionLost() is skipped because the callback has already moved to the
   * error state.
   */
  protected void send(String message) {
    // A fresh latch for each send, so each wait is released only by its own reply or by the error
    // state.
    latch = new CountDownLatch(1);
    opiService.sendToTerminal(message);
    try {
      latch.await();
    } catch (InterruptedException e) {
      // An interrupted wait is reported as a lost connection and goes straight to the error state
      // without reading a reply.
      MPALogging.log("Unable to await on CountDownLatch " + e);
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
      return;
    }
    // With no error the reply is parsed; with an error the error state is entered unless it has
    // already run and moved to FINALISING.
    if (error == null) {
      handleMessageReceived();
    } else if (state != OpiStateMachine.State.FINALISING) {
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  protected void handleMessageReceived() {
    // A reply that is neither a service response nor a device request ends the flow as an unknown
    // message.
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(response, ServiceResponse.class);
      // Receipts in the final response override the ones gathered from printer output only when
      // they are not empty.
      if (ObjectUtils.isNotEmpty(serviceResponse.customerReceipt())) {
        customerReceipt = serviceResponse.customerReceipt();
      }
      if (ObjectUtils.isNotEmpty(serviceResponse.merchantReceipt())) {
        merchantReceipt = serviceResponse.merchantReceipt();
      }
      moveTo(OpiStateMachine.State.SERVICE_RESPONSE_RECEIVED);
    } else if (isDeviceRequest(response)) {
      deviceRequest = fromXml(response, DeviceRequest.class);
      // A device request that parses to null is treated like an unknown message.
      if (deviceRequest != null) {
        moveTo(OpiStateMachine.State.DEVICE_REQUEST_RECEIVED);
        return;
      }
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }
  }

  @Override
  public void received(String s) {
    // The reply is stored first so it is in place when the blocked send reads it.
    response = s;
    latchCountdown();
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
    // Once connected, the reconciliation request is sent.
    moveTo(OpiStateMachine.State.REQUEST_RECONCILIATION);
  }
}
