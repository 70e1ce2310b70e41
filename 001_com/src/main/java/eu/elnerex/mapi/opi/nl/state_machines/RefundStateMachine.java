/*
 * Runs a payment refund at the terminal using the payment held in the context. getServiceRequest
 * copies the timestamp, the merchant reference and the transaction ID into the context's POS data
 * and sends the refund amount. Only a merchant signature can be requested; customer signature and
 * identification are always off. Success and failure go through the same conversion, which logs
 * the refund and builds a payment Result.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.StringUtils;

import java.util.Random;

public class RefundStateMachine extends AbstractOpiNlStateMachine<RefundStateMachine, CardServiceResponse>{

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {

    // The timestamp and merchant reference are written into the shared POS data only when they are
    // non-empty. Empty values leave any existing entries untouched.
    if (StringUtils.isNotEmpty(context.payment().posTimestamp())){
      context.posData().posTimeStamp(context.payment().posTimestamp());
    }
    if (StringUtils.isNotEmpty(context.payment().merchantReference())){
      context.posData().merchantReference(context.payment().merchantReference());
    }
    // The payment amount is dereferenced without a check, so a payment without an amount fails
    // here.
    final Money money = context.payment().amount();
    // A null or empty request ID is replaced by a random non-negative int below Integer.MAX_VALUE.
    // The payment's transaction ID is sent as the approval code in the POS data.
    return CardServiceRequest.builder()
      .requestType(RequestType.PAYMENT_REFUND.value())
      .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
      .requestId(context.payment().requestId() == null || context.payment().requestId().isEmpty() ? String.valueOf(new Random().nextInt(Integer.MAX_VALUE)) : context.payment().requestId())
      .workstationId(context.workstationId())
      .posData(context.posData().approvalCode(context.payment().transactionId()))
      .build();
  }

  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    return false;
  }

  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    return false;
  }

  /**
   * A merchant signature is asked only when the tender's authorisation response requests one. The
   * result falls back to false when no value is resolved.
   */
  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    return PropertyResolver
      .resolve(new PropertyExpression<Boolean>() {
        @Override
        public Boolean execute() {
          return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
        }
      })
      .orElse(Boolean.FALSE);
  }

  @Override
  protected Result convertServiceResponseToSuccessResult(CardServiceResponse cardServiceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
      .transaction_type("refund")
      .protocol(context().terminal().terminalType().toString())
      .transaction_result(cardServiceResponse.overallResultType().value())
      .transaction_status(LogStatus.COMPLETED)
      .type(LogType.TRANSACTION)
      .build());
    // The payment details come from the whole response. Decline information is attached only when
    // the terminal sent a diagnosis.
    return Result.builder().initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(cardServiceResponse))
      .withState(cardServiceResponse.overallResultType().value())
      .withTransactionDeclineInformation(cardServiceResponse.diagnosis() != null ? new TransactionDeclineInformation(cardServiceResponse.diagnosis().module(), cardServiceResponse.diagnosis().hostDeclineReason(), cardServiceResponse.diagnosis().terminalDeclineReason()) : null)
      .build();
  }

  @Override
  protected Result convertServiceResponseToFailureResult(CardServiceResponse cardServiceResponse) {
    // Failures reuse the success conversion, so they are logged as "refund" in the same way. Only
    // the state and the decline information tell the two apart.
    return convertServiceResponseToSuccessResult(cardServiceResponse);
  }

  /**
   * Adds no setters of its own; all request data comes from the payment flow base builder and the
   * context.
   */
  public static class Builder extends AbstractPaymentFlowBuilder<RefundStateMachine, Builder, CardServiceResponse> {
    @Override
    protected RefundStateMachine createConstruction() {
      return new RefundStateMachine();
    }
  }
}
