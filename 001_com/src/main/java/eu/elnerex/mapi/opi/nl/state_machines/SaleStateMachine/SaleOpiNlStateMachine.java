/*
 * Turns the payment held in the state machine context into a card-payment service request, and
 * turns the card service response back into a payment result. getServiceRequest copies optional
 * payment fields into the context's shared POS data and then builds the request. The signature and
 * identification hooks read flags from the response's authorisation data. Both conversion methods
 * fill a PaymentCard and PaymentDetails through PaymentCardHelper, log the sale and wrap the
 * details in a Result. Concrete subclasses supply the instance through their own builders.
 */
package eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine;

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
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.PaymentCardHelper;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.RequestCardCircuitCollection;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Random;
import java.util.stream.Collectors;

public abstract class SaleOpiNlStateMachine extends AbstractOpiNlStateMachine<SaleOpiNlStateMachine, CardServiceResponse> {

    /**
     * Optional shift number set through Builder.shiftNumber; when it is null, no shift number is
     * written to the POS data.
     */
    private Integer shiftNumber;
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        final Payment payment = context.payment();
        final Money money = payment.amount();
        final CardServiceRequest.CardServiceRequestBuilder<?, ?> cardServiceRequestBuilder = CardServiceRequest.builder();

        // Each optional field is written into context.posData() only when present, and that same
        // POS data object is attached to the request at build time. Absent or empty values leave
        // whatever the POS data already holds.
        if (shiftNumber != null) {
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }
        if (StringUtils.isNotEmpty(payment.approvalCode())) {
            context.posData().approvalCode(payment.approvalCode());
        }
        if (StringUtils.isNotEmpty(context.payment().token())) {
            context.posData().token(context.payment().token());
        }
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        // A list of card circuit enums wins over the raw collection: if both are set, only the
        // enum constant names are sent, in an unmodifiable list of the same length and order. If
        // both are empty, no circuit collection is set on the request.
        if (payment.cardCircuitCollectionRequest() != null) {
            if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
                cardServiceRequestBuilder.requestCardCircuitCollection(
                        new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits().stream()
                                .map(Enum::name).collect(Collectors.toUnmodifiableList())));
            } else if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
                cardServiceRequestBuilder.requestCardCircuitCollection(
                        new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuitCollection()));
            }
        }

        // StringUtils.isNotEmpty rejects both null and empty strings, so neither kind of merchant
        // reference reaches the POS data.
        if (StringUtils.isNotEmpty(payment.merchantReference())) {
            context.posData().merchantReference(payment.merchantReference());
        }
        // Without a request id from the payment a random one is generated
        return cardServiceRequestBuilder.requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId(payment.requestId() != null && !payment.requestId().isEmpty() ? payment.requestId() :
                        String.valueOf(new Random().nextInt(Integer.MAX_VALUE)))
                .workstationId(context().workstationId())
                .posData(context.posData())
                .privateData(context().privateData().build())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        // PropertyResolver evaluates the chained getter expression; when it yields an empty
        // result, the flag defaults to false.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender()
                        .authorisationResponse()
                        .requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        // Same resolution as for the customer signature, reading the merchant flag and defaulting
        // to false on an empty result.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender()
                        .authorisationResponse()
                        .requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        // Same resolution again for the identification flag, also defaulting to false.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender()
                        .authorisationResponse()
                        .requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        final PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        // The card part (circuit and masked number) is built first, because PaymentDetails takes
        // the finished PaymentCard; the helper calls fill the passed builder in place.
        paymentCardHelper.convertCardCircuit(response, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, paymentCardBuilder);
        final PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                .paymentCard(paymentCardBuilder.build())
                .requestId(response.requestId())
                .workstationId(response.workstationId());
        // The remaining details, from STAN through card token, are copied by the helper onto the
        // same details builder, which is only built inside the Result below.
        paymentCardHelper.convertStan(response, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(response, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(response, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(response, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(response, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(response, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, paymentDetailsBuilder);
        paymentCardHelper.convertToken(response, paymentDetailsBuilder);
        paymentCardHelper.convertCardToken(response, paymentDetailsBuilder);
        // A COMPLETED sale entry is logged with the terminal type as protocol and the overall
        // result value. The failure conversion delegates here, so failed responses are logged the
        // same way.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("sale")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(response.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        // The Result state is the response's overall result value. Decline information is attached
        // only when the response carries a diagnosis, built from its module, host decline reason
        // and terminal decline reason; otherwise null is passed.
        return Result.builder()
                .initialiseAsPaymentResult(paymentDetailsBuilder.build())
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis()!=null? new TransactionDeclineInformation(
                        response.diagnosis().module(),
                        response.diagnosis().hostDeclineReason(),
                        response.diagnosis().terminalDeclineReason()): null)
                .build();
    }

    // Failures are reported with the same result structure as successes
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        return convertServiceResponseToSuccessResult(response);
    }

    /**
     * shiftNumber writes straight into the instance under construction, so that instance has to
     * come from a subclass builder's createConstruction.
     */
    public static class Builder extends AbstractPaymentFlowBuilder<SaleOpiNlStateMachine, SaleOpiNlStateMachine.Builder, CardServiceResponse> {
        public Builder shiftNumber(Integer shiftNumber) {
            construction.shiftNumber = shiftNumber;
            return this;
        }

        // The state machine is abstract; subclass builders supply the instance
        @Override
        protected SaleOpiNlStateMachine createConstruction() {
            return null;
        }
    }
}
