/*
 * Pairs a token string with the purpose it was issued for. It can be built through the builder or
 * either constructor and read through fluent getters or the matching getX methods. Neither field
 * is checked, so both may be null.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.api.request.TokenPurpose;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@NoArgsConstructor
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@Builder
@ToString
public class TrackingToken {

    TokenPurpose tokenPurpose;
    String token;

    public TokenPurpose getTokenPurpose() {
	return tokenPurpose;
    }

    public String getToken() {
	return token;
    }
}
