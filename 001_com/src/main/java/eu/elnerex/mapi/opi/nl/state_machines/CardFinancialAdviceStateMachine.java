/*
 * Builds a card financial advice request from a FinancialAdviceRequest carrying a
 * pre-authorisation reference, sends it to an OPI NL terminal and reports the outcome through the
 * token service delegate. handleServiceResponse parses the terminal reply into the shared context
 * and routes to customer identification or signature. The receipt, e-journal and e-receipt hooks
 * forward terminal output to the delegate. handleReturningResult logs the result, builds a
 * TokenResult with optional decline information, signals success or error, then stops the machine.
 * The request object arrives only through the nested Builder and must be set before
 * getServiceRequest runs.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.preAuthorisation.PreAuthReference;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceipt;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class CardFinancialAdviceStateMachine extends AbstractOpiNlStateMachine<CardFinancialAdviceStateMachine, CardServiceResponse> {

    /**
     * Set through Builder.financialAdviceRequest. getServiceRequest dereferences its environment,
     * pre-auth reference and total amount without null checks, so all three must be present.
     */
    private FinancialAdviceRequest financialAdviceRequest;
    private final List<EReceiptAdditionalText> additionalTextList = new ArrayList<>();

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Starts from the context's own private data builder, so any fields it already holds are
        // kept and these are added on top.
        PrivateData.PrivateDataBuilder privateData = context
                .privateData()
                .environment(financialAdviceRequest.environment().value)
                .preAuthReference(new PreAuthReference(
                financialAdviceRequest.preAuthReferenceRequest().version(),
                financialAdviceRequest.preAuthReferenceRequest().authReference()));

        // Optional sections are copied only when non-empty and are otherwise left out of the
        // request.
        if (ObjectUtils.isNotEmpty(financialAdviceRequest.eReceiptAdditionalTextRequestList())) {
            privateData.eReceiptAdditionalText(financialAdviceRequest.eReceiptAdditionalTextRequestList());
        }

        if (ObjectUtils.isNotEmpty(financialAdviceRequest.germanEichrecht())) {
            privateData.germanEichreicht(financialAdviceRequest.germanEichrecht());
        }

        // A cancellation reason contributes only its reason code.
        if(financialAdviceRequest.financialAdviceCancellationReasonCode() != null) {
            privateData.reasonCode(financialAdviceRequest.financialAdviceCancellationReasonCode().reasonCode());
        }

        // This writes into the context's shared posData, so the merchant reference stays on it for
        // any later use of the same context. The request built below takes the caller's id, or a
        // random one from nextInt(Integer.MAX_VALUE), between 0 and 2147483646, sent as decimal
        // text such as "48213". The amount is rebuilt from the currency's ISO code and the
        // request's value.
        if (StringUtils.isNotEmpty(financialAdviceRequest.merchantReference())) {
            context.posData().merchantReference(financialAdviceRequest.merchantReference());
        }

        // Use the caller's request id, or generate one when none is given
        return CardServiceRequest
                .builder()
                .requestId(!ObjectUtils.isEmpty(financialAdviceRequest.requestId()) ? financialAdviceRequest.requestId() : String.valueOf(new Random().nextInt(Integer.MAX_VALUE)))
                .requestType(RequestType.CARD_FINANCIAL_ADVICE.value())
                .totalAmount(new TotalAmount(financialAdviceRequest.totalAmount().currency().getCurrencyCode(), financialAdviceRequest.totalAmount().value()))
                .workstationId(context().workstationId())
                .posData(context.posData())
                .privateData(privateData.build())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // resolve evaluates the getter chain, and any result it reports as absent becomes false,
        // so the flag is true only when the value resolves to TRUE.
        return PropertyResolver.<Boolean>resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Same resolution as the customer signature, for the merchant signature request.
        return PropertyResolver.<Boolean>resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // Same resolution pattern; a true result makes handleServiceResponse route to customer
        // identification.
        return PropertyResolver.<Boolean>resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected void handleCustomerDisplay() {
        // Customer display output is forwarded only when the device request holds some.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Text lines go to the general delegate when one is set and only otherwise to the token
        // service delegate, so they reach at most one of them.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            if (ObjectUtils.isNotEmpty(context().delegate())) {
                this.context().delegate().showTerminalOutputLines(
                        context().deviceRequest().output().textLines()
                                .stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
            } else if (ObjectUtils.isNotEmpty(context().tokenServiceDelegate())) {
                this.context().tokenServiceDelegate().showTerminalOutputLines(
                        context().deviceRequest().output().textLines()
                                .stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
            }
        }
        // Unlike the lines above, the processed cashier display string always goes to the token
        // service delegate.
        processCashierDisplayOutputDeviceRequest().ifPresent(s -> this.context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(s)));
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse response = context().serviceResponse();

        // The outcome is logged as a transaction before any delegate callback, so both success and
        // failure are recorded.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("financial advice")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(response.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        TokenResult.TokenResultBuilder<?, ?> financialAdviceBuilder = TokenResult.builder()
                .state(ResultState.from(response.overallResultType().value()))
                .requestID(response.requestId());

        // Decline information is set before branching, so it reaches both the success and the
        // error result; it stays null when the response has no diagnosis.
        financialAdviceBuilder.transactionDeclineInformation(
                response.diagnosis() != null ? new TransactionDeclineInformation(
                        response.diagnosis().module(),
                        response.diagnosis().hostDeclineReason(),
                        response.diagnosis().terminalDeclineReason())
                        : null);

        if (OverallResultType.SUCCESS.equals(response.overallResultType())) {

            // Success copies the suppress-print flags, the authorisation response and the card
            // language from the tender, which is read without a null check.
            Tender tender = response.tender();
            TokenResult tokenResult = financialAdviceBuilder
                    .suppressPrintVat(tender.authorisationResponse().suppressPrintVat())
                    .suppressPrintAmount(tender.authorisationResponse().suppressPrintAmount())
                    .authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .build();
            context().tokenServiceDelegate().onTokenSuccess(tokenResult);
        } else {
            // This failure result, carrying state, request id and decline information, is attached
            // to the FINANCIAL_ADVICE_MESSAGES_FAILED error passed to onError.
            TokenResult tokenResult = financialAdviceBuilder.build();
            // Only delegates of the OPI core TokenServiceDelegate type also receive onTokenError,
            // built with that package's own TokenResult type and the same decline details.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate())
                        .onTokenError(eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                                .state(ResultState.from(response.overallResultType().value()))
                                .requestID(response.requestId())
                                .transactionDeclineInformation(
                                        response.diagnosis() != null ? new TransactionDeclineInformation(
                                                        response.diagnosis().module(),
                                                        response.diagnosis().hostDeclineReason(),
                                                        response.diagnosis().terminalDeclineReason())
                                                : null)
                                .build());
            }
            context().tokenServiceDelegate()
                    .onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FINANCIAL_ADVICE_MESSAGES_FAILED, tokenResult));
        }

        // Reached on both outcomes, so the machine always stops after reporting.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    private void startStateMachine() {
        start();
    }

    @Override
    protected void handleServiceResponse() {
        // Parses the raw terminal message text into the response class and stores it in the
        // context, where handleReturningResult and the receipt hooks later read from it.
        CardServiceResponse response = this.xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());
        this.context().serviceResponse(response);
        // Moves to receipt printing and e-journal storage, then to identification when the
        // response requests it, otherwise to asking for a signature.
        nextState(OpiNlStateMachineStateType.PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);
        if (requestCustomerIdentification(response)) {
            nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
        } else {
            nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
        }
    }

    @Override
    protected void handleStoreEJournal() {
        // Passes the e-journal held in the context directly to the delegate.
        this.context().tokenServiceDelegate().storeEJournal(context().eJournal());
    }

    @Override
    protected void handlePrintJournalReceipt() {
        // The context is cast to OpiNlStateMachineContext to reach the journal receipt lines,
        // which are wrapped as a PaymentReceipt.
        this.context().tokenServiceDelegate().printJournalReceipt(paymentReceipt(((OpiNlStateMachineContext) context()).journalReceipt()));
    }

    @Override
    protected void handlePrintMerchantReceipt() {
        // Same wrapping for the merchant receipt, sent to the delegate's call that prints the
        // receipt and the signature.
        this.context().tokenServiceDelegate().printMerchantReceiptAndSignature(paymentReceipt(((OpiNlStateMachineContext) context()).merchantReceipt()));
    }

    @Override
    protected void handlePrintCustomerReceipt() {
        // Same wrapping for the customer receipt.
        this.context().tokenServiceDelegate().printCustomerReceiptAndSignature(paymentReceipt(((OpiNlStateMachineContext) context()).customerReceipt()));
    }

    @Override
    protected void processEReceipt() {
        // Reads the e-receipt from the device request output; only its URL and status are
        // forwarded, and the third argument is left null.
        EReceipt receipt = context().deviceRequest().output().eReceipt();
        this.context().tokenServiceDelegate().eReceipt(new EReceiptRequest(receipt.url(), receipt.status(), null));
    }

    /**
     * Wraps the lines converted by convertTextlines in a PaymentReceipt, with no other fields set.
     */
    private PaymentReceipt paymentReceipt(List<TextLine> list) {
        return PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(list))
                .build();
    }

    /**
     * The only way to supply the financial advice request; the setter writes into the instance
     * under construction and returns this for chaining.
     */
    public static class Builder extends AbstractTokenFlowBuilder<CardFinancialAdviceStateMachine, Builder, CardServiceResponse> {
        @Override
        protected CardFinancialAdviceStateMachine createConstruction() {
            return new CardFinancialAdviceStateMachine();
        }

        public Builder financialAdviceRequest(FinancialAdviceRequest financialAdviceRequest) {
            construction.financialAdviceRequest = financialAdviceRequest;
            return this;
        }
    }
}
