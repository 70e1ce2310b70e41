/*
 * Builds ServiceRequest messages for the payment terminal through static factory methods, one per
 * operation, which the Simple XML library serialises under the ServiceRequest root element. Every
 * factory first calls initialiseRequestObjects, which replaces the two shared static fields with a
 * fresh request and a fresh private-data builder, then fills the request's header fields and
 * returns it. The add helpers write into that shared builder and rebuild privateData after each
 * change, so fields set by earlier helpers carry into later builds. All public factories are
 * static synchronized, so they lock on the class and one call cannot see another's half-built
 * request or builder.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.Id;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Root;

@Root(name = "ServiceRequest")
public class ServiceRequest extends Request {

	/**
	 * Shared by every factory and helper, and meaningful only between initialiseRequestObjects and
	 * the return of the same synchronized call; the next factory call points it at a new object.
	 */
	private static ServiceRequest request;
	/**
	 * Accumulates private data across the helper calls of one factory call and is reset only by
	 * initialiseRequestObjects, so a helper called without that step would carry over fields from
	 * the previous request.
	 */
	private static DefaultPrivateData.DefaultPrivateDataBuilder privateDataBuilder;

	public static synchronized ServiceRequest status(String workStationID, SocketMode socketMode, ExternalTerminal terminal) {
		// Must come first, because the assignments below go through the static field; without it
		// they would change the request returned by the previous call, or hit a null field on the
		// very first call.
		ServiceRequest.initialiseRequestObjects();
		request.requestType = RequestType.STATUS;
		request.posData = new POSData();
		// The value is "true" only for SocketMode.SINGLE_SOCKET. Any other mode, including null, gives
		// "false".
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.workStationID = workStationID;
		// Each call generates a new id rather than reusing the previous request's.
		request.requestId = Id.generate();
		// Requires a non-null terminal, since the helper reads terminal.passwordLevel() directly;
		// the level goes into privateData only when the terminal has one, otherwise privateData is
		// the builder's empty build.
		addPasswordLevelToRequest(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest reconciliation(String workStationID, SocketMode socketMode, ExternalTerminal terminal,
			boolean closure) {
		ServiceRequest.initialiseRequestObjects();
		// For example, closure true gives RECONCILIATION_WITH_CLOSURE and false gives
		// RECONCILIATION; the rest of the setup is the same.
		request.requestType = closure ? RequestType.RECONCILIATION_WITH_CLOSURE : RequestType.RECONCILIATION;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		request.workStationID = workStationID;
		request.requestId = Id.generate();
		// The three helpers feed one builder and each rebuilds privateData, so the final build
		// from addReceiptMode holds the email address, password level and receipt mode together,
		// each only if the terminal has it.
		addMerchantEmailAddress(request, terminal);
		addPasswordLevelToRequest(request, terminal);
		addReceiptMode(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest initialisation(String workStationID, SocketMode socketMode,
			ExternalTerminal terminal) {
		ServiceRequest.initialiseRequestObjects();
		request.requestType = RequestType.INITIALISATION;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		request.workStationID = workStationID;
		request.requestId = Id.generate();
		addPasswordLevelToRequest(request, terminal);
		// Runs after the password level here, but because both write to the same builder the last
		// build contains both values whatever the order.
		addMerchantEmailAddress(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest checkPassword(String workStationID, SocketMode socketMode, ExternalTerminal terminal) {
		ServiceRequest.initialiseRequestObjects();
		request.requestType = RequestType.CHECK_PASSWORD;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		request.workStationID = workStationID;
		request.requestId = Id.generate();
		addPasswordLevelToRequest(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest cardReaderStatus(String workStationID, SocketMode socketMode,
			ExternalTerminal terminal) {
		ServiceRequest.initialiseRequestObjects();
		request.requestType = RequestType.STATUS_QUERY;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		request.workStationID = workStationID;
		request.requestId = Id.generate();
		addPasswordLevelToRequest(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest startup(String workStationID, SocketMode socketMode, ExternalTerminal terminal) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workStationID;
		request.requestType = RequestType.ADMINISTRATION;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		// Administration requests carry their sub-command in privateData; here it is a fixed inner
		// string instead of the builder, and no password level is added.
		request.privateData = PrivateDataInnerString.builder().innerContent("type=Startup").build();
		return request;
	}

	public static synchronized ServiceRequest callTMS(String workStationID, SocketMode socketMode, ExternalTerminal terminal,
			String tmsURL) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workStationID;
		request.requestType = RequestType.ADMINISTRATION;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		// The TMS URL goes into privateData through a new builder rather than the shared
		// privateDataBuilder, so nothing set on the shared builder is included.
		request.privateData = DefaultPrivateData.builder().callTMS(tmsURL).build();
		return request;
	}

	public static synchronized ServiceRequest factoryReset(String workStationID, SocketMode socketMode, ExternalTerminal terminal) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workStationID;
		request.requestType = RequestType.ADMINISTRATION;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		// Unlike most factories, no POSData is attached here.
		request.privateData = DefaultPrivateData.builder().factorySettings("").build();
		return request;
	}

	public static synchronized ServiceRequest resetToFactorySettings(String workStationID, SocketMode socketMode) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workStationID;
		// Uses the dedicated FACTORY_RESET request type with no privateData, whereas factoryReset
		// sends an ADMINISTRATION request with factory settings in privateData.
		request.requestType = RequestType.FACTORY_RESET;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		return request;
	}

	public static synchronized ServiceRequest terminalOperation(String workStationID, SocketMode socketMode, ExternalTerminal config,
			RequestType type) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workStationID;
		// The caller chooses the request type; no POSData is set, and config must be non-null for
		// the password helper.
		request.requestType = type;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		addPasswordLevelToRequest(request, config);
		return request;
	}

	public static synchronized ServiceRequest onlineAgent(String workStationID, SocketMode socketMode, ExternalTerminal terminal,
			TerminalCommandRequest command, Agent agent) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workStationID;
		request.requestType = RequestType.ONLINE_AGENT;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		// agent must be non-null because description() is called on it unconditionally; command,
		// by contrast, may be null.
		request.agent = agent.description();
		if (command != null) {
			if (command.totalAmount() != null) {
				// The amount is copied as its value and the currency as its ISO code, so an amount
				// of 10.00 in euros becomes a TotalAmount of 10.00 with currency EUR.
				request.totalAmount = TotalAmount.builder().amount(command.totalAmount().value())
						.currency(command.totalAmount().getCurrency().getCurrencyCode()).build();
			}
			if (command.reducedTaxAmount() != null) {
				// Reduced tax amount, prepaid card and serial number each go into privateData only
				// when present; StringUtils.isNotEmpty skips both null and empty strings.
				privateDataBuilder.reducedTaxAmount(command.reducedTaxAmount().value());
			}
			if (StringUtils.isNotEmpty(command.prepaidCard())) {
				privateDataBuilder.prepaidCard(command.prepaidCard());
			}
			if (StringUtils.isNotEmpty(command.serialNumber())) {
				privateDataBuilder.serialNumber(command.serialNumber());
			}
		}
		// Built even when command is null or sets nothing, so privateData is always assigned on
		// this path.
		request.privateData = privateDataBuilder.build();
		return request;
	}

	public static synchronized ServiceRequest serviceMenu(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
		initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workstationId;
		request.requestType = RequestType.SERVICE_MENU;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		addPasswordLevelToRequest(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest retrieveTerminalMenuItem(String workstationId, SocketMode socketMode,
			ExternalTerminal terminal, String elmePath) {
		initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workstationId;
		request.requestType = RequestType.MENU;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		// The path selects which terminal menu item to retrieve and is passed through unchanged.
		request.elmePath = elmePath;
		addPasswordLevelToRequest(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest oamServerApplications(String workstationID, SocketMode socketMode,
			ExternalTerminal terminal) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workstationID;
		request.requestType = RequestType.ADMINISTRATION;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		// Same fixed-string privateData pattern as startup, here asking for the list of OAM server
		// applications.
		request.privateData = PrivateDataInnerString.builder().innerContent("ListOfOAMServerApps").build();
		return request;
	}

	public static synchronized ServiceRequest elmeVersionInfo(String workstationId, SocketMode socketMode,
			ExternalTerminal terminal) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workstationId;
		request.requestType = RequestType.ELME_VERSION_INFO;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		addPasswordLevelToRequest(request, terminal);
		return request;
	}

	public static synchronized ServiceRequest terminalAdministrationOperation(String workStationID, SocketMode socketMode,
			ExternalTerminal terminal, TerminalAdministrationOperationType operationType) {
		ServiceRequest.initialiseRequestObjects();
		request.requestId = Id.generate();
		request.workStationID = workStationID;
		request.requestType = RequestType.ADMINISTRATION;
		request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE_SOCKET.equals(socketMode));
		request.posData = new POSData();
		// The administration sub-type comes from the operation type's description, so
		// operationType must be non-null.
		request.privateData = DefaultPrivateData.builder().type(operationType.description()).build();
		return request;
	}

	/**
	 * Skips null and empty email addresses but still rebuilds privateData, so it is assigned after
	 * every call.
	 */
	private static void addMerchantEmailAddress(ServiceRequest request, ExternalTerminal terminal) {
		if (StringUtils.isNotEmpty(terminal.merchantEmailAddress())) {
			privateDataBuilder.merchantEmailAddress(terminal.merchantEmailAddress());
		}
		request.privateData = privateDataBuilder.build();
	}

	private static void addPasswordLevelToRequest(ServiceRequest request, ExternalTerminal terminal) {
		if (terminal.passwordLevel() != null) {
			privateDataBuilder.passwordLevel(terminal.passwordLevel().value());
		}
		request.privateData = privateDataBuilder.build();
	}

	private static void addReceiptMode(ServiceRequest request, ExternalTerminal terminal) {
		if (terminal.receiptMode() != null) {
			// The receipt mode is sent as its enum constant name.
			privateDataBuilder.receiptMode(terminal.receiptMode().name());
		}
		request.privateData = privateDataBuilder.build();
	}

	private static void initialiseRequestObjects() {
		request = new ServiceRequest();
		privateDataBuilder = DefaultPrivateData.builder();
	}

}
