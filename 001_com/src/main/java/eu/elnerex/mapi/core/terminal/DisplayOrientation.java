/*
 * Screen orientations keyed by string value, with UNKNOWN as the fallback.
 */
package eu.elnerex.mapi.core.terminal;

public enum DisplayOrientation {
    PORTRAIT("Portrait"),
    LANDSCAPE("Landscape"),
    UNKNOWN("Unknown");

    private String value;
    public String value() {
        return value;
    }

    DisplayOrientation(String value) {
        this.value = value;
    }

    /**
     * The match is case-sensitive, so "portrait" or null returns UNKNOWN, and only "Portrait"
     * returns PORTRAIT.
     */
    public static DisplayOrientation findByValue(String value) {
        for(DisplayOrientation output : values()) {
            if(output.value().equals(value)) {
                return output;
            }
        }
        return UNKNOWN;
    }
}
