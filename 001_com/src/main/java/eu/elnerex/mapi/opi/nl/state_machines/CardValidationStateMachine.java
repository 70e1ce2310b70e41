/*
 * Runs a card validation through the terminal and reports the outcome to the token service
 * delegate. getServiceRequest builds a zero-amount card request, with a token item when a token
 * purpose is set. The base state machine sends it and then calls the handle methods, which print
 * receipts, show display text and store the journal through the delegate. handleReturningResult
 * turns the response into a TokenResult, posts a success or error callback on the main loop and
 * moves the machine to its stopping state.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TokenItem;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class CardValidationStateMachine extends AbstractOpiNlStateMachine<CardValidationStateMachine, CardServiceResponse> {

    /**
     * Optional purpose for a tracking token, set only by Builder.tokenPurpose; when null the
     * request's private data has no token item.
     */
    private TokenPurpose tokenPurpose;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        PrivateData.PrivateDataBuilder privateDataBuilder = PrivateData.builder();
        if (tokenPurpose != null) {
            // The secret ID is the fixed string "Default"; only the purpose varies between
            // requests.
            privateDataBuilder.tokenItem(TokenItem.builder().tokenPurpose(tokenPurpose.getValue()).secretID("Default").build());
        }
        // On attended terminals the context's POS data is marked to include the flexo element
        // before that same POS data is attached to the request below.
        if (context().terminal().isAttendedTerminal()) {
            context.posData().includeFlexo(true);
        }
        // A validation carries no real amount: the total is fixed at EUR 0.00, and transaction
        // information is requested in the POS data.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_VALIDATION.value())
                .totalAmount(new TotalAmount("EUR", new BigDecimal("0.00")))
                .workstationId(context().workstationId())
                .posData(context.posData().requestTransactionInformation(true))
                .privateData(privateDataBuilder.build())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        // The flag is read through the resolver from the tender's authorisation response and falls
        // back to false when nothing is resolved; the next two methods work the same way.
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestCustomerSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse response) {
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestMerchantSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestCustomerIdentification()).orElse(Boolean.FALSE);
    }

    @Override
    protected void handleStoreEJournal() {
        context().tokenServiceDelegate().storeEJournal(context().eJournal());
    }

    @Override
    protected void handleCustomerDisplay() {
        // Nothing is shown unless the device request asks for customer display output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Both the output and its text lines must be non-empty before they are converted; the
        // processed cashier output below is shown separately, so both may be sent.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines()
                    .stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
        }
        processCashierDisplayOutputDeviceRequest().ifPresent(output -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(output)));
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse response = context().serviceResponse();

        // Logged as completed for every outcome, with the raw overall result value as the action
        // result.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card validation")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // The state starts from the overall result and is overwritten with SUCCESS on the success
        // branch.
        TokenResult.TokenResultBuilder<?, ?> tokenResultBuilder = TokenResult.builder()
                .state(ResultState.from(response.overallResultType().value()))
                .requestID(response.requestId());

        // Decline information is attached whenever a diagnosis exists, even on the success branch.
        tokenResultBuilder.transactionDeclineInformation(response.diagnosis() != null
                ? new TransactionDeclineInformation(response.diagnosis().module(),
                response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null);

        // A FAILURE still counts as success when the response has a flexo element. For example,
        // FAILURE with flexo gives a SUCCESS TokenResult and a card UID, while FAILURE without
        // flexo goes to onError.
        if (OverallResultType.SUCCESS.equals(response.overallResultType()) || (OverallResultType.FAILURE.equals(response.overallResultType()) && context().serviceResponse().flexo() != null)) {
            Tender tender = response.tender();
            TrackingToken trackingToken = null;
            // The tracking token stays null without private data or without a token item. The
            // tender must be present on this branch.
            if (response.privateData() != null && response.privateData().tokenItem() != null) {
                TokenItem tokenItem = response.privateData().tokenItem();
                trackingToken = TrackingToken.builder().tokenPurpose(tokenItem.tokenPurpose()).token(tokenItem.token()).build();
            }
            tokenResultBuilder.state(ResultState.SUCCESS);
            TokenResult success = tokenResultBuilder.authorisationResponse(tender.authorisationResponse()).cardLanguageCode(tender.languageCode()).trackingToken(trackingToken).build();
            // Only when flexo is present is the card UID handed to the delegate, and this happens
            // before the success callback is queued.
            if (context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(response));
            }
            // The callback is posted to the Android main loop instead of being called directly;
            // the success result is already built at this point.
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onTokenSuccess(success));
        } else {
            // Here the builder is built inside the queued task, so the error result is assembled
            // when the main loop runs it.
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CARD_VALIDATION_FAILED, tokenResultBuilder.build())));
        }
        // Runs for both outcomes right after posting, without waiting for the callback.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected void handlePrintJournalReceipt() {
        context().tokenServiceDelegate().printJournalReceipt(paymentReceipt(context().journalReceipt()));
    }

    @Override
    protected void handlePrintMerchantReceipt() {
        context().tokenServiceDelegate().printMerchantReceiptAndSignature(paymentReceipt(context().merchantReceipt()));
    }

    @Override
    protected void handlePrintCustomerReceipt() {
        context().tokenServiceDelegate().printCustomerReceiptAndSignature(paymentReceipt(context().customerReceipt()));
    }

    /**
     * Wraps the lines converted by convertTextlines; all three print handlers use it.
     */
    private PaymentReceipt paymentReceipt(List<TextLine> receipt) {
        return PaymentReceipt.builder().formattedTextLines(convertTextlines(receipt))
                .build();
    }

    /**
     * createConstruction supplies the instance that tokenPurpose writes into.
     */
    public static class Builder extends AbstractTokenFlowBuilder<CardValidationStateMachine, Builder, CardServiceResponse> {

        @Override
        protected CardValidationStateMachine createConstruction() {
            return new CardValidationStateMachine();
        }

        public Builder tokenPurpose(TokenPurpose tokenPurpose) {
            construction.tokenPurpose = tokenPurpose;
            return this;
        }
    }
}
