/*
 * Runs a card detection exchange with an OPI NL terminal to obtain a token. The nested Builder
 * stores an optional token purpose and amount. getServiceRequest turns them, plus the terminal's
 * display texts from the context, into a CardServiceRequest; the base state machine then calls the
 * display and result hooks. handleReturningResult logs the outcome, reports either success with an
 * optional tracking token or an error through the token service delegate, and then moves to
 * STOPPING_STATE_MACHINE. The three request flags read optional signature and identification
 * requests from the response's authorisation response.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TokenItem;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.stream.Collectors;

@Deprecated
public class CardDetectionStateMachineOld extends AbstractOpiNlStateMachine<CardDetectionStateMachineOld, CardServiceResponse> {

    /**
     * Optional and set only through Builder.tokenPurpose; when it is null the request carries no
     * token item.
     */
    private TokenPurpose tokenPurpose;

    /**
     * Caller-supplied amount; getServiceRequest replaces it with the zero fallback when it, its
     * amount or its currency is empty.
     */
    private TotalAmount totalAmount;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Private data is gathered in a builder so the token item and windows can be added
        // conditionally before the environment is fixed at the end.
        PrivateData.PrivateDataBuilder privateDataBuilder = PrivateData.builder();
        if (tokenPurpose != null) {
            // The token purpose is sent by its value, together with a fixed secret ID literal.
            privateDataBuilder.tokenItem(TokenItem.builder().tokenPurpose(tokenPurpose.getValue()).secretID("Default").build());
        }

        // Each terminal display text becomes one Window, targeted by the description of its window
        // type; a null list sends no windows, while an empty list is passed on as an empty window
        // list.
        if (context().terminal().terminalDisplayText() != null) {
            privateDataBuilder.window(
                    context().terminal().terminalDisplayText()
                            .stream()
                            .map(terminalDisplayText ->
                                Window.builder()
                                    .targetWindow(terminalDisplayText.terminalDisplayTextWindow().description())
                                    .displayLines(terminalDisplayText.displayLines())
                                    .build()
                            ).collect(Collectors.toList()));
        }

        // Fall back to a zero euro amount when no complete amount was given
        if(ObjectUtils.isEmpty(totalAmount) || ObjectUtils.isEmpty(totalAmount.amount()) || ObjectUtils.isEmpty(totalAmount.currency())) {
            // Assigning the field makes the fallback stick, so a later call on the same machine
            // sees EUR 0.00 as complete. For example, a TotalAmount with a null currency becomes
            // EUR 0.00 here.
            totalAmount = new TotalAmount("EUR", new BigDecimal("0.00"));
        }
        // The environment is always EVCHARGING whatever the caller passed; posData comes from the
        // context argument, while the workstation id comes from context().
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_DETECTION.value())
                .totalAmount(totalAmount)
                .workstationId(context().workstationId())
                .posData(context.posData())
                .privateData(privateDataBuilder.environment(Environment.EVCHARGING.value).build())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // resolve evaluates the getter chain inside the expression, and any result it reports as
        // absent becomes false, so this hook is true only when the value resolves to TRUE.
        return PropertyResolver.<Boolean>resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Same resolution as the customer signature, but for the merchant signature request.
        return PropertyResolver.<Boolean>resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // Same resolution pattern, reading whether the customer must identify themselves.
        return PropertyResolver.<Boolean>resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected void handleCustomerDisplay() {
        // Customer display output is forwarded only when the device request holds some; the main
        // and sub texts come from base class helpers.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Both the output and its text lines must be non-empty; each TextLine is converted to the
        // core type before it is handed to the token service delegate.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            this.context().tokenServiceDelegate().showTerminalOutputLines(
                    context().deviceRequest().output().textLines()
                            .stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
        }
        // Independently of the lines above, a processed cashier display string, when present, is
        // shown as a one-element list.
        processCashierDisplayOutputDeviceRequest().ifPresent(s -> this.context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(s)));
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse response = context().serviceResponse();

        // The outcome is logged before any delegate callback, so it is recorded for success and
        // failure alike.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("token")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // State and request id are shared by both branches, but the builder is finished only on
        // success.
        TokenResult.TokenResultBuilder<?, ?> tokenBuilder = TokenResult.builder()
                .state(ResultState.from(response.overallResultType().value()))
                .requestID(response.requestId());

        if (OverallResultType.SUCCESS.equals(response.overallResultType())) {

            Tender tender = response.tender();
            PrivateData privateData = response.privateData();
            TrackingToken trackingToken = null;

            // A tracking token is attached only when the response has private data with a token
            // item; otherwise the result carries null.
            if (response.privateData() != null && privateData.tokenItem() != null) {
                TokenItem tokenItem = privateData.tokenItem();
                trackingToken = TrackingToken.builder()
                        .tokenPurpose(tokenItem.tokenPurpose())
                        .token(tokenItem.token()).build();
            }

            TokenResult tokenResult = tokenBuilder
                    .authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .trackingToken(trackingToken)
                    .build();

            // The card UID is handed to the delegate before onTokenSuccess, and only when the
            // response has a flexo section.
            if(context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(response));
            }
            context().tokenServiceDelegate().onTokenSuccess(tokenResult);
        } else {
            // The detailed token error goes only to delegates of the OPI core TokenServiceDelegate
            // type; every delegate then receives the generic TOKEN_ERROR through onError.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate())
                        .onTokenError(eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                                .state(ResultState.from(response.overallResultType().value()))
                                .requestID(response.requestId())
                                .build());
            }
            context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR));
        }

        // Reached on both outcomes, so the machine always stops after reporting.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    /**
     * Each setter writes straight into the instance under construction and returns this for
     * chaining.
     */
    public static class Builder extends AbstractTokenFlowBuilder<CardDetectionStateMachineOld, CardDetectionStateMachineOld.Builder, CardServiceResponse> {

        @Override
        protected CardDetectionStateMachineOld createConstruction() {
            return new CardDetectionStateMachineOld();
        }

        public Builder tokenPurpose(TokenPurpose tokenPurpose) {
            construction.tokenPurpose = tokenPurpose;
            return this;
        }

        public Builder totalAmount(TotalAmount totalAmount) {
            construction.totalAmount = totalAmount;
            return this;
        }
    }
}
