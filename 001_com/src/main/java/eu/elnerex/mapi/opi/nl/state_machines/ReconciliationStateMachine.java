/*
 * Runs a reconciliation at the payment terminal, either a plain transaction overview or a period
 * closing. The choice depends on the withClosure flag set through the Builder. getServiceRequest
 * sends the chosen request type, with an optional shift number in the context's POS data. The
 * reply is turned into an administration Result, with a TransactionOverview on success and only
 * the state on failure, and both outcomes are logged. No signature or identification step is ever
 * requested.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.TerminalTransactions;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.TransactionOverviewStatus;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CircuitTotal;
import eu.elnerex.mapi.opi.nl.transfer_objects.Reconciliation;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class ReconciliationStateMachine extends AbstractOpiNlStateMachine<ReconciliationStateMachine, ServiceResponse>{

  /**
   * When null, no shift number is added to the POS data.
   */
  private Integer shiftNumber;
  /**
   * When false, a plain RECONCILIATION request is sent. When true, a RECONCILIATION_WITH_CLOSURE
   * request is sent, and it is logged as "period closing".
   */
  private boolean withClosure = false;

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    // The shift number is sent as text, so 3 becomes "3".
    if (shiftNumber != null) {
      context.posData().shiftNumber(String.valueOf(shiftNumber));
    }
    return ServiceRequest.builder()
      .requestType(withClosure ? RequestType.RECONCILIATION_WITH_CLOSURE.value() : RequestType.RECONCILIATION.value())
      .workstationId(context.workstationId())
      .posData(context.posData())
      .privateData(context.privateData().build())
      .build();
  }

  @Override
  protected Class<ServiceResponse> getServiceResponseClass() {
    return ServiceResponse.class;
  }

  /**
   * A reconciliation involves no customer interaction, so all three prompts are disabled.
   */
  @Override
  protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
    return false;
  }

  @Override
  protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
    return false;
  }

  @Override
  protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
    return false;
  }

  @Override
  protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type(withClosure ? "period closing" : "transaction overview")
      .protocol(context().terminal().terminalType().toString())
      .terminal_action_result(serviceResponse.overallResultType().value())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());
    // The reconciliation data becomes an administration overview, and the state comes from the
    // overall result value.
    return Result.builder().initialiseAsAdministrationResult(returnTransactionOverview(serviceResponse.reconciliation())).withState(serviceResponse.overallResultType().value()).build();
  }

  private TransactionOverview returnTransactionOverview(Reconciliation reconciliation) {
    // With no reconciliation block, an empty overview is returned. Otherwise the shift number must
    // be numeric, or Integer.parseInt throws NumberFormatException. The status is upper-cased to
    // match an enum constant, so "open" becomes OPEN, and an unmatched status throws
    // IllegalArgumentException.
    if (reconciliation != null) {
      return new TransactionOverview(reconciliation.dateOfShift(),
        Integer.parseInt(reconciliation.shiftNumber()),
        TransactionOverviewStatus.valueOf(reconciliation.status().toUpperCase()),
        reconciliation.clerkID(),
        reconciliation.firstTransactionDate(),
        reconciliation.lastTransactionDate(),
        terminalTransactions(reconciliation.circuitTotals()));
    }
    return new TransactionOverview();
  }

  private List<TerminalTransactions> terminalTransactions(List<CircuitTotal> circuitTotal) {
    List<TerminalTransactions> terminalTransactions = new ArrayList<>();
    // A missing circuit-total list gives an empty list. Each total's payment count is parsed from
    // text, so "12" becomes 12, and its currency code becomes a Money value.
    if (circuitTotal != null) {
      for (CircuitTotal total : circuitTotal) {
        terminalTransactions.add(new TerminalTransactions(CardCircuit.from(total.cardCircuit()),
          Integer.parseInt(total.numberOfPayments()),
          total.acquirer(),
          new Money(total.totalAmount().amount(), Currency.getInstance(total.totalAmount().currency()))));
      }
    }
    return terminalTransactions;
  }

  @Override
  protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type(withClosure ? "period closing" : "transaction overview")
      .protocol(context().terminal().terminalType().toString())
      .terminal_action_result(serviceResponse.overallResultType().value())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());
    // A failure result carries no overview, only the state from the overall result value. It is
    // logged with the same labels as success.
    return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
  }

  /**
   * withClosure and shiftNumber write straight onto the instance made by createConstruction.
   */
  public static class Builder extends AbstractAdministrationFlowBuilder<ReconciliationStateMachine, Builder, ServiceResponse> {
    @Override
    protected ReconciliationStateMachine createConstruction() {
      return new ReconciliationStateMachine();
    }

    public Builder withClosure(boolean closure) {
      construction.withClosure = closure;
      return this;
    }

    public Builder shiftNumber(Integer shiftNumber) {
      construction.shiftNumber = shiftNumber;
      return this;
    }
  }
}
