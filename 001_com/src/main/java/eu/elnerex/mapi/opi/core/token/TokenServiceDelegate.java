package eu.elnerex.mapi.opi.core.token;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;

/**
 * The token delegate of the older API. Besides the TokenDelegate callbacks it gets the OPI token
 * result on success and on error.
 */
@Deprecated
public interface TokenServiceDelegate extends TokenDelegate {

    default void onTokenSuccess(TokenResult tokenResult) {}

    default void onTokenError(TokenResult tokenResult) {}
}
