/*
 * Administration flow that asks the terminal to detect a card, optionally with a token, a Flexo
 * block or card tunnel data. getServiceRequest builds a card service request from the context and
 * the optional CardDetectionRequest, changing the context's POS data as it goes. Signature and
 * identification prompts follow flags in the reply's authorisation response, and display requests
 * are passed to the delegate. The reply becomes an administration result with tracking token,
 * authorisation data, card language and Flexo parameters, or a failure that always reports
 * TOKEN_ERROR.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TokenItem;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("unused")
public class CardDetectionStateMachine extends AbstractOpiNlStateMachine<CardDetectionStateMachine, CardServiceResponse> {
    /**
     * Set only through the builder. When null, the request carries no environment, token item or
     * amount from it.
     */
    private CardDetectionRequest cardDetectionRequest;
    /**
     * Computed in getServiceRequest, not by the builder; it stays null when no detection request
     * was given.
     */
    private TotalAmount totalAmount;
    
    public static class Builder extends AbstractAdministrationFlowBuilder<CardDetectionStateMachine, Builder, CardServiceResponse> {
        @Override
        protected CardDetectionStateMachine createConstruction() {
            return new CardDetectionStateMachine();
        }

        /**
         * Sets the optional request that getServiceRequest reads later.
         */
        public Builder cardDetectionRequest( CardDetectionRequest cardDetectionRequest ) {
            construction.cardDetectionRequest = cardDetectionRequest;
            return this;
        }
    }
    
    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected AbstractServiceRequest getServiceRequest( OpiNlStateMachineContext context ) {
        PrivateData.PrivateDataBuilder privateDataBuilder = PrivateData.builder();
        // Each configured display text becomes a Window naming its target window and lines;
        // without display texts, no window is sent.
        if ( context().terminal().terminalDisplayText() != null) {
            privateDataBuilder.window( context().terminal().terminalDisplayText()
                .stream()
                .map( f -> Window
                    .builder()
                    .targetWindow( f.terminalDisplayTextWindow().description() )
                    .displayLines( f.displayLines() ).build()
                ).collect( Collectors.toList() )
            );
        }
        
        // requestToken is a Boolean that may be absent. Only an explicit true switches token
        // requesting on in the POS data, and false never clears an earlier true.
        if ( ObjectUtils.isNotEmpty(context().terminal()) && ObjectUtils.isNotEmpty(context().terminal().requestToken()) && context().terminal().requestToken()) {
            context().posData().requestToken( true );
        }
        // Apply the card detection request options: environment, token, amount, Flexo and card tunnel
        if ( ObjectUtils.isNotEmpty( cardDetectionRequest ) ) {
            // A missing environment defaults to EVCHARGING.
            privateDataBuilder.environment( ( ObjectUtils.isNotEmpty(cardDetectionRequest.environment()) ? cardDetectionRequest.environment() : Environment.EVCHARGING ).value );
            if (ObjectUtils.isNotEmpty(cardDetectionRequest.tokenPurpose())){
                // The token item asks for the given purpose under the secret ID Default.
                privateDataBuilder.tokenItem(TokenItem.builder().tokenPurpose(cardDetectionRequest.tokenPurpose().getValue()).secretID("Default").build());
            }
            // A missing amount, value or currency falls back to zero euros; for example, 12.50
            // without a currency is sent as EUR 0.00.
            if(ObjectUtils.isEmpty(cardDetectionRequest.amount()) || ObjectUtils.isEmpty(cardDetectionRequest.amount().value())|| ObjectUtils.isEmpty(cardDetectionRequest.amount().currency())) {
              totalAmount = new TotalAmount("EUR", new BigDecimal("0.00"));
            }else {
                totalAmount =  new TotalAmount(cardDetectionRequest.amount().currency().getCurrencyCode(), cardDetectionRequest.amount().value());
            }
            // Flexo and card tunnel each also turn on transaction information, so it is on if
            // either flag is set.
            if(cardDetectionRequest.includeFlexo()) {
                context().posData().includeFlexo(true).requestTransactionInformation(true);
            }
            if(cardDetectionRequest.includeCardTunnel()) {
                context().posData().includeCardTunnel(true).requestTransactionInformation(true);
            }
        }
        
        // totalAmount can be null here when no detection request was set.
        return CardServiceRequest
            .builder()
            .requestType( RequestType.CARD_DETECTION.value() )
            .totalAmount(totalAmount)
            .workstationId( context().workstationId() )
            .posData( context.posData() )
            .privateData( privateDataBuilder.build() )
            .build();
    }

    @Override
    protected boolean requestCustomerSignature( CardServiceResponse serviceResponse ) {
        // Each prompt flag is read through PropertyResolver via tender and authorisation response.
        // Whenever the resolver yields no value, the prompt is not requested.
        return PropertyResolver.resolve( new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse
                        .tender()
                        .authorisationResponse()
                        .requestCustomerSignature();
            }
        } ).orElse( Boolean.FALSE );
    }

    @Override
	protected boolean requestMerchantSignature( CardServiceResponse serviceResponse ) {
		return PropertyResolver.resolve( new PropertyExpression<Boolean>() {
			@Override
			public Boolean execute() {
				return serviceResponse
						.tender()
						.authorisationResponse()
						.requestMerchantSignature();
			}
		} ).orElse( Boolean.FALSE );
	}

	@Override
	protected boolean requestCustomerIdentification( CardServiceResponse serviceResponse ) {
		return PropertyResolver.resolve( new PropertyExpression<Boolean>() {
			@Override
			public Boolean execute() {
				return serviceResponse
						.tender()
						.authorisationResponse()
						.requestCustomerIdentification();
			}
		} ).orElse( Boolean.FALSE );
	}

    @Override
    protected void handleCustomerDisplay() {
        // The customer display is updated only when the device request asks for customer display
        // output, using the main and sub texts.
        if( context().deviceRequest().hasCustomerDisplayOutput() ) {
            context().delegate().showOnCustomerDisplay( customerDisplayMainText(), customerDisplaySubText() );
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // The text lines and the single cashier display output are handled independently, so both
        // can be shown for one device request.
        if(  ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty( context().deviceRequest().output().textLines() )) {
            context().delegate().showTerminalOutputLines( context().deviceRequest().output().textLines().stream().map( TextLine::toCoreTextLine ).collect( Collectors.toList() ) );
        }
        processCashierDisplayOutputDeviceRequest().ifPresent( t -> context().delegate().showTerminalOutput( Collections.singletonList(t)));
    }

    @Override
    protected Result convertServiceResponseToSuccessResult( CardServiceResponse cardServiceResponse ) {
        // The terminal action is logged as COMPLETED before the result is built, on both success
        // and failure.
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("card detection").protocol(context().terminal().terminalType().toString()).terminal_action_result(cardServiceResponse.overallResultType().value()).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());

        final Tender tender = cardServiceResponse.tender();

        TrackingToken trackingToken = null;
        // A tracking token is built only when the response carries private data with a token
        // item; otherwise it stays null.
        if(cardServiceResponse.privateData() != null){
            TokenItem tokenItem = cardServiceResponse.privateData().tokenItem();
            if(tokenItem != null) {
                trackingToken = TrackingToken.builder().tokenPurpose(tokenItem.tokenPurpose()).token(tokenItem.token()).build();
            }
        }
        // The card UID goes to the delegate only when the context's stored service response
        // carries a Flexo block; the check reads that stored response, not the parameter.
        if( context().serviceResponse().flexo() != null) {
            context().delegate().cardUID(getCardUIDFromCardServiceResponse(cardServiceResponse));
        }
        
        // flexoParameters may be null, and the tracking token is null when no token item came
        // back.
        return Result
                .builder()
                .initialiseAsAdministrationResult()
                .trackingToken( trackingToken )
                .authorisationResponse( tender.authorisationResponse() )
                .cardLanguageCode( tender.languageCode() )
                .withState( cardServiceResponse.overallResultType().value() )
                .flexoParameters(getFlexoParameters())
                .build();
    }

    private List<FlexoParameter> getFlexoParameters() {
        // Returns null, not an empty list, when Flexo or its parameter list is absent or empty.
        // Otherwise each name and value pair becomes one FlexoParameter; for example, two params
        // give two entries.
        return ObjectUtils.isNotEmpty(context().serviceResponse().flexo()) && ObjectUtils.isNotEmpty(context().serviceResponse().flexo().param()) ? context().serviceResponse().flexo().param().stream().map(e -> new FlexoParameter(e.name(), e.value())).collect(Collectors.toList()) : null;
    }
    
    @Override
    protected Result convertServiceResponseToFailureResult( CardServiceResponse serviceResponse ) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("card detection").protocol(context().terminal().terminalType().toString()).terminal_action_result(serviceResponse.overallResultType().value()).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());

        // Every failure result carries TOKEN_ERROR whatever the overall result type, together with
        // that result state.
        return Result
                .builder()
                .initialiseAsAdministrationResult()
                .withState( serviceResponse.overallResultType().value() )
                .error(MAPIError.TOKEN_ERROR)
                .build();
    }
}
