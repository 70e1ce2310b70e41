/*
 * Immutable request that carries a command string for a given card slot, created through the
 * constructor or the Lombok builder and read through cardSlotNo() and command().
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.api.response.CardSlotNo;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
public class TunnelRequest {
	public TunnelRequest(CardSlotNo cardSlotNo, String command) {
		super();
		this.cardSlotNo = cardSlotNo;
		this.command = command;
	}
	private final CardSlotNo cardSlotNo;
	private final String command;
}
