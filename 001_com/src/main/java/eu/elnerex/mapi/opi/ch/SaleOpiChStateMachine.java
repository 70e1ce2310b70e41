/*
 * Runs a card payment. It builds a card payment request from the context's payment, sends it
 * through the inherited state machine, and converts the reply into a payment result with card,
 * amount and reference details. An optional shift number set through the Builder is written into
 * posData when the request is built. On unattended terminals, the delegate must confirm delivery
 * of goods or services before the success or failure device handling runs. Signature and
 * identification needs are read from the authorisation response, and successful and failed replies
 * share one conversion.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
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

public class SaleOpiChStateMachine extends AbstractOpiNlStateMachine<SaleOpiChStateMachine, CardServiceResponse> {

    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();
    /**
     * Null unless set through Builder.shiftNumber; while it is null, no shift number is sent.
     */
    private Integer shiftNumber;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        final Payment payment = context.payment();
        final Money paymentAmount = payment.amount();
        final CardServiceRequest.CardServiceRequestBuilder<?, ?> requestBuilder = CardServiceRequest.builder();

        if (shiftNumber != null) {
            // Sent as text; for example, shift 7 becomes "7".
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }

        if (StringUtils.isNotEmpty(payment.approvalCode()))
            context.posData().approvalCode(payment.approvalCode());

        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }

        // A list of card circuit enums takes precedence, and their names are sent. The raw
        // collection is used only when that list is empty, and when both are empty no collection
        // is requested.
        if (payment.cardCircuitCollectionRequest() != null) {
            if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
                requestBuilder.requestCardCircuitCollection(new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits().stream().map(Enum::name).collect(Collectors.toUnmodifiableList())));
            } else if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
                requestBuilder.requestCardCircuitCollection(new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuitCollection()));
            }
        }

        // A null or empty requestId is replaced by a random number from 0 to Integer.MAX_VALUE -
        // 1, as a string, with no uniqueness check. The merchant reference is set on posData as
        // part of this build, and the currency is sent as its ISO code.
        return requestBuilder
                .requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(new TotalAmount(paymentAmount.currency().getCurrencyCode(), paymentAmount.value()))
                .requestId((payment.requestId() == null || payment.requestId().length() <= 0) ? String.valueOf(new Random().nextInt(Integer.MAX_VALUE)) : payment.requestId())
                .workstationId(context().workstationId())
                .posData(context.posData().merchantReference(context.payment().merchantReference()))
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    public void processDeliveryBoxOutput() {
        // Only unattended terminals ask the delegate for a decision; on attended terminals this
        // override does nothing.
        if (!context().terminal().isAttendedTerminal()) {
            context().delegate().onDeliverGoodsOrServices(new DeliveryBoxCallback() {
                @Override
                public void proceed(boolean confirm) {
                    // true continues the success device path and false the failure path, both run
                    // from the delegate's callback.
                    if (confirm) {
                        handleSuccessDeviceResponse();
                    } else {
                        handleFailureDeviceResponse();
                    }
                }
            });
        }
    }

    /**
     * Each of these three flags is read from the authorisation response and becomes false when the
     * resolver yields no value.
     */
    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        // The card is built first because the details builder takes the finished card.
        final PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(response, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, paymentCardBuilder);

        // requestId and workstationId are taken directly from the response, not from an original
        // header.
        final PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                                                                          .paymentCard(paymentCardBuilder.build())
                                                                          .requestId(response.requestId())
                                                                          .workstationId(
                                                                                  response.workstationId());

        paymentCardHelper.convertStan(response, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(response, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(response, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(response, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(response, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(response, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, paymentDetailsBuilder);
        paymentCardHelper.convertTrxReferenceNumber(response, paymentDetailsBuilder);

        // Null unless both privateData and its tokenItem are present.
        TrackingToken tt = null;
        if (response.privateData() != null && response.privateData().tokenItem() != null) {
            tt = TrackingToken.builder()
                    .token(response.privateData().tokenItem().token())
                    .tokenPurpose(response.privateData().tokenItem().tokenPurpose()).build();
        }

        // Logged as a sale for both outcomes, since the failure path also passes through here.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("sale")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(response.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        return Result.builder().initialiseAsPaymentResult(paymentDetailsBuilder.build())
                     .withState(response.overallResultType().value())
                     .withTransactionDeclineInformation(response.diagnosis() != null ?
                             new TransactionDeclineInformation(response.diagnosis().module(),
                                     response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null)
                     .withTrackingToken(tt)
                     .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        // Failed payments use the same conversion, so they still carry card details, decline
        // information and any token.
        return convertServiceResponseToSuccessResult(response);
    }

    public static class Builder
            extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<SaleOpiChStateMachine, SaleOpiChStateMachine.Builder, CardServiceResponse> {

        @Override
        protected SaleOpiChStateMachine createConstruction() {
            return new SaleOpiChStateMachine();
        }

        public SaleOpiChStateMachine.Builder shiftNumber(Integer shiftNumber) {
            // Writes straight to the instance being built; if it is never called, the shift number
            // stays null.
            construction.shiftNumber = shiftNumber;
            return this;
        }
    }
}
