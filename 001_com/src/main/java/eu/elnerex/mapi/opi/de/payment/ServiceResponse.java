/*
 * Holds a terminal's reply to a ServiceRequest as read by the Simple XML library: header values
 * arrive as optional attributes, and nested Authorisation, Terminal, Reconciliation and repeated
 * PrivateData elements fill the fields below. The accessors turn these raw values into the core
 * result types that PaymentResultConvertible asks for. Most private-data accessors walk the
 * privateData list in document order and return the first entry whose matching field is set,
 * falling back to an empty list, false, UNKNOWN or null when none is.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.ReconciliationCardCircuitTotal;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;

import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.stream.Collectors;

public class ServiceResponse extends Response implements PaymentResultConvertible {

	@Attribute(name = "Version", required = false)
	private String version;

	@Attribute(name = "ElmeErrorCode", required = false)
	private String elmeErrorCode;

	@Attribute(name = "ElmeErrorText", required = false)
	private String elmeErrorText;

	@Attribute(name = "TerminalState", required = false)
	private String terminalState;

	@Attribute(name = "CardReadingState", required = false)
	private String cardReadingState;

	@Attribute(name = "SkState", required = false)
	private String skState;

	@Attribute(name = "PCIVersion", required = false)
	private Integer pCIVersion;

	@Attribute(name = "KeyVersionNumber", required = false)
	private Integer keyVersionNumber;

	@Attribute(name = "KeyGenerationNumber", required = false)
	private Integer keyGenerationNumber;

	@Attribute(name = "TerminalLocks", required = false)
	private Integer terminalLocks;

	@Attribute(name = "TerminalSecurityState", required = false)
	private String terminalSecurityState;

	/**
	 * Primitive, so a reply without this attribute reads as false rather than null, unlike the
	 * Integer attributes.
	 */
	@Attribute(name = "HasMonetaryTransactions", required = false)
	private boolean hasMonetaryTransactions;

	@Attribute(name = "UnauthorizedOfflineTransactions", required = false)
	private boolean unauthorizedOfflineTransactions;

	@Attribute(name = "UnauthorizedOfflineTransactionCount", required = false)
	private Integer unauthorizedOfflineTransactionCount;

	@Attribute(name = "HostVersion", required = false)
	private String hostVersion;

	@Attribute(name = "RamSize", required = false)
	private Integer ramSize;

	@Attribute(name = "TraceNumber", required = false)
	private Integer traceNumber;

	@Attribute(name = "SerialNumber", required = false)
	private String serialNumber;

	@Attribute(name = "ProductTableVersion", required = false)
	private String productTableVersion;

	/**
	 * Inline list, so each PrivateData child element of the response becomes one entry; it starts
	 * empty so the loops below work when the reply has none.
	 */
	@ElementList(inline = true, entry = "PrivateData", type = DefaultPrivateData.class, required = false)
	private List<DefaultPrivateData> privateData = new ArrayList<>();

	@Element(name = "Authorisation", required = false)
	private Authorisation authorisation;

	@Element(name = "Terminal", required = false)
	private Terminal terminal;

	@Element(name = "Reconciliation", required = false)
	private Reconciliation reconciliation;

	@Override
	public String elmeErrorText() {
		return elmeErrorText;
	}

	@Override
	public String elmeErrorCode() {
		return elmeErrorCode;
	}

	/**
	 * errorCode and errorText return the same values as elmeErrorCode and elmeErrorText.
	 */
	@Override
	public String errorCode() {
		return elmeErrorCode;
	}

	@Override
	public String errorText() {
		return elmeErrorText;
	}

	@Override
	public List<String> oamServerApplications() {
		// Returns the first entry's list, even if a later entry also carries one.
		for (DefaultPrivateData data : privateData) {
			if (data.oamServerApplications() != null) {
				return data.oamServerApplications();
			}
		}
		return Collections.emptyList();
	}

	@Override
	public List<CardCircuits> cardCircuits() {
		for (DefaultPrivateData data : privateData) {
			if (data.cardCircuitCollection() != null) {
				// Each raw card circuit entry is converted with CardCircuit.from and wrapped in
				// its own CardCircuits object, keeping the original order.
				return data.cardCircuitCollection().cardCircuits.stream()
						.map(s -> CardCircuits.builder().cardCircuit(CardCircuit.from(s)).build())
						.collect(Collectors.toList());
			}
		}
		return Collections.emptyList();
	}

	@Override
	public List<RequestType> requestTypes() {
		for (DefaultPrivateData data : privateData) {
			if (data.requestTypes() != null) {
				return data.requestTypes().requestTypes;
			}
		}
		return Collections.emptyList();
	}

	@Override
	public Boolean cashbackPossible() {
		for (DefaultPrivateData data : privateData) {
			// For a Boolean, isNotEmpty means non-null, so an explicit false in an earlier entry
			// is returned rather than skipped.
			if (ObjectUtils.isNotEmpty(data.cashbackPossible())) {
				return data.cashbackPossible();
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public String terminalId() {
		if (ObjectUtils.isNotEmpty(terminal)) {
			return terminal.terminalID();
		}
		return null;
	}

	@Override
	public ConfigData configData() {
		for (DefaultPrivateData data : privateData) {
			// Only an entry whose type is exactly GetConfigData counts; config data on an entry of
			// any other type is ignored, and null is returned when none matches.
			if (data.type() != null && data.type().equals("GetConfigData")) {
				return data.configData();
			}
		}
		return null;
	}

	@Override
	public ReconciliationResponse reconciliation() {
		ReconciliationResponse reconciliationResponse = null;
		List<ReconciliationCardCircuitTotal> totals = new ArrayList<>();
		// Without a Reconciliation element the result is null, not an empty response.
		if (reconciliation != null) {
			for (TotalAmount amount : reconciliation.totalAmount()) {
				// Currency.getInstance needs a valid ISO 4217 code: a total with currency EUR and
				// amount 12.50 becomes Money of 12.50 EUR, while a missing or unknown code throws
				// instead of producing a total.
				Money money = new Money(amount.amount(), Currency.getInstance(amount.currency()));
				totals.add(new ReconciliationCardCircuitTotal(money, amount.cardCircuit(), amount.paymentType(),
						amount.numberPayments()));
			}
			reconciliationResponse = new ReconciliationResponse(totals);
		}
		return reconciliationResponse;
	}

	@Override
	public PasswordLevel passwordLevel() {
		for (DefaultPrivateData data : privateData) {
			if (data.passwordLevel() != null) {
				// The first level found is mapped through PasswordLevel.findByValue; UNKNOWN is
				// returned only when no entry carries a level.
				return PasswordLevel.findByValue(data.passwordLevel());
			}
		}
		return PasswordLevel.UNKNOWN;
	}

	@Override
	public PasswordCheck passwordCheck() {
		for (DefaultPrivateData data : privateData) {
			if (data.passwordCheck() != null) {
				return PasswordCheck.findByValue(data.passwordCheck());
			}
		}
		return PasswordCheck.UNKNOWN;
	}

	@Override
	public ElmeVersionInfo elmeVersionInfo() {
		ElmeVersionInfo elmeVersionInfo = null;

		// Built only when the inherited requestType is ELME_VERSION_INFO; for any other reply null
		// is returned even if version attributes were present.
		if (RequestType.ELME_VERSION_INFO.equals(requestType)) {
			elmeVersionInfo = ElmeVersionInfo.builder().hasMonetaryTransactions(hasMonetaryTransactions)
					.hostVersion(hostVersion).keyGenerationNumber(keyGenerationNumber)
					.keyVersionNumber(keyVersionNumber).pCIVersion(pCIVersion).productTableVersion(productTableVersion)
					.ramSize(ramSize).serialNumber(serialNumber).skState(skState).terminalLocks(terminalLocks)
					.terminalSecurityState(terminalSecurityState).traceNumber(traceNumber)
					.unauthorizedOfflineTransactions(unauthorizedOfflineTransactions)
					.unauthorizedOfflineTransactionCount(unauthorizedOfflineTransactionCount).version(version).build();
		}
		return elmeVersionInfo;
	}

	@Override
	public String serialNumber() {
		return serialNumber;
	}

	@Override
	public Boolean merchantReferenceNumber() {
		for (DefaultPrivateData data : privateData) {
			if (ObjectUtils.isNotEmpty(data.merchantReferenceNumber())) {
				return data.merchantReferenceNumber();
			}
		}
		return null;
	}

	@Override
	public Boolean regularCustomer() {
		// Same first-non-null rule as the loops, written as a stream, with null when no entry has
		// the value.
		return privateData.stream().filter(p -> p.regularCustomer() != null).findFirst()
				.map(DefaultPrivateData::regularCustomer).orElse(null);
	}

	@Override
	public TerminalState terminalState() {
		return TerminalState.findByValue(this.terminalState);
	}

	@Override
	public String timestamp() {
		if (ObjectUtils.isNotEmpty(authorisation)) {
			return authorisation.timestamp();
		}
		return null;
	}
	
	public List<String> customerReceipt() {
		for (DefaultPrivateData data : privateData) {
			// For lists, isNotEmpty skips both null and empty receipts, so an empty receipt in one
			// entry lets a later entry's receipt be returned; null comes back when no entry has
			// lines.
			if (ObjectUtils.isNotEmpty(data.customerReceipt())) {
				return data.customerReceipt();
			}
		}
		return null;
	}

	public List<String> merchantReceipt() {
		for (DefaultPrivateData data : privateData) {
			if (ObjectUtils.isNotEmpty(data.merchantReceipt())) {
				return data.merchantReceipt();
			}
		}
		return null;
	}

	@Override
	public String cardReadingState() {
		return cardReadingState;
	}

	@Override
	public List<String> accounts() {
		for (DefaultPrivateData data : privateData) {
			// Only null is skipped here, so an empty accounts list in an earlier entry is returned
			// as found.
			if (data.accounts() != null) {
				return data.accounts();
			}
		}
		return Collections.emptyList();
	}
}
