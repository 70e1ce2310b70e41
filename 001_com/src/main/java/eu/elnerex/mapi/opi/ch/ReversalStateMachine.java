/*
 * Builds a payment reversal request, sends it, and turns the terminal's reply into a payment
 * result. getServiceRequest copies optional fields from the payment into the context's posData
 * before building the request, and the inherited state machine sends it. Success and failure
 * replies use the same conversion. That conversion logs the transaction as a void and attaches
 * tracking and decline data when they are present.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.StringUtils;

public class ReversalStateMachine extends AbstractOpiNlStateMachine<ReversalStateMachine, CardServiceResponse> {
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Each optional value is copied into posData only when it is set, so an empty approval
        // code or timestamp leaves posData as it was.
        if (StringUtils.isNotEmpty(context.payment().approvalCode()))
            context.posData().approvalCode(context.payment().approvalCode());

        if (StringUtils.isNotEmpty(context.payment().posTimestamp())) {
            context.posData().posTimeStamp(context.payment().posTimestamp());
        }

        // The original transaction's request type is sent as the related request type, in its
        // protocol string form.
        if (context.payment().originalTransactionRequestType() != null) {
            context.posData().relatedRequestType(context.payment().originalTransactionRequestType().value());
        }
        CardServiceRequest.CardServiceRequestBuilder builder = CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REVERSAL.value())
                .workstationId(context.workstationId())
                .posData(context.posData());

        // The amount is optional here; without it, the request has no totalAmount.
        if (context.payment().amount() != null) {
            builder.totalAmount(new TotalAmount(context.payment().amount().currency().getCurrencyCode(), context.payment().amount().value()));
        }
        return builder.build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        // The whole getter chain is evaluated through the resolver, and false is used when it
        // yields no value, so a missing flag means no merchant signature.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .transaction_type("void")
                        .protocol(context().terminal().terminalType().toString())
                        .transaction_result(response.overallResultType().value())
                        .transaction_status(LogStatus.COMPLETED)
                        .type(LogType.TRANSACTION)
                        .build());

        TrackingToken tt = null;

        // A token is built only when both privateData and its tokenItem exist; otherwise the
        // result's tracking token is null.
        if (response.privateData() != null && response.privateData().tokenItem() != null) {
            tt = TrackingToken.builder()
                    .token(response.privateData().tokenItem().token())
                    .tokenPurpose(response.privateData().tokenItem().tokenPurpose()).build();
        }

        // Decline information is added only when the response has a diagnosis.
        return Result.builder()
                .initialiseAsPaymentResult(
                        PaymentDetails.fromCardServiceResponse(response))

                .withState(response.overallResultType().value())

                .withTrackingToken(tt)
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(), response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        return convertServiceResponseToSuccessResult(response);
    }

    /**
     * A reversal never asks for customer identification or a customer signature.
     */
    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        return false;
    }

    public static class Builder
            extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<ReversalStateMachine, ReversalStateMachine.Builder, CardServiceResponse> {

        @Override
        protected ReversalStateMachine createConstruction() {
            return new ReversalStateMachine();
        }
    }
}
