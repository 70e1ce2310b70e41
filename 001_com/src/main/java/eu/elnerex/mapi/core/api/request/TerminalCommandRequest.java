/*
 * Immutable data for a terminal command, holding two Money amounts and two strings, built with the
 * Lombok builder and read through fluent getters.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
public class TerminalCommandRequest {
	private final Money totalAmount;
	private final Money reducedTaxAmount;
	private final String prepaidCard;
	private final String serialNumber;
}
