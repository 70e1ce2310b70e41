/*
 * Receives card reader status; implementers must supply onSuccess, while the deprecated onFailure
 * does nothing by default.
 */
package eu.elnerex.mapi.core.payment;

public interface CardReaderStatusDelegate extends ErrorDelegate {

    @Deprecated
    default void onFailure(CardReaderResult cardReaderResult) {
        //An error occured
    }

    void onSuccess(CardReaderResult cardReaderResult);
}
