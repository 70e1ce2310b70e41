/*
 * Reads a card's UID over the OPI NL protocol by sending a zero-amount card detection request that
 * asks for flexo and transaction information. The card service response is turned into token
 * callbacks. The result handler logs the terminal action and reports success, passing the UID
 * extracted from flexo data when present, or reports a token error. It then moves the machine to
 * the stopping state. The signature and identification checks read flags from the tender's
 * authorisation response through the property resolver and default to false. The attended and
 * unattended subclasses add display handling, and the attended one also replaces the request and
 * result handling.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.math.BigDecimal;

public abstract class ReadUIDStateMachine extends AbstractOpiNlStateMachine<ReadUIDStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The zero amount makes this a pure detection. Flexo data is requested because the result
        // handling extracts the UID from it.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_DETECTION.value())
                .totalAmount(new TotalAmount("EUR", new BigDecimal("0.00")))
                .workstationId(context().workstationId())
                .posData(context.posData().includeFlexo(true).requestTransactionInformation(true))
                .build();
    }

    @Override
    protected void handleReturningResult() {
        var serviceResponse = context().serviceResponse();

        // Every response is logged with status COMPLETED whatever its outcome, with the overall
        // result value as the action result.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("read mifare uid")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Here only SUCCESS leads to the success callback; every other result, FAILURE included,
        // goes to the error branch.
        var result = TokenResult.builder()
                .state(ResultState.from(serviceResponse.overallResultType().value()))
                .requestID(serviceResponse.requestId());

        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
            var tender = serviceResponse.tender();

            // Adds the tender's authorisation response and card language code to the state and
            // request id already set, so the tender must be non-null on success.
            final var tokenResult = result.authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .build();

            // The UID is pushed before onTokenSuccess, so the delegate already holds it when the
            // success callback arrives. Without flexo data no UID is sent.
            if (context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse));
            }

            // Called directly on the current thread, unlike the attended variant, which hands it
            // to the main loop scheduler.
            context().tokenServiceDelegate().onTokenSuccess(tokenResult);
        } else {
            result.build();

            // Only delegates of the OPI core token type get the typed onTokenError. Every delegate
            // then receives the generic TOKEN_ERROR.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                final var tokenResult = eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                        .state(ResultState.from(serviceResponse.overallResultType().value()))
                        .requestID(serviceResponse.requestId())
                        .build();

                ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(tokenResult);
            }

            context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR));
        }

        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // The getter chain is wrapped in a property expression for the resolver to evaluate. When
        // the resolver yields no value, the answer is false.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(false);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Same pattern as the customer signature check, reading the merchant signature flag
        // instead.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(false);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // Same pattern again, reading the customer identification flag.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(false);
    }

    /**
     * Tells the base machine to read responses as card service responses.
     */
    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * Token flow builder extended by the attended and unattended builders, each of which overrides
     * createConstruction to return its own machine type.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractTokenFlowBuilder<
            ReadUIDStateMachine,
            ReadUIDStateMachine.Builder,
            CardServiceResponse> {

        @Override
        protected ReadUIDStateMachine createConstruction() {
            return null;
        }
    }
}
