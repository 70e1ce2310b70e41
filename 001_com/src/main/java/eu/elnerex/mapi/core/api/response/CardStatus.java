/*
 * States of a card at a reader, from not present to electrically in, each tied to a text value
 * that findByValue maps back.
 */
package eu.elnerex.mapi.core.api.response;

public enum CardStatus {
    NOT_PRESENT("NotPresent"),
    CARD_IN_FIELD("CardInField"),
    PARTIALLY_IN("PartiallyIn"),
    FULLY_SEATED("FullySeated"),
    ELECTRICALLY_IN("ElectricallyIn"),
    UNKNOWN("Unknown");

    private final String value;

    private CardStatus(String value) {
        this.value = value;
    }

    /**
     * The match is case-sensitive and exact, so "fullyseated" or null falls through to UNKNOWN.
     */
    public static CardStatus findByValue(String value) {
        for (CardStatus v : values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        return UNKNOWN;
    }
}
