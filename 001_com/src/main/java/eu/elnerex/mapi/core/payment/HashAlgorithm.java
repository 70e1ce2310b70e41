/*
 * Each hash algorithm constant carries a fixed string label, read through the fluent value()
 * accessor.
 */
package eu.elnerex.mapi.core.payment;

import lombok.Getter;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
public enum HashAlgorithm {
    DEFAULT("default"), ONLINE("online"), OFFLINE_SHA_256("offlineSHA256");

    @Getter
    private String value;

    HashAlgorithm(String value) {
        this.value = value;
    }
}
