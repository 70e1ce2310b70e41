/*
 * Builds the card-payment request for an unattended terminal and adds the steps around goods
 * delivery and card UID reporting. Besides the POS data fields, the request carries private data
 * (e-receipt additional texts, germanEichrecht data, display windows) and the payment's reference
 * number. After authorisation, the delegate is asked to deliver goods, and its boolean answer
 * selects the success or failure device path. Before the result is returned, a card UID is passed
 * to the delegate when the response has flexo data.
 */
package eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.RequestCardCircuitCollection;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class UnattendedSaleOpiNlStateMachine extends SaleOpiNlStateMachine {

    private Payment payment;
    /**
     * Shadows the parent's private shiftNumber; this class's getServiceRequest reads only this
     * field, so the subclass builder must set it.
     */
    private Integer shiftNumber;
    private List<EReceiptAdditionalText> additionalTextList = new ArrayList<>();

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context) {
        payment = context.payment();
        final Money money = payment.amount();
        // The private data builder is taken from the context once, and every optional private
        // entry is added to it before build() is called in the return statement.
        final PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();
        final CardServiceRequest.CardServiceRequestBuilder<?, ?> cardServiceRequestBuilder = CardServiceRequest.builder();

        if (shiftNumber != null) {
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }
        // Acquirer discretionary data is forwarded only when it is not empty.
        if (payment != null && !ObjectUtils.isEmpty(payment.acquirerDiscretionaryData())) {
            context.posData().acquirerDiscretionaryData(payment.acquirerDiscretionaryData());
        }
        // Any non-null approval code is copied, including an empty string.
        if (payment.approvalCode() != null) {
            context.posData().approvalCode(payment.approvalCode());
        }
        if (ObjectUtils.isNotEmpty(payment.eReceiptAdditionalTextRequests())) {
            privateDataBuilder.eReceiptAdditionalText(payment.eReceiptAdditionalTextRequests());
        }
        if (ObjectUtils.isNotEmpty(payment.germanEichrecht())) {
            privateDataBuilder.germanEichreicht(payment.germanEichrecht());
        }
        // Each terminal display text becomes one Window, targeted at its window's description and
        // holding its display lines, so two texts give a list of two windows in the same order.
        if (context().terminal().terminalDisplayText() != null) {
            privateDataBuilder.window(context().terminal().terminalDisplayText().stream()
                    .map(terminalDisplayText -> Window.builder()
                            .targetWindow(terminalDisplayText.terminalDisplayTextWindow().description())
                            .displayLines(terminalDisplayText.displayLines())
                            .build())
                    .collect(Collectors.toList()));
        }
        // Enum circuits take precedence over the raw collection; when both are empty, no
        // collection is set.
        if (payment.cardCircuitCollectionRequest() != null) {
            if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
                cardServiceRequestBuilder.requestCardCircuitCollection(
                        new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits().stream()
                                .map(Enum::name).collect(Collectors.toUnmodifiableList())));
            } else if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
                cardServiceRequestBuilder.requestCardCircuitCollection(new RequestCardCircuitCollection(payment
                        .cardCircuitCollectionRequest().cardCircuitCollection()));
            }
        }

        if (ObjectUtils.isNotEmpty(payment.merchantReference())) {
            context.posData().merchantReference(payment.merchantReference());
        }
        // A missing or empty request id is replaced by a random non-negative int below
        // Integer.MAX_VALUE, sent as its decimal string. The currency goes out as its ISO code,
        // for example "EUR" for the euro.
        return cardServiceRequestBuilder
                .requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId(
                        payment.requestId() != null && payment.requestId().length() > 0 ?
                                payment.requestId() : String.valueOf(new Random().nextInt(Integer.MAX_VALUE)))
                .workstationId(context().workstationId())
                .privateData(privateDataBuilder.build())
                .referenceNumber(payment.referenceNumber())
                .posData(context.posData())
                .build();
    }

    @Override
    public void processDeliveryBoxOutput() {
        // The delegate reports delivery through the callback: true continues with the success
        // device response, and false with the failure one.
        context().delegate().onDeliverGoodsOrServices(new DeliveryBoxCallback() {
            @Override
            public void proceed(boolean result) {
                if (result) {
                    handleSuccessDeviceResponse();
                } else {
                    handleFailureDeviceResponse();
                }
            }
        });
    }

    @Override
    protected void handleReturningResult() {
        // The card UID is extracted and handed to the delegate only when the response carries
        // flexo data, before the parent's result handling runs.
        if (context().serviceResponse().flexo() != null) {
            context().delegate().cardUID(getCardUIDFromCardServiceResponse(context().serviceResponse()));
        }
        super.handleReturningResult();
    }

    public static class Builder extends SaleOpiNlStateMachine.Builder {

        /**
         * Returns a concrete instance, so this builder, not the parent's, is the one that can
         * construct a working machine.
         */
        @Override
        protected UnattendedSaleOpiNlStateMachine createConstruction() {
            return new UnattendedSaleOpiNlStateMachine();
        }

        /**
         * Overridden to set this class's own shiftNumber field, which its getServiceRequest reads;
         * the inherited version would set only the parent's field.
         */
        @Override
        public Builder shiftNumber(Integer shiftNumber) {
            ((UnattendedSaleOpiNlStateMachine) construction).shiftNumber = shiftNumber;
            return this;
        }
    }
}
