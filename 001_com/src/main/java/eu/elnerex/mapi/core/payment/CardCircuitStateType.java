/*
 * Maps a circuit state text to accepted or denied.
 */
package eu.elnerex.mapi.core.payment;

public enum CardCircuitStateType {

    ACCEPTED("Accepted"),
    DENIED("Denied");

    private String description;

    CardCircuitStateType(String description) {
        this.description = description;
    }

    /**
     * Matching ignores case; null or unrecognised text, for example Pending, returns ACCEPTED, so
     * only the denied label gives DENIED.
     */
    public static CardCircuitStateType from(String value) {
        if (value != null) {
            for (CardCircuitStateType stateType : CardCircuitStateType.values()) {

                if (value.equalsIgnoreCase(stateType.description)) {
                    return stateType;
                }
            }
        }
        return ACCEPTED;
    }

    @Override
    public String toString() {
        return description;
    }
}
