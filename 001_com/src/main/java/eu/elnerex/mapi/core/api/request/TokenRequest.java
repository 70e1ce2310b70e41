/*
 * Immutable request for a token that pairs its purpose with a Money amount, set once through the
 * constructor or builder and read through fluent getters.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
public class TokenRequest {
	public TokenRequest(TokenPurpose tokenPurpose, Money amount) {
		super();
		this.tokenPurpose = tokenPurpose;
		this.amount = amount;
	}
	private final TokenPurpose tokenPurpose;
	private final Money amount;
}
