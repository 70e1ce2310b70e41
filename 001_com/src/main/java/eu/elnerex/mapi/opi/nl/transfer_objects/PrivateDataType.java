/*
 * Maps private-data type strings to constants, with UNKNOWN as the fallback.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

public enum PrivateDataType {
    SET_CONFIG_DATA("SetConfigData"), UNKNOWN("UNKNOWN");

    private String value;

    PrivateDataType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the stored string case-sensitively: "SetConfigData" gives SET_CONFIG_DATA, while
     * "setconfigdata" or null gives UNKNOWN.
     */
    public static PrivateDataType findByValue(String value) {
        for (PrivateDataType privateDataType: values()) {
            if (privateDataType.value().equals(value)) {
                return privateDataType;
            }
        }
        return UNKNOWN;
    }
}
