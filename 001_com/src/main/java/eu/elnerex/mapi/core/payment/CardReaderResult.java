/*
 * Converts a PaymentResultConvertible into a card reader status through two factories: success
 * copies overall state, card reading state, terminal state and serial number, and failure copies
 * the same plus error text and code. Terminal state is wrapped in a new terminal configuration,
 * which terminalState unwraps again.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.requests.ResultState;

public class CardReaderResult extends Result {

    private CardReadingState cardReadingState;

    public CardReadingState cardReadingState() {
        return this.cardReadingState;
    }

    public static CardReaderResult success(PaymentResultConvertible paymentResult) {
        CardReaderResult cardReaderResult = new CardReaderResult();
        // The overall result passes through its text form into ResultState.from, so the two types
        // only need to agree on their text.
        cardReaderResult.state = ResultState.from(paymentResult.overallResult().toString());
        // Reading state text that matches no value exactly, such as Inserted, becomes UNKNOWN.
        cardReaderResult.cardReadingState = CardReadingState.from(paymentResult.cardReadingState());
        cardReaderResult.terminalConfiguration = TerminalConfiguration.builder()
                .terminalState(paymentResult.terminalState())
                .build();
        cardReaderResult.serialNumber = paymentResult.serialNumber();
        return cardReaderResult;
    }

    public static CardReaderResult failure(PaymentResultConvertible paymentResult) {
        CardReaderResult cardReaderResult = new CardReaderResult();
        cardReaderResult.state = ResultState.from(paymentResult.overallResult().toString());
        cardReaderResult.cardReadingState = CardReadingState.from(paymentResult.cardReadingState());
        cardReaderResult.errorText = paymentResult.elmeErrorText();
        cardReaderResult.errorCode = paymentResult.elmeErrorCode();
        cardReaderResult.terminalConfiguration = TerminalConfiguration.builder()
                .terminalState(paymentResult.terminalState())
                .build();
        cardReaderResult.serialNumber = paymentResult.serialNumber();
        return cardReaderResult;
    }

    /**
     * Returns null rather than failing when no terminal configuration is set.
     */
    public TerminalState terminalState() {
        return terminalConfiguration() != null ? terminalConfiguration().terminalState() : null;
    }

    @Override
    public String toString() {
        // Appends the inherited Result's own text after these two values.
        return "CardReaderResult{" +
          "cardReadingState=" + cardReadingState + ", " +
          "terminalState=" + terminalState() +"} " + super.toString();
    }
}
