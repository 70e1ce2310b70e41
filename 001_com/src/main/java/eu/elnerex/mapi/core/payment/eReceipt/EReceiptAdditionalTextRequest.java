/*
 * Holds a text placement plus lines of text. The list is stored as passed without copying, so
 * later changes by the caller show through both text() and getText().
 */
package eu.elnerex.mapi.core.payment.eReceipt;

import java.util.List;

public class EReceiptAdditionalTextRequest {
    private EReceiptTextPlacement eReceiptTextPlacement;
    private List<String> text;

    public EReceiptTextPlacement eReceiptTextPlacement() {
        return eReceiptTextPlacement;
    }

    public List<String> text() {
        return text;
    }

    public EReceiptAdditionalTextRequest(EReceiptTextPlacement eReceiptTextPlacement, List<String> text) {
        this.eReceiptTextPlacement = eReceiptTextPlacement;
        this.text = text;
    }

    /**
     * Getter-style twins of the accessors above, returning the same fields.
     */
    public EReceiptTextPlacement geteReceiptTextPlacement() {
        return eReceiptTextPlacement;
    }

    public List<String> getText() {
        return text;
    }
}
