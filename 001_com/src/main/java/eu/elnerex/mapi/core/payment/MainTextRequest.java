/*
 * Adds an optional text ID and language code to a display text request. The one-argument
 * constructor leaves both of them null.
 */
package eu.elnerex.mapi.core.payment;

import lombok.Getter;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
@Getter
public class MainTextRequest extends DisplayTextRequest {
    private String textID;
    private String languageCode;

    public MainTextRequest(String text) {
        super(text);
    }

    public MainTextRequest(String text, String textID, String languageCode) {
        super(text);
        this.textID = textID;
        this.languageCode = languageCode;
    }
}
