/*
 * Sends a payment reversal for the payment in the context and reports the reply as a payment
 * result. Optional payment fields are copied into the context's POS data only when present, and
 * the amount is added only when the payment has one. Success and failure replies share one
 * conversion, which logs the action as a void and builds the details with
 * PaymentDetails.fromCardServiceResponse.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Payment;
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

public class ReversalStateMachine extends AbstractOpiNlStateMachine<ReversalStateMachine, CardServiceResponse> {
    /**
     * Each optional field is copied only when non-empty, or non-null for the original request
     * type. When the payment leaves a field blank, any value already on the POS data is kept. The
     * original transaction's request type is sent as the related request type.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        Payment payment = context.payment();

        if (StringUtils.isNotEmpty(context.payment().approvalCode())) {
            context.posData().approvalCode(context.payment().approvalCode());
        }

        if (StringUtils.isNotEmpty(context.payment().posTimestamp())) {
            context.posData().posTimeStamp(context.payment().posTimestamp());
        }

        if (context.payment().originalTransactionRequestType() != null) {
            context.posData().relatedRequestType(context.payment().originalTransactionRequestType().value());
        }

        if (StringUtils.isNotEmpty(context.payment().token())) {
            context.posData().token(context.payment().token());
        }

        if (StringUtils.isNotEmpty(context.payment().merchantReference())) {
            context.posData().merchantReference(context.payment().merchantReference());
        }

        // Same request id rule as the other payment flows: the payment's id when non-empty, else a
        // random non-negative int as a string.
        CardServiceRequest.CardServiceRequestBuilder builder = CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REVERSAL.value())
                .requestId(payment.requestId() != null && !payment.requestId().isEmpty() ? payment.requestId() : String.valueOf(new Random().nextInt(Integer.MAX_VALUE)))
                .workstationId(context.workstationId())
                .posData(context.posData());

        // Without an amount the request has no total amount. With one, the currency code and value
        // are sent.
        if (context.payment().amount() != null) {
            builder.totalAmount(new TotalAmount(payment.amount().currency().getCurrencyCode(), payment.amount().value()));
        }

        return builder.build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * A reversal never asks for a customer signature or identification. Only the merchant
     * signature is read from the reply.
     */
    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {

        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
                    @Override
                    public Boolean execute() {
                        return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
                    }
                }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return false;
    }

    /**
     * Logs the reply as a void transaction. Decline information is attached only when the reply
     * carries a diagnosis.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("void")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(response.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(response))
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ?
                        new TransactionDeclineInformation(response.diagnosis().module(), response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    /**
     * Failed reversals use the same conversion, so only the state and decline information tell
     * them apart.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        return convertServiceResponseToSuccessResult(response);
    }

    public static class Builder extends AbstractPaymentFlowBuilder<ReversalStateMachine, Builder, CardServiceResponse> {

        @Override
        protected ReversalStateMachine createConstruction() {
            return new ReversalStateMachine();
        }
    }
}
