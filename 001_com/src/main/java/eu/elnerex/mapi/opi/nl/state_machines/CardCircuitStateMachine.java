/*
 * Administration flow that asks the terminal for its card circuits. It sends a GET_CARD_CIRCUITS
 * service request with the workstation and POS data from the context. It never asks for
 * identification or signatures. The reply becomes an administration result that lists the circuits
 * on success, or carries only the result state on failure.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import java.util.stream.Collectors;

@SuppressWarnings( "unused" )
public class CardCircuitStateMachine extends AbstractOpiNlStateMachine<CardCircuitStateMachine, ServiceResponse> {
	/**
	 * Only supplies the concrete machine; all other builder settings come from the shared
	 * administration builder.
	 */
	public static class Builder extends AbstractAdministrationFlowBuilder<CardCircuitStateMachine, Builder, ServiceResponse> {
		@Override
		protected CardCircuitStateMachine createConstruction() {
			return new CardCircuitStateMachine();
		}
	}

	@Override
	protected AbstractServiceRequest getServiceRequest( OpiNlStateMachineContext context ) {
		return ServiceRequest
				.builder()
				.requestType( RequestType.GET_CARD_CIRCUITS.value() )
				.workstationId( context.workstationId() )
				.posData( context.posData() )
				.build();
	}

	/**
	 * Listing circuits involves no cardholder step, so this check and both signature checks answer
	 * false.
	 */
	@Override
	protected boolean requestCustomerIdentification( ServiceResponse serviceResponse ) {
		return false;
	}

	@Override
	protected boolean requestCustomerSignature( ServiceResponse serviceResponse ) {
		return false;
	}

	@Override
	protected boolean requestMerchantSignature( ServiceResponse serviceResponse ) {
		return false;
	}

	@Override
	protected Class<ServiceResponse> getServiceResponseClass() {
		return ServiceResponse.class;
	}

	/**
	 * Success and failure both log the terminal action with status COMPLETED; the outcome appears
	 * only in the logged result value.
	 */
	@Override
	protected Result convertServiceResponseToSuccessResult( ServiceResponse serviceResponse ) {
		ElkLogger.instance().log(LogRequest.builder().terminal_action_type("card circuit").protocol(context().terminal().terminalType().toString()).terminal_action_result(serviceResponse.overallResultType().value()).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());

		// Each terminal circuit becomes a core CardCircuits holding the display name, the module
		// and the circuit converted by CardCircuit.from. An empty collection gives an empty list.
		return Result
				.builder()
				.initialiseAsAdministrationResult()
				.withState( serviceResponse.overallResultType().value() )
				.cardCircuits(  serviceResponse
                    .cardCircuitCollection()
                    .cardCircuits()
                    .stream()
                    .map( cc -> new CardCircuits( cc.displayName(), cc.module(), eu.elnerex.mapi.core.payment.CardCircuit.from( cc.cardCircuit() ) ) )
                    .collect( Collectors.toList() ) )
				.build();
	}

	/**
	 * Failure results carry the overall result state but no circuit list.
	 */
	@Override
	protected Result convertServiceResponseToFailureResult( ServiceResponse serviceResponse ) {
		ElkLogger.instance().log(LogRequest.builder().terminal_action_type("card circuit").protocol(context().terminal().terminalType().toString()).terminal_action_result(serviceResponse.overallResultType().value()).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());

		return Result
				.builder()
				.initialiseAsAdministrationResult()
				.withState( serviceResponse.overallResultType().value() )
				.build();
	}
}
