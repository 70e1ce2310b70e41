/*
 * Sends a card reservation for the payment in the context and turns the terminal's reply into a
 * payment result. getServiceRequest writes into the context's POS data in place before building
 * the request, so those fields stay set on the context afterwards. Every reply goes through one
 * conversion whatever its outcome. PaymentCardHelper copies the card and transaction fields, and
 * decline details are attached when the reply carries a diagnosis.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Random;

public class ReservationStateMachine extends AbstractOpiNlStateMachine<ReservationStateMachine, CardServiceResponse> {
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    /**
     * An approval code marks the request as an adjustment. This check must come before the token
     * check, because the token is sent only when the adjustment flag is set. For example, a
     * payment with a token but no approval code sends no token unless the POS data was already
     * flagged as an adjustment.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        Payment payment = context.payment();
        Money money = payment.amount();

        if (payment.approvalCode() != null) {
            context.posData().approvalCode(payment.approvalCode()).adjustment(true);
        }

        if (!ObjectUtils.isEmpty(payment.token()) && context.posData().adjustment()) {
            context.posData().token(payment.token());
        }

        // The POS timestamp is copied only when it is non-empty; otherwise any value already on
        // the POS data stays.
        if (StringUtils.isNotEmpty(context.payment().posTimestamp())) {
            context.posData().posTimeStamp(context.payment().posTimestamp());
        }

        // The amount goes out as the currency's code plus the money value. A null or empty request
        // id is replaced by a random non-negative int below Integer.MAX_VALUE, so "" becomes a
        // decimal string such as "90215". The merchant reference is set on the POS data even when
        // it is null.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_RESERVATION.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? payment.requestId() : String.valueOf(new Random().nextInt(Integer.MAX_VALUE)))
                .workstationId(context().workstationId())
                .posData(context.posData().merchantReference(context.payment().merchantReference()))
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * Falls back to false when the resolver yields no value. The anonymous PropertyExpression here
     * and in the next two flags plays the same part as the lambdas used elsewhere.
     */
    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
                    @Override
                    public Boolean execute() {
                        return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
                    }
                })
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
                    @Override
                    public Boolean execute() {
                        return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
                    }
                })
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
                    @Override
                    public Boolean execute() {
                        return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
                    }
                })
                .orElse(Boolean.FALSE);
    }

    /**
     * Logs the reply as a reservation transaction. The request and workstation ids come straight
     * from the reply, and both the token and the card-token helpers are applied. Decline
     * information is built from the diagnosis module and its host and terminal reasons only when a
     * diagnosis is present; otherwise it is null.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("reservation")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(response.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        var cardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(response, cardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, cardBuilder);

        var detailsBuilder = PaymentDetails.builder()
                .paymentCard(cardBuilder.build())
                .requestId(response.requestId())
                .workstationId(response.workstationId());

        paymentCardHelper.convertStan(response, detailsBuilder);
        paymentCardHelper.convertTerminalId(response, detailsBuilder);
        paymentCardHelper.convertCurrency(response, detailsBuilder);
        paymentCardHelper.convertAmount(response, detailsBuilder);
        paymentCardHelper.convertTimeStamp(response, detailsBuilder);
        paymentCardHelper.convertApprovalCode(response, detailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, detailsBuilder);
        paymentCardHelper.convertToken(response, detailsBuilder);
        paymentCardHelper.convertCardToken(response, detailsBuilder);

        return Result.builder()
                .initialiseAsPaymentResult(detailsBuilder.build())
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ?
                        new TransactionDeclineInformation(response.diagnosis().module(), response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    /**
     * Declined or failed reservations use the same conversion, so their results have the same
     * shape and differ only in state and decline information.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        return convertServiceResponseToSuccessResult(response);
    }

    /**
     * Registers this machine as a payment flow rather than an administration flow.
     */
    public static class Builder extends AbstractPaymentFlowBuilder<ReservationStateMachine, Builder, CardServiceResponse> {

        @Override
        protected ReservationStateMachine createConstruction() {
            return new ReservationStateMachine();
        }
    }
}
