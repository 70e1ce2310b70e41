/*
 * Lists card reading states, each with a lowercase text used for matching and printing.
 */
package eu.elnerex.mapi.core.payment;

public enum CardReadingState {
    INSERTED("inserted"),
    INCOMPLETE("incomplete"),
    REMOVED("removed"),
    UNKNOWN("unknown");

    private String name;

    CardReadingState(String name) {
        this.name = name;
    }

    /**
     * Matching is exact and case-sensitive; null, Inserted or any unknown text returns UNKNOWN,
     * because equals is called on each constant's own label.
     */
    public static CardReadingState from(String value) {
        for (CardReadingState cardReadingState : CardReadingState.values()) {
            if (cardReadingState.name.equals(value)) {
                return cardReadingState;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name;
    }
}
