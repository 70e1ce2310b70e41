/*
 * Maps the two target values used in messages, Local and Extern, to enum constants.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum TargetType {

    LOCAL("Local"),
    EXTERN("Extern");

    private String value;

    TargetType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the constant whose text equals the token exactly, so case matters: "Local" gives
     * LOCAL, while "local" or null gives empty.
     */
    public static Optional<TargetType> findByValue(String token) {

        for (var tokenPurpose : TargetType.values()) {
            if (tokenPurpose.value().equals(token)) {
                return Optional.of(tokenPurpose);
            }
        }
        return Optional.empty();
    }

}
