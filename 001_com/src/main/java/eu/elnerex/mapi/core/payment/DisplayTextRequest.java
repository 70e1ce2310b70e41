/*
 * Immutable text to display, read through the fluent text() getter and shown in full by toString.
 */
package eu.elnerex.mapi.core.payment;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
@Getter
@ToString
public class DisplayTextRequest {
    private final String text;

    public DisplayTextRequest(String text) {
        this.text = text;
    }
}
