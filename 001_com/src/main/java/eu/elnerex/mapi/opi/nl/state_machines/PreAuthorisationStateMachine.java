/*
 * Runs a card pre-authorisation through the shared OPI NL state machine by supplying the terminal
 * request, the signature and identification decisions, the device-output handlers and the delivery
 * of the final result. getServiceRequest turns the PreAuthorisationRequest set through the Builder
 * into a CardServiceRequest, adding optional items to the context's private and POS data.
 * handleServiceResponse parses the terminal's XML reply, stores it in the context and picks the
 * next state. handleReturningResult later reads that stored reply, logs it, reports success or
 * failure to the token service delegate and stops the machine. The receipt and e-journal handlers
 * forward the context's text to the same delegate.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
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
import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class PreAuthorisationStateMachine extends AbstractOpiNlStateMachine<PreAuthorisationStateMachine, CardServiceResponse>{

  /**
   * Set only by Builder.preAuthorisationRequest. getServiceRequest dereferences it without a null
   * check, so it must be set before the request is built.
   */
  private PreAuthorisationRequest preAuthorisationRequest;

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    // Optional items go onto the context's private-data builder. The environment is added and the
    // builder is built only when the request itself is assembled below.
    final PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();
    // A token item is added only when a purpose was requested. Its secret ID is always the fixed
    // string "Default".
    if (preAuthorisationRequest.tokenPurpose() != null) {
      privateDataBuilder.tokenItem(TokenItem.builder()
        .tokenPurpose(preAuthorisationRequest.tokenPurpose().getValue())
        .secretID("Default")
        .build());
    }
    // Each terminal display text becomes one Window. The Window's target is the description of the
    // display-text window, and its display lines are copied as they are.
    if (context().terminal().terminalDisplayText() != null) {
      privateDataBuilder.window(context().terminal().terminalDisplayText().stream().map(terminalDisplayText -> Window.builder()
          .targetWindow(terminalDisplayText.terminalDisplayTextWindow().description())
          .displayLines(terminalDisplayText.displayLines())
          .build())
        .collect(Collectors.toList()));
    }
    // The minimum delivery amount is passed as an ISO currency code plus value. For example, 10.00
    // EUR becomes ("EUR", 10.00).
    if (preAuthorisationRequest.minimumAmount() != null) {
      privateDataBuilder.minimumDeliveryAmount(preAuthorisationRequest.minimumAmount().currency().getCurrencyCode(), preAuthorisationRequest.minimumAmount().value());
    }
    // This writes into the context's POS data, the same object passed to posData below, so it must
    // happen before the request is built.
    if (StringUtils.isNotEmpty(preAuthorisationRequest.merchantReference())){
      context.posData().merchantReference(preAuthorisationRequest.merchantReference());
    }
    // If the caller gives an empty or null request ID, a random non-negative int below
    // Integer.MAX_VALUE is used as a string, so each such request gets an ID.
    return CardServiceRequest.builder()
      .requestId(ObjectUtils.isEmpty(preAuthorisationRequest.requestId()) ? String.valueOf(new Random().nextInt(Integer.MAX_VALUE)) : preAuthorisationRequest.requestId())
      .requestType(RequestType.CARD_PRE_AUTHORISATION.value())
      .totalAmount(new TotalAmount(preAuthorisationRequest.totalAmount().currency().getCurrencyCode(), preAuthorisationRequest.totalAmount().value()))
      .workstationId(context().workstationId())
      .referenceNumber(preAuthorisationRequest.referenceNumber())
      .privateData(privateDataBuilder.environment(preAuthorisationRequest.environment().value).build())
      .posData(context.posData())
      .build();
  }

  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    // The resolver evaluates the tender → authorisation response → flag chain. Any case where it
    // yields no value is treated as "no customer signature".
    return PropertyResolver
      .resolve(new PropertyExpression<Boolean>() {
        @Override
        public Boolean execute() {
          return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
        }
      })
      .orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    // Same chain as for the customer signature. The result defaults to false when no value is
    // resolved.
    return PropertyResolver
      .resolve(new PropertyExpression<Boolean>() {
        @Override
        public Boolean execute() {
          return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
        }
      })
      .orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    // The result of this flag decides, in handleServiceResponse, whether identification or
    // signature is asked next.
    return PropertyResolver
      .resolve(new PropertyExpression<Boolean>() {
        @Override
        public Boolean execute() {
          return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
        }
      })
      .orElse(Boolean.FALSE);
  }

  @Override
  protected void handleCustomerDisplay() {
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      // only update when set by the host.
      context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
    }
  }

  @Override
  protected void handleDisplayCashier() {
    // Text lines are shown only when the device request has output with at least one line. They
    // are converted to core text lines and sent to the token service delegate in both branches.
    if (!ObjectUtils.isEmpty(context().deviceRequest().output()) && !ObjectUtils.isEmpty(context().deviceRequest().output().textLines())) {
      if (!ObjectUtils.isEmpty(context().delegate())) {
        context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
      } else if (!ObjectUtils.isEmpty(context().tokenServiceDelegate())) {
        context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
      }
    }
    // Any cashier display line from the device request is also sent, wrapped as a one-element
    // list.
    processCashierDisplayOutputDeviceRequest().ifPresent(terminalOutputLine -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(terminalOutputLine)));
  }

  @Override
  protected void handleStoreEJournal() {
    context().tokenServiceDelegate().storeEJournal(context().eJournal());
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
   * Wraps the receipt lines, converted by convertTextlines, in a PaymentReceipt for the delegate's
   * print calls.
   */
  private PaymentReceipt paymentReceipt(List<TextLine> textLines) {
    return PaymentReceipt.builder().formattedTextLines(convertTextlines(textLines)).build();
  }

  @Override
  protected void handleReturningResult() {
    // This is the response stored by handleServiceResponse. Its absence here would fail at the
    // first dereference.
    final CardServiceResponse cardServiceResponse = context().serviceResponse();
    ElkLogger.instance().log(LogRequest.builder()
      .transaction_type("pre authorisation")
      .protocol(context().terminal().terminalType().toString())
      .transaction_result(cardServiceResponse.overallResultType().value())
      .transaction_status(LogStatus.COMPLETED)
      .type(LogType.TRANSACTION)
      .build());
    // The builder is shared by both outcomes. It carries the state, the request ID and the decline
    // information, which is null when the terminal sent no diagnosis.
    final eu.elnerex.mapi.core.api.response.result.TokenResult.TokenResultBuilder<?, ?> tokenResultBuilder = eu.elnerex.mapi.core.api.response.result.TokenResult.builder()
      .state(ResultState.from(cardServiceResponse.overallResultType().value()))
      .requestID(cardServiceResponse.requestId())
      .transactionDeclineInformation(cardServiceResponse.diagnosis() != null ? new TransactionDeclineInformation(cardServiceResponse.diagnosis().module(), cardServiceResponse.diagnosis().hostDeclineReason(), cardServiceResponse.diagnosis().terminalDeclineReason()) : null);

    // Only an overall result of SUCCESS counts as success. Every other value takes the error path
    // below.
    if (OverallResultType.SUCCESS.equals(cardServiceResponse.overallResultType())) {
      TokenItem tokenItem = cardServiceResponse.privateData().tokenItem();
      Tender tender = cardServiceResponse.tender();
      TrackingToken trackingToken = null;
      // A tracking token exists only when the terminal returned a token item. It is kept in a
      // variable so the OPI-level result below can reuse it.
      if (tokenItem != null) {
        trackingToken = TrackingToken.builder()
          .tokenPurpose(tokenItem.tokenPurpose())
          .token(tokenItem.token())
          .build();
        tokenResultBuilder.trackingToken(trackingToken);
      }
      // The total amount is left null when the tender has no total or an empty currency. Otherwise
      // Currency.getInstance turns the code, e.g. "EUR", into a Currency and throws
      // IllegalArgumentException for an unknown code.
      eu.elnerex.mapi.core.api.response.result.TokenResult tokenResult = tokenResultBuilder
        .totalAmount(tender.totalAmount() == null || StringUtils.isEmpty(tender.totalAmount().currency()) ? null : new Money(tender.totalAmount().amount(), Currency.getInstance(tender.totalAmount().currency())))
        .preAuthReference(cardServiceResponse.privateData().preAuthReferenceRequest().orElse(null))
        .authorisationResponse(tender.authorisationResponse())
        .cardLanguageCode(tender.languageCode())
        .build();
      // A delegate that is an OPI TokenServiceDelegate first gets an OPI TokenResult here. It then
      // also gets the core result in the call below, so it receives two success callbacks.
      if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
        ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenSuccess(eu.elnerex.mapi.opi.core.token.TokenResult.builder()
          .requestID(cardServiceResponse.requestId())
          .authorisationResponse(tender.authorisationResponse())
          .cardLanguageCode(tender.languageCode())
          .preAuthReference(cardServiceResponse.privateData().preAuthReferenceRequest().orElse(null))
          .state(ResultState.from(cardServiceResponse.overallResultType().value()))
          .trackingToken(trackingToken)
          .build());
      }
      context().tokenServiceDelegate().onTokenSuccess(tokenResult);
    } else {
      // The failure result holds only the state, the request ID and the decline information set on
      // the shared builder.
      eu.elnerex.mapi.core.api.response.result.TokenResult tokenResult = tokenResultBuilder.build();
      if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
        eu.elnerex.mapi.opi.core.token.TokenResult opiTokenResult = eu.elnerex.mapi.opi.core.token.TokenResult.builder()
          .state(ResultState.from(cardServiceResponse.overallResultType().value()))
          .requestID(cardServiceResponse.requestId())
          .transactionDeclineInformation(cardServiceResponse.diagnosis() != null ? new TransactionDeclineInformation(cardServiceResponse.diagnosis().module(),
            cardServiceResponse.diagnosis().hostDeclineReason(), cardServiceResponse.diagnosis().terminalDeclineReason()) : null)
          .build();
        ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(opiTokenResult);
      }
        // The card UID is reported only when the response carries flexo data. This happens before
        // onError, so the delegate has it when the error arrives.
        if (context().serviceResponse().flexo() != null) {
          context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(cardServiceResponse));
        }

        // Every non-success outcome ends in onError with PRE_AUTHENTICATION_FAILED, carrying the
        // token result.
        context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PRE_AUTHENTICATION_FAILED, tokenResult));
    }
    // Both outcomes end by stopping the state machine.
    nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
  }

  @Override
  protected void handleServiceResponse() {
    // The terminal's latest message text is parsed as XML into a CardServiceResponse. It is stored
    // in the context so that the signature decisions and handleReturningResult read the same
    // object.
    final CardServiceResponse cardServiceResponse = xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());
    context().serviceResponse(cardServiceResponse);
    // The receipt and e-journal state is requested first. Then a customer-identification or
    // signature state is requested, depending on the response's identification flag.
    nextState(OpiNlStateMachineStateType.PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);
    if (requestCustomerIdentification(cardServiceResponse)) {
      nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
    } else {
      nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
    }
  }

  /**
   * createConstruction supplies the instance that this builder's setters, and those of the
   * token-flow base builder, fill in.
   */
  public static class Builder extends AbstractTokenFlowBuilder<PreAuthorisationStateMachine, Builder, CardServiceResponse> {
    @Override
    protected PreAuthorisationStateMachine createConstruction() {
      return new PreAuthorisationStateMachine();
    }

    public Builder preAuthorisationRequest(PreAuthorisationRequest preAuthorisationRequest) {
      construction.preAuthorisationRequest = preAuthorisationRequest;
      return this;
    }
  }
}
