/*
 * Unattended abort that reports its outcome through the token service delegate rather than by
 * converting the response into a Result. The request is built as in the other unattended abort,
 * with DoNotDisplay private data in silent mode. handleReturningResult reads the stored service
 * response, logs it and wraps the state and request ID in a TokenResult. It then calls either
 * onTokenSuccess or onError before moving to the stopping state. Display handling forwards
 * customer and cashier output the same way as the other unattended abort, and the Builder is a
 * token-flow builder.
 */
package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenResult;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.stream.Collectors;

@Deprecated
public class UnattendedAbortStateMachineOld extends AbortStateMachine {

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    CardServiceRequest.CardServiceRequestBuilder builder =
      CardServiceRequest.builder()
        .requestType(RequestType.ABORT_REQUEST.value())
        .workstationId(context().workstationId())
        .posData(context.posData());

    // Silent mode attaches PrivateData with silent set to DoNotDisplay; a normal abort sends none.
    if (silentAbort) {
      return builder.privateData(PrivateData.builder().silent("DoNotDisplay").build()).build();
    }

    return builder.build();
  }

  @Override
  protected void handleReturningResult() {
    // The response is taken from the context rather than passed in, so it must already be stored
    // there when this step runs.
    CardServiceResponse response = context().serviceResponse();
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type((silentAbort ? "silent " : "").concat("abort") )
      .protocol(context().terminal().terminalType().toString())
      .terminal_action_result(response.overallResultType().value())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());
    // ResultState.from maps the raw overall result value. The request ID is kept for both outcomes
    // because the error also wraps this result.
    TokenResult result = TokenResult.builder()
      .state(ResultState.from(response.overallResultType().value()))
      .requestID(response.requestId())
      .build();

    // Only OverallResultType.SUCCESS counts as success; every other result type goes to onError
    // with ABORT_ERROR.
    if (OverallResultType.SUCCESS.equals(response.overallResultType())) {
      context().tokenServiceDelegate().onTokenSuccess(result);
    } else {
      context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.ABORT_ERROR, result));
    }
    // This is reached on both branches, so the machine stops after exactly one delegate callback.
    nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
  }

  @Override
  protected void handleCustomerDisplay() {
    // The customer display is touched only when the device request includes customer display
    // output.
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
    }
  }

  @Override
  protected void handleDisplayCashier() {
    // Text lines are forwarded only when the output exists and has lines; the processed cashier
    // output below is sent on its own, whether or not lines were shown.
    if (ObjectUtils.isNotEmpty(context().deviceRequest().output())) {
      if (ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
        context().tokenServiceDelegate().showTerminalOutputLines(
          context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList())
        );
      }
    }

    processCashierDisplayOutputDeviceRequest().ifPresent(s -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(s)));
  }

  public static class Builder extends AbstractOpiNlStateMachine.AbstractTokenFlowBuilder<AbortStateMachine, UnattendedAbortStateMachineOld.Builder, CardServiceResponse> {

    @Override
    protected UnattendedAbortStateMachineOld createConstruction() {
      return new UnattendedAbortStateMachineOld();
    }

    /**
     * The argument is unboxed into the primitive flag, so passing null throws
     * NullPointerException.
     */
    public UnattendedAbortStateMachineOld.Builder silentAbort(Boolean silent) {
      construction.silentAbort = silent;
      return this;
    }
  }
}
