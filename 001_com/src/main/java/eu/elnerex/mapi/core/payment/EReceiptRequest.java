/*
 * Carries an e-receipt URL, its status and an expiration date string, built through Lombok's
 * builder, which calls the three-argument constructor.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.eReceipt.EReceiptUrlStatus;
import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
public class EReceiptRequest {
    private String url;
    private EReceiptUrlStatus status;
    /**
     * Kept as text; nothing here parses or checks the date.
     */
    private String expirationDate;

    public EReceiptRequest(String url, EReceiptUrlStatus status, String expirationDate) {
        this.url = url;
        this.status = status;
        this.expirationDate = expirationDate;
    }

    public String url() {
        return this.url;
    }

    public EReceiptUrlStatus status() {
        return this.status;
    }

    public String expirationDate() {
        return this.expirationDate;
    }

}
