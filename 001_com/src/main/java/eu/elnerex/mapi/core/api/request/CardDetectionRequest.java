/*
 * Immutable request for card detection, since its fields are final and it has getters only. A
 * builder that leaves includeFlexo or includeCardTunnel unset yields false, and unset objects stay
 * null.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class CardDetectionRequest {
    private final TokenPurpose tokenPurpose;
    private final Money amount;
    private final boolean includeFlexo;
    private final boolean includeCardTunnel;
    private final Environment environment;
}
