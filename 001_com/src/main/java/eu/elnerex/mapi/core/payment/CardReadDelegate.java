/*
 * Gets the card read result on success or the result state on failure, besides errors and terminal
 * output.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.requests.ResultState;

public interface CardReadDelegate extends ErrorDelegate, TerminalOutputDelegate {

    void onSuccess(CardReadResult cardReadResult);

    default void onFailure(ResultState resultState) {}
}
