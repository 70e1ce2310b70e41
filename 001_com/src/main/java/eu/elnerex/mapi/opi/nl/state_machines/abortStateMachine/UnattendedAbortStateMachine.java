/*
 * Unattended abort that adds an optional silent mode, a separate failure result and terminal
 * display forwarding to the base abort. When silentAbort is set, the request carries private data
 * asking the terminal not to display, and the logged action type becomes "silent abort". Success
 * results add the response's request ID, while failure results carry MAPIError.ABORT_ERROR
 * instead. The two display hooks pass the device request's customer and cashier output to the
 * token service delegate. The nested Builder creates the instance and sets the silent flag on it.
 */
package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.stream.Collectors;

public class UnattendedAbortStateMachine extends AbortStateMachine {

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    CardServiceRequest.CardServiceRequestBuilder builder =
      CardServiceRequest.builder()
        .requestType(RequestType.ABORT_REQUEST.value())
        .workstationId(context().workstationId())
        .posData(context.posData());

    // A silent abort attaches PrivateData with silent set to DoNotDisplay; a normal abort sends no
    // private data at all.
    if (silentAbort) {
      return builder.privateData(PrivateData.builder().silent("DoNotDisplay").build()).build();
    }

    return builder.build();
  }

  @Override
  protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
    // The status is COMPLETED even when the state is a failure value, because the outcome is
    // carried in terminal_action_result. Unlike the base class, the protocol is read from the
    // terminal with no fallback, so a terminal must be set.
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type((silentAbort ? "silent " : "").concat("abort") )
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(response.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());

    // Only the success result carries the response's request ID.
    return Result.builder().initialiseAsAdministrationResult()
        .withState(response.overallResultType().value())
        .requestID(response.requestId())
        .build();
  }

  @Override
  protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type((silentAbort ? "silent " : "").concat("abort") )
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(response.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());

    // Failure keeps the response's state, marks the result with ABORT_ERROR and sets no request
    // ID.
    return Result.builder().initialiseAsAdministrationResult()
        .withState(response.overallResultType().value())
        .error(MAPIError.ABORT_ERROR)
        .build();
  }

  @Override
  protected void handleCustomerDisplay() {
    // The customer display is updated only when the device request asks for customer display
    // output.
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
    }
  }

  @Override
  protected void handleDisplayCashier() {
    // The two checks skip a missing output or an empty line list before each TextLine is mapped to
    // the core text line type.
    if (ObjectUtils.isNotEmpty(context().deviceRequest().output())) {
      if (ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
        context().tokenServiceDelegate().showTerminalOutputLines(
          context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList())
        );
      }
    }

    // This runs whether or not lines were shown above, and any processed cashier output string is
    // sent as a one-element list.
    processCashierDisplayOutputDeviceRequest().ifPresent(s -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(s)));
  }

  /**
   * createConstruction supplies the instance that silentAbort then configures through the
   * administration-flow builder.
   */
  public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<AbortStateMachine, UnattendedAbortStateMachine.Builder, CardServiceResponse> {

    @Override
    protected UnattendedAbortStateMachine createConstruction() {
      return new UnattendedAbortStateMachine();
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public UnattendedAbortStateMachine.Builder silentAbort(Boolean silent) {
      construction.silentAbort = silent;
      return this;
    }
  }
}
