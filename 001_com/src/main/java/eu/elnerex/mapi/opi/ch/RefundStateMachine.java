/*
 * Runs a refund as an OPI card service exchange. getServiceRequest builds the request from the
 * payment in the context, and the other overrides read the CardServiceResponse that comes back.
 * The request carries the refund request type, the amount, a request id and the original
 * transaction id as the approval code. Success and failure responses map to the same Result, and
 * the refund never asks for customer identification or a customer signature.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.Money;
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

import java.util.Random;

public class RefundStateMachine extends AbstractOpiNlStateMachine<RefundStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {

        // The payment's POS timestamp is copied only when it is non-empty; otherwise posData keeps
        // whatever it already holds.
        if (StringUtils.isNotEmpty(context.payment().posTimestamp())) {
            context.posData().posTimeStamp(context.payment().posTimestamp());
        }

        Money amount = context.payment().amount();
        return CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REFUND.value())
                .totalAmount(new TotalAmount(amount.currency().getCurrencyCode(), amount.value()))
                .requestId(context.payment().requestId() == null || context.payment().requestId().length() <= 0 ?
                        String.valueOf(new Random().nextInt(Integer.MAX_VALUE)) : context.payment().requestId())
                .workstationId(context.workstationId())
                .posData(context.posData().approvalCode(context.payment().transactionId()))
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Reads the merchant-signature request from the tender's authorisation response and falls
        // back to false when the resolver yields no value.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(false);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
        // A COMPLETED entry is logged with the response's overall result, so a declined refund is
        // logged under COMPLETED as well.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("refund")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION).build());

        // A tracking token is built only when both privateData and its tokenItem are present;
        // otherwise the result carries null.
        TrackingToken trackingToken =
                serviceResponse.privateData() == null ||
                        serviceResponse.privateData().tokenItem() == null ?
                        null : TrackingToken.builder()
                        .token(serviceResponse.privateData().tokenItem().token())
                        .tokenPurpose(serviceResponse.privateData().tokenItem().tokenPurpose())
                        .build();

        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(serviceResponse))
                .withState(serviceResponse.overallResultType().value())
                .withTrackingToken(trackingToken)
                .withTransactionDeclineInformation(serviceResponse.diagnosis() == null ? null :
                        new TransactionDeclineInformation(
                                serviceResponse.diagnosis().module(),
                                serviceResponse.diagnosis().hostDeclineReason(),
                                serviceResponse.diagnosis().terminalDeclineReason()))
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        // A failed refund goes through the same conversion, logging and result state as a
        // successful one.
        return convertServiceResponseToSuccessResult(serviceResponse);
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
     * Plugs RefundStateMachine into the base payment-flow builder, which calls createConstruction
     * to get a fresh machine to configure.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<RefundStateMachine, Builder, CardServiceResponse> {

        @Override
        protected RefundStateMachine createConstruction() {
            return new RefundStateMachine();
        }

    }

}
