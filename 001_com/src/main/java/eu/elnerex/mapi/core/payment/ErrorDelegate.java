package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;

public interface ErrorDelegate {

    default void onError(MAPIError error) {
    }

    /**
     * By default passes the error's MAPIError on to onError(MAPIError).
     */
    default void onError(Error error) {
        onError(error.mapiError());
    }
}
