/*
 * Reads a card UID in attended mode by sending a card payment request for 0.01 EUR with flexo
 * data, instead of the base card detection request. It keeps the base read-UID flow but replaces
 * the request, both display handlers and the result handling. Results go to the token delegate,
 * with the success and generic error callbacks handed to the Android main loop scheduler. Any card
 * UID is passed to the delegate before the success callback is scheduled. Both outcomes end by
 * moving the machine to the stopping state.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.stream.Collectors;

public class AttendedReadUIDStateMachine extends ReadUIDStateMachine {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {

        // Uses a payment request for a fixed 0.01 EUR in place of the base zero-amount detection.
        // The workstation id comes from the shared context and the POS data from the context
        // passed in. Flexo inclusion is switched on, but transaction information is not requested
        // as it is in the base class.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(new TotalAmount("EUR", new BigDecimal("0.01")))
                .workstationId(context().workstationId())
                .posData(context.posData().includeFlexo(true))
                .build();
    }

    @Override
    protected void handleCustomerDisplay() {
        // The main and sub text go to the customer display only when the device request asks for
        // customer display output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Both the output object and its text line list must be present and non-empty before the
        // lines are converted to core text lines and shown on the terminal.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().tokenServiceDelegate().showTerminalOutputLines(
                    context().deviceRequest().output().textLines()
                            .stream()
                            .map(TextLine::toCoreTextLine)
                            .collect(Collectors.toList())
            );
        }

        // Independently of the text lines above, a message from the cashier display device
        // request, when present, is shown as a one-element list.
        processCashierDisplayOutputDeviceRequest().ifPresent(message ->
                context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(message))
        );
    }

    @Override
    protected void handleReturningResult() {
        var serviceResponse = context().serviceResponse();

        // The state mapped here only survives on the error path, because the first branch below
        // overwrites it with SUCCESS.
        var result = TokenResult.builder()
                .state(ResultState.from(serviceResponse.overallResultType().value()))
                .requestID(serviceResponse.requestId());

        // A failed payment that still carries flexo data counts as a successful UID read
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType()) ||
                OverallResultType.FAILURE.equals(serviceResponse.overallResultType()) && context().serviceResponse().flexo() != null) {

            // Reached for SUCCESS with or without flexo data, or for FAILURE only when flexo is
            // non-null, since && binds tighter than ||. The tender must be non-null here.
            var tender = serviceResponse.tender();

            final var tokenResult = result
                    .state(ResultState.SUCCESS)
                    .authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .build();

            // A SUCCESS without flexo data still fires the success callback, just with no UID
            // handed over first.
            if (context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse));
            }

            // The callback is handed to the Android main loop scheduler rather than called
            // directly as in the base class.
            AndroidMainLoopScheduler.instance().execute(() ->
                    context().tokenServiceDelegate().onTokenSuccess(tokenResult)
            );
        } else {
            result.build();

            // Delegates of the OPI core token type also get a typed error result with the mapped
            // state and request id, before the generic TOKEN_ERROR is scheduled for every
            // delegate.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                final var tokenResult = eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                        .state(ResultState.from(serviceResponse.overallResultType().value()))
                        .requestID(serviceResponse.requestId())
                        .build();

                ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(tokenResult);
            }

            AndroidMainLoopScheduler.instance().execute(() ->
                    context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR))
            );
        }

        // Both branches end here, so the machine stops after a single response whatever its
        // result.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    /**
     * Builder that makes the token flow builder construct attended instances.
     */
    public static class Builder extends ReadUIDStateMachine.Builder {

        @Override
        protected AttendedReadUIDStateMachine createConstruction() {
            return new AttendedReadUIDStateMachine();
        }
    }
}
